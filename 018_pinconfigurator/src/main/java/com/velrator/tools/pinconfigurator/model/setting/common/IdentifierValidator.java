/*
 * Checks values of symbolic-name properties: each must be a valid identifier and must not repeat
 * the value of another symbolic-name global property. Empty values and ids that are not symbolic
 * names always pass. It also reports whether symbolic names are skipped, based on the isSynergy
 * flag of the project info for a configurator key.
 */
package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;

import java.util.regex.Pattern;

public  class IdentifierValidator {

	/**
	 * matches() tests the whole string, so "_a1" passes and "1a" or "a-b" fail. By default \w
	 * covers only ASCII letters, digits and underscore.
	 */
	private static final Pattern VALID_IDENTIFIER = Pattern.compile("^[_a-zA-Z]\\w*");

	private IdentifierValidator() {}

	public static boolean validate(String identifier) {
		return VALID_IDENTIFIER.matcher(identifier).matches();
	}

	public static boolean validateSymbolicName(FuncPropertySetting setting) {
		return validateSymbolicName(setting.getId(), setting.getValue());
	}

	public static boolean isValueDuplicated(FuncPropertySetting setting, PinConfigurationSetting configSetting) {
		return isValueDuplicated(setting.getId(), setting.getValue(), configSetting);
	}

	public static boolean isValueDuplicated(String id, String value, PinConfigurationSetting configSetting) {
		// If ids A and B both hold "LED", either is reported as duplicated. A property is never
		// compared with itself, since equal ids are excluded.
		if (value.isEmpty() || !SymbolicNameMatcher.matches(id)) {
			return false;
		}
		if (configSetting.globalProperties().values().stream()
				.filter(property -> SymbolicNameMatcher.matches(property.getId()))
				.filter(property -> !property.getId().equals(id) && property.getValue().equals(value))
				.count() > 0) {
			return true;
		}
		return false;
	}

	public static boolean validateSymbolicName(String id, String value) {

		if (SymbolicNameMatcher.matches(id)) {
			if (!value.isEmpty() && !validate(value)) {
				return false;
			}
		}
		return true;
	}

	public static boolean skipSymbolicName(Object key) {
		// Returns false when no configurator is registered for the key or its project info is
		// null.
		PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if (pincfg != null) {
			ProjectInfo projectInfo = pincfg.getModelWrapper().getPinAllocator().getModelInfo().getProjectInfo();
			if (projectInfo != null && projectInfo.isSynergy()) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
}
