/*
 * Runs a timed fireworks show on a Bukkit server. One command stores a centre point, and another
 * starts a repeating sync task that spawns randomly styled fireworks at random surface spots
 * around it until a configured count is reached. The running flag, task id and counter are fields
 * shared by the command handler and the task. On enable, the plugin's version is compared with one
 * fetched over HTTP, and operators are told on join if a newer one exists.
 */
package de.belderen.firework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	// Set when needed
	private Location pos;

	private int radius;
	private int taskid;
	private int iterations;
	private int maxIterations;
	private int speed;
	/**
	 * Blocks a second show while one is scheduled; it is set on start and cleared by the task when
	 * it finishes.
	 */
	private boolean taskRunning;
	private boolean updateAvailable;

	private Random rnd;

	private String lang;

	public void onEnable() {
		// loadConfig below overwrites these, so the config values (default radius 32, 200
		// iterations) are what the show uses.
		radius = 22;
		iterations = 0;
		maxIterations = 800;

		rnd = new Random();

		loadConfig();
		getServer().getPluginManager().registerEvents(this, this);

		final int localVersion = this.getVersionNumber(this.getDescription().getVersion());
		final int rsID = 2790;

		// Ask SpigotMC for the latest version of this resource
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://www.spigotmc.org/api/general.php").openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			// The body carries the resource id, and the first line of the reply is taken as the
			// latest version string.
			con.getOutputStream().write(("key=YOUR_API_KEY&resource=" + rsID).getBytes("UTF-8"));
			String content = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
			con.disconnect();

			// A missing reply counts as version 0, so no update is flagged; any IO or parse error
			// is printed and also leaves the flag false.
			int onlineVersion = content == null ? 0 : this.getVersionNumber(content);

			if(onlineVersion > localVersion) {
				this.updateAvailable = true;
				Bukkit.getConsoleSender().sendMessage("§b==== Fireworks Update is available! =====");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}

		System.out.println("[Firework] Plugin enabled - Developed by Demoauthor");
	}

	private int getVersionNumber(String ver) {
		// Drops the dots and parses the rest, e.g. "1.2.3" becomes 123; any other non-digit throws
		// NumberFormatException.
		return Integer.parseInt(ver.replace(".", ""));
	}

	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		if (!(cs instanceof Player)) {
			if(this.lang.equals("de"))
				cs.sendMessage("§cNur Spieler können diesen Befehl benutzen.");
			else
				cs.sendMessage("§cOnly players can use this command.");
			return true;
		}
		Player p = (Player) cs;

		if (cmd.getName().equalsIgnoreCase("setposition")) {
			this.pos = p.getLocation();
			
			if(this.lang.equals("de"))
				p.sendMessage("§aPunkt für Feuerwerk erfolgreich gesetzt!");
			else
				p.sendMessage("§aPosition for firework successfully set!");
		}

		if (cmd.getName().equalsIgnoreCase("feuerwerk")) {
			if (this.taskRunning) {
				if(this.lang.equals("de"))
					p.sendMessage("§cEs läuft bereits ein Feuerwerk!");
				else
					p.sendMessage("§cThe firework is already running!");
				return true;
			}

			if (this.pos == null) {
				if(this.lang.equals("de"))
					p.sendMessage("§cBitte setze zuerst einen Punkt mit /setposition.");
				else
					p.sendMessage("§cPlease set a position with /setposition first.");
				return true;
			}

			int delay = 0;

			// On a bad number only the error is sent; delay stays 0 and the show still starts at
			// once.
			if (args.length == 1)
				try {
					delay = Integer.parseInt(args[0]);
				} catch (NumberFormatException ex) {
					if(this.lang.equals("de"))
						p.sendMessage("§cBitte gebe eine gültige Zahl an.");
					else
						p.sendMessage("§cPlease type a valid number.");
				}

			if(this.lang.equals("de"))
				p.sendMessage("§aDas Feuerwerk wird mit in " + delay + " Sekunden gestartet.");
			else
				p.sendMessage("§aThe firework will start in " + delay + " seconds.");

			this.startFirework(delay);
		}

		return true;
	}

	public void startFirework(int delaySecs) {
		taskRunning = true;
		// Delay is converted to ticks (20 per second). The period is 20/speed ticks, e.g. speed 5
		// gives one firework every 4 ticks, so 200 iterations take about 40 seconds.
		taskid = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// The tick that finds the count reached spawns nothing, so exactly maxIterations
				// fireworks fire; resetting the counter lets the next show start from zero.
				if (iterations >= maxIterations) {
					taskRunning = false;
					iterations = 0;
					Bukkit.getScheduler().cancelTask(taskid);
				} else {
					iterations++;

					// Offsets fall in -radius..radius-1, e.g. radius 32 gives -32..31 on each
					// axis, a square around pos.
					int x = rnd.nextInt(radius * 2) - radius, z = rnd.nextInt(radius * 2) - radius;

					int absX = pos.getBlockX() + x, absZ = pos.getBlockZ() + z;
					int absY = pos.getWorld().getHighestBlockYAt(absX, absZ);

					spawnFirework(new Location(pos.getWorld(), absX, absY, absZ));
				}
			}

		}, delaySecs * 20L, 20L / speed);
	}

	public void spawnFirework(Location loc) {
		Firework firework = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
		FireworkMeta fm = firework.getFireworkMeta();

		Color color;
		FireworkEffect.Type type;

		// nextInt(10) yields 0..9, so the default branch is never taken; it only keeps color
		// definitely assigned.
		switch (this.rnd.nextInt(10)) {
		case 0:
			color = Color.RED;
			break;
		case 1:
			color = Color.GREEN;
			break;
		case 2:
			color = Color.YELLOW;
			break;
		case 3:
			color = Color.PURPLE;
			break;
		case 4:
			color = Color.LIME;
			break;
		case 5:
			color = Color.FUCHSIA;
			break;
		case 6:
			color = Color.AQUA;
			break;
		case 7:
			color = Color.NAVY;
			break;
		case 8:
			color = Color.OLIVE;
			break;
		case 9:
			color = Color.TEAL;
			break;
		default:
			color = Color.MAROON;
		}

		switch (this.rnd.nextInt(4)) {
		case 0:
			type = FireworkEffect.Type.BALL_LARGE;
			break;
		case 1:
			type = FireworkEffect.Type.CREEPER;
			break;
		case 2:
			type = FireworkEffect.Type.BURST;
			break;
		case 3:
			type = FireworkEffect.Type.STAR;
			break;
		default:
			type = FireworkEffect.Type.BALL;
		}

		boolean trail = this.rnd.nextBoolean();
		boolean flicker = this.rnd.nextBoolean();

		FireworkEffect effect = FireworkEffect.builder().with(type).withColor(color).flicker(flicker).trail(trail).build();

		fm.addEffect(effect);
		// Power is 2 or 3.
		fm.setPower(this.rnd.nextInt(2) + 2);

		// Writes the edited meta back so the effect and power apply to the spawned entity.
		firework.setFireworkMeta(fm);
	}
	
	private void loadConfig() {
		FileConfiguration cfg = this.getConfig();
		
		cfg.addDefault("Language", "de");
		cfg.addDefault("Radius", 32);
		cfg.addDefault("Iterations", 200);
		cfg.addDefault("Speed", 5);
		
		cfg.options().header("Firework - Developed by Demoauthor\nFeuerwerk - Entwickelt von Demoauthor");
		// copyDefaults adds any missing keys and saveConfig writes them out, so a fresh file gets
		// all four entries.
		cfg.options().copyDefaults(true);
		cfg.options().copyHeader(true);
		this.saveConfig();
		
		this.maxIterations = cfg.getInt("Iterations");
		// Only "de" selects German messages; any other value gives English.
		this.lang = cfg.getString("Language");
		this.radius = cfg.getInt("Radius");
		this.speed = cfg.getInt("Speed");
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)	{
		Player p = e.getPlayer();
		
		// Only operators get the notice, and it is always in German whatever the Language setting.
		if(p.isOp()) {
			if(this.updateAvailable) {
				p.sendMessage("§bEin Update für Flexible Fireworks ist verfügbar!");
				p.sendMessage("§bDu kannst es unter http://www.spigotmc.org/resources/flexible-fireworks.2790/ herunterladen.");
				p.sendMessage("");
				p.sendMessage("§8Diese Nachricht sehen nur Admins.");
			}
		}
	}
}
