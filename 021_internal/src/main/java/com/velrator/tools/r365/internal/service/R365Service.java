package com.velrator.tools.r365.internal.service;

import com.velrator.tools.r365.internal.model.AbstractR365Environment;
import com.velrator.tools.r365.internal.model.R365Folder;
import com.velrator.tools.r365.internal.model.R365Workspace;
import com.velrator.tools.r365.internal.model.TokenPair;
import com.velrator.tools.r365.internal.model.WebSocketToken;
import com.velrator.tools.r365.internal.prefs.R365SecureStore;
import com.velrator.tools.r365.internal.qraphqlclient.GraphQLClient;
import com.velrator.tools.r365.internal.qraphqlclient.R365GlobalConnectionData;
import com.velrator.tools.r365.internal.qraphqlclient.R365WorkspaceConnectionData;
import com.velrator.tools.r365.internal.qraphqlclient.library.QueryGetLibraryByWorkspaceUrl;
import com.velrator.tools.r365.internal.qraphqlclient.library.QueryGetLibraryByWorkspaceUrlResponse;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationCreateCustomProperties;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationCreateCustomPropertiesResponse;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationSoftwareCreateProject;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationSoftwareCreateProjectResponse;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationSoftwareUpdateProject;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationSoftwareUpdateProjectResponse;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationUpdateCustomProperties;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.MutationUpdateCustomPropertiesResponse;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.QueryGetSoftwareProjectById;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.QueryGetSoftwareProjectByIdResponse;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.QueryGetSoftwareProjects;
import com.velrator.tools.r365.internal.qraphqlclient.softwareproject.QueryGetSoftwareProjectsResponse;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationCreateSolution;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationCreateSolutionResponse;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationLinkItemToSoltion;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationLinkItemToSoltionResponse;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationLinkItemsToSoltion;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationLinkItemsToSoltionResponse;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationSolBuilderByConfiguration;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationSolBuilderByConfigurationResponse;
import com.velrator.tools.r365.internal.qraphqlclient.solution.QueryGetSolutions;
import com.velrator.tools.r365.internal.qraphqlclient.solution.QueryGetSolutionsResponse;
import com.velrator.tools.r365.internal.qraphqlclient.workspace.QueryGetWorkspaces;
import com.velrator.tools.r365.internal.qraphqlclient.workspace.QueryGetWorkspacesResponse;
import com.velrator.tools.r365.model.CreateR365SoftwareProjectInput;
import com.velrator.tools.r365.model.CreateR365SolutionInput;
import com.velrator.tools.r365.model.IR365CoDesignPinMappingRevision;
import com.velrator.tools.r365.model.IR365Folder;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;
import com.velrator.tools.r365.model.IR365Solution;
import com.velrator.tools.r365.model.IR365Workspace;
import com.velrator.tools.r365.model.R365CoDesignPinMappingDomain;
import com.velrator.tools.r365.model.UpdateR365SoftwareProjectInput;
import com.velrator.tools.r365.service.IR365Service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiFunction;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Singleton registered under both the class and its interface, so all callers share one token
 * cache and one executor. It is created on first reference rather than at activation.
 */
@Component(service = { R365Service.class, IR365Service.class }, scope = ServiceScope.SINGLETON, immediate = false)
public class R365Service implements IR365Service {

	private static final String OPEN_ID_OFFLINE_ACCESS_SCOPE = "openid offline_access";
	private static final String REFRESH_TOKEN_PAIR_ERROR_INVALID_GRANT = "invalid_grant";
	private static final String ENVIRONMENT_VARIABLE_R365_OAUTH_TOKEN = "R365_OAUTH_TOKEN";
	private static final String WEB_SOCKET_CONNECTION_URL = "wss://%s/websocket/ws.ashx?token=%s";
	private static final String VALIDATION_URL = "%s?returnUrl=%s&val=%s";

	@Reference
	private IR365AuthenticationService r365AuthenticationService;
	// Null means not logged in, not yet loaded, or cleared after a refused refresh.
	private TokenPair globalTokenPair;
	
