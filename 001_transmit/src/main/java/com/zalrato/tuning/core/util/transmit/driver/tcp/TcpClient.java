/*
 * Talks to one host over two TCP connections. The control socket, opened by the first request and
 * reused while open, carries text messages that each end in a zero byte. streamStart opens the
 * stream socket and starts a Streaming thread that loops: take a buffer through dqBufferHandler,
 * fill exactly its length from the socket, hand it on through qBufferHandler. The volatile
 * isStreaming flag ends that loop; streamStop clears it and joins the thread, so it needs a prior
 * streamStart.
 */
package com.zalrato.tuning.core.util.transmit.driver.tcp;

import com.zalrato.tuning.core.util.transmit.buffer.Buffer;
import com.zalrato.tuning.core.util.transmit.buffer.BufferQueue;
import com.zalrato.tuning.core.util.transmit.exception.MyRuntimeException;
import com.zalrato.tuning.core.util.transmit.output.Output;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

public class TcpClient {
  public Output getOutput() {
    return output;
  }

  public void setOutput(Output output) {
    this.output = output;
  }

  public BufferQueue getBufferQueue() {
    return bufferQueue;
  }

  public Logger getLogger() {
    return logger;
  }

  String ip;
  int portControl;
  int portStream;
  Socket socketControl;
  Socket socketStream;
  public volatile boolean isStreaming;
  /**
   * Seconds, multiplied by 1000 for setSoTimeout when a socket opens, so a changed value applies
   * only to sockets opened afterwards.
   */
  public static int streamTimeout = 5;
  public static int controlTimeout = 5;
  Streaming   streaming;
  Output      output;
  BufferQueue bufferQueue = new BufferQueue(4);
  BufferHandler dqBufferHandler;
  BufferHandler qBufferHandler;
  Logger logger = Logger.getLogger(TcpClient.class.getName());
  public TcpClient(String ip, int portControl, int portStream, BufferHandler dqBufferHandler, BufferHandler qBufferHandler)
  { this.ip = ip;
    this.portControl = portControl;
    this.portStream = portStream;
    this.dqBufferHandler = dqBufferHandler;
    this.qBufferHandler = qBufferHandler;
  }

  String receive(DataInputStream in) throws IOException {
    StringBuilder stringBuilder = new StringBuilder();
    boolean isFinished = false;
    int nb = 0;
    // Each read takes at most 3,200,000 bytes. A reply ends only when the last byte of a read is
    // 0, and that byte is dropped; if the peer closes first, this throws. Bytes are decoded with
    // the platform default charset.
    byte[] inputData = new byte[3200000];
    do {
      nb = in.read(inputData, 0, inputData.length);
      if (nb < 0) throw new IOException("Connection closed...");
      if (nb > 0)
      {
        // A terminator arriving alone still ends the reply: with the text in one read and the zero
        // in the next, that read gives nb = 1, nb drops to 0 and an empty string is appended. A
        // zero before the end of a read stays in the text.
        if (inputData[nb - 1] == 0) { isFinished = true; --nb; }
        stringBuilder.append(new String(inputData, 0, nb));
      }
    }while (!isFinished);
    String response = stringBuilder.toString();
    logger.info(() -> PROTOCOL_PREFIX + ip + ":" + portControl + " << " + response);
    return response;
  }

  /**
   * Fills the array from offset 0 to lengthGet(), looping over short reads: for length 1000, reads
   * of 600 then 400 move nbSum to 600, then ask for the last 400 at offset 600.
   */
  void receive(DataInputStream in, Buffer buffer) throws MyRuntimeException, IOException {
    int nb;
    int nbSum = 0;
    do {
      nb = in.read(buffer.dataGet(), nbSum, buffer.lengthGet() - nbSum);
      if (nb < 0) throw new MyRuntimeException("Connection error...");
      // read returns 0 only when asked for 0 bytes, so this branch is hit by a buffer of length 0.
      if (nb == 0) throw new MyRuntimeException("Connection closed...");
      nbSum += nb;
    }while (nbSum < buffer.lengthGet());
  }

  /**
   * The callback runs on the calling thread after the reply is read; a null callback is skipped.
   */
  public void request(String query, Complete complete) throws Exception {
    String response = request(query);
    if (response != null && complete != null) { complete.run(response); }
  }

  public String request(String query, int timeout) throws Exception {
    if (socketControl == null || socketControl.isClosed())
    {
      try
      { socketControl = new Socket(ip, portControl);
        socketControl.setSoTimeout(controlTimeout * 1000);
      } catch (IOException e) { e.printStackTrace(); throw e; }
    }

    try {
      DataInputStream in = new DataInputStream(socketControl.getInputStream());
      DataOutputStream out = new DataOutputStream(socketControl.getOutputStream());
      send(out, query);
      return receive(in);
    } catch (IOException e) { throw e; }
  }

  public String request(String query) throws Exception {
    return request(query, 5000);
  }

  public void close() throws  IOException {
    if (socketControl != null && !socketControl.isClosed()) { socketControl.close(); }
  }

  /**
   * Uses the default charset, as receive does, and appends the zero byte that ends a message;
   * flush sends both together.
   */
  void send(DataOutputStream out, String query) throws IOException {
    BufferedOutputStream bo = new BufferedOutputStream(out);
    byte[] buff = query.getBytes();
    bo.write(buff, 0, buff.length);
    bo.write(0);
    bo.flush();
    logger.info(() -> PROTOCOL_PREFIX + ip + ":" + portControl + " >> " + query);
  }

  class Streaming extends Thread {
    TcpClient tcpClient;

    public Streaming(TcpClient tcpClient) { this.tcpClient = tcpClient; }

    @Override
    public void run()
    {
      try {
        Buffer buffer = new Buffer();
        DataInputStream in = new DataInputStream(tcpClient.socketStream.getInputStream());
        // A dequeue failure restarts the pass at once. After a failed read the flag is cleared,
        // but step 3 still hands on the partly filled buffer before the loop ends.
        while (isStreaming)
        {
          // Step 1. Dequeue buffer
          try { dqBufferHandler.run(buffer); } catch (MyRuntimeException e) { continue; }
          // Step 2. Loop stream...
          try { loopStream(in, buffer); } catch (Exception e) { e.printStackTrace(); isStreaming = false; }
          // Step 3. Queue buffer
          qBufferHandler.run(buffer);
        }
      } catch (IOException e) { e.printStackTrace(); }
    }
  }

  void loopStream(DataInputStream in, Buffer buffer) throws Exception {
    try {
      receive(in, buffer);
    } catch (MyRuntimeException e) { throw e; } catch (IOException e) { throw e; }
  }

  public void streamStart() throws Exception {
    this.isStreaming = true;
    if (socketStream == null || socketStream.isClosed())
    {
      try
      { socketStream = new Socket(ip, portStream);
        socketStream.setSoTimeout(streamTimeout * 1000);
      } catch (IOException e) { e.printStackTrace(); this.isStreaming = false; throw e; }
    }
    streaming = new Streaming(this);
    streaming.start();
  }

  /**
   * join may wait up to streamTimeout seconds while a read blocks on the stream socket; a timeout
   * there also clears the flag.
   */
  public void streamStop() {
    this.isStreaming = false;
    try { streaming.join(); } catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); }
  }

  public interface Complete {
    void run(String response);
  }
  public interface BufferHandler {
    void run(Buffer buffer);
  }

  static final String PROTOCOL_PREFIX = "tcp://";
}
