/*
 * Collects MISRA C settings through chained setters that each return the same builder. Every
 * value, flags included, is stored as a String. A null argument is swapped for a default, so a
 * setter that has been called never leaves its field null, while a field whose setter was never
 * called stays null. The boolean flag overloads write "true" or "false", and the boolean getters
 * read the text back with a case-insensitive match against "true", so any other text reads as
 * false.
 */
package com.velrator.tools.misrac.controllers;

import com.velrator.tools.misrac.Messages;

public class SettingOptionBuilder {

	private String applyRule;
	private String exclusionRuleNumber;
	private String isMisraC2004;
	private String isMisraC2012;
	private String isMisraCRuleCheck;
	private String isUseCompilerPageSetting;
	private String outputFormat;
	private String ruleNumber;
	private String ruleNumberDescriptionFile;
	private String saveToFile;

	public SettingOptionBuilder applyRule(String applyRule) {
		if (applyRule == null) {
			this.applyRule = Messages.MisraCPropertyPage_ApplyAllRules;
		} else {
			this.applyRule = applyRule;
		}
		return this;
	}

	public SettingOptionBuilder exclusionRuleNumber(String exclusionRuleNumber) {
		if (exclusionRuleNumber == null) {
			this.exclusionRuleNumber = "";
		} else {
			this.exclusionRuleNumber = exclusionRuleNumber;
		}
		return this;
	}

	public SettingOptionBuilder isMisraC2004(boolean isMisraC2004) {
		if (isMisraC2004) {
			this.isMisraC2004 = "true";
		} else {
			this.isMisraC2004 = "false";
		}
		return this;
	}

	public SettingOptionBuilder isMisraC2004(String isMisraC2004) {
		// Unlike the other flag setters, a null or empty value here turns the 2004 check on. For
		// example, isMisraC2004((String) null) stores "true", and isMisraC2004() then returns
		// true.
		if (isMisraC2004 == null || isMisraC2004.isEmpty()) {
			this.isMisraC2004 = "true";
		} else {
			this.isMisraC2004 = isMisraC2004;
		}
		return this;
	}

	public SettingOptionBuilder isMisraC2012(boolean isMisraC2012) {
		if (isMisraC2012) {
			this.isMisraC2012 = "true";
		} else {
			this.isMisraC2012 = "false";
		}
		return this;
	}

	public SettingOptionBuilder isMisraC2012(String isMisraC2012) {
		// Null or empty falls back to "false", the opposite default to the 2004 flag.
		if (isMisraC2012 == null || isMisraC2012.isEmpty()) {
			this.isMisraC2012 = "false";
		} else {
			this.isMisraC2012 = isMisraC2012;
		}
		return this;
	}

	public SettingOptionBuilder isMisraCRuleCheck(boolean isMisraCRuleCheck) {
		if (isMisraCRuleCheck) {
			this.isMisraCRuleCheck = "true";
		} else {
			this.isMisraCRuleCheck = "false";
		}
		return this;
	}

	public SettingOptionBuilder isMisraCRuleCheck(String isMisraCRuleCheck) {
		// Only null is replaced. An empty string is kept as it is, and because it does not equal
		// "true", the boolean getter reads it as false.
		if (isMisraCRuleCheck == null) {
			this.isMisraCRuleCheck = "false";
		} else {
			this.isMisraCRuleCheck = isMisraCRuleCheck;
		}
		return this;
	}

	public SettingOptionBuilder isUseCompilerPageSetting(boolean isUseCompilerSetting) {
		if (isUseCompilerSetting) {
			isUseCompilerPageSetting = "true";
		} else {
			isUseCompilerPageSetting = "false";
		}
		return this;
	}

	public SettingOptionBuilder isUseCompilerPageSetting(String isUseCompilerSetting) {
		// This follows the same null-only rule as the rule-check flag: "TRUE" is kept and reads
		// true, while "yes" is kept and reads false.
		if (isUseCompilerSetting == null) {
			isUseCompilerPageSetting = "false";
		} else {
			isUseCompilerPageSetting = isUseCompilerSetting;
		}
		return this;
	}

	public SettingOptionBuilder outputFormat(String outputFormat) {
		if (outputFormat == null) {
			// Null falls back to the text-file format label from Messages.
			this.outputFormat = Messages.MisraCPropertyPage_TXTFiles;
		} else {
			this.outputFormat = outputFormat;
		}
		return this;
	}

	public SettingOptionBuilder ruleNumber(String ruleNumber) {
		if (ruleNumber == null) {
			this.ruleNumber = "";
		} else {
			this.ruleNumber = ruleNumber;
		}
		return this;
	}

	public SettingOptionBuilder ruleNumberDescriptionFile(String ruleNumberDescriptionFile) {
		if (ruleNumberDescriptionFile == null) {
			this.ruleNumberDescriptionFile = "";
		} else {
			this.ruleNumberDescriptionFile = ruleNumberDescriptionFile;
		}
		return this;
	}

	public SettingOptionBuilder saveToFile(String saveToFile) {
		if (saveToFile == null) {
			// Null means the no-save choice. MisraCRuleCheck compares against this same Messages
			// value to decide whether to skip writing a report file.
			this.saveToFile = Messages.MisraCPropertyPage_NoSave;
		} else {
			this.saveToFile = saveToFile;
		}
		return this;
	}

	public boolean isMisraC2004() {
		// The match ignores case, so "TRUE" or "True" set through the String overload also count
		// as enabled. A field that was never set is null and reads false.
		return "true".equalsIgnoreCase(isMisraC2004);
	}

	public boolean isMisraC2012() {
		return "true".equalsIgnoreCase(isMisraC2012);
	}

	public boolean isMisraCRuleCheck() {
		return "true".equalsIgnoreCase(isMisraCRuleCheck);
	}

	public boolean isUseCompilerPageSetting() {
		return "true".equalsIgnoreCase(isUseCompilerPageSetting);
	}

	public String getApplyRule() {
		return applyRule;
	}

	public String getExclusionRuleNumber() {
		return exclusionRuleNumber;
	}

	/**
	 * This returns the raw stored text, which can be something other than "true" or "false" when
	 * set through the String overload.
	 */
	public String getIsMisraC2004() {
		return isMisraC2004;
	}

	public String getIsMisraC2012() {
		return isMisraC2012;
	}

	public String getIsMisraCRuleCheck() {
		return isMisraCRuleCheck;
	}

	public String getIsUseCompilerPageSetting() {
		return isUseCompilerPageSetting;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public String getRuleNumber() {
		return ruleNumber;
	}

	public String getRuleNumberDescriptionFile() {
		return ruleNumberDescriptionFile;
	}

	public String getSaveToFile() {
		return saveToFile;
	}

}
