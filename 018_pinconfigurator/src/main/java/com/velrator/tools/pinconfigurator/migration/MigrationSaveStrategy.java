/*
 * Extends the normal save so that each saved pin-number setting stores the pin number followed by
 * a dot and the pin's ref, which MigrationLoadStrategy splits again on load. save stores the
 * wrapper in a field before delegating. savePinNumberSetting reads that field to look up the ref,
 * so it depends on save having set it.
 */
package com.velrator.tools.pinconfigurator.migration;

import com.velrator.tools.pinconfigurator.model.serialize.support.SaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MigrationSaveStrategy extends SaveStrategy {

    /**
     * A regex because String.split takes one, hence the escaped dot; a limit of 2 leaves any dots
     * inside the ref intact.
     */
    public static final String SPLIT_REGEX = "\\.";
    public static final int SPLIT_LIMIT = 2;

    private ModelWrapper modelWrapper = null;

    @Override
    public void save(ModelWrapper modelWrapper, Node configurationSets) {
        this.modelWrapper = modelWrapper;
        super.save(modelWrapper, configurationSets);
    }

    @Override
    protected Element savePinNumberSetting(PinSetting pinSetting, Element setting) {
        Element pinNumberSetting = super.savePinNumberSetting(pinSetting, setting);
        // When the base class writes no element, nothing is tagged and null is passed on.
        if (pinNumberSetting == null) {
            return null;
        }

        String pinNum = pinNumberSetting.getAttributeNS(SerializeConst.Custom.ATTR_NS, "pinNumber");
        String ref = modelWrapper.getPinAllocator().getModelInfo().getRef(pinNum);
        // For example, pin "P1" with ref "R" is stored as "P1.R".
        pinNumberSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "pinNumber", pinNum + "." + ref);

        return pinNumberSetting;
    }
}
