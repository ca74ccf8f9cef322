/*
 * Image command with category IPT and key Images, sent with type file; Add base64-encodes a byte
 * array as a data URL and appends it to value.current.
 */
package com.zalrato.tuning.core.util.transmit.command;

import java.util.ArrayList;
import java.util.Base64;

public class Images extends Base {

  public class Value {
    ArrayList<String> current = new ArrayList<String>();
    public void Add(byte[] data) {
      String encodedString = "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(data);
      this.current.add(encodedString);
    }
  }
  protected String type = "file";
  public Value value;
  public Images()
  {
    super("IPT", "Images");
    this.value = new Value();
  }
}
