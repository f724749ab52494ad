package de.belderen.firework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.PluginRun;
import org.junit.Test;

public class MainTest extends PluginRun {

	@Test
	public void enableWritesConfigAndDataAndEditsCountAtNextStart() throws Exception {
		start();
		assertEquals("# Firework - Developed by ExampleDev\n# Feuerwerk - Entwickelt von ExampleDev\n"
				+ "Language: en\nRadius: 32\nIterations: 200\nSpeed: 5\n", Files.readString(CONFIG));
		assertTrue(new File(FOLDER, "data.yml").exists());
		type("join Steve 0 64 0");
		assertEquals("§cOnly players can use this command.\n", type("console /setposition"));
		assertEquals("[Steve] §aPosition for firework successfully set!\n", type("Steve /setposition"));

		// The language is read again at the next start, which switches the messages to German.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("Language: en", "Language: de"));
		start();
		type("join Steve 0 64 0");
		assertEquals("[Steve] §aPunkt für Feuerwerk erfolgreich gesetzt!\n", type("Steve /setposition"));
	}

	@Test
	public void showLaunchesIterationsAtSpeedAroundTheSpotAndEnds() throws Exception {
		Files.writeString(CONFIG, "Radius: 2\nIterations: 3\nSpeed: 10\n");
		start();
		type("join Steve 100 70 -50");
		assertEquals("[Steve] §cPlease set a position with /setposition first.\n", type("Steve /feuerwerk"));
		type("Steve /setposition");
		assertEquals("[Steve] §aThe firework will start in 1 seconds.\n", type("Steve /feuerwerk 1"));
		assertEquals("", type("", 19));
		assertEquals(3, rockets(type("", 5), 100, -50, 2));
		assertEquals("[Steve] §cThe firework is already running!\n", type("Steve /feuerwerk"));
		type("", 1);

		// An invalid number is reported, yet the show still starts with a delay of 0, and the 6
		// ticks leave room for all 3 rockets.
		String again = type("Steve /feuerwerk abc", 6);
		assertTrue(again.startsWith("[Steve] §cPlease type a valid number.\n[Steve] §aThe firework will start in 0 seconds.\n"));
		assertEquals(3, rockets(again, 100, -50, 2));
	}

	@Test
	public void spotIsKeptInDataYmlAcrossRestart() {
		start();
		type("join Steve 1000 70 1000");
		type("Steve /setposition");
		type("stop");
		start();
		type("join Alex 0 64 0");
		// One tick after the command brings one rocket near 1000, 1000, though Alex stands at the
		// origin, so the spot set before stop came back at the restart.
		assertEquals(1, rockets(type("Alex /feuerwerk"), 1000, 1000, 32));
	}

	@Test
	public void updateNoticeReachesOperatorsOnlyWhenNewer() {
		VERSIONS.put("2790", "1.1");
		assertTrue(start().contains("§b==== Fireworks Update is available! =====\n"));
		assertTrue(type("join Admin 0 64 0 op").endsWith("[Admin] §8Only admins will see this message.\n"));
		assertEquals("", type("join Guest 0 64 0"));

		VERSIONS.put("2790", "1.0");
		start();
		assertEquals("", type("join Admin 0 64 0 op"));
		for (String answer : new String[] { "abc", "" }) {
			VERSIONS.put("2790", answer);
			assertTrue(start().contains("Plugin enabled"));
		}
		VERSIONS.clear();
		start();
		assertEquals("", type("join Admin 0 64 0 op"));
	}
}
