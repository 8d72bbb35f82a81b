/*
 * Prefixes every chat message with a color chosen from the shared plugin config: the player's
 * saved color first, otherwise admin-color for holders of the admin permission, otherwise
 * default-color. Stored '&' codes are translated to Minecraft color codes before being prepended.
 */
package net.cyteto.plugins.glacychatcolors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class GlacyChatColorsListener implements Listener{
	private GlacyChatColors plugin;

	public GlacyChatColorsListener(GlacyChatColors plugin){
		this.plugin = plugin;
	}
	@EventHandler(priority = EventPriority.NORMAL)
	public void onChat(AsyncPlayerChatEvent event){
		Player player = event.getPlayer();
		// Checks for the player's section, not the color key itself, so any entry under
		// players.<name> selects this branch.
		if(plugin.getConfig().contains("players." + player.getName())){
			String color = plugin.getConfig().getString("players." + player.getName() + ".color");
			// For example "&a" becomes the green code, so the whole message starts green.
			color = ChatColor.translateAlternateColorCodes('&', color);
			event.setMessage(color + event.getMessage());
		}else{
			if(player.hasPermission("glacy.chatcolors.admincolor")){
				String color = plugin.getConfig().getString("admin-color");
				color = ChatColor.translateAlternateColorCodes('&', color);
				event.setMessage(color + event.getMessage());
			}else{
				String color = plugin.getConfig().getString("default-color");
				color = ChatColor.translateAlternateColorCodes('&', color);
				event.setMessage(color + event.getMessage());
			}
		}
	}
}
