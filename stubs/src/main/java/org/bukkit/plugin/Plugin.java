// Stand-in for the Bukkit server, not Bukkit: what is known of a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
	PluginDescriptionFile getDescription();

	File getDataFolder();

	Logger getLogger();
}
