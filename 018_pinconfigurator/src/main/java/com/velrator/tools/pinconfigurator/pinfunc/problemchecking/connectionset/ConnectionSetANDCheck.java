/*
 * Applies AND connection-set rules. When a combo item changes on a locked pin, the pin's current
 * selection is flagged INCORRECT_SETTING if the changed item is not selected; on an unlocked pin,
 * the item is applied through ConfigurationSetBuilder. For a whole configuration, its NONE item is
 * flagged UNCONNECTED_SETTING, and if NONE is the current selection, the first available item is
 * selected instead. Each flagged item is also recorded against the connection set through
 * addAffectedItems.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConnectionSetOperator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

public class ConnectionSetANDCheck implements IConnectionSetProblemChecking {
	@Override
	public void checkConnectionSetProblem(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig pinCfg) {
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		if (!funcModelInfo.isConnectionSetPresenting(connectionSet)) {
			return;
		}

		PinfuncModelSetting funcModelSetting = pinCfg.getPinfuncModelSetting();

		FuncPin funcPin = comboItem.getConfiguration().getPinFunction();

		// A pin counts as locked only when the item has a pin function whose pin setting is
		// locked; items without a pin function take the unlocked path.
		boolean isLock = (funcPin != null) && funcModelSetting.getFuncPinSetting(funcPin.getId()).isLocked();
		if (isLock) {
			FuncComboItemSetting setting = funcModelSetting.getSetting(comboItem.getId());
			FuncComboItemSetting currentSetting = funcModelSetting.getcurrentSelectionItem(comboItem.getConfiguration()).getValue();
			// The error goes on the configuration's currently selected item, not on the changed
			// one, and that item is the one recorded as affected.
			if (!setting.isSelected()) {
				currentSetting.addPinProblem(EnumErrorType.INCORRECT_SETTING);

				funcModelSetting.addAffectedItems(connectionSet,
						funcModelSetting.getcurrentSelectionItem(comboItem.getConfiguration()).getKey(),
						EnumErrorType.INCORRECT_SETTING);
			}

		} else {
			// On an unlocked pin, the changed item is applied as the configuration's selection.
			new ConfigurationSetBuilder(pinCfg)
					.setConfiguration(comboItem.getConfiguration())
					.setComboItem(comboItem)
					.shouldClearNeedToSetPinNums(false) // no change needToSetPinNum
					.build()
					.doSetting();
		}
	}

	@Override
	public void checkConnectionSetProblemForLoading(FuncComboItem comboItem, FuncConnectionSet connectionSet, PinConfig pinCfg) {
		// Nothing
	}

	@Override
	public void checkConnectionSetProblem(FuncConfiguration configuration, FuncConnectionSet connectionSet, PinConfig pinCfg) {
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// Configurations that are always locked are left untouched.
		if (!funcModelInfo.isConnectionSetPresenting(connectionSet) || configuration.isLockedAlways()) {
			return;
		}
		// Runs the loading check first, so the NONE item is flagged UNCONNECTED_SETTING before any
		// reselection.
		checkConnectionSetProblemForLoading(configuration, connectionSet, pinCfg);

		if (connectionSet.getOperator() == EnumConnectionSetOperator.AND) {
			var selectionItem = pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(configuration).getKey();
			// Set current combo to first available item when the combo is "NONE"
			if (selectionItem != null && 
				selectionItem.getType() == EnumAltType.NONE) {
				new ConfigurationSetBuilder(pinCfg)
						.setConfiguration(configuration)
						.setComboItem(funcModelInfo.getFirstAvailableItem(configuration))
						.shouldClearNeedToSetPinNums(false) // no change needToSetPinNum
						.build()
						.doSetting();
			}
		}
	}

	@Override
	public void checkConnectionSetProblemForLoading(FuncConfiguration configuration, FuncConnectionSet connectionSet, PinConfig funcConfigSetting) {
	FuncModelInfo funcModelInfo = funcConfigSetting.getPinfuncModelSetting().getFuncModelInfo();
		if (!funcModelInfo.isConnectionSetPresenting(connectionSet) || configuration.isLockedAlways()) {
			return;
		}
		PinfuncModelSetting funcModelSetting = funcConfigSetting.getPinfuncModelSetting();
		FuncComboItem noneTypeItem = configuration.getNoneTypeItem();
		// Only configurations that have a NONE item are flagged, and the operator test limits this
		// marking to AND sets.
		if ((connectionSet.getOperator() == EnumConnectionSetOperator.AND) &&
			(noneTypeItem != null)) {
			funcModelSetting.getSetting(noneTypeItem.getId()).addPinProblem(EnumErrorType.UNCONNECTED_SETTING);
			funcModelSetting.addAffectedItems(connectionSet, noneTypeItem, EnumErrorType.UNCONNECTED_SETTING);
		}
	}
}
