/*
 * Tests BufferQueue as a fixed pool of equal-length buffers passed from a reader to a consumer.
 * inputPop hands out empty buffers, outputPush queues a filled one and outputPop takes it. Each
 * end throws MyRuntimeException when it has nothing to give.
 */
package com.zalrato.tuning.core.util.transmit.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalrato.tuning.core.util.transmit.exception.MyRuntimeException;

import org.junit.jupiter.api.Test;

class BufferQueueTest {
  @Test
  void buffersGoRoundAndTheEndsAreGuarded() {
    BufferQueue bufferQueue = new BufferQueue(2);
    bufferQueue.bufferLengthSet(8);
    Buffer first = new Buffer();
    Buffer second = new Buffer();
    bufferQueue.inputPop(first);
    bufferQueue.inputPop(second);
    assertEquals(8, first.lengthGet());
    // Both buffers of the pool of 2 are already out, so a third inputPop overflows.
    assertThrows(MyRuntimeException.class, () -> bufferQueue.inputPop(new Buffer()), "Overflow");

    first.dataGet()[0] = 42;
    bufferQueue.outputPush(first);
    Buffer out = new Buffer();
    bufferQueue.outputPop(out);
    // The consumer receives the very array the reader filled, not a copy.
    assertSame(first.dataGet(), out.dataGet());
    assertEquals(42, out.dataGet()[0]);
    // Nothing filled is left: the wait gives up.
    assertThrows(MyRuntimeException.class, () -> bufferQueue.outputPop(new Buffer()), "Underflow");
  }

  @Test
  void aQueuedFrameKeepsItsData() {
    BufferQueue bufferQueue = new BufferQueue(2);
    bufferQueue.bufferLengthSet(8);
    Buffer reader = new Buffer();
    bufferQueue.inputPop(reader);
    reader.dataGet()[0] = 1;
    bufferQueue.outputPush(reader);
    // The reader goes on with the next empty buffer before the consumer takes the first frame.
    bufferQueue.inputPop(reader);
    reader.dataGet()[0] = 2;
    Buffer consumer = new Buffer();
    bufferQueue.outputPop(consumer);
    // The consumer reads 1, not the 2 written afterwards, so the second inputPop gave the reader a
    // different array from the queued one.
    assertEquals(1, consumer.dataGet()[0]);
  }

  @Test
  void bufferLengthSetDropsQueuedBuffers() {
    BufferQueue bufferQueue = new BufferQueue(3);
    bufferQueue.bufferLengthSet(8);
    Buffer buffer = new Buffer();
    bufferQueue.inputPop(buffer);
    bufferQueue.outputPush(buffer);
    // Changing the length drops the queued frame and refills the pool with 3 empty buffers of 16
    // bytes.
    bufferQueue.bufferLengthSet(16);
    assertThrows(MyRuntimeException.class, () -> bufferQueue.outputPop(new Buffer()));
    for (int i = 0; i < 3; ++i) {
      bufferQueue.inputPop(buffer);
      assertEquals(16, buffer.dataGet().length);
    }
    // All 3 buffers are out again, so the pool is exhausted.
    assertThrows(MyRuntimeException.class, () -> bufferQueue.inputPop(buffer));

    // A preloaded queue keeps its size too.
    BufferQueue preloaded = new BufferQueue(2, 8);
    // BufferQueue(2, 8) starts with 8-byte buffers; after resizing, both of its buffers come out
    // at 16 bytes.
    preloaded.bufferLengthSet(16);
    preloaded.inputPop(buffer);
    preloaded.inputPop(buffer);
    assertEquals(16, buffer.lengthGet());
  }
}
