/*
 * Stand-in for the tuning device, a separate host that is not part of this code. It keeps a value
 * for each category/key: a request with a value sets it, one without reads it. Each reply is the
 * request's category and key with the current value, zero-terminated. While "SS"/"Stream" is on it
 * sends frames of "SS"/"Buffer Length" bytes on the stream port, FRAME_INTERVAL ms apart. It serves
 * TCP on 127.0.0.1:45678 (control) and 45679 (stream) and, given a serial device path, the same
 * requests on that path.
 */
package com.zalrato.tuning.stubs.device;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Device {
  static final int FRAME_INTERVAL = 50;
  static final String STREAM = "SS/Stream";
  static final String BUFFER_LENGTH = "SS/Buffer Length";
  static Logger logger = Logger.getLogger(Device.class.getName());
  Map<String, JsonElement> values = new ConcurrentHashMap<String, JsonElement>();
  ServerSocket serverControl;
  ServerSocket serverStream;

  interface Job {
    void run() throws Exception;
  }

  public Device() {
    // A 640x480 YUV 4:2:0 frame until a request sets another length.
    values.put(BUFFER_LENGTH, JsonParser.parseString("{\"current\":460800}"));
  }

  /**
   * Sets the value when the request has one, and replies with category, key and the current
   * value. A request that cannot be read gets an error code and message instead.
   */
  public String answer(String request) {
    JsonObject reply = new JsonObject();
    try {
      JsonObject query = JsonParser.parseString(request).getAsJsonObject();
      String name = query.get("category").getAsString() + "/" + query.get("key").getAsString();
      if (query.has("value")) { values.put(name, query.get("value")); }
      reply.add("category", query.get("category"));
      reply.add("key", query.get("key"));
      reply.add("value", values.get(name));
    } catch (RuntimeException e) {
      reply.addProperty("error", 1);
      reply.addProperty("message", "Bad request: " + e.getMessage());
    }
    return reply.toString();
  }

  JsonElement currentGet(String name) {
    JsonElement value = values.get(name);
    return value == null ? null : value.getAsJsonObject().get("current");
  }

  /**
   * Answers zero-terminated requests until the peer closes; each reply goes out in one write.
   */
  public void serve(InputStream input, OutputStream out) throws IOException {
    InputStream in = new BufferedInputStream(input);
    while (true) {
      ByteArrayOutputStream request = new ByteArrayOutputStream();
      for (int b = in.read(); b != 0; b = in.read()) {
        if (b < 0) { return; }
        request.write(b);
      }
      byte[] reply = (answer(request.toString(StandardCharsets.UTF_8)) + "\0").getBytes(StandardCharsets.UTF_8);
      out.write(reply);
      out.flush();
    }
  }

  void stream(Socket socket) throws Exception {
    OutputStream out = socket.getOutputStream();
    for (int frame = 0; ; ++frame) {
      Thread.sleep(FRAME_INTERVAL);
      JsonElement on = currentGet(STREAM);
      if (on != null && on.getAsBoolean()) {
        byte[] data = new byte[currentGet(BUFFER_LENGTH).getAsInt()];
        Arrays.fill(data, (byte) frame);
        out.write(data);
      }
    }
  }

  static void start(Job job) {
    Thread thread = new Thread(() -> {
      try { job.run(); } catch (Exception e) { logger.info("ended: " + e); }
    });
    thread.setDaemon(true);
    thread.start();
  }

  public void listen(int portControl, int portStream) throws IOException {
    serverControl = new ServerSocket(portControl, 50, InetAddress.getLoopbackAddress());
    serverStream = new ServerSocket(portStream, 50, InetAddress.getLoopbackAddress());
    start(() -> { while (true) { Socket socket = serverControl.accept(); start(() -> serve(socket.getInputStream(), socket.getOutputStream())); } });
    start(() -> { while (true) { Socket socket = serverStream.accept(); start(() -> stream(socket)); } });
    logger.info("listening on " + serverControl.getLocalSocketAddress() + " and port " + portStream);
  }

  public void close() throws IOException {
    serverControl.close();
    serverStream.close();
  }

  /**
   * Serves the requests that arrive on a serial device, such as one end of a pty pair.
   */
  public void serve(String path) throws IOException {
    RandomAccessFile port = new RandomAccessFile(path, "rw");
    logger.info("serving " + path);
    serve(new FileInputStream(port.getFD()), new FileOutputStream(port.getFD()));
  }

  public static void main(String[] args) throws Exception {
    Device device = new Device();
    device.listen(45678, 45679);
    if (args.length > 0) { start(() -> device.serve(args[0])); }
    Thread.currentThread().join();
  }
}
