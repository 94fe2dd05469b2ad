package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.ModelSetting;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;

/**
 * Pin configuration (consists of model setting and pinfunc model setting)
 */
public class PinConfig
{
    /**
     * default symbol of a pin configuration.
     */
    public static final String DEFAULT_SYMBOL = "g_bsp_pin_cfg";

    /**
     * represent this setting is selected.
     */
    private boolean selected;

    /**
     * whether this pin configuration is active
     */
    private boolean active;

    /**
     * symbol
     */
    private String symbol;

    /**
     * name of this pin configuration
     */
    private String name;

    /**
     * settings of the pins that can be displayed and set in the tabs
     */
    private ModelSetting pinModelSetting;

    /**
     * settings of the features that can be displayed and set in the tabs.
     */
    private PinfuncModelSetting pinfuncModelSetting;

    /**
     * instance of ModelWrapper
     */
    private ModelWrapper modelWrapper;

    /**
     * Maps configuration id to function id. Populated only through addExplicitSetting and never
     * copied by copyFrom.
     */
    private Map<String, String> explicitSettings;



    /**
     * store the explicit settings.
     *@param configId
     * @param altId
     */
    public void addExplicitSetting(String configId, String altId)
    {
        // A later function id for the same configuration id replaces the earlier one.
        explicitSettings.put(configId, altId);
    }

    /**
     * If the given function is explicitly configured.
     * @param altId
     * @return true if the given function is explicitly configured, false otherwise
     */
    public boolean isExplicitlyConfigured(String altId)
    {
        // The map is set in the constructor and never reassigned, so in practice only a null altId
        // returns false here.
        if (explicitSettings == null || altId == null)
        {
            return false;
        }
        // The id matches whether it was stored as a configuration id or as a function id. The
        // value lookup scans every entry.
        return explicitSettings.containsKey(altId) || explicitSettings.containsValue(altId);
    }


    /**
     * Constructor
     *
     * @param name name of this pin configuration
     * @param modelWrapper instance of {@link ModelWrapper}
     */
    public PinConfig(String name, ModelWrapper modelWrapper)
    {
        FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
        PinAllocator pinAllocator = modelWrapper.getPinAllocator();

        this.pinModelSetting = new ModelSetting();
        // Must exist before the loop below, which reads selection state from it.
        this.pinfuncModelSetting = new PinfuncModelSetting(modelWrapper);
        this.explicitSettings = new HashMap<>();

        this.modelWrapper = modelWrapper;

        // Pins that always carry a function get each of their selected functions allocated up
        // front, so a new configuration starts consistent with the function settings.
        pinAllocator.getModelInfo().getPinInfoMap().forEach((pinNum, pinInfo) -> {
            if (funcModelInfo.isAlwaysPin(pinNum))
            {
                funcModelInfo.getFuncPinFromPinNum(pinNum).getFuncItems().forEach(alt -> {
                    if (pinfuncModelSetting.getSetting(alt.getId()).isSelected())
                    {
                        PinSetting setting = pinModelSetting.getPinSetting(pinNum);
                        setting.setAllocatedFunc(alt.getId());
                    }
                });
            }
        });

        this.symbol = DEFAULT_SYMBOL;
        this.active = true;
        this.name = name;
        this.selected = false;
    }

    /**
     * Copy from another pin configuration
     *
     * @param pinCfg the pin configuration which is used as a source to copy
     */
    public void copyFrom(PinConfig pinCfg)
    {
        // The name, selection flag and explicit settings are not copied, so the target keeps its
        // own identity.
        this.active = pinCfg.active;
        this.symbol = pinCfg.symbol;
        FuncModelInfo modelInfo = modelWrapper.getFuncModelInfo();
        ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(modelInfo), ISecurePinSupport.class);

