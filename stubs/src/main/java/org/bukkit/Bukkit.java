// Stand-in for the Bukkit server, not Bukkit: the static door to the one running Server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/** Set by the Server before any plugin class is created, as plugins read it in field initialisers. */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static boolean getOnlineMode() {
		return server.getOnlineMode();
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}
}
