/*
 * Holds one frame's bytes and length. copy makes this Buffer point at the other Buffer's array, so
 * both share the same bytes; save writes the whole array to a .yuv file in output whose name
 * carries a timestamp down to milliseconds.
 */
package com.zalrato.tuning.core.util.transmit.buffer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class Buffer {
  byte[] data;
  int length = 0;
  Logger logger = Logger.getLogger(Buffer.class.getName());
  /**
   * Leaves data null and length 0 until copy fills them.
   */
  public Buffer()
  {
  }
  public Buffer(int length)
  {
    this.data = new byte[length];
    this.length = length;
  }
  public byte[] dataGet() { return this.data; }
  public int lengthGet() { return this.length; }
  public void copy(Buffer buffer) {
    this.data = buffer.dataGet();
    this.length = buffer.lengthGet();
  }
  public void save() {
    String timeStamp = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.S").format(new Date());
    Path path = Paths.get("output/image-" + timeStamp + ".yuv");
    try { Files.write(path, this.data); } catch (IOException e) { e.printStackTrace(); }
  }
}