        pinCfg.pinModelSetting.getPinSettingMap().forEach((pinNum, setting) -> {
            setting.getAllocatedFuncsIds().forEach(id -> {
                pinModelSetting.getPinSetting(pinNum).setAllocatedFunc(id);
            });

            pinModelSetting.getPinSetting(pinNum).setComments(setting.getComments());
            pinModelSetting.getPinSetting(pinNum).setStatus(setting.getStatus());
        });

        pinCfg.pinfuncModelSetting.getPropertySettingMap()
                .forEach((id, setting) -> pinfuncModelSetting.getPropertySetting(id).setValue(setting.getValue()));

        pinCfg.pinfuncModelSetting.getSettingMap().forEach((id, setting) -> {
            // Selection and lock state are copied only for items that pass checkNonSecure. Pin
            // problems below are appended for every item.
            if (modelInfo.checkNonSecure(modelInfo.getComboItem(id)))
            {
                pinfuncModelSetting.getSetting(id).setSelected(setting.isSelected());
            }
            // addAll appends to the problems already present, so copying into a non-empty
            // configuration accumulates them.
            pinfuncModelSetting.getSetting(id).getPinProblems().addAll(setting.getPinProblems());
        });

        pinCfg.pinfuncModelSetting.getFuncPinSettingMap().forEach((id, setting) -> {
            if (modelInfo.checkNonSecure(modelInfo.getComboItem(id)))
            {
                pinfuncModelSetting.getFuncPinSetting(id).setLocked(setting.isLocked());
            }
        });

