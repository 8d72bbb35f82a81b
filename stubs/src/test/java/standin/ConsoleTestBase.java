package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the plugins' tests: a stand-in server in a temporary folder that loads the module's built
 * classes (target/classes, plugin.yml included) and is driven line by line as at its console.
 */
public abstract class ConsoleTestBase {
	@TempDir
	protected File folder;
	private final String plugin;
	private final String config;
	private final String[] joins;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Console console;

	/** The server starts on the first run with this config.yml (none when null), then these join lines. */
	protected ConsoleTestBase(String plugin, String config, String... joins) {
		this.plugin = plugin;
		this.config = config;
		this.joins = joins;
	}

	/** Writes config.yml into the data folder first when one is given; returns what enabling printed. */
	protected String start(String config) throws IOException {
		if (config != null) {
			write("plugins/" + plugin + "/config.yml", config);
		}
		console = new Console(folder, new PrintStream(out, true, StandardCharsets.UTF_8), List.of(new File("target/classes")));
		String enabled = out.toString(StandardCharsets.UTF_8);
		run(joins);
		return enabled;
	}

	/** Returns what the lines printed. */
	protected String run(String... lines) throws IOException {
		if (console == null) {
			start(config);
		}
		out.reset();
		for (String line : lines) {
			console.run(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	protected String config() throws IOException {
		return read("plugins/" + plugin + "/config.yml");
	}

	protected String read(String path) throws IOException {
		return Files.readString(new File(folder, path).toPath());
	}

	protected void write(String path, String text) throws IOException {
		new File(folder, path).getParentFile().mkdirs();
		Files.writeString(new File(folder, path).toPath(), text);
	}

	protected static void has(String said, String... lines) {
		for (String line : lines) {
			assertTrue(said.contains(line + "\n"), () -> "no \"" + line + "\" in:\n" + said);
		}
	}

	/** Starts the update stand-in on a free loopback port, serving these files, and makes it this JVM's HTTP proxy. */
	protected static UpdateServer serveUpdates(File updates, String... files) throws IOException {
		for (String file : files) {
			new File(updates, file).getParentFile().mkdirs();
			Files.writeString(new File(updates, file).toPath(), file);
		}
		UpdateServer server = new UpdateServer(0, updates);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Calls with this JVM's HTTP proxy at a closed port, as with no network. */
	protected static String offline(Callable<String> call) throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			return call.call();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
