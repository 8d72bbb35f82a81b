// Stand-in for the Bukkit server, not Bukkit: the base of every plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private File file;
	private URLClassLoader loader;
	private YamlConfiguration config;
	private boolean enabled;

	/** Called by the PluginManager right after the main class is created. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file, URLClassLoader loader) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
		this.loader = loader;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public Server getServer() {
		return server;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	/** The plugin's jar, or its classes folder. */
	protected File getFile() {
		return file;
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	/** plugins/NAME/config.yml, with the jar's own config.yml as its defaults. */
	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		URL defaults = loader.findResource("config.yml");
		if (defaults != null) {
			try (InputStream in = defaults.openStream()) {
				config.setDefaults(YamlConfiguration.loadConfiguration(in));
			} catch (IOException e) {
				getLogger().log(Level.SEVERE, "Could not read the jar's config.yml", e);
			}
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	/** Copies the jar's config.yml into the data folder, only when no config.yml is there yet. */
	public void saveDefaultConfig() {
		File target = new File(dataFolder, "config.yml");
		URL resource = loader.findResource("config.yml");
		// When the jar holds no config.yml this stub returns without a word, unlike Bukkit, whose
		// saveDefaultConfig goes through saveResource and throws IllegalArgumentException for a
		// missing embedded resource.
		if (target.exists() || resource == null) {
			return;
		}
		try (InputStream in = resource.openStream()) {
			dataFolder.mkdirs();
			Files.copy(in, target.toPath());
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}
}
