/*
 * Exposes the remote workspace operations to the rest of the program without making callers choose
 * a workspace. Each method reads the current workspace from IR365WorkspaceManager at call time and
 * passes it, with its own arguments, to R365Service, returning that call's result. Selecting
 * another workspace through the manager therefore redirects later calls, while calls already made
 * keep the workspace they read. The two buildSolution overloads build their GraphQL mutations here
 * and run them through R365Service's query helper.
 */
package com.velrator.tools.r365.internal.service;

import com.velrator.tools.r365.internal.qraphqlclient.GraphQLClient;
import com.velrator.tools.r365.internal.qraphqlclient.R365WorkspaceConnectionData;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationBuildCreateSolution;
import com.velrator.tools.r365.internal.qraphqlclient.solution.MutationBuildLinkSolution;
import com.velrator.tools.r365.model.CreateR365SoftwareProjectInput;
import com.velrator.tools.r365.model.CreateR365SolutionInput;
import com.velrator.tools.r365.model.IR365Folder;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;
import com.velrator.tools.r365.model.IR365SoftwareProjectInfo;
import com.velrator.tools.r365.model.IR365Solution;
import com.velrator.tools.r365.model.IR365SolutionId;
import com.velrator.tools.r365.model.IR365Workspace;
import com.velrator.tools.r365.model.UpdateR365SoftwareProjectInput;
import com.velrator.tools.r365.service.IR365WorkspaceManager;
import com.velrator.tools.r365.service.IR365WorkspaceService;

import java.io.InputStream;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Future;
import java.util.function.BiFunction;

import org.eclipse.core.runtime.CoreException;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Class to implement the connection to all velrator 365 workspace function.
 * Behaviour will depend of the current selected workspace.
 *
 */

@Component(service = {R365WorkspaceService.class, IR365WorkspaceService.class})
public class R365WorkspaceService implements IR365WorkspaceService {

	// Receives every call, always with the current workspace as the first argument.
	@Reference
	private R365Service r365Service;

	// Only getCurrentWorkspace is used; it returns null after sign-out, and that null is passed on
	// to R365Service as is.
	@Reference
	private IR365WorkspaceManager r365WorkspaceManager;

	@Override
	public Future<List<IR365Solution>> getR365Solutions() {
		// Solutions of whichever workspace is current at the moment of the call.
		return r365Service.getR365Solutions(r365WorkspaceManager.getCurrentWorkspace());
	}

	@Override
	public Future<IR365Solution> createR365Solution(CreateR365SolutionInput toCreate) {
		return r365Service.createR365Solution(r365WorkspaceManager.getCurrentWorkspace(), toCreate);
	}

	@Override
	public Future<List<IR365SoftwareProject>> getR365SoftwareProjects() {
		// Like the other pass-throughs, the Future comes unchanged from R365Service.
		return r365Service.getR365SoftwareProjects(r365WorkspaceManager.getCurrentWorkspace());
	}

	@Override
	public Future<IR365SoftwareProject> getR365SoftwareProjectById(String id) {
		return r365Service.getR365SoftwareProjectById(r365WorkspaceManager.getCurrentWorkspace(), id);
	}

	@Override
	public Future<IR365SoftwareProject> createR365SoftwareProject(CreateR365SoftwareProjectInput toCreate) {
		return r365Service.createR365SoftwareProject(r365WorkspaceManager.getCurrentWorkspace(), toCreate);
	}

	@Override
	public Future<Boolean> linkItemToR365Solution(String solutionId, String itemId) {
		return r365Service.linkItemToR365Solution(r365WorkspaceManager.getCurrentWorkspace(), solutionId, itemId);
	}

	@Override
	public Future<List<IR365Folder>> getR365Folders() {
		return r365Service.getR365Folders(r365WorkspaceManager.getCurrentWorkspace());
	}

	@Override
	public Future<IR365SoftwareProject> createR365SwProjectCustomProperties(String swProjectId, IR365SoftwareProjectCustomProperties[] customProperties) {
		// The create and update variants differ only in which R365Service method receives the same
		// three arguments.
		return r365Service.createR365SwProjectCustomProperties(r365WorkspaceManager.getCurrentWorkspace(), swProjectId, customProperties);
	}

	@Override
	public Future<IR365SoftwareProject> updateR365SwProjectCustomProperties(String swProjectId, IR365SoftwareProjectCustomProperties[] customProperties) {
		return r365Service.updateR365SwProjectCustomProperties(r365WorkspaceManager.getCurrentWorkspace(), swProjectId, customProperties);
	}

	@Override
	public Future<Boolean> linkItemsToR365Solution(String solutionId, final String[] itemIds) {
		// The array form passes every id in one call, while linkItemToR365Solution passes a single
		// item.
		return r365Service.linkItemsToR365Solution(r365WorkspaceManager.getCurrentWorkspace(), solutionId, itemIds);
	}

