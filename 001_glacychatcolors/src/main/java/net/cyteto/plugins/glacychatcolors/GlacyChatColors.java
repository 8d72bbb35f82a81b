/*
 * Bukkit plugin that lets players pick a chat color code, stores it in the plugin config and
 * registers a chat listener that reads the same config. On enable, config defaults are copied and
 * saved before the listener is registered, so the listener's lookups see the default keys. The
 * "cc" command with one argument checks permission and validates the code before saving it under
 * the player's name; any other argument count prints the version line.
 */
package net.cyteto.plugins.glacychatcolors;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyChatColors extends JavaPlugin{
	protected Logger log;

    public void onEnable() {
        this.log = this.getLogger();
        // Replaces the plugin logger assigned just above with the shared "Minecraft" logger, so
        // log ends up holding the latter.
        this.log = Logger.getLogger("Minecraft");
        this.getConfig().options().copyDefaults(true);
        this.saveDefaultConfig();
        getServer().getPluginManager().registerEvents(new GlacyChatColorsListener(this), this);
    }

	public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args){
		// Compares the typed label rather than the command name, so only "cc" is handled;
		// returning false lets Bukkit show the command's usage.
		if(alias.equalsIgnoreCase("cc")){
			if(args.length == 1){
				if(cs.hasPermission("glacy.chatcolors.changecolor")) {
					if(isColorCode(args[0])){
						// Keyed by sender name as players.<name>.color, the exact path the chat
						// listener reads.
						getConfig().set("players." + cs.getName() + ".color", args[0]);
						String color = args[0];
						color = ChatColor.translateAlternateColorCodes('&', color);
						// Writes the change to disk so the color survives a restart.
						saveConfig();
						cs.sendMessage(ChatColor.RED + "Successfully set the color of your messages to " + color + "your desired color!");
						return true;
					}else{
						cs.sendMessage(ChatColor.RED + "That is not a chat color! (0-9 and a-f)");
						return true;
					}
				}else{
					cs.sendMessage(ChatColor.RED + "You do not have permission to do that!");
					return true;
				}
			} else{
				cs.sendMessage(ChatColor.RED + "Glacy ChatColors v" + this.getDescription().getVersion() + " by ExampleDev");
				return true;
			}
		}
		return false; 
	}

	public boolean isColorCode(String s){
		// True only for '&' followed by one of 0-9 or a-f, ignoring case: "&A" passes, "&k", "&g"
		// and "a" fail.
		if(!s.equalsIgnoreCase("&0") && !s.equalsIgnoreCase("&1") && !s.equalsIgnoreCase("&2") && !s.equalsIgnoreCase("&3") && !s.equalsIgnoreCase("&4") && !s.equalsIgnoreCase("&5") && !s.equalsIgnoreCase("&6") && !s.equalsIgnoreCase("&7") && !s.equalsIgnoreCase("&8") && !s.equalsIgnoreCase("&9") && !s.equalsIgnoreCase("&a") && !s.equalsIgnoreCase("&b") && !s.equalsIgnoreCase("&c") && !s.equalsIgnoreCase("&d") && !s.equalsIgnoreCase("&e") && !s.equalsIgnoreCase("&f")){
			return false;
		}else{
			return true;
		}
	}
}
