/*
 * Keeps the list of workspaces the signed-in user can reach and which one is current, and
 * publishes that state to the rest of the program. On activation and on each subscribed event it
 * asks IR365Service for the login state. It then either loads the list, picks a current workspace
 * and saves its id to instance preferences, or clears everything. After each refresh or explicit
 * selection, feature flags are reloaded and post-login handlers run as separate tasks on a
 * virtual-thread executor, so callers don't wait for them. The current workspace, the id map and
 * the feature set are fields shared by these paths.
 */
package com.velrator.tools.r365.internal.service;

import com.velrator.tools.r365.internal.handler.R365PostLoginHandlerManager;
import com.velrator.tools.r365.model.IR365Workspace;
import com.velrator.tools.r365.service.IR365Events;
import com.velrator.tools.r365.service.IR365Service;
import com.velrator.tools.r365.service.IR365WorkspaceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A class that will manage the data in r365 workspace selected in velrator 365.
 *
 */
@Component(property = {"event.topics=" + IR365Events.R365_EVENT_TOPIC_LOGIN_STATUS_CHANGED,
		"event.topics=" + IR365Events.R365_EVENT_TOPIC_PROPERTY_UPDATE_WORKSPACE
	}, service = {IR365WorkspaceManager.class,
		R365WorkspaceManger.class,
		EventHandler.class}, scope = ServiceScope.SINGLETON)
public class R365WorkspaceManger implements IR365WorkspaceManager, EventHandler {

	public static final String R365_PROPERTY_KEY = "updateWsMgr"; //$NON-NLS-1$

	// The current workspace id is stored under key CURRENT_WORKSPACE in child node WORKSPACE_NODE
	// of this instance-scope node; see getPreferences.
	private static final String PLUGIN_ID = "com.velrator.tools.r365.ui"; //$NON-NLS-1$
	private static final String WORKSPACE_NODE = "r365.workspace"; //$NON-NLS-1$
	private static final String CURRENT_WORKSPACE = "currentWorkspace"; //$NON-NLS-1$
	// A non-blank value in this environment variable overrides the stored preference in
	// loadCurrentWs.
	private static final String ENVIRONMENT_VARIABLE_R365_WORKSPACE_ID = "R365_WORKSPACE_ID";
	// Default source of the feature flags, used unless the system property below is set.
	private static final String R365_GLOBAL_FEATURES_URL = "https://tool-support.vendor.example/ide/features/global_features.properties"; //$NON-NLS-1$
	// Setting: where the feature flags are fetched from (default: R365_GLOBAL_FEATURES_URL).
	private static final String SYSTEM_PROPERTY_R365_FEATURES_URL = "com.velrator.r365.featuresUrl"; //$NON-NLS-1$
	// Null after sign-out or when the loaded list is empty; otherwise chosen by loadCurrentWs or
	// setCurrentWorkspace.
	private IR365Workspace currentWorkspace;
	// Workspaces keyed by id; replaced as a whole on each successful load and emptied on sign-out.
	private Map<String, IR365Workspace> workspaces = new HashMap<>();

	private ExecutorService executorService;

	// Names of features whose flag is true; starts empty and is replaced by a new set only when a
	// fetch succeeds, so a failed fetch keeps the previous set.
	private Set<String> enabledFeatures = Set.of();

	@Reference
	private EventAdmin eventAdmin;

	@Reference
	private IR365Service r365Service;

	public R365WorkspaceManger() {
		// Each task gets its own virtual thread, so the blocking network read and the handler loop
		// don't hold up the caller.
		executorService = Executors.newVirtualThreadPerTaskExecutor();
	}

	/**
	 * Update the data model when loaded.
	 */
	@Activate
	public void init() {
		// Declarative Services binds the static references before activation, so r365Service and
		// eventAdmin are usable here.
		updateDataModel();
	}

	@Deactivate
	private void shutdown() {
		if (executorService != null) {
			// Tasks already submitted may still finish, but later submits are rejected.
			executorService.shutdown();
		}
	}

	/**
	 * Fetch the globally enabled features from the server.
	 */
	private void updateR365FeaturesEnabled() {
		executorService.submit(() -> {
			try {
				// A set system property replaces the default address; a malformed value ends in
				// URISyntaxException, which is only logged.
				var r365Url = new URI(System.getProperty(SYSTEM_PROPERTY_R365_FEATURES_URL, R365_GLOBAL_FEATURES_URL));
				try (InputStream inputStream = r365Url.toURL().openStream()) {
					var properties = new Properties();
					properties.load(inputStream);
					var enabledFeaturesSet = new HashSet<String>();

					properties.forEach((k, v) -> {
						if (k instanceof String keyString && v instanceof String vString) {
							// Boolean.valueOf is true only for the text true in any letter case:
							// a=true, b=TRUE, c=yes, d=1 yields {a, b}.
							if (Boolean.valueOf(vString)) {
								enabledFeaturesSet.add(keyString);
							}
						}
					});

					// Assigned only after the whole stream has parsed, so readers never see a
					// half-filled set.
					enabledFeatures = Collections.unmodifiableSet(enabledFeaturesSet);
				}
			}catch(URISyntaxException | IOException e) {
				ILog.of(getClass()).error("Failed to check for Velrator 365 Feature License", e);
			}
		});
	}

	/**
	 *
	 * @see com.velrator.tools.r365.service.IR365WorkspaceManager#getCurrentWorkspace()
	 *
	 * @return
	 */
	@Override
	public IR365Workspace getCurrentWorkspace() {
		return currentWorkspace;
	}

