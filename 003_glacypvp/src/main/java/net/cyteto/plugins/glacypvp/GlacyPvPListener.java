/*
 * Keeps each player's PvP state in the plugin config under "players.<name>". That state is written
 * only on a first join, then read on every player-on-player hit together with the global
 * disablePvp switch and the two colour keys. A missing boolean reads as false, so a player with no
 * entry counts as having PvP off.
 */
package net.cyteto.plugins.glacypvp;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Gives each new player the configured defaults, and cancels hits between players while PvP is
 * disabled for everyone or turned off by either player.
 */
public class GlacyPvPListener implements Listener {
	
	/**
	 * Plugin whose config holds all the state read and written here, and whose p() wraps the
	 * reason before it is sent.
	 */
	private GlacyPvP plugin;
	
	public GlacyPvPListener(GlacyPvP plugin)
	{
		this.plugin = plugin;
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onJoin(PlayerJoinEvent event)
	{
		// Only a player with no entry yet gets the defaults, saved at once.
		String player = "players." + event.getPlayer().getName();
		if (!plugin.getConfig().contains(player))
		{
			// Existing entries are never touched, so a partly filled entry keeps its values and
			// does not gain the missing keys.
			plugin.getConfig().set(player + ".pvpOn", plugin.getConfig().getBoolean("defaultPvpOn"));
			plugin.getConfig().set(player + ".togglesLeft", plugin.getConfig().getInt("defaultTogglesLeft"));
			plugin.getConfig().set(player + ".pvpMessages", plugin.getConfig().getBoolean("defaultPvpMessages"));
			plugin.saveConfig();
		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onHit(EntityDamageByEntityEvent event)
	{
		// The damager itself must be a Player, so damage from projectiles or other entities is
		// never considered.
		if (event.getDamager() instanceof Player && event.getEntity() instanceof Player)
		{
			Player attacker = (Player) event.getDamager();
			Player victim = (Player) event.getEntity();
			// Both colours are reread and translated from & codes on every hit, so config changes
			// take effect at once.
			String msgColor = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("msgColor"));
			String valueColor = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("valueColor"));
			
			String reason = null;
			// The checks run in order: global, then attacker, then victim, and only the first
			// failing reason is kept. When both players have PvP off, the attacker hears about his
			// own setting.
			if (plugin.getConfig().getBoolean("disablePvp"))
			{
				reason = msgColor + " Global PvP is " + valueColor + "disabled" + msgColor + "!";
			}
			else if (!plugin.getConfig().getBoolean("players." + attacker.getName() + ".pvpOn"))
			{
				reason = msgColor + " Your PvP is currently " + valueColor + "off" + msgColor + ".";
			}
			else if (!plugin.getConfig().getBoolean("players." + victim.getName() + ".pvpOn"))
			{
				reason = valueColor + " " + victim.getDisplayName() + msgColor + "'s PvP is currently " + valueColor + "off" + msgColor + ".";
			}
			
			if (reason != null)
			{
				// The hit is cancelled even when the attacker has messages off; pvpMessages only
				// silences the notice.
				event.setCancelled(true);
				if (plugin.getConfig().getBoolean("players." + attacker.getName() + ".pvpMessages"))
				{
					attacker.sendMessage(plugin.p(reason));
				}
			}
		}
	}
	
}
