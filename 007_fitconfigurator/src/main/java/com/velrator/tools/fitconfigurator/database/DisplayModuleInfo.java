/*
 * Holds one table row: the module name, its description, the list of versions and the version
 * shown. setVersion appends a version and can only raise the shown version. setSelectedVersion,
 * called from the table's version cell, sets it directly to any version.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the available modules table: a module with every version the repository holds.
 * The version shown is the newest until another one is chosen.
 */
public class DisplayModuleInfo {
    private String moduleName;
    private List<String> versions;
    private String description;
    private String selectedVersion;

    /**
     * id is the package database index of the first version; the table does not need it.
     */
    public DisplayModuleInfo(String moduleName, List<String> versions, String description, String id) {
        this.moduleName = moduleName;
        // The list is copied so later setVersion calls do not change the caller's list.
        this.versions = new ArrayList<>(versions);
        this.description = description;
        // The first version given is shown first, whatever its value. Later setVersion calls
        // replace it only with a greater version.
        this.selectedVersion = versions.isEmpty() ? "" : versions.get(0); //$NON-NLS-1$
    }

    public String getModuleName() {
        return moduleName;
    }

    public List<String> getVersions() {
        return versions;
    }

    /**
     * Adds one version; a newer one becomes the version shown.
     */
    public void setVersion(String version) {
        versions.add(version);
        if (compareVersions(version, selectedVersion) > 0) {
            selectedVersion = version;
        }
    }

    public String getSelectedVersion() {
        return selectedVersion;
    }

    public void setSelectedVersion(String version) {
        this.selectedVersion = version;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Compares as floats when both strings parse: for example, "1.20" against "1.10" compares 1.2
     * with 1.1 and returns positive. If either string fails to parse, it falls back to String
     * ordering.
     */
    private static int compareVersions(String a, String b) {
        try {
            return Float.compare(Float.parseFloat(a), Float.parseFloat(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
