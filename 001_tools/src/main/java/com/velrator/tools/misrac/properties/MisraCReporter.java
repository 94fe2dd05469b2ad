/*
 * Creates and removes workspace markers of one custom type to show checker violations on
 * resources. A list of violations is reported inside a single workspace operation. Each violation
 * is turned into a message and passed to a private method that skips duplicates, builds the marker
 * attributes and creates the marker. Deletion uses the same marker type, either across the whole
 * workspace or on one resource. Failures in the list, single-violation and clear entry points are
 * logged through Activator rather than thrown.
 */
package com.velrator.tools.misrac.properties;

import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.Messages;
import com.velrator.tools.misrac.Violation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.texteditor.MarkerUtilities;

public final class MisraCReporter {

	private static final int MAXIMUM_VALUE_OF_VIOLATION_ID = 999;
	private static final int DEFAULT_OLD_SEVERITY = 100;
	private static final String ATTRIBUTE_FILE = "file";
	private static final String ATTRIBUTE_ID = "violationId";
	private static final String ATTRIBUTE_ORIGINAL_LINE_NUMBER = "originalLineNumber";

	public static final String CHECKER_MARKER_TYPE = "com.velrator.tools.misrac.Violation";

	/**
	 * Eager singleton: the private constructor makes getInstance the only way to get an instance.
	 */
	private static MisraCReporter instance = new MisraCReporter();

	public static MisraCReporter getInstance() {
		return instance;
	}

	private MisraCReporter() {
	}

	public void deleteAllMarkers() throws CoreException {
		ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(CHECKER_MARKER_TYPE, true, IResource.DEPTH_INFINITE);
	}

	public void deleteMarkers(IResource file, boolean isRecursive) throws CoreException {
		// 0 is IResource.DEPTH_ZERO, so a non-recursive call removes only the markers attached to
		// the resource itself.
		int depth =0;
		if (isRecursive) {
			depth=IResource.DEPTH_INFINITE;
		}
		file.deleteMarkers(CHECKER_MARKER_TYPE, true, depth);
	}


	public void clearViolationList(IResource resource) {
		try {
			// AVOID_UPDATE asks the workspace to hold back change notifications while the markers
			// are removed inside this operation.
			ResourcesPlugin.getWorkspace().run(monitor->{
				if(resource != null && resource.isAccessible()){
					MisraCReporter.getInstance().deleteMarkers(resource, true);
				}
			}, null, IWorkspace.AVOID_UPDATE, null);
		} catch (CoreException e) {
			Activator.logError(e.getMessage(), e);
		}
	}

	private void reportViolation(IResource resource, String message, int severity, int lineNumber, File file, int originalLineNumber)
			throws CoreException {

		if (resource == null) {
			return;
		}

		// Only markers of exactly this type, with no subtypes, that sit on the resource itself are
		// compared.
		IMarker[] markers = resource.findMarkers(CHECKER_MARKER_TYPE, false, IResource.DEPTH_ZERO);

		if ((markers == null) || (message == null)) {
			return;
		}

		// Skip if an identical marker already exists on this resource
		for (IMarker marker : markers) {
			if (lineNumber == marker.getAttribute(IMarker.LINE_NUMBER, 0)) {
				if (severity == marker.getAttribute(IMarker.SEVERITY, DEFAULT_OLD_SEVERITY)) {
					if (message.equalsIgnoreCase(marker.getAttribute(IMarker.MESSAGE, ""))) {
						return;
					}
				}
			}
		}

		Map<String, Object> attributes = makeAttributeMaps(message, severity, lineNumber, file, originalLineNumber);

		try {
			// A project has no file of its own, so the external file path and a "line N, external
			// location: path" text are added for display.
			if ((resource instanceof IProject) && (file != null)) {
				attributes.put("problem.externalLocation", file.toString());
				attributes.put(IMarker.LOCATION,
						Messages.line+ " " + lineNumber + ", " + Messages.externalLocation + ": " + file.toString());
			}
			MarkerUtilities.createMarker(resource, attributes, CHECKER_MARKER_TYPE);
		} catch (Exception e) {
			Activator.logError(e.toString(), e);
		}
		attributes.clear();
	}

	private Map<String, Object> makeAttributeMaps(String message, int severity, int lineNumber, File file, int originalLineNumber) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		if (lineNumber != 0) {
			MarkerUtilities.setLineNumber(attributes, lineNumber);
		}

		MarkerUtilities.setMessage(attributes, message);
		attributes.put(IMarker.SEVERITY, severity);

		int violationID = MAXIMUM_VALUE_OF_VIOLATION_ID;
		attributes.put(ATTRIBUTE_ID, Integer.valueOf(violationID));

		if (file != null) {
			attributes.put(ATTRIBUTE_FILE, file.toString());
		}
		attributes.put(ATTRIBUTE_ORIGINAL_LINE_NUMBER, originalLineNumber);

		return attributes;
	}

	public void reportViolation(List<Violation> violations) {
		try {
			// All violations go through one workspace operation. Each single-violation call
			// catches its own errors, so one failure does not stop the rest.
			ResourcesPlugin.getWorkspace().run(monitor->{
				for (Violation violation : violations) {
					reportViolation(violation);
				}
			}, null, IWorkspace.AVOID_UPDATE, null);
		} catch (Exception e) {
			Activator.logError(e.toString(),e);
		}
	}

	public void reportViolation(Violation violation) throws CoreException {
		StringBuilder messageBuilder = new StringBuilder();
		int lineNumber = violation.getLineNumber();
		messageBuilder.append(violation.getMessage());

		// Binding "{0}" to the builder yields its text, so the marker message is the violation
		// message itself.
		String completeMessage = NLS.bind("{0}", messageBuilder);

		try {
			// Severity 0 is IMarker.SEVERITY_INFO. The violation's line number fills both the line
			// attribute and the originalLineNumber attribute.
			reportViolation(violation.getResource(), completeMessage, 0, lineNumber, violation.getFile(), violation.getLineNumber());
		} catch (Exception e) {
			Activator.logError(e.getMessage(), e);
		}
	}

}
