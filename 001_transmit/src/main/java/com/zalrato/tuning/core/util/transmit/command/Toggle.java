/*
 * Boolean setting whose value.current is serialized by Gson alongside the inherited category and
 * key.
 */
package com.zalrato.tuning.core.util.transmit.command;

public class Toggle extends Base {
  public class Value {
    Boolean current;

    public Value(Boolean newValue) {
      this.current = newValue;
    }
  }

  Value value;

  public Toggle(String category, String key, Boolean current) {
    super(category, key);
    this.value = new Value(current);
  }
  
}
