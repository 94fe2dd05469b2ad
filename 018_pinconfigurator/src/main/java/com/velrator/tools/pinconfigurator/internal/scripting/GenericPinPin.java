/*
 * Scripting view of one function pin within a pin configuration. Its options and current value
 * come from the pin's own configuration, which is the entry of its configuration map keyed by the
 * pin id, and setValue applies an option through ConfigurationSetBuilder. forceSetValue first
 * finds the port pin number for the option. It then releases every function allocated on that pin,
 * updates the affected pins and runs the model listeners before setting the value.
 */
package com.velrator.tools.pinconfigurator.internal.scripting;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinPin;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Class used to get access to generic pin.
 *
 */
public class GenericPinPin implements IGenericPinPin {

	private FuncPin fPin;

	private PinConfig fPinConfig;

	/**
	 * Constructor
	 *
	 * @param pinConfig - the PinConfig object
	 * @param pin - the FuncPin object
	 */
	public GenericPinPin(PinConfig pinConfig, FuncPin pin) {
		fPinConfig = pinConfig;
		fPin = pin;
	}

	@Override
	public String getId() {
		return fPin.getId();
	}

	@Override
	public String[] getOptions() {
		return getFuncConfiguration().getComboItemMap().keySet().stream().toArray(String[]::new);
	}

	@Override
	public String getValue() {
		FuncConfiguration config = getFuncConfiguration();
		return fPinConfig.getPinfuncModelSetting().<FuncComboItem> getcurrentSelectionItem(config).getKey().getId();
	}

	@Override
	public void setValue(String option) throws CoreException {
		FuncConfiguration config = getFuncConfiguration();
		// An option that is not a key of the combo item map throws and leaves the selection
		// unchanged.
		Optional<FuncComboItem> item = Optional.ofNullable(config.getComboItemMap().get(option));

		if (item.isPresent()) {
			new ConfigurationSetBuilder(fPinConfig).setConfiguration(config).setComboItem(item.get()).build()
					.doSetting();
		} else {
			throw new CoreException(Status.error("Pin value not valid: " + option));
		}
	}

	@Override
	public void forceSetValue(String option) throws CoreException {
		FuncModelInfo funcModelInfo = fPinConfig.getPinfuncModelSetting().getFuncModelInfo();
		// A missing port pin number is detected before anything is released, so that failure
		// leaves the allocator unchanged.
		String pinNum = getPortPinNum(option, funcModelInfo);
		if (pinNum == null) {
			throw new CoreException(Status.error("Cannot find pin number for option: " + option));
		}
		if (getFuncConfiguration().getComboItemMap().get(option) == null) {
			throw new CoreException(Status.error("Pin value not valid: " + option));
		}

		PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);

		PinAllocator allocator = pinConfigurator.getAllocator();
		// The released entries are copied into a set, so duplicates collapse, and handed to
		// PinsUpdateForPinFunction for this pin configuration.
		Set<String> pinSet = new HashSet<String>(allocator.releaseAllAllocatedFuncs(pinNum));
		new PinsUpdateForPinFunction(pinSet, fPinConfig).doUpdate();
		// Listeners run after the update and before setValue, so they see the state after the
		// release.
		pinConfigurator.getPinFunctionModel().runAllListeners();
		// The option was checked before anything was released, so an unknown option releases
		// nothing.
		setValue(option);
	}

	private String getPortPinNum(String option, FuncModelInfo funcModelInfo) {
		// A port-type pin supplies its own number. Otherwise the number comes from the first item
		// bound to the option whose configuration's pin function is a port, and null when there is
		// none.
		if (EnumComponentType.PORT.equals(fPin.getType())) {
			return funcModelInfo.getPinNum(fPin);
		}
		FuncConfiguration config = getFuncConfiguration();
		Optional<FuncComboItem> item = Optional.ofNullable(config.getComboItemMap().get(option));

		if (item.isPresent()) {
			// For example, if an option is bound to two items and the first has no pin function
			// while the second is on a port pin, the second one's pin number is returned.
			for (FuncComboItem bindedItem : item.get().getBindedComboItems()) {
				FuncPin portPin = bindedItem.getConfiguration().getPinFunction();
				if (portPin != null && EnumComponentType.PORT.equals(portPin.getType())) {
					return funcModelInfo.getPinNum(portPin);
				}
			}
		}

		return null;
	}

	private FuncConfiguration getFuncConfiguration() {
		// The pin's own configuration is stored in its configuration map under the pin's id.
		return fPin.getConfMap().get(fPin.getId());
	}
}