	/**
	 *
	 * @see com.velrator.tools.r365.service.IR365WorkspaceManager#setCurrentWorkspace(com.velrator.tools.r365.model.IR365Workspace)
	 *
	 * @param currentWorkspace
	 */
	@Override
	public void setCurrentWorkspace(IR365Workspace currentWorkspace) {
		this.currentWorkspace = currentWorkspace;
		// sendEvent delivers synchronously, so listeners calling getCurrentWorkspace already see
		// the new value; the id is written to preferences only after they return.
		eventAdmin.sendEvent(new Event("com/renesas/tools/r365/topic/workspaceChanged", new HashMap<>()));
		handlePostWorkspaceChanged();
		saveCurrentWs();
	}

	/**
	 *
	 * @see com.velrator.tools.r365.service.IR365WorkspaceManager#getWorkspaces()
	 *
	 * @return
	 */
	@Override
	public List<IR365Workspace> getWorkspaces() {
		// Returns a new list whose order is whatever order the map iterates in.
		return workspaces.values().stream().toList();
	}

	/**
	 * Update the data from the velrator 365
	 */
	private void updateDataModel() {
		try {
			// Both branches are followed by handlePostWorkspaceChanged, so flags and handlers also
			// rerun after sign-out.
			if (r365Service.isLoggedIn()) {
				loadWorkspace();
	      } else {
	    	  cleanUpData();
	      }

			handlePostWorkspaceChanged();
		} catch (Exception ex) {
			ILog.of(getClass()).error("Error updating R365 Workspaces", ex);
		}
	}

	/**
	 * Get and load all the workspace from velrator 365.
	 */
	private void loadWorkspace() {
		try {
			var oldCurrentWorkspace = currentWorkspace;
			Future<List<IR365Workspace>> workspacesFuture = r365Service.getWorkspaces();
			// Waits at most 60 seconds; on timeout, interruption or failure the previous map and
			// current workspace stay. Two workspaces with the same id make toMap throw.
			workspaces = workspacesFuture.get(60, TimeUnit.SECONDS).stream()
					.collect(Collectors.toMap(IR365Workspace::getId, v -> v));
			currentWorkspace = loadCurrentWs();
			// Persists the choice, so a pick made from the environment variable or the default
			// flag becomes the stored id.
			saveCurrentWs();

			// Only a warning, because loadCurrentWs has already chosen a replacement.
			if (oldCurrentWorkspace != null && workspaces.get(oldCurrentWorkspace.getId()) == null) {
				ILog.of(getClass()).warn(String.format("Previous Velrator 365 workspace %s no longer exists", oldCurrentWorkspace.getName()));
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			ILog.get().error("Error getting workspace list", e);
		}
	}

	/**
	 * Clear the workspace data and stored preferences when signing out.
	 */
	private void cleanUpData() {
		try {
			workspaces.clear();
			currentWorkspace = null;
			// Removes the keys of the workspace node, dropping the stored id.
			getPreferences().clear();
		} catch (BackingStoreException e) {
			ILog.of(getClass()).error("Failed to clean up data when sign out", e);
		}
	}

	/**
	 * Save the current R365 workspace.
	 */
	private void saveCurrentWs() {
		if (currentWorkspace == null) {
			getPreferences().remove(CURRENT_WORKSPACE);
		}else {
			getPreferences().put(CURRENT_WORKSPACE, currentWorkspace.getId());
		}

		try {
			// flush writes the change to the backing store rather than leaving it in memory only.
			getPreferences().flush();
		} catch (BackingStoreException e) {
			ILog.of(getClass()).error("Failed to store current R365 Workspace", e);
		}
	}

	/**
	 * Load the current workspace.
	 */
	private IR365Workspace loadCurrentWs() {
		String workspaceId = getPreferences().get(CURRENT_WORKSPACE, "");
		String value = System.getenv(ENVIRONMENT_VARIABLE_R365_WORKSPACE_ID);
		// The environment variable wins: with ws1 stored and R365_WORKSPACE_ID=ws2, ws2 is looked
		// up.
		if(value != null && !value.isBlank()) {
			workspaceId = value;
		}

		var ws = workspaces.get(workspaceId);
		// When the id isn't in a non-empty list, the first workspace marked default is used, else
		// the first map value; an empty list returns null.
		if(!workspaces.isEmpty() && ws==null) {
			ws = workspaces.values().stream().filter(w -> w.isDefault()).findFirst().orElse(workspaces.values().stream().toList().getFirst());
		}
		
		return ws;
	}

	/**
	 * @return the preference node holding the workspace settings
	 */
	private Preferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID).node(WORKSPACE_NODE);
	}

	@Override
	public void handleEvent(Event event) {
		// Every subscribed topic, login change or update, triggers a full reload.
		updateDataModel();
		// Only the update topic gets a follow-up event, posted asynchronously once the reload has
		// finished.
		if("com/renesas/tools/r365/topic/updateWorkspace".equals(event.getTopic())) {
			eventAdmin.postEvent(new Event("com/renesas/tools/r365/topic/workspaceUpdated", new HashMap<>()));
		}
	}

	private void handlePostWorkspaceChanged() {
		// The flag fetch and the handler run are independent tasks, so handlers may run before the
		// new flags arrive.
		updateR365FeaturesEnabled();

		executorService.submit(() -> {
			for (var handler : R365PostLoginHandlerManager.getInstance().getHandlers()) {
				try {
					// A CoreException from one handler is logged and the loop goes on to the next.
					handler.execute(new NullProgressMonitor());
				} catch (CoreException e) {
					ILog.get().error("Error executing post workspace changed handler", e);
				}
			}
		});
	}

	@Override
	public boolean isFeatureEnabled(String feature) {
		// False until a fetch succeeds, and for any name not set to true.
		return enabledFeatures.contains(feature);
	}

}
