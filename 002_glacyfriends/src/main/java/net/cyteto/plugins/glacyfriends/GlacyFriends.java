/*
 * Runs a /friend command that keeps friend lists, pending requests and a location-privacy flag in
 * the plugin config, each under a node "players.<lowercased name>" holding "name", "friends",
 * "requests.list" and "private". onEnable registers the join listener that creates those nodes,
 * and onCommand dispatches on the first argument, reading and writing the lists through getConfig
 * and calling saveConfig right after each change. Lists hold names in the case getName returns, so
 * names typed as arguments are matched with caseInsensitiveContains and caseInsensitiveGet. A
 * request is stored only on the receiver's node, and accepting it writes each name into the
 * other's friends list.
 */
package net.cyteto.plugins.glacyfriends;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyFriends extends JavaPlugin {

	/**
	 * copyDefaults(true) lets keys from the bundled defaults fill gaps in the live config, and
	 * saveDefaultConfig writes config.yml only when it is absent. The listener must be registered
	 * here, because add, accept, remove and where find a player only after that player's node
	 * exists.
	 */
	public void onEnable() {
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();
		this.getServer().getPluginManager().registerEvents(new GlacyFriendsListener(this), this);
	}

	/**
	 * friendsUsePerm gates every subcommand and the help text. The other two gate their own
	 * subcommand and also decide whether its help line is shown.
	 */
	String friendsUsePerm = "glacyfriends.use";
	String friendsReloadPerm = "glacyfriends.reload";
	String friendsPrivatePerm = "glacyfriends.private";

	/**
	 * Matches on the alias typed, not cmd.getName(), so only the literal label "friend" is
	 * handled. Any other label returns false, which makes Bukkit print the command's usage. For
	 * "friend" the result is true even on errors, so the method's own messages are all the sender
	 * sees.
	 */
	public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args) {
		if (alias.equalsIgnoreCase("friend")) {
			if (cs.hasPermission(friendsUsePerm)) {
				if (args.length > 0) {

					if (args[0].equalsIgnoreCase("add")) {
						if (args.length == 2) {
							// A node exists for every player who has joined while the plugin ran,
							// so known players who are offline can still be sent requests. A name with
							// the path separator '.' would reach into another node, so it counts as unknown.
							if (!args[1].contains(".") && this.getConfig().contains("players." + args[1].toLowerCase())) {
								// targetName is the stored spelling, used in messages and for
								// getPlayerExact, which needs an exact name.
								String targetName = this.getConfig().getString("players." + args[1].toLowerCase() + ".name");
								// The sender's name is checked in its exact case, which is how
								// accept writes it into the other player's friends list.
								if (!this.getConfig().getStringList("players." + args[1].toLowerCase() + ".friends").contains(cs.getName())) {
									if (!this.getConfig().getStringList("players." + args[1].toLowerCase() + ".requests.list").contains(cs.getName())) {
										List<String> requests = this.getConfig().getStringList("players." + args[1].toLowerCase() + ".requests.list");
										requests.add(cs.getName());
										// The changed list is written back with set so saveConfig
										// stores it.
										this.getConfig().set("players." + args[1].toLowerCase() + ".requests.list", requests);
										this.saveConfig();
										cs.sendMessage(ChatColor.GOLD + "Successfully sent friend request to " + targetName);
										// getPlayerExact yields null for a player who is not online,
										// and instanceof is false for null, so only online targets
										// get the notice.
										if (this.getServer().getPlayerExact(targetName) instanceof Player) {
											this.getServer().getPlayerExact(targetName).sendMessage(ChatColor.GREEN + cs.getName() + ChatColor.GOLD + " has sent you a friend request!");
										}
									} else {
										cs.sendMessage(ChatColor.RED + "You have already sent " + ChatColor.GREEN + targetName + ChatColor.RED + " a friend request");
									}
								} else {
									cs.sendMessage(ChatColor.RED + "You are already " + ChatColor.GREEN + targetName + "'s" + ChatColor.GOLD + " friend!");
								}
							} else {
								cs.sendMessage(ChatColor.RED + args[1] + " does not exist!");
							}
						} else {
							cs.sendMessage(ChatColor.RED + "Usage: /friend add <username>");
						}
					} else if (args[0].equalsIgnoreCase("accept")) {
						if (args.length == 2) {
							// An empty request list gets its own message before any name lookup is
							// tried.
							int amount = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list").size();
							if (amount > 0) {
								// Matching ignores case, so typing "steve" finds a stored "Steve".
								if (caseInsensitiveContains(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list"), args[1].toLowerCase())) {
									// The requester must still have a node, since their friends
									// list is written below.
									if (this.getConfig().contains("players." + args[1].toLowerCase())) {
										// real is the entry as stored, e.g. "Steve" for the
										// argument "steve". remove and add then act on that exact
										// string.
										String real = caseInsensitiveGet(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list"), args[1].toLowerCase());
										List<String> requests = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list");
										List<String> friends = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends");
										// Two crossed requests can both be accepted, so a name already
										// listed is not added twice on either side.
										if (!friends.contains(real)) friends.add(real);
										requests.remove(real);
										this.getConfig().set("players." + cs.getName().toLowerCase() + ".requests.list", requests);
										this.getConfig().set("players." + cs.getName().toLowerCase() + ".friends", friends);
										// The sender is added to the requester's list under the
										// sender's exact name. Both sides are set before one
										// saveConfig writes them together.
										List<String> targetFriends = this.getConfig().getStringList("players." + args[1].toLowerCase() + ".friends");
										if (!targetFriends.contains(cs.getName())) targetFriends.add(cs.getName());
										this.getConfig().set("players." + args[1].toLowerCase() + ".friends", targetFriends);
										this.saveConfig();
										if (this.getServer().getPlayerExact(real) instanceof Player) {
											this.getServer().getPlayerExact(real).sendMessage(ChatColor.GREEN + cs.getName() + ChatColor.GOLD + " has accepted you to his friends list");
										}
										cs.sendMessage(ChatColor.GOLD + "Added " + ChatColor.GREEN + real + ChatColor.GOLD + " to your friends list");
									} else {
										cs.sendMessage(ChatColor.GREEN + args[1] + ChatColor.RED + " is not a player!");
									}
								} else {
									cs.sendMessage(ChatColor.RED + "Could not find " + args[1] + " in your friend requests");
								}
							} else {
								cs.sendMessage(ChatColor.RED + "You have no remaining friend requests");
							}
						} else {
							cs.sendMessage(ChatColor.RED + "Usage: /friend accept <username>");
						}
					} else if (args[0].equalsIgnoreCase("decline")) {
						if (args.length == 2) {
							int amount = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list").size();
							if (amount > 0) {
								if (caseInsensitiveContains(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list"), args[1].toLowerCase())) {
									// Only the decliner's request list changes. The requester is
									// neither notified nor touched.
									String real = caseInsensitiveGet(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list"), args[1].toLowerCase());
									List<String> requests = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list");
									requests.remove(real);
									this.getConfig().set("players." + cs.getName().toLowerCase() + ".requests.list", requests);
									this.saveConfig();
									cs.sendMessage(ChatColor.GOLD + "Denied " + ChatColor.GREEN + real + ChatColor.GOLD + " from your friends list");
								} else {
									cs.sendMessage(ChatColor.RED + "Could not find " + args[1] + " in your friend requests");
								}
							} else {
								cs.sendMessage(ChatColor.RED + "You have no remaining friend requests");
							}
						} else {
							cs.sendMessage(ChatColor.RED + "Usage: /friend decline <username>");
						}
					} else if (args[0].equalsIgnoreCase("remove")) {
						if (args.length == 2) {
							int amount = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends").size();
							if (amount > 0) {
								// Membership is checked ignoring case, but friends.remove below
								// drops an entry only if it equals the target node's name field
								// exactly.
								if (caseInsensitiveContains(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends"), args[1].toLowerCase())) {
									if (this.getConfig().contains("players." + args[1].toLowerCase())) {
										String targetName = this.getConfig().getString("players." + args[1].toLowerCase() + ".name");
										List<String> friends = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends");
										List<String> targetFriends = this.getConfig().getStringList("players." + args[1].toLowerCase() + ".friends");
										friends.remove(targetName);
										// The sender is also taken off the target's list, so the
										// friendship ends on both sides.
										targetFriends.remove(cs.getName());
										this.getConfig().set("players." + cs.getName().toLowerCase() + ".friends", friends);
										this.getConfig().set("players." + args[1].toLowerCase() + ".friends", targetFriends);
										this.saveConfig();
										if (this.getServer().getPlayerExact(targetName) instanceof Player) {
											this.getServer().getPlayerExact(targetName).sendMessage(ChatColor.GREEN + cs.getName() + ChatColor.GOLD + " has removed you from his/her friend list");
										}
										cs.sendMessage(ChatColor.GOLD + "You have removed " + ChatColor.GREEN + targetName + ChatColor.GOLD + " from your friends list");
									} else {
										cs.sendMessage(ChatColor.GREEN + args[1] + ChatColor.RED + " is not a player!");
									}
								} else {
									cs.sendMessage(ChatColor.RED + "Could not find " + args[1] + " in your friends list");
								}
							} else {
								cs.sendMessage(ChatColor.RED + "You have no friends!");
							}
						} else {
							cs.sendMessage(ChatColor.RED + "Usage: /friend remove <username>");
						}
					} else if (args[0].equalsIgnoreCase("list")) {
						int amount = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends").size();
						if (amount > 0) {
							// Friends are split by whether getPlayerExact finds them online right now.
							// An empty group still prints its header and a blank line.
							ArrayList<String> online = new ArrayList<String>();
							ArrayList<String> offline = new ArrayList<String>();
							for (String s : this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends")) {
								if (this.getServer().getPlayerExact(s) instanceof Player) {
									online.add(s);
								} else {
									offline.add(s);
								}
							}
							// With friends ["Ann","Bob"], allList becomes "Ann, Bob" and then
							// "Ann" + WHITE + ", " + GREEN + "Bob". The GREEN prefix at send time
							// colours the first name, so each name shows green with a white comma.
							String allList = StringUtils.join(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends"), ", ");
							String onlineList = StringUtils.join(online, ", ");
							String offlineList = StringUtils.join(offline, ", ");
							allList = allList.replace(", ", ChatColor.WHITE + ", " + ChatColor.GREEN);
							onlineList = onlineList.replace(", ", ChatColor.WHITE + ", " + ChatColor.GREEN);
							offlineList = offlineList.replace(", ", ChatColor.WHITE + ", " + ChatColor.GREEN);
							cs.sendMessage(ChatColor.GOLD + "Online players:");
							cs.sendMessage(ChatColor.GREEN + onlineList);
							cs.sendMessage(ChatColor.GOLD + "Offline players:");
							cs.sendMessage(ChatColor.GREEN + offlineList);
							cs.sendMessage(ChatColor.GOLD + "All friends:");
							cs.sendMessage(ChatColor.GREEN + allList);
						} else {
							cs.sendMessage(ChatColor.RED + "You have no friends!");
						}
					} else if (args[0].equalsIgnoreCase("requests")) {
						int amount = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list").size();
						if (amount > 0) {
							// amount is the list size read once, and the loop below reads the same
							// list again to print one line per request.
							cs.sendMessage(ChatColor.GOLD + "Showing " + ChatColor.GREEN + String.valueOf(amount) + ChatColor.GOLD + " friend request(s):");
							for (String s : this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".requests.list")) {
								cs.sendMessage(ChatColor.GOLD + "- " + ChatColor.GREEN + s);
							}
						} else {
							cs.sendMessage(ChatColor.RED + "You have no remaining friend requests");
						}
					} else if (args[0].equalsIgnoreCase("where")) {
						// Checks run in order: the sender has friends, the target has a node, the
						// target is in the sender's list, the target is online, and the target is
						// not private. The first one that fails picks the message.
						if (args.length == 2) {
							int amount = this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends").size();
							if (amount > 0) {
								if (this.getConfig().contains("players." + args[1].toLowerCase())) {
									String name = this.getConfig().getString("players." + args[1].toLowerCase() + ".name");
									if (caseInsensitiveContains(this.getConfig().getStringList("players." + cs.getName().toLowerCase() + ".friends"), args[1].toLowerCase())) {
										if (this.getServer().getPlayerExact(name) instanceof Player) {
											// getBoolean gives false when the key is missing, so a
											// player who never used /friend private can be
											// located.
											if (!this.getConfig().getBoolean("players." + args[1].toLowerCase() + ".private")) {
												Player p = this.getServer().getPlayerExact(name);
												String world = p.getWorld().getName();
												// Coordinates are raw doubles, e.g. 12.5 prints as
												// "12.5" with no rounding.
												String x = String.valueOf(p.getLocation().getX());
												String y = String.valueOf(p.getLocation().getY());
												String z = String.valueOf(p.getLocation().getZ());
												cs.sendMessage(ChatColor.GREEN + name + "'s" + ChatColor.GOLD + " position");
												cs.sendMessage(ChatColor.GOLD + "World: " + ChatColor.GREEN + world);
												cs.sendMessage(ChatColor.GOLD + "X: " + ChatColor.GREEN + x);
												cs.sendMessage(ChatColor.GOLD + "Y: " + ChatColor.GREEN + y);
												cs.sendMessage(ChatColor.GOLD + "Z: " + ChatColor.GREEN + z);
												// The located player is told about every successful
												// lookup.
												p.sendMessage(ChatColor.GREEN + cs.getName() + ChatColor.GOLD + " has looked up your location");
											} else {
												cs.sendMessage(ChatColor.GREEN + name + ChatColor.RED + " has enabled position privacy");
											}
										} else {
											cs.sendMessage(ChatColor.GREEN + name + ChatColor.RED + " is not online!");
										}
									} else {
										cs.sendMessage(ChatColor.GREEN + args[1] + ChatColor.RED + " is not in your friends list!");
									}
								} else {
									cs.sendMessage(ChatColor.GREEN + args[1] + ChatColor.RED + " does not exist!");
								}
							} else {
								cs.sendMessage(ChatColor.RED + "You have no friends!");
							}
						} else {
							cs.sendMessage(ChatColor.RED + "Usage: /friend where <username>");
						}
					} else if (args[0].equalsIgnoreCase("private")) {
						if (cs.hasPermission(friendsPrivatePerm)) {
							// A missing flag reads as false, so the first use turns privacy on.
							if (this.getConfig().getBoolean("players." + cs.getName().toLowerCase() + ".private")) {
								this.getConfig().set("players." + cs.getName().toLowerCase() + ".private", false);
								this.saveConfig();
								cs.sendMessage(ChatColor.GOLD + "Friends can now get your location");
							} else {
								this.getConfig().set("players." + cs.getName().toLowerCase() + ".private", true);
								this.saveConfig();
								cs.sendMessage(ChatColor.GOLD + "Friends can no longer get your location");
							}
						} else {
							cs.sendMessage(ChatColor.RED + "You do not have permission to do that!");
						}
					} else if (args[0].equalsIgnoreCase("rl")) {
						if (cs.hasPermission(friendsReloadPerm)) {
							// Reads config.yml back from disk, so edits to the file take effect.
							// Command changes survive because every path above saves right after
							// writing.
							this.reloadConfig();
							cs.sendMessage(ChatColor.GREEN + "Reloaded Glacy Friends " + this.getDescription().getVersion());
						} else {
							cs.sendMessage(ChatColor.RED + "You do not have permission to do that!");
						}
					} else {
						// An unknown subcommand only echoes the command name. The full help is
						// shown when no arguments are given.
						cs.sendMessage(ChatColor.RED + "/friend");
					}

				} else {
					// Help text lists the subcommands the sender may use, with private and rl
					// shown only to holders of those permissions.
					cs.sendMessage(ChatColor.GREEN + "Glacy Friends " + this.getDescription().getVersion() + " by ExampleDev");
					cs.sendMessage(ChatColor.GOLD + "/friend add <username> - Sends a friend request");
					cs.sendMessage(ChatColor.GOLD + "/friend accept <username> - Accepts a friend request");
					cs.sendMessage(ChatColor.GOLD + "/friend decline <username> - Declines a friend request");
					cs.sendMessage(ChatColor.GOLD + "/friend remove <username> - Removes a friend");
					cs.sendMessage(ChatColor.GOLD + "/friend list - Lists your friends");
					cs.sendMessage(ChatColor.GOLD + "/friend requests - Lists pending friend requests");
					cs.sendMessage(ChatColor.GOLD + "/friend where <username> - Displays a friend's coordinates");
					if (cs.hasPermission(friendsPrivatePerm)) cs.sendMessage(ChatColor.GOLD + "/friend private - Toggles private coordinates mode");
					if (cs.hasPermission(friendsReloadPerm)) cs.sendMessage(ChatColor.GOLD + "/friend rl - Reloads Glacy Friends config");
				}
			} else {
				cs.sendMessage(ChatColor.RED + "You do not have permission to do that!");
			}
			return true;
		}
		return false;
	}

	/**
	 * Scans the list with equalsIgnoreCase and returns true at the first match. An empty list
	 * gives false.
	 */
	public boolean caseInsensitiveContains(List<String> list, String value) {
		for (String entry : list) {
			if (entry.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry equal to value ignoring case, in its stored spelling, or null if
	 * there is none. Each caller runs it only after caseInsensitiveContains succeeded on the same
	 * list, so those calls get a match.
	 */
	public String caseInsensitiveGet(List<String> list, String value) {
		for (String entry : list) {
			if (entry.equalsIgnoreCase(value)) {
				return entry;
			}
		}
		return null;
	}
}
