/*
 * Applies imported pin data to a model as a new pin configuration and reports which entries
 * succeeded and which failed. load has PinDataLoadingSupport turn the imported map into settings
 * keyed by configuration id. processConfigurations then adds a PinConfig named "pin_data", selects
 * it, and applies each setting through ConfigurationSetBuilder. After that, it resets the generic
 * configurations of any port that received no selection. Secured combo items, configurations and
 * generic peripherals are skipped, and all selection flags are put back afterwards while the new
 * configuration stays in the set.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.ConfigSettingForLoading;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;

public class PinDataLoadStrategy {

    /**
     * The set grows across calls: every load on the same instance adds to it, and the returned map
     * holds this set itself.
     */
    private Set<String> successList = new HashSet<>();

    public Map<String, Set<String>> load(Map<String, List<String>> importedMap, ModelWrapper modelWrapper) {
        // A LinkedHashMap keeps insertion order, so settings are applied in the order the support
        // class added them.
        HashMap<String, ConfigSetting> settingMap = new LinkedHashMap<>();
        PinDataLoadingSupport pinDataLoadSupporter = new PinDataLoadingSupport(modelWrapper);
        pinDataLoadSupporter.load(importedMap, settingMap);

        // When no settings result, no "pin_data" configuration is created, and successSet contains
        // only what earlier calls on this instance gathered.
        if (!settingMap.isEmpty()) {
            successList.addAll(processConfigurations(settingMap, modelWrapper));
        }

        // The result has two keys, "successSet" and "failureSet". The failure set comes from the
        // support object that parsed the imported map.
        HashMap<String, Set<String>> importResult = new HashMap<>();
        importResult.put("successSet", successList);
        importResult.put("failureSet", pinDataLoadSupporter.getFailureList());
        return importResult;
    }

    /**
     * Returns an empty set in three cases: the configuration id is unknown to the new
     * configuration's function model, the combo item id is unknown, or a security check rejects
     * the item. Otherwise it returns what applying the setting produced.
     */
    private Set<String> parseConfigSetting(String configurationId, ConfigSetting configSetting, PinConfig pinCfg) {
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
        FuncConfiguration funcConfig = funcModelInfo.getConfiguration(configurationId);
        if (funcConfig == null) {
            return Collections.emptySet();
        }

        FuncComboItem item = funcModelInfo.getComboItem(configSetting.getComboItem().getId());
        if (item == null) {
            return Collections.emptySet();
        }

        ISecurePinSupport secureSupport = Adapters.adapt(
                PinConfigurator.getInstance(pinCfg.getPinfuncModelSetting().getFuncModelInfo()),
                ISecurePinSupport.class);

        // skip the item if any of its bound items is secured
        for (FuncComboItem bindedItem : item.getBindedComboItems()) {
            if (secureSupport.isSecured(bindedItem.getId())) {
                return Collections.emptySet();
            }
        }

        // The item is also rejected when its own configuration is secured, or when PinSecureUtil
        // reports that configuration as a secured generic peripheral.
        if (secureSupport.isSecured(item.getConfiguration().getId()) || PinSecureUtil
                .isSecuredGenericPeripheral(item.getConfiguration(), pinCfg.getPinfuncModelSetting())) {
            return Collections.emptySet();
        }
        // Running the build with ConfigSettingForLoading and doSetting(true) applies the item to
        // pinCfg. The set returned here is what load reports in successSet.
        return new ConfigurationSetBuilder(pinCfg)
                .setConfiguration(funcConfig).setComboItem(item)
                .settingStragety(new ConfigSettingForLoading()).build()
                .doSetting(true);
    }

    private Set<String> parseConfigSettings(HashMap<String, ConfigSetting> settingMap, PinConfig pinCfg) {
        Set<String> settingSet = new HashSet<>();
        for (Map.Entry<String, ConfigSetting> entry : settingMap.entrySet()) {
            settingSet.addAll(parseConfigSetting(entry.getKey(), entry.getValue(), pinCfg));
        }

        return settingSet;
    }

    private Set<String> processConfigurations(HashMap<String, ConfigSetting> settingMap, ModelWrapper modelWrapper) {
        Set<String> pinSet = new HashSet<>();
        PinConfig pinCfg = new PinConfig("pin_data", modelWrapper);

        // The selection flags are captured before the new configuration is added and selected,
        // including the new one's own initial flag, so the restore at the end can undo the
        // selection change.
        Map<PinConfig, Boolean> currentPinCfgStatus = new HashMap<>();
        modelWrapper.getPinConfigSet().getPinConfigs().forEach(pincon -> currentPinCfgStatus.put(pincon, pincon.isSelected()));
        currentPinCfgStatus.put(pinCfg, pinCfg.isSelected());
        
        modelWrapper.getPinConfigSet().add(pinCfg);
        modelWrapper.getPinConfigSet().selectPinConfig(pinCfg);

        pinSet.addAll(parseConfigSettings(settingMap, pinCfg));
        // Handles each PORT component whose pins have no selected combo item of a non-NONE type in
        // pinCfg. For such a port, every GENERIC configuration is set to its default item. For
        // example, a port that the import left untouched gets its generic configurations back at
        // their defaults.
        modelWrapper.getFuncModelInfo().getComponentMap().values().forEach(comp -> {
            if (EnumComponentType.PORT.equals(comp.getType())) {
                FuncComboItem selItem = comp.getPinMap().values().stream()
                        .flatMap(funcPin -> funcPin.getConfMap().values().stream())
                        .flatMap(funcConf -> funcConf.getComboItemMap().values().stream())
                        .filter(item -> !EnumAltType.NONE.equals(item.getType()) && pinCfg.getPinfuncModelSetting().getSetting(item.getId()).isSelected())
                        .findFirst().orElse(null);
                if (selItem == null) {
                    comp.getConfigMap().values().stream()
                            .filter(config -> EnumConfigurationType.GENERIC.equals(config.getConfigurationType()))
                            .forEach(conf -> pinCfg.getPinfuncModelSetting().setSelectedComboItem(conf, conf.getDefaultItem()));
                }
            }
        });

        // Flags are restored with setSelected directly rather than through selectPinConfig. pinCfg
        // therefore ends with the flag it had before being selected, yet it remains in the
        // configuration set.
        currentPinCfgStatus.forEach((cfg, select) -> {
            cfg.setSelected(select);
        });
        return pinSet;
    }
}
