package com.velrator.tools.r365.service;

import com.velrator.tools.r365.model.CreateR365SoftwareProjectInput;
import com.velrator.tools.r365.model.CreateR365SolutionInput;
import com.velrator.tools.r365.model.IR365Folder;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;
import com.velrator.tools.r365.model.IR365SoftwareProjectInfo;
import com.velrator.tools.r365.model.IR365Solution;
import com.velrator.tools.r365.model.IR365SolutionId;
import com.velrator.tools.r365.model.UpdateR365SoftwareProjectInput;

import java.io.InputStream;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Asynchronous workspace operations. The default methods return an already failed Future, so get()
 * throws ExecutionException with a CoreException as its cause.
 */
public interface IR365WorkspaceService {
	public Future<List<IR365Solution>> getR365Solutions();
	public Future<IR365Solution> createR365Solution(CreateR365SolutionInput solutionInput);
	public Future<List<IR365SoftwareProject>> getR365SoftwareProjects();
	public Future<IR365SoftwareProject> getR365SoftwareProjectById(String r365SoftwareProjectId);
	/**
	 * The created project's repository type follows from the input URL: blank gives INTERNAL,
	 * otherwise EXTERNAL.
	 */
	public Future<IR365SoftwareProject> createR365SoftwareProject(CreateR365SoftwareProjectInput softwareProjectInput);

	/**
	 * Adds a software project to a solution.
	 *
	 * @param softwareProjectId The Id of the project to add
	 * @param solutionId The Id of the solution to add the project to
	 */
	public Future<Boolean> linkItemToR365Solution(String softwareProjectId, String solutionId);
	public Future<List<IR365Folder>> getR365Folders();
	public Future<IR365SoftwareProject> createR365SwProjectCustomProperties(String r365SoftwareProjectId, final IR365SoftwareProjectCustomProperties[] customProperties);
	public Future<IR365SoftwareProject> updateR365SwProjectCustomProperties(String r365SoftwareProjectId, final IR365SoftwareProjectCustomProperties[] customProperties);
	/**
	 * Links one project into several solutions at once; linkItemToR365Solution is the
	 * single-solution form.
	 */
	public Future<Boolean> linkItemsToR365Solution(String r365SoftwareProjectId, String[] solutionIds);
	/**
	 * Looks the project up from its IR365SoftwareProjectInfo rather than from a single id string.
	 */
	public Future<IR365SoftwareProject> getR365SoftwareProjectBy(IR365SoftwareProjectInfo info);

	/**
	 * Opens a web socket to the current workspace; the future yields null without a workspace token.
	 */
	public Future<WebSocket> createWebSocket(WebSocket.Listener listener);

	/**
	 * The session validation URL that signs the browser into the current workspace and then opens url.
	 */
	public Optional<String> getValidationUrl(String url);

	/**
	 * Uploads a file to the current workspace; the future yields the id the server gave the file.
	 */
	public Future<String> uploadFile(InputStream fileStream, String fileName);

	/**
	 * Fails at once; implementations that support this must override it.
	 */
	default public Future<String> generateSolutionByConfiguration(String solutionName, String configurationId, IR365SoftwareProject r365SoftwareProject) {
		return CompletableFuture.failedFuture(new CoreException(Status.error("The API hasn't been implemented yet")));
	}

	/**
	 * Fails at once unless overridden.
	 */
	default public Future<IR365SoftwareProject> updateR365SoftwareProject(UpdateR365SoftwareProjectInput softwareProjectInput) {
		return CompletableFuture.failedFuture(new CoreException(Status.error("The API hasn't been implemented yet")));
	}

	/**
	 * Fails at once unless overridden.
	 */
	default public Future<IR365SolutionId> buildSolution(IR365SoftwareProjectInfo softwareProjectInfo) {
		return CompletableFuture.failedFuture(new CoreException(Status.error("The API hasn't been implemented yet")));
	}

	/**
	 * Does not delegate to the one-argument buildSolution, so each overload must be overridden on
	 * its own.
	 */
	public default Future<IR365SolutionId> buildSolution(IR365SolutionId solutionId, IR365SoftwareProjectInfo softwareProjectInfo, boolean ensureEsdExists) {
		return CompletableFuture.failedFuture(new CoreException(Status.error("The API hasn't been implemented yet")));
	}
}
