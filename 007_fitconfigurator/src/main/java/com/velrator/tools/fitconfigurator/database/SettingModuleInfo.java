package com.velrator.tools.fitconfigurator.database;

import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.controller.TemplateType;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A non-empty propOrder takes precedence over the alphabetical accessor order, so elements follow
 * the listed sequence. Every mapped field must appear there.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "module", propOrder = { "moduleName", "moduleVersion", "peripherals", "templateType", "templatePath" })
@XmlRootElement
public class SettingModuleInfo {

    public String moduleName;
    public String moduleVersion;
    // Defaults to TYPEONE from the constructor. Unmarshalling replaces it only when the element is
    // present.
    public TemplateType templateType;
    public String templatePath;
    @XmlElementWrapper(name = "peripherals")
    @XmlElement(name = "peripheral")
    private ArrayList<SettingPeripheralInfo> peripherals = new ArrayList<>();

    /**
     * @param peripheral the peripheral to add
     */
    public void addPeripheralInfo(SettingPeripheralInfo peripheral) {
        this.peripherals.add(peripheral);
    }

    public SettingModuleInfo() {
        this.templateType = TemplateType.TYPEONE;
    }

    /**
     * @return the moduleName
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * @param moduleName the moduleName to set
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * @return the moduleVersion
     */
    public String getModuleVersion() {
        return moduleVersion;
    }

    /**
     * @param moduleVersion the moduleVersion to set
     */
    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    /**
     * @return the peripherals
     */
    public ArrayList<SettingPeripheralInfo> getPeripherals() {
        return peripherals;
    }

    /**
     * @param peripherals the peripherals to set
     */
    public void setPeripherals(ArrayList<SettingPeripheralInfo> peripherals) {
        this.peripherals = peripherals;
    }

    /**
     * @return the module's template
     */
    public String getTemplatePath() {
        return templatePath;
    }

    /**
     * @param templatePath the templatePath's module to set
     */
    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * @return the module's template type
     */
    public TemplateType getTemplateType() {
        return templateType;
    }

    /**
     * @param templateType the module's template type to set
     */
    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    /**
     * Tells whether any child peripheral has a channel or pin status other than the default one.
     *
     * @return true if used, false otherwise
     */
    public Boolean getUsedStatus() {
        // An empty peripheral list yields false. A null status throws NullPointerException.
        for (SettingPeripheralInfo peripheral : peripherals) {
            // The channel status is compared to the SettingPeripheralInfo default ignoring case.
            if (!peripheral.getChannelStatus().equalsIgnoreCase(Messages.SettingPeripheralInfo_1)) {
                return true;
            }

            // The pin status only has to end with the default text, not equal it, to count as
            // unused.
            if (peripheral.getPinStatus().endsWith(Messages.SettingPeripheralInfo_0)) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

}
