// Stand-in for the update servers (dev.bukkit.org file feeds and the curseforge servermods API), not
// those services: serves the files of a local folder to whatever host a request names. The plugin
// server's JVM reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	private final File folder;
	private final HttpServer http;

	/** Listens on 127.0.0.1:port (0 picks a free port) and serves folder/SLUG and folder/ID. */
	public UpdateServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Update stand-in on 127.0.0.1:" + server.getPort() + ", serving " + args[1]);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] body = null;
		String type = "application/octet-stream";
		if (path.startsWith("/bukkit-plugins/") && path.endsWith("/files.rss")) {
			String slug = path.substring("/bukkit-plugins/".length(), path.length() - "/files.rss".length());
			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>" + xml(slug) + "</title>\n");
			List<File> files = files(slug);
			files.sort(Comparator.comparingLong(File::lastModified).reversed());
			for (File file : files) {
				rss.append("<item><title>").append(xml(baseName(file))).append("</title><link>").append(xml(link(host, slug, file))).append("</link></item>\n");
			}
			body = rss.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
			type = "application/rss+xml";
		} else if (path.equals("/servermods/files") && query != null && query.startsWith("projectIds=")) {
			String id = query.substring("projectIds=".length());
			JSONArray list = new JSONArray();
			List<File> files = files(id);
			files.sort(Comparator.comparingLong(File::lastModified));
			for (File file : files) {
				// Each entry carries only name, fileName and downloadUrl, while the servermods API
				// also sends fields such as releaseType, gameVersion and md5 for each file.
				JSONObject entry = new JSONObject();
				entry.put("name", baseName(file));
				entry.put("fileName", file.getName());
				entry.put("downloadUrl", link(host, id, file));
				list.add(entry);
			}
			body = list.toJSONString().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.startsWith("/files/")) {
			File file = new File(folder, path.substring("/files/".length()));
			if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private List<File> files(String dir) {
		File[] files = new File(folder, dir).listFiles(File::isFile);
		return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
	}

	private static String baseName(File file) {
		String name = file.getName();
		return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	private static String link(String host, String dir, File file) {
		return host + "/files/" + dir + "/" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
