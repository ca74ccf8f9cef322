/*
 * Runs a background loop that repeatedly passes one shared Buffer through the dequeue handler,
 * saves it, then hands it to the queue handler. streamStart sets the flag and starts the thread,
 * and streamStop clears the volatile flag and waits for the current pass to finish. streamStart
 * must come before streamStop, because stop joins the thread that start creates. The buffer is
 * created inside the thread, so getBuffer returns null until the thread has begun.
 */
package com.zalrato.tuning.core.util.transmit.output;

import com.zalrato.tuning.core.util.transmit.buffer.Buffer;

import java.util.logging.Logger;

public class Output {
    Streaming streaming;

    public interface BufferHandler {
        void run(Buffer buffer);
    }
    Buffer buffer;
    Logger logger = Logger.getLogger(Output.class.getName());
    BufferHandler dqBufferHandler;
    BufferHandler qBufferHandler;
    public Buffer getBuffer() {
        return buffer;
    }
    public Output(BufferHandler dqBufferHandler, BufferHandler qBufferHandler) {
        this.dqBufferHandler = dqBufferHandler;
        this.qBufferHandler = qBufferHandler;
    }

    void loopStream(Buffer buffer) {
        buffer.save();
    }

    class Streaming extends Thread {
        Output output;
        public Streaming(Output output) {
            this.output = output;
        }

        @Override
        public void run() {
            // A new Buffer is created on each start and reused by every pass of the loop.
            buffer = new Buffer();
            while (output.isStreaming) {
                try {
                    dqBufferHandler.run(buffer);
                } catch (Exception e) {
                    // A failed dequeue skips the save and queue steps and retries at once.
                    continue;
                }
                loopStream(buffer);
                qBufferHandler.run(buffer);
            }
        }
    }

    public volatile boolean isStreaming = false;

    public void streamStart() {
        isStreaming = true;

        streaming = new Streaming(this);
        streaming.start();
    }

    public void streamStop()  {

        isStreaming = false;

        try {
            streaming.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

}
