/*
 * Checks the JSON that Gson writes and reads for the command classes. Requests carry category and
 * key, and setters add value.current. A reply without a value reads as 0, and Images turns each
 * byte array into a base64 data URL.
 */
package com.zalrato.tuning.core.util.transmit.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

class CommandsTest {
  Gson gson = new Gson();

  @Test
  void requestsAreWrittenAsJson() {
    assertEquals("{\"category\":\"SS\",\"key\":\"Stream\"}", gson.toJson(new Base("SS", "Stream")));
    // The expected text puts value before category and key, which is the order in which Gson
    // writes these fields.
    assertEquals("{\"value\":{\"current\":true},\"category\":\"SS\",\"key\":\"Stream\"}",
        gson.toJson(new Toggle("SS", "Stream", true)));
    Range range = new Range("SS", "Buffer Length");
    range.valueSet(1000);
    assertEquals("{\"value\":{\"current\":1000},\"category\":\"SS\",\"key\":\"Buffer Length\"}", gson.toJson(range));
  }

  @Test
  void repliesAreRead() {
    assertEquals(1000, gson.fromJson("{\"category\":\"SS\",\"key\":\"Buffer Length\",\"value\":{\"current\":1000}}", Range.class).valueGet());
    // With no value in the reply, valueGet falls back to 0.
    assertEquals(0, gson.fromJson("{\"category\":\"SS\",\"key\":\"Buffer Length\"}", Range.class).valueGet());
    assertEquals("Bad request", gson.fromJson("{\"error\":1,\"message\":\"Bad request\"}", Response.class).messageGet());
  }

  @Test
  void imagesBecomeDataUrls() {
    Images images = new Images();
    images.value.Add(new byte[] { 1, 2, 3 });
    // AQID is the base64 of the bytes 1, 2, 3, wrapped as an octet-stream data URL inside a list.
    assertEquals("{\"type\":\"file\",\"value\":{\"current\":[\"data:application/octet-stream;base64,AQID\"]},\"category\":\"IPT\",\"key\":\"Images\"}",
        gson.toJson(images));
  }
}
