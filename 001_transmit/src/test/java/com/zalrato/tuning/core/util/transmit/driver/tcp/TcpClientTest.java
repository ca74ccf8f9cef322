package com.zalrato.tuning.core.util.transmit.driver.tcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.zalrato.tuning.core.util.transmit.buffer.Buffer;
import com.zalrato.tuning.core.util.transmit.buffer.BufferQueue;
import com.zalrato.tuning.core.util.transmit.exception.MyRuntimeException;
import com.zalrato.tuning.stubs.device.Device;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TcpClientTest {
  /**
   * This device is shared by every test, so values set in one test stay for the next; the stream
   * test switches Stream off again when it ends.
   */
  static Device device = new Device();

  @BeforeAll
  static void listen() throws Exception { device.listen(45678, 45679); }

  @AfterAll
  static void close() throws Exception { device.close(); }

  /** Hands out at most 3 bytes a read, so every message arrives in pieces. */
  static DataInputStream split(byte[] data) {
    return new DataInputStream(new ByteArrayInputStream(data) {
      @Override
      public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 3)); }
    });
  }

  @Test
  void requestsGetTheirReplies() throws Exception {
    TcpClient tcpClient = new TcpClient("127.0.0.1", 45678, 45679, null, null);
    String set = "{\"category\":\"AE\",\"key\":\"Gain\",\"value\":{\"current\":7}}";
    assertEquals(set, tcpClient.request(set));
    List<String> replies = new ArrayList<String>();
    // A request without a value returns the stored value, so the callback receives the same string
    // that the set returned.
    tcpClient.request("{\"category\":\"AE\",\"key\":\"Gain\"}", replies::add);
    assertEquals(List.of(set), replies);
    tcpClient.close();
  }

  @Test
  void streamFillsBuffersFromTheQueue() throws Exception {
    // These values are set on the device directly, so each frame is 16 bytes and matches the
    // queue's buffer length.
    device.answer("{\"category\":\"SS\",\"key\":\"Buffer Length\",\"value\":{\"current\":16}}");
    device.answer("{\"category\":\"SS\",\"key\":\"Stream\",\"value\":{\"current\":true}}");
    BufferQueue bufferQueue = new BufferQueue(2);
    bufferQueue.bufferLengthSet(16);
    // The client takes empty buffers through inputPop and hands filled ones to outputPush.
    TcpClient tcpClient = new TcpClient("127.0.0.1", 45678, 45679, bufferQueue::inputPop, bufferQueue::outputPush);
    tcpClient.streamStart();
    Buffer frame = new Buffer();
    while (true) {
      // outputPop throws while no frame is queued, so this loop spins until the first frame
      // arrives.
      try { bufferQueue.outputPop(frame); break; } catch (MyRuntimeException e) { /* not yet */ }
    }
    tcpClient.streamStop();
    device.answer("{\"category\":\"SS\",\"key\":\"Stream\",\"value\":{\"current\":false}}");
    assertEquals(16, frame.lengthGet());
    // The device fills each frame with one byte, its frame number, so equal first and last bytes
    // show the frame came from a single send.
    assertEquals(frame.dataGet()[0], frame.dataGet()[15]);
  }

  @Test
  void splitReadsAreJoined() throws Exception {
    TcpClient tcpClient = new TcpClient("127.0.0.1", 45678, 45679, null, null);
    // The terminating 0 ends the message and is left out of the result.
    assertEquals("{\"error\":0}", tcpClient.receive(split("{\"error\":0}\0".getBytes())));
    // The peer closes before the terminating 0.
    assertTimeoutPreemptively(Duration.ofSeconds(5),
        () -> assertThrows(IOException.class, () -> tcpClient.receive(split("{\"error\":0}".getBytes()))));

    byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8 };
    Buffer buffer = new Buffer(8);
    // The 8 bytes arrive as reads of 3, 3 and 2, and all of them must land in the 8-byte buffer.
    tcpClient.receive(split(data), buffer);
    assertArrayEquals(data, buffer.dataGet());
    // The peer closes after half a frame.
    assertThrows(MyRuntimeException.class, () -> tcpClient.receive(split(new byte[4]), new Buffer(8)));
  }
}
