package net.cyteto.plugins.glacystaffchat;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the plugin's dev.bukkit.org files feed. The first item is the newest file: its title, with
 * all but digits and dots removed, is the version, and its link is where to get it.
 */
public class GlacyUpdateChecker {
	private GlacyStaffChat plugin;
	private String url;
	private String version;
	private String link;

	public GlacyUpdateChecker(GlacyStaffChat plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}

	// True when the newest file's version differs from plugin.yml's; any failure logs one warning and gives false
	public boolean updateNeeded() {
		try (InputStream input = new URL(url).openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getElementsByTagName("item").item(0);
			version = item.getElementsByTagName("title").item(0).getTextContent().replaceAll("[^\\d.]", "");
			link = item.getElementsByTagName("link").item(0).getTextContent();
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			plugin.getLogger().warning("Could not check for updates: " + e);
			return false;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}
}
