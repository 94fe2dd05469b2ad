/*
 * Resolves an id that names either a function pin directly or a combo item, falling back from the
 * combo item to its configuration's pin function.
 */
package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

public class ModelSettingUtil {

	private ModelSettingUtil() {}


	public static FuncPinSetting toFuncPinSetting(PinAllocator allocator, String id) {
		// The getInstance result is dereferenced directly, so the allocator must belong to a
		// registered configurator.
		ModelWrapper modelWrapper = PinConfigurator.getInstance(allocator).getModelWrapper();
		FuncPinSetting setting = modelWrapper.getPinConfigSet().getFuncPinSetting(id);
		if (setting == null) {
			// The id is replaced by the pin function id of the combo item's configuration and
			// looked up again; the result may still be null.
			id = modelWrapper.getFuncModelInfo().getComboItem(id).getConfiguration().getPinFunction().getId();
			return modelWrapper.getPinConfigSet().getFuncPinSetting(id);
		}
		return setting;
	}

	public static FuncPin toFuncPin(FuncModelInfo funcModelInfo, String id) {
		FuncPin pin = funcModelInfo.getFuncPin(id);
		if (pin != null) {
			return pin;
		}
		// Same fallback as toFuncPinSetting, here for FuncPin objects from the model info.
		return funcModelInfo.getComboItem(id).getConfiguration().getPinFunction();
	}


}
