/*
 * Runs a staff-only chat channel on a Bukkit server. The /ho, /tho, /hoa and /gsc commands reach
 * onCommand, which checks permissions and reads colours and prefixes from the config. It sends
 * lines built by staffMessage or staffAnnounce to each online player holding glacy.staffchat, and
 * sendConsole can echo them to the console. The static toggledStaffChat list of names is shared
 * with the chat listener, which moves toggled players' normal chat into the same channel. onEnable
 * must run first: it sets the console field that sendConsole uses, writes config defaults,
 * registers the listener and, if the config enables it, queries an Updater and compares versions
 * with shouldUpdate.
 */
package net.cyteto.plugins.glacystaffchat;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyStaffChat extends JavaPlugin {

	/**
	 * Names of senders who turned /tho on; the listener reads it on every chat event. It lives in
	 * memory only, so toggles are lost when the plugin is reloaded or the server restarts.
	 */
	public static ArrayList<String> toggledStaffChat = new ArrayList<String>();
	/**
	 * Set in onEnable; sendConsole and the startup update notice use it, so it is null until
	 * onEnable has run.
	 */
	ConsoleCommandSender console;
	/**
	 * Stays null unless updater.enabled was true at startup, which is why the join listener checks
	 * it before use.
	 */
	Updater updater;

	@Override
	public void onEnable() {

		console = getServer().getConsoleSender();

		// In offline mode the plugin disables itself and returns before any config, listener or
		// updater setup, so none of that state is created.
		if (!Bukkit.getOnlineMode()) {

			console.sendMessage(ChatColor.RED + "Your server is in offline mode!");
			console.sendMessage(ChatColor.RED + "Glacy Staff Chat does not support offline mode");
			console.sendMessage(ChatColor.RED + "Stopping...");
			Bukkit.getPluginManager().disablePlugin(this);
			return;

		}

		// Copies missing default values into the loaded config and writes it back, so the looks,
		// updater and console-logging keys read later find the plugin's defaults.
		getConfig().options().copyDefaults(true);
		saveConfig();

		//Register events
		getServer().getPluginManager().registerEvents(new GlacyStaffChatListener(this), this);

		// The update type is NO_DOWNLOAD unless updater.download is true, in which case DEFAULT is
		// used.
		if (getConfig().getBoolean("updater.enabled")) {
			Updater.UpdateType type = Updater.UpdateType.NO_DOWNLOAD;
			if (getConfig().getBoolean("updater.download")) {
				type = Updater.UpdateType.DEFAULT;
			}
			updater = new Updater(this, 51831, this.getFile(), type, true);
			// A null name skips both the version check and the notice.
			String latest = updater.getLatestName();
			if (latest != null) {
				// Removes every character that is not a digit or a dot so shouldUpdate can parse
				// it; for example "GSC v1.4" becomes "1.4".
				latest = latest.replaceAll("[^\\d.]", "");
				// True only when the stripped latest version is greater than the version in the
				// plugin description.
				if (shouldUpdate(this.getDescription().getVersion(), latest)) {
					if (getConfig().getBoolean("updater.download")) {
						// When downloading is on, a second Updater is built with the same
						// arguments; the field keeps this last one, which the link below and the
						// join listener then use.
						updater = new Updater(this, 51831, this.getFile(), type, true);
					}
					if (getConfig().getBoolean("updater.notify.console")) {
						console.sendMessage(ChatColor.GREEN + "!! A new version of Glacy Staff Chat is available !!");
						console.sendMessage(ChatColor.GREEN + "Current version: " + this.getDescription().getVersion());
						console.sendMessage(ChatColor.GREEN + "New version: " + latest);
						console.sendMessage(ChatColor.GREEN + updater.getLatestFileLink());
					}
				}
			}

		}

	}

	/**
	 * Dispatches on the alias that was typed, not on cmd, so only ho, tho, hoa and gsc (in any
	 * case) are handled. Each handled branch returns true.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) {

		String gPrefix = ChatColor.AQUA + "[Glacy] ";
		String prefix = this.getConfig().getString("looks.prefix");
		String gscMsgColor = this.getConfig().getString("looks.gscMsgColor");
		String valueColor = this.getConfig().getString("looks.valueColor");

		// Config values use & colour codes and are translated on every call, so edits picked up by
		// /gsc reload show at once.
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);

		//Sending a message in staff chat with /ho
		if (alias.equalsIgnoreCase("ho")) {
			if (sender.hasPermission("glacy.staffchat")) { 

				if (args.length > 0) {

					// Joins all arguments into one message with single spaces.
					String message = getThoseArgs(args, 0);
					// The loop reaches only online players, so a console sender sees its own /ho
					// line only through sendConsole when console-logging.ho is true.
					this.sendConsole(MessageType.HO, sender.getName(), message);
					for (Player p : Bukkit.getServer().getOnlinePlayers()) {
						if (p.hasPermission("glacy.staffchat")) {
							p.sendMessage(staffMessage(sender.getName(), message));
						}
					}	

				} else {
					// With no arguments nothing is broadcast or logged.
					sender.sendMessage(prefix + gscMsgColor + " You did not enter a message!");
				}

			} else {
				sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to talk in Glacy Staff Chat!");
			}
			return true;
			
		//Toggling /tho can be done here	
		} else if (alias.equalsIgnoreCase("tho")) {
			if (sender.hasPermission("glacy.staffchat")) {

				// Works as a flip: a listed name is removed (off), otherwise it is added (on), so
				// this path never adds a name twice.
				if (toggledStaffChat.contains(sender.getName())) {

					toggledStaffChat.remove(sender.getName());
					sender.sendMessage(prefix + gscMsgColor + " Toggled speaking in Glacy Staff Chat " + valueColor + "off");

				} else {
					
					toggledStaffChat.add(sender.getName());
					sender.sendMessage(prefix + gscMsgColor + " Toggled speaking in Glacy Staff Chat " + valueColor + "on");

				}

			} else {
				sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to talk in Glacy Staff Chat!");
			}
			
			return true;

		} else if (alias.equalsIgnoreCase("hoa")) {
			// Sending needs glacy.staffchat.announce, but delivery goes to holders of
			// glacy.staffchat, so an announcer without the base permission does not receive their
			// own line.
			if (sender.hasPermission("glacy.staffchat.announce")) {

				if (args.length > 0) {
					
					String message = getThoseArgs(args, 0);
					this.sendConsole(MessageType.HOA, sender.getName(), message);
					for (Player p : Bukkit.getServer().getOnlinePlayers()) {
						if (p.hasPermission("glacy.staffchat")) {
							p.sendMessage(staffAnnounce(sender.getName(), message));
						}
					}

				} else {
					sender.sendMessage(prefix + gscMsgColor + " You did not enter a message!");
				}

			} else {
				sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to announce in Glacy Staff Chat!");
			}
			
			return true;
			
		} else if (alias.equalsIgnoreCase("gsc")) {
			
			// This check must stay first, because every later branch reads args[0].
			if (args.length == 0) {
				sender.sendMessage(gPrefix + gscMsgColor + "Version " + valueColor + this.getDescription().getVersion());
				sender.sendMessage(gscMsgColor + "Glacy Staff Chat is a plugin that is being actively developed by ExampleDev.");
				sender.sendMessage(gscMsgColor + "The plugin allows for quick and swift communication between all online staff members.");
				sender.sendMessage(gPrefix + gscMsgColor + "For a list of all available commands with your permissions, type " + valueColor + "/gsc help");
				
				return true;

			} else if (args[0].equalsIgnoreCase("help")) {
				
				sender.sendMessage(gPrefix + gscMsgColor + "Available commands:");

				// Help is filtered by permission; a sender without glacy.staffchat sees only the
				// heading and a refusal, even if they hold other glacy permissions.
				if (sender.hasPermission("glacy.staffchat")) {
					sender.sendMessage(valueColor + "/ho <message>" + gscMsgColor + " -- Sends a message in staff chat");
					sender.sendMessage(valueColor + "/tho" + gscMsgColor + " -- Toggles speaking in only staff chat or global chat");
					
					if (sender.hasPermission("glacy.staffchat.announce")) {
						sender.sendMessage(valueColor + "/hoa <message>" + gscMsgColor + " -- Sends an announcement in staff chat");
					}
					
					sender.sendMessage(valueColor + "/gsc" + gscMsgColor + " -- Provides general information about Glacy Staff Chat");
					
					if (sender.hasPermission("glacy.staffchat.config.reload")) {
						sender.sendMessage(valueColor + "/gsc rl" + gscMsgColor + "       |\\");
						sender.sendMessage(valueColor + "/gsc reload " + gscMsgColor + "|---[ Reloads the config.");
						sender.sendMessage(valueColor + "/gsc r" + gscMsgColor + "        |/");
					}
					
					if (sender.hasPermission("glacy.staffchat.updater")) {
						sender.sendMessage(valueColor + "/gsc updater" + gscMsgColor + " -- Checks updater info");
					}
					
					if (sender.hasPermission("glacy.staffchat.config.updater")) {
						sender.sendMessage(valueColor + "/gsc updater help" + gscMsgColor + " -- Help for changing updater settings");
					}


				} else {
					sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to do that!");
				}

				return true;

			} else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl") || args[0].equalsIgnoreCase("r")) {

				if (sender.hasPermission("glacy.staffchat.config.reload")) {

					double time = System.currentTimeMillis();

					sender.sendMessage(gPrefix + gscMsgColor + "Reloading config...");
					// Rereads the file from disk; toggledStaffChat and the updater built at
					// startup are untouched, so turning the updater on has no effect until the
					// next enable.
					this.reloadConfig();
					double finalTime = (System.currentTimeMillis() - time) / 1000;
					sender.sendMessage(gPrefix + gscMsgColor + "Reloaded config. Took " + valueColor + finalTime + gscMsgColor + " seconds.");

				} else {
					sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to do that!");
				}

				return true;
				
			} else if (args[0].equalsIgnoreCase("updater")) {

				// With extra arguments, settings are changed and glacy.staffchat.config.updater is
				// needed. Plain /gsc updater only reads settings and needs
				// glacy.staffchat.updater; without that permission it sends nothing.
				if (args.length > 1) {
					
					if (sender.hasPermission("glacy.staffchat.config.updater")) {

						if (args[1].equalsIgnoreCase("notify")) {
							
							// Needs exactly four arguments; for example /gsc updater notify ingame
							// true writes true to updater.notify.ingame.
							if (args.length == 4) {
								
								if (args[2].equalsIgnoreCase("ingame") || args[2].equalsIgnoreCase("console")) {
									
									String option = args[2].toLowerCase();
									
									if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false")) {
										
										// The check above limits the value to true or false in any
										// case, so a typo is rejected with usage text instead of
										// being read as false.
										boolean bool = Boolean.valueOf(args[3].toLowerCase());
										
										// onJoin reads these keys on every join, so the saved
										// value applies from the next join without a reload.
										getConfig().set("updater.notify." + option, bool);
										saveConfig();
										
										sender.sendMessage(gPrefix + gscMsgColor + "Successfully set " + valueColor + args[2].toLowerCase() + " notify" + gscMsgColor + " to " + valueColor + args[3].toLowerCase());
										
									} else {
										sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc updater notify (ingame/console) (true/false)");
									}
									
								} else {
									sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc updater notify (ingame/console) (true/false)");
								}
								
							} else {
								sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc updater notify (ingame/console) (true/false)");
							}
							
						} else if (args[1].equalsIgnoreCase("download")) {
							
							// Exactly three arguments, as in /gsc updater download false.
							if (args.length == 3) {
								
								if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
									
									boolean bool = Boolean.valueOf(args[2].toLowerCase());
									
									getConfig().set("updater.download", bool);
									saveConfig();
									
									sender.sendMessage(gPrefix + gscMsgColor + "Successfully set " + valueColor + "auto download " + gscMsgColor + "to " + valueColor + args[2].toLowerCase());
									
								} else {
									sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc updater download (true/false)");
								}
								
							} else {
								sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc updater download (true/false)");
							}

						} else if (args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("false")) {

							// /gsc updater true or false sets updater.enabled only when no further
							// argument follows.
							if (args.length == 2) {

								boolean bool = Boolean.valueOf(args[1].toLowerCase());

								getConfig().set("updater.enabled", bool);
								saveConfig();

								String option = "disabled";
								if (bool) {
									option = "enabled";
								}

								sender.sendMessage(gPrefix + gscMsgColor + "Successfully " + valueColor + option + gscMsgColor + " updater");

							} else {
								sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc updater (true/false)");
							}
							
						} else {
							// Any other second argument, including help, lands here and lists the
							// setting commands.
							sender.sendMessage(gPrefix + gscMsgColor + "Glacy Staff Chat Updater information:");
							sender.sendMessage(valueColor + "/gsc updater notify (ingame/console) (true/false)" + "\n" + gscMsgColor + "-- Sets ingame/console notifying of new version to true/false");
							sender.sendMessage(valueColor + "/gsc updater download (true/false)" + "\n" + gscMsgColor + "-- Sets auto download of new version to true/false");
						}

					} else {
						sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to do that!");
					}

				} else {
					// Read-only view of the three stored updater flags.
					if (sender.hasPermission("glacy.staffchat.updater")) {

						boolean notifyC = getConfig().getBoolean("updater.notify.console");
						boolean notifyI = getConfig().getBoolean("updater.notify.ingame");
						boolean download = getConfig().getBoolean("updater.download");

						sender.sendMessage(gPrefix + gscMsgColor + "Updater information:");
						sender.sendMessage(gscMsgColor + "Notify in console: " + valueColor + String.valueOf(notifyC));
						sender.sendMessage(gscMsgColor + "Notify ingame: " + valueColor + String.valueOf(notifyI));
						sender.sendMessage(gscMsgColor + "Auto download: " + valueColor + String.valueOf(download));

					}
				}

				return true;
				
			} else if (args[0].equalsIgnoreCase("cl")) {
				if (sender.hasPermission("glacy.staffchat.config.cl")) {
					
					// Needs an alias and a value; any other count, including plain /gsc cl, prints
					// the current logging flags instead.
					if (args.length == 3) {
						
						if (args[1].equalsIgnoreCase("tho") || args[1].equalsIgnoreCase("ho") || args[1].equalsIgnoreCase("hoa")) {
							
							String option = args[1].toLowerCase();
							
							if (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false")) {
								
								Boolean bool = Boolean.valueOf(args[2].toLowerCase());
								
								// The key is built from the lowercased alias, e.g.
								// console-logging.hoa, which sendConsole reads on every message.
								getConfig().set("console-logging." + option, bool);
								saveConfig();
								
								sender.sendMessage(gPrefix + gscMsgColor + "Successfully set " + valueColor + option + " logging" + gscMsgColor + " to " + valueColor + args[2].toLowerCase());
								
							} else {
								sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc cl (tho/ho/hoa) (true/false)");
							}
							
						} else {
							sender.sendMessage(gPrefix + gscMsgColor + "Usage: /gsc cl (tho/ho/hoa) (true/false)");
						}
						
					} else {
						
						boolean tho, ho, hoa;
						tho = this.getConfig().getBoolean("console-logging.tho");
						ho = this.getConfig().getBoolean("console-logging.ho");
						hoa = this.getConfig().getBoolean("console-logging.hoa");
						
						sender.sendMessage(gPrefix + gscMsgColor + "Console logging information:");
						sender.sendMessage(gscMsgColor + "/tho: " + valueColor + String.valueOf(tho));
						sender.sendMessage(gscMsgColor + "/ho: " + valueColor + String.valueOf(ho));
						sender.sendMessage(gscMsgColor + "/hoa: " + valueColor + String.valueOf(hoa));
					}
					
				} else {
					sender.sendMessage(gPrefix + gscMsgColor + "You do not have permission to do that!");
				}
				
				return true;

			} else {
				
				// Any unknown subcommand only points the sender to /gsc help.
				sender.sendMessage(gPrefix + gscMsgColor + "/gsc help");
				return true;
				
			}
			
		}

		// Reached only for aliases not handled above; returning false makes Bukkit show the
		// command's usage text.
		return false;

	}
	
	/**
	 * Builds prefix, a space, the sender's display name, a colon, then the message in
	 * looks.msgColor. & codes in the message itself are also translated. For example, prefix
	 * "&c[Staff]" with msgColor "&7", sender Alex and "hi" gives "§c[Staff] Alex: §7hi".
	 */
	public String staffMessage(String name, String message) {

		String prefix = this.getConfig().getString("looks.prefix");
		String msgColor = this.getConfig().getString("looks.msgColor");

		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);

		// Senders that are not online players (e.g. the console) keep their plain name
		Player player = Bukkit.getPlayerExact(name);
		String p = player != null ? player.getDisplayName() : name;

		message = ChatColor.translateAlternateColorCodes('&', message);

		String finalMessage = prefix + " " + p + ": " + msgColor + message;

		return finalMessage;

	}

	/**
	 * Same layout as staffMessage, but the prefix and message colour come from looks.hoaPrefix and
	 * looks.hoaColor.
	 */
	public String staffAnnounce(String name, String message) {

		String prefix = this.getConfig().getString("looks.hoaPrefix");
		String msgColor = this.getConfig().getString("looks.hoaColor");

		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);

		// Senders that are not online players (e.g. the console) keep their plain name
		Player player = Bukkit.getPlayerExact(name);
		String p = player != null ? player.getDisplayName() : name;

		message = ChatColor.translateAlternateColorCodes('&', message);

		String finalMessage = prefix + " " + p + ": " + msgColor + message;

		return finalMessage;

	}
	
	/**
	 * Joins args from index start onward with single spaces; {"hello","staff"} from 0 gives "hello
	 * staff", and a start at or past the end gives an empty string.
	 */
	public static String getThoseArgs(String[] args, int start) {
		
		StringBuilder bldr = new StringBuilder();

		for (int i = start; i < args.length; i++) {
			if (i != start) {
				bldr.append(" ");
			}
			bldr.append(args[i]);
		}

		return bldr.toString();
		
	}
	
	/**
	 * Compares versions number by number, a missing number counting as 0: "1.2.1" against "1.3"
	 * compares 1 with 1, then 2 with 3, so the result is true. Integer.valueOf throws
	 * NumberFormatException on an empty string or any character that is not a digit.
	 */
	public static boolean shouldUpdate(String old, String latest){
		
		// split takes a regex, so the dot is escaped.
		String[] oldParts = old.split("\\.");
		String[] latestParts = latest.split("\\.");
		
		// Running to the longer length pads the shorter version with zeros, so 1.2 against 1.2.0
		// finds no difference and returns false.
		for (int i = 0; i < Math.max(oldParts.length, latestParts.length); i++) {
			int oldNum = i < oldParts.length ? Integer.valueOf(oldParts[i]) : 0;
			int latestNum = i < latestParts.length ? Integer.valueOf(latestParts[i]) : 0;
			if (latestNum != oldNum) {
				// The first differing number decides the result.
				return latestNum > oldNum;
			}
		}
		
		return false;
		
	}
	
	/**
	 * Picks which console-logging key sendConsole checks and whether the announce format is used;
	 * the listener sends THO for toggled chat, the commands send HO and HOA.
	 */
	public static enum MessageType {

		THO, HO, HOA

	}
	
	/**
	 * Echoes a staff line to the console only when the matching console-logging flag is true; THO
	 * and HO use the staffMessage format, HOA uses staffAnnounce.
	 */
	public void sendConsole(MessageType type, String name, String message) {
		
		if (type == MessageType.THO) {

			if (this.getConfig().getBoolean("console-logging.tho")) {
				console.sendMessage(staffMessage(name, message));
			}

		} 

		if (type == MessageType.HO) {

			if (this.getConfig().getBoolean("console-logging.ho")) {
				console.sendMessage(staffMessage(name, message));
			}

		} 

		if (type == MessageType.HOA) {

			if (this.getConfig().getBoolean("console-logging.hoa")) {
				console.sendMessage(staffAnnounce(name, message));
			}

		} 
		
	}

}
