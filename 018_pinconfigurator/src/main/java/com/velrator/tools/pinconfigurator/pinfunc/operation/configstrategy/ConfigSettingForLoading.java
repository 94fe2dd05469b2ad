/*
 * Loading variant of the related-item refresh. After following the item's dependency ids, it
 * validates or resets each connection set the item references and re-checks XOR connection sets
 * that use the item. It then runs the inherited connection update.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConnectionSetOperator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.List;

/**
 * This class is used for pinfunction loading.
 *
 */
public class ConfigSettingForLoading extends ConfigSettingBasic {
    @Override
    protected void updateRelated(FuncComboItem comboItem, PinConfig pinCfg) {
        PinfuncModelSetting funcModelSetting = pinCfg.getPinfuncModelSetting();
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();

        List<String> dependIds = funcModelInfo.getDependMap().get(comboItem);
        if (dependIds != null) {
            for (String dependId : dependIds) {
                updateDependencies(dependId, comboItem, pinCfg);
            }
        }

        // Present connection sets are checked for loading errors. An absent one has its affected
        // items restarted, and ids with no entry in the map are ignored.
        comboItem.getRefIdList().forEach(connectionSetId -> {
            FuncConnectionSet connectionSet = funcModelInfo.getConnectionSetMap().get(connectionSetId);

            if (funcModelInfo.isConnectionSetPresenting(connectionSet)) {
                connectionSet.checkConnectionErrorForLoading(pinCfg);
            } else {
                if (connectionSet != null) {
                    funcModelSetting.restartAffectedItems(connectionSet);
                }
            }
        });

        List<FuncConnectionSet> comboItems = funcModelInfo.getUsingConnectionSetMap().get(comboItem.getId());
        if (comboItems != null && !comboItems.isEmpty()) {
            funcModelInfo.getUsingConnectionSetMap().get(comboItem.getId()).forEach(connectionSet -> {
                // Only present XOR sets are revisited, and only when this item is missing from the
                // set's affected items. In that case the set is restarted and then re-checked.
                if (connectionSet.getOperator() == EnumConnectionSetOperator.XOR) {
                    if (funcModelInfo.isConnectionSetPresenting(connectionSet)) {
                        if (!funcModelSetting.getAffectedItem(connectionSet.getId()).containsKey(comboItem)) {
                            funcModelSetting.restartAffectedItems(connectionSet);
                            connectionSet.checkConnectionErrorForLoading(pinCfg);
                        }
                    }
                }
            });
        }

        // Runs last, using whatever updateConnection the concrete strategy supplies.
        updateConnection(comboItem, pinCfg);
    }
}
