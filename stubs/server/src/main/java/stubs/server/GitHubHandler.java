/*
 * Stand-in for GitHub as the download plug-ins call it: release archives (github.com), the tags and commits
 * of the REST API (api.github.com) and raw files (raw.githubusercontent.com), under /github/, /github-api/ and
 * /github-raw/. The repositories are folders data/downloads/<owner>/<name>/: tags.txt lists the tags, newest
 * first, one a line as "<tag> <commit date> <commit message>"; the folder <ref>/ holds the files of a tag or a
 * branch. The release archive of a tag is its folder packed into a tar.gz; "@SERVER@" in a raw file is this
 * server's URL. The git remotes (/github/<owner>/<name>.git) are not served.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class GitHubHandler {

	private GitHubHandler() {
	}

	static void register(HttpServer server, Path data) {
		Path repos = data.resolve("downloads");
		server.createContext("/github/", exchange -> archive(exchange, repos));
		server.createContext("/github-api/repos/", exchange -> api(exchange, repos));
		server.createContext("/github-raw/", exchange -> raw(exchange, repos));
	}

	/** /github/owner/name/releases/download/tag/tag.tar.gz */
	static void archive(HttpExchange exchange, Path repos) throws IOException {
		String[] p = parts(exchange, "/github/");
		Path tree = p.length == 6 && p[2].equals("releases") && p[3].equals("download") && p[5].equals(p[4] + ".tar.gz")
				? resolve(repos, p[0], p[1], p[4]) : null;
		if (tree == null || !Files.isDirectory(tree)) {
			notFound(exchange);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes); Stream<Path> files = Files.walk(tree)) {
			for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
				byte[] content = Files.readAllBytes(file);
				gzip.write(tarHeader(tree.relativize(file).toString().replace('\\', '/'), content.length));
				gzip.write(content);
				gzip.write(new byte[(512 - content.length % 512) % 512]);
			}
			gzip.write(new byte[1024]);
		}
		// Answers 200 with the archive; GitHub answers a release download with a redirect to where
		// the asset is stored.
		LocalServer.send(exchange, 200, "application/gzip", bytes.toByteArray());
	}

	/** A ustar header of a plain file. */
	static byte[] tarHeader(String name, long size) {
		byte[] header = new byte[512];
		put(header, 0, name);
		put(header, 100, "0000644");
		put(header, 108, "0000000");
		put(header, 116, "0000000");
		put(header, 124, String.format("%011o", size));
		put(header, 136, String.format("%011o", 0L));
		put(header, 148, "        ");
		header[156] = '0';
		put(header, 257, "ustar");
		put(header, 263, "00");
		int sum = 0;
		for (byte b : header) {
			sum += b & 0xff;
		}
		put(header, 148, String.format("%06o", sum));
		header[154] = 0;
		return header;
	}

	private static void put(byte[] header, int offset, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, header, offset, bytes.length);
	}

	/** /github-api/repos/owner/name/tags?per_page=N&amp;page=P and /github-api/repos/owner/name/commits/tag */
	static void api(HttpExchange exchange, Path repos) throws IOException {
		String[] p = parts(exchange, "/github-api/repos/");
		Path tags = p.length >= 3 ? resolve(repos, p[0], p[1], "tags.txt") : null;
		if (tags == null || !Files.isRegularFile(tags)) {
			notFound(exchange);
			return;
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/github-api/repos/" + p[0] + "/" + p[1];
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(tags)) {
			if (!line.isBlank()) {
				lines.add(line.trim().split(" ", 3));
			}
		}
		StringBuilder json = new StringBuilder();
		if (p.length == 3 && p[2].equals("tags")) {
			int perPage = query(exchange, "per_page", 30);
			int page = query(exchange, "page", 1);
			json.append('[');
			// per_page is taken with no upper bound, and no Link header tells of more pages;
			// GitHub caps per_page at 100 and sends one.
			for (int n = (page - 1) * perPage; n >= 0 && n < Math.min(lines.size(), page * perPage); n++) {
				String tag = lines.get(n)[0];
				// Each tag has only name, zipball_url and commit.url; GitHub's also carry
				// tarball_url, node_id and commit.sha.
				json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(quote(tag))
						.append(",\"zipball_url\":").append(quote(base + "/zipball/" + tag))
						.append(",\"commit\":{\"url\":").append(quote(base + "/commits/" + tag)).append("}}");
			}
			json.append(']');
		} else if (p.length == 4 && p[2].equals("commits")) {
			for (String[] line : lines) {
				// Only a tag from tags.txt matches, and only the author date and message are
				// given; GitHub takes any branch, tag or SHA and answers the whole commit.
				if (line[0].equals(p[3])) {
					json.append("{\"commit\":{\"author\":{\"date\":").append(quote(line.length > 1 ? line[1] : ""))
							.append("},\"message\":").append(quote(line.length > 2 ? line[2] : "")).append("}}");
				}
			}
		}
		if (json.isEmpty()) {
			notFound(exchange);
			return;
		}
		LocalServer.send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** /github-raw/owner/name/ref/path */
	static void raw(HttpExchange exchange, Path repos) throws IOException {
		String[] p = parts(exchange, "/github-raw/");
		Path file = p.length >= 4 ? resolve(repos, String.join("/", p)) : null;
		if (file == null || !Files.isRegularFile(file)) {
			notFound(exchange);
			return;
		}
		String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
		// readString fails on bytes that are not UTF-8, so only text files are served; GitHub's
		// raw host serves any file unchanged.
		String text = Files.readString(file, StandardCharsets.UTF_8).replace("@SERVER@", server);
		LocalServer.send(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String[] parts(HttpExchange exchange, String context) {
		String path = exchange.getRequestURI().getPath().substring(context.length());
		return path.isEmpty() ? new String[0] : path.split("/");
	}

	/** The file below the repositories' folder, or null when the path leaves it. */
	private static Path resolve(Path repos, String... names) {
		Path file = repos.resolve(String.join("/", names)).normalize();
		return file.startsWith(repos) ? file : null;
	}

	private static int query(HttpExchange exchange, String name, int otherwise) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
				return Integer.parseInt(kv[1]);
			}
		}
		return otherwise;
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		LocalServer.send(exchange, 404, "application/json", "{\"message\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8));
	}
}
