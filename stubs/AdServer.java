package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the ad network's ad server, which is not rebuilt here. It listens on
 * 127.0.0.1 only and answers GET /KIND with the file KIND.json or KIND.xml from its folder, with
 * its own address put in for each {{server}}, so that the report and tracker URLs in the ads come
 * back to it. Any other path (a report, a tracker, a page) gets "ok". It prints each request.
 *
 * Run it alone: java stubs/AdServer.java [port] [folder]
 */
public final class AdServer {
	private final HttpServer server;
	private final Path folder;
	private final List<String> requests = new CopyOnWriteArrayList<>();

	public AdServer(Path folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to give the SDK, such as http://127.0.0.1:8080. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The path and query of each request so far, in order. */
	public List<String> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String target = exchange.getRequestURI().toString();
		requests.add(target);
		System.out.println("ad server: " + exchange.getRequestMethod() + " " + target + " (country "
				+ exchange.getRequestHeaders().getFirst("X-Country") + ")");
		String kind = exchange.getRequestURI().getPath().substring(1);
		String body = "ok";
		String type = "text/plain";
		if (kind.matches("[a-z0-9]+")) {
			for (String ending : new String[] { "json", "xml" }) {
				Path file = folder.resolve(kind + "." + ending);
				if (Files.isRegularFile(file)) {
					body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{{server}}", address());
					type = "application/" + ending;
				}
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs");
		AdServer server = new AdServer(folder, port);
		System.out.println("ad server stand-in listening on " + server.address());
	}
}
