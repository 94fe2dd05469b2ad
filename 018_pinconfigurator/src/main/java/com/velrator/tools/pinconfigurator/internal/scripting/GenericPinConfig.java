/*
 * Scripting view of one function configuration inside a pin configuration. The options are the
 * keys of its combo item map. getValue reads the id of the current selection from the pin
 * configuration's settings, and setValue applies a chosen item through ConfigurationSetBuilder.
 */
package com.velrator.tools.pinconfigurator.internal.scripting;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinConfig;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 *Class used to get access to generic pin config.
 *
 */
public class GenericPinConfig implements IGenericPinConfig {

	private FuncConfiguration fConfiguration;

	private PinConfig fPinConfig;

	/**
	 * Constructor
	 *
	 * @param pinConfig - the PinConfig object
	 * @param configuration - the FuncConfiguration object
	 */
	public GenericPinConfig(PinConfig pinConfig, FuncConfiguration configuration) {
		fPinConfig = pinConfig;
		fConfiguration = configuration;
	}

	@Override
	public String getId() {
		return fConfiguration.getId();
	}

	@Override
	public String[] getOptions() {
		return fConfiguration.getComboItemMap().keySet().stream().toArray(String[]::new);
	}

	@Override
	public String getValue() {
		return fPinConfig.getPinfuncModelSetting().<FuncComboItem> getcurrentSelectionItem(fConfiguration).getKey()
				.getId();
	}

	@Override
	public void setValue(String option) throws CoreException {
		// Only a key of the combo item map is accepted; any other option throws and changes
		// nothing.
		Optional<FuncComboItem> item = Optional.ofNullable(fConfiguration.getComboItemMap().get(option));

		if (item.isPresent()) {
			// The builder gets both the configuration and the item before build, and doSetting
			// then writes the change into fPinConfig.
			new ConfigurationSetBuilder(fPinConfig).setConfiguration(fConfiguration).setComboItem(item.get()).build()
					.doSetting();
		} else {
			throw new CoreException(Status.error("Config value not valid: " + option));
		}
	}
}
