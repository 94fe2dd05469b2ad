/*
 * Strategy that leaves connections untouched and re-resolves dependent selections. A dependency id
 * may name a whole configuration or a single combo item. The dependent configuration is moved to
 * its first available item or to a same-named duplicate through doSetting, which can cascade into
 * further dependency updates.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This class is used for pinfunction settings of connection link.
 *
 */
public class ConfigSettingForConnectionLink extends ConfigSettingBasic {
    // Connections are not updated by this strategy.
    @Override
    protected void updateConnection(FuncComboItem comboItem, PinConfig pinCfg) {
    }

    @Override
    protected void updateDependencies(String dependId, FuncComboItem comboItem, PinConfig pinCfg) {
        PinfuncModelSetting funcModelSetting = pinCfg.getPinfuncModelSetting();
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();

        // A configuration the user cannot edit is forced to its first available item.
        if (funcModelInfo.getConfiguration(dependId) != null) {
            FuncConfiguration config = funcModelInfo.getConfiguration(dependId);
            if (!funcModelInfo.judgeEditableConfiguration(config)) {
                doSetting(config, funcModelInfo.getFirstAvailableItem(config), pinCfg, notifyDirty, isParsing);
            }
        } else if (funcModelInfo.getComboItem(dependId) != null) {
            FuncComboItem item = funcModelInfo.getComboItem(dependId);
            if (item == null) {
                return;
            }
            FuncConfiguration config = item.getConfiguration();
            FuncComboItem selectedItem = funcModelSetting.getcurrentSelectionItem(config).getKey();
            // If the triggering item's setting is not selected, or the dependent item is hidden,
            // the dependent configuration is reset only when it currently selects that item.
            if (!funcModelSetting.getSetting(comboItem.getId()).isSelected() || funcModelInfo.isShouldHideItem(item)) {
                if (selectedItem.equals(item)) {
                    doSetting(config,
                            funcModelInfo.getFirstAvailableItem(config), pinCfg, notifyDirty, isParsing);
                }
                return;
            }
            // Gathers the visible items of the dependent configuration that share the current
            // selection's name. removeIf works on this collected list, not on the combo item map.
            List<FuncComboItem> duplicatedWithSelected = config
                    .getComboItemMap()
                    .values()
                    .stream()
                    .collect(Collectors.toList());
            duplicatedWithSelected.removeIf(comItem -> !comItem.getName().equals(selectedItem.getName()) || funcModelInfo.isShouldHideItem(comItem));

            // Example: the selection and the dependent item are both named A and A has visible
            // items, so the dependent item is selected. If no visible item is named A, the first
            // available item is used. If the names differ, nothing changes.
            if (!duplicatedWithSelected.isEmpty() && selectedItem.getName().equals(item.getName())) {
                doSetting(config, item, pinCfg, notifyDirty, isParsing);
            } else if (duplicatedWithSelected.isEmpty()) {
                doSetting(config, funcModelInfo.getFirstAvailableItem(config), pinCfg, notifyDirty, isParsing);
            }
        }
    }
}
