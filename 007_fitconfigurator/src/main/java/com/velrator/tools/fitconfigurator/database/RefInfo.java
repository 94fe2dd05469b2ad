/*
 * Plain holder of reference data as public lists and strings plus an mdfInfo tree; only
 * groupOmitBoard is private, appended to through addToGroupOmitBoard and read as a copy.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

public class RefInfo {
    public List<String> family = new ArrayList<>();
    public List<String> series = new ArrayList<>();
    public List<String> groups = new ArrayList<>();
    public List<String> boards = new ArrayList<>();
    public List<String> appType = new ArrayList<>();
    public List<String> peripherals = new ArrayList<>();
    public List<TCInfo> tc = new ArrayList<>();
    public List<Boolean> familyOmitSeries = new ArrayList<>();
    public List<Boolean> seriesOmitGroup = new ArrayList<>();
    private List<Boolean> groupOmitBoard = new ArrayList<>();
    public String name;
    public String version;
    public String pkgType;
    public String srcZip;
    public String desc;
    public String detail;
    public List<DepInfo> dep = new ArrayList<>();
    public List<SecInfo> sec = new ArrayList<>();
    public List<String> incdirs = new ArrayList<>();
    public List<LibInfo> libs = new ArrayList<>();
    public List<String> warnings = new ArrayList<>();
    public NodeModel mdfInfo;

    public void addToGroupOmitBoard(boolean input) {
        this.groupOmitBoard.add(input);
    }

    public List<Boolean> getGroupOmitBoard() {
        if (groupOmitBoard == null) {
            return new ArrayList<>();
        } else {
            // Callers get a copy, so changing it leaves the stored list alone; the null branch
            // cannot occur within this class since the field is set at creation and never
            // reassigned.
            return new ArrayList<>(groupOmitBoard);

        }
    }
}
