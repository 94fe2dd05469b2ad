/*
 * Builds SBCoreException instances with an ERROR status tagged with the plug-in id, using the
 * kind's ordinal as the code and its message as the text. The three-argument form appends the
 * detail in parentheses.
 */
package com.velrator.tools.smartbrowser;

import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SBCoreExceptionManager {

	public static SBCoreException createSBCoreException(
			SBCoreExceptionType sbCEType, Throwable throwable) {
		IStatus status = new Status(IStatus.ERROR,
				"com.velrator.tools.smartbrowser", sbCEType.getErrorCode(),
				sbCEType.getErrorMessage(), throwable);
		return new SBCoreException(status, sbCEType);
	}

	public static SBCoreException createSBCoreException(
			SBCoreExceptionType sbCEType, Throwable throwable, String detail) {
		// With the message "Cannot read" and the detail "x.zip", the status text is "Cannot read
		// (x.zip)". A null detail gives "Cannot read (null)".
		IStatus status = new Status(IStatus.ERROR,
				"com.velrator.tools.smartbrowser", sbCEType.getErrorCode(),
				sbCEType.getErrorMessage() + " (" + detail + ")", throwable);
		return new SBCoreException(status, sbCEType);
	}

}
