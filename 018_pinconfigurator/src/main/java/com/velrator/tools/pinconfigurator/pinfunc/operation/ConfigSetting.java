/*
 * Holds the inputs of one pin-function setting operation and hands them to a pluggable strategy.
 * Callers fill in the configuration, combo item, function model, pin config and dirty flag,
 * usually through ConfigurationSetBuilder, then call doSetting. doSetting passes everything except
 * the function model on to the strategy and returns the strategy's set of strings.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.ConfigSettingBasic;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.IConfigSettingStrategy;

import java.util.Collections;
import java.util.Set;

public class ConfigSetting {

	private FuncConfiguration configuration;
	private FuncComboItem comboItem;
	private IConfigSettingStrategy settingStrategy;
	private FuncModelInfo functionModel;
	private PinConfig pinCfg;
	/**
	 * Passed to the strategy as its dirty-notification argument; it stays false until notifyDirty
	 * is called.
	 */
	private boolean notifyDirty;

	public ConfigSetting() {
		// Only the no-argument constructor installs a default strategy, ConfigSettingBasic; the
		// other constructor leaves the strategy to the setter.
		settingStrategy = new ConfigSettingBasic();
	}

	public ConfigSetting(FuncConfiguration configuration, FuncComboItem comboItem) {
		this.configuration = configuration;
		this.comboItem = comboItem;
	}

	public FuncConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(FuncConfiguration configuration) {
		this.configuration = configuration;
	}

	public FuncComboItem getComboItem() {
		return comboItem;
	}

	public void setComboItem(FuncComboItem comboItem) {
		this.comboItem = comboItem;
	}

	public IConfigSettingStrategy getSettingStrategy() {
		return settingStrategy;
	}

	public void setSettingStrategy(IConfigSettingStrategy settingStrategy) {
		this.settingStrategy = settingStrategy;
	}

	public FuncModelInfo getFunctionModel() {
		return functionModel;
	}

	public void setFunctionModel(FuncModelInfo functionModel) {
		this.functionModel = functionModel;
	}

	/**
	 * Does nothing when no function model has been set.
	 */
	public void clearNeedToSetPinNums() {
		if (functionModel != null) {
			functionModel.removeAllNeedToSetPinNums();
		}
	}

	public void setPinConfiguration(PinConfig pinCfg) {
		this.pinCfg = pinCfg;
	}

	public void notifyDirty(boolean notifyDirty) {
		this.notifyDirty = notifyDirty;
	}

	public Set<String> doSetting() {
		return doSetting(false);
	}
	
	public Set<String> doSetting(boolean isParsing) {
		// The function model only gates the call and is not passed to the strategy, while pinCfg
		// may still be null. If any gate field is missing, the strategy never runs and an empty
		// immutable set comes back.
		if (configuration != null && comboItem != null && functionModel != null) {
			return settingStrategy.doSetting(configuration, comboItem, pinCfg, notifyDirty, isParsing);
		}
		return Collections.emptySet();
	}
}
