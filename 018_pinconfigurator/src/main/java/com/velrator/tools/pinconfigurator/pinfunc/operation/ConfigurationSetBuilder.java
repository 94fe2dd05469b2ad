/*
 * Fluent builder that assembles a ConfigSetting around one PinConfig. The constructor takes the
 * function model from that pin config's pinfunc model setting, stores the pin config and turns
 * dirty notification on. Each setter writes straight into the single ConfigSetting and returns the
 * builder for chaining. build can clear the function model's need-to-set pin numbers before it
 * returns the setting.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.IConfigSettingStrategy;

public class ConfigurationSetBuilder implements IConfigSettingBuilder {

	private ConfigSetting setting;
	private boolean shouldClearNeedToSetPinNums;

	public ConfigurationSetBuilder(PinConfig pinCfg) {
		setting = new ConfigSetting();
		// Clearing is on by default; call shouldClearNeedToSetPinNums(false) before build to keep
		// the pending pin numbers.
		shouldClearNeedToSetPinNums = true;
		
		setting.setFunctionModel(pinCfg.getPinfuncModelSetting().getFuncModelInfo());
		setting.setPinConfiguration(pinCfg);
		setting.notifyDirty(true);
	}

	@Override
	public IConfigSettingBuilder setConfiguration(FuncConfiguration configuration) {
		setting.setConfiguration(configuration);
		return this;
	}

	@Override
	public IConfigSettingBuilder setComboItem(FuncComboItem comboItem) {
		setting.setComboItem(comboItem);
		return this;
	}

	@Override
	public IConfigSettingBuilder settingStragety(IConfigSettingStrategy settingStrategy) {
		setting.setSettingStrategy(settingStrategy);
		return this;
	}
	
	@Override
	public IConfigSettingBuilder shouldClearNeedToSetPinNums(boolean shouldClear) {
		shouldClearNeedToSetPinNums = shouldClear;
		return this;
	}
	
	/**
	 * Replaces only the pin config; the function model stays the one read from the constructor's
	 * pin config.
	 */
	@Override
	public IConfigSettingBuilder setPinConfiguration(PinConfig pinCfg) {
		setting.setPinConfiguration(pinCfg);
		return this;
	}

	@Override
	public IConfigSettingBuilder notifyDirty(boolean isDirty) {
		setting.notifyDirty(isDirty);
		return this;
	}

	@Override
	public ConfigSetting build() {
		if (shouldClearNeedToSetPinNums) {
			setting.clearNeedToSetPinNums();
		}
		return setting;
	}
}
