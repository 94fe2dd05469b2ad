/*
 * Stand-in: the local replacement of the web services the plug-ins call (document and download sites, GitHub,
 * the cloud GraphQL service, the manual catalog). It serves on 127.0.0.1 what the callers need, from files
 * under stubs/server/data and from the handlers beside this class; each handler names what it stands in for.
 */
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LocalServer {

	private LocalServer() {
	}

	/** Starts the server on the given port (0: any free one) and answers it. */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/files/", exchange -> serveFile(exchange, data));
		server.createContext("/r365/", new R365Handler(data.resolve("r365")));
		GitHubHandler.register(server, data);
		server.createContext(SmartBrowserHandler.CONTEXT, new SmartBrowserHandler(data));
		server.createContext(SmartManualHandler.CONTEXT, new SmartManualHandler(data.resolve("smartmanual")));
		server.start();
		return server;
	}

	/** Serves data/&lt;path below /files/&gt; as it is. */
	static void serveFile(HttpExchange exchange, Path data) throws IOException {
		Path file = data.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
		if (!file.startsWith(data) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "not found".getBytes());
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
		start(port, data);
		System.out.println("local server on http://127.0.0.1:" + port);
	}
}
