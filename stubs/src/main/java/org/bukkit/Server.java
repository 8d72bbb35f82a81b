// Stand-in for the Bukkit server, not Bukkit: the online players, the console, the plugins and their commands.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final ConsoleCommandSender console;
	private final PluginManager pluginManager;
	private final List<Player> players = new ArrayList<Player>();

	/** folder is the working folder (plugins/ and server.properties); messages and log lines go to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		console = new ConsoleCommandSender(this);
		pluginManager = new PluginManager(this);
		Bukkit.setServer(this);
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				String name = record.getLoggerName();
				out.println("[" + record.getLevel() + "] " + (name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ") + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public File getFolder() {
		return folder;
	}

	public PrintStream getOut() {
		return out;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players);
	}

	public Player getPlayerExact(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/** The player with this name ignoring case, else the online player whose name starts with it (the shortest). */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) {
			return found;
		}
		for (Player player : players) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.getName().length() < found.getName().length())) {
				found = player;
			}
		}
		return found;
	}

	public void join(Player player) {
		players.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(Player player) {
		players.remove(player);
	}

	public void broadcastMessage(String message) {
		for (Player player : getOnlinePlayers()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	/** online-mode from server.properties in the working folder; true when it is not set. */
	public boolean getOnlineMode() {
		Properties properties = new Properties();
		try (Reader in = new FileReader(new File(folder, "server.properties"))) {
			properties.load(in);
		} catch (IOException e) {
			// No server.properties: the default holds.
		}
		return Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
	}

	/** Runs "label args" for the sender: the label finds a plugin's command by name or alias, ignoring case. */
	public void dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0];
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			for (Command command : plugin.getDescription().getCommands()) {
				if (command.getName().equalsIgnoreCase(label) || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) {
					if (!plugin.isEnabled()) {
						sender.sendMessage(ChatColor.RED + "Cannot run /" + label + ": the plugin " + plugin.getDescription().getName() + " is disabled.");
					} else {
						run(plugin, sender, command, label, Arrays.copyOfRange(words, 1, words.length));
					}
					return;
				}
			}
		}
		sender.sendMessage("Unknown command: /" + label);
	}

	/** A false from onCommand sends the usage line, with <command> replaced by the label typed. */
	private void run(JavaPlugin plugin, CommandSender sender, Command command, String label, String[] args) {
		try {
			if (!plugin.onCommand(sender, command, label, args) && !command.getUsage().isEmpty()) {
				for (String line : command.getUsage().replace("<command>", label).split("\n")) {
					sender.sendMessage(line);
				}
			}
		} catch (Throwable e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Exception in /" + label + " of " + plugin.getDescription().getName(), e);
		}
	}
}
