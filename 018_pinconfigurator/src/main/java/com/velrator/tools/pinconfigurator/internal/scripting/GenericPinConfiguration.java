/*
 * Scripting entry point for one pin configuration. It gives the configuration's name and looks up
 * components in the model wrapper's function model, wrapping each in a new GenericPinComponent
 * tied to this PinConfig. The component set comes from the model wrapper, not from the pin
 * configuration. The PinConfig only decides which settings those wrappers read and write.
 */
package com.velrator.tools.pinconfigurator.internal.scripting;

import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinComponent;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinConfiguration;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Class used to get access to generic pin configuration.
 *
 */
public class GenericPinConfiguration implements IGenericPinConfiguration {

	private ModelWrapper fModelWrapper;

	private PinConfig fPinConfig;

	/**
	 * Constructor
	 *
	 * @param modelWrapper - the ModelWrapper object
	 * @param pinConfig - the PinConfig object
	 */
	public GenericPinConfiguration(ModelWrapper modelWrapper, PinConfig pinConfig) {
		fModelWrapper = modelWrapper;
		fPinConfig = pinConfig;
	}

	@Override
	public String getName() {
		return fPinConfig.getName();
	}

	@Override
	public IGenericPinComponent[] getComponents() {
		// Wraps every component in the function model, whether or not this configuration uses it.
		return fModelWrapper.getFuncModelInfo().getComponentMap().values().stream().map(this::createGenericPinComponent)
				.toArray(IGenericPinComponent[]::new);
	}

	@Override
	public IGenericPinComponent getComponent(String id) throws CoreException {
		// An unknown id throws CoreException instead of returning null, so a script mistake is
		// reported at the point of lookup.
		Optional<GenericPinComponent> component = Optional
				.ofNullable(fModelWrapper.getFuncModelInfo().getComponentMap().get(id))
				.map(this::createGenericPinComponent);
		if (component.isPresent()) {
			return component.get();
		}
		throw new CoreException(Status.error("Pin component not found: " + id));
	}

	private GenericPinComponent createGenericPinComponent(PeripheralComponent component) {
		return new GenericPinComponent(fPinConfig, component);
	}

}
