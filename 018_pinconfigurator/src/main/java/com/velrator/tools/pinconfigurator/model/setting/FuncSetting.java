/*
 * Holds the allocation state of one named function: status, direction, allocated pin with an
 * optional group, and a default pin. A new instance starts with empty pin strings, direction NONE
 * and status DEFAULT.
 */
package com.velrator.tools.pinconfigurator.model.setting;

import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.util.PinStatus;

public class FuncSetting {

	//Attribute declaration
	public final static String PIN_ALLOCATION = "allocation";
	private int funStatus;
	private PinDir funIO;
	private String funcName;
	private String allocatedPin;
	private String allocatedGroup;
	private String defaultPin;

	//Constructor
	public FuncSetting(String funcName){

		this.funcName = funcName;
		allocatedPin = "";
		defaultPin = "";	//DefaultFunction
		funIO = PinDir.NONE;
		funStatus = PinStatus.DEFAULT.value();
	}

	public String getFuncName() {
		return funcName;
	}

	public String getAllocatedPin() {
		return allocatedPin;
	}

	public String getDefaultPin() {
		return defaultPin;
	}

	public void setDefaultPin(String defaultPin) {
		this.defaultPin = defaultPin;
	}

	public String getAllocatedGroup() {
		// The group stays null until allocatePin runs, so callers always receive "" rather than
		// null.
		if (allocatedGroup == null) {
			return "";
		}
		return allocatedGroup;
	}

	public void allocatePin(String allocatedPin, String group) {
		this.allocatedPin = allocatedPin;
		this.allocatedGroup = group;
	}

	/**
	 * Parses "pin$group" text: "P10$A" gives pin "P10" and group "A", and plain "P10" gives group
	 * "". Text such as "P10$" splits into one part, so nothing changes. A null argument throws
	 * NullPointerException.
	 */
	public void allocatePin(String allocatedPin) {
		if (allocatedPin.contains("$")) {
			// There are two parts
			String[] parts = allocatedPin.split("\\$");
			if (parts.length > 1) {
				allocatePin(parts[0], parts[1]);
			}
		} else {
			allocatePin(allocatedPin, "");
		}
	}

	public int getFunStatus() {
		return funStatus;
	}

	public void setFunStatus(int funStatus) {
		this.funStatus = funStatus;
	}

	public PinDir getFunIO() {
		return funIO;
	}

	public void setFunIO(PinDir funIO) {
		this.funIO = funIO;
	}
}
