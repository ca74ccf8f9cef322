package com.zalrato.tuning.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the IDE as the README does (it needs a display) and waits for the DPU UI stand-in, which
 * the window advisor starts once the window is open.
 */
class TuningIdeIT {
	@Test
	void windowOpensAndStartsTheDpuUiBundle() throws Exception {
		File workspace = new File("target/it-workspace");
		Process ide = new ProcessBuilder("./tuning-ide", "-data", workspace.getPath(), "-consoleLog")
				.redirectErrorStream(true).start();
		List<String> log = new CopyOnWriteArrayList<String>();
		// CopyOnWriteArrayList lets the reader thread append while the test thread streams over
		// the log.
		new Thread(() -> new BufferedReader(new InputStreamReader(ide.getInputStream())).lines().forEach(log::add)).start();
		try {
			long end = System.currentTimeMillis() + 120_000;
			while (System.currentTimeMillis() < end && log.stream().noneMatch(line -> line.contains("stand-in ready"))) {
				Thread.sleep(200);
			}
			// This gives errors logged just after the ready line time to appear before the log is
			// checked.
			Thread.sleep(1000);
			String ready = log.stream().filter(line -> line.contains("stand-in ready")).findFirst().orElse("");
			assertTrue(ready.contains("spinner_up.png") && ready.contains("spinner_down.png"), String.join("\n", log));
			// In an !ENTRY header the field after the plug-in id is the severity, and 4 is the
			// error level.
			assertEquals(List.of(), log.stream().filter(line -> line.contains("Exception") || line.matches("!ENTRY \\S+ 4 .*")).toList());
		} finally {
			ide.destroy();
			// destroy only asks the process to end; if it is still running after 30 seconds, it is
			// killed.
			if (!ide.waitFor(30, TimeUnit.SECONDS))
				ide.destroyForcibly();
		}
	}
}
