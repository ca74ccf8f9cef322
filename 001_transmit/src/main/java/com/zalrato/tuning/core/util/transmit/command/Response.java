/*
 * Reply holding an error code and a message; only the message has a getter.
 */
package com.zalrato.tuning.core.util.transmit.command;

public class Response {
  int error;
  String message;
  Response(int error, String message)
  { this.error = error; this.message = message; }
  public String messageGet() { return this.message; }
}
