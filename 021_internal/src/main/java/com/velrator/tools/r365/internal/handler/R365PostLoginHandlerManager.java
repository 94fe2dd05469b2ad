package com.velrator.tools.r365.internal.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * A manager for loading and providing access to all available R365 post login handlers.
 */
public class R365PostLoginHandlerManager {
	private static final String EXTS_POINT_ID = "com.velrator.tools.r365.r365PostLoginHandler"; //$NON-NLS-1$

    // Singleton
    private static R365PostLoginHandlerManager instance;

	// Member variables
    private List<IR365PostLoginHandler> handlers;
	
	/**
	 * Extensions are read only here, once, when the single instance is first built; contributions
	 * added to the registry later are not picked up.
	 */
	private R365PostLoginHandlerManager() {
		loadExtensions();
	}

	/**
	 * Built lazily on the first call; every later call returns the same instance.
	 */
	public static R365PostLoginHandlerManager getInstance() {
		if (instance == null) {
			instance = new R365PostLoginHandlerManager();
		}
		return instance;
	}

	/**
	 * Loads all extensions specified for the Velrator 365 Post Login Handler extension point
	 */
	private void loadExtensions() {
		handlers = new ArrayList<>();
		
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTS_POINT_ID);
		for (IConfigurationElement element : elements) {
			try {
				// A CoreException for one element is logged and loading continues with the
				// remaining elements.
				Object object = element.createExecutableExtension("class"); //$NON-NLS-1$

				if (object instanceof IR365PostLoginHandler handler) {
					handlers.add(handler);
				} else {
					// An object that does not implement IR365PostLoginHandler is logged and
					// skipped.
					ILog.get().error("Unable to instantiate R365 post login handler"); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				ILog.get().error("Error instantiating R365 post login handler", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Read-only view, in the order the registry returned the elements.
	 */
	public List<IR365PostLoginHandler> getHandlers() {
		return Collections.unmodifiableList(handlers);
	}
}
