package net.cyteto.plugins.glacystaffchat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Redirects chat of toggled players into staff chat and tells permitted players about updates when
 * they join.
 */
public class GlacyStaffChatListener implements Listener {
	private GlacyStaffChat plugin;
	protected GlacyUpdateChecker updateChecker;
	
	public GlacyStaffChatListener(GlacyStaffChat plugin) {
		this.plugin = plugin;
	}

	/**
	 * HIGHEST runs after lower-priority handlers, so cancelling here keeps the message out of
	 * public chat.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent event) {
    	String prefix = plugin.getConfig().getString("prefix");
    	String gscMsgColor = plugin.getConfig().getString("gscMsgColor");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);

		Player player = event.getPlayer();
	    	
		if(GlacyStaffChat.toggledStaffChat.contains(player.getName())) {
			String chat = event.getMessage();
			// Players mark colors with &, the same as in /ho.
			chat = chat.replace("&", "§");

			// Untoggles a speaker who may no longer talk in staff chat
			if(!player.hasPermission("glacy.staffchat") && !player.isOp()) {
				player.sendMessage(prefix + gscMsgColor + " You don't have permission to talk in Staff Chat");
				GlacyStaffChat.toggledStaffChat.remove(player.getName());
				return;
			}
			
			// Sends the message to the players who are eligible to receive
			for(Player p : Bukkit.getServer().getOnlinePlayers())
			{
				if(p.hasPermission("glacy.staffchat") || p.isOp()) {
					p.sendMessage(plugin.doChat(player.getName(), chat));
					// The sender passed the permission check above and is online, so the loop
					// always reaches this and the event is cancelled.
					event.setCancelled(true);
				}

			}
			if(plugin.getConfig().getBoolean("console-logging") == true)
			{
				// Sends the message to the console
				plugin.console.sendMessage(plugin.doChat(player.getName(), chat));
			}
		}
	}
	// Checks when a player joins
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Gets the configs
		String prefix = plugin.getConfig().getString("prefix");
		String gscMsgColor = plugin.getConfig().getString("gscMsgColor");
		String valueColor = plugin.getConfig().getString("valueColor");
		// Translates the color codes
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		// Checks if the update checker is turned on or not
		boolean allowUpdate = plugin.getConfig().getBoolean("updateChecker");
    	Player player = event.getPlayer();
    	// Executes if the update checker is turned on and the user has permission to see updates
		if (allowUpdate == true && player.hasPermission("glacy.staffchat.update")) {
        	// A new checker is made on every join by a permitted player while updateChecker is
        	// true.
        	updateChecker = new GlacyUpdateChecker(plugin, "http://dev.bukkit.org/bukkit-plugins/glacy/files.rss");
        	if(updateChecker.updateNeeded()) {
                player.sendMessage(prefix + gscMsgColor + " A new version of Glacy Staff Chat is available!");
           		// The installed version is read from plugin.yml, not from the static version
           		// field.
           		player.sendMessage(gscMsgColor + "Current version: " + valueColor + plugin.getDescription().getVersion() + gscMsgColor + " || New version: " + valueColor + updateChecker.getVersion());
                player.sendMessage(gscMsgColor + "Download it here: " + valueColor + updateChecker.getLink());
        	}
		}
	}
	
}
