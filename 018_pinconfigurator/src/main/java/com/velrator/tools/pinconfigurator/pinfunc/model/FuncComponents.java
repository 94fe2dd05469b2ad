/*
 * Builds a named tree of component groups, where each node keeps child groups and peripheral
 * components in insertion-ordered maps keyed by id. Adding a child does not set its parent link,
 * so whoever builds the tree must call setParent on the child too. Adding an id already present
 * replaces the old entry while keeping its original position.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FuncComponents {

    private String id;

    private String name;

    private FuncComponents parent;

    private Map<String, FuncComponents> childrenMap;

    private Map<String, PeripheralComponent> componentMap;

    public FuncComponents(String id, String name) {
        this.id = id;
        this.name = name;
        // Null marks a root node until setParent is called.
        this.parent = null;

        this.childrenMap = new LinkedHashMap<>();
        this.componentMap = new LinkedHashMap<>();
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    void setParent(FuncComponents parent) {
        this.parent = parent;
    }

    public final FuncComponents getParent() {
        return parent;
    }

    public Map<String, FuncComponents> getChildrenMap() {
        // Read-only live view; changes are only possible through addChildren in this package.
        return Collections.unmodifiableMap(childrenMap);
    }

    void addChildren(FuncComponents components) {
        childrenMap.put(components.getId(), components);
    }

    public Map<String, PeripheralComponent> getComponentMap() {
        return Collections.unmodifiableMap(componentMap);
    }

    void addComponent(PeripheralComponent component) {
        componentMap.put(component.getId(), component);
    }
}
