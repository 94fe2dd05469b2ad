/*
 * Scripting view of one peripheral component seen through one pin configuration. Configs, pins and
 * editable properties are looked up in the component's maps and wrapped in new GenericPinConfig,
 * GenericPinPin and GenericPinProperty objects that share this PinConfig, so reads and writes
 * through them reach that configuration's settings. The array getters cover whole maps, and the
 * single lookups throw CoreException for an absent id.
 */
package com.velrator.tools.pinconfigurator.internal.scripting;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinComponent;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinConfig;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinPin;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinProperty;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Class used to get access to generic pin component.
 *
 */
public class GenericPinComponent implements IGenericPinComponent {

	/**
	 * Holds the model structure; the values come from fPinConfig's settings.
	 */
	private PeripheralComponent fComponent;

	private PinConfig fPinConfig;

	/**
	 * Constructor
	 *
	 * @param pinConfig - the PinConfig object
	 * @param component - the PeripheralComponent object
	 */
	public GenericPinComponent(PinConfig pinConfig, PeripheralComponent component) {
		fPinConfig = pinConfig;
		fComponent = component;
	}

	@Override
	public String getId() {
		return fComponent.getId();
	}

	@Override
	public IGenericPinConfig[] getConfigs() {
		// A fresh wrapper is made for each entry on every call, so two calls never return the same
		// objects.
		return fComponent.getConfigMap().values().stream().map(this::createGenericPinConfig)
				.toArray(IGenericPinConfig[]::new);
	}

	@Override
	public IGenericPinConfig getConfig(String id) throws CoreException {
		// An unknown id gives an empty Optional, which falls through to the exception below.
		Optional<GenericPinConfig> config = Optional.ofNullable(fComponent.getConfigMap().get(id))
				.map(this::createGenericPinConfig);
		if (config.isPresent()) {
			return config.get();
		}
		throw new CoreException(Status.error("Config not found: " + id));
	}

	@Override
	public IGenericPinPin[] getPins() {
		return fComponent.getPinMap().values().stream().map(this::createGenericPinPin)
				.toArray(IGenericPinPin[]::new);
	}

	@Override
	public IGenericPinPin getPin(String id) throws CoreException {
		Optional<GenericPinPin> pin = Optional.ofNullable(fComponent.getPinMap().get(id))
				.map(this::createGenericPinPin);
		if (pin.isPresent()) {
			return pin.get();
		}
		throw new CoreException(Status.error("Pin not found: " + id));
	}

	@Override
	public IGenericPinProperty[] getProperties() {
		// Properties that are not editable are left out, so scripts cannot read or write them.
		return fComponent.getPropertyMap().values().stream().filter(FuncProperty::isEditable)
				.map(this::createGenericPinProperty).toArray(IGenericPinProperty[]::new);
	}

	@Override
	public IGenericPinProperty getProperty(String id) throws CoreException {
		// A property that exists but is not editable is reported as not found, the same as an
		// unknown id.
		Optional<GenericPinProperty> property = Optional.ofNullable(fComponent.getPropertyMap().get(id))
				.filter(FuncProperty::isEditable).map(this::createGenericPinProperty);
		if (property.isPresent()) {
			return property.get();
		}
		throw new CoreException(Status.error("Property not found: " + id));
	}

	/**
	 * Every wrapper shares this component's PinConfig, so all of them act on the same
	 * configuration's settings.
	 */
	private GenericPinConfig createGenericPinConfig(FuncConfiguration config) {
		return new GenericPinConfig(fPinConfig, config);
	}

	private GenericPinPin createGenericPinPin(FuncPin pin) {
		return new GenericPinPin(fPinConfig, pin);
	}

	private GenericPinProperty createGenericPinProperty(FuncProperty property) {
		return new GenericPinProperty(fPinConfig, property);
	}

}
