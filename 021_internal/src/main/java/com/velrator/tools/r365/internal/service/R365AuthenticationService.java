/*
 * Runs the desktop OAuth 2.0 sign-in and token handling. authorize builds a PKCE authorization URL
 * and opens it for the user. Meanwhile a background thread posts the random state to an
 * action-wait endpoint until that endpoint returns the authorization code, and the code is then
 * traded for a TokenPair. exchangeTokenForWorkspace and refreshToken post form-encoded requests to
 * the token endpoint of either the auth or the Itar service, and a secure Itar token can be
 * fetched right after sign-in. Workspace tokens are also stored as EGit credentials for
 * repositories on one internal host, with their URLs recorded so they can be cleared later, and
 * can be traded for a web socket token.
 */
package com.velrator.tools.r365.internal.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.AccessTokenRequestParams;
import com.github.scribejava.core.oauth.AuthorizationUrlBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.velrator.tools.r365.internal.delegation.IR365AuthenticationUiService;
import com.velrator.tools.r365.internal.model.AbstractR365Environment;
import com.velrator.tools.r365.internal.model.TokenPair;
import com.velrator.tools.r365.internal.model.WebSocketToken;
import com.velrator.tools.r365.internal.prefs.R365SecureStore;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.core.credentials.CredentialsStore;
import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jgit.transport.URIish;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * OSGi singleton component, so all consumers share one instance with its one environment, mapper
 * and application ID; Declarative Services injects both references before any method is called.
 */
@Component(service = IR365AuthenticationService.class, scope = ServiceScope.SINGLETON)
public class R365AuthenticationService implements IR365AuthenticationService {

	/**
	 * Fallback client ID, used whenever the environment variable is unset or blank.
	 */
	private static final String DEFAULT_APPLICATION_ID = "YOUR-APPLICATION-ID";

	/**
	 * Appended to the auth service URL to form the redirect callback given to ScribeJava.
	 */
	private static final String AUTH_COMPLETE_PATH = "/api/AuthComplete";
	/**
	 * Shared token endpoint path; the exchange and refresh methods join it to either the auth or
	 * the Itar service URL.
	 */
	private static final String TOKEN_PATH = "/connect/token";
	/**
	 * Separates the HTTP status from the raw response body in every failure message below.
	 */
	private static final String RESPONSE_ERROR_PREFIX = ", Response: ";
	private static final String ENVIRONMENT_VARIABLE_R365_APP_ID = "R365_APP_ID";
	/**
	 * Has no leading slash, so the workspace URL passed to getTokenForWebSocket must already end
	 * with one, otherwise the two parts run together.
	 */
	private static final String WEB_SOCKET_TOKEN_PATH = "websocket/api/authorization/token";

	/**
	 * Holds git credentials per repository URI; written by updateGitCredentialsStore and emptied
	 * by clearGitCredentialsStore.
	 */
	@Reference
	private CredentialsStore egitCredentialsStore;
	/**
	 * Opens the authorization URL for the user; a false return aborts authorize.
	 */
	@Reference
	private IR365AuthenticationUiService r365AuthenticationUiService;

	/**
	 * Created once in the constructor; supplies every service URL used below (auth, Itar,
	 * action-wait).
	 */
	private AbstractR365Environment r365Environment;
	/**
	 * Shared by the request methods and the callback listener thread; Jackson mappers may be used
	 * concurrently once configured.
	 */
	private ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Sent as client_id on every request and used as the user part of Basic authentication.
	 */
	private final String applicationId;

	/**
	 * The variable is read only here, so changing it later has no effect on this instance; a value
	 * made only of spaces counts as blank and selects the default.
	 */
	public R365AuthenticationService() {
		r365Environment = AbstractR365Environment.create();

		// Application ID for Velrator 365 API calls (e.g. OAuth
		// flow). Can be overridden via an environment variable.
		String appId = System.getenv(ENVIRONMENT_VARIABLE_R365_APP_ID);
		if (appId != null && !appId.isBlank()) {
			applicationId = appId;
		} else {
			applicationId = DEFAULT_APPLICATION_ID;
		}
	}

