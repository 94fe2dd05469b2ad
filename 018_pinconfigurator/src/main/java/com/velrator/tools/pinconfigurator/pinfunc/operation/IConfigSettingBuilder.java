/*
 * Declares a fluent builder whose setters each return the builder itself, so a configuration,
 * combo item, setting strategy, pin configuration and two boolean flags can be chained in one
 * expression that ends with build(), which yields a ConfigSetting.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.IConfigSettingStrategy;

public interface IConfigSettingBuilder {
	public IConfigSettingBuilder setConfiguration(FuncConfiguration configuration);
	public IConfigSettingBuilder setComboItem(FuncComboItem comboItem);
	public IConfigSettingBuilder settingStragety(IConfigSettingStrategy strategy);
	public IConfigSettingBuilder shouldClearNeedToSetPinNums(boolean shouldClear);
	public IConfigSettingBuilder setPinConfiguration(PinConfig pinConfig);
	public IConfigSettingBuilder notifyDirty(boolean isNotify);
	public ConfigSetting build();
}
