/*
 * Reads and writes one value across a group of linked properties or configurations, so several
 * components can be edited as one. Getters return the shared value when all linked entries agree,
 * MULTIPLE_VALUES when they differ, and NOT_AVAILABLE when the group cannot be edited as a whole.
 * The configuration getter also returns an empty string when any linked configuration is a secured
 * generic peripheral. Setters push a value into every linked entry: properties directly through
 * their settings, configurations by running a setting operation for the combo item with the
 * matching name. getCommonOptions gives the combo item names that every linked configuration
 * displays.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class CombinedFuncSetting {

    private static final String NOT_AVAILABLE = "<N.A.>";
    public static final String MULTIPLE_VALUES = "<...>";

    private PinfuncModelSetting settings;

    public CombinedFuncSetting(PinfuncModelSetting settings) {
        this.settings = settings;
    }

    public CombinedFuncSetting(FuncModelInfo funcModelInfo) {
        // Uses the function model setting of the pin configuration set held by the PinConfigurator
        // instance for this model info.
        this.settings = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet().getFuncModelSetting();
    }

    public String getPropertyValue(CombinedComponent.CombinedFuncProperty property) {

        // One non-editable linked property makes the whole group show NOT_AVAILABLE.
        if (!property.getLinkedProperties().stream().allMatch(FuncProperty::isEditable)) {
            return NOT_AVAILABLE;
        }

        String targetValue = settings.getPropertySetting(property.getLinkedProperties().get(0)
                                                                                       .getId())
                                                                                       .getValue();

        // Each linked value is compared with the first; example: values "1", "1", "2" give
        // MULTIPLE_VALUES.
        boolean allMatch = property.getLinkedProperties().stream()
                                   .allMatch(prop -> settings.getPropertySetting(prop.getId())
                                                             .getValue()
                                                             .equals(targetValue));

        return allMatch ? targetValue : MULTIPLE_VALUES;
    }

    /**
     * Returns true when at least one linked property took the new value; entries already holding
     * it are left untouched.
     */
    public boolean setPropertyValue(CombinedComponent.CombinedFuncProperty property, String value) {
        boolean changed = false;

        for (FuncProperty prop : property.getLinkedProperties()) {
            FuncPropertySetting propSetting = settings.getPropertySetting(prop.getId());
            if (propSetting.getValue().equals(value)) {
                continue;
            }

            propSetting.setValue(value);
            changed = true;
        }

        return changed;
    }

    public String getConfiguration(CombinedComponent.CombinedFuncConfiguration configuration) {

        // The secured check runs first, so a secured peripheral hides the value even when the
        // editability test would pass.
        if (configuration.getLinkedConfigurations()
                         .stream()
                         .anyMatch(config -> PinSecureUtil.isSecuredGenericPeripheral(config, settings))) {
            return "";
        }

        else if (!(configuration.getLinkedConfigurations().stream().allMatch(config -> settings.getFuncModelInfo().judgeEditableConfiguration(config)) &&
            !getCommonOptions(configuration).isEmpty())) {
            // Reached when any linked configuration is not editable, or when the linked
            // configurations share no displayed option.
            return NOT_AVAILABLE;
        }

        // Comparison uses the displayed selection text of each configuration, not the combo item
        // objects.
        String targetConfig = settings.getcurrentSelectionDisplay(configuration.getLinkedConfigurations().get(0));

        boolean allMatch = configuration.getLinkedConfigurations().stream()
                                        .allMatch(config -> settings.getcurrentSelectionDisplay(config)
                                                                    .equals(targetConfig));

        return allMatch ? targetConfig : MULTIPLE_VALUES;
    }

    /**
     * For each linked configuration, applies the first combo item whose name equals value and
     * returns the union of the strings every doSetting call reports. Configurations without such
     * an item are skipped.
     */
    public Set<String> setConfiguration(CombinedComponent.CombinedFuncConfiguration configuration, String value) {

        // The selected pin configuration is fetched once and shared by every builder.
        PinConfig currentPinCfg = PinConfigurator.getInstance(settings.getFuncModelInfo())
                                                 .getModelWrapper()
                                                 .getPinConfigSet()
                                                 .getSelectedPinConfig();

        Set<String> pins = new HashSet<>();

        configuration.getLinkedConfigurations()
                     .forEach(config -> config.getComboItemMap()
                                              .values()
                                              .stream()
                                              .filter(item -> item.getName().equals(value))
                                              .findFirst()
                                              .ifPresent(item -> pins.addAll(new ConfigurationSetBuilder(currentPinCfg).setConfiguration(config)
                                                                                                                       .setComboItem(item)
                                                                                                                       .build()
                                                                                                                       .doSetting())));

        return pins;
    }

    /**
     * Example: linked configurations displaying [A, B, C] and [B, C, D] yield [B, C], kept in
     * first-seen order.
     */
    public Set<String> getCommonOptions(CombinedComponent.CombinedFuncConfiguration configuration) {

        Set<String> options = new LinkedHashSet<>();

        configuration.getLinkedConfigurations()
                     .forEach(config -> settings.getFuncModelInfo().getDisplayComboItemList(config)
                                                .stream()
                                                .map(FuncComboItem::getName)
                                                .forEach(options::add));

        options.removeIf(option -> !configuration.getLinkedConfigurations()
                                                 .stream()
                                                 .allMatch(config -> settings.getFuncModelInfo().getDisplayComboItemList(config)
                                                                             .stream()
                                                                             .map(FuncComboItem::getName)
                                                                             .anyMatch(name -> name.equals(option))));

        return options;
    }

}
