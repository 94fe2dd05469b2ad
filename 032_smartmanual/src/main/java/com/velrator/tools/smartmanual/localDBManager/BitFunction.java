/*
 * Holds one row of the bitFunction table as String fields, namely bit names, function text, bit
 * value and module and register symbol names, each with a plain getter and setter.
 */
package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.itf.mapping.AClassMapping;

import java.io.Serializable;

/**
 * Binds this class to the bitFunction table. Every field, including bitValue, is held as a String.
 */
@AClassMapping(tableName = "bitFunction")
public class BitFunction implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bitName;
	private String bit;
	private String bitSymbolName;
	private String functionText;
	private String bitValue;
	private String moduleSymbolName;
	private String registerSymbolName;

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

	public String getBitValue() {
		return bitValue;
	}

	public void setBitValue(String bitValue) {
		this.bitValue = bitValue;
	}

	public String getModuleSymbolName() {
		return moduleSymbolName;
	}

	public void setModuleSymbolName(String moduleSymbolName) {
		this.moduleSymbolName = moduleSymbolName;
	}

	public String getRegisterSymbolName() {
		return registerSymbolName;
	}

	public void setRegisterSymbolName(String registerSymbolName) {
		this.registerSymbolName = registerSymbolName;
	}

}
