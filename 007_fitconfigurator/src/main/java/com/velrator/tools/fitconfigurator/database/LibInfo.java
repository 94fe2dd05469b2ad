/*
 * Holds each library's little and big endian file entries, plus the current device and ISA.
 * LibDir.getPath reads the outer family, series and group. For that reason, setCurrSetting must
 * run before getPath or hasValidLib, and setCurrCcrx before hasValidLib.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A CC-RX library a package links: one little endian and one big endian file per device, for the
 * ISA named by ccrx ("RXV1", "RXV2", or null for any). Paths are relative to the project and come
 * back from getPath as linker inputs for the family, series and group set last.
 */
public class LibInfo {
    public String ccrx;
    public LibDir littleDir = new LibDir();
    public LibDir bigDir = new LibDir();

    private String family;
    private String series;
    private String group;
    private String currCcrx;

    /**
     * The files of one endianness. An entry with empty family, series and group fits any device.
     */
    public class LibDir {
        /**
         * Each entry is {family, series, group, path}, kept in insertion order. An earlier entry
         * that fits wins over any later one.
         */
        private List<String[]> entries = new ArrayList<>();

        public void addPath(String family, String series, String group, String path) {
            entries.add(new String[] { family, series, group, path });
        }

        /**
         * Returns the first file that fits the current device, as "${workspace_loc:/${ProjName}/path}"
         * in quotes, or null when none fits.
         */
        public String getPath() {
            for (String[] entry : entries) {
                // For example, the entry {"RX", "", "", "lib\\a.lib"} with current family "RX"
                // fits any series and group, and returns
                // "\"${workspace_loc:/${ProjName}/lib/a.lib}\"" with backslashes turned into
                // slashes.
                if (fits(entry[0], family) && fits(entry[1], series) && fits(entry[2], group)) {
                    return "\"${workspace_loc:/${ProjName}/" + entry[3].replace('\\', '/') + "}\""; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            return null;
        }
    }

    private static boolean fits(String wanted, String current) {
        return wanted == null || wanted.isEmpty() || wanted.equals(current);
    }

    public void setCurrSetting(String family, String series, String group) {
        this.family = family;
        this.series = series;
        this.group = group;
    }

    public void setCurrCcrx(String ccrx) {
        this.currCcrx = ccrx;
    }

    /**
     * True when the ISA of the configuration is known and both endian files exist for the device.
     */
    public boolean hasValidLib() {
        // Both endian files must resolve for the current device; one missing endianness makes the
        // library invalid.
        return currCcrx != null && littleDir.getPath() != null && bigDir.getPath() != null;
    }
}
