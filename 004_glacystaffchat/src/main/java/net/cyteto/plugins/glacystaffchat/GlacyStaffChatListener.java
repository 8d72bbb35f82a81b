/*
 * Handles chat and join events for the staff chat plugin. Chat from a player listed in
 * GlacyStaffChat.toggledStaffChat is cancelled and resent to staff through the plugin's
 * sendConsole and staffMessage. On join, a permitted player may be told about a newer version,
 * using the updater the plugin built in onEnable.
 */
package net.cyteto.plugins.glacystaffchat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class GlacyStaffChatListener implements Listener {
	
	private GlacyStaffChat pl;
	
	public GlacyStaffChatListener(GlacyStaffChat pl) {
		this.pl = pl;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onChat(AsyncPlayerChatEvent event) {
		
		String gPrefix = ChatColor.AQUA + "[Glacy] ";
		String gscMsgColor = pl.getConfig().getString("looks.gscMsgColor");
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		
		Player p = event.getPlayer();
		
		// Chat from players who are not toggled is left alone and goes to public chat as usual.
		if (GlacyStaffChat.toggledStaffChat.contains(p.getName())) {
			
			if (p.hasPermission("glacy.staffchat")) {
				// Cancelling keeps the message out of public chat; the staff copy is then sent
				// separately.
				event.setCancelled(true);
				
				pl.sendConsole(GlacyStaffChat.MessageType.THO, p.getName(), event.getMessage());
				for (Player plr : Bukkit.getServer().getOnlinePlayers()) {
					if (plr.hasPermission("glacy.staffchat")) {
						plr.sendMessage(pl.staffMessage(p.getName(), event.getMessage()));
					}
				}
				
			} else {
				// A toggled player who has lost the permission is removed from the list, and the
				// message is dropped instead of going public.
				GlacyStaffChat.toggledStaffChat.remove(p.getName());
				p.sendMessage(gPrefix + gscMsgColor + "You do not have permission to talk in Glacy Staff Chat!");
				event.setCancelled(true);
			}
			
		}
		
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		
		Player p = event.getPlayer();
		
		boolean notify = pl.getConfig().getBoolean("updater.notify.ingame");
		boolean download = pl.getConfig().getBoolean("updater.download");
		
		// The updater only exists if it was enabled at startup
		if (p.hasPermission("glacy.staffchat.update") && pl.getConfig().getBoolean("updater.enabled") && pl.updater != null) {
			String latest = pl.updater.getLatestName();
			if (latest != null) {
				latest = latest.replaceAll("[^\\d.]", "");
				// Same stripping and comparison as at startup, repeated on each join with the
				// updater's current name.
				if (GlacyStaffChat.shouldUpdate(pl.getDescription().getVersion(), latest)) {
					if (notify) {
						
						String gPrefix = ChatColor.AQUA + "[Glacy] ";
						String gscMsgColor = pl.getConfig().getString("looks.gscMsgColor");
						String valueColor = pl.getConfig().getString("looks.valueColor");
						gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
						valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
						
						p.sendMessage(gPrefix + gscMsgColor + "A new version of Glacy Staff Chat is available!");
						p.sendMessage(gscMsgColor + "Your version: " + valueColor + pl.getDescription().getVersion());
						p.sendMessage(gscMsgColor + "New version: " + valueColor + latest);
						// With auto download on, the notice says the new file is used at the next
						// reload or restart; otherwise the download link is shown.
						if (download) {
							p.sendMessage(gscMsgColor + "The latest version will used next reload/restart");
						} else {
							p.sendMessage(gscMsgColor + "URL: " + valueColor + pl.updater.getLatestFileLink());
						}
					}
				}
			}
		}
		
	}

}
