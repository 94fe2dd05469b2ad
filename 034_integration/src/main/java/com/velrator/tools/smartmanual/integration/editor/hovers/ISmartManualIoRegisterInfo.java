/*
 * Describes register data shown in a hover. By default, the indexed methods ignore the index and
 * return the single result, in line with getResultsSize returning 1. getMode returns an empty
 * string by default.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;

public interface ISmartManualIoRegisterInfo
{
    public String getFullName();

    public default String getFullName(int registerIdx) {
        return getFullName();
    }

    public String getAddress();

    public default String getAddress(int registerIdx) {
        return getAddress();
    }

    public String getHtmlData();

    public default String getHtmlData(int registerIdx) {
        return getHtmlData();
    }

    public String getPdfPath();

    public IIoRegisterName getName();

    public default int getResultsSize() {
        return 1;
    }

    public default String getMode(int registerIdx) {
        return "";
    }
}
