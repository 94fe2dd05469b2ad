/*
 * Applies a selection while a pin assignment is being cleared. The item is stored first; the
 * follow-up work runs only if the effective selection actually changed: refreshing items related
 * to the old and new selections, updating the port configuration set outside parsing, and
 * recording the change in the current update session.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy;

import com.velrator.tools.pinconfigurator.api.internal.PinSettingUpdateSession;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;

import java.util.Set;

/**
 * This class is used for pinfunction settings of clear pin assignment.
 *
 */
public class ConfigSettingForClearAssignment extends ConfigSettingBasic {
    @Override
    public Set<String> doSetting(FuncConfiguration configuration,
            FuncComboItem comboItem,
            PinConfig pinCfg,
            boolean notifyDirty,
            boolean isParsing) {
        this.notifyDirty = notifyDirty;
        this.isParsing = isParsing;

        // Old and new selections are read back from the setting rather than taken from comboItem.
        // A request that leaves the selection unchanged, such as re-selecting the current item,
        // therefore skips every follow-up step.
        FuncComboItem oldItem = pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(configuration).getKey();
        pinCfg.getPinfuncModelSetting().setSelectedComboItem(configuration, comboItem);
        FuncComboItem newItem = pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(configuration).getKey();

        if (!oldItem.equals(newItem)) {
            updateRelated(oldItem, pinCfg);
            updateRelated(newItem, pinCfg);

            if (!isParsing) {
                updatePortConfigSet(newItem, pinCfg);
            }

            // No change is recorded when no session is open or either argument is null.
            PinSettingUpdateSession session = PinSettingUpdateSession.getCurrent();
            if (configuration != null && comboItem != null && session != null) {
                session.addChangedPinSetting(configuration, comboItem);
            }
        }

        // The need-to-set pin numbers are returned whether or not anything changed.
        return pinCfg.getPinfuncModelSetting().getFuncModelInfo().getNeedToBeSetPinNums();
    }
}
