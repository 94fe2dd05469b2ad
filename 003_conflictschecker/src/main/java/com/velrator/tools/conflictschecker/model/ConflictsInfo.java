/*
 * Holds one reported conflict: two module names, the contested peripheral or pin, its type and its
 * severity, with no setters.
 */
package com.velrator.tools.conflictschecker.model;

public class ConflictsInfo implements IConflictsInfo {
	String moduleNameA;
	String moduleNameB;
	String peripheralName;
	String pinPort;
	ConflictsType type;
	ConflictsSeverity severity;
	
	public ConflictsInfo() {
	}
	/**
	 * ConflictsController passes the later-found module as A and the earlier holder as B. It also
	 * fills the resource field that does not apply with an empty string.
	 */
	public ConflictsInfo(String moduleNameA, String moduleNameB, String peripheralName,
			String pinPort, ConflictsType type, ConflictsSeverity severity) {
		this.moduleNameA = moduleNameA;
		this.moduleNameB = moduleNameB;
		this.peripheralName = peripheralName;
		this.pinPort = pinPort;
		this.type = type;
		this.severity = severity;
	}
	@Override
	public String getConflictsModuleA() {
		return moduleNameA;
	}
	@Override
	public String getConflictsModuleB() {
		return moduleNameB;
	}
	@Override
	public String getConflictsPerResource() {
		return peripheralName;
	}
	@Override
	public String getConflictsPinResource() {
		return pinPort;
	}
	@Override
	public ConflictsType getConflictsType() {
		return type;
	}
	@Override
	public ConflictsSeverity getConflitsSeverity() {
		return severity;
	}
	
}
