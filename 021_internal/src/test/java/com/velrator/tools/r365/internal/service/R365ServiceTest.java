/*
 * Drives the real service classes end to end against a local HTTP server started from stub data,
 * injecting collaborators into private fields by reflection instead of OSGi. The server, the
 * services and the current workspace are static and shared by all tests. The first test signs in
 * and picks a workspace, and the others call signedIn so they also work alone. Events and git
 * credentials are captured in lists that tests assert on.
 */
package com.velrator.tools.r365.internal.service;

import static org.junit.jupiter.api.Assertions.*;

import com.velrator.tools.r365.internal.delegation.IR365AuthenticationUiService;
import com.velrator.tools.r365.model.CreateR365SoftwareProjectInput;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;
import com.velrator.tools.r365.model.IR365Workspace;
import com.velrator.tools.r365.service.IR365WorkspaceManager;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.egit.core.credentials.CredentialsStore;
import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.jgit.transport.URIish;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.sun.net.httpserver.HttpServer;

import stubs.server.LocalServer;

/**
 * The cloud client against the local replacement server: sign-in, workspaces and the workspace data
 * services, wired as DS would wire them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class R365ServiceTest {

	/**
	 * Topics of every event posted or sent through the fake EventAdmin.
	 */
	static final List<String> topics = new ArrayList<>();
	/**
	 * Each entry is the stored URI and the user, joined by a space.
	 */
	static final List<String> credentialUris = new ArrayList<>();
	static HttpServer server;
	static R365Service service;
	static R365WorkspaceService workspaceService;
	static R365SdmService sdmService;
	/**
	 * Current workspace of the fake manager; set by the first test or by signedIn and kept for
	 * later tests.
	 */
	static IR365Workspace current;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back to build the service
		// URL.
		server = LocalServer.start(0, Path.of("../stubs/server/data").toAbsolutePath().normalize());
		// Points the services at the local server through a system property, set before any
		// service object is created here.
		System.setProperty("com.velrator.r365.serviceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/r365");
		var auth = new R365AuthenticationService();
		// the test plays the browser: visiting the authorization URL signs in at the stand-in
		set(auth, "r365AuthenticationUiService", (IR365AuthenticationUiService) url -> get(url).statusCode() == 200);
		set(auth, "egitCredentialsStore", new CredentialsStore() {
			// Records the credentials instead of storing them, so the git credentials test can
			// check which URIs received any.
			public void putCredentials(URIish uri, UserPasswordCredentials c) {
				credentialUris.add(uri + " " + c.getUser());
			}

			public void clearCredentials(URIish uri) {
				credentialUris.remove(uri.toString());
			}
		});
		service = new R365Service();
		set(service, "r365AuthenticationService", auth);
		set(service, "eventAdmin", new EventAdmin() {
			// Both delivery modes only record the topic, so tests can check which events were
			// raised.
			public void postEvent(Event event) {
				topics.add(event.getTopic());
			}

			public void sendEvent(Event event) {
				topics.add(event.getTopic());
			}
		});
		// Minimal manager backed by the static current field; no feature is ever enabled.
		IR365WorkspaceManager manager = new IR365WorkspaceManager() {
			public IR365Workspace getCurrentWorkspace() {
				return current;
			}

			public void setCurrentWorkspace(IR365Workspace workspace) {
				current = workspace;
			}

			public List<IR365Workspace> getWorkspaces() {
				// List.of rejects null, so current must be set first.
				return List.of(current);
			}

			public boolean isFeatureEnabled(String feature) {
				return false;
			}
		};
		workspaceService = new R365WorkspaceService();
		set(workspaceService, "r365Service", service);
		set(workspaceService, "r365WorkspaceManager", manager);
		sdmService = new R365SdmService();
		set(sdmService, "r365WsService", workspaceService);
		set(sdmService, "r365WorkspaceManager", manager);
		// Starts from a signed-out state, which the first test's isLoggedIn check expects.
		service.performLogout();
	}

	/**
	 * getDeclaredField only finds fields declared on the exact runtime class, not inherited ones.
	 */
	static void set(Object target, String field, Object value) throws ReflectiveOperationException {
		var f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Plain GET standing in for the browser; any failure becomes an unchecked exception so the
	 * call fits inside the lambda above.
	 */
	static HttpResponse<String> get(String url) {
		try (var client = HttpClient.newHttpClient()) {
			return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Under the order annotation, methods without Order run after this one, so this test signs in
	 * and sets current.
	 */
	@Test
	@Order(1)
	void signInListsTheVendorsWorkspacesAndServesTheirData() throws Exception {
		assertFalse(service.isLoggedIn());

		assertTrue(service.performLogin().get());
		// Sign-in must have raised the login status event through the fake EventAdmin.
		assertTrue(topics.contains("com/renesas/tools/r365/topic/loginStatusChanged"));
		List<IR365Workspace> workspaces = service.getWorkspaces().get();
		// The ids and their order come from the stub server's data.
		assertEquals(List.of("ws-demo", "ws-team"), workspaces.stream().map(IR365Workspace::getId).toList());
		// The first workspace becomes current for this test and all later ones.
		current = workspaces.get(0);

		// solutions, software projects and the library folder tree of the current workspace
		var solution = workspaceService.getR365Solutions().get().get(0);
		assertEquals("motor_fw", solution.getSoftwareProjects()[0].getName());
		var folders = workspaceService.getR365Folders().get();
		assertEquals("Motor", folders.get(0).getChildren().get("Motor").getName());
		// Child folders are keyed by name and carry their own folder id.
		assertEquals("f-2", folders.get(0).getChildren().get("Motor").getFolderId());

		// a new project, linked to the solution, then found by id with its parent solution
		IR365SoftwareProject created = workspaceService.createR365SoftwareProject(
				new CreateR365SoftwareProjectInput("blinky", "LED", "", "f-1")).get();
		// The link must succeed before the lookup by id, because the parent solution is read from
		// the project afterwards.
		assertTrue(workspaceService.linkItemToR365Solution(solution.getId(), created.getId()).get());
		var found = workspaceService.getR365SoftwareProjectById(created.getId()).get();
		assertEquals(solution.getId(), found.getParentSolutions()[0].getId());

		// validation URL carries the workspace token
		assertTrue(workspaceService.getValidationUrl("http://x/y").orElseThrow().contains("returnUrl=http%3A%2F%2Fx%2Fy&val="));
	}

	@Test
	void customPropertiesAreCreatedThenUpdated() throws Exception {
		// Signs in only when the first test has not already done so.
		signedIn();
		String id = "a365:ws-demo/software:project/1";
		// Creation returns the project with its properties, so the value can be read back
		// directly.
		var created = workspaceService.createR365SwProjectCustomProperties(id, props("projectPath", "/a")).get();
		assertEquals("/a", created.getCustomProperty("projectPath"));
		var updated = workspaceService.updateR365SwProjectCustomProperties(id, props("projectPath", "/b")).get();
		assertEquals("/b", updated.getCustomProperty("projectPath"));
		// Unknown keys give null rather than failing.
		assertNull(updated.getCustomProperty("missing"));
		// creating an existing key is refused by the server and fails the future
		var e = assertThrows(ExecutionException.class,
				() -> workspaceService.createR365SwProjectCustomProperties(id, props("projectPath", "/c")).get());
		// The server's refusal text reaches the cause of the ExecutionException.
		assertTrue(e.getCause().getMessage().contains("projectPath exists"), e.getCause().getMessage());
	}

	@Test
	void buildSolutionCreatesAnEsdOnlyWhenAsked() throws Exception {
		signedIn();
		var project = workspaceService.createR365SoftwareProject(new CreateR365SoftwareProjectInput("p", "", "", "f-1")).get();
		// Building from a project alone yields a new solution with one ESD document.
		var built = workspaceService.buildSolution(project).get();
		var linkedWithout = workspaceService.buildSolution(built, project, false).get();
		// Building into an existing solution without asking for an ESD keeps the same solution and
		// its single ESD.
		assertEquals(built.getId(), linkedWithout.getId());
		assertEquals(1, solution(built.getId()).getEsdDocuments().length);

		var other = workspaceService.createR365Solution(new com.velrator.tools.r365.model.CreateR365SolutionInput("s", "", "f-1")).get();
		workspaceService.buildSolution(other, project, false).get();
		// A fresh solution built without an ESD has none; asking for one then adds exactly one.
		assertEquals(0, solution(other.getId()).getEsdDocuments().length);
		workspaceService.buildSolution(other, project, true).get();
		assertEquals(1, solution(other.getId()).getEsdDocuments().length);
	}

	@Test
	void sdmVersionsAreUploadedAndReadBack() throws Exception {
		signedIn();
		var solution = workspaceService.getR365Solutions().get().get(0);
		var latest = sdmService.getLatestSdmVersion(solution).get();
		// The stub data holds version 1 as the latest for the first solution.
		assertEquals(1, latest.getLatestVersion().getVersion());

		byte[] sdm = "{\"version\":2}".getBytes(StandardCharsets.UTF_8);
		var created = sdmService.createSdmVersion(solution, 2, new ByteArrayInputStream(sdm)).get();
		// The returned id ends with the uploaded version number.
		assertEquals("a365:ws-demo/system-design:sdm-version/1/v/2", created.getId());
		try (var in = sdmService.getSdmVersion(solution, 2).get().openStream()) {
			assertArrayEquals(sdm, in.readAllBytes());
		}
		// a version that is not newer is refused
		assertThrows(ExecutionException.class, () -> sdmService.createSdmVersion(solution, 2, new ByteArrayInputStream(sdm)).get());

		// The ids come from the stub data, in the order the service returns them.
		assertEquals(List.of("lib-freertos", "lib-lwip", "lib-zephyr"),
				sdmService.getLibrarySoftwareComponents().get().stream().map(c -> c.getId()).toList());
	}

	@Test
	void gitCredentialsOnlyForTheVendorsHosts() throws Exception {
		signedIn();
		// A host outside the vendor's gets no credentials, so only the second URI is recorded,
		// with user JWT.
		service.updateGitCredentialsStore(current, "https://github.com/a/b.git");
		service.updateGitCredentialsStore(current, "https://git.vendor.example/demo/motor_fw.git");
		assertEquals(List.of("https://git.vendor.example/demo/motor_fw.git JWT"), credentialUris);
	}

	/**
	 * Idempotent sign-in helper: signs in and picks the first workspace only while current is
	 * unset.
	 */
	static void signedIn() throws Exception {
		if (current == null) {
			assertTrue(service.performLogin().get());
			current = service.getWorkspaces().get().get(0);
		}
	}

	static com.velrator.tools.r365.model.IR365Solution solution(String id) throws Exception {
		// Re-reads all solutions so the ESD count reflects the server's current state.
		return workspaceService.getR365Solutions().get().stream().filter(s -> s.getId().equals(id)).findFirst().orElseThrow();
	}

	static IR365SoftwareProjectCustomProperties[] props(String key, String value) {
		// One-element array holding an anonymous entry, since the service methods take interface
		// instances.
		return new IR365SoftwareProjectCustomProperties[] { new IR365SoftwareProjectCustomProperties() {
			public String getKey() {
				return key;
			}

			public String getValue() {
				return value;
			}
		} };
	}
}