	/**
	 * Blocks the caller until the browser flow ends. It prepares the state and PKCE, starts a
	 * listener for the code, opens the URL, exchanges the code, and optionally swaps the result
	 * for a secure token. Cancellation in the browser, an interrupt while waiting and every
	 * request failure all surface as CoreException.
	 */
	@Override
	public TokenPair authorize(String scopes, boolean useSecureToken, String clientSecret) throws CoreException {

		// Create a unique state token for this flow. The state is used to
		// correlate
		// the callback to the authorize request and to guard against
		// cross-site request forgery (CSRF).
		String state = UUID.randomUUID().toString();

		// The application ID acts as the client ID and no client secret is set; the redirect
		// points at the auth service's completion page, while the code itself reaches this process
		// through awaitCallback.
		OAuth20Service service = new ServiceBuilder(applicationId).defaultScope(scopes)
				.callback(r365Environment.getAuthServiceUrl() + AUTH_COMPLETE_PATH).userAgent("AltiumAuthClient/1.0")
				.build(new R365OAuthApi(r365Environment));

		// initPKCE creates the code verifier and challenge inside this builder; the same builder
		// must be used at the token exchange so the verifier matches the challenge sent in the
		// URL.
		AuthorizationUrlBuilder authorizationUrlBuilder = service.createAuthorizationUrlBuilder().state(state)
				.initPKCE();

		// Bridges the listener thread and this thread; getAuthCode below blocks on it.
		CallbackHandler callbackHandler = new CallbackHandler();

		// Start a background thread to listen for the OAuth2 callback.
		// This thread will wait for the callback and complete or
		// complete exceptionally the callbackHandler.
		Thread awaitThread = new Thread(() -> {
			try {
				ActionWaitResponse actionWaitResponse = awaitCallback(state);
				ActionWaitResponse.ActionWaitData actionWaitData = actionWaitResponse.getData();
				// A reported error takes precedence over a code; when the data is null or carries
				// neither field, the flow fails with "No code found".
				if (actionWaitData != null && actionWaitData.getError() != null) {
					callbackHandler.completeWithError(
							new CoreException(Status.error("Authentication canceled: " + actionWaitData.getError())));
				} else if (actionWaitData != null && actionWaitData.getCode() != null) {
					callbackHandler.completeWithCode(actionWaitData.getCode());
				} else {
					callbackHandler.completeWithError(new CoreException(Status.error("No code found in callback response")));
				}
			} catch (CoreException e) {
				// Request failures from awaitCallback, including interruption, reach the waiting
				// caller through the handler instead of being lost on this thread.
				callbackHandler.completeWithError(e);
			}
		});
		// Registered before start so that an interrupt of the waiting caller can be passed on to
		// this thread; completion clears the reference.
		callbackHandler.setThread(awaitThread);
		// Started before the browser opens, so the wait request is already under way when the user
		// finishes signing in.
		awaitThread.start();

		// The URL carries the state, the PKCE challenge and the two fixed parameters added by
		// R365OAuthApi.
		String authorizationUrl = authorizationUrlBuilder.build();

		if (!r365AuthenticationUiService.openAuthorizationUrl(authorizationUrl)) {
			throw new CoreException(Status.error("Error opening authorization URL"));
		}

		// Wait for the callback to complete
		String authCode = callbackHandler.getAuthCode();

		// Reached only with a code; ScribeJava posts it with the matching PKCE verifier to the
		// token endpoint defined by R365OAuthApi.
		try {
			final OAuth2AccessToken accessToken = service
					.getAccessToken(AccessTokenRequestParams.create(authCode).pkceCodeVerifier(authorizationUrlBuilder.getPkce().getCodeVerifier()));
			// The fourth value is the local time in milliseconds at which the tokens were
			// received, taken here rather than from the server.
			TokenPair tokenPair = new TokenPair(
					accessToken.getAccessToken(),
					accessToken.getRefreshToken(),
					accessToken.getExpiresIn(),
					System.currentTimeMillis());

			// All three conditions must hold; for example, with an empty Itar service URL the
			// plain pair is returned even though a secure token was requested.
			if (useSecureToken && tokenPair.getAccessToken() != null
					&& !r365Environment.getItarServiceUrl().isEmpty()) {
				// If the user requested a secure token and the environment supports it,
				// exchange the access token for a secure token pair.
				tokenPair = exchangeForSecureToken(tokenPair.getAccessToken(), scopes, clientSecret);
			}

			return tokenPair;
		} catch (final IOException | InterruptedException | ExecutionException e) {
			// Transport failures, interruption and asynchronous failures inside ScribeJava are all
			// reported as one CoreException with the cause attached.
			throw new CoreException(Status.error("Error performing authorization for Velrator 365", e));
		}
	}

