/*
 * Stand-in for the Velrator 365 cloud service under /r365/: the OAuth authorize/token endpoints with a
 * plain sign-in (visiting the authorize URL signs in; nothing else does), the action-wait long poll,
 * the global and per-workspace GraphQL gateways answering the operations the client sends from an
 * in-memory store that the mutations change, the file upload/download, the web-socket token and the
 * session validator. The store starts from data/r365/seed.json.
 */
package stubs.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

@SuppressWarnings("unchecked")
public final class R365Handler implements HttpHandler {

	private static final long TOKEN_LIFETIME_S = 3600;
	private static final long AWAIT_TIMEOUT_S = 280;

	/** A token holder: null workspace for a global token. */
	private record Grant(String workspaceId, long expiresAt) {
	}

	/** Per workspace: the data the GraphQL operations read and change. */
	private static final class WorkspaceData {
		Map<String, Object> library = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> solutions = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();
		final Map<String, Map<String, Object>> models = new LinkedHashMap<>();
		final Map<String, byte[]> files = new ConcurrentHashMap<>();
	}

	private final ExecutorService executor = Executors.newVirtualThreadPerTaskExecutor();
	private final List<Map<String, Object>> workspaces = new ArrayList<>();
	private final Map<String, WorkspaceData> data = new HashMap<>();
	private final List<Object> libraryComponents;
	private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
	/** authorization code -> PKCE challenge */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	/** state -> authorization code, completed by the sign-in */
	private final Map<String, CompletableFuture<String>> signIns = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(100);

