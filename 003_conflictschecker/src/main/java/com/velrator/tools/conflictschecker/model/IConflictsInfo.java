/*
 * Describes one conflict: the two modules, the contested peripheral or pin, whether it is a pin or
 * peripheral clash, and its severity.
 */
package com.velrator.tools.conflictschecker.model;

public interface IConflictsInfo {
	
	public static enum ConflictsType{
		PIN,
		PERIPHERAL
	}
	
	public static enum ConflictsSeverity{
		ERROR,
		WARNING,
		INFO
	}
	
	public String getConflictsModuleA();
	public String getConflictsModuleB();
	public String getConflictsPerResource();
	public String getConflictsPinResource();
	public ConflictsType getConflictsType();
	public ConflictsSeverity getConflitsSeverity();
}
