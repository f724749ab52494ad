package org.bukkit;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;

import api.VersionApi;

// Runs a plug-in's tests in the server stand-in, its update check answered by the API stand-in.
public abstract class PluginRun {

	protected static final File FOLDER = new File("target/Firework");
	protected static final Path CONFIG = FOLDER.toPath().resolve("config.yml");
	protected static final Map<String, String> VERSIONS = new HashMap<>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeClass
	public static void startApi() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + VersionApi.start(0, VERSIONS).getAddress().getPort());
	}

	@Before
	public void clean() {
		FOLDER.mkdirs();
		for (File file : FOLDER.listFiles()) {
			file.delete();
		}
		VERSIONS.put("2790", "1.0");
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	protected String start() {
		out.reset();
		server = new Server(new File("target/classes"));
		return out.toString(StandardCharsets.UTF_8);
	}

	protected String type(String line, int ticks) {
		out.reset();
		server.console.add(line);
		for (int i = 0; i < ticks; i++) {
			server.tick();
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	protected String type(String line) {
		return type(line, 1);
	}

	// Counts the rockets, each of which must rise from the ground within radius of the centre.
	protected int rockets(String output, int x, int z, int radius) {
		Matcher m = Pattern.compile("Firework at world (-?\\d+) 64 (-?\\d+): \\[\\w+ \\w+ trail=\\w+ flicker=\\w+\\] power [23]").matcher(output);
		int count = 0;
		for (; m.find(); count++) {
			int dx = Integer.parseInt(m.group(1)) - x, dz = Integer.parseInt(m.group(2)) - z;
			assertTrue(output, -radius <= dx && dx < radius && -radius <= dz && dz < radius);
		}
		return count;
	}
}
