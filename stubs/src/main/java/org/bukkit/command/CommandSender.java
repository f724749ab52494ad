// Stands in for the Bukkit API: whoever types a command or reads the answer.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
