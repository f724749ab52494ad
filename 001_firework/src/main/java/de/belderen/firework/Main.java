/*
 * Runs a timed fireworks show on a Bukkit server around a point a player picks. onEnable loads the
 * saved point from data.yml and the language, radius, rocket count and speed from config.yml, then
 * asks the Spigot API for the published version; onDisable writes the point back. The feuerwerk
 * command starts one repeating sync task, which spawns a randomly styled rocket at a random nearby
 * column each run until maxIterations rockets are out. The fields iterations, taskRunning and
 * taskid are shared by the command handler and the task, so only one show runs at a time.
 */
package de.belderen.firework;

import java.io.BufferedReader;
import java.io.File;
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
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both plugin and listener; onEnable registers it with itself so join events reach
 * onPlayerJoin.
 */
public class Main extends JavaPlugin implements Listener{
	
	private Location pos;
	private int radius;
	/**
	 * Scheduler id of the running show, kept so the task can cancel itself from inside run.
	 */
	private int taskid;
	/**
	 * Counts rockets spawned by the current show and is reset to zero when it ends, so the next
	 * show starts fresh.
	 */
	private int iterations;
	private int maxIterations;
	/**
	 * Rockets per second; the task period is 20 ticks divided by this value.
	 */
	private int speed;
	private boolean taskRunning;
	private boolean updateAvailable;
	private Random rnd;
	private String lang;
	private FileConfiguration data;
	private File dataFile;
	
