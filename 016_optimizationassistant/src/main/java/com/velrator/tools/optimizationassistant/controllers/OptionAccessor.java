/*
 * Changes build-tool options of one managed-build configuration, finding each option by superclass
 * id in the first filtered tool that has it. Boolean and single-value options are set directly.
 * For string-list options, setUserDefineOption merges one new entry into the current list and
 * writes the whole list back: a plain entry is added only if absent, while a name=value entry
 * replaces the entry with the same name.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.Activator;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class OptionAccessor {

	private static final String VALUE_ASSIGNED_CHARACTER = "=";
	private static final String EMPTY_STRING = "";
	// To determine the option with assigned value: xxx=yyy
	private static final String OPTION_WITH_ASSINGED_VALUE_REGEX = "^\\w+\\=\\w+$";

	private IConfiguration cfg;

	public OptionAccessor(IConfiguration cfg) {
		this.cfg = cfg;
	}

	/**
	 * Does nothing when no filtered tool owns the option id; the String overload below follows the
	 * same rule.
	 */
	public void setOption(String option, boolean booleanValue) {
		ITool iTool = getParentTool(option);
		if (iTool != null) {
			IOption iOption = getOptionById(iTool, option);
			if (iOption != null) {
				ManagedBuildManager.setOption(cfg, iTool, iOption, booleanValue);
			}
		}
	}

	public void setOption(String option, String valueId) {
		ITool iTool = getParentTool(option);
		if (iTool != null) {
			IOption iOption = getOptionById(iTool, option);
			if (iOption != null) {
				ManagedBuildManager.setOption(cfg, iTool, iOption, valueId);
			}
		}
	}

	/**
	 * Returns false when the option is not found or its string list cannot be read; otherwise true
	 * after the merged list is written.
	 */
	public boolean setUserDefineOption(String option, String value) {
		ITool iTool = getParentTool(option);
		if (iTool != null) {
			IOption iOption = getOptionById(iTool, option);
			if (iOption != null) {
				return setOptions(iTool, iOption, value);
			}
		}
		return false;
	}

	private boolean setOptions(ITool iTool, IOption iOption, String newOption) {
		String[] newOptions;

		String[] currentOptions = null;
		try {
			currentOptions = iOption.getStringListValue();
		} catch (BuildException e) {
			Activator.logException(e);
			return false;
		}

		if (isOptionWithAssignedValue(newOption)) {
			newOptions = appendAssignedValueOptionToArray(currentOptions, newOption);
		} else {
			newOptions = appendNonAssignedValueOptionToArray(currentOptions, newOption);
		}

		ManagedBuildManager.setOption(cfg, iTool, iOption, newOptions);
		return true;
	}

	// Append to option without assigned value if the value is not existed in
	// option string list
	private String[] appendNonAssignedValueOptionToArray(String[] sourceArray, String newOption) {
		// Example: ["-O2"] plus "-g" gives ["-O2", "-g"]; ["-O2"] plus "-O2" returns the source
		// array itself, unchanged.
		String[] newArray = new String[sourceArray.length + 1];
		boolean isExisted = false;

		for (int index = 0; index < sourceArray.length; index++) {
			if (sourceArray[index].equals(newOption)) {
				isExisted = true;
				newArray = sourceArray;
				break;
			}
			newArray[index] = sourceArray[index];
		}

		if (!isExisted) {
			newArray[newArray.length - 1] = newOption;
		}

		return newArray;
	}

	// Append to option with assigned value if the option is not existed in option
	// string list. If the option is existed, the value will be replace by new value
	private String[] appendAssignedValueOptionToArray(String[] sourceArray, String newOption) {
		// Example: ["FOO=1", "-g"] plus "FOO=2" overwrites sourceArray[0] and returns sourceArray
		// as ["FOO=2", "-g"]; plus "BAR=3" gives ["FOO=1", "-g", "BAR=3"]. Only the first
		// same-named entry is replaced.
		String[] newArray = new String[sourceArray.length + 1];
		String newOptionName = getOptionNameWithoutAssignedValue(newOption);
		boolean isExisted = false;

		for (int index = 0; index < sourceArray.length; index++) {
			// Covers for option without assigned value
			if (!isOptionWithAssignedValue(sourceArray[index])) {
				newArray[index] = sourceArray[index];
			} else {
				// Covers for option WITH assigned value
				String sourceOptionName = getOptionNameWithoutAssignedValue(sourceArray[index]);

				if (newOptionName.equals(sourceOptionName)) {
					// Replace option's value with the new value
					sourceArray[index] = newOption;
					newArray = sourceArray;
					isExisted = true;
					break;
				}
				newArray[index] = sourceArray[index];
			}
		}

		if (!isExisted) {
			newArray[newArray.length - 1] = newOption;
		}

		return newArray;
	}

	private ITool getParentTool(String optionID) {
		// The first tool in filtered order that knows the id wins.
		ITool tool[] = cfg.getFilteredTools();
		for (int i = 0; i < tool.length; i++) {
			if (tool[i].getOptionBySuperClassId(optionID) != null) {
				return tool[i];
			}
		}
		return null;
	}

	private IOption getOptionById(ITool parentTool, String optionID) {
		if (parentTool != null)
			return parentTool.getOptionBySuperClassId(optionID);
		return null;
	}

	/**
	 * Both sides of "=" must be word characters only, so "DEBUG=1" counts as assigned, while
	 * "-DDEBUG=1" or "A=" are treated as plain entries.
	 */
	private boolean isOptionWithAssignedValue(String option) {
		if (option == null) {
			return false;
		}

		return option.matches(OPTION_WITH_ASSINGED_VALUE_REGEX);
	}

	/**
	 * Returns the part before "=" for a name=value entry and an empty string for anything else,
	 * including null.
	 */
	private String getOptionNameWithoutAssignedValue(String option) {
		if (option != null && option.matches(OPTION_WITH_ASSINGED_VALUE_REGEX)) {
			String subStrings[] = option.split(VALUE_ASSIGNED_CHARACTER);
			if (subStrings != null && subStrings.length > 0) {
				return subStrings[0];
			}
			return EMPTY_STRING;
		}
		return EMPTY_STRING;
	}

}
