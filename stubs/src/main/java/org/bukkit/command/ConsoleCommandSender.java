// Stand-in for the Bukkit server, not Bukkit: the console, named CONSOLE, an op with every permission.
package org.bukkit.command;

import java.util.Collections;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {
	public ConsoleCommandSender(Server server) {
		super(server, "CONSOLE", true, Collections.<String>emptySet());
	}
}
