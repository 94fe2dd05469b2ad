/*
 * Callback receiving a project's list of conflicts; ConflictsNotification implements it.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

public interface IConflictsListener {
	
	public void conflictsOccured(List<IConflictsInfo> conflicts, String project);
}
