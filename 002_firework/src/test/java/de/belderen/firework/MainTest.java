package de.belderen.firework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.PluginRun;
import org.junit.Test;

public class MainTest extends PluginRun {

	@Test
	public void enableWritesConfigAndEditsCountAtNextStart() throws Exception {
		start();
		assertEquals("# Firework - Developed by Demoauthor\n# Feuerwerk - Entwickelt von Demoauthor\n"
				+ "Language: de\nRadius: 32\nIterations: 200\nSpeed: 5\n", Files.readString(CONFIG));
		type("join Steve 0 64 0");
		assertEquals("§cNur Spieler können diesen Befehl benutzen.\n", type("console /setposition"));
		assertEquals("[Steve] §aPunkt für Feuerwerk erfolgreich gesetzt!\n", type("Steve /setposition"));

		// Switching Language to en takes effect at the next start, which reads config.yml again.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("Language: de", "Language: en"));
		start();
		type("join Steve 0 64 0");
		assertEquals("[Steve] §aPosition for firework successfully set!\n", type("Steve /setposition"));
	}

	@Test
	public void showLaunchesIterationsAtSpeedAroundTheSpotAndEnds() throws Exception {
		// Without a Language key, the messages stay German, so the default fills in what
		// config.yml leaves out.
		Files.writeString(CONFIG, "Radius: 2\nIterations: 3\nSpeed: 10\n");
		start();
		type("join Steve 100 70 -50");
		assertEquals("[Steve] §cBitte setze zuerst einen Punkt mit /setposition.\n", type("Steve /feuerwerk"));
		type("Steve /setposition");
		assertEquals("[Steve] §aDas Feuerwerk wird mit in 1 Sekunden gestartet.\n", type("Steve /feuerwerk 1"));
		// With the command's own tick, these make 20 quiet ticks: the one second asked for, at 20
		// ticks a second.
		assertEquals("", type("", 19));
		assertEquals(3, rockets(type("", 5), 100, -50, 2));
		assertEquals("[Steve] §cEs läuft bereits ein Feuerwerk!\n", type("Steve /feuerwerk"));
		type("", 1);

		String again = type("Steve /feuerwerk abc", 6);
		assertTrue(again.startsWith("[Steve] §cBitte gebe eine gültige Zahl an.\n[Steve] §aDas Feuerwerk wird mit in 0 Sekunden gestartet.\n"));
		assertEquals(3, rockets(again, 100, -50, 2));
	}

	@Test
	public void updateNoticeReachesOperatorsOnlyWhenNewer() {
		VERSIONS.put("2790", "1.1");
		assertTrue(start().contains("§b==== Fireworks Update is available! =====\n"));
		assertTrue(type("join Admin 0 64 0 op").endsWith("[Admin] §8Diese Nachricht sehen nur Admins.\n"));
		assertEquals("", type("join Guest 0 64 0"));

		VERSIONS.put("2790", "1.0");
		start();
		assertEquals("", type("join Admin 0 64 0 op"));
		// An answer that is not a version, or an empty one, still lets the plug-in finish
		// enabling.
		for (String answer : new String[] { "abc", "" }) {
			VERSIONS.put("2790", answer);
			assertTrue(start().contains("Plugin enabled"));
		}
		VERSIONS.clear();
		start();
		assertEquals("", type("join Admin 0 64 0 op"));
	}
}
