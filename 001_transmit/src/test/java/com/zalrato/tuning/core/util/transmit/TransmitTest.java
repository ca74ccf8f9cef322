package com.zalrato.tuning.core.util.transmit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrato.tuning.core.util.transmit.driver.tcp.TcpClient;
import com.zalrato.tuning.stubs.device.Device;

import java.io.File;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class TransmitTest {
  @Test
  void savesEachFrameAndEnds() throws Exception {
    Device device = new Device();
    device.listen(45678, 45679);
    try {
      // The length is set before main starts, so every streamed frame is 1000 bytes instead of the
      // device's default.
      new TcpClient("127.0.0.1", 45678, 45679, null, null)
          .request("{\"category\":\"SS\",\"key\":\"Buffer Length\",\"value\":{\"current\":1000}}");
      File output = new File("output");
      output.mkdirs();
      // Files left from an earlier run would otherwise be counted as frames.
      for (File file : output.listFiles()) { file.delete(); }

      assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Transmit.main(new String[0]));

      File[] frames = output.listFiles();
      assertTrue(frames.length >= 5, "frames saved: " + frames.length);
      for (File frame : frames) { assertEquals(1000, frame.length()); }
      // A request without a value only reads, so this shows that main left Stream off.
      assertEquals("{\"category\":\"SS\",\"key\":\"Stream\",\"value\":{\"current\":false}}",
          device.answer("{\"category\":\"SS\",\"key\":\"Stream\"}"));
    } finally { device.close(); }
  }
}
