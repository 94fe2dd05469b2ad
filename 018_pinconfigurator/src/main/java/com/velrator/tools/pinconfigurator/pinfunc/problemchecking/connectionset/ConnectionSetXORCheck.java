/*
 * Applies XOR connection-set rules when a combo item changes. It finds which referenced item is
 * selected, then flags either the other items of the configuration with PIN_MUST_SET or the
 * changed item with INCORRECT_SETTING, and records each against the set. Loading runs the same
 * check, and configuration-level checks do nothing.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

import javax.xml.bind.JAXBElement;

public class ConnectionSetXORCheck implements IConnectionSetProblemChecking {
	@Override
	public void checkConnectionSetProblem(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig pinCfg) {
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		if (!funcModelInfo.isConnectionSetPresenting(connectionSet)) {
			return;
		}
		FuncComboItem selectedItem = null;
		PinfuncModelSetting funcModelSetting = pinCfg.getPinfuncModelSetting();

		for (JAXBElement<?> element : connectionSet.getAltRefOrConfigRefOrConnectionRef()) {
			// Elements count only when their declared type is exactly Reference; if several
			// referenced items are selected, the last one in set order wins.
			if (element.getDeclaredType() == Reference.class) {
				Reference reference = (Reference) element.getValue();
				if ((funcModelInfo.getComboItem(reference.getRefId()) != null) &&
					(funcModelSetting.getSetting(reference.getRefId()).isSelected())) {
					selectedItem = funcModelInfo.getComboItem(reference.getRefId());
				}
			}
		}
		// Example with refs X and Y: if neither is selected, every item but the changed one gets
		// PIN_MUST_SET; if the changed item is the selected one, nothing is flagged; if Y is
		// selected and Z changes, Z gets INCORRECT_SETTING.
		if (selectedItem == null || selectedItem.equals(comboItem)) {

			for (FuncComboItem item : comboItem.getConfiguration().getComboItemMap().values()) {
				// The selectedItem test means this loop flags nothing when the changed item is
				// itself the selected one.
				if (!item.equals(comboItem) && selectedItem == null) {
					funcModelSetting.getSetting(item.getId()).addPinProblem(EnumErrorType.PIN_MUST_SET);
					funcModelSetting.addAffectedItems(connectionSet, item, EnumErrorType.PIN_MUST_SET);
				}
			}
		} else {
			funcModelSetting.getSetting(comboItem.getId()).addPinProblem(EnumErrorType.INCORRECT_SETTING);
			funcModelSetting.addAffectedItems(connectionSet, comboItem, EnumErrorType.INCORRECT_SETTING);
		}

	}

	@Override
	public void checkConnectionSetProblemForLoading(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig funcConfigSetting) {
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
