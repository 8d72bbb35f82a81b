// Stand-in for the Bukkit server, not Bukkit: whoever runs a command, a player or the console.
package org.bukkit.command;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;

public abstract class CommandSender {
	private final Server server;
	private final String name;
	private final boolean op;
	private final Set<String> permissions;

	protected CommandSender(Server server, String name, boolean op, Collection<String> permissions) {
		this.server = server;
		this.name = name;
		this.op = op;
		this.permissions = new HashSet<String>(permissions);
	}

	/** Every message received prints as "NAME <- message" on the server's console. */
	public void sendMessage(String message) {
		server.getOut().println(name + " <- " + message);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	/** An op holds every node; anyone else holds the nodes granted on joining. */
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public Server getServer() {
		return server;
	}
}
