/*
 * Drives the configurator step by step without a user interface. prepare resets the set to one
 * selected configuration named "config", and configure finds a peripheral, one of its
 * configurations and a combo option by name, then applies the option to the selected
 * configuration. exportSettings writes the selected configuration in legacy form to a file. The
 * expected order is prepare, then configure calls, then export; none of these methods synchronize
 * on the configurator.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.serialize.support.LegacySaveStrategy;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.util.DOMUtil;

import java.io.File;
import java.util.Optional;

import org.w3c.dom.Document;

public class PinConfigurer {

	/**
	 * The outcome of configure names the first lookup that failed, checked in order: peripheral,
	 * configuration, then option.
	 */
	public enum ConfigResult {
		SUCCESS,
		NO_PERIPHERAL,
		NO_CONFIGURATION,
		NO_OPTION
	}

	private PinConfigurator pincfg;

	/**
	 * The configurator comes straight from PinConfigurator.getInstance, without the helper
	 * validation that the manager uses.
	 */
	public PinConfigurer(Object key) {
		this.pincfg = PinConfigurator.getInstance(key);
	}

	/**
	 * Replaces all pin configurations with a single new, selected configuration.
	 * Call this before configuring the next set of parameters.
	 */
	public void prepare() {
		PinConfigurationSetting setting = pincfg.getModelWrapper().getPinConfigSet();
		setting.removeAll();
		// Every call to prepare creates a configuration with the same fixed name, "config".
		PinConfig config = new PinConfig("config", pincfg.getModelWrapper());
		setting.add(config);
		setting.selectPinConfig(config);
	}

	public ConfigResult configure(String peripheral, String configuration, String option) {
		Optional<PeripheralComponent> component = findComponent(peripheral);
		// If any lookup fails, configure returns before touching the model.
		if (component.isEmpty()) {
			return ConfigResult.NO_PERIPHERAL;
		}
		Optional<FuncConfiguration> config = findConfiguration(component.get(), configuration);
		if (config.isEmpty()) {
			return ConfigResult.NO_CONFIGURATION;
		}
		Optional<FuncComboItem> item = findOption(config.get(), option);
		if (item.isEmpty()) {
			return ConfigResult.NO_OPTION;
		}

		PinConfigurationSetting setting = pincfg.getModelWrapper().getPinConfigSet();
		PinConfig pinConfig = setting.getSelectedPinConfig();
		// The setting is applied to whichever configuration is currently selected, which is the
		// one from prepare if prepare was called.
		IConfigSettingBuilder builder = new ConfigurationSetBuilder(pinConfig);
		builder.setComboItem(item.get())
				.setConfiguration(config.get())
				.build().doSetting();
		return ConfigResult.SUCCESS;
	}

	public void exportSettings(File destination) {
		Document doc = DOMUtil.newDocument();
		// The default LegacySaveStrategy is used, and only the selected configuration is written.
		new LegacySaveStrategy().save(pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig(), doc);
		DOMUtil.saveDocument(doc, destination);
	}

	private Optional<PeripheralComponent> findComponent(String peripheral) {
		FuncModelInfo funcModelInfo = pincfg.getModelWrapper().getFuncModelInfo();
		// Only PERIPHERAL components match by exact name; if several share the name, findAny may
		// return any of them.
		return funcModelInfo.getComponentMap().values().stream()
				.filter(component -> component.getType() == EnumComponentType.PERIPHERAL)
				.filter(component -> component.getName().equals(peripheral))
				.findAny();
	}

	private Optional<FuncConfiguration> findConfiguration(PeripheralComponent peripheral, String configuration) {
		// Names must match exactly and case-sensitively, as they do in findOption too.
		return peripheral.getConfigMap().values().stream()
				.filter(config -> config.getName().equals(configuration))
				.findAny();
	}

	private Optional<FuncComboItem> findOption(FuncConfiguration configuration, String option) {
		return configuration.getComboItemMap().values().stream()
				.filter(item -> item.getName().equals(option))
				.findAny();
	}

}
