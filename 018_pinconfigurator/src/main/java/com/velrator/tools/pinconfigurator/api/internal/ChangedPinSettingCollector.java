package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.api.IAltInfo;
import com.velrator.tools.pinconfigurator.model.setting.ModelSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Collects pin settings that have been explicitly changed by the user.
 */
public class ChangedPinSettingCollector {

    private final FuncModelInfo funcModelInfo;
    private List<IAltInfo> changedConfigs;

    /**
     * Internal implementation of IAltInfo type.
     */
    private record ConfigInfo(String id, String name, List<String> shareFuncs) implements IAltInfo {
        public ConfigInfo {
            // Null shareFuncs becomes an empty list, so getShareFuncs never returns null;
            // non-shared items and all final-settings entries pass null.
            shareFuncs = shareFuncs == null ? Collections.emptyList() : shareFuncs;
        }

        @Override
        public boolean isFixedConnection() {
            // No entry built by this class is ever reported as a fixed connection.
            return false;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<String> getShareFuncs() {
            return shareFuncs;
        }
    }

    /**
     * Constructs a new ChangedPinSettingCollector.
     *
     * @param funcModelInfo Current function model
     */
    public ChangedPinSettingCollector(FuncModelInfo funcModelInfo) {
        this.funcModelInfo = funcModelInfo;
        // Null means no session: addChangedPinSetting throws and getChangedSettings returns an
        // empty list until beginSession is called.
        this.changedConfigs = null;
    }

    /**
     * Begins a new pin assignment session. Must be called before any pin
     * assignments are made.
     */
    public void beginSession() {
        // Calling this again discards whatever the previous session recorded.
        this.changedConfigs = new LinkedList<>();
    }

    /**
     * Ends the current pin assignment session.
     */
    public void endSession() {
        // Views returned earlier by getChangedSettings keep showing the discarded list.
        this.changedConfigs = null;
    }

    /**
     * Records a pin configuration change.
     *
     * @param configuration Configuration being changed
     * @param item Selected combo item
     * @throws IllegalStateException if beginSession() has not been called
     */
    public void addChangedPinSetting(FuncConfiguration configuration, FuncComboItem item) {
        // The session check runs first, so a call outside a session fails with
        // IllegalStateException even when the arguments are null.
        if (changedConfigs == null) {
            throw new IllegalStateException("Session not started. Call beginSession() first.");
        }

        if (item == null || configuration == null) {
            throw new IllegalArgumentException("altId and cfgId must not be null");
        }
        List<String> shareFuncs = null;
        // Only shared combo items carry bound items; their ids become shareFuncs in the order the
        // bound items are returned, as an unmodifiable list.
        if (item instanceof FuncSharedComboItem funcSharedComboItem) {
            shareFuncs = funcSharedComboItem.getBindedComboItems().stream().map(FuncComboItem::getId).toList();
        }
    	// The configuration id is stored as id and the item id as name.
    	IAltInfo setting = new ConfigInfo(configuration.getId(), item.getId(), shareFuncs);
        changedConfigs.add(setting);
    }

    /**
     * Returns the collected changed settings.
     *
     * @return an unmodifiable collection of IAltInfo objects,
     *         will be empty if no changes was recorded or session wasn't started
     */
    public Collection<IAltInfo> getChangedSettings() {
        // The view is read-only but live, so changes recorded later in the same session show up in
        // it.
        return changedConfigs == null
            ? Collections.emptyList()
            : Collections.unmodifiableList(changedConfigs);
    }

    /**
     * Collects all necessary pin settings after pin configuration changes.
     *
     * @param pinConfig The pin configuration model
     * @return Collection of required pin settings for any updated pins
     */
    public Collection<IAltInfo> collectFinalPinSettings(PinConfig pinConfig) {
        // The pins come from funcModelInfo, not from the changes recorded in the session.
        Set<String> updatedPins = funcModelInfo.getNeedToBeSetPinNums();
        // When no pin needs setting, pinConfig is never dereferenced.
        if(updatedPins.isEmpty()) {
            return Collections.emptyList();
        }
        ModelSetting modelSetting = pinConfig.getPinModelSetting();
        PinfuncModelSetting pinfuncModelSetting = pinConfig.getPinfuncModelSetting();

        List<IAltInfo> finalSettings = new LinkedList<>();
        for(String pinNum : updatedPins) {
            collectPinSettings(pinNum, modelSetting, pinfuncModelSetting, finalSettings);
        }
        return finalSettings;
    }

    /**
     * Collects settings for a specific pin and its allocated functions.
     */
    private void collectPinSettings(String pinNum,
    		                        ModelSetting modelSetting,
    		                        PinfuncModelSetting pinfuncModelSetting,
    		                        List<IAltInfo> finalSettings) {
        // The pin's own id among these ids stands for its GPIO use; any other id is a peripheral
        // function.
        Set<String> allocatedFuncsIds = modelSetting.getPinSetting(pinNum).getAllocatedFuncsIds();

        FuncPin funcPin = funcModelInfo.getFuncPinFromPinNum(pinNum);
        // The pin's GPIO configuration is keyed by the pin's own id in its configuration map.
        FuncConfiguration funcConfiguration = funcPin.getConfMap().get(funcPin.getId());
        // This is looked up once per pin and used only for the GPIO entry.
        FuncComboItem selectedItem = pinfuncModelSetting
            .getcurrentSelectionItem(funcConfiguration).getKey();

        for(String funcId : allocatedFuncsIds) {
            if(funcId.equals(funcPin.getId())) {
                addGpioSetting(funcConfiguration, selectedItem, finalSettings);
            } else {
                addPeripheralSetting(funcId, funcPin, finalSettings);
            }
        }
    }

    /**
     * Adds GPIO settings to the final settings collection.
     */
    private void addGpioSetting(FuncConfiguration config,
                               FuncComboItem selectedItem,
                               List<IAltInfo> finalSettings) {
    	IAltInfo setting = new ConfigInfo(config.getId(), selectedItem.getId(), null);
        finalSettings.add(setting);
    }

    /**
     * Adds peripheral function settings to the final settings collection.
     */
    private void addPeripheralSetting(String funcId,
                                     FuncPin funcPin,
                                     List<IAltInfo> finalSettings) {
        // Every item with a matching id is added, so duplicate ids give several entries and no
        // match adds nothing.
        for(FuncComboItem comboItem : funcPin.getFuncItems()) {
            if(funcId.equals(comboItem.getId())) {
                FuncConfiguration config = comboItem.getConfiguration();
                IAltInfo setting = new ConfigInfo(config.getId(), comboItem.getId(), null);
                finalSettings.add(setting);
            }
        }
    }
}
