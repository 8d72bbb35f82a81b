// Stand-in for the Bukkit server, not Bukkit: an online player, whose display name is its name.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Player extends CommandSender implements Entity {
	private Location location = new Location(new World("world"), 0, 64, 0);

	public Player(Server server, String name, boolean op, Collection<String> permissions) {
		super(server, name, op, permissions);
	}

	public String getDisplayName() {
		return getName();
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void teleport(Location location) {
		this.location = location;
	}

	/** A line starting with "/" runs a command; anything else is chat, which everyone sees unless a plugin cancels it. */
	public void chat(String message) {
		if (message.startsWith("/")) {
			getServer().dispatchCommand(this, message.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = getServer().getPluginManager().callEvent(new AsyncPlayerChatEvent(this, message));
		if (!event.isCancelled()) {
			getServer().broadcastMessage("<" + getDisplayName() + "> " + event.getMessage());
		}
	}
}
