package com.velrator.tools.sc.common.sdm.core;

import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessorFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * This class provides access to different types of SDM processors.
 */
public class SdmProcessorManager {

	// The extension point ids
	private final static String EXTENSION_POINT_ID = "com.velrator.tools.sc.common.sdm.core.sdmProcessorProvider";
	private final static String ELEMENT_PROVIDER = "provider";

	/**
	 * Wraps one "provider" element of the extension point. The factory is created on the first
	 * getFactory call, not when the extension is parsed.
	 */
	private static class SdmProcessorProviderExtension {

		// The extension point elements
		private final static String ELEMENT_NATURE_FILTER = "natureFilter";

		// The extension point element attributes
		private final static String ATTRIBUTE_CLASS = "class";
		private final static String ATTRIBUTE_NATURE_ID = "natureId";

		// The configuration element of the provider extension
		private IConfigurationElement fConfigElement;

		// The applicable nature filters for this provider
		private List<String> fNatureFilters;

		// The factory of this provider
		private ISdmProcessorFactory fFactory;
		/**
		 * Set after the first creation attempt, even a failed one. A provider whose class cannot
		 * be loaded is therefore tried only once.
		 */
		private boolean fIsInitialized;

		/**
		 * Constructor.
		 * 
		 * @param configElement
		 *                      the configuration element of the extension
		 * @param natureFilters
		 *                      the provider nature filters
		 */
		public SdmProcessorProviderExtension(IConfigurationElement configElement, List<String> natureFilters) {

			fConfigElement = configElement;
			// The list is copied, so later changes to the caller's list have no effect. A null
			// entry, as from a natureFilter without a natureId, makes List.copyOf throw
			// NullPointerException.
			fNatureFilters = List.copyOf(natureFilters);
		}

		/**
		 * Retrieves the filters for the nature ids.
		 * 
		 * @return the nature id filters
		 */
		public List<String> getNatureFilters() {

			// Returns a fresh unmodifiable copy on every call, so callers cannot change the
			// filters.
			return List.copyOf(fNatureFilters);
		}

		/**
		 * Retrieves the configuration processor factory.
		 * 
		 * @return the SDM processor factory
		 */
		public ISdmProcessorFactory getFactory() {

			if (!fIsInitialized) {
				try {

					fFactory = (ISdmProcessorFactory) fConfigElement.createExecutableExtension(ATTRIBUTE_CLASS);

				} catch (CoreException exc) {
					// The failure is only logged. fFactory stays null and getSdmProcessor skips
					// this provider.
					ILog.get().error("Error creating SDM processor factory instance", exc);
				}

				// Marked as initialized even after a failure, so later calls return null without
				// retrying.
				fIsInitialized = true;
			}

			return fFactory;
		}

		/**
		 * Parses the provider extension and returns the corresponding extension instance.
		 * 
		 * @param configElement
		 *                      the configuration element of the provider extension point
		 * @return the SDM processor provider extension
		 */
		public static SdmProcessorProviderExtension parse(IConfigurationElement configElement) {

			// Parse the configuration element for nature filters (if any)
			List<String> natureFilters = new ArrayList<>();
			// Each natureFilter child adds one nature id. validateNatures requires the project to
			// have all of them, not just one.
			for (IConfigurationElement natureFilterElement : configElement.getChildren(ELEMENT_NATURE_FILTER)) {
				natureFilters.add(natureFilterElement.getAttribute(ATTRIBUTE_NATURE_ID));
			}

			// Create and return an extension instance
			return new SdmProcessorProviderExtension(configElement, natureFilters);
		}
	}

	// The instance
	private static SdmProcessorManager fInstance;

	// The registered providers
	private List<SdmProcessorProviderExtension> fExtensions = new ArrayList<>();

	/**
	 * Constructor.
	 */
	private SdmProcessorManager() {

		// Providers are read once, when the singleton is created. Extensions added to the registry
		// later are not seen.
		init();
	}

	/**
	 * Initializes the manager by loading the registered providers.
	 */
	private void init() {

		// Load the registered provider extensions
		for (IConfigurationElement configElement : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			// Only elements named "provider" are used. Any other element under the extension point
			// is ignored.
			if (configElement != null && ELEMENT_PROVIDER.equals(configElement.getName())) {
				fExtensions.add(SdmProcessorProviderExtension.parse(configElement));
			}
		}
	}

	/**
	 * Retrieves the singleton instance.
	 * 
	 * @return the SDM processor provider instance
	 */
	public static synchronized SdmProcessorManager getInstance() {

		// Guarded by the method's lock, so only one manager and one set of factories exist.
		if (fInstance == null) {
			fInstance = new SdmProcessorManager();
		}

		return fInstance;
	}

	/**
	 * Retrieves an SDM processor for an Eclipse project.
	 * 
	 * @param projectPath
	 *                    the path of the Eclipse project
	 * @return an SDM processor
	 * @throws {@link                   CoreException} if the processor instance
	 *                                  cannot be created
	 */
	public ISdmProcessor getSdmProcessor(IPath projectPath) throws CoreException {

		// Find the first matching configuration processor factory
		for (SdmProcessorProviderExtension extension : fExtensions) {

			// Validate the natures of the Eclipse project against the provider nature filter
			if (validateNatures(extension, projectPath)) {

				// Check SDM processor compatibility of the provider factory
				ISdmProcessorFactory factory = extension.getFactory();
				// A provider whose factory failed to load, or which declines the path, is passed
				// over. The next provider in registry order is then tried.
				if (factory != null && factory.isSupported(projectPath)) {
					return factory.createSdmProcessor(projectPath);
				}
			}
		}

		// Null when no provider matches, and callers must check for it. The first match wins, so
		// registry order decides between providers.
		return null;
	}

	/**
	 * Validates the natures of an Eclipse project against a SDM processor provider.
	 * 
	 * @param extension
	 *                    the SDM processor provider extension to validate
	 * @param projectPath
	 *                    the project path
	 * @return {@code true} if the provider extension is valid for the project,
	 *         {@code false} otherwise
	 */
	private boolean validateNatures(SdmProcessorProviderExtension extension, IPath projectPath) {

		// An empty filter list accepts any path, even one outside the workspace.
		if (!extension.getNatureFilters().isEmpty()) {
			try {

				// Retrieve the Eclipse project
				IProject project = getProject(projectPath);
				// A path with no single workspace project, or a closed project, never matches a
				// filtered provider.
				if (project == null || !project.isOpen()) {
					return false;
				}

				// Retrieve the Eclipse project description
				IProjectDescription projectDescription = project.getDescription();

				// Validate the nature ids
				return extension.getNatureFilters().stream().allMatch(projectDescription::hasNature);

			} catch (CoreException exc) {
				// Errors reading the description are logged, and this provider is treated as not
				// matching.
				ILog.get().error("Error loading project description", exc);
				return false;
			}
		}

		return true;
	}

	/**
	 * Retrieves the project for the specified location.
	 * 
	 * @param projectPath
	 *                    the project location
	 * @return the project
	 */
	private IProject getProject(IPath projectPath) {

		// Maps the file-system location to workspace containers. Several can share one location.
		IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot()
				.findContainersForLocationURI(projectPath.toFile().toURI());

		// Exactly one match is required. No match, or more than one, is reported as no project.
		if (containers.length == 1) {
			return containers[0].getProject();
		}

		return null;
	}
}
