// Stand-in for the Bukkit server, not Bukkit: a plugin's plugin.yml (name, version, main, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final List<Command> commands = new ArrayList<Command>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> yml = new Yaml().load(in);
		// A missing name, version or main becomes the text "null" in this stub, whereas Bukkit
		// rejects such a plugin.yml with InvalidDescriptionException.
		name = String.valueOf(yml.get("name"));
		version = String.valueOf(yml.get("version"));
		main = String.valueOf(yml.get("main"));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
		if (declared != null) {
			for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
				Map<String, Object> command = entry.getValue() != null ? entry.getValue() : Collections.<String, Object>emptyMap();
				Object aliases = command.get("aliases");
				commands.add(new Command(entry.getKey(), String.valueOf(command.getOrDefault("usage", "")),
						aliases instanceof List ? (List<String>) aliases : aliases != null ? List.of(aliases.toString()) : List.<String>of()));
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public List<Command> getCommands() {
		return commands;
	}
}