	// When set and not blank, this token overrides the stored pair everywhere: isLoggedIn is true,
	// getToken returns it unchanged, and no refresh or authorization is attempted.
	private String envR365OAuthToken;
	// Stays false while an environment token is set. That way, after performLogout drops the
	// environment token, performLogin reads the secure store first.
	private boolean globalTokenPairLoaded = false;
	private GraphQLClient graphQLClient;
	private ExecutorService executorService;
	// Workspace token pairs, keyed by workspace id. An entry is added after a successful exchange
	// and replaced after a successful refresh. It is removed when refresh is impossible or
	// refused, so the next request goes back to the token exchange. performLogout leaves this map
	// as it is.
	private final Map<String, TokenPair> workspaceTokenPairs = new HashMap<>();
	@Reference
	private EventAdmin eventAdmin;

	private final AbstractR365Environment r365Environment;
	
	public R365Service() {
		// The secure store is read here only when no environment token is present.
		envR365OAuthToken = System.getenv(ENVIRONMENT_VARIABLE_R365_OAUTH_TOKEN);
		if (envR365OAuthToken == null || envR365OAuthToken.isBlank()) {
			globalTokenPair = R365SecureStore.getInstance().getTokenPair();
			globalTokenPairLoaded = true;
		}
		r365Environment = AbstractR365Environment.create();
		graphQLClient = new GraphQLClient(r365Environment);
		// Each submitted task gets its own virtual thread, so the blocking HTTP and authorization
		// calls inside tasks do not tie up a fixed pool.
		executorService = Executors.newVirtualThreadPerTaskExecutor();
	}

	/**
	 * Checks whether the R365 service is available for use.
	 *
	 * @return {@code true} if the service is available, {@code false} otherwise
	 * @deprecated Will always return {@code true} than. The R365 service should always be 
	 * connectable (also when no credentials have been stored yet). Use {@link #isLoggedIn()}
	 * instead to check whether the user is already using R365 services
	 * 
	 */
	@Deprecated
	public boolean isAvailable() {
		// Always true, whether or not credentials are stored.
		return true;
	}

	
	/**
	 * Checks whether the global token pair can be used for API calls to R365
	 * without further need for token refresh.
	 *
	 * @return {@code true} if access to the R365 API is expected to work with the
	 *         global token pair, {@code false} otherwise
	 */
	@Override
	public boolean isLoggedIn() {
		// First check for environment variable token
		if (envR365OAuthToken != null && !envR365OAuthToken.isBlank()) {
			return true;
		}
		
		// If no global token pair, not logged in (authentication will happen later)
		if (globalTokenPair == null) {
			return false;
		}

		// Check if the current global token is still valid
		var currentTime = System.currentTimeMillis();
		// Counts as logged in while the access token has not reached expiresAt, or while any
		// non-blank refresh token is present, even one the server may later refuse. Both times are
		// epoch milliseconds. For example, with expiresAt 5000 ms ahead of now, this is true even
		// without a refresh token.
		if (currentTime < globalTokenPair.getExpiresAt() ||
		    (globalTokenPair.getRefreshToken() != null && !globalTokenPair.getRefreshToken().isBlank())) {
			return true;
		}

		return false;
	}

	/**
	 * Performs the necessary authorization for accessing the R365 API by
	 * refreshing or re-authorizing the global token pair as need
	 * 
	 * @return a future that the result when the authorization process has finished.
	 *         The returned <code>{@link Boolean}</code> indicates whether the
	 *         provided {@link #isLoggedIn()} will assume that the user continues to
	 *         be logged in or not
	 */
	public Future<Boolean> performLogin() {
		return executorService.submit(() -> {			
			// Check if we have an environment variable token, otherwise load stored token pair
			if (envR365OAuthToken == null || envR365OAuthToken.isBlank()) {
				if (!globalTokenPairLoaded) {
					globalTokenPair = R365SecureStore.getInstance().getTokenPair();
					globalTokenPairLoaded = true;
				}
				var currentTime = System.currentTimeMillis();
				var hasValidTime = globalTokenPair != null && currentTime < globalTokenPair.getExpiresAt();
				var hasValidRefreshToken = globalTokenPair != null && globalTokenPair.getRefreshToken() != null
						&& !globalTokenPair.getRefreshToken()
								.isBlank();

				// If no valid time and refresh token is valid, try to refresh
				if (!hasValidTime && (!hasValidRefreshToken || !refreshGlobalTokenPair())) {
					// Either no refresh token or refresh failed, do full authentication
					globalTokenPair = r365AuthenticationService.authorize(OPEN_ID_OFFLINE_ACCESS_SCOPE, false, "");
					// Persisted so that the next construction of the service finds this pair in
					// the secure store.
					R365SecureStore.getInstance().storeTokenPair(globalTokenPair);
				}
			}
			// Sent on every login attempt, including when the environment token skips
			// authorization, and before the result is computed. sendEvent returns only after all
			// handlers for the topic have run.
			sentUpdateEvent();
			return isLoggedIn();
		});
	}

