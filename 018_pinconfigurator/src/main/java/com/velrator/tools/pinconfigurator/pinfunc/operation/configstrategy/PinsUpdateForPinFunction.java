/*
 * Cancels the assignment of a batch of pins and re-selects the functions that were allocated to
 * them. doUpdate walks each pin and clears its selections unless its functions are shared. It then
 * tries each allocated function through updateFunction, which falls back from a direct selection
 * to dependencies and then to connection sets, recursing through updateFunctionByConnection. All
 * settings run inside one PinSettingUpdateSession, begun before the loop and committed after it.
 * Touched pins collect in FuncModelInfo's need-to-set set, which doUpdate returns.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.PinSettingUpdateSession;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependency;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelSettingUtil;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.util.ConnectionComparator;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * When the pin assignment is cancelled,
 * update the states of the pins determined at the same time.
 *
 */
public class PinsUpdateForPinFunction {
    private Set<String> pinNums;
    private PinConfig pinCfg;

    public PinsUpdateForPinFunction(Set<String> pinNums,
            PinConfig pinCfg) {
        // Copied so the caller's set cannot change during the update. clearPinAssignment later
        // receives a read-only view of this copy.
        this.pinNums = new HashSet<>(pinNums);
        this.pinCfg = pinCfg;
    }

