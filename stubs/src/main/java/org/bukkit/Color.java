// Stands in for the Bukkit API: the colours that a firework effect is given.
package org.bukkit;

public enum Color {
	AQUA, BLUE, FUCHSIA, GREEN, LIME, MAROON, NAVY, OLIVE, PURPLE, RED, TEAL, YELLOW
}