	@Override
	public void onEnable(){
		// These starting values are replaced by loadConfig below, which reads them from config.yml
		// with its own defaults.
		radius = 22;
		iterations = 0;
		maxIterations = 800;
		rnd = new Random();
		
		dataFile = new File(getDataFolder(), "data.yml");
		data = YamlConfiguration.loadConfiguration(dataFile);
		// Saving right after loading creates data.yml in the data folder when it does not exist
		// yet.
		saveData();
		// A stored world name marks a saved point; the coordinates are whole blocks, as onDisable
		// writes them.
		if(data.getString("Location.world") != null) {
			World w = Bukkit.getWorld(data.getString("Location.world"));
			int x = data.getInt("Location.x");
			int y = data.getInt("Location.y");
			int z = data.getInt("Location.z");
			pos = new Location(w, x, y, z);
		}
		
		// Must run before any command or join event can arrive, since those read lang, which is
		// null until here.
		loadConfig();
		getServer().getPluginManager().registerEvents(this, this);
		
		// Compare the local version with the one published on Spigot
		int localVersion = getVersionNumber(getDescription().getVersion());
		int rsID = 2790;
		try{
			HttpURLConnection con = (HttpURLConnection)new URL("http://www.spigotmc.org/api/general.php").openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			// The request body carries the key and the resource id, and the first line of the
			// reply is read as the published version string.
			con.getOutputStream().write(("key=YOUR_API_KEY&resource=" + rsID).getBytes("UTF-8"));
			String content = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
			con.disconnect();
			// An empty reply counts as version 0, so no update is reported.
			int onlineVersion = content == null ? 0 : getVersionNumber(content);
			if(onlineVersion > localVersion){
				updateAvailable = true;
				Bukkit.getConsoleSender().sendMessage("§b==== Fireworks Update is available! =====");
			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		System.out.println("[Firework] Plugin enabled - Developed by ExampleDev");
	}
	
	@Override
	public void onDisable(){
		// Nothing is written if no point was ever set, so any earlier saved point stays in the
		// file.
		if(pos != null) {
			data.set("Location.world", pos.getWorld().getName());
			data.set("Location.x", pos.getBlockX());
			data.set("Location.y", pos.getBlockY());
			data.set("Location.z", pos.getBlockZ());
			saveData();
		}
	}
	
	/**
	 * Strips the dots and parses the rest as one integer, e.g. "1.4.2" becomes 142; versions are
	 * compared as these integers.
	 */
	private int getVersionNumber(String ver) {
		return Integer.parseInt(ver.replace(".", ""));
	}
	
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args){
		if(!(cs instanceof Player)){
			if(lang.equals("de")){
				cs.sendMessage("§cNur Spieler können diesen Befehl benutzen.");
			}else{
				cs.sendMessage("§cOnly players can use this command.");
			}
			return true;
		}
		Player p = (Player) cs;
		// Stores the player's exact location; onDisable later keeps only its block coordinates.
		if(cmd.getName().equalsIgnoreCase("setposition")){
			pos = p.getLocation();
			if(lang.equals("de")){
				p.sendMessage("§aPunkt für Feuerwerk erfolgreich gesetzt!");
			}else{
				p.sendMessage("§aPosition for firework successfully set!");
			}
		}
		if(cmd.getName().equalsIgnoreCase("feuerwerk")){
			// Prevents a second repeating task, which would share the iterations counter with the
			// first.
			if(taskRunning){
				if(lang.equals("de")){
					p.sendMessage("§cEs läuft bereits ein Feuerwerk!");
				}else{
					p.sendMessage("§cThe firework is already running!");
				}
				return true;
			}
			if(pos == null){
				if(lang.equals("de")){
					p.sendMessage("§cBitte setze zuerst einen Punkt mit /setposition.");
				}else{
					p.sendMessage("§cPlease set a position with /setposition first.");
				}
				return true;
			}
			int delay = 0;
			if(args.length == 1){
				try{
					delay = Integer.parseInt(args[0]);
				}catch (NumberFormatException ex){
					if(lang.equals("de")){
						p.sendMessage("§cBitte gebe eine gültige Zahl an.");
					}else{
						p.sendMessage("§cPlease type a valid number.");
					}
				}
			}
			if(lang.equals("de")){
				p.sendMessage("§aDas Feuerwerk wird mit in " + delay + " Sekunden gestartet.");
			}else{
				p.sendMessage("§aThe firework will start in " + delay + " seconds.");
			}
			startFirework(delay);
		}
		return true;
	}
	
	public void startFirework(int delaySecs){
		taskRunning = true;
		// The first run waits 20 ticks per second of delay, e.g. 3 gives 60 ticks; the period uses
		// integer division, so speed 5 gives 4 ticks, five rockets per second.
		taskid = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			@Override
			public void run() {
				// After maxIterations rockets, the task clears the running flag and the counter
				// and cancels itself by its stored id.
				if(iterations >= maxIterations){
					taskRunning = false;
					iterations = 0;
					Bukkit.getScheduler().cancelTask(taskid);
					return;
				}
				iterations++;
				
				// Offsets span -radius to radius-1: with radius 32, nextInt(64) gives 0 to 63,
				// shifted to -32 to 31. The bound must be positive.
				int x = rnd.nextInt(radius*2) - radius;
				int z = rnd.nextInt(radius*2) - radius;
				
				int absX = pos.getBlockX() + x;
				int absZ = pos.getBlockZ() + z;
				// Each rocket starts on the highest block of its column, so it spawns at the
				// terrain surface.
				int absY = pos.getWorld().getHighestBlockYAt(absX, absZ);
				spawnFirework(new Location(pos.getWorld(), absX, absY, absZ));
			}
		}, 20L*delaySecs, 20L/speed);
	}
	
	@SuppressWarnings("deprecation")
	public void spawnFirework(Location loc){
		Firework firework = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK);
		FireworkMeta fm = firework.getFireworkMeta();
		Color color = Color.BLUE;
		// Each of the ten possible values picks its own colour, so blue is only the value before
		// the switch.
		switch(rnd.nextInt(10)){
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
			break;
		}
		FireworkEffect.Type type = FireworkEffect.Type.BALL;
		switch(rnd.nextInt(4)){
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
		}
		boolean trail = rnd.nextBoolean();
		boolean flicker = rnd.nextBoolean();
		FireworkEffect effect = FireworkEffect.builder().with(type).withColor(color).flicker(flicker).trail(trail).build();
		fm.addEffect(effect);
		// Flight power is 2 or 3.
		fm.setPower(rnd.nextInt(2)+2);
		firework.setFireworkMeta(fm);
	}
	
	/**
	 * Writes the defaults and the two-language header into config.yml so missing keys appear on
	 * disk, then reads the values back into the fields.
	 */
	private void loadConfig(){
		FileConfiguration cfg = getConfig();
		cfg.addDefault("Language", "en");
		cfg.addDefault("Radius", 32);
		cfg.addDefault("Iterations", 200);
		cfg.addDefault("Speed", 5);
		cfg.options().header("Firework - Developed by ExampleDev\nFeuerwerk - Entwickelt von ExampleDev");
		cfg.options().copyDefaults(true);
		cfg.options().copyHeader(true);
		saveConfig();
		maxIterations = cfg.getInt("Iterations");
		lang = cfg.getString("Language");
		radius = cfg.getInt("Radius");
		speed = cfg.getInt("Speed");
	}
	
	private void saveData() {
        try {
            data.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		// Only operators are told, and only when the startup check found a newer published
		// version.
		if(p.isOp() && updateAvailable){
			if(lang.equals("de")){
				p.sendMessage("§bEin Update für Flexible Fireworks ist verfügbar!");
				p.sendMessage("§bDu kannst es unter http://www.spigotmc.org/resources/flexible-fireworks.2790/ herunterladen.");
				p.sendMessage("");
				p.sendMessage("§8Diese Nachricht sehen nur Admins.");
			}else{
				p.sendMessage("§bAn update for flexible fireworks is available!");
				p.sendMessage("§bYou can download it at http://www.spigotmc.org/resources/flexible-fireworks.2790/.");
				p.sendMessage("");
				p.sendMessage("§8Only admins will see this message.");
			}
		}
	}
}
