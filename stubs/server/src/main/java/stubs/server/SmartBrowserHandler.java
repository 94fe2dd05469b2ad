/*
 * Stand-in for the vendor's web sites that the Smart Browser (028) reads, under /smartbrowser/:
 * - tool-support/...: Url2.ini, Url3.ini and the licence list of the tool-support site;
 * - <domain>/<locale>/tornadoapi/rest/document/ProductDocuments2: the document web service: checks the
 *   HMAC-SHA256 of the request and answers the documents of data/smartbrowser/documents.json that fit
 *   partNo, family and documentType;
 * - <domain>/<locale>/<path>: the documents and sample-code archives under data/smartbrowser/site/;
 * - news/<locale>/..., contexthelp/<locale>/...: the RSS feeds under data/smartbrowser/, those of en-us for every locale;
 * - search/json and search/html: the keyword search over data/smartbrowser/search.json.
 * In served text files @SITE@ stands for this server's /smartbrowser URL.
 */
package stubs.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public final class SmartBrowserHandler implements HttpHandler {

	static final String CONTEXT = "/smartbrowser/";
	/** id and key every region of the Smart Browser signs its requests with */
	static final String HMAC_ID = "HMAC_ID_PLACEHOLDER";
	static final String HMAC_KEY = "HMAC_KEY_PLACEHOLDER";
	private static final String TORNADO_PATH = "/tornadoapi/rest/document/ProductDocuments2";
	private static final Pattern LOCALE = Pattern.compile("[a-z]{2}-[a-z]{2}");
	/** fields of a document row or search entry: "name": "value" or "name": ["value", ...] */
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[([^\\]]*)\\])");
	private static final Pattern ROW = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final Path data;
	/** Last-Modified of the settings files: the server's start, so a new start is read again */
	private final String started = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));

	public SmartBrowserHandler(Path data) {
		this.data = data.resolve("smartbrowser");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + CONTEXT.substring(0, CONTEXT.length() - 1);
		if (path.startsWith("tool-support/") || path.startsWith("news/") || path.startsWith("contexthelp/")) {
			reply(exchange, data.resolve(path.replaceFirst("^(news|contexthelp)/[^/]+/", "$1/en-us/")), site);
		} else if (path.equals("search/json")) {
			search(exchange, query, site, true);
		} else if (path.equals("search/html")) {
			search(exchange, query, site, false);
		} else {
			// <domain>/<locale>/<path>
			String[] parts = path.split("/", 3);
			if (parts.length == 3 && LOCALE.matcher(parts[1]).matches()) {
				String signed = "/" + parts[1] + "/" + parts[2];
				if (signed.endsWith(TORNADO_PATH)) {
					documents(exchange, signed, query);
				} else {
					reply(exchange, data.resolve("site").resolve(parts[2]), site);
				}
			} else {
				LocalServer.send(exchange, 404, "text/plain", "not found".getBytes());
			}
		}
	}

	/** A file of the data; a HEAD request gets only its size and date. */
	private void reply(HttpExchange exchange, Path file, String site) throws IOException {
		file = file.normalize();
		if (!file.startsWith(data) || !Files.isRegularFile(file)) {
			LocalServer.send(exchange, 404, "text/plain", "not found".getBytes());
			return;
		}
		byte[] body = Files.readAllBytes(file);
		String name = file.getFileName().toString();
		String type = "application/octet-stream";
		if (name.matches(".*\\.(ini|xml|json|html)")) {
			body = new String(body, StandardCharsets.UTF_8).replace("@SITE@", site).getBytes(StandardCharsets.UTF_8);
			type = name.endsWith(".xml") ? "application/rss+xml" : name.endsWith(".json") ? "application/json"
					: name.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
		} else if (name.endsWith(".pdf")) {
			type = "application/pdf";
		} else if (name.endsWith(".zip")) {
			type = "application/zip";
		}
		exchange.getResponseHeaders().set("Last-Modified", started);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		LocalServer.send(exchange, 200, type, body);
	}

	/** The document web service: the rows that fit the request, in its Key/Value form. */
	private void documents(HttpExchange exchange, String signedPath, Map<String, String> query) throws IOException {
		String mac = query.get("mac");
		String ts = query.getOrDefault("ts", "");
		if (!HMAC_ID.equals(query.get("id")) || mac == null || !mac.equals(hmac(HMAC_KEY, signedPath + HMAC_ID + ts))) {
			LocalServer.send(exchange, 403, "text/plain", "bad signature".getBytes());
			return;
		}
		String partNo = query.getOrDefault("partNo", "");
		String family = query.getOrDefault("family", "");
		String documentType = query.getOrDefault("documentType", "");
		List<String> rows = new ArrayList<>();
		Matcher row = ROW.matcher(Files.readString(data.resolve("documents.json")));
		while (row.find()) {
			Map<String, List<String>> fields = fields(row.group());
			String rowPartNo = first(fields, "1");
			boolean fits = !partNo.isEmpty() && !rowPartNo.isEmpty() && partNo.startsWith(rowPartNo)
					&& (family.isEmpty() || fields.getOrDefault("13", List.of()).contains(family))
					&& (documentType.isEmpty() || documentType.equals(first(fields, "3"))
							|| documentType.equals(first(fields, "3") + ": " + first(fields, "4")));
			if (fits) {
				rows.add(row.group());
			}
		}
		String body;
		if (rows.isEmpty()) {
			body = "{\"error\":{\"Key\":[{\"1\":\"message\"}],\"Value\":[{\"1\":\"No result\"}]}}";
		} else {
			body = "{\"document\":{\"Key\":[{\"1\":\"partNo\",\"2\":\"title\",\"3\":\"docTypeLv1\",\"4\":\"docTypeLv2\","
					+ "\"5\":\"docNo\",\"6\":\"docURL\",\"7\":\"pdfFileName\",\"8\":\"issueDate\",\"9\":\"revision\","
					+ "\"10\":\"size\",\"11\":\"note\",\"12\":\"comment\",\"13\":\"familyName\",\"14\":\"function\","
					+ "\"15\":\"appAndTechno\",\"16\":\"relatedProduct\",\"17\":\"zipDownloadSiteURL\",\"18\":\"zipURL\","
					+ "\"19\":\"newExpiredDate\",\"20\":\"updateExpiredDate\"}],\"Value\":[" + String.join(",", rows) + "]}}";
		}
		LocalServer.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The keyword search: the entries whose title or keywords hold the keyword (and of the genre, if one is given). */
	private void search(HttpExchange exchange, Map<String, String> query, String site, boolean json) throws IOException {
		String keyword = query.getOrDefault("keyword", "").toLowerCase();
		String genre = query.getOrDefault("genre", "");
		Set<String> genres = new LinkedHashSet<>();
		List<Map<String, List<String>>> hits = new ArrayList<>();
		Matcher entry = ROW.matcher(Files.readString(data.resolve("search.json")));
		while (entry.find()) {
			Map<String, List<String>> fields = fields(entry.group());
			boolean fits = !keyword.isEmpty() && (first(fields, "title").toLowerCase().contains(keyword)
					|| fields.getOrDefault("keywords", List.of()).stream().anyMatch(k -> k.toLowerCase().contains(keyword)));
			if (fits && (genre.isEmpty() || genre.equals(first(fields, "genre")))) {
				genres.add(first(fields, "genre"));
				hits.add(fields);
			}
		}
		StringBuilder body = new StringBuilder();
		if (json) {
			body.append("{\"specialBoxes\":[");
			genres.forEach(g -> body.append(body.charAt(body.length() - 1) == '[' ? "" : ",").append("{\"type\":\"").append(g).append("\"}"));
			body.append("],\"searchResults\":[");
			hits.forEach(h -> body.append(body.charAt(body.length() - 1) == '[' ? "" : ",").append("{\"title\":\"")
					.append(first(h, "title")).append("\",\"url\":\"").append(first(h, "url")).append("\"}"));
			body.append("]}");
		} else {
			body.append("<html><body><h1>").append(keyword).append("</h1><ul>");
			hits.forEach(h -> body.append("<li><a href=\"").append(first(h, "url")).append("\">").append(first(h, "title")).append("</a></li>"));
			body.append("</ul></body></html>");
		}
		LocalServer.send(exchange, 200, json ? "application/json" : "text/html; charset=UTF-8",
				body.toString().replace("@SITE@", site).getBytes(StandardCharsets.UTF_8));
	}

	static String hmac(String key, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return HexFormat.of().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fields of a document row or search entry. */
	private static Map<String, List<String>> fields(String object) {
		Map<String, List<String>> fields = new HashMap<>();
		Matcher m = FIELD.matcher(object);
		while (m.find()) {
			List<String> values = new ArrayList<>();
			if (m.group(3) != null) {
				values.add(m.group(3));
			} else {
				Matcher s = STRING.matcher(m.group(4));
				while (s.find()) {
					values.add(s.group(1));
				}
			}
			fields.put(m.group(1), values);
		}
		return fields;
	}

	private static String first(Map<String, List<String>> fields, String name) {
		List<String> values = fields.getOrDefault(name, List.of());
		return values.isEmpty() ? "" : values.get(0);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}
}
