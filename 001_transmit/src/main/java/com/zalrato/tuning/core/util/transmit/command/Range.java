/*
 * Integer setting; value stays null when only category and key are given, so Gson omits it and
 * valueGet returns 0. valueSet swaps in a new Value.
 */
package com.zalrato.tuning.core.util.transmit.command;

public class Range extends Base{
  public class Value {
    int current;
    public Value(int newValue) { this.current = newValue; }
  }
  Value value;
  public Range(String category, String key) { super(category, key); }
  public Range(String category, String key, int current) { super(category, key); this.value = new Value(current); }
  public int valueGet() { if (this.value == null) return 0; return this.value.current; }
  public void valueSet(int value) { this.value = new Value(value); }
}
