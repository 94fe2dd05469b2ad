/*
 * Represents a combo item tied to other alternatives by id, and works out which register settings
 * apply under the current selection. getSharedRegSet first finds the shared alternatives that
 * count as selected, meaning at least one of their bound combo items is selected in the given
 * model setting. It then adds those items' register settings when pin code is inherited. It adds
 * this item's own settings only when every shared alternative counted. The result is deduplicated
 * and sorted by a name|mask|value key.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RegisterSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class FuncSharedComboItem extends FuncComboItem {

    /**
     * When true, the register settings of the selected shared alternatives are included in
     * getSharedRegSet.
     */
    private boolean isInheritPinCode;
    private List<String> shareAltIds;
    
    // The shared alt ids are given as a single ';'-separated string.
    public FuncSharedComboItem(String id, String name, boolean isDefault, EnumAltType altType, 
            String sharedAltId, boolean isInheritPinCode) {
        super(id, name, isDefault, altType);
        if (sharedAltId == null) {
            this.shareAltIds = new ArrayList<String>();
        } else {
            // Example: "A1;B2" gives [A1, B2]; a null string takes the branch above and gives an
            // empty list, so the field is never null.
            this.shareAltIds = Arrays.asList(sharedAltId.split(";"));
        }
        
        this.isInheritPinCode = isInheritPinCode;
    }

    /**
     * Delegates to the parent, so the shared ids and the inherit flag play no part in equality or
     * hashing.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public List<String> getSharedAltIds() {
        return Collections.unmodifiableList(shareAltIds);
    }
    
    /**
     * Returns the shared register settings of the current 
     * share selection state. 
     */
    public List<RegisterSetting> getSharedRegSet(PinfuncModelSetting pinfuncPinSetting) {

        List<FuncComboItem> selectedComboItems = getSharedComboItems(pinfuncPinSetting);
        List<RegisterSetting> sharedRegSet = new LinkedList<RegisterSetting>();

        if (isInheritPinCode) {
            sharedRegSet.addAll(getAllSelectedFunctionRegSet(selectedComboItems));
        }

        // Sizes match only when every shared id produced a selected item. Example: with ids [A, B]
        // and only A selected, sizes 1 and 2 differ, so this item's own settings are left out.
        if (selectedComboItems.size() == shareAltIds.size()) {
            sharedRegSet.addAll(this.registerSetting);
        }

        // The TreeSet drops any setting whose name|mask|value key matches one already added and
        // orders the rest by that key string; toList then returns an unmodifiable list.
        sharedRegSet = sharedRegSet.stream()
                                   .collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(rs -> rs.getName() + "|" + rs.getMask() + "|" + rs.getValue()))))
                                   .stream().toList();

        return sharedRegSet;
    }

    private List<FuncComboItem> getSharedComboItems(PinfuncModelSetting pinfuncPinSetting) {
        List<FuncComboItem> comboItems = new LinkedList<FuncComboItem>();
        for (String altId : shareAltIds) {
            FuncComboItem comboItem = configuration.getComboItemMap().get(altId);
            if (comboItem.getBindedComboItems() 
                         .stream()
                         .anyMatch(item -> pinfuncPinSetting.getSettingMap().get(item.getId()).isSelected())) {
                comboItems.add(comboItem);
            }
        }
        return comboItems;
    }

    /**
     * Returns all the register settings of the given set
     * of combo items without duplicate entries
     */
    private List<RegisterSetting> getAllSelectedFunctionRegSet(List<FuncComboItem> selectedComboItems) {

        List<RegisterSetting> regSettings = new ArrayList<RegisterSetting>();
        // Keys of settings already taken; the first setting with a given name|mask|value key wins,
        // in item order and then setting order.
        Set<String> seen = new HashSet<>();

        for (FuncComboItem selected : selectedComboItems) {
            for (RegisterSetting setting : selected.getRegisterSetting()) {
                String key = setting.getName() + "|" + setting.getMask() + "|" + setting.getValue();
                if (seen.add(key)) {
                    regSettings.add(setting);
                }
            }
        }
        return regSettings;
    }

    public boolean isInheritPinCode() {
        return isInheritPinCode;
    }
}
