package com.velrator.tools.smartmanual.integration.editor.hovers;

import java.util.Map;

public interface ISmartManualDescriptionReader
{
    /**
     * Returns the function text per bit value of one bit of a register of a module.
     */
    public Map<Integer, String> getBitValues(String moduleName, String registerName, String bitName);
}
