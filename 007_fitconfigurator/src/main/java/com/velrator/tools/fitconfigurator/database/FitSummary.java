/*
 * Collects SettingModuleInfo entries and reports whether any of them is in use. Because of field
 * access, JAXB writes the modules list as a modules element holding one module element per entry.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The pin settings of the modules of one template type. Marshalled, it is the fitSetting
 * document of the r_pinset templates: fitSummary/modules/module.
 */
@XmlRootElement(name = "fitSummary")
@XmlAccessorType(XmlAccessType.FIELD)
public class FitSummary {
    /**
     * These wrapper and element names fix the fitSummary/modules/module path that the templates
     * read; renaming them changes the XML the templates receive.
     */
    @XmlElementWrapper(name = "modules")
    @XmlElement(name = "module")
    private ArrayList<SettingModuleInfo> modules = new ArrayList<>();

    public void addModuleInfo(SettingModuleInfo module) {
        modules.add(module);
    }

    public ArrayList<SettingModuleInfo> getModules() {
        return modules;
    }

    /**
     * True when any module has a used peripheral, channel or pin.
     */
    public boolean getUsedStatus() {
        for (SettingModuleInfo module : modules) {
            if (module.getUsedStatus()) {
                return true;
            }
        }
        return false;
    }
}
