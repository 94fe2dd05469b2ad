/*
 * Named holder of signal configurations kept in insertion order. Values can only be appended, and
 * the getter hands out a copy. YamlRepresenter writes it as a single map from the name to that
 * list.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import java.util.LinkedList;
import java.util.List;

/**
 * Setting
 *
 */
public class Setting {

    private String name;
    private List<SignalConfiguration> settingValues;

    public Setting(String settingName) {
        this.name = settingName;
        this.settingValues = new LinkedList<>();
    }

    public String getName() {
        return name;
    }

    public List<SignalConfiguration> getSettingValues() {
        return new LinkedList<>(settingValues);
    }

    public void addSettingValues(SignalConfiguration signal) {
        settingValues.add(signal);
    }
}
