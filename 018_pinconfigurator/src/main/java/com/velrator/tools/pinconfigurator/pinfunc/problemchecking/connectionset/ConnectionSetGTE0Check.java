/*
 * Applies GTE_0 connection-set rules when a combo item changes. Every other item of the same
 * configuration that the set does not reference, and that is not of NONE type, is flagged
 * INCORRECT_SETTING and recorded against the set. Loading uses the same check, and
 * configuration-level checks do nothing.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

import java.util.ArrayList;
import java.util.List;

public class ConnectionSetGTE0Check implements IConnectionSetProblemChecking {
	@Override
	public void checkConnectionSetProblem(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig pinCfg) {
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// Nothing is flagged when the model reports the set as not present.
		if (!funcModelInfo.isConnectionSetPresenting(connectionSet)) {
			return;
		}
		List<String> refIdList = new ArrayList<>();
		// Only elements whose value is a Reference contribute ids; other element kinds are
		// ignored.
		connectionSet.getAltRefOrConfigRefOrConnectionRef().forEach(element -> {
			if (element.getValue() instanceof Reference) {
				Reference reference = (Reference) element.getValue();
				refIdList.add(reference.getRefId());
			}
		});
		PinfuncModelSetting funcModelSetting = pinCfg.getPinfuncModelSetting();

		// Example: items A (referenced), B (the changed item), C, and a NONE item N give an
		// INCORRECT_SETTING only on C.
		for (FuncComboItem item : comboItem.getConfiguration().getComboItemMap().values()) {
			if (refIdList.contains(item.getId())) {
				continue;
			}

			if (item.equals(comboItem)) {
				continue;
			}

			if (item.getType() == EnumAltType.NONE) {
				continue;
			}
			funcModelSetting.getSetting(item.getId()).addPinProblem(EnumErrorType.INCORRECT_SETTING);
			funcModelSetting.addAffectedItems(connectionSet, item, EnumErrorType.INCORRECT_SETTING);
		}
	}

	@Override
	public void checkConnectionSetProblemForLoading(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig funcConfigSetting) {
		// Loading applies the same marking as an edit, so problems found at load match those
		// produced after a change.
		checkConnectionSetProblem(comboItem, connectionSet, funcConfigSetting);
	}

	@Override
	public void checkConnectionSetProblem(FuncConfiguration configuration, FuncConnectionSet connectionSet, PinConfig funcConfigSetting) {
		// do nothing
	}

	@Override
	public void checkConnectionSetProblemForLoading(FuncConfiguration configuration, FuncConnectionSet connectionSet, PinConfig funcConfigSetting) {
		// do nothing
	}
}
