// Stand-in for the Bukkit server's console, not Bukkit: loads the plugins named on the command line,
// enables them, then reads console lines until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
	private final Server server;

	/** Starts a server in folder, loads each plugin jar or classes folder, then enables them in order. */
	public Console(File folder, PrintStream out, List<File> plugins) {
		server = new Server(folder, out);
		List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
		for (File file : plugins) {
			try {
				loaded.add(server.getPluginManager().loadPlugin(file));
			} catch (Exception e) {
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not load " + file, e);
			}
		}
		for (JavaPlugin plugin : loaded) {
			server.getPluginManager().enablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws IOException {
		List<File> plugins = new ArrayList<File>();
		for (String arg : args) {
			plugins.add(new File(arg));
		}
		Console console = new Console(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8), plugins);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		do {
			line = in.readLine();
		} while (console.run(line == null ? "stop" : line));
	}

	/** Runs one console line; false once the server has stopped. */
	public boolean run(String line) {
		String[] words = line.trim().split(" +");
		int colon = line.indexOf(':');
		try {
			// Only lines that start with a slash reach the command dispatcher here, whereas a
			// Bukkit server's console runs any line it reads as a command, with or without the
			// slash.
			if (line.startsWith("/")) {
				server.dispatchCommand(server.getConsoleSender(), line.substring(1));
			} else if (words[0].equals("join") && words.length > 1) {
				boolean op = words.length > 2 && words[2].equals("op");
				server.join(new Player(server, words[1], op, Arrays.asList(words).subList(op ? 3 : 2, words.length)));
			} else if (words[0].equals("quit") && words.length == 2) {
				server.quit(online(words[1]));
			} else if (words[0].equals("tp") && words.length == 6) {
				online(words[1]).teleport(new Location(new World(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
			} else if (words[0].equals("hit") && words.length == 3) {
				EntityDamageByEntityEvent hit = server.getPluginManager().callEvent(new EntityDamageByEntityEvent(online(words[1]), online(words[2])));
				server.getOut().println(words[1] + " hits " + words[2] + ": " + (hit.isCancelled() ? "the hit is cancelled" : "the hit goes through"));
			} else if (words[0].equals("stop")) {
				server.getPluginManager().disablePlugins();
				return false;
			} else if (colon > 0) {
				online(line.substring(0, colon).trim()).chat(line.substring(colon + 1).trim());
			} else {
				server.getOut().println("Lines: /cmd args | join NAME [op] [NODE...] | quit NAME | NAME: text | NAME: /cmd args | tp NAME WORLD X Y Z | hit ATTACKER VICTIM | stop");
			}
		} catch (IllegalArgumentException e) {
			server.getOut().println(e.getMessage());
		}
		return true;
	}

	private Player online(String name) {
		Player player = server.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}
}
