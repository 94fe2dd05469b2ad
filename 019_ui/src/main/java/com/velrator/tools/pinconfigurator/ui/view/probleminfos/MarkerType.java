/*
 * Lists the kinds of pin problem markers, each pairing a dotted id string with a localized display
 * name from Messages. DisplayInfo stores the id of the matching constant as its type string. It
 * maps both pin conflicts and reference pin errors to MARKER_PIN_DANGLING.
 */
package com.velrator.tools.pinconfigurator.ui.view.probleminfos;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

/**
 * type in list
 * 
 */
public enum MarkerType {
	/**
	 * pin danlling.
	 */
	MARKER_PIN_DANGLING("com.velrator.tools.pinconfigurator.pinDangling", Messages.pinDangling),

	/**
	 * pin unassigned.
	 */
	MARKER_PIN_UNASSIGN("com.velrator.tools.pinconfigurator.pinUnassigned", Messages.pinUnassigned),
	
	/**
	 * pin nincorrectly assigned.
	 */
    MARKER_PIN_INCORRECT("com.velrator.tools.pinconfigurator.pinIncorrectlyAssign",Messages.pinIncorrectlyAssign),
    
    /**
	 * pin with no driver.
	 */
    MARKER_PIN_NO_DRIVER("com.velrator.tools.pinconfigurator.pinWithNoDriver",Messages.pinWithNoDrive),
    
    /**
	 * secure pin not used by drivers.
	 */
    MARKER_SECURE_PIN_NOT_USED_BY_DRIVERS("com.velrator.tools.pinconfigurator.securePinNotUsedByDrivers",Messages.securePinNotUsedByDrivers),
    
    /**
	 * secure pin is modified
	 */
    MARKER_SECURE_PIN_IS_MODIFIED("com.velrator.tools.pinconfigurator.securePinIsModified",Messages.securePinIsModified),
    
    /**
	 * function conflict
	 */
    MARKER_FUN_CONFLICT("com.velrator.tools.pinconfigurator.funConflict",Messages.funConflict);

	private String id;

	private String showName;

	MarkerType(String id, String showName){
		this.id = id;
		// The display name is read from Messages once, when the enum is initialised, so later
		// changes to that Messages field do not show up here.
		this.showName = showName;
	}

	public String getId(){
		return this.id;
	}

	public String getShowName() {
		return showName;
	}
}
