package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alias;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumDirection;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>Java class to access details of a pin.</p>
 */
public class FuncPin {

    private String id;

    private String name;

    private PinDir direction;

    private EnumComponentType type;

    private PeripheralComponent parent;

    private Map<String, FuncConfiguration> confMap;

    /*
     * Contains a list of function items in one port pin function.
     * From list of functions, the application can search for detail information of
     * items in the model: description, option, default, type, etc.
     */
    private Set<FuncComboItem> functionItemList;

    /**
     * Set of alias of pin (package pin group that provides pin).
     */
    private Set<Alias> aliases;

    /**
     * Direction starts as NONE and parent as null. The configuration map is stored as passed.
     * Aliases stay null until the first addAlias.
     */
    public FuncPin(String id, String name, Map<String, FuncConfiguration> confMap, EnumComponentType type) {
        this.direction = PinDir.NONE;
        this.id = id;
        this.name = name;
        this.confMap = confMap;
        this.type = type;
        this.functionItemList = new HashSet<>();
        this.parent = null;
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

    /**
     * Read-only view over the map supplied at construction or through setConfMap.
     */
    public Map<String, FuncConfiguration> getConfMap() {
        return Collections.unmodifiableMap(confMap);
    }

    void setConfMap(Map<String, FuncConfiguration> confMap) {
        this.confMap = confMap;
    }

    public final PinDir getDirection() {
        return direction;
    }

    void setDirection(PinDir direction) {
        this.direction = direction;
    }

    /**
     * Sets the pin function's direction.
     *
     * @param eDirection The direction to set, mapped from the {@link EnumDirection}
     *                   enum.
     */
    void setDirection(EnumDirection eDirection) {
        // Any value other than IN, OUT or INOUT, including null, leaves the direction as NONE.
        PinDir pinDirection = PinDir.NONE;
        if (eDirection == EnumDirection.IN) {
            pinDirection = PinDir.I;
        } else if (eDirection == EnumDirection.OUT) {
            pinDirection = PinDir.O;
        } else if (eDirection == EnumDirection.INOUT) {
            pinDirection = PinDir.IO;
        }

        this.direction = pinDirection;
    }

    public EnumComponentType getType() {
        return type;
    }

    void setParent(PeripheralComponent parent) {
        this.parent = parent;
    }

    public final PeripheralComponent getParent() {
        return parent;
    }

    void addFunctionItem(FuncComboItem item) {
        // Null items and items without a configuration are ignored. The set uses identity and
        // keeps no order.
        if (item != null && item.getConfiguration() != null) {
            this.functionItemList.add(item);
        }
    }

    /**
     * Contains a list of function items in one port pin function.
     *
     * @return unmodifiable set of function items
     */
    public Set<FuncComboItem> getFuncItems() {
        return Collections.unmodifiableSet(functionItemList);
    }

    /**
     * Get set of alias of pin.<br>
     * Note:<br>
     * - Pin can have no alias -> return empty set.
     *
     * @return Set of alias of pin
     */
    public Set<Alias> getAlias() {
        // Aliases are created lazily, so a pin without aliases returns a shared empty set rather
        // than null.
        if (aliases == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(aliases);
    }

    void addAlias(Alias alias) {
        if (aliases == null) {
            // Keeps aliases in the order they were first added. Duplicates are dropped per Alias
            // equality.
            aliases = new LinkedHashSet<>();
        }
        aliases.add(alias);
    }

}