	/**
	 * Container for the OAuth2 callback.
	 */
	private static class CallbackHandler {
		/**
		 * Set by completeWithCode; read only after completed is true.
		 */
		private String authCode;
		private CoreException error;
		/**
		 * Loop guard for getAuthCode; set under the monitor by either completion method.
		 */
		private boolean completed = false;
		/**
		 * Listener thread to interrupt if the waiting caller is interrupted; null once a result
		 * has arrived.
		 */
		private Thread thread;

		public CallbackHandler() {}

		public void setThread(Thread thread) {
			this.thread = thread;
		}

		/**
		 * Publishes the code and wakes any thread blocked in getAuthCode; synchronized so the
		 * waiter sees both fields.
		 */
		public synchronized void completeWithCode(String code) {
			this.authCode = code;
			this.completed = true;
			this.thread = null; // No need to keep a reference to the thread
			notifyAll();
		}

		/**
		 * Records the failure that getAuthCode will rethrow, then wakes the waiter exactly as for
		 * a code.
		 */
		public synchronized void completeWithError(CoreException e) {
			this.error = e;
			this.completed = true;
			this.thread = null; // No need to keep a reference to the thread
			notifyAll();
		}

		/**
		 * Waits on this monitor, looping because wait can return spuriously. An interrupt stops
		 * the listener if it is still registered and is reported as "Authentication was
		 * interrupted". After completion, a recorded error is rethrown unchanged; otherwise the
		 * code is returned.
		 */
		public synchronized String getAuthCode() throws CoreException {
			while (!completed) {
				try {
					wait();
				} catch (InterruptedException e) {
					if (thread != null) {
						thread.interrupt();
						thread = null;
					}

					throw new CoreException(Status.error("Authentication was interrupted", e));
				}
			}
			if (error != null) {
				throw error;
			}
			return authCode;
		}
	}

	/**
	 * Runs on the listener thread. It posts the state as JSON {"token": state} to the action-wait
	 * service and blocks until that service answers or the request timeout passes. Only status 200
	 * is parsed into an ActionWaitResponse; any other status, a send failure or a malformed URL
	 * becomes a CoreException.
	 */
	private ActionWaitResponse awaitCallback(String state) throws CoreException {
		try (HttpClient client = HttpClient.newHttpClient()) {
			// Prepare the request body
			Map<String, String> requestBodyMap = new HashMap<>();
			// The state created in authorize is the only value sent.
			requestBodyMap.put("token", state);

			// Create the HTTP POST request
			HttpRequest.Builder builder = HttpRequest.newBuilder()
					.uri(new URI(r365Environment.getActionWaitServiceUrl()))
					.headers("Content-Type", "application/json")
					.timeout(Duration.ofSeconds(HttpConstants.HTTP_REQUEST_TIMEOUT))
					.POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(requestBodyMap)));
			HttpRequest request = builder.build();

			// Send the POST request and receive the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