	public R365Handler(Path dataDir) throws IOException {
		Map<String, Object> seed = (Map<String, Object>) R365Json.parse(Files.readString(dataDir.resolve("seed.json")));
		libraryComponents = (List<Object>) seed.get("sysLibSoftwareComponents");
		Map<String, Object> seedData = (Map<String, Object>) seed.get("workspaceData");
		for (Object o : (List<Object>) seed.get("workspaces")) {
			Map<String, Object> ws = (Map<String, Object>) o;
			workspaces.add(ws);
			WorkspaceData wd = new WorkspaceData();
			data.put((String) ws.get("workspaceId"), wd);
			Map<String, Object> s = (Map<String, Object>) seedData.get(ws.get("workspaceId"));
			if (s == null) {
				continue;
			}
			wd.library = (Map<String, Object>) s.get("library");
			((List<Map<String, Object>>) s.get("solutions")).forEach(x -> wd.solutions.put((String) x.get("id"), x));
			((List<Map<String, Object>>) s.get("softwareProjects")).forEach(x -> wd.projects.put((String) x.get("id"), x));
			((List<Map<String, Object>>) s.get("systemModels")).forEach(x -> wd.models.put((String) x.get("id"), x));
			for (Map.Entry<String, Object> f : ((Map<String, Object>) s.get("files")).entrySet()) {
				wd.files.put(f.getKey(), Files.readAllBytes(dataDir.resolve((String) f.getValue())));
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) {
		// answered on a thread of its own, so that a long poll does not hold up the server
		executor.execute(() -> {
			try (exchange) {
				route(exchange);
			} catch (Exception e) {
				try {
					reply(exchange, 500, "text/plain", String.valueOf(e));
				} catch (IOException ignored) {
					// the client is gone
				}
			}
		});
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/r365".length());
		System.out.println("r365: " + ex.getRequestMethod() + " " + path);
		String[] seg = path.split("/");
		if (path.matches("/auth(-gov)?/connect/authorize")) {
			authorize(ex);
		} else if (path.matches("/auth(-gov)?/connect/token")) {
			token(ex);
		} else if (path.equals("/actionwait/await")) {
			await(ex);
		} else if (path.equals("/napi/gateway/graphql")) {
			graphQl(ex, null);
		} else if (path.matches("/ws/[^/]+/svc/napi/gateway/graphql")) {
			graphQl(ex, seg[2]);
		} else if (path.matches("/ws/[^/]+/svc/napi/files/File/Upload")) {
			upload(ex, seg[2]);
		} else if (path.matches("/ws/[^/]+/files/[^/]+")) {
			WorkspaceData wd = data.get(seg[2]);
			byte[] file = wd == null ? null : wd.files.get(seg[4]);
			reply(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
		} else if (path.matches("/ws/[^/]+/websocket/api/authorization/token")) {
			boolean ok = isWorkspaceToken(token(ex.getRequestHeaders().getFirst("Authorization")), seg[2]);
			reply(ex, ok ? 200 : 401, "application/json", ok ? json(Map.of("AccessToken", UUID.randomUUID().toString())) : "");
		} else if (path.equals("/sessionvalidator/account/validate")) {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (valid(q.get("val")) == null) {
				reply(ex, 401, "text/plain", "invalid session");
			} else {
				ex.getResponseHeaders().set("Location", q.get("returnUrl"));
				reply(ex, 302, "text/plain", "");
			}
		} else if (ex.getRequestMethod().equals("GET")) {
			// solution picker, portal pages: a plain page
			reply(ex, 200, "text/html", "<html><body><h1>Velrator 365 (local stand-in)</h1><p>" + path + "</p></body></html>");
		} else {
			reply(ex, 404, "text/plain", "not found");
		}
	}

	// ---- sign-in and tokens

	/** The plain sign-in: visiting the authorize URL signs the user in and hands the state a code. */
	private void authorize(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String state = q.get("state");
		// Only state and code_challenge are required, and the answer is a page rather than a
		// redirect; an OAuth 2.0 authorization endpoint also requires client_id and response_type
		// and returns the code by redirecting to the client's redirect URI.
		if (state == null || q.get("code_challenge") == null) {
			reply(ex, 400, "text/plain", "state and code_challenge required");
			return;
		}
		String code = UUID.randomUUID().toString();
		// code_challenge_method is not read, and the token endpoint always checks the challenge as
		// S256; under PKCE a request without a method means plain.
		codes.put(code, q.get("code_challenge"));
		signIns.computeIfAbsent(state, s -> new CompletableFuture<>()).complete(code);
		reply(ex, 200, "text/html", "<html><body>Signed in to Velrator 365 (local stand-in). Return to the IDE.</body></html>");
	}

	private void await(HttpExchange ex) throws IOException {
		String state = (String) ((Map<String, Object>) R365Json.parse(body(ex))).get("token");
		CompletableFuture<String> signIn = signIns.computeIfAbsent(state, s -> new CompletableFuture<>());
		Map<String, Object> result = new LinkedHashMap<>();
		try {
			String code = signIn.get(AWAIT_TIMEOUT_S, TimeUnit.SECONDS);
			signIns.remove(state);
			result.put("actionResult", "Success");
			result.put("data", Map.of("code", code, "state", state, "scope", "openid offline_access"));
		} catch (TimeoutException e) {
			result.put("actionResult", "Timeout");
			result.put("data", Map.of("error", "timeout"));
		} catch (Exception e) {
			result.put("actionResult", "Error");
			result.put("data", Map.of("error", String.valueOf(e)));
		}
		reply(ex, 200, "application/json", json(result));
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> f = form(body(ex));
		String grantType = String.valueOf(f.get("grant_type"));
		String workspaceId = null;
		switch (grantType) {
			case "authorization_code" -> {
				String challenge = f.get("code") == null ? null : codes.remove(f.get("code"));
				// The code is checked only against the PKCE verifier: client_id and redirect_uri
				// are not read, though OAuth 2.0 requires redirect_uri to match when the
				// authorization request gave one.
				if (challenge == null || !challenge.equals(s256(f.get("code_verifier")))) {
					error(ex, "invalid_grant");
					return;
				}
			}
			case "refresh_token" -> {
				Grant old = f.get("refresh_token") == null ? null : refreshTokens.remove(f.get("refresh_token"));
				if (old == null) {
					error(ex, "invalid_grant");
					return;
				}
				workspaceId = old.workspaceId();
			}
			case "urn:ietf:params:oauth:grant-type:token-exchange" -> {
				// subject_token_type is not read, and the answer below carries no
				// issued_token_type, though OAuth 2.0 token exchange requires both.
				Grant subject = valid(f.get("subject_token"));
				if (subject == null || subject.workspaceId() != null) {
					error(ex, "invalid_grant");
					return;
				}
				String scope = String.valueOf(f.get("scope"));
				for (Map<String, Object> ws : workspaces) {
					if (scope.contains("a365:workspace:" + ws.get("authId"))) {
						workspaceId = (String) ws.get("workspaceId");
					}
				}
			}
			default -> {
				error(ex, "unsupported_grant_type");
				return;
			}
		}
		Grant grant = new Grant(workspaceId, System.currentTimeMillis() + TOKEN_LIFETIME_S * 1000);
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, grant);
		refreshTokens.put(refresh, grant);
		reply(ex, 200, "application/json", json(Map.of("access_token", access, "refresh_token", refresh,
				"expires_in", TOKEN_LIFETIME_S, "token_type", "Bearer")));
	}

	private void error(HttpExchange ex, String error) throws IOException {
		reply(ex, 400, "application/json", json(Map.of("error", error)));
	}

	private static String s256(String verifier) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Grant valid(String token) {
		Grant grant = token == null ? null : accessTokens.get(token);
		return grant != null && grant.expiresAt() > System.currentTimeMillis() ? grant : null;
	}

	private boolean isWorkspaceToken(String token, String workspaceId) {
		Grant grant = valid(token);
		return grant != null && workspaceId.equals(grant.workspaceId());
	}

	private static String token(String authorization) {
		return authorization == null ? null : authorization.substring(authorization.indexOf(' ') + 1);
	}

	// ---- files

	private void upload(HttpExchange ex, String workspaceId) throws IOException {
		if (!isWorkspaceToken(ex.getRequestHeaders().getFirst("token"), workspaceId)) {
			reply(ex, 401, "text/plain", "unauthorized");
			return;
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
		int end = body.indexOf("\r\n" + boundary, start);
		if (start < 4 || end < 0) {
			reply(ex, 400, "text/plain", "no file part");
			return;
		}
		String fileId = UUID.randomUUID().toString();
		data.get(workspaceId).files.put(fileId, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		reply(ex, 200, "text/plain", fileId);
	}

	// ---- GraphQL

	private void graphQl(HttpExchange ex, String workspaceId) throws IOException {
		String token = token(ex.getRequestHeaders().getFirst("Authorization"));
		Grant grant = valid(token);
		if (grant == null || (workspaceId == null ? grant.workspaceId() != null : !workspaceId.equals(grant.workspaceId()))) {
			reply(ex, 401, "application/json", json(Map.of("errors", List.of(Map.of("message", "Unauthorized")))));
			return;
		}
		Map<String, Object> request = (Map<String, Object>) R365Json.parse(body(ex));
		Map<String, Object> selection;
		try {
			// Aliases, fragments, directives and a document of several operations make this parse
			// fail with a syntax error, while a GraphQL server accepts all of them.
			selection = Selection.parse((String) request.get("query"));
		} catch (IllegalArgumentException e) {
			reply(ex, 400, "application/json", json(Map.of("errors", List.of(Map.of("message", e.getMessage())))));
			return;
		}
		Map<String, Object> variables = request.get("variables") == null ? Map.of() : (Map<String, Object>) request.get("variables");
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		Map<String, Object> result = new LinkedHashMap<>();
		Map<String, Object> answer = new LinkedHashMap<>();
		try {
			synchronized (this) {
				for (Map.Entry<String, Object> field : selection.entrySet()) {
					Object value = workspaceId == null ? global(field.getKey(), base)
							: resolve(field.getKey(), variables, data.get(workspaceId), workspaceId, base);
					result.put(field.getKey(), Selection.project(value, (Map<String, Object>) field.getValue()));
				}
			}
			answer.put("data", result);
		} catch (IllegalArgumentException e) {
			// One failing field drops the whole data to null, whereas a GraphQL server keeps the
			// other fields' results and nulls only as far up as non-null types force it; changes
			// made to the store by fields run before the failure stay.
			answer.put("data", null);
			answer.put("errors", List.of(Map.of("message", e.getMessage())));
		}
		reply(ex, 200, "application/json", json(answer));
	}

	private Object global(String field, String base) {
		if (!field.equals("desWorkspaceInfos")) {
			throw new IllegalArgumentException("Cannot query field \"" + field + "\" on the global gateway");
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> ws : workspaces) {
			Map<String, Object> out = new LinkedHashMap<>(ws);
			out.put("url", base + "/r365/ws/" + ws.get("workspaceId") + "/");
			out.put("location", Map.of("apiServiceUrl", base + "/r365/ws/" + ws.get("workspaceId") + "/api/"));
			list.add(out);
		}
		return list;
	}

	private Object resolve(String field, Map<String, Object> v, WorkspaceData wd, String workspaceId, String base) {
		// Arguments written in the query are skipped by Selection, so inputs come only from
		// variables of fixed names (input, id, solId, sftProjectId, fileId, version and so on),
		// whatever names the query binds; a GraphQL server binds each argument to the variable the
		// query names or to its inline value.
		Map<String, Object> input = v.get("input") instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
		switch (field) {
			case "desLibrary":
				return wd.library;
			case "solSolutions":
				return wd.solutions.values().stream().map(s -> solutionOut(wd, s)).toList();
			case "solCreateSolution":
				return Map.of("data", solutionOut(wd, createSolution(wd, workspaceId, (String) input.get("name"),
						(String) input.get("description"), (String) input.get("folderId"))));
			case "solLinkItemToSolution":
				return Map.of("isSuccess", link(wd, (String) input.get("solutionId"), (String) input.get("itemId")));
			case "solLinkItemsToSolution": {
				boolean ok = true;
				for (Object item : (List<Object>) input.get("itemIds")) {
					ok &= link(wd, (String) input.get("solutionId"), (String) item);
				}
				return Map.of("isSuccess", ok);
			}
			case "solBldScaffoldingByConfiguration": {
				Map<String, Object> s = createSolution(wd, workspaceId, (String) input.get("name"), null, null);
				link(wd, (String) s.get("id"), (String) input.get("softwareProjectId"));
				return Map.of("jobId", "job-" + ids.incrementAndGet());
			}
			case "solBldCreateSolution": {
				Map<String, Object> project = project(wd, (String) v.get("sftProjectId"));
				Map<String, Object> s = createSolution(wd, workspaceId, (String) project.get("name"), null, project.get("folderId"));
				link(wd, (String) s.get("id"), (String) project.get("id"));
				if (Boolean.TRUE.equals(v.get("createEsd"))) {
					addEsd(s);
				}
				return Map.of("solutionId", s.get("id"));
			}
			case "solBldLinkSolution": {
				Map<String, Object> s = wd.solutions.get(v.get("solId"));
				if (s == null || !link(wd, (String) v.get("solId"), (String) v.get("sftProjectId"))) {
					throw new IllegalArgumentException("No such solution or software project");
				}
				if (Boolean.TRUE.equals(v.get("createEsd")) && ((List<Object>) s.get("esdDocuments")).isEmpty()) {
					addEsd(s);
				}
				return Map.of("solutionId", s.get("id"));
			}
			case "sftSoftwareProjects":
				return wd.projects.values().stream().map(R365Handler::projectOut).toList();
			case "sftSoftwareProjectById":
				return wd.projects.containsKey(v.get("id")) ? projectOut(wd.projects.get(v.get("id"))) : null;
			case "sftSoftwareCreateProject": {
				Map<String, Object> p = new LinkedHashMap<>();
				p.put("id", "a365:" + workspaceId + "/software:project/" + ids.incrementAndGet());
				p.put("name", input.get("name"));
				p.put("description", input.get("description"));
				p.put("repositoryUrl", "EXTERNAL".equals(input.get("repositoryType")) ? input.get("url")
						: base + "/r365/ws/" + workspaceId + "/git/" + input.get("name") + ".git");
				p.put("folderId", input.get("folderId"));
				p.put("customProperties", new ArrayList<>(input.get("customProperties") == null ? List.of() : (List<Object>) input.get("customProperties")));
				p.put("parentSolutions", new ArrayList<>());
				wd.projects.put((String) p.get("id"), p);
				return Map.of("data", projectOut(p));
			}
			case "sftSoftwareUpdateProject": {
				Map<String, Object> p = project(wd, (String) input.get("id"));
				p.put("name", input.get("name"));
				p.put("repositoryUrl", input.get("url"));
				p.put("folderId", input.get("folderId"));
				return Map.of("data", projectOut(p));
			}
			case "sftSoftwareCreateProjectCustomProperties", "sftSoftwareUpdateProjectCustomProperties": {
				Map<String, Object> p = project(wd, (String) input.get("id"));
				List<Object> properties = (List<Object>) p.get("customProperties");
				for (Object o : (List<Object>) input.get("customProperties")) {
					Map<String, Object> property = (Map<String, Object>) o;
					Map<String, Object> existing = properties.stream().map(x -> (Map<String, Object>) x)
							.filter(x -> x.get("key").equals(property.get("key"))).findFirst().orElse(null);
					boolean create = field.startsWith("sftSoftwareCreate");
					if (create == (existing != null)) {
						throw new IllegalArgumentException("Custom property " + property.get("key") + (create ? " exists" : " does not exist"));
					}
					if (create) {
						properties.add(new LinkedHashMap<>(property));
					} else {
						existing.put("value", property.get("value"));
					}
				}
				return projectOut(p);
			}
			case "sysLibSoftwareComponents":
				return libraryComponents;
			case "sysSdmSystemModelById": {
				Map<String, Object> m = wd.models.get(v.get("id"));
				if (m == null) {
					return null;
				}
				List<Map<String, Object>> versions = (List<Map<String, Object>>) m.get("versions");
				return Map.of("id", m.get("id"), "name", m.get("name"), "latestVersion",
						versions.isEmpty() ? Map.of() : versionOut(versions.getLast(), workspaceId, base));
			}
			case "sysSdmSystemModelVersionById":
				for (Map<String, Object> m : wd.models.values()) {
					for (Map<String, Object> version : (List<Map<String, Object>>) m.get("versions")) {
						if (version.get("id").equals(v.get("id"))) {
							return versionOut(version, workspaceId, base);
						}
					}
				}
				return null;
			case "sysSdmCreateSystemModelVersion": {
				Map<String, Object> m = wd.models.get(v.get("id"));
				if (m == null || !wd.files.containsKey(v.get("fileId"))) {
					throw new IllegalArgumentException("No such system model or file");
				}
				List<Map<String, Object>> versions = (List<Map<String, Object>>) m.get("versions");
				long number = ((Number) v.get("version")).longValue();
				if (!versions.isEmpty() && number <= ((Number) versions.getLast().get("version")).longValue()) {
					throw new IllegalArgumentException("Version " + number + " is not newer than the latest version");
				}
				Map<String, Object> version = new LinkedHashMap<>();
				version.put("id", ((String) m.get("id")).replace("system-design:sdm", "system-design:sdm-version") + "/v/" + number);
				version.put("name", m.get("name") + " v" + number);
				version.put("version", number);
				version.put("schemaVersion", v.get("schemaVersion"));
				version.put("fileId", v.get("fileId"));
				version.put("tags", v.get("tags"));
				versions.add(version);
				return Map.of("sysSdmSystemModelVersion", versionOut(version, workspaceId, base));
			}
			default:
				// __typename, which a GraphQL server answers on every type, ends here as an
				// unknown field at the top level, and project gives it null when it is selected on
				// a nested object.
				throw new IllegalArgumentException("Cannot query field \"" + field + "\"");
		}
	}

	private Map<String, Object> createSolution(WorkspaceData wd, String workspaceId, String name, String description, Object folderId) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", "a365:" + workspaceId + "/platform:solution/" + ids.incrementAndGet());
		s.put("name", name);
		s.put("description", description);
		s.put("previewUrl", null);
		s.put("folderId", folderId);
		s.put("hardwareProjects", new ArrayList<>());
		s.put("esdDocuments", new ArrayList<>());
		wd.solutions.put((String) s.get("id"), s);
		// each solution has its system design model, without versions at first
		String modelId = ((String) s.get("id")).replace("platform:solution", "system-design:sdm");
		wd.models.put(modelId, new LinkedHashMap<>(Map.of("id", modelId, "name", name + " SDM", "versions", new ArrayList<>())));
		return s;
	}

	private static void addEsd(Map<String, Object> solution) {
		((List<Object>) solution.get("esdDocuments")).add(Map.of("id", UUID.randomUUID().toString(), "name", solution.get("name") + " ESD"));
	}

	private static boolean link(WorkspaceData wd, String solutionId, String projectId) {
		Map<String, Object> p = wd.projects.get(projectId);
		if (p == null || !wd.solutions.containsKey(solutionId)) {
			return false;
		}
		List<Object> parents = (List<Object>) p.get("parentSolutions");
		if (!parents.contains(solutionId)) {
			parents.add(solutionId);
		}
		return true;
	}

	private static Map<String, Object> project(WorkspaceData wd, String id) {
		Map<String, Object> p = wd.projects.get(id);
		if (p == null) {
			throw new IllegalArgumentException("No software project " + id);
		}
		return p;
	}

	private static Map<String, Object> projectOut(Map<String, Object> p) {
		Map<String, Object> out = new LinkedHashMap<>(p);
		out.put("parentSolutions", ((List<Object>) p.get("parentSolutions")).stream().map(id -> Map.of("id", id)).toList());
		return out;
	}

	private static Map<String, Object> solutionOut(WorkspaceData wd, Map<String, Object> s) {
		Map<String, Object> out = new LinkedHashMap<>(s);
		out.put("softwareProjects", wd.projects.values().stream()
				.filter(p -> ((List<Object>) p.get("parentSolutions")).contains(s.get("id"))).map(R365Handler::projectOut).toList());
		return out;
	}

	private static Map<String, Object> versionOut(Map<String, Object> version, String workspaceId, String base) {
		Map<String, Object> out = new LinkedHashMap<>(version);
		out.put("downloadUrl", base + "/r365/ws/" + workspaceId + "/files/" + version.get("fileId"));
		return out;
	}

	/** The selection set of a GraphQL operation: field name -> sub-selection (null for a leaf). */
	static final class Selection {
		private final String text;
		private int pos;

		private Selection(String text) {
			this.text = text;
		}

		static Map<String, Object> parse(String query) {
			Selection s = new Selection(String.valueOf(query));
			while (s.pos < s.text.length() && s.text.charAt(s.pos) != '{') {
				if (s.text.charAt(s.pos) == '(') {
					s.skipArguments();
				} else {
					s.pos++;
				}
			}
			Map<String, Object> selection = s.selectionSet();
			s.ws();
			if (s.pos < s.text.length()) {
				throw new IllegalArgumentException("Syntax Error: Unexpected \"" + s.text.charAt(s.pos) + "\" at " + s.pos);
			}
			return selection;
		}

		private void ws() {
			while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')) {
				pos++;
			}
		}

		private Map<String, Object> selectionSet() {
			ws();
			if (pos >= text.length() || text.charAt(pos) != '{') {
				throw new IllegalArgumentException("Syntax Error: Expected \"{\" at " + pos);
			}
			pos++;
			Map<String, Object> fields = new LinkedHashMap<>();
			while (true) {
				ws();
				if (pos >= text.length()) {
					throw new IllegalArgumentException("Syntax Error: Expected \"}\" at " + pos);
				}
				if (text.charAt(pos) == '}') {
					pos++;
					return fields;
				}
				int start = pos;
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
					pos++;
				}
				if (start == pos) {
					throw new IllegalArgumentException("Syntax Error: Unexpected \"" + text.charAt(pos) + "\" at " + pos);
				}
				String name = text.substring(start, pos);
				ws();
				if (pos < text.length() && text.charAt(pos) == '(') {
					skipArguments();
					ws();
				}
				fields.put(name, pos < text.length() && text.charAt(pos) == '{' ? selectionSet() : null);
			}
		}

		private void skipArguments() {
			int depth = 0;
			do {
				if (pos >= text.length()) {
					throw new IllegalArgumentException("Syntax Error: Expected \")\"");
				}
				char c = text.charAt(pos++);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			} while (depth > 0);
		}

		/** Keeps of a value only the selected members, as a GraphQL server answers. */
		static Object project(Object value, Map<String, Object> selection) {
			if (selection == null || value == null) {
				return value;
			}
			if (value instanceof List<?> list) {
				return list.stream().map(item -> project(item, selection)).toList();
			}
			if (value instanceof Map<?, ?> map) {
				Map<String, Object> out = new LinkedHashMap<>();
				selection.forEach((name, sub) -> out.put(name, project(map.get(name), (Map<String, Object>) sub)));
				return out;
			}
			return value;
		}
	}

	// ---- HTTP helpers

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String json(Object value) {
		return R365Json.write(value);
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		LocalServer.send(ex, status, type, body);
	}
}
