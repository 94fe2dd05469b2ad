/*
 * Keeps one static list of conflict listeners, shared by all callers, and calls them in
 * registration order. The list is copy-on-write, so listeners may be added or removed while
 * notifyListener is iterating; that iteration sees the list as it was when it began.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;

/**
 * Registry of the conflict listeners open in the workbench (the FIT view, the Conflicts view).
 * notifyListener passes each check result to them, then to the contributions of the
 * com.velrator.tools.conflictschecker extension point.
 */
public class ConflictsListener {

	private static final List<IConflictsListener> listeners = new CopyOnWriteArrayList<IConflictsListener>();

	private ConflictsListener() {
	}

	public static void addListener(IConflictsListener listener) {
		// Null and repeated listeners are ignored, so each listener is called at most once per
		// notification.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(IConflictsListener listener) {
		listeners.remove(listener);
	}

	public static void notifyListener(List<IConflictsInfo> conflicts, String project) {
		for (IConflictsListener listener : listeners) {
			listener.conflictsOccured(conflicts, project);
		}
		// The extension registry exists only in a running platform.
		if (Platform.isRunning()) {
			ConflictsNotification.getInstance().conflictsOccured(conflicts, project);
		}
	}
}
