/*
 * Plain Serializable bean for one row of registerList. Each property is a private String with a
 * getter and setter that only read or assign it, with no checking or conversion.
 */
package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.itf.mapping.AClassMapping;

import java.io.Serializable;

/**
 * Row bean for table registerList, filled through the persistence library's mapping. Every field
 * is a String, including the address.
 */
@AClassMapping(tableName = "registerList")
public class Register implements Serializable {
	/**
	 * Fixed at 1, so the serialized form is read back only while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String registerName;
	private String registerSymbolName;
	private String moduleSymbolName;
	/**
	 * Held as text as read, so any numeric use of the address needs parsing by the caller.
	 */
	private String address;
	private String displayData;
	/**
	 * Set and returned unchanged like the other columns; nothing here relates it to the other
	 * fields.
	 */
	private String mode;

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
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

	public String getDisplayData() {
		return displayData;
	}

	public void setDisplayData(String displayData) {
		this.displayData = displayData;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
