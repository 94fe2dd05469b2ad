/*
 * Chooses the local folder for downloaded documents, below the download area that CoreUtilities
 * reports.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.common.utilities.CoreUtilities;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public class UtilE2studioPath {
	private static final String SMART_BROWSER_FOLDER = "SmartBrowser";
	private static final String SMART_BROWSER_2_FOLDER = "SmartBrowser2";
	private static final String INTERNAL_FOLDER = "internal";
		
	private UtilE2studioPath() {
	}
	public static String getMyInternalRoot() throws SBCoreException {
		IPath downloadAreaPath = CoreUtilities.getDownloadAreaPath();
		if (downloadAreaPath != null) {
			IPath installationPath = CoreUtilities.getInstallationPath();
			// When the download area is the installation itself, files go under
			// internal/SmartBrowser2/; otherwise they go under SmartBrowser/. Both are appended
			// ending in a separator, so a file name can be concatenated directly.
			if (downloadAreaPath.equals(installationPath)) {
				return downloadAreaPath.append( INTERNAL_FOLDER + File.separator + SMART_BROWSER_2_FOLDER + File.separator).toString();				
			} else {
				return downloadAreaPath.append( SMART_BROWSER_FOLDER + File.separator).toString();
			}
		} else {
			// Without a download area there is no root, which is reported as INVALID_PATH.
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_PATH, null);
		}

	}
}
