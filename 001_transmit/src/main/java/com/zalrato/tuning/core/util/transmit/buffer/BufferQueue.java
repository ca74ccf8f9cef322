package com.zalrato.tuning.core.util.transmit.buffer;

import com.zalrato.tuning.core.util.transmit.exception.MyRuntimeException;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * The input queue holds empty buffers for the reader and the output queue holds filled ones for
 * the consumer. mutexProtect guards both queues, and mutexSync lets outputPop wait for a push.
 */
public class BufferQueue {
  int maxSize = 0;
  Logger logger = Logger.getLogger(BufferQueue.class.getName());
  Queue<Buffer> queueInput = new LinkedList<Buffer>();
  Queue<Buffer> queueOutput = new LinkedList<Buffer>();

  private final Semaphore mutexProtect = new Semaphore(1);
  private final Semaphore mutexSync = new Semaphore(1);
  static final int SYNC_TIMEOUT = 100;

  public BufferQueue(int maxSize) { this.maxSize = maxSize; }
  /**
   * Preloads maxSize entries, each a Buffer of its own.
   */
  public BufferQueue(int maxSize, int bufferLength)
  {
    this.maxSize = maxSize;
    for (int i = 0; i < maxSize; ++i)
    {
      inputPush(new Buffer(bufferLength));
    }
  }

  /**
   * "Overflow" means no empty buffer is free. The stream thread then simply retries.
   */
  public void inputPop(Buffer buffer) throws MyRuntimeException {
    mutexProtect.acquireUninterruptibly();
    if (this.queueInput.isEmpty())
    {
      mutexProtect.release();
      throw new MyRuntimeException("Overflow");
    }
    buffer.copy(this.queueInput.poll());
    mutexProtect.release();
  }

  /**
   * Both pushes queue the pushed buffer's array, not the caller's Buffer, which the caller's next
   * pop repoints.
   */
  public void inputPush(Buffer buffer) {
    Buffer entry = new Buffer();
    entry.copy(buffer);
    mutexProtect.acquireUninterruptibly();
    this.queueInput.add(entry);
    mutexProtect.release();
  }

  /**
   * With nothing queued, this waits on mutexSync until outputPush releases it, for at most
   * SYNC_TIMEOUT ms, so a consumer that is being stopped gets to check its flag. If the queue is
   * still empty after that, it throws "Underflow".
   */
  public void outputPop(Buffer buffer) throws MyRuntimeException {
    if (this.queueOutput.isEmpty()) {
      try { mutexSync.tryAcquire(SYNC_TIMEOUT, TimeUnit.MILLISECONDS); }
      catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
    mutexProtect.acquireUninterruptibly();
    if (this.queueOutput.isEmpty())
    {
      mutexProtect.release();
      throw new MyRuntimeException("Underflow");
    }
    buffer.copy(this.queueOutput.poll());
    mutexProtect.release();
  }

  public void outputPush(Buffer buffer) {
    Buffer entry = new Buffer();
    entry.copy(buffer);
    mutexProtect.acquireUninterruptibly();
    this.queueOutput.add(entry);
    mutexProtect.release();
    if (!this.queueOutput.isEmpty()) { mutexSync.release(); }
  }

  /**
   * Drops every queued buffer and refills input with maxSize new Buffers. The lock keeps a pop
   * from seeing a half-rebuilt queue.
   */
  public void bufferLengthSet(int newbufferLength) {
    mutexProtect.acquireUninterruptibly();
    while (!this.queueInput.isEmpty()) { this.queueInput.poll(); }
    while (!this.queueOutput.isEmpty()) { this.queueOutput.poll(); }
    for (int i = 0; i < this.maxSize; ++i) { this.queueInput.add(new Buffer(newbufferLength)); }
    mutexProtect.release();
  }
}