        // Cleared first, then rebuilt with fresh inner maps, so later edits here do not change the
        // source's inner maps.
        pinfuncModelSetting.clearAffectedItemsOfConnectionSetMap();
        pinCfg.pinfuncModelSetting.getAffectedItemsOfConnectionSetMap().forEach((id, map) -> {
            pinfuncModelSetting.addAffectedMap(id, new HashMap<>());
            map.forEach((itemInfo, error) -> {
                pinfuncModelSetting.getAffectedItemsOfConnectionSetMap().get(id).put(itemInfo, error);
            });
        });
    }

    /**
     * Merge with another pin configuration
     *
     * @param pinCfg the pin configuration from which settings are performed on
     *            current pin configuration
     * @param mergeComponents a list of {@link PeripheralComponent} specify which
     *            component to merge
     * @param pinSettings a list of {@link PinSetting} will merge with current
     *            pin configuration if passed
     * @return true if merging is successful, false otherwise
     */
    public boolean merge(PinConfig pinCfg, List<PeripheralComponent> mergeComponents, List<PinSetting> pinSettings)
    {
        // Records every configuration's selection flag so the finally block can restore it after
        // this one is temporarily selected.
        final Map<PinConfig, Boolean> currentPinCfgStatus = new HashMap<>();

        modelWrapper.getPinConfigSet().getPinConfigs()
                .forEach(pincon -> currentPinCfgStatus.put(pincon, pincon.isSelected()));

        // Makes this configuration the selected one while the setting builders below run.
        modelWrapper.getPinConfigSet().selectPinConfig(this);

        // Comments are applied before the try block, so they stay even when the merge later fails
        // and returns false.
        pinSettings.forEach(pinSetting -> {
            pinModelSetting.getPinSetting(pinSetting.getPinNum()).setComments(pinSetting.getComments());
        });

        try
        {
            mergeComponents.forEach(comp -> {
                // For a port component, if any function bound to one of its non-GPIO, non-NONE
                // items sits in a locked configuration here, the whole component is skipped.
                if (comp.getType() == EnumComponentType.PORT)
                {
                    Stream<FuncComboItem> pinSelecteds = comp.getPinMap().values().stream()
                            .flatMap(funcPin -> funcPin.getConfMap().values().stream())
                            .flatMap(funcConf -> funcConf.getComboItemMap().values().stream())
                            .filter(item -> !EnumAltType.GPIO.equals(item.getType())
                                    && !EnumAltType.NONE.equals(item.getType()))
                            .flatMap(item -> item.getBindedComboItems().stream());

                    // Materialized so a plain loop can return early. This return leaves only the
                    // current component's lambda, and the other components are still merged.
                    for (FuncComboItem item : pinSelecteds.toArray(FuncComboItem[]::new))
                    {
                        if ((pinfuncModelSetting.getFuncPinSetting(item.getConfiguration().getId()) != null)
                                && pinfuncModelSetting.getFuncPinSetting(item.getConfiguration().getId()).isLocked())
                        {
                            return;
                        }
                    }
                }
                // Covers both component-level configurations and the per-pin configurations of the
                // component.
                final List<FuncConfiguration> configurations = Stream
                        .concat(comp.getConfigMap().values().stream(),
                                comp.getPinMap().values().stream().flatMap(pin -> pin.getConfMap().values().stream()))
                        .collect(Collectors.toList());

                configurations.stream().flatMap(conf -> conf.getComboItemMap().values().stream()).forEach(comboItem -> {
                    if (pinCfg.getPinfuncModelSetting().getSetting(comboItem.getId()).isSelected())
                    {
                        if (pinfuncModelSetting.getFuncPinSetting(comboItem.getConfiguration().getId()) != null)
                        {
                            if (pinfuncModelSetting.getFuncPinSetting(comboItem.getConfiguration().getId()).isLocked())
                            {
                                // Skips only this combo item because its configuration is locked
                                // in this pin configuration.
                                return;
                            }
                        }

                        IConfigSettingBuilder builder = new ConfigurationSetBuilder(this)
                                .setConfiguration(comboItem.getConfiguration()).setComboItem(comboItem);

                        // Applies the source's selection through the builder rather than copying
                        // flags, so dependent settings are updated too.
                        builder.build().doSetting(true);
                    }
                });
            });
        }
        catch (Exception ex)
        {
            // Components already applied before the failure keep their settings. Only the
            // selection flags are restored.
            PinConfiguratorUtil.logException(ex);
            return false;
        }
        finally
        {
            // Runs on both success and failure, restoring every configuration's original selection
            // flag.
            currentPinCfgStatus.forEach((pinCon, isSelected) -> pinCon.setSelected(isSelected));
        }

        return true;
    }

    /**
     * check whether a component setting in this pin configuration is the same as
     * the setting in the passed pin configuration.
     *
     * @param component component to check
     * @param pinCfg pin configuration to check
     * @return true if component setting of this pin configuration is different
     *         from that of the passed pin configuration
     */
    public boolean isNotSameSetting(PeripheralComponent component, PinConfig pinCfg)
    {
        // Includes the per-pin configurations as well. With no configurations the result is false.
        final List<FuncConfiguration> configurations = Stream
                .concat(component.getConfigMap().values().stream(),
                        component.getPinMap().values().stream().flatMap(funcPin -> funcPin.getConfMap().values().stream()))
                .collect(Collectors.toList());

        for (FuncConfiguration conf : configurations)
        {
            String mergeToValue = pinfuncModelSetting.getcurrentSelectionDisplay(conf);
            String mergeValue = pinCfg.getPinfuncModelSetting().getcurrentSelectionDisplay(conf);
            // Compares the displayed current selection, so two settings that show the same text
            // count as equal.
            if (!mergeToValue.equals(mergeValue))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * @return the pinModelSetting
     */
    public ModelSetting getPinModelSetting()
    {
        return pinModelSetting;
    }

    /**
     * @return the pinfuncModelSetting
     */
    public PinfuncModelSetting getPinfuncModelSetting()
    {
        return pinfuncModelSetting;
    }

    /**
     * @return the symbol
     */
    public String getSymbol()
    {
        return symbol;
    }

    /**
     * @return the active
     */
    public boolean getActive()
    {
        return active;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * @param symbol the symbol to set
     */
    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param selected the selected to set
     *
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

}
