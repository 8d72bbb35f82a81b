/*
 * Implements a Bukkit plugin that lets each player switch their own PvP state using a limited
 * number of toggles, and lets staff edit toggle counts and plugin settings in game. All state
 * lives in the plugin's config.yml: global options sit at the top level and per-player data sits
 * under "players.<name>" with the keys pvpOn, togglesLeft and pvpMessages. onEnable prepares the
 * config, optionally runs the update checker, and registers the event listener. onCommand
 * dispatches every /pvp subcommand by its first argument and saves the config after each change. p
 * adds the optional prefix to messages, and the two static helpers parse numbers and join argument
 * words.
 */
package net.cyteto.plugins.glacypvp;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyPvP extends JavaPlugin {
	
	// Update Checker
	protected GlacyPvPUpdateChecker updateChecker;
	
	Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("PvP");
	
	/**
	 * Static so onDisable and other code can reach the same logger that onEnable assigns; it is
	 * null until onEnable runs.
	 */
	public static Logger log;
	
	/**
	 * Only read by the disable message.
	 */
	public String version = "1.0.0";
	
	/**
	 * The steps run in order: the config is prepared before the updateChecker flag is read from
	 * it, and the listener is registered last, once the config is ready.
	 */
	public void onEnable() {
		//
		// Logger
		//
		log = this.getLogger();
		log = Logger.getLogger("Minecraft");
		
		//
		// config.yml
		//
		getConfig().options().copyDefaults(true);
		// Bukkit writes the bundled config.yml only when no config file exists yet, so an existing
		// server file is left untouched.
		saveDefaultConfig();
		
		//
		// Update Checker
		//
		boolean allowUpdate = getConfig().getBoolean("updateChecker");
		// A missing updateChecker key reads as false, so the checker only runs when the option is
		// set to true.
		if (allowUpdate == true)
		{
			this.updateChecker = new GlacyPvPUpdateChecker(this, "http://dev.bukkit.org/bukkit-plugins/glacy-pvp/files.rss");
			// The version and link are logged only when the checker reports that an update is
			// needed; otherwise nothing is printed.
			if (this.updateChecker.updateNeeded())
			{
				log.info("[GlacyPvP] A new version is available: " + this.updateChecker.getVersion());
				log.info("[GlacyPvP] Get it from: " + this.updateChecker.getLink());
			}
		}
		else
		{
			log.info("[GlacyPvP] The update checker is currently turned off, you will not be notified of any updates.");
		}
		
		// Register Events via GlacyPvPListener.java
		getServer().getPluginManager().registerEvents(new GlacyPvPListener(this), this);
	}
	
	public void onDisable() {
		log.info("PvP " + version + " has been disabled");
	}
	/**
	 * Every recognized branch returns true, which tells Bukkit the command was handled. Paths that
	 * reach the final return false make Bukkit show the command's usage text instead.
	 */
	public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args) {
		String prefix = getConfig().getString("prefix");
		String msgColor = getConfig().getString("msgColor");
		String valueColor = getConfig().getString("valueColor");
		
		// Turns '&' codes into Minecraft section-sign color codes once per command. Later config
		// edits made in this same call do not change these local values.
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		
		// Only the "pvp" alias is handled; any other alias falls through to return false.
		if (alias.equalsIgnoreCase("pvp"))
		{
			// True whenever at least one argument is given. The empty case goes to the
			// confirmation prompt near the end.
			if (args.length > 1 || args.length == 1)
			{
				if (args[0].equalsIgnoreCase("changepoints"))
				{
					// A sender with neither the permission nor op falls out of this branch without
					// a message and reaches the final return false.
					if (cs.hasPermission("glacy.pvp.changepoints") || cs.isOp())
					{
						// A player sender's display name is shown to the target. The console,
						// which is no Player, is shown by its plain name.
						Player player = cs instanceof Player ? (Player) cs : null;
						if (args.length == 3)
						{
							Player target = getServer().getPlayer(args[1]);
							// instanceof is false for null, so this checks whether getPlayer found
							// an online match.
							if (target instanceof Player)
							{	
								if (isInteger(args[2]))
								{
									int i = Integer.parseInt(args[2]);
									// The config key uses the account name. The display name is
									// used only in the messages.
									getConfig().set("players." + target.getName() + ".togglesLeft", i);
									saveConfig();
									cs.sendMessage(p(msgColor + " Successfully set " + valueColor + 
											target.getDisplayName() + msgColor + "'s toggle points to " + valueColor + i + msgColor + "."));
									target.sendMessage(p(valueColor + " " + (player != null ? player.getDisplayName() : cs.getName()) + msgColor + " just set your PvP toggle " +
											"points to " + valueColor + i + msgColor + "."));
									return true;
								}
								else 
								{
									cs.sendMessage(p(valueColor + " " + args[2] + msgColor + " is not a number!"));
									return true;
								}
								// Player is not online
							}
							else if (getConfig().contains("players." + args[1]))
							{
								if (isInteger(args[2]))
								{
									int i = Integer.parseInt(args[2]);
									getConfig().set("players." + args[1] + ".togglesLeft", i);
									saveConfig();
									cs.sendMessage(p(msgColor + " Successfully set " + valueColor + 
											args[1] + msgColor + "'s toggle points to " + valueColor + i + msgColor + "."));
									return true;
								}
								else 
								{
									cs.sendMessage(p(valueColor + " " + args[2] + msgColor + " is not a number!"));
									return true;
								}
								// Player doesn't exist
							}
							else if (args[1].equalsIgnoreCase("all"))
							{
								if (isInteger(args[2]))
								{
									int i = Integer.parseInt(args[2]);
									// getKeys(false) returns only the direct children of players,
									// which are the player names, so each player's togglesLeft is
									// overwritten with the same value.
									for (String s : getConfig().getConfigurationSection("players").getKeys(false))
									{
										getConfig().set("players." + s + ".togglesLeft", i);
									}
									saveConfig();
									cs.sendMessage(p(msgColor + " Successfully set all player's toggle points to " + valueColor + i + msgColor + "."));
									return true;
								}
								else
								{
									cs.sendMessage(p(valueColor + " " + args[2] + msgColor + " is not a number!"));
									return true;
								}
								
								// arg[1] was other than a player or "all"
							}
							else
							{
								cs.sendMessage(p(valueColor + " " + args[1] + msgColor + " is not a player!"));
								return true;
							}
							
							// args.length was not 3
						}
						else
						{
							// Reached for any argument count other than 3, for example "/pvp
							// changepoints Steve".
							cs.sendMessage(p(msgColor + " Usage: /pvp changepoints <player/all> <number>"));
							return true;
						}
						
						// Player did not have the required permissions nor was an OP.
					}
				}
				else if (args[0].equalsIgnoreCase("confirm"))
				{
					// A player with no stored value reads as 0 here. Example: pvpOn true and
					// togglesLeft 1 becomes pvpOn false and togglesLeft 0, and the next confirm
					// then gets the "used up" message.
					int tglPlr = getConfig().getInt("players." + cs.getName() + ".togglesLeft");
					if (tglPlr > 0)
					{
						boolean pvpPlr = getConfig().getBoolean("players." + cs.getName() + ".pvpOn");
						if (pvpPlr == true)
						{
							getConfig().set("players." + cs.getName() + ".pvpOn", false);
							// The count is read again from the config rather than reusing tglPlr;
							// both hold the same value at this point.
							getConfig().set("players." + cs.getName() + ".togglesLeft", 
									getConfig().getInt("players." + cs.getName() + ".togglesLeft") - 1);
							saveConfig();
							cs.sendMessage(p(msgColor + " You have successfully turned" + valueColor + " off " + msgColor + "your PvP."));
							return true;
						}
						else if (pvpPlr == false)
						{
							getConfig().set("players." + cs.getName() + ".pvpOn", true);
							getConfig().set("players." + cs.getName() + ".togglesLeft", 
									getConfig().getInt("players." + cs.getName() + ".togglesLeft") - 1);
							saveConfig();
							cs.sendMessage(p(msgColor + " You have successfully turned" + valueColor + " on " + msgColor + "your PvP."));
							return true;
						}
					}
					else if (tglPlr == 0)
					{
						cs.sendMessage(p(msgColor + " Sorry, you've already used up your toggle. However, if you feel that you " +
								"should get another toggle, contact a staff member with a reason!"));
						return true;
					}
					else
					{
						// tglPlr was negative
						cs.sendMessage(p(msgColor + " Error! tglPlr was not 0 or > 0. Contact SnowMaker on Bukkit if you see this!"));
						return true;
					}
				}
				
				//
				// MSG (PVP MESSAGES)
				//
				else if (args[0].equalsIgnoreCase("msg") || args[0].equalsIgnoreCase("m"))
				{
					// A missing key reads as false, so the first use of this subcommand turns
					// messages on.
					boolean pvpMessages = getConfig().getBoolean("players." + cs.getName() + ".pvpMessages");
					if (pvpMessages == false)
					{
						getConfig().set("players." + cs.getName() + ".pvpMessages", true);
						saveConfig();
						cs.sendMessage(p(msgColor + " Turned your PvP notification messages " + 
								valueColor + "on" + msgColor + "!"));
						return true;
					}
					else
					{
						getConfig().set("players." + cs.getName() + ".pvpMessages", false);
						saveConfig();
						cs.sendMessage(p(msgColor + " Turned your PvP notification messages " + 
								valueColor + "off" + msgColor + "!"));
						return true;
					}
				}
				
				//
				// STATUS (PVP STATUS)
				//
				else if (args[0].equalsIgnoreCase("status") || args[0].equalsIgnoreCase("s"))
				{
					// Players with no stored pvpOn are reported as off.
					boolean pvpPlr = getConfig().getBoolean("players." + cs.getName() + ".pvpOn");
					if (pvpPlr == true)
					{
						cs.sendMessage(p(msgColor + " Your PvP is currently " + 
								valueColor + "on" + msgColor + "."));
						return true;
					}
					else
					{
						cs.sendMessage(p(msgColor + "Your PvP is currently " + 
								valueColor + "off" + msgColor + "."));
						return true;
					}
				}
				
				//
				// HELP (PVP HELP)
				//
				else if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("h"))
				{
					cs.sendMessage(p(msgColor + "Help:"));
					cs.sendMessage(valueColor + " /pvp" + msgColor + " -- Toggle your PvP status.");
					cs.sendMessage(valueColor + " /pvp m" + msgColor + "/" + valueColor + "msg" + msgColor + " -- Toggles showing PvP messages.");
					cs.sendMessage(valueColor + " /pvp s" + msgColor + "/" + valueColor + "status" + msgColor + " -- Shows your current PvP status.");
					// The changepoints line appears for the permission or for op, which matches
					// the check in the changepoints branch. The config line below checks only the
					// permission.
					if (cs.hasPermission("glacy.pvp.changepoints") || cs.isOp())
					{
						cs.sendMessage(valueColor + " /pvp changepoints <player/all> <number>" + msgColor + " -- Changes toggle points for selected player.");
					}
					if (cs.hasPermission("glacy.pvp.config"))
					{
						cs.sendMessage(valueColor + " /pvp config" + msgColor + " -- Configure the config.yml from in-game.");
					}
					cs.sendMessage(valueColor + " /pvp help" + msgColor + "/" + valueColor + "h" + msgColor + " -- Shows help for the PvP command.");
					return true;
				}
				
				//
				// RELOAD (PVP RELOAD)
				//
				else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl") || args[0].equalsIgnoreCase("r"))
				{
					if (cs.hasPermission("glacy.pvp.reload") || cs.isOp())
					{
						cs.sendMessage(p(msgColor + "Reloading Glacy PvP..."));
						// Re-reads config.yml from disk, which discards in-memory changes that
						// were never saved. The colors already computed for this call stay as they
						// were.
						reloadConfig();
						cs.sendMessage(p(msgColor + "Reloaded Glacy PvP"));
						return true;
					}
					else
					{
						cs.sendMessage(p(msgColor + "You do not have permission to do that!"));
						return true;
					}
				}
				
				//
				// CONFIG (PVP CONFIG)
				//
				else if (args[0].equalsIgnoreCase("config"))
				{
					if (cs.hasPermission("glacy.pvp.config") || cs.isOp())
					{
						// args.length == 1 is checked first so that args[1] is never read when
						// there is no second argument.
						if (args.length == 1 || args[1].equalsIgnoreCase("help"))
						{
							cs.sendMessage(p(msgColor + "Configurable options:"));
							cs.sendMessage(msgColor + "|| " + valueColor + "updateChecker" + msgColor + "         ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "prefix" + msgColor + "                    ||  " + valueColor + "String" + msgColor + "                   ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "prefixEnabled" + msgColor + "          ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "msgColor" + msgColor + "                ||  " + valueColor + "String " + msgColor + "(" + valueColor + "Color code" + msgColor + ")  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "valueColor" + msgColor + "              ||  " + valueColor + "String " + msgColor + "(" + valueColor + "Color code" + msgColor + ")  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultPvpOn" + msgColor + "           ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultPvpMessages" + msgColor + "  ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultTogglesLeft" + msgColor + "   ||  " + valueColor + "Integer" + msgColor + "                  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "disablePvp" + msgColor + "              ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "              ||");
							return true;
						}
						else if (args[1].equalsIgnoreCase("updatechecker"))
						{
							if (args.length == 3)
							{
								if (args[2].equalsIgnoreCase("true"))
								{
									getConfig().set("updateChecker", true);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set updateChecker to " + valueColor + "true" + msgColor + "."));
									return true;
								}
								else if (args[2].equalsIgnoreCase("false"))
								{
									getConfig().set("updateChecker", false);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set updateChecker to " + valueColor + "false" + msgColor + "."));
									return true;
								}
								else
								{
									cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config updatechecker <true/false>"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config updatechecker <true/false>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("prefix"))
						{
							if (args.length > 2)
							{
								// Every word from the third argument on is joined with spaces.
								// Example: "/pvp config prefix &a[PvP] Zone" stores "&a[PvP]
								// Zone". The raw text with '&' codes is saved, and only the echoed
								// copy is translated.
								String message = getThoseArgs(args, 2);
								getConfig().set("prefix", message);
								message = ChatColor.translateAlternateColorCodes('&', message);
								saveConfig();
								// RESET stops the prefix's own colors from carrying into the rest
								// of the message.
								cs.sendMessage(p(msgColor + "Successfully set prefix to: " + ChatColor.RESET + message));
								return true;
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config prefix (desired prefix)"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("prefixenabled"))
						{
							if (args.length == 3)
							{
								if (args[2].equalsIgnoreCase("true"))
								{
									getConfig().set("prefixEnabled", true);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set prefixEnabled to " + valueColor + "true" + msgColor + "."));
									return true;
								}
								else if (args[2].equalsIgnoreCase("false"))
								{
									getConfig().set("prefixEnabled", false);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set prefixEnabled to " + valueColor + "false" + msgColor + "."));
									return true;
								}
								else
								{
									cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config prefixenabled <true/false>"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config prefixenabled <true/false>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("msgcolor"))
						{
							if (args.length == 3)
							{
								// The only checks are that an '&' appears somewhere and that the
								// argument has at least two characters. "&" alone is rejected and
								// "&c" is accepted.
								if (args[2].contains("&"))
								{
									if (args[2].length() > 1)
									{
										getConfig().set("msgColor", args[2]);
										saveConfig();
										String message = ChatColor.translateAlternateColorCodes('&', args[2]);
										// The new color is used to lead this message, because
										// msgColor still holds the old value for the rest of this
										// call.
										cs.sendMessage(p(message + "Successfully set msgColor to your desired color."));
										return true;
									}
									else 
									{
										cs.sendMessage(p(msgColor + "That is not a valid color code (the '&' was not followed by a character)"));
										return true;
									}
								}
								else 
								{
									cs.sendMessage(p(msgColor + "That is not a valid color code (no '&' was found)"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config msgcolor <color code>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("valuecolor"))
						{
							if (args.length == 3)
							{
								if (args[2].contains("&"))
								{
									if (args[2].length() > 1)
									{
										getConfig().set("valueColor", args[2]);
										saveConfig();
										String message = ChatColor.translateAlternateColorCodes('&', args[2]);
										// The echo is drawn in the newly chosen color directly
										// after the word "to".
										cs.sendMessage(p(msgColor + "Successfully set valueColor to" + message + " your desired color."));
										return true;
									}
									else 
									{
										cs.sendMessage(p(msgColor + "That is not a valid color code (the '&' was not followed by a character)"));
										return true;
									}
								}
								else 
								{
									cs.sendMessage(p(msgColor + "That is not a valid color code (no '&' was found)"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config valueColor <color code>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("defaultpvpon"))
						{
							if (args.length == 3)
							{
								if (args[2].equalsIgnoreCase("true"))
								{
									getConfig().set("defaultPvpOn", true);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set defaultPvpOn to " + valueColor + "true" + msgColor + "."));
									return true;
								}
								else if (args[2].equalsIgnoreCase("false"))
								{
									getConfig().set("defaultPvpOn", false);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set defaultPvpOn to " + valueColor + "false" + msgColor + "."));
									return true;
								}
								else
								{
									cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config defaultpvpon <true/false>"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config defaultpvpon <true/false>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("defaultpvpmessages"))
						{
							if (args.length == 3)
							{
								if (args[2].equalsIgnoreCase("true"))
								{
									getConfig().set("defaultPvpMessages", true);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set defaultPvpMessages to " + valueColor + "true" + msgColor + "."));
									return true;
								}
								else if (args[2].equalsIgnoreCase("false"))
								{
									getConfig().set("defaultPvpMessages", false);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set defaultPvpMessages to " + valueColor + "false" + msgColor + "."));
									return true;
								}
								else
								{
									cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config defaultpvpmessages <true/false>"));
									return true;
								}
							}
							else 
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config defaultpvpmessages <true/false>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("defaulttogglesleft"))
						{
							if (args.length == 3)
							{
								if (isInteger(args[2]))
								{
									int i = Integer.parseInt(args[2]);
									// The value is parsed only after isInteger has accepted it, so
									// parseInt cannot throw here.
									getConfig().set("defaultTogglesLeft", i);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set defaultTogglesLeft to " + valueColor + args[2] + msgColor + "."));
									return true;
								}
								else 
								{
									cs.sendMessage(p(valueColor + args[2] + msgColor + " is not a number!"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config defaulttogglesleft <number>"));
								return true;
							}
						}
						else if (args[1].equalsIgnoreCase("disablepvp"))
						{
							if (args.length == 3)
							{
								if (args[2].equalsIgnoreCase("true"))
								{
									getConfig().set("disablePvp", true);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set disablePvp to " + valueColor + "true" + msgColor + "."));
									// Sent to every online player as well as to the sender, with
									// the prefix added by p.
									getServer().broadcastMessage(p(msgColor + "Global PvP has now been " + valueColor + "disabled" + msgColor + "!"));
									return true;
								}
								else if (args[2].equalsIgnoreCase("false"))
								{
									getConfig().set("disablePvp", false);
									saveConfig();
									cs.sendMessage(p(msgColor + "Successfully set disablePvp to " + valueColor + "false" + msgColor + "."));
									getServer().broadcastMessage(p(msgColor + "Global PvP has now been " + valueColor + "enabled" + msgColor + "!"));
									return true;
								}
								else
								{
									cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config disablepvp <true/false>"));
									return true;
								}
							}
							else
							{
								cs.sendMessage(p(msgColor + "Usage: " + valueColor + "/pvp config disablepvp <true/false>"));
								return true;
							}
						}
						else
						{
							// Any unknown config option name only gets a pointer to the help
							// subcommand.
							cs.sendMessage(p(valueColor + "/pvp config help"));
							return true;
						}
					}
					else
					{
						cs.sendMessage(p(msgColor + "You don't have permission to do that"));
						return true;
					}
				}
				else
				{
					// An unknown first argument gets a pointer to the help subcommand and is still
					// counted as handled.
					cs.sendMessage(p(valueColor + "/pvp help"));
					return true;
				}
			}
			
			//
			// BLANK (PVP)
			//
			else
			{	
				// Plain /pvp only shows a prompt. The state changes only in the confirm branch,
				// which checks togglesLeft again on its own.
				boolean pvpOn = getConfig().getBoolean("players." + cs.getName() + ".pvpOn");
				int tglPlr = getConfig().getInt("players." + cs.getName() + ".togglesLeft");
				if (pvpOn == true && tglPlr > 0)
				{
					cs.sendMessage(p(msgColor + "Are you sure you want to change your pvp status to " 
				+ valueColor + "off" + msgColor + "?"));
					cs.sendMessage(msgColor + "Type " + valueColor + "/pvp confirm" + msgColor + " to confirm.");
					return true;
				}
				else if (pvpOn == false && tglPlr > 0)
				{
					cs.sendMessage(p(msgColor + "Are you sure you want to change your pvp status to " 
				+ valueColor + "on" + msgColor + "?"));
					cs.sendMessage(msgColor + "Type " + valueColor + "/pvp confirm" + msgColor + " to confirm.");
					return true;
				}
				else if (tglPlr == 0)
				{
					// Only a count of exactly 0 gets this reply. A negative count matches no
					// branch and reaches return false.
					cs.sendMessage(p(msgColor + "Sorry, you've already used up your toggle. However, if you feel that you " +
					"should get another toggle, contact a staff member with a reason!"));
					return true;
				}
			}
		}

		// Reached by an unhandled alias, by changepoints without permission, and by plain /pvp
		// with a negative toggle count.
		return false;
	}
	
	// Prepends the configured prefix when it is enabled
	public String p(String msg)
	{
		// The prefix is read and translated again on every call, so edits made through /pvp config
		// prefix take effect on the next message. Example: prefix "&b[PvP]" with msg "Hi" gives
		// the translated prefix, a space, a reset code, then "Hi".
		boolean prefixEnabled = getConfig().getBoolean("prefixEnabled");
		String prefix = getConfig().getString("prefix");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		
		if (prefixEnabled == true)
		{
			String message = prefix + " " + ChatColor.RESET + msg;
			return message;
		}
		else
		{
			return msg;
		}
	}
	
	/**
	 * Values outside the int range count as non-numbers, since parseInt throws for them;
	 * "3000000000" returns false. Callers parse the string a second time after this check.
	 */
	public static boolean isInteger(String s) {
	    try { 
	        Integer.parseInt(s); 
	    } catch(NumberFormatException e) { 
	        return false; 
	    } 
	    return true;
	}

	/**
	 * Joins args[start] through the last argument with single spaces. Example:
	 * ["config","prefix","a","b"] with start 2 gives "a b". When start is at or beyond the array
	 * length, the result is an empty string.
	 */
	public static String getThoseArgs(String[] args, int start)
	{
		StringBuilder bldr = new StringBuilder();
		for (int i = start; i < args.length; i++)
		{
			if (i != start)
			{
				bldr.append(" ");
			}
			bldr.append(args[i]);
		}
		return bldr.toString();
	}
	
}
