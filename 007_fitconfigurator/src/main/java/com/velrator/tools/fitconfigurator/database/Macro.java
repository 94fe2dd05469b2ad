/*
 * Holds a name and a value, with an optional group name and line position. The two-argument
 * constructor leaves the group null and the position 0.
 */
package com.velrator.tools.fitconfigurator.database;

/**
 * A #define of a header (group, name, value and line position) or a pin macro of an MDF file
 * (name, and "portnum" or "bitnum" as value).
 */
public class Macro {
    private String macroGroup;
    private String name;
    private String value;
    private int position;

    public Macro() {
    }

    public Macro(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Macro(String macroGroup, String name, String value, int position) {
        this(name, value);
        this.macroGroup = macroGroup;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMacroGroup() {
        return macroGroup;
    }

    public int getPosition() {
        return position;
    }
}