			// Parse the response and return the authorization code
			if (response.statusCode() == HttpConstants.HTTP_RESPONSE_STATUS_CODE_OK) {
				// A JSON parse failure is an IOException, so it is reported below as a send error.
				return objectMapper.readValue(response.body(), ActionWaitResponse.class);
			} else {
				throw new CoreException(Status.error(
						"Get authorization code failed: Status " + response.statusCode() + RESPONSE_ERROR_PREFIX + response.body()));
			}

		} catch (IOException | InterruptedException e) {
			// Interruption here can come from getAuthCode interrupting the listener; it ends the
			// wait as an error completion.
			throw new CoreException(Status.error("Error sending get authorization code request", e));
		} catch (URISyntaxException e) {
			throw new CoreException(Status.error("Error creating get authorization code request", e));
		}
	}

	/**
	 * Trades a plain access token for a secure pair at the Itar token endpoint using the OAuth
	 * token-exchange grant. secure=1 is always sent, and "openid profile" is always added to the
	 * scopes.
	 */
	private TokenPair exchangeForSecureToken(String accessToken, String scopes, String clientSecret)
			throws CoreException {
		try (HttpClient client = HttpClient.newHttpClient()) {
			// Scope example: "a b" becomes "a b openid profile", and an empty string becomes
			// "openid profile" after trim. Every value is URL-encoded, so spaces are sent as '+'.
			String grantType = "urn:ietf:params:oauth:grant-type:token-exchange";

			// Construct the request body as URL-encoded form data
			String requestBody = "grant_type=" + URLEncoder.encode(grantType, StandardCharsets.UTF_8.name())
					+ "&client_id=" + URLEncoder.encode(applicationId, StandardCharsets.UTF_8.name())
					+ "&subject_token=" + URLEncoder.encode(accessToken, StandardCharsets.UTF_8.name())
					+ "&subject_token_type="
					+ URLEncoder.encode("urn:ietf:params:oauth:token-type:access_token", StandardCharsets.UTF_8.name())
					+ "&scope="
					+ URLEncoder.encode((scopes + " openid profile").trim(), StandardCharsets.UTF_8.name())
					+ "&secure=1";

			// Create the HTTP POST request
			HttpRequest.Builder builder = HttpRequest.newBuilder()
					.uri(new URI(r365Environment.getItarServiceUrl() + TOKEN_PATH))
					.headers("Content-Type", "application/x-www-form-urlencoded",
							"User-Agent", "AltiumAuthClient/1.0",
							"Accept", "application/json")
					.timeout(Duration.ofSeconds(HttpConstants.HTTP_REQUEST_TIMEOUT))
					.POST(HttpRequest.BodyPublishers.ofString(requestBody));
			// Only a non-empty secret adds Basic authentication built from "applicationId:secret"
			// as UTF-8 Base64; otherwise the client is identified by client_id in the body alone.
			if (clientSecret != null && !clientSecret.isEmpty()) {
				// Add Basic Authorization header if client secret is provided
				String auth = applicationId + ":" + clientSecret;
				String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
				builder.header("Authorization", "Basic " + encodedAuth);
			}

			HttpRequest request = builder.build();

			// Send the POST request and receive the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

			// Parse the response and return the secure token pair
			if (response.statusCode() == HttpConstants.HTTP_RESPONSE_STATUS_CODE_OK) {
				// Only the three token fields are kept; the pair is rebuilt with the local receive
				// time, as in authorize.
				TokenPair tokenPair = objectMapper.readValue(response.body(), TokenPair.class);
				return new TokenPair(
						tokenPair.getAccessToken(),
						tokenPair.getRefreshToken(),
						tokenPair.getExpiresIn(),
						System.currentTimeMillis());
			} else {
				throw new CoreException(Status.error(
						"Secure token pair exchange failed: Status " + response.statusCode() + RESPONSE_ERROR_PREFIX
								+ response.body()));
			}

		} catch (IOException | InterruptedException e) {
			throw new CoreException(Status.error("Error sending get secure token pair request", e));
		} catch (URISyntaxException e) {
			throw new CoreException(Status.error("Error creating get secure token pair request", e));
		}
	}

	/**
	 * Exchanges a token for one scoped to a workspace. A non-empty authId adds a workspace scope,
	 * and useSecureToken both appends secure=1 and moves the request from the auth service to the
	 * Itar service.
	 */
	@Override
	public TokenPair exchangeTokenForWorkspace(String accessToken, String authId, String scopes,
											   boolean useSecureToken, String clientSecret) throws CoreException {
		try (HttpClient client = HttpClient.newHttpClient()) {
			String grantType = "urn:ietf:params:oauth:grant-type:token-exchange";

			// Append the workspace scope to the given scopes if authId is provided
			String fullScopes = scopes;
			if (authId != null && !authId.isEmpty()) {
				// Example: scopes "read" with authId "42" gives "read a365:workspace:42"; the
				// result is trimmed before encoding.
				fullScopes += " a365:workspace:" + authId;
			}

			// Construct the request body as URL-encoded form data
			String requestBody = "grant_type=" + URLEncoder.encode(grantType, StandardCharsets.UTF_8.name())
					+ "&client_id=" + URLEncoder.encode(applicationId, StandardCharsets.UTF_8.name())
					+ "&subject_token=" + URLEncoder.encode(accessToken, StandardCharsets.UTF_8.name())
					+ "&subject_token_type="
					+ URLEncoder.encode("urn:ietf:params:oauth:token-type:access_token", StandardCharsets.UTF_8.name())
					+ "&scope=" + URLEncoder.encode(fullScopes.trim(), StandardCharsets.UTF_8.name());

			if (useSecureToken) {
				requestBody += "&secure=1";
			}

			// The same flag that adds secure=1 picks the host, so secure and plain requests never
			// go to the same endpoint.
			String url = (useSecureToken ? r365Environment.getItarServiceUrl() : r365Environment.getAuthServiceUrl()) + TOKEN_PATH;

			// Create the HTTP POST request
			HttpRequest.Builder builder = HttpRequest.newBuilder()
					.uri(new URI(url))
					.headers("Content-Type", "application/x-www-form-urlencoded",
							"User-Agent", "AltiumAuthClient/1.0",
							"Accept", "application/json")
					.timeout(Duration.ofSeconds(HttpConstants.HTTP_REQUEST_TIMEOUT))
					.POST(HttpRequest.BodyPublishers.ofString(requestBody));
			// Same optional Basic header rule as in exchangeForSecureToken.
			if (clientSecret != null && !clientSecret.isEmpty()) {
				// Add Basic Authorization header if client secret is provided
				String auth = applicationId + ":" + clientSecret;
				String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
				builder.header("Authorization", "Basic " + encodedAuth);
			}

			HttpRequest request = builder.build();
			// Send the POST request and receive the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			// Parse the response and return the workspace token pair
			if (response.statusCode() == HttpConstants.HTTP_RESPONSE_STATUS_CODE_OK) {
				// Rebuilt with the local receive time; an unsuccessful status is reported with the
				// raw body below.
				TokenPair tokenPair = objectMapper.readValue(response.body(), TokenPair.class);
				return new TokenPair(
						tokenPair.getAccessToken(),
						tokenPair.getRefreshToken(),
						tokenPair.getExpiresIn(),
						System.currentTimeMillis());
			} else {
				throw new CoreException(Status.error(
						"Workspace token pair exchange failed: Status " + response.statusCode() + RESPONSE_ERROR_PREFIX
								+ response.body()));
			}
		} catch (IOException | InterruptedException e) {
			throw new CoreException(Status.error("Error sending get workspace token pair request", e));
		} catch (URISyntaxException e) {
			throw new CoreException(Status.error("Error creating get workspace token pair request", e));
		}
	}

	/**
	 * Uses the refresh_token grant. Unlike the exchange methods, the scopes are encoded exactly as
	 * given, with no trimming or additions.
	 */
	@Override
	public TokenPair refreshToken(String refreshToken, String scopes, boolean useSecureToken, String clientSecret)
			throws CoreException {
		try (HttpClient client = HttpClient.newHttpClient()) {
			String grantType = "refresh_token";

			// Construct the request body as URL-encoded form data
			String requestBody = "grant_type=" + URLEncoder.encode(grantType, StandardCharsets.UTF_8.name())
					+ "&client_id=" + URLEncoder.encode(applicationId, StandardCharsets.UTF_8.name())
					+ "&refresh_token=" + URLEncoder.encode(refreshToken, StandardCharsets.UTF_8.name())
					+ "&scope=" + URLEncoder.encode(scopes, StandardCharsets.UTF_8.name());

			if (useSecureToken) {
				requestBody += "&secure=1";
			}

			// useSecureToken selects the Itar or the auth token endpoint, matching the choice made
			// in exchangeTokenForWorkspace.
			String url = (useSecureToken ? r365Environment.getItarServiceUrl() : r365Environment.getAuthServiceUrl()) + TOKEN_PATH;

			// Create the HTTP POST request
			HttpRequest.Builder builder = HttpRequest.newBuilder()
					.uri(new URI(url))
					.headers("Content-Type", "application/x-www-form-urlencoded",
							"User-Agent", "AltiumAuthClient/1.0",
							"Accept", "application/json")
					.timeout(Duration.ofSeconds(HttpConstants.HTTP_REQUEST_TIMEOUT))
					.POST(HttpRequest.BodyPublishers.ofString(requestBody));
			if (clientSecret != null && !clientSecret.isEmpty()) {
				// Add Basic Authorization header if client secret is provided
				String auth = applicationId + ":" + clientSecret;
				String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
				builder.header("Authorization", "Basic " + encodedAuth);
			}
			HttpRequest request = builder.build();

			// Send the POST request and receive the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			// Parse the response and return the refreshed token pair
			if (response.statusCode() == HttpConstants.HTTP_RESPONSE_STATUS_CODE_OK) {
				// The returned pair holds whatever access and refresh tokens the response carries,
				// stamped with the current time.
				TokenPair tokenPair = objectMapper.readValue(response.body(), TokenPair.class);
				return new TokenPair(
						tokenPair.getAccessToken(),
						tokenPair.getRefreshToken(),
						tokenPair.getExpiresIn(),
						System.currentTimeMillis());
			} else {
				throw new CoreException(Status.error(
						"Token pair refresh failed: Status " + response.statusCode() + RESPONSE_ERROR_PREFIX
								+ response.body()));
			}

		} catch (IOException | InterruptedException e) {
			throw new CoreException(Status.error("Error sending refresh token pair request", e));
		} catch (URISyntaxException e) {
			throw new CoreException(Status.error("Error creating refresh token pair request", e));
		}
	}

	/**
	 * Stores the workspace token as the password, under user name "JWT", but only for repositories
	 * on the internal host; other URLs are ignored. The URL is also recorded in the secure store
	 * so clearGitCredentialsStore can remove the entry later. Failures are logged, not thrown, so
	 * callers cannot tell whether the store changed.
	 */
	@Override
	public void updateGitCredentialsStore(String repoUrl, String workspaceToken) {
		if (!isInternalRepo(repoUrl)) {
			return;
		}

		try {
			egitCredentialsStore.putCredentials(new URIish(repoUrl), new UserPasswordCredentials("JWT", workspaceToken));
			// Recorded only after the put succeeds, so a failed put leaves no record behind.
			R365SecureStore.getInstance().storeEgitCredentialUris(repoUrl);
		} catch (StorageException | IOException | URISyntaxException e) {
			ILog.of(getClass()).error("Failed to update credentials store", e);
		}
	}

	/**
	 * Clears each recorded URI and then forgets the list. An error partway stops the loop before
	 * the list is cleared, so the remaining entries stay recorded for a later call.
	 */
	@Override
	public void clearGitCredentialsStore() {
		try {
			List<String> credentials = R365SecureStore.getInstance().getEgitCredentialUris();
			for (String credential : credentials) {
				egitCredentialsStore.clearCredentials(new URIish(credential));
			}
			R365SecureStore.getInstance().clearEgitCredentialUris();
		} catch (IOException | URISyntaxException e) {
			ILog.of(getClass()).error("Failed to clear credentials store", e);
		}
	}

	/**
	 * Accepts a host only if it equals the internal domain or ends with a dot plus that domain, so
	 * a host that merely ends in the same letters is rejected. A URL without a host, such as a
	 * relative path, returns false; an unparseable URL is logged and also returns false.
	 */
	private boolean isInternalRepo(String repoUrl) {
		try {
			URI repoUri = new URI(repoUrl);
			String host = repoUri.getHost();
			// If the host is vendor.example or a subdomain of it, then it is an internal/ITAR repo.
			return host != null && (host.equals("vendor.example") || host.endsWith(".vendor.example"));
		} catch (URISyntaxException e) {
			ILog.of(getClass()).error("Fail to determine whether repository is Internal or External", e);
			return false;
		}
	}

	/**
	 * Fetches a web socket token with a GET to the workspace URL plus the token path, sending the
	 * workspace token under the "AFSSessionID" authorization scheme. Only status 200 is parsed
	 * into a WebSocketToken; anything else becomes a CoreException carrying the status and body.
	 */
	@Override
	public WebSocketToken getTokenForWebSocket(String workspaceUrl, String workspaceToken) throws CoreException {
		try (HttpClient client = HttpClient.newHttpClient()) {
			HttpRequest.Builder builder = HttpRequest.newBuilder()
					.uri(new URI(workspaceUrl + WEB_SOCKET_TOKEN_PATH))
					.headers("Content-Type", "application/json",
							"Authorization", "AFSSessionID " + workspaceToken)
					.timeout(Duration.ofSeconds(HttpConstants.HTTP_REQUEST_TIMEOUT))
					.GET();
			HttpRequest request = builder.build();

			// Send the GET request and receive the response
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

			// Parse the response and return the web socket token
			if (response.statusCode() == HttpConstants.HTTP_RESPONSE_STATUS_CODE_OK) {
				return objectMapper.readValue(response.body(), WebSocketToken.class);
			} else {
				throw new CoreException(Status.error(
						"Get web socket token failed: Status " + response.statusCode() + RESPONSE_ERROR_PREFIX + response.body()));
			}

		} catch (IOException | InterruptedException e) {
			throw new CoreException(Status.error("Error sending get web socket token request", e));
		} catch (URISyntaxException e) {
			throw new CoreException(Status.error("Error creating get web socket token request", e));
		}
	}
}
