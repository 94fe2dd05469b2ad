package com.velrator.tools.r365.service;

import com.velrator.tools.r365.model.IR365Workspace;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.CoreException;

/**
 * Login, logout and workspace listing. The URL getters return Optional.empty unless an
 * implementation overrides them.
 */
public interface IR365Service {
	@Deprecated
	public boolean isAvailable();

	/**
	 * Answers at once, while performLogin finishes later through its Future.
	 */
	public boolean isLoggedIn();
	public Future<Boolean> performLogin();

	public Future<List<IR365Workspace>> getWorkspaces();

	/**
	 * Runs synchronously, unlike performLogin, and reports failure as CoreException.
	 */
	public void performLogout() throws CoreException;

	public void updateGitCredentialsStore(
			IR365Workspace workspace,
			String organizationUrl);

	/*
	 * Gets the base URL of the Transition Hub service used for transforming projects.
	 * If transforming isn't supported, this API will return an empty Optional
	 * */
	default public Optional<String> getTransitionHubUrl() {
		return Optional.empty();
	}

	default public Optional<String> getSolutionPickerUrl() {
		return Optional.empty();
	}

	/**
	 * Get base URL used to initiate authentication.
	 *
	 * @return authentication base URL or `Optional.empty` if one is unset
	 */
	default public Optional<String> getAuthBaseUrl() {
		return Optional.empty();
	}
}
