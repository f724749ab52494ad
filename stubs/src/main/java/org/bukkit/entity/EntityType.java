// Stands in for the Bukkit API: the kinds of entity that a world spawns.
package org.bukkit.entity;

public enum EntityType {
	FIREWORK
}
