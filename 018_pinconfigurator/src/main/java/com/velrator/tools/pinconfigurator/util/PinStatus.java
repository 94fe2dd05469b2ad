/*
 * Pin status codes laid out by severity byte: OK states in the low byte, warnings in the second
 * byte and errors in the third, each band with a MAX and a MASK value.
 */
package com.velrator.tools.pinconfigurator.util;

/**
 * Pin status constants.
 *
 */
public enum PinStatus {

	OK_DISABLED(0x00), 
	DEFAULT(0x00), 
	OK_UNASSIGNED(0x02), 
	OK_ASSIGNED(0x04), 
	OK_MAX(0xFF),
	OK_MASK(0xFF),

	WARN_GROUP(0x100), 
	WARN_NO_SW(0x200), 
	WARN_BOARD(0x400), 
	WARN_MAX(0xFF00), 
	WARN_MASK(0xFF00), 

	ERROR_NO_HW(0x20000), 
	ERR_MULTI(0x10000),
	ERR_MAX(0xFF0000), 
	ERR_MASK(0xFF0000);

	private int value;

	PinStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	public static PinStatus getStatus(int value) {

		// Returns the first exact match in declaration order, so 0x00 gives OK_DISABLED and 0xFF
		// gives OK_MAX; unmatched values give DEFAULT.
		for (PinStatus status : PinStatus.values()) {
			if (status.value() == value) {
				return status;
			}
		}
		return DEFAULT;
	}
	
	public static PinStatus getStatusBySeverity(int severity) {
		if(severity == SeverityLevel.ERROR.getValue()) {
			return PinStatus.ERR_MAX;
		}
		if(severity == SeverityLevel.WARNING.getValue()) {
			return PinStatus.WARN_MAX;
		}
		return PinStatus.OK_ASSIGNED;
	}

}
