// Stands in for the Bukkit API: a flat world whose ground lies at the same height in every column.
package org.bukkit;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;

public class World {

	private final String name;
	private final int ground;

	public World(String name, int ground) {
		this.name = name;
		this.ground = ground;
	}

	public String getName() {
		return name;
	}

	public int getHighestBlockYAt(int x, int z) {
		return ground;
	}

	// A firework is the only entity that this stand-in spawns.
	public Firework spawnEntity(Location location, EntityType type) {
		return new Firework(location);
	}
}
