/*
 * Runs one test session against a server on the local host, sending JSON commands on port 45678
 * and receiving buffers on port 45679. It queries the stream and buffer-length settings, switches
 * streaming on, reads the buffer length and resizes bufferQueue to it, streams for about one
 * second, then switches streaming off. A failed request prints its trace and returns, skipping
 * every later step.
 */
package com.zalrato.tuning.core.util.transmit;

import com.google.gson.Gson;
import com.zalrato.tuning.core.util.transmit.buffer.BufferQueue;
import com.zalrato.tuning.core.util.transmit.command.Base;
import com.zalrato.tuning.core.util.transmit.command.Range;
import com.zalrato.tuning.core.util.transmit.command.Toggle;
import com.zalrato.tuning.core.util.transmit.driver.tcp.TcpClient;
import com.zalrato.tuning.core.util.transmit.output.Output;

import java.util.logging.Logger;

public class Transmit {
  public static void main(String[] args) {
    final Logger logger = Logger.getLogger(Transmit.class.getName());
    logger.info("Test start...");
    BufferQueue bufferQueue = new BufferQueue(4);
    // The stream thread pulls empty buffers with inputPop and passes filled ones to outputPush, so
    // the client and Output share bufferQueue.
    TcpClient tcpClient = new TcpClient("127.0.0.1",
        45678, 45679,bufferQueue::inputPop, bufferQueue::outputPush);

    Gson gson = new Gson();
    String json;
    final int REPEAT_BUFFER_LENGTH = 20;
    final int REPEAT_STREAM = 20;

    // repeat some query
    { Base base = new Base("SS", "Stream");
      for (int i = 0; i < REPEAT_STREAM; ++i) {
        try {
          json = gson.toJson(base);
          tcpClient.request(json, (final String respond) -> {});
      } catch (Exception e) { e.printStackTrace(); return; }
    }}
    { Base base = new Base("SS", "Buffer Length");
      for (int i = 0; i < REPEAT_BUFFER_LENGTH; ++i) {
        try {
          json = gson.toJson(base);
          tcpClient.request(json);
      } catch (Exception e) { e.printStackTrace(); return; }
    }}

    { Toggle toggleStreamStart = new Toggle("SS", "Stream", true);
      try {
        json = gson.toJson(toggleStreamStart);
        tcpClient.request(json, (final String respond) -> {});
      } catch (Exception e) { e.printStackTrace(); return; }
    }

    Range rangeBufferLength = new Range("SS", "Buffer Length");
    { try {
        json = gson.toJson(rangeBufferLength);
        // request runs this callback before returning, so rangeBufferLength already holds the
        // reply's value when the queue is resized below; a reply without a value yields 0.
        tcpClient.request(json, (final String respond) -> {
          Range rangeBufferLengthReturn = gson.fromJson(respond, Range.class);
          logger.info("bufferLength = " + rangeBufferLengthReturn.valueGet());
          rangeBufferLength.valueSet(rangeBufferLengthReturn.valueGet());
      });
      } catch (Exception e) { e.printStackTrace(); return; }
    }

    // create a buffer queue and direct input with output
    bufferQueue.bufferLengthSet(rangeBufferLength.valueGet());
    // Output takes filled buffers with outputPop and gives them back with inputPush, closing the
    // loop.
    Output output = new Output(bufferQueue::outputPop, bufferQueue::inputPush);
    output.streamStart();

    try { tcpClient.streamStart(); }
    catch (Exception e) { e.printStackTrace(); return; }
    try { Thread.sleep(1000); }
    catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); }
    // The client's thread is joined before output is stopped.
    tcpClient.streamStop();
    output.streamStop();

    Toggle toggleStreamStop = new Toggle("SS", "Stream", false);
    try {
      json = gson.toJson(toggleStreamStop);
      tcpClient.request(json, (final String respond) -> {});
    } catch (Exception e) { e.printStackTrace(); return; }
  }
}
