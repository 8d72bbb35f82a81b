package net.cyteto.plugins.glacystaffchat;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Asks the curseforge servermods API for the project's files, which it lists oldest first, and
 * keeps the last one's name and download link. With UpdateType.DEFAULT a newer file is downloaded
 * into the update folder beside the plugins, under the name of the running plugin's file.
 */
public class Updater {

	/**
	 * DEFAULT checks and downloads a newer file. NO_DOWNLOAD only checks.
	 */
	public static enum UpdateType {

		DEFAULT, NO_DOWNLOAD

	}

	private String latestName;
	private String latestFileLink;

	/**
	 * Runs the check at once. Any failure logs one warning and leaves getLatestName() null.
	 */
	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {

		try {

			JSONArray files;
			try (Reader reader = new InputStreamReader(new URL("http://api.curseforge.com/servermods/files?projectIds=" + id).openStream(), StandardCharsets.UTF_8)) {
				files = (JSONArray) JSONValue.parse(reader);
			}

			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			String name = (String) latest.get("name");
			String link = (String) latest.get("downloadUrl");

			if (type == UpdateType.DEFAULT && GlacyStaffChat.shouldUpdate(plugin.getDescription().getVersion(), name.replaceAll("[^\\d.]", ""))) {
				File target = new File(new File(plugin.getDataFolder().getParentFile(), "update"), file.getName());
				target.getParentFile().mkdirs();
				try (InputStream in = new URL(link).openStream()) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				if (announce) {
					plugin.getLogger().info("Downloaded " + name + " into " + target.getPath());
				}
			}

			latestName = name;
			latestFileLink = link;

		} catch (Exception e) {
			plugin.getLogger().warning("Could not check for updates: " + e);
		}

	}

	public String getLatestName() {
		return latestName;
	}

	public String getLatestFileLink() {
		return latestFileLink;
	}

}
