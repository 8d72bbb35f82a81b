/*
 * Runs a Bukkit staff chat plugin: enabling loads the config, optionally asks the update checker
 * for a newer release and registers the listener that reroutes chat. onCommand picks a branch from
 * the typed label: "tho" toggles a player's name in the static toggledStaffChat list, "ho" sends
 * one message to every online player with glacy.staffchat or op, and "gsc" shows info, help or
 * config switches. The listener reads that same list, and both sides format lines through doChat.
 * Config values are read again on every call, so a reload takes effect at once.
 */
package net.cyteto.plugins.glacystaffchat;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyStaffChat extends JavaPlugin implements Listener {
	
	/**
	 * Player names, not Player objects, so an entry stays in the list across a relog; the listener
	 * reads and removes entries too, and lookups scan the list linearly.
	 */
	public static ArrayList<String> toggledStaffChat = new ArrayList<String>();
	protected Logger log;
	/**
	 * Only used in the enable and disable log lines; "/gsc" shows the plugin description's version
	 * instead.
	 */
	public static String version = "1.0.3";
	protected GlacyUpdateChecker updateChecker;
    /**
     * These are set when the plugin object is constructed, before onEnable; console is also used
     * by the listener for console logging.
     */
    Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("Glacy Staff Chat");
    Server server = Bukkit.getServer();
	ConsoleCommandSender console = server.getConsoleSender();

    // Fired when plugin is first enabled
    public void onEnable() {
        log = getLogger();
        // Replaces the plugin's own logger, so later log lines go to the logger named "Minecraft".
        log = Logger.getLogger("Minecraft");
    	
        // Sets up the config
        getConfig().options().copyDefaults(true);
        // Writes the bundled config to the data folder only when no config file exists there yet.
        saveDefaultConfig();
        
        // Check for updates
        boolean allowUpdate = getConfig().getBoolean("updateChecker");
        // A missing or non-boolean updateChecker value reads as false here unless a default
        // supplies it, and turns the check off.
        if (allowUpdate == true) {
        	// The check runs synchronously during enable, so its result is logged before the
        	// listener is registered.
        	updateChecker = new GlacyUpdateChecker(this, "http://dev.bukkit.org/bukkit-plugins/glacy/files.rss");
        	if(updateChecker.updateNeeded()) {
                log.info("A new version is available: " + updateChecker.getVersion());
                log.info("Get it from: " + updateChecker.getLink());
        	}
        } else {
        	log.info("[Glacy Staff Chat] The update checker is currently turned off, you will not be notified of any updates.");
        }

        // Register events
        getServer().getPluginManager().registerEvents(new GlacyStaffChatListener(this), this);

        // Display enabled message
        log.info("Glacy Staff Chat " + version + " has been enabled");
    }
 
    // Fired when plugin is disabled
    public void onDisable() {
        log.info("Glacy Staff Chat " + version + " has been disabled");
    }
    
    // Fired when a command is issued
    @Override
    public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args) {
    	// Gets the config values
    	String prefix = getConfig().getString("prefix");
    	// msgColor is translated but not used in this method; doChat reads its own copy.
    	String msgColor = getConfig().getString("msgColor");
    	String gscMsgColor = getConfig().getString("gscMsgColor");
    	String valueColor = getConfig().getString("valueColor");
		
		// Sets color codes to work
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);

        // The label the sender typed is compared case-insensitively, so "/THO" takes this branch
        // as well.
        if(alias.equalsIgnoreCase("tho")) {
            if (cs instanceof Player) {
            	Player player = (Player) cs;
            	
                // Op status alone is enough, even without the permission node.
                if(cs.hasPermission("glacy.staffchat") || player.isOp()) { // Checks if player has permission to talk
                	// Acts as a toggle: a name in the list is removed (off), otherwise added (on),
                	// and the listener then sends that player's chat to staff only.
                	if(toggledStaffChat.contains(player.getName())) { // Checks if the player's name is on the list
                		toggledStaffChat.remove(player.getName()); // Removes the player from the list
                		cs.sendMessage(prefix + gscMsgColor + " Toggled speaking in Glacy Staff Chat " + valueColor + "off" + gscMsgColor + "."); // Sends message
                		return true;
                	}
                	else if(!toggledStaffChat.contains(player.getName())) { // If the name is not on the list
                		toggledStaffChat.add(player.getName()); // Adds the player to the list
                		cs.sendMessage(prefix + gscMsgColor + " Toggled speaking in Glacy Staff Chat " + valueColor + "on" + gscMsgColor + "."); // Sends message
                		return true;
                	}
                }
                else { // Not permitted message
                	cs.sendMessage(prefix + gscMsgColor + " You do not have permission to perfom this command!");
                }
            }
        	// A console sender falls through to here silently, since only players can be toggled.
        	return true;
        }
    	
    	
        if(alias.equalsIgnoreCase("ho")) {
        	// If the command was executed by a player
            if (cs instanceof Player) {
            	Player player = (Player) cs;
                
                if (cs.hasPermission("glacy.staffchat") || player.isOp()) { // Checks if the player can talk in staff chat
                	if(args.length == 0) { // If there are no arguments
                		cs.sendMessage(prefix + gscMsgColor + " You did not enter a message!"); // Sends message
                		return true;
                	}
                    
                    // Joins from index 0 with single spaces, so "/ho hi all" yields "hi all".
                    String message = getThoseArgs(args, 0); // Gets the message
                    // Lets players use & color codes in their staff message.
                    message = message.replace("&", "§");
                    
                    // Sends the message
                    for(Player p : Bukkit.getServer().getOnlinePlayers())
                    {
                    	if(p.hasPermission("glacy.staffchat") || p.isOp()) {
                    		// doChat is called once per recipient, so the config is reread for
                    		// each one.
                    		p.sendMessage(doChat(cs.getName(), message));
                    	} 
                    }
                    // Only messages sent by players are echoed to the console; the console branch
                    // below skips it.
                    if(getConfig().getBoolean("console-logging") == true)
                    {
                        console.sendMessage(doChat(cs.getName(), message));
                    }
                    return true;
                }
                else { // Permission message
                	cs.sendMessage(prefix + gscMsgColor + " You don't have permission to talk in Staff Chat"); // Sends message
                }
            }
        	// If the command was executed by the console
            else {
        		String message = getThoseArgs(args, 0); // Gets the message
        		// The console marks color codes with "*" rather than "&"; an empty argument list
        		// still sends a line with an empty message.
        		message = message.replace("*", "§");
        		String chat = doChat("Console", message); // Builds the message
        		for(Player p : Bukkit.getServer().getOnlinePlayers()) {
        			if(p.hasPermission("glacy.staffchat") || p.isOp()) {
        				p.sendMessage(chat);
        			}
        		}
            }
            return true;
        }
        
        
        if(alias.equalsIgnoreCase("gsc")) {
        	if(args.length == 0) {
        		// The version comes from the plugin description, not the static version field.
        		cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Version " + valueColor + getDescription().getVersion());
        		cs.sendMessage(gscMsgColor + " Glacy Staff Chat is a plugin that is being actively developed by ExampleDev.");
        		cs.sendMessage(gscMsgColor + " The plugin allows for quick and swift communication between all online staff members without members seeing any of the messages");
        		cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " For a list of all commands with your permissions, type " + valueColor + "/gsc help");
        		return true;
            }
            if(args[0].equalsIgnoreCase("help")) {
            	cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Available commands:");
            	// A sender with neither the permission nor op gets only the header, then falls
            	// through to the checks below; "help" matches none of them, so the method ends by
            	// returning false.
            	if((cs.hasPermission("glacy.staffchat")) || cs.isOp()) {
            		cs.sendMessage(valueColor + "/ho <message>" + gscMsgColor + " -- Sends a message on staff chat");
            		cs.sendMessage(valueColor + "/tho" + gscMsgColor + " -- Toggles speaking in only staff chat or only global chat.");
            		cs.sendMessage(valueColor + "/gsc" + gscMsgColor + " -- Provides general information about Glacy Staff Chat.");
            		cs.sendMessage(gscMsgColor + "Available args for " + valueColor + "/gsc" + gscMsgColor + ":");
            		// These extra lines are listed only for holders of each node, even though
            		// running rl and uc also accepts op.
            		if(cs.hasPermission("glacy.staffchat.config.reload")) {
            			cs.sendMessage(valueColor + "/gsc rl" + gscMsgColor + "       |");
            			cs.sendMessage(valueColor + "/gsc reload " + gscMsgColor + "|]---[ Reloads the config.");
            			cs.sendMessage(valueColor + "/gsc r" + gscMsgColor + "        |");
            		}
            		if(cs.hasPermission("glacy.staffchat.config.uc")) {
                		cs.sendMessage(valueColor + "/gsc uc" + gscMsgColor + " -- Checks if the updateChecker is enabled or not.");
            		} 
            		if(cs.hasPermission("glacy.staffchat.config.cl")) {
                		cs.sendMessage(valueColor + "/gsc cl" + gscMsgColor + " -- Checks if console-logging is enabled or not.");
            		}
            		return true;
            	}
            }

        	// Reloads the config
			if(args[0].equalsIgnoreCase("rl") || (args[0].equalsIgnoreCase("reload")) || (args[0].equalsIgnoreCase("r"))) {
				// Reloading rereads the file from disk, so unsaved in-memory changes are replaced.
				if(cs.hasPermission("glacy.staffchat.config.reload") || cs.isOp()) {
					cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Reloading config...");
					reloadConfig();
					cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Config reloaded.");
					return true;
				} else {
                	cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " You do not have permission to do that!");
                	return true;
				}
			}
			// Shows whether the update checker is on or not
			if(args[0].equalsIgnoreCase("uc")) {
				if(cs.hasPermission("glacy.staffchat.config.uc") || cs.isOp()) {
					// Sets the config to be true or false
					if(args.length == 2)
					{
		                // Only "true" or "false" in any case is accepted, for example "/gsc uc
		                // yes" gets the invalid-argument reply; any count other than two arguments
		                // shows the current value instead.
		                if(args[1].equalsIgnoreCase("false"))
		                {
		                	// Saved at once so the choice survives a restart; it is read again at
		                	// the next enable and on each join.
		                	getConfig().set("updateChecker", false);
		                	saveConfig();
		                    cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Successfully set updateChecker to " + valueColor + "false" + gscMsgColor + ".");
		                    return true;
		                }
		                if(args[1].equalsIgnoreCase("true"))
		                {
		                	getConfig().set("updateChecker", true);
		                	saveConfig();
		                    cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Successfully set updateChecker to " + valueColor + "true" + gscMsgColor + ".");
		                    return true;
		                }
		                else {
		                	cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Invalid argument, was expecting either true or false.");
            				return true;
		                }
					} 
					// Displays whether the update checker is on or not
					else {
						boolean updtchck = getConfig().getBoolean("updateChecker");
						String updtchckString;
						// Gives "true" or "false" for display.
						updtchckString = String.valueOf(updtchck);
						cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " updateChecker is on: " + valueColor + updtchckString);
						return true;
					}
				} else {
                	cs.sendMessage(prefix + gscMsgColor + " You do not have permission to do that!");
                	return true;
				}
			}
			if(args[0].equalsIgnoreCase("cl")) {
				// This branch has no op fallback; a sender without the node gets no reply and
				// reaches the final return false.
				if(cs.hasPermission("glacy.staffchat.config.cl")) {
					if(args.length == 2)
					{
		                if(args[1].equalsIgnoreCase("false"))
		                {
		                	getConfig().set("console-logging", false);
		                	saveConfig();
		                    cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Successfully set console-logging to " + valueColor + "false" + gscMsgColor + ".");
		                    return true;
		                }
		                if(args[1].equalsIgnoreCase("true"))
		                {
		                	getConfig().set("console-logging", true);
		                	saveConfig();
		                    cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Successfully set console-logging to " + valueColor + "true" + gscMsgColor + ".");
		                    return true;
		                }
		                else {
		                	cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Invalid argument, was expecting either true or false.");
						    return true;
		                }
					}
					else {
						boolean consoleLogging = getConfig().getBoolean("console-logging");
						cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " console-logging is on: " + valueColor + String.valueOf(consoleLogging));
						return true;
            		}
				}
			}
        }
        
        // Reached for any other label and for unknown "/gsc" subcommands; in Bukkit, false usually
        // makes the server show the command's usage text.
        return false;
    }
    
	/**
	 * Builds one staff line: prefix, a space, display name, msgColor ": ", gscMsgColor, then the
	 * message. For example, prefix "[S]", display name "Bob" and message "hi" give "[S] Bob: hi",
	 * plus color codes. A name that no online player has exactly, such as "Console", is shown as it is.
	 */
	public String doChat(String name, String message) {
		// Retrieves and sets the plugin's config
    	String prefix = getConfig().getString("prefix");
    	// Read on each call rather than cached, so edits made with "/gsc rl" show in the next
    	// line.
    	String msgColor = getConfig().getString("msgColor");
    	String gscMsgColor = getConfig().getString("gscMsgColor");
		// Translates the color codes
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		
		// A name that belongs to an online player is shown with their display name, which other
		// plugins may have changed.
		Player chatter = Bukkit.getServer().getPlayerExact(name);
		String msg = prefix + " " + (chatter != null ? chatter.getDisplayName() : name) + msgColor + ": " + gscMsgColor + message;

		return msg;
	}
	
	// Takes all arguments and strings them together
	public static String getThoseArgs(String[] args, int start){
        // With start 1 and args ["x", "a", "b"] the result is "a b"; a start at or past the array
        // length gives an empty string.
        StringBuilder bldr = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            // Puts the space before every element but the first, so there is no leading or
            // trailing space.
            if (i != start) bldr.append(" ");
            bldr.append(args[i]);
        }
        return bldr.toString();
    }
}
