// Stand-in for the Bukkit server, not Bukkit: loads plugins, enables and disables them, and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record RegisteredListener(Plugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<RegisteredListener> listeners = new ArrayList<RegisteredListener>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/** Reads plugin.yml from a plugin jar or classes folder and creates its main class; the plugin is not enabled yet. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		PluginClassLoader loader = new PluginClassLoader(file);
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IOException(file + " holds no plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(server.getFolder(), "plugins/" + description.getName()), file, loader);
		plugins.add(plugin);
		return plugin;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	public Plugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getDescription().getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	public void enablePlugin(Plugin plugin) {
		try {
			Logger.getLogger("Minecraft").info("Enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getName(), e);
			disablePlugin(plugin);
		}
	}

	/** Runs onDisable and drops the plugin's listeners; its commands then answer that it is disabled. */
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
		listeners.removeIf(registered -> registered.plugin() == plugin);
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : plugins) {
			disablePlugin(plugin);
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterCount() == 1) {
				method.setAccessible(true);
				listeners.add(new RegisteredListener(plugin, listener, method, handler.priority()));
			}
		}
	}

	/** Runs every handler that takes this event, LOWEST priority first and MONITOR last. */
	public <T> T callEvent(T event) {
		List<RegisteredListener> sorted = new ArrayList<RegisteredListener>(listeners);
		sorted.sort(Comparator.comparing(RegisteredListener::priority));
		for (RegisteredListener registered : sorted) {
			if (registered.method().getParameterTypes()[0].isInstance(event)) {
				try {
					registered.method().invoke(registered.listener(), event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
							+ registered.plugin().getDescription().getName(), e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		return event;
	}

	/** Looks in the plugin's own jar or folder first, so each server gets its own copy of the plugin's classes and statics. */
	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader(File file) throws IOException {
			super(new URL[] { file.toURI().toURL() }, PluginManager.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
					loaded = findClass(name);
				}
				return loaded != null ? loaded : super.loadClass(name, resolve);
			}
		}
	}
}
