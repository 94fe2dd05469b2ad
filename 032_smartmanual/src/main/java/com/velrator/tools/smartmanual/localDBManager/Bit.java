/*
 * Holds one row of the bitList table as plain String fields, namely names, symbol names, function
 * text, rwflg, display data, address and mode, each with a getter and setter. Instances are
 * Serializable, and the AClassMapping annotation ties the class to the table by name for the
 * persistence library.
 */
package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.itf.mapping.AClassMapping;

import java.io.Serializable;

/**
 * Binds this class to the bitList table. Every field is a String, so any numeric or flag value
 * arrives as text.
 */
@AClassMapping(tableName = "bitList")
public class Bit implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances compatible as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String bitName;
	private String bit;
	private String bitSymbolName;
	private String functionText;
	private String rwflg;
	private String displayData;
	private String registerSymbolName;
	private String moduleSymbolName;
	private String address;
	private String mode;

	public String getBitName() {
		return bitName;
	}

	public void setBitName(String bitName) {
		this.bitName = bitName;
	}

	public String getBit() {
		return bit;
	}

	public void setBit(String bit) {
		this.bit = bit;
	}

	public String getBitSymbolName() {
		return bitSymbolName;
	}

	public void setBitSymbolName(String bitSymbolName) {
		this.bitSymbolName = bitSymbolName;
	}

	public String getFunctionText() {
		return functionText;
	}

	public void setFunctionText(String functionText) {
		this.functionText = functionText;
	}

	public String getRwflg() {
		return rwflg;
	}

	public void setRwflg(String rwflg) {
		this.rwflg = rwflg;
	}

	public String getDisplayData() {
		return displayData;
	}

	public void setDisplayData(String displayData) {
		this.displayData = displayData;
	}

	public String getRegisterSymbolName() {
		return registerSymbolName;
	}

	public void setRegisterSymbolName(String registerSymbolName) {
		this.registerSymbolName = registerSymbolName;
	}

	public String getModuleSymbolName() {
		return moduleSymbolName;
	}

	public void setModuleSymbolName(String moduleSymbolName) {
		this.moduleSymbolName = moduleSymbolName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
