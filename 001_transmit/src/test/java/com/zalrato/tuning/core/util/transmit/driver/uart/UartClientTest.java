package com.zalrato.tuning.core.util.transmit.driver.uart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalrato.tuning.stubs.device.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UartClientTest {
  @Test
  void requestsOverAPtyPair() throws Exception {
    File dir = new File("pty").getAbsoluteFile();
    dir.mkdirs();
    String client = dir + "/ttyV0";
    String device = dir + "/ttyV1";
    // This names the pty link as a serial port for RXTX, so the client can open it.
    System.setProperty("gnu.io.rxtx.SerialPorts", client);
    Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + client, "pty,raw,echo=0,link=" + device).start();
    try {
      // socat creates the links on its own schedule, and opening a path before it exists would
      // fail.
      while (!new File(device).exists() || !new File(client).exists()) { Thread.sleep(50); }
      new Thread(() -> { try { new Device().serve(device); } catch (Exception e) { e.printStackTrace(); } }).start();

      UartClient uartClient = new UartClient(client);
      String set = "{\"category\":\"AE\",\"key\":\"Gain\",\"value\":{\"current\":3}}";
      assertEquals(set, uartClient.request(set));
      List<String> replies = new ArrayList<String>();
      uartClient.request("{\"category\":\"AE\",\"key\":\"Gain\"}", replies::add);
      assertEquals(List.of(set), replies);
      // Once closed, the port is free for another client.
      uartClient.close();
      // A fresh client reads back the value that the first client stored.
      assertEquals(set, new UartClient(client).request("{\"category\":\"AE\",\"key\":\"Gain\"}"));
    } finally { socat.destroy(); }
  }

  @Test
  void aPortThatCannotBeOpenedGivesNull() {
    assertNull(new UartClient("/nonexistent/ttyV9").request("{}"));
  }
}
