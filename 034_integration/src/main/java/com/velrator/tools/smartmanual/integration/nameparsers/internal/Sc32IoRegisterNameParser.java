/*
 * Turns dotted register paths into name objects: a module alone, module.register, or
 * module.register_b.bit, where the register may carry a bracketed index. parseName splits the
 * text, strips the "_b" marker and any subscript, and passes the parts to the nested name class,
 * which joins the index back onto the register name on output.
 */
package com.velrator.tools.smartmanual.integration.nameparsers.internal;

import com.velrator.tools.smartmanual.integration.internal.IoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;

public class Sc32IoRegisterNameParser implements IIoRegisterNameParser {

	/**
	 * Keeps the index apart from the register name so a wildcard can be put between them.
	 */
	private static class Sc23IoRegisterName extends IoRegisterName {
		
		private String registerNameIndex;
		
		public Sc23IoRegisterName(String moduleName, String registerName, String bitfieldName) {
			this(moduleName, registerName, null, bitfieldName);
		}
		
		public Sc23IoRegisterName(String moduleName, String registerName, String registerNameIndex, String bitfieldName) {
			super(moduleName, registerName, bitfieldName);
			this.registerNameIndex = registerNameIndex;
		}
		
		@Override
		public String getRegisterName() {
			// A null index adds nothing, so "REG" with index "1F" gives "REG1F".
			return registerName + getRegisterNameIndex(); 
		}
		
		@Override
		public String getRegisterName(char wildcarcChar) {
			return registerName + wildcarcChar + getRegisterNameIndex();
		}

		private String getRegisterNameIndex() {
			return registerNameIndex != null ? registerNameIndex : "";
		}
		
		@Override
		public String toString() {
			if (isBit()) {
				// With module MOD, register REG, index 1F and bit EN this prints
				// "MOD.REG1F.BIT.EN".
				return String.format("%s.%s.BIT.%s", getModuleName(), getRegisterName(), getBitName());
			} else if (isRegister()) {
				return String.format("%s.%s", getModuleName(), getRegisterName());
			} else {
				return String.format("%s", getModuleName());
			}
		}
		
		@Override
		public String toString(char wildcardChar) {
			// This bit form has no BIT segment between register and bit.
			if (isBit()) {
				return String.format("%s.%s.%s", getModuleName(wildcardChar), getRegisterName(wildcardChar), getBitName(wildcardChar));
			} else if (isRegister()) {
				return String.format("%s.%s", getModuleName(wildcardChar), getRegisterName(wildcardChar));
			} else {
				return String.format("%s", getModuleName(wildcardChar));
			}
		}
		
	}
	
	@Override
	public IIoRegisterName parseName(String toParse) {
		// The dot is escaped because split takes a regex; trailing empty segments are dropped, so
		// "A.B." counts as two segments.
		String[] segments = toParse.split("\\.");
		String moduleName = null;
		String registerName = null;
		String registerNameIndex = null;
		String bitFieldName = null;
		
		boolean isValid = false;
		
		if (segments.length == 1) {
			moduleName = segments[0];
			isValid = true;
		} else if (segments.length == 2) {
			moduleName = segments[0];
			registerName = getArrayName(segments[1]);
			registerNameIndex = getArrayIndex(segments[1]);
			isValid = true;
		} else if (segments.length == 3 && segments[1].endsWith("_b")) {
			moduleName = segments[0];
			// "REG[0x1F]_b" becomes "REG[0x1F]", then name "REG" and index "1F".
			String regName = segments[1].substring(0, segments[1].length() - 2);
			registerName = getArrayName(regName);
			registerNameIndex = getArrayIndex(regName);
			bitFieldName = segments[2];
			isValid = true;
		}
		
		if (isValid) {
			return new Sc23IoRegisterName(moduleName, registerName, registerNameIndex, bitFieldName);
		}
		return null;
	}

	@Override
	public IIoRegisterName getName(String module, String register, String bit) {
		return new Sc23IoRegisterName(module, register, bit);
	}

	private String getArrayName(String fullName)
	{
		int indexOfArraySubscript = fullName.indexOf('[');
		int indexOfArraySubscriptEnd = fullName.indexOf(']');
		// Only the first '[' and first ']' count; a missing or earlier ']' means no subscript.
		if ((indexOfArraySubscript == -1) || (indexOfArraySubscriptEnd <= indexOfArraySubscript)) {
			return fullName;
		}
		return fullName.substring(0, indexOfArraySubscript);
	}
	
	private String getArrayIndex(String fullName)
	{
		int indexOfArraySubscript = fullName.indexOf('[');
		int indexOfArraySubscriptEnd = fullName.indexOf(']');
		if ((indexOfArraySubscript == -1) || (indexOfArraySubscriptEnd <= indexOfArraySubscript)) {
			// Empty rather than null, so parsed names never hold a null index.
			return "";
		}
		String index = fullName.substring(indexOfArraySubscript + 1, indexOfArraySubscriptEnd);
		// Only a lowercase "0x" prefix is removed; the digits stay as text.
		if (index.startsWith("0x")) {
			index = index.replaceFirst("0x", "");
		}
		return index;
		
	}

}
