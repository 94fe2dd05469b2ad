/*
 * Holds one peripheral component: its id, name, type and configurable flag, plus its properties,
 * configurations and pins in maps keyed by string. Public getters return unmodifiable views.
 * Package-private setters let same-package code replace whole maps, attach the parent
 * FuncComponents and set the configuration name. A new component starts with empty
 * insertion-ordered maps, no parent and an empty configuration name.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class for structuring peripheral component.
 */
public class PeripheralComponent {

    private String id;

    private String name;

    private boolean configurable;
    
    private EnumComponentType type;

    private Map<String, FuncProperty> propertyMap;
    private Map<String, FuncConfiguration> configMap;
    private Map<String, FuncPin> pinMap;

    private String configName;
    /**
     * Stays null until setParent is called from within the package.
     */
    private FuncComponents parent;

    public PeripheralComponent(String id, String name, boolean configurable, EnumComponentType type) {
        this.id = id;
        this.name = name;
        this.configurable = configurable;
        this.type = type;

        this.propertyMap = new LinkedHashMap<String, FuncProperty>();
        this.configMap = new LinkedHashMap<String, FuncConfiguration>();
        this.pinMap = new LinkedHashMap<String, FuncPin>();
        this.parent = null;
        this.configName = "";
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final boolean isConfigurable() {
        return configurable;
    }

    public EnumComponentType getType() {
        return type;
    }

    void setConfigName(String configName) {
        this.configName = configName;
    }

    public final String getConfigName() {
        return this.configName;
    }

    void setParent(FuncComponents parent) {
        this.parent = parent;
    }

    public final FuncComponents getParent() {
        return this.parent;
    }

    /**
     * The view is read-only for callers but still reflects later changes to the underlying map.
     */
    public Map<String, FuncProperty> getPropertyMap() {
        return Collections.unmodifiableMap(propertyMap);
    }

    /**
     * Stores the given map itself, not a copy, so the caller's later changes show through
     * getPropertyMap.
     */
    void setPropertyMap(Map<String, FuncProperty> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public Map<String, FuncConfiguration> getConfigMap() {
        return Collections.unmodifiableMap(configMap);
    }

    void setConfigMap(Map<String, FuncConfiguration> configMap) {
        this.configMap = configMap;
    }

    public Map<String, FuncPin> getPinMap() {
        return Collections.unmodifiableMap(pinMap);
    }

    void setPinMap(Map<String, FuncPin> pinMap) {
        this.pinMap = pinMap;
    }

}
