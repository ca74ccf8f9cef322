/*
 * Holds the category and key that Gson writes for each subclass command.
 */
package com.zalrato.tuning.core.util.transmit.command;

public class Base {
  protected String category;
  protected String key;
  public Base(String category, String key)
  {
    this.category = category;
    this.key = key;
  }
}