	/**
	 * Refreshes the global token pair obtained from the authentication service.
	 * 
	 * @throws CoreException
	 * @return true if global token pair has been updated, false on any error
	 */
	private synchronized boolean refreshGlobalTokenPair() throws CoreException {
		if (globalTokenPair == null || globalTokenPair.getRefreshToken() == null
				|| globalTokenPair.getRefreshToken().isBlank()) {
			return false;
		}

		try {
			// Request fresh global token pair with the global refresh token pair.
			globalTokenPair = r365AuthenticationService.refreshToken(globalTokenPair.getRefreshToken(),
					OPEN_ID_OFFLINE_ACCESS_SCOPE, false, "");
			// Update persisted token pair
			R365SecureStore.getInstance().storeTokenPair(globalTokenPair);
			return true;
		} catch (CoreException e) {
			// invalid_grant is thrown if refresh token itself has expired or is
			// otherwise invalid. If the refresh token couldn't be used because of any
			// other reasons, we will just hand the exception on to the caller
			if (e.getMessage() != null && e.getMessage().contains(REFRESH_TOKEN_PAIR_ERROR_INVALID_GRANT)) {
				ILog.get().error("Refresh token is invalid or expired, need full authentication");
				// Clears both the field and the secure store, so the refused refresh token is not
				// loaded again on the next start.
				this.clearTokenPair();
				return false;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Get the authentication global token or null if not available
	 * @return the access token to use with graphql request, null if not valid 
	 */
	private synchronized String getToken() {
		if (envR365OAuthToken != null && !envR365OAuthToken.isBlank()) {
			return envR365OAuthToken;
		}
		try {					
			var currentTime = System.currentTimeMillis();
			// Refresh starts only once currentTime has reached expiresAt. A token that expires one
			// millisecond later is still returned as it is.
			if (globalTokenPair != null && currentTime >= globalTokenPair.getExpiresAt()
					&& globalTokenPair.getRefreshToken() != null && !globalTokenPair.getRefreshToken().isBlank()) {
				var refreshed = refreshGlobalTokenPair();
				if (!refreshed) {
					return null;
				}
			}
			// currentTime was taken before any refresh, so a newly refreshed pair passes as long
			// as its expiry lies after that earlier instant. A pair cleared by an invalid_grant
			// refresh arrives here as null and yields null.
			if (globalTokenPair == null || currentTime >= globalTokenPair.getExpiresAt()) {
				return null;
			}			

			return globalTokenPair.getAccessToken() != null && !globalTokenPair.getAccessToken().isBlank()
					? globalTokenPair.getAccessToken() : null;
		} catch (CoreException e) {
			ILog.get().error("Error refreshing global token pair", e);
			return null;
		}
	}

	@Override
	public Future<List<IR365Workspace>> getWorkspaces() {
		return executorService.submit(() -> {
			var globalToken = getToken();
			// Without a usable global token, the result is an empty list rather than null.
			if (!validateToken(globalToken)) {
				return Collections.emptyList();
			}			
				
			QueryGetWorkspacesResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new QueryGetWorkspaces(),
					new R365GlobalConnectionData(globalToken, r365Environment.getGraphQLEndpoint()));

			List<IR365Workspace> retVal = graphQLResponse != null && graphQLResponse.getData() != null
					? Arrays.asList(graphQLResponse.getData().getWorkspaces())
					: Collections.emptyList();				
			// getVendor returns an Optional. An absent vendor maps to null, never matches, and the
			// workspace is dropped along with any other vendor.
			return retVal.stream().filter(ws -> "VELRATOR".equals(ws.getVendor().orElse(null))).toList();
		});
	}

	private void clearTokenPair() {
		this.globalTokenPair = null;
		R365SecureStore.getInstance().clearTokenPair();
	}

	public void performLogout() throws CoreException {
		if (envR365OAuthToken != null && !envR365OAuthToken.isBlank()) {
			// Forgets the environment token only for this service instance. The process
			// environment and the secure store are not touched. Afterwards, calls fall back to
			// whatever globalTokenPair holds.
			envR365OAuthToken = null;
		} else {
			r365AuthenticationService.clearGitCredentialsStore();
			clearTokenPair();
		}
		sentUpdateEvent();
	}

	private void sentUpdateEvent() {
		// The topic carries no properties, so handlers must query isLoggedIn themselves.
		eventAdmin.sendEvent(new Event("com/renesas/tools/r365/topic/loginStatusChanged", new HashMap<>()));
	}

	/**
	 * Get the workspace specific authentication token or null if not available
	 * @return the access token to use with graphql request, null if not valid 
	 */
	private synchronized String getWorkspaceToken(IR365Workspace r365Workspace) {
		if (r365Workspace == null || r365Workspace.getId() == null || r365Workspace.getId().isBlank()) {
			return null;
		}
		
		var workspaceId = r365Workspace.getId();
		// An existing entry is only checked and possibly refreshed here. The global token is
		// exchanged only when no entry exists for this id.
		var workspaceTokenPair = workspaceTokenPairs.get(workspaceId);
		if (workspaceTokenPair != null) {
			return checkWorkspaceTokenPair(r365Workspace, workspaceTokenPair);
		}
		try {
			// Returns null for workspace types other than R365Workspace. A missing auth id, a
			// missing global token or a failed exchange is logged and also ends as null.
			workspaceTokenPair = connectToWorkspace(r365Workspace);
			if (workspaceTokenPair == null) {
				return null;
			}
			workspaceTokenPairs.put(workspaceId, workspaceTokenPair);
			return workspaceTokenPair.getAccessToken();
		} catch (CoreException e) {
			ILog.get().error("Error getting workspace token pair", e);
			return null;
		}		
	}
	
	/**
	 * Checks if a workspace-specific token pair can be used for API calls to a workspace
	 * Attempts to refresh expired tokens using the refresh token if available.
	 * 
	 * @param r365Workspace the workspace to check token for
	 * @param workspaceTokenPair the token pair to check - if not set, null is returned
	 * @return  the access token to use with graphql request, null if not valid
	 */
	private String checkWorkspaceTokenPair(IR365Workspace r365Workspace, TokenPair workspaceTokenPair) {
		if (r365Workspace == null || r365Workspace.getId() == null || r365Workspace.getId().isBlank()
				|| workspaceTokenPair == null) {
			return null;
		}		

		var currentTime = System.currentTimeMillis();
		if (currentTime >= workspaceTokenPair.getExpiresAt() && workspaceTokenPair.getRefreshToken() != null && !workspaceTokenPair.getRefreshToken().isBlank()) {
			try {
				var refreshed = refreshWorkspaceTokenPair(r365Workspace);
				if (!refreshed) {
					return null;
				}
				// Read back from the map because refreshWorkspaceTokenPair stored the new pair
				// there. The parameter still holds the expired pair.
				return this.workspaceTokenPairs.get(r365Workspace.getId()).getAccessToken();
			} catch (CoreException e) {
				ILog.get().error("Error refreshing workspace token pair", e);
				return null;
			}
		} else if (currentTime < workspaceTokenPair.getExpiresAt()) {
			return workspaceTokenPair.getAccessToken();
		}

		// no valid refresh token or workspace token not available
		return null;	
	}

	/**
	 * Connects to a timeliss workspace by exchanging the global OAuth token for a workspace-specific token pair.
	 * 
	 * @param r365Workspace the workspace to connect with 
	 * @return a valid or null workspace token pair
	 * @throws CoreException in case of any issues connecting to the workspace, i.e. not logged in
	 */
	private TokenPair connectToWorkspace(IR365Workspace r365Workspace) throws CoreException {
		// Only the concrete R365Workspace type carries an auth id. Any other implementation yields
		// null rather than an exception.
		if (r365Workspace instanceof R365Workspace casted) {
			if (casted.getAuthId() == null || casted.getAuthId().isBlank()) {
				throw new CoreException(Status.error("Invalid workspace provied"));
			}
			String token = getToken(); 
			if (token == null || token.isBlank()) {
				throw new CoreException(Status.error("No valid token available"));
			}
			
			// Exchange the global access token for a workspace token pair
	    	try {
	    		return r365AuthenticationService.exchangeTokenForWorkspace(token, casted.getAuthId(), "", false, "");
	    	} catch (CoreException e) {
				throw new CoreException(Status.error("Error exchanging token pair for workspace", e));
	    	}
	    }
		return null;
	}

	/**
	 * Refreshes a workspace-token pair that has expired.
	 * 
	 * @param r365Workspace the workspace of the token pair that has to be refreshed
	 * @return false if a refresh token is not available or has become invalid. True if refresh was successful, in this case the new token pair is stored for the workspace.
	 * @throws CoreException in case any error occurred other than refresh token expiry while refreshing the workspace token pair.
	 */
	private boolean refreshWorkspaceTokenPair(IR365Workspace r365Workspace) throws CoreException {
		if (r365Workspace == null || r365Workspace.getId() == null || r365Workspace.getId().isBlank()) {
			throw new CoreException(Status.error("Invalid workspace provied"));
		}
		var workspaceTokenPair = this.workspaceTokenPairs.get(r365Workspace.getId());
		if (workspaceTokenPair == null || workspaceTokenPair.getRefreshToken() == null || workspaceTokenPair.getRefreshToken().isBlank()) {
			ILog.get().error("No valid workpsace refresh token available");
			// Removing the entry makes the next getWorkspaceToken call go through the token
			// exchange again.
			this.workspaceTokenPairs.remove(r365Workspace.getId());
			return false;
		}
		try {
			// Workspace refresh passes an empty scope, unlike the global refresh, which requests
			// openid offline_access.
			var newWorkspaceTokenPair = r365AuthenticationService.refreshToken(workspaceTokenPair.getRefreshToken(), "", false, "");
			this.workspaceTokenPairs.put(r365Workspace.getId(), newWorkspaceTokenPair);
			return true;
		} catch (CoreException e) {
			if (e.getMessage() != null && e.getMessage().contains(REFRESH_TOKEN_PAIR_ERROR_INVALID_GRANT)) {
				ILog.get().error("Workspace refresh token is invalid or expired, will try token exchange");
				// remove the workspace token pair so that the next request uses the token exchange again
				this.workspaceTokenPairs.remove(r365Workspace.getId());
				return false;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Validates token string
	 * 
	 * @param token the token to check
	 * @return true if the token is valid
	 */
	private boolean validateToken(String token) {
		if (token == null || token.isBlank()) {
			// Null and blank tokens both fail. The same message is logged whether the global or a
			// workspace token was checked.
			ILog.get().error("No valid workpsace token available");
			return false;
		}
		return true;
	}

	public Future<List<IR365Solution>> getR365Solutions(IR365Workspace r365Workspace){
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return Collections.emptyList();
			}
	
			QueryGetSolutionsResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new QueryGetSolutions(),
					new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			return graphQLResponse != null && graphQLResponse.getData() != null
					? Arrays.asList(graphQLResponse.getData().getSolutions())
					: Collections.emptyList();
		});		
	}

	public Future<IR365Solution> createR365Solution(IR365Workspace r365Workspace, CreateR365SolutionInput toCreate) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return null;
			}
	
			MutationCreateSolutionResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationCreateSolution(toCreate), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			return graphQLResponse != null && graphQLResponse.getData() != null ? graphQLResponse.getData().getCreateSolution() : null;
		});
	}

	public Future<List<IR365SoftwareProject>> getR365SoftwareProjects(IR365Workspace r365Workspace) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return Collections.emptyList();
			}
			var workspaceUrl =  r365Workspace.getUrl();
			QueryGetSoftwareProjectsResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new QueryGetSoftwareProjects(),
					new R365WorkspaceConnectionData(token, workspaceUrl));
			return graphQLResponse != null && graphQLResponse.getData() != null
					? Arrays.asList(graphQLResponse.getData().getSoftwareProjects())
					: Collections.emptyList();			
		});
	}

	public Future<IR365SoftwareProject> getR365SoftwareProjectById(IR365Workspace r365Workspace, String id) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return null;
			}
			var workspaceUrl =  r365Workspace.getUrl();
			QueryGetSoftwareProjectByIdResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new QueryGetSoftwareProjectById(id),
					new R365WorkspaceConnectionData(token, workspaceUrl));
			return graphQLResponse != null && graphQLResponse.getData() != null
					? graphQLResponse.getData().getSoftwareProjectById()
					: null;
		});
	}


	public Future<IR365SoftwareProject> createR365SoftwareProject(IR365Workspace r365Workspace, CreateR365SoftwareProjectInput toCreate) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return null;
			}

			MutationSoftwareCreateProjectResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationSoftwareCreateProject(toCreate), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			return graphQLResponse != null && graphQLResponse.getData() != null ? graphQLResponse.getData().getCreateSoftwareProject() : null;
		});
	}

	public Future<Boolean> linkItemToR365Solution(IR365Workspace r365Workspace, String solutionId, String itemId) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				// Returns null, not false, when no workspace token is available. A missing
				// response or data yields false instead.
				return null;
			}

			MutationLinkItemToSoltionResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationLinkItemToSoltion(solutionId, itemId), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			var result = graphQLResponse != null && graphQLResponse.getData() != null && graphQLResponse.getData().getLinkItemResult();
			return result;
		});
	}

	
	
	public Future<List<IR365Folder>> getR365Folders(IR365Workspace r365Workspace){
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				// Returns null without a token, unlike the listing methods, which return an empty
				// list.
				return null;
			}
			// Synthetic root named after the workspace. Each library folder's path is expanded
			// into nested nodes below it, and the library folder is attached to its node. Only the
			// root's direct children are returned, so callers descend through getChildren.
			R365Folder rootFolder = new R365Folder(r365Workspace.getName(), null);

			var workspaceUrl =  r365Workspace.getUrl();
			QueryGetLibraryByWorkspaceUrlResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new QueryGetLibraryByWorkspaceUrl(workspaceUrl),
					new R365WorkspaceConnectionData(token, workspaceUrl));
			List<IR365Folder> folders = graphQLResponse != null && graphQLResponse.getData() != null && graphQLResponse.getData().getLibrary() != null
					? Arrays.asList(graphQLResponse.getData().getLibrary().getFolders())
					: Collections.emptyList();		

			for (IR365Folder folder : folders) {
				R365Folder newFolder = rootFolder.buildTreeFolder(folder.getPath());
				newFolder.setInternal(folder);
			}
			return rootFolder.getChildren().values().stream().toList();
		});	
	}

	public Future<IR365SoftwareProject>  createR365SwProjectCustomProperties(IR365Workspace r365Workspace, String swProjectId, 	IR365SoftwareProjectCustomProperties[] customProperties ){
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return null;
			}
			
			MutationCreateCustomPropertiesResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationCreateCustomProperties(swProjectId,customProperties), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			
			return graphQLResponse != null && graphQLResponse.getData() != null ? graphQLResponse.getData().getCreateCustomPropertiesData() : null;
		});	
	}

	public Future<IR365SoftwareProject> updateR365SwProjectCustomProperties(IR365Workspace r365Workspace, String swProjectId, IR365SoftwareProjectCustomProperties[] customProperties) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return null;
			}
			
			MutationUpdateCustomPropertiesResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationUpdateCustomProperties(swProjectId, customProperties), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			
			return graphQLResponse != null && graphQLResponse.getData() != null ? graphQLResponse.getData().getUpdateCustomPropertiesData() : null;
		});
	}
	/**
	 * Links multiple items to an R365 solution in the workspace.
	 * 
	 * @param r365Workspace The workspace containing the solution
	 * @param solutionId The ID of the solution to link items to
	 * @param itemIds Array of item IDs to link to the solution
	 * @return Future containing true if successful, false otherwise
	 */
	public Future<Boolean> linkItemsToR365Solution(IR365Workspace r365Workspace, String solutionId, String[] itemIds) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				// As in linkItemToR365Solution: null without a token, false when the response or
				// its data is missing.
				return null;
			}

			MutationLinkItemsToSoltionResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationLinkItemsToSoltion(solutionId, itemIds), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			var result = graphQLResponse != null && graphQLResponse.getData() != null && graphQLResponse.getData().getLinkItemsResult();
			return result;
		});
	}

	public void updateGitCredentialsStore(IR365Workspace r365Workspace, String repoUrl) {
		// Runs on the caller thread and may block on a token exchange. When no workspace token can
		// be obtained, null is passed on.
		r365AuthenticationService.updateGitCredentialsStore(repoUrl, getWorkspaceToken(r365Workspace));
	}

	public Future<WebSocket> createWebSocket(IR365Workspace r365Workspace, WebSocket.Listener listener) {
		return executorService.submit(() -> {
			var workspaceToken = getWorkspaceToken(r365Workspace);
			if (!validateToken(workspaceToken)) {
				return null;
			}

			// The workspace token is traded for a separate web-socket token. Only the host of the
			// workspace URL is kept for the socket URL, so its scheme, port and path are dropped.
			WebSocketToken webSocketToken = r365AuthenticationService.getTokenForWebSocket(r365Workspace.getUrl(), workspaceToken);
			if (!validateToken(webSocketToken.getAccessToken())) {
				return null;
			}

	        String uri = String.format(WEB_SOCKET_CONNECTION_URL, 
	        		URI.create(r365Workspace.getUrl()).getHost(), webSocketToken.getAccessToken());
			return HttpClient.newHttpClient().newWebSocketBuilder()
						.buildAsync(URI.create(uri), listener)
						.join();
        
	    });
	}

	public Optional<String> getTransitionHubUrl() {
		return Optional.ofNullable(r365Environment.getTransitionHubUrl());
	}

	public Optional<String> getSolutionPickerUrl() {
		return Optional.ofNullable(r365Environment.getSolutionPickerUrl());
	}

	public Optional<String> getAuthBaseUrl() {
		return Optional.ofNullable(r365Environment.getAuthServiceUrl());
	}

	public Future<IR365CoDesignPinMappingRevision> getCoDesignPinMappingLatestRevision(IR365Workspace r365Workspace, IR365SoftwareProject r365SoftwareProject, R365CoDesignPinMappingDomain domain) {
	    return executorService.submit(() -> {
	        var token = getWorkspaceToken(r365Workspace);
	        if (!validateToken(token)) {
	            return null;
	        }

	        // not implemented yet, only the workspace token is checked
	        return null;
	    });
	}

	public Future<List<IR365CoDesignPinMappingRevision>> getCoDesignPinMappingRevisions(IR365Workspace r365Workspace, IR365SoftwareProject r365SoftwareProject, R365CoDesignPinMappingDomain domain) {
	    return executorService.submit(() -> {
	        var token = getWorkspaceToken(r365Workspace);
	        if (!validateToken(token)) {
	            return Collections.emptyList();
	        }

	        // revisions are not queried yet
	        return Collections.emptyList();
	    });
	}

	public Optional<String> getValidationUrl(IR365Workspace r365Workspace, String url) {
		// Runs on the caller thread, so a token exchange or refresh may block here.
		String token = getWorkspaceToken(r365Workspace);
		if (!validateToken(token)) {
			return Optional.empty();
		}
		// Encode URL as parameter so it doesn't break the parent URL
		var encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8);
		// The workspace access token becomes the val parameter of the returned URL.
		return Optional.ofNullable(String.format(VALIDATION_URL, r365Environment.getValidationUrl(),  encodedUrl, token));
	}

	public Future<String> generateSolutionByConfiguration(IR365Workspace r365Workspace, String solutionName,
			 String configurationFileId, IR365SoftwareProject r365SoftwareProject) {
	    return executorService.submit(() -> {
	        var token = getWorkspaceToken(r365Workspace);
	        if (!validateToken(token)) {
	            return null;
	        }
			MutationSolBuilderByConfigurationResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(
				new MutationSolBuilderByConfiguration(solutionName, configurationFileId, r365SoftwareProject.getId()), 
				new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			return graphQLResponse != null && graphQLResponse.getData() != null ? graphQLResponse.getData().getSolutionBuilderJobId() : null;
	    });
	}


	public Future<IR365SoftwareProject> updateR365SoftwareProject(IR365Workspace r365Workspace, UpdateR365SoftwareProjectInput toUpdate){
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365Workspace);
			if (!validateToken(token)) {
				return null;
			}

			MutationSoftwareUpdateProjectResponse graphQLResponse = graphQLClient.sendWorkspaceGraphQLRequest(new MutationSoftwareUpdateProject(toUpdate), new R365WorkspaceConnectionData(token, r365Workspace.getUrl()));
			return graphQLResponse != null && graphQLResponse.getData() != null ? graphQLResponse.getData().getUpdateSoftwareProject() : null;
		});
	}
	
	
		

	/**
	 * Generic method to execute a workspace GraphQL query. 
	 * @param <V> the generic return type of this method
	 */
	protected <V> Future<V> doWorkspaceGraphQlQuery(IR365Workspace r365Workspace, BiFunction<GraphQLClient, R365WorkspaceConnectionData, V> function) {
	    // Same token handling as the public methods: a null result means no usable workspace
	    // token. The function runs on an executor thread, may block, and its exceptions fail the
	    // future.
	    return executorService.submit(() -> {
	        var token = getWorkspaceToken(r365Workspace);
	        if (!validateToken(token)) {
	        	return null;
	        }

	        return function.apply(graphQLClient, new R365WorkspaceConnectionData(token, 
	        			r365Workspace.getUrl()));
	    });
	}

	/**
	 * Uploads a file to a timeliss workspace on the generic file upload endpoint.
	 * 
	 * @param r365workspace The workspace to upload a file
	 * @param fileStream Stream of file to be uploaded
	 * @param fileName Name of the file
	 * @return Future returning the response body returned by the upload endpoint
	 */
	public Future<String> uploadFile(IR365Workspace r365workspace, InputStream fileStream, String fileName) {
		return executorService.submit(() -> {
			var token = getWorkspaceToken(r365workspace);
			if (!validateToken(token)) {
				return null;
			}

		    // createSystem applies JVM system properties such as proxy settings. The client is
		    // closed after the response handler has returned.
		    try (CloseableHttpClient httpClient = HttpClients.createSystem()) {
		        // Create multipart request builder
		        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
		            .addBinaryBody("file",                    // field name
		                         fileStream,                  // input stream
		                         ContentType.DEFAULT_TEXT,    // content type
		                         fileName);                   // filename

		        // Create and configure the POST request
		        HttpPost uploadFile = new HttpPost(r365Environment.getFileUploadEndpoint(r365workspace.getUrl()));
		        // The token goes in a header named "token", not an Authorization bearer header.
		        uploadFile.setHeader("token", token);
		        uploadFile.setEntity(builder.build());

		        // Execute the request and handle the response
		        return httpClient.execute(uploadFile, response -> {
		        	// Any status of 300 or above fails the upload, including redirects.
		        	if (response.getCode() >= 300) {
		        		throw new CompletionException(MessageFormat.format("Error uploading file. Response code {0}", response.getCode()), null);
		        	}
		            try {
		                if (response.getEntity()==null) {
	                		throw new CompletionException(MessageFormat.format("Error uploading file, no response entity. Response code {0}", response.getCode()), null);
		                }
		            	return EntityUtils.toString(response.getEntity());
		            } catch (IOException | ParseException | IllegalArgumentException e) {
		                throw new CompletionException(e);
		            }
		        });
		    } catch (Exception e) {
		        // Every failure, including the CompletionExceptions thrown in the handler, is
		        // wrapped again, so the cause can be nested two levels deep. Future.get reports it
		        // as an ExecutionException.
		        throw new CompletionException(e);
		    }
		});
	}


}
