// Stands in for a Bukkit server: one flat world, the plug-ins in ./plugins, the players and
// commands typed on the console, and 20 ticks a second. It is its own plug-in manager and
// scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	public final Queue<String> console = new ConcurrentLinkedQueue<>();
	private final World world = new World("world", 64);
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
	private final Map<Integer, long[]> times = new HashMap<>();
	private long tick;
	private int lastTaskId;
	private boolean running = true;

	public static void main(String[] args) throws Exception {
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		Server server = new Server(jars != null ? jars : new File[0]);
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(server.console::add));
		reader.setDaemon(true);
		reader.start();
		while (server.running) {
			server.tick();
			Thread.sleep(50);
		}
	}

	// Each plug-in is a jar or a folder of classes; its data folder lies beside it.
	public Server(File... pluginFiles) {
		Bukkit.server = this;
		for (File file : pluginFiles) {
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
				PluginDescriptionFile description;
				try (InputStream in = loader.findResource("plugin.yml").openStream()) {
					description = new PluginDescriptionFile(new Yaml().load(in));
				}
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
				plugin.init(this, description, new File(file.getAbsoluteFile().getParentFile(), description.getName()));
				plugin.onEnable();
				plugins.add(plugin);
			} catch (Exception e) {
				System.out.println("Cannot load " + file + ": " + e);
			}
		}
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Server getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored here, whereas Bukkit records which plug-in owns each
	 * listener.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/**
	 * The plugin argument is ignored here, whereas Bukkit's scheduler ties each task to its
	 * plug-in.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastTaskId, task);
		times.put(lastTaskId, new long[] { tick + delay, Math.max(1, period) });
		return lastTaskId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
		times.remove(id);
	}

	public void tick() {
		for (String line; (line = console.poll()) != null;) {
			if (line.isBlank()) {
				continue;
			}
			try {
				handle(line.trim().split("\\s+"));
			} catch (Exception e) {
				System.out.println("Cannot handle '" + line + "': " + e);
			}
		}
		for (int id : new ArrayList<>(tasks.keySet())) {
			long[] next = times.get(id);
			if (next != null && next[0] <= tick) {
				next[0] += next[1];
				try {
					tasks.get(id).run();
				} catch (Exception e) {
					System.out.println("Task " + id + " failed: " + e);
				}
			}
		}
		tick++;
	}

	private void handle(String[] words) throws Exception {
		if (words[0].equals("stop")) {
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			running = false;
		} else if (words[0].equals("join") && words.length >= 5) {
			Location location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
			Player player = new Player(words[1], location, words.length > 5 && words[5].equals("op"));
			players.put(words[1], player);
			PlayerJoinEvent event = new PlayerJoinEvent(player);
			for (Listener listener : listeners) {
				for (Method method : listener.getClass().getMethods()) {
					// Only join events are dispatched, by reflection, to each public @EventHandler
					// method whose first parameter is PlayerJoinEvent, with none of Bukkit's event
					// priorities.
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerJoinEvent.class) {
						method.invoke(listener, event);
					}
				}
			}
		} else if (words.length >= 2 && words[1].startsWith("/")) {
			CommandSender sender = words[0].equals("console") ? Bukkit.getConsoleSender() : players.get(words[0]);
			String name = words[1].substring(1);
			if (sender == null) {
				System.out.println("Unknown player: " + words[0]);
				return;
			}
			for (JavaPlugin plugin : plugins) {
				Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
				if (commands != null && commands.containsKey(name)) {
					if (!plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 2, words.length))) {
						Map<String, Object> command = commands.get(name);
						Object usage = command != null ? command.get("usage") : null;
						// The usage text goes out as it stands, whereas Bukkit first replaces
						// <command> in it with the label typed.
						sender.sendMessage(usage != null ? usage.toString() : "/" + name);
					}
					return;
				}
			}
			System.out.println("Unknown command: /" + name);
		} else {
			System.out.println("Unknown line: " + String.join(" ", words));
		}
	}
}
