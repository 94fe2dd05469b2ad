/*
 * Per-pin state: status, highlight flag, comment text, allocated function ids and a direction
 * parsed from an id suffix. Function ids are kept in a set, so adding the same id twice stores it
 * once, and releasing an absent id does nothing.
 */
package com.velrator.tools.pinconfigurator.model.setting;

import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PinSetting {

	//Attribute declaration
	private String pinNum;
	private int status;
	private boolean isHighlighted;
	private Set<String> allocatedFuncIds;
	private String comments;
	private PinDir directionControl;


	//Constructor
	public PinSetting(String pinNum){
		this.pinNum = pinNum;
		status = PinStatus.DEFAULT.value();
		comments = "";
		allocatedFuncIds = new HashSet<>();
		// Direction stays null until setDirection runs, so getDirection may return null.
		directionControl = null;
	}


	public String getPinNum() {
		return pinNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	//get all the functions allocated to the particular pin
	public Set<String> getAllocatedFuncsIds(){
		// Read-only view; changes go through setAllocatedFunc and the release methods.
		return Collections.unmodifiableSet(allocatedFuncIds);
	}

	//Add the function to the allocated functions
	public void setAllocatedFunc(String funcId) {
		allocatedFuncIds.add(funcId);
	}

	public void releaseAllocatedFunc(String funcId) {
		allocatedFuncIds.remove(funcId);
	}

	public void releaseAllocatedFuncs() {
		allocatedFuncIds.clear();
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public void setHighlighted(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	//get default function of the selected pin
	public String getDefaultFunction(){
		// Always returns an empty string, whatever the pin.
		return "";
	}

	//set direction settings
	public void setDirection(String dir){
		// "p_in" gives I, "p_out" gives O and "p_inout" gives IO, while any other suffix resets to
		// null. The suffixes cannot overlap, so check order does not matter. A null argument
		// throws NullPointerException.
		if(dir.endsWith("_in")){
			directionControl = PinDir.I;
		}else if(dir.endsWith("_out")){
			directionControl = PinDir.O;
		}else if(dir.endsWith("_inout")){
			directionControl = PinDir.IO;
		}else{
			directionControl = null;
		}

	}

	public PinDir getDirection(){

		return directionControl;
	}
}
