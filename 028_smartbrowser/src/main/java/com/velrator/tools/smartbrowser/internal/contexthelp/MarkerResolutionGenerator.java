/*
 * Builds at most one quick fix for a marker by pulling a problem code from the marker's message,
 * adding the compiler name when there is one, and looking up a help site in ContextHelpManager.
 */
package com.velrator.tools.smartbrowser.internal.contexthelp;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class MarkerResolutionGenerator implements IMarkerResolutionGenerator {

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {

		try {

			if (marker == null || !marker.exists()) {
				return new IMarkerResolution[] {};
			}

			String message = (String) marker.getAttribute(IMarker.MESSAGE);

			String problemCode = ContextHelpManager.getInstance().extractProblemCode(message);
			// A message with no recognisable problem code yields no resolution.
			if (!problemCode.isEmpty()) {

				String problemKey = problemCode;
				String problemTitle = problemCode;

				String compilerName = ContextHelpManager.getInstance().extractCompilerName(marker.getResource());
				// With code E1 and compiler cc, the lookup key becomes "E1 cc" and the shown title
				// "E1 (cc)"; without a compiler both stay "E1".
				if (!compilerName.isEmpty()) {
					problemKey = String.format("%s %s", problemCode, compilerName); //$NON-NLS-1$
					problemTitle = String.format("%s (%s)", problemCode, compilerName); //$NON-NLS-1$
				}

				String problemSite = ContextHelpManager.getInstance().getProblemSite(problemKey);
				// A null site means the key is not yet known, so it is registered and no fix is
				// offered this time; an empty site also yields none.
				if (problemSite == null) {
					ContextHelpManager.getInstance().registerProblem(problemKey, problemTitle);
				} else if (!problemSite.isEmpty()) {
					MarkerResolution markerResolution = new MarkerResolution(
						String.format(Messages.contexthelp_PROBLEM_RESOLUTION_NAME, problemTitle), problemSite);
					return new IMarkerResolution[] { markerResolution };
				}
			}
		} catch (CoreException e) {
			// A CoreException from reading the marker attribute is logged, and the method falls
			// through to the empty array.
			Activator.logException(e);
		}

		return new IMarkerResolution[] {};
	}
}
