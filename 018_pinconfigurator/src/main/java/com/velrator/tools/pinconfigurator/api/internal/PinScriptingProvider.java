/*
 * Exposes the pin configurations of one pin configurator to scripting. The constructor resolves
 * the model wrapper once from the key. Each call to getPinConfigurations wraps every pin
 * configuration of the current set in a GenericPinConfiguration.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.IPinScriptingProvider;
import com.velrator.tools.pinconfigurator.internal.scripting.GenericPinConfiguration;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.scripting.IGenericPinConfiguration;

/**
 * Scripting provider implementation.
 *
 */
public class PinScriptingProvider implements IPinScriptingProvider {

	private ModelWrapper fModelWrapper;

	/**
	 * Constructor
	 *
	 * @param key The property of Pin Configurator UI
	 */
	public PinScriptingProvider(Object key) {
		fModelWrapper = PinConfigurator.getInstance(key).getModelWrapper();
	}

	@Override
	public IGenericPinConfiguration[] getPinConfigurations() {
		// Wrappers are built anew on each call, so the array follows the set at call time; an
		// empty set gives an empty array.
		return fModelWrapper.getPinConfigSet().getPinConfigs().stream()
				.map(pc -> new GenericPinConfiguration(fModelWrapper, pc)).toArray(i -> new IGenericPinConfiguration[i]);
	}

}
