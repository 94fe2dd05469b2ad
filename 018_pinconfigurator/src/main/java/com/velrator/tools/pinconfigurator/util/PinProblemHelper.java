/*
 * Decides whether the selected function item of a configuration should show an error marker.
 * hasErrorIcon gets the current selection through the PinConfigurator instance for the given
 * FuncModelInfo. It returns true at the first pin problem that is not filtered out for the project
 * type. Otherwise it joins the setting's own error flag with the errors of its bound items and
 * passes the result to hasDisplayablePinError, which adds the secure-pin and driver rule.
 */
package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Map;

/**
 * Static helpers only.
 */
public class PinProblemHelper
{
    private PinProblemHelper()
    {
    }

    /**
     * True when there is more than one pin problem, or when hasError is set and the item is not
     * both secured and unused by a driver. Example: a secured item unused by any driver, with one
     * problem and hasError true, gives false; an unsecured item with hasError true gives true.
     */
    public static boolean hasDisplayablePinError(FuncComboItemSetting selectedSetting, FuncModelInfo funcModelInfo,
            boolean hasError)
    {

        // The secure-pin support is obtained as an adapter from the same configurator instance
        // that supplies the allocator below.
        SecurePinSupport securePinSupport = PinConfigurator.getInstance(funcModelInfo).getAdapter(SecurePinSupport.class);
        boolean isSecureAndNotUsedByDriver = PinSecureUtil.isFuncIdSecured(selectedSetting.getId(), 
                PinConfigurator.getInstance(funcModelInfo).getAllocator()) && !securePinSupport.isUsedByDriver(selectedSetting.getId());
    
        if (selectedSetting.getPinProblems().size() > 1 || (!isSecureAndNotUsedByDriver && hasError))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean hasErrorIcon(FuncModelInfo funcModelInfo, boolean isTrustZoneProject, FuncConfiguration configuration)
    {
        PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
        PinfuncModelSetting funModelSetting = funcConfigSetting.getFuncModelSetting();
        // The selected item is the key of the configuration's current selection, and its setting
        // is then looked up by the item's id.
        FuncComboItem selectedItem = funModelSetting.getcurrentSelectionItem(configuration).getKey();
        FuncComboItemSetting selectedSetting = funcConfigSetting.getComboItemSetting(selectedItem.getId());
        
        // For secure projects only SECURE_PIN_NOT_USED_BY_DRIVERS is ignored; otherwise
        // SECURE_PIN_IS_MODIFIED is ignored as well. So a non-secure project whose only problem is
        // SECURE_PIN_IS_MODIFIED falls through to the checks below.
        for (EnumErrorType problem : selectedSetting.getPinProblems())
        {
            // To filter out SECURE_PIN_NOT_USED_BY_DRIVERS error for secure projects
            if (isTrustZoneProject && (problem != EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS))
            {
                return true;
            }
            else if (!isTrustZoneProject && (problem != EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS && problem != EnumErrorType.SECURE_PIN_IS_MODIFIED))
            {
                return true;
            }
            else
            {
                // An ignored problem moves on to the next one.
                continue;
            }
        }
        
        // The bound items are scanned only when the setting itself is not in error.
        boolean hasError = selectedSetting.isError() || 
                hasBindedErrorExcludingSecureNoDriver(funcModelInfo, selectedItem);
        return hasDisplayablePinError(selectedSetting, funcModelInfo, hasError);
    }

    /**
     * A bound item counts only when it has a setting that is selected and in error, and its
     * problems are not just the secure-pin-with-no-driver case.
     */
    private static boolean hasBindedErrorExcludingSecureNoDriver(FuncModelInfo funcModelInfo, FuncComboItem selectedItem)
    {
        PinfuncModelSetting funcModelSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet().getFuncModelSetting();
        Map<String, FuncComboItemSetting> settingMap = funcModelSetting.getSettingMap();
        
        for (FuncComboItem bindedItem : selectedItem.getBindedComboItems())
        {
            // Bound items with no entry in the map are skipped by the null check.
            FuncComboItemSetting bindSetting = settingMap.get(bindedItem.getId());
            
            if (bindSetting != null && bindSetting.isSelected() && bindSetting.isError() && !PinSecureUtil.hasOnlySecurePinWithNoDriverProb(bindSetting))
            {
                return true;
            }
        }
        
        return false;       
    }
}
