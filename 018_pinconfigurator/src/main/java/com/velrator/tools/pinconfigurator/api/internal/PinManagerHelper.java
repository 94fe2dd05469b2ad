/*
 * Resolves the PinConfigurator for a key and throws IllegalArgumentException instead of returning
 * null, optionally also checking a named pin configuration.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;

public class PinManagerHelper {
	private PinManagerHelper() {
	};

	/**
	 * The named configuration must exist and must be the selected one, compared by identity, so a
	 * different object with the same name is rejected.
	 */
	public static PinConfigurator validatePinConfigurator(Object key, String cfgName) {
		PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if (pincfg == null) {
			throw new IllegalArgumentException("Cannot get PinConfigurator instance");
		}
		PinConfigurationSetting pincfgSetting = pincfg.getModelWrapper().getPinConfigSet();
		PinConfig config = pincfgSetting.getPinConfig(cfgName);
		if (config == null) {
			throw new IllegalArgumentException("Cannot find Pin Configuration");
		}
		if (pincfgSetting.getSelectedPinConfig() != config) {
			throw new IllegalArgumentException("Pin Configuration is not selected");
		}
		return pincfg;
	}
	
	/**
	 * Checks only that an instance is registered, not which configuration is selected.
	 */
	public static PinConfigurator validatePinConfigurator(Object key) {
		PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if (pincfg == null) {
			throw new IllegalArgumentException("Cannot get PinConfigurator instance");
		}
		return pincfg;
	}
}
