/*
 * Stand-in for the manual catalog and download site of the Smart Manual (033), under /smartmanual/:
 * - smart-manuals.json: the package catalog (data/smartmanual/smart-manuals.json);
 * - <FOLDER>_<lang>.zip: the package of a manual database, zipped on request from data/smartmanual/<FOLDER>/;
 * - any other file of data/smartmanual/ as it is (the licence page).
 * In served text files @BASE@ stands for this server's URL.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class SmartManualHandler implements HttpHandler {

	static final String CONTEXT = "/smartmanual/";

	private final Path data;

	SmartManualHandler(Path data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		Path file = data.resolve(name).normalize();
		if (name.endsWith(".zip")) {
			Path folder = data.resolve(name.substring(0, name.lastIndexOf('_'))).normalize();
			if (folder.startsWith(data) && Files.isDirectory(folder)) {
				LocalServer.send(exchange, 200, "application/zip", zip(folder));
				return;
			}
		} else if (file.startsWith(data) && Files.isRegularFile(file)) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			String text = Files.readString(file).replace("@BASE@", base);
			LocalServer.send(exchange, 200, name.endsWith(".json") ? "application/json" : "text/html; charset=UTF-8",
					text.getBytes(StandardCharsets.UTF_8));
			return;
		}
		LocalServer.send(exchange, 404, "text/plain", "not found".getBytes());
	}

	private static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> list = Files.list(folder)) {
			for (Path f : list.sorted().toList()) {
				zip.putNextEntry(new ZipEntry(f.getFileName().toString()));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
