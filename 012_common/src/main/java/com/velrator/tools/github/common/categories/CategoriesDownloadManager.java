package com.velrator.tools.github.common.categories;

import com.velrator.tools.github.common.core.GitHubRepository;
import com.velrator.tools.github.common.processors.ContentsProcessor;
import com.velrator.tools.moduledownload.core.utils.ModuleDownloadPathUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

@SuppressWarnings("nls")
public class CategoriesDownloadManager {
	// Definitions for the GitHub repository
	private static final String GITHUB_REPO = Optional.ofNullable(System.getProperty("com.velrator.tools.categoriesdownload.repo")).orElse("velrator/smart-configurator-data");
	/**
	 * The trailing slash after "master" matters: resolving a relative path against this base keeps
	 * the "master/" segment. Without the slash, resolve would replace that last segment.
	 */
	private static final String GITHUB_BASE_URI = System.getProperty(GitHubRepository.SETTING_RAW_URL, GitHubRepository.GITHUB_RAW_URL) + "/" + GITHUB_REPO + "/master/";
	private static final String GITHUB_CONTENTS_URI = GITHUB_BASE_URI + "metadata.xml";
	private static final String GITHUB_CONTENTS_CATEGORIES_KEY = "categories";
	
	// Definitions for the local copy
	private static final String CATEGORIES_XML_PATH = "FITModules/component_id.xml";
	/**
	 * One day is 86,400,000 ms, which fits in an int.
	 */
	private static final int CATEGORIES_LIST_CACHE_EXPIRY_TIME = 1000 * 60 * 60 * 24;	// one day
	
	// Definitions for the metadata in the preference store.
	private static final String PREF_CATEGORIES = "categories";
	private static final String PREF_TIMESTAMP = "timestamp";

	private static CategoriesDownloadManager fInstance = null;
	
	private IPath fCategoriesListPath;

	private CategoriesDownloadManager() {
		
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized CategoriesDownloadManager getInstance() {
		if (fInstance == null) {
			fInstance = new CategoriesDownloadManager();
		}
		return fInstance;
	}
	
	/**
	 * The timestamp is written only after downloadCategoriesList returns. If the download throws,
	 * the list stays stale and the next call tries again.
	 */
	public void updateCategoriesList() throws CoreException {
		// Check if the local copy of the categories list is current
		if (!isCategoriesListCurrent()) {
			// Not current: update local copy with latest
			downloadCategoriesList();
			// Update the metadata for the local copy so we know whether it is current
			setCategoriesListCurrent();
		}		
	}
	
	/**
	 * Get the URI for the component categories file from the GitHub repository.
	 * This first requires downloading the repository contents metadata
	 * (metadata.xml file at the root of the repository) from GitHub,
	 * which tells us the path to the categories file in the repository.
	 * 
	 * @return the URI for the requested file, or empty if the metadata has no categories entry
	 * @throws CoreException if there is an error downloading from GitHub
	 */
	private Optional<URI> getGitHubCategoriesUri() throws CoreException {
		ContentsProcessor contentsProcessor = new ContentsProcessor();
		try (InputStream inputStream = new URI(GITHUB_CONTENTS_URI).toURL().openStream()) {
			contentsProcessor.readStream(inputStream);
			String categoriesUriFragment = contentsProcessor.getContents().get(GITHUB_CONTENTS_CATEGORIES_KEY);
			// A relative fragment from the metadata is resolved against the branch root. For
			// example, "data/c.xml" becomes GITHUB_BASE_URI + "data/c.xml". An absolute URI in the
			// metadata is returned unchanged.
			return Optional.ofNullable(categoriesUriFragment != null ? new URI(GITHUB_BASE_URI).resolve(new URI(categoriesUriFragment)) : null);
		} catch (URISyntaxException | IOException e) {
			// Malformed URIs and network failures both surface as a single CoreException.
			throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", "Error downloading SMC component categories list from GitHub. Check your network connection.", e));
		}
	}

	/**
	 * Download the component categories file from GitHub
	 * 
	 * @throws CoreException if there is an error downloading from GitHub
	 */
	private void downloadCategoriesList() throws CoreException {
		Optional<URI> git_uri = getGitHubCategoriesUri();
		if (git_uri.isPresent()) {
			try (InputStream inputStream = git_uri.get().toURL().openStream()) {
				// This overwrites any existing local copy and creates missing parent folders of
				// the download area.
				FileUtils.copyInputStreamToFile(inputStream, getCategoriesListPath().toFile());
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", "Error downloading SMC component categories list", e));
			}
		}
	}
	
	/**
	 * Update the metadata so that we know the component categories list is current
	 */
	private void setCategoriesListCurrent() throws CoreException {
		Preferences prefs = getPreferencesNode();
		prefs.putLong(PREF_TIMESTAMP, System.currentTimeMillis());
		try {
			// Flushing persists the timestamp, so the one-day cache survives a workspace restart.
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", "Error updating SMC component categories timestamp", e));
		}
	}
	
	/**
	 * Check the timestamp to see whether the component categories list as stored in the
	 * preference store is current. The file is current if it has not expired.
	 * @throws CoreException if there is an error accessing the metadata for the local
	 * 			copy of the component categories list
	 * @return true if component categories list is current otherwise false
	 */
	private boolean isCategoriesListCurrent() throws CoreException {
		// A missing timestamp reads as 0, so the first run is always stale. The list stays current
		// for 86,400,000 ms after the last successful update.
		if ((System.currentTimeMillis() < (getPreferencesNode().getLong(PREF_TIMESTAMP,0) + CATEGORIES_LIST_CACHE_EXPIRY_TIME))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Get the preferences node for the categories information
	 * @return the preferences object for the categories information
	 */
	private Preferences getPreferencesNode() {
		return InstanceScope.INSTANCE.getNode("com.velrator.tools.github.common").node(PREF_CATEGORIES);
	}
	
	/**
	 * Get the path for the local copy of the component categories list
	 * 
	 * @return the path for the local copy of the component categories list
	 * @throws CoreException if there is an error creating the download area in the file system
	 */
	private IPath getCategoriesListPath() throws CoreException {
		if (fCategoriesListPath == null) {
			// The path is computed once and reused on later calls.
			fCategoriesListPath = ModuleDownloadPathUtility.getDownloadAreaPath().append(CATEGORIES_XML_PATH);
		}
		return fCategoriesListPath;
	}

}
