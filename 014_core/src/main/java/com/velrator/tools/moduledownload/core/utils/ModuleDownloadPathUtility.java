package com.velrator.tools.moduledownload.core.utils;

import com.velrator.tools.moduledownload.core.BundleUtils;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;

/*
 * Utility class for download path.
 */
public class ModuleDownloadPathUtility {

	/** Variable for download area location. (dynamic variable) */
	private static final String VARIABLE_DOWNLOAD_AREA_LOC = "download_area_loc"; //$NON-NLS-1$
	
	private ModuleDownloadPathUtility() {
	}
	
	/**
	 * @deprecated use {@link #getDownloadAreaPath()}
	 */
	@Deprecated(since = "1.6", forRemoval = true)
	public static String getDownloadAreaDirectory() {
		// Yields null when the path can't be resolved, otherwise the path's string form.
		return Optional.ofNullable(getDownloadAreaPath()).map(IPath::toString).orElse(null);
	}
	
	/**
	 * @return the download area path, or null if the variable can't be resolved
	 */
	public static IPath getDownloadAreaPath(){
        try {
			// The dynamic variable is resolved with no argument. A CoreException is logged and
			// turned into null rather than thrown, so callers must check for null.
			String path = VariablesPlugin.getDefault().getStringVariableManager()
					.getDynamicVariable(VARIABLE_DOWNLOAD_AREA_LOC).getValue(null);
			return new Path(path);
		} catch (CoreException e) {
			BundleUtils.logException(e);
			return null;
		}
	}

}
