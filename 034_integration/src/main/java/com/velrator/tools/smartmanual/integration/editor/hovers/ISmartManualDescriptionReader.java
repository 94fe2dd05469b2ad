package com.velrator.tools.smartmanual.integration.editor.hovers;

import java.util.Map;

public interface ISmartManualDescriptionReader
{
    /**
     * Returns text per integer key for one bit field range of a register in the given mode.
     */
    public Map<Integer, String> getBitValues(String register, String mode, String bitFieldRange);
}
