/*
 * Holds one selectable alternative of a configuration: its id, display name, default flag, type,
 * register settings, references and links to other items. Construction fixes id, name, default
 * flag and type and starts empty collections. The owning configuration, dependencies, pin-function
 * reference and list contents are filled in later through package-private mutators by code in the
 * same package. Getters for collections return read-only live views, so readers see later
 * additions but cannot change them. Sorting orders items by id, while equality and hashing stay
 * identity-based.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RegisterSetting;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FuncComboItem implements Comparable<FuncComboItem> {

    /* a unique id of item */
    protected String id;

    /* display name of item */
    protected String name;

    /* this item is selected as default */
    protected boolean isDefault;

    /* type of alternative item */
    protected EnumAltType type;

    /* register setting info */
    protected List<RegisterSetting> registerSetting;

    /* parent configuration of item */
    protected FuncConfiguration configuration;

    /* refer to dependencies */
    protected Dependencies dependencies;

    /* list of refId */
    protected List<String> refIdList;

    /* list of reference */
    protected List<Reference> refList;

    /* all the alternatives is sharing the same port pin function */
    protected Set<FuncComboItem> bindedComboItems;

    /* reference to the port pin function that uses this item */
    protected String pinFunctionRef;

    /**
     * Only the four scalar fields are set here; configuration, dependencies and pinFunctionRef
     * stay null until their setters run.
     */
    public FuncComboItem(String id, String name, boolean isDefault, EnumAltType type) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
        this.type = type;

        this.registerSetting = new LinkedList<>();
        this.refIdList = new LinkedList<>();
        this.refList = new LinkedList<>();
        this.bindedComboItems = new HashSet<>();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(FuncComboItem item) {
        // Compares ids lexicographically, so "A10" sorts before "A2". It throws if either id is
        // null.
        return this.id.compareTo(item.getId());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Equality is object identity, so two items with the same id are not equal even though
        // compareTo returns 0 for them.
        return super.equals(obj);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public final String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final EnumAltType getType() {
        return type;
    }

    public final String getPinFunctionRef() {
        return pinFunctionRef;
    }

    void setPinFunctionRef(String pinFunctionRef) {
        this.pinFunctionRef = pinFunctionRef;
    }

    public boolean isUsedAsPinFunction() {
        // Both null and an empty string mean that no port pin function uses this item.
        if (pinFunctionRef == null || pinFunctionRef.isEmpty()) {
            return false;
        }

        return true;
    }

    public List<RegisterSetting> getRegisterSetting() {
        // Read-only view over the live list, so settings added later through addRegisterSetting
        // show up in views taken earlier.
        return Collections.unmodifiableList(registerSetting);
    }

    void addRegisterSetting(RegisterSetting registerSetting) {
        this.registerSetting.add(registerSetting);
    }

    public final FuncConfiguration getConfiguration() {
        return configuration;
    }

    void setConfiguration(FuncConfiguration configuration) {
        this.configuration = configuration;
    }

    public final Dependencies getDependencies() {
        return dependencies;
    }

    void setDependencies(Dependencies dependencies) {
        this.dependencies = dependencies;
    }

    public List<String> getRefIdList() {
        return Collections.unmodifiableList(refIdList);
    }

    void addRefId(String refId) {
        this.refIdList.add(refId);
    }

    /**
     * Get all references of this combo item.
     * 
     * @return unmodifiable list of references
     */
     public List<Reference> getRefList() {
         return Collections.unmodifiableList(this.refList);
     }

     void addRef(Reference ref) {
         this.refList.add(ref);
     }

    public Set<FuncComboItem> getBindedComboItems() {
        return Collections.unmodifiableSet(this.bindedComboItems);
    }

    void addBindedComboItem(FuncComboItem item) {
        this.bindedComboItems.add(item);
    }
}
