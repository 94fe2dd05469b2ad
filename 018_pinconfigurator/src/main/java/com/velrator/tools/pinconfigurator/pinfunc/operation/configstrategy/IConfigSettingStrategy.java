/*
 * Contract for applying one combo item to one pin-function configuration on a pin.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;

import java.util.Set;

/**
 * This interface is used for different strategies of pinfunction setting.
 *
 */
public interface IConfigSettingStrategy {
    /**
     * The implementations shown return FuncModelInfo's need-to-set pin numbers, and they skip the
     * port configuration set update while isParsing is true.
     */
    Set<String> doSetting(FuncConfiguration configuration,
            FuncComboItem comboItem,
            PinConfig pinCfg,
            boolean notifyDirty,
            boolean isParsing);
}
