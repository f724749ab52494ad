// Stands in for the Bukkit API: the static calls reach the running server stand-in.
package org.bukkit;

import org.bukkit.command.CommandSender;

public class Bukkit {

	static Server server;

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static CommandSender getConsoleSender() {
		return System.out::println;
	}

	public static Server getScheduler() {
		return server;
	}
}
