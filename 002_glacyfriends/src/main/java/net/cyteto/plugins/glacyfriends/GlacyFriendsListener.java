/*
 * On each join, creates the player's config node, keyed by the lowercased name and holding the
 * name in the case the server reports, if it is absent, and saves it. The /friend subcommands look
 * players up by that node. It then counts the requests stored for the player and, if any, points
 * them to /friend requests.
 */
package net.cyteto.plugins.glacyfriends;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class GlacyFriendsListener implements Listener {

	private GlacyFriends plugin;

	public GlacyFriendsListener(GlacyFriends plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer();
		// An existing node is left as it is, so the stored name keeps the spelling seen on the
		// first join.
		if (!plugin.getConfig().contains("players." + p.getName().toLowerCase())) {
			plugin.getConfig().set("players." + p.getName().toLowerCase() + ".name", p.getName());
			plugin.saveConfig();
		}
		int amount = plugin.getConfig().getStringList("players." + p.getName().toLowerCase() + ".requests.list").size();
		if (amount > 0) {
			p.sendMessage(ChatColor.GOLD + "You have " + ChatColor.GREEN + String.valueOf(amount) + ChatColor.GOLD + " remaining friend requests.");
			p.sendMessage(ChatColor.GOLD + "Do /friend requests to see them.");
		}
	}

}