    public Set<String> doUpdate() {
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
        // Emptied first so the result reflects this update. Every builder below passes
        // shouldClearNeedToSetPinNums(false) so that nested settings keep adding to it.
        funcModelInfo.removeAllNeedToSetPinNums();

        PinSettingUpdateSession session = new PinSettingUpdateSession(funcModelInfo);
        session.begin();

        // Pins with no port function pin, or with no pin info in the allocator's model, are
        // skipped and left out of the result.
        for (String pinNum : pinNums) {
            FuncPin portfuncPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
            if (portfuncPin == null) {
                continue;
            }

            if (PinConfigurator.getInstance(funcModelInfo).getAllocator().getModelInfo().getPinInfo(pinNum) == null) {
                continue;
            }

            // Pairs each allocated function id with its FuncPin and drops ids that map to none.
            // The id is kept because getItemToBeSet matches combo items by it.
            Set<Pair<String, FuncPin>> funcList = pinCfg
                    .getPinModelSetting()
                    .getPinSetting(pinNum)
                    .getAllocatedFuncsIds()
                    .stream()
                    .map(id -> {
                        FuncPin funcPin = ModelSettingUtil.toFuncPin(funcModelInfo, id);
                        return (funcPin == null) ? null : new Pair<>(id, funcPin);
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            Set<String> funcIds = funcList
                    .stream()
                    .map(Pair::getKey)
                    .collect(Collectors.toSet());
            // When isFunsShared reports the ids as shared, the pin's current selections are not
            // cleared.
            boolean isShare = funcModelInfo.isFunsShared(funcIds);
            if (!isShare) {
                clearPinAssignment(portfuncPin, Collections.unmodifiableSet(pinNums), funcModelInfo);
            }

            for (Pair<String, FuncPin> pair : funcList) {
                FuncComboItem itemToBeSet = getItemToBeSet(pair.getKey(), pair.getValue());
                if (itemToBeSet == null) {
                    continue;
                }

                // updateFunction is evaluated before the share flag, so in the shared case every
                // allocated function is attempted. Otherwise the loop stops at the first function
                // that was set. The set defines no order for these attempts.
                if (updateFunction(itemToBeSet, funcModelInfo) && !isShare) {
                    break;
                }
            }

            // Added even when no function could be re-selected.
            funcModelInfo.addNeedToSetPinNum(pinNum);
        }

        session.commit();
        return funcModelInfo.getNeedToBeSetPinNums();
    }

    /**
     * Resets one pin's own selections. pinNums is the whole batch, used to spare functions still
     * allocated to its other pins.
     */
    private void clearPinAssignment(FuncPin portfuncPin, Set<String> pinNums, FuncModelInfo functionModel) {
        PinfuncModelSetting funcModelSetting = pinCfg.getPinfuncModelSetting();

        String pinNum = functionModel.getPinNum(portfuncPin);

        // Only configurations currently on a GPIO item are handled here. For each connection set
        // using the none-type item, the configuration is set to none with the clear-assignment
        // strategy. The same builder, with its configuration and item changed, then selects each
        // alt item using that set.
        portfuncPin.getConfMap().values().forEach(configuration -> {
            if (funcModelSetting.getcurrentSelectionItem(configuration).getKey().getType()
                    != EnumAltType.GPIO) {
                return;
            }

            FuncComboItem noneTypeItem = configuration.getNoneTypeItem();
            List<FuncConnectionSet> noneConnectionSets = functionModel.getUsingConnectionSetMap().get(noneTypeItem.getId());
            if (noneConnectionSets == null) {
                return;
            }
            for (FuncConnectionSet connectionSet : noneConnectionSets) {
                for (FuncComboItem needToSetItem : functionModel.getConnectionSetToAltUsingMap().get(connectionSet.getId())) {
                    IConfigSettingBuilder builder = new ConfigurationSetBuilder(pinCfg)
                            .setConfiguration(configuration)
                            .setComboItem(noneTypeItem)
                            .settingStragety(new ConfigSettingForClearAssignment())
                            .shouldClearNeedToSetPinNums(false);
                    builder.build().doSetting();

                    builder.setConfiguration(needToSetItem.getConfiguration())
                            .setComboItem(needToSetItem);
                    builder.build().doSetting();
                }
            }
        });

        // Collects the FuncPin ids allocated on the batch's other pins. Items whose
        // configuration's pin function id is among them are skipped below.
        Set<String> funcList = new HashSet<>();
        for (String otherPinNum : pinNums) {
            if (!otherPinNum.equals(pinNum)) {
                pinCfg.getPinModelSetting().getPinSetting(otherPinNum).getAllocatedFuncsIds()
                        .stream()
                        .map(id -> ModelSettingUtil.toFuncPin(functionModel, id))
                        .filter(Objects::nonNull)
                        .map(FuncPin::getId)
                        .forEach(funcList::add);
            }
        }
        portfuncPin.getFuncItems().forEach(comboItem -> {
            FuncConfiguration configuration = comboItem.getConfiguration();
            if (funcList.contains(configuration.getPinFunction().getId())) {
                return;
            }
            // A configuration that is not editable and selects this item is cleared indirectly,
            // through updateFunction with its none-type item. An editable one that selects it is
            // set to its none-type item directly.
            if (!functionModel.judgeEditableConfiguration(configuration)) {
                if (funcModelSetting.getcurrentSelectionItem(configuration).getKey().equals(comboItem)) {
                    updateFunction(configuration.getNoneTypeItem(), functionModel);
                }
            } else if (funcModelSetting.getcurrentSelectionItem(configuration).getKey().equals(comboItem)) {
                new ConfigurationSetBuilder(pinCfg)
                        .setConfiguration(configuration)
                        .setComboItem(configuration.getNoneTypeItem())
                        .settingStragety(new ConfigSettingForClearAssignment())
                        .shouldClearNeedToSetPinNums(false)
                        .build().doSetting();
            }
        });

        // The cleared pin is marked as assigned OK and added to the result.
        pinCfg.getPinModelSetting().getPinSetting(pinNum).setStatus(PinStatus.OK_ASSIGNED.value());
        functionModel.addNeedToSetPinNum(pinNum);
    }

    /**
     * Returns the item to re-select for an allocated function, or null when none matches; the
     * caller skips a null.
     */
    private FuncComboItem getItemToBeSet(String funcId, FuncPin peripheralFuncPin) {
        // For a PORT function pin the id is ignored, and the GPIO item of the configuration keyed
        // by the pin's own id is used.
        if (EnumComponentType.PORT.equals(peripheralFuncPin.getType())) {
            FuncConfiguration configuration = peripheralFuncPin.getConfMap().get(peripheralFuncPin.getId());
            return configuration.getGPIOTypeItem();
        }

        return peripheralFuncPin
                .getConfMap()
                .values()
                .stream()
                .flatMap(config -> config.getComboItemMap().values().stream())
                .filter(item -> item.getId().equals(funcId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Tries to select itemToBeSet and reports whether it was set. A visible, editable item is set
     * directly. Otherwise it is set only after a dependency target, or an item reached through a
     * connection set, has itself been set by a recursive call.
     */
    private boolean updateFunction(FuncComboItem itemToBeSet, FuncModelInfo functionModel) {
        if (!functionModel.isShouldHideItem(itemToBeSet)
                && functionModel.judgeEditableConfiguration(itemToBeSet.getConfiguration())) {
            new ConfigurationSetBuilder(pinCfg)
                    .setConfiguration(itemToBeSet.getConfiguration())
                    .setComboItem(itemToBeSet)
                    .shouldClearNeedToSetPinNums(false)
                    .build().doSetting();
            return true;
        }

        if (itemToBeSet.getDependencies() != null) {
            for (Dependency depend : itemToBeSet.getDependencies().getDependency()) {
                FuncComboItem comboItem = functionModel.getComboItem(depend.getAltRef());
                if (comboItem != null && updateFunction(comboItem, functionModel)) {
                    new ConfigurationSetBuilder(pinCfg)
                            .setConfiguration(itemToBeSet.getConfiguration())
                            .setComboItem(itemToBeSet)
                            .shouldClearNeedToSetPinNums(false)
                            .build().doSetting();
                    return true;
                }
            }
        }

        // Connection sets keyed by the configuration id are tried before those keyed by the item
        // id. Both lists are sorted in place by operator, so the order stored in the map changes
        // as well.
        FuncConfiguration config = itemToBeSet.getConfiguration();
        List<FuncConnectionSet> connectionSets = functionModel.getUsingConnectionSetMap().get(config.getId());
        if (connectionSets != null) {
            Collections.sort(connectionSets, (con1, con2) -> ConnectionComparator.compareConnectionByOperator(con1, con2));
            if (updateFunctionByConnection(connectionSets, itemToBeSet)) {
                return true;
            }
        }

        List<FuncConnectionSet> subConnectionSets = functionModel.getUsingConnectionSetMap().get(itemToBeSet.getId());
        if (subConnectionSets == null) {
            return false;
        }

        Collections.sort(subConnectionSets, (con1, con2) -> ConnectionComparator.compareConnectionByOperator(con1, con2));
        return updateFunctionByConnection(subConnectionSets, itemToBeSet);
    }

    /**
     * Succeeds on the first alt item, reached through a top-level connection set, that
     * updateFunction can set, and then also selects itemToBeSet.
     */
    private boolean updateFunctionByConnection(List<FuncConnectionSet> connectionSets, FuncComboItem itemToBeSet) {
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();

        for (FuncConnectionSet connectionSet : connectionSets) {
            // Use the top-level connection set
            while (connectionSet.getParent() != null) {
                connectionSet = connectionSet.getParent();
            }

            // Locked sets are skipped unless the list holds exactly one set whose top-level id
            // ends in .disabled. The size check uses the original list, not the top-level set.
            if (connectionSet.isLock() && !(connectionSets.size() == 1 && connectionSet.getId().endsWith(".disabled"))) {
                continue;
            }

            for (FuncComboItem comboItem : funcModelInfo.getConnectionSetToAltUsingMap().get(connectionSet.getId())) {
                if (updateFunction(comboItem, funcModelInfo)) {
                    new ConfigurationSetBuilder(pinCfg)
                            .setConfiguration(itemToBeSet.getConfiguration())
                            .setComboItem(itemToBeSet)
                            .shouldClearNeedToSetPinNums(false)
                            .build().doSetting();
                    return true;
                }
            }
        }
        return false;
    }
}
