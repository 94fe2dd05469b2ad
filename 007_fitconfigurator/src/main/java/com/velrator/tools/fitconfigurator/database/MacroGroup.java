/*
 * Records a named range of line indexes. The start is fixed at construction, while the stop can be
 * moved later with setStopIndexOfGroup.
 */
package com.velrator.tools.fitconfigurator.database;

/**
 * A block of header lines under one "#if defined(NAME)" directive; the stop index is exclusive.
 */
public class MacroGroup {
    private String groupName;
    private int startIndexOfGroup;
    private int stopIndexOfGroup;

    public MacroGroup(String groupName, int startIndexOfGroup, int stopIndexOfGroup) {
        this.groupName = groupName;
        this.startIndexOfGroup = startIndexOfGroup;
        this.stopIndexOfGroup = stopIndexOfGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getStartIndexOfGroup() {
        return startIndexOfGroup;
    }

    public int getStopIndexOfGroup() {
        return stopIndexOfGroup;
    }

    public void setStopIndexOfGroup(int stopIndexOfGroup) {
        this.stopIndexOfGroup = stopIndexOfGroup;
    }
}
