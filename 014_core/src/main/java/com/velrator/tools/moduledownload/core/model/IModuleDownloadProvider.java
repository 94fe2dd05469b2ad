package com.velrator.tools.moduledownload.core.model;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for provider.
 */
public interface IModuleDownloadProvider {

	/**
	 * @param region String
	 * @param monitor {@link IProgressMonitor}
	 * @return {@link List} of {@link ModuleItemModel}
	 * @throws InvocationTargetException
	 */
	public List<ModuleItemModel> downloadModulesList(
			String region, IProgressMonitor monitor) throws InvocationTargetException;

	/**
	 * Do module download.
	 * 
	 * @param region String
	 * @param projLoc String
	 * @param models {@link List} of {@link ModuleItemModel}
	 * @param monitor {@link IProgressMonitor}
	 * @throws InvocationTargetException
	 */
	public void downloadModules(
			String region, String projLoc, 
			List<ModuleItemModel> models, IProgressMonitor monitor) throws InvocationTargetException;

	/**
	 * These defaults describe a provider that can't be cancelled, doesn't cache, has no region and
	 * ignores content filters; implementers override what they support.
	 */
	default boolean isCancelable() {
		return false;
	}

	default boolean isCachable() {
		return false;
	}

	/**
	 * @return region name
	 */
	default String getRegion() {
		return "";
	}

	default void setContentFilter(IModuleDownloadContentFilter contentFilter) {
	}

	/**
	 * @param model {@link ModuleItemModel}
	 * @param filters List
	 * @return true if not targeted.
	 */
	default boolean isGitHubDocumentFiltered(ModuleItemModel model, Collection<String> filters) {
		// By default nothing is filtered, so every model is kept whatever the filter list holds.
		return false;
	}

	/**
	 * @return the versions fetched by the latest {@link #downloadModules} call
	 */
	default Collection<String> getDownloadedVersion() {
		return new ArrayList<>();
	}

	/**
	 * @return the names of the documents (e.g. tags) the remote offers, without details
	 * @throws CoreException
	 */
	default List<String> getDocumentListFromRemote() throws CoreException {
		return new ArrayList<>();
	}
}