	@Override
	public Future<IR365SoftwareProject> getR365SoftwareProjectBy(IR365SoftwareProjectInfo r365SoftwareProjectInfo) {
		// Read once, so the check and the lookup below use the same workspace even if the
		// selection changes meanwhile.
		final IR365Workspace r365Workspace = r365WorkspaceManager.getCurrentWorkspace();

		// The project's recorded workspace id must equal the current one: a project from ws1 while
		// ws2 is current gets no lookup.
		if (r365Workspace != null && r365Workspace.getId().equals(r365SoftwareProjectInfo.getWorkspaceId())) {
			return r365Service.getR365SoftwareProjectById(r365Workspace, r365SoftwareProjectInfo.getId());
		}
		// Returns null itself, not a Future, for a null workspace or a mismatch, so callers must
		// check before calling get.
		return null;
	}

	@Override
	public Future<WebSocket> createWebSocket(WebSocket.Listener listener) {
		// The socket is opened for the current workspace, and the listener receives its messages.
		return r365Service.createWebSocket(r365WorkspaceManager.getCurrentWorkspace(), listener);
	}

	@Override
	public Optional<String> getValidationUrl(final String url) {
		// The Optional is returned exactly as R365Service builds it.
		return r365Service.getValidationUrl(r365WorkspaceManager.getCurrentWorkspace(), url);
	}

	@Override
	public Future<String> generateSolutionByConfiguration(final String solutionName, final String configurationFileId, final IR365SoftwareProject r365SoftwareProject) {
		// The name, configuration file id and project go to R365Service with the workspace current
		// at call time.
		return r365Service.generateSolutionByConfiguration(r365WorkspaceManager.getCurrentWorkspace(), solutionName, configurationFileId, r365SoftwareProject);
	}

	/**
	 *
	 * @see com.velrator.tools.r365.service.IR365WorkspaceService#updateR365SoftwareProject(UpdateR365SoftwareProjectInput)
	 *
	 * @param toCreate
	 * @return
	 */
	@Override
	public Future<IR365SoftwareProject> updateR365SoftwareProject(UpdateR365SoftwareProjectInput toCreate) {
		// Updates within whichever workspace is current at call time.
		return r365Service.updateR365SoftwareProject(r365WorkspaceManager.getCurrentWorkspace(), toCreate);
	}

	/**
	 *
	 * @see com.velrator.tools.r365.service.IR365WorkspaceService#buildSolution(com.velrator.tools.r365.model.IR365SoftwareProjectInfo)
	 *
	 * @param softwareProject
	 * @return
	 */
	@Override
	public Future<IR365SolutionId> buildSolution(IR365SoftwareProjectInfo softwareProject) {
		// R365Service supplies a GraphQL client c and connection data t, and the lambda runs the
		// mutation with them.
		return r365Service.doWorkspaceGraphQlQuery(r365WorkspaceManager.getCurrentWorkspace(), (c,t) -> {
			try {
				// The second constructor argument is fixed to true here, while the three-argument
				// overload lets the caller set it.
				return c.sendWorkspaceGraphQLRequest(new MutationBuildCreateSolution(softwareProject.getId(),true), t).getData().getSolBldCreateSolution();
			} catch (CoreException e) {
				// A BiFunction can't throw checked exceptions, so CoreException is wrapped in the
				// unchecked CompletionException to leave the lambda.
				throw new CompletionException(e);
			}
		});
	}

	/**
	 * @see com.velrator.tools.r365.service.IR365WorkspaceService#buildSolution(com.velrator.tools.r365.model.IR365SolutionId,
	 *      IR365SoftwareProjectInfo, boolean)
	 *
	 * @param solution
	 * @param softwareProject
	 * @param ensureEsdExists
	 * @return
	 */
	@Override
	public Future<IR365SolutionId> buildSolution(IR365SolutionId solution, IR365SoftwareProjectInfo softwareProject, boolean ensureEsdExists) {
		// The mutation flag is ensureEsdExists. The workspace is read once, when this method is
		// called.
		return r365Service.doWorkspaceGraphQlQuery(r365WorkspaceManager.getCurrentWorkspace(), (c,t) -> {
			try {
				// Sends the solution id and the project id, and returns getSolBldLinkSolution from
				// the response data.
				return c.sendWorkspaceGraphQLRequest(new MutationBuildLinkSolution(solution.getId(),softwareProject.getId(),ensureEsdExists), t).getData().getSolBldLinkSolution();
			} catch (CoreException e) {
				// Same wrapping as in the one-argument overload.
				throw new CompletionException(e);
			}
		});
	}

	/**
	 * Run a GraphQL query against the current workspace.
	 *
	 * @param function
	 * @return
	 */
	protected <V> Future<V> doGraphQlQuery(BiFunction<GraphQLClient,R365WorkspaceConnectionData,V> function) {
		// Lets subclasses and package code run any query against the current workspace through the
		// same helper the build methods use.
		return r365Service.doWorkspaceGraphQlQuery(r365WorkspaceManager.getCurrentWorkspace(),function);
	}

	/**
	 *
	 * @see com.velrator.tools.r365.service.IR365WorkspaceService#uploadFile(java.io.InputStream, java.lang.String)
	 *
	 * @param fileStream
	 * @param fileName
	 * @return
	 */
	@Override
	public Future<String> uploadFile(InputStream fileStream, String fileName) {
		// fileStream is handed on as is; this method doesn't close it.
		return r365Service.uploadFile(r365WorkspaceManager.getCurrentWorkspace(), fileStream, fileName);
	}
}
