package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.tools.smartmanual.integration.editor.hovers.ISmartManualDescriptionReader;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.localDBManager.BitFunction;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Implementation of {@link com.velrator.tools.smartmanual.integration.editor.hovers.ISmartManualDescriptionReader}
 * that reads data from SQLite database.
 *
 */
public class SmartManualSQLiteBasedDescriptionReader implements ISmartManualDescriptionReader {
    private String deviceName;
    /**
     * Only values made solely of 0 and 1 digits are used; null, empty or other formats are
     * skipped.
     */
    private static final Pattern BINARY_VALUE = Pattern.compile("[01]+");

    /**
     * The parser used to create properly formatted target name 
     */
    private IIoRegisterNameParser parser = null;
    
    /**
     * Constructor
     * @param parser The parser used to create properly formatted target name
     * @param deviceName The device selected
     */
    public SmartManualSQLiteBasedDescriptionReader(IIoRegisterNameParser parser, String deviceName) {
        this.parser = parser;
        this.deviceName = deviceName;
    }



    @Override
    public Map<Integer, String> getBitValues(String moduleName, String registerName, String bitName) {
        // Keyed by numeric value, so the map iterates in ascending order; it stays empty when no
        // parser is set.
        Map<Integer, String> valueDescription = new TreeMap<Integer, String>();
        //  Get the register name according to the bit name if not null
        if (parser != null) {

            IIoRegisterName register = parser.getName(moduleName, registerName, bitName);

            // Starts empty so a failed search yields an empty map instead of an error.
            List<BitFunction> bitFunctionList = new ArrayList<BitFunction>();
            try {
                bitFunctionList = SmartManualDbManager.getInstance().findBitFunction(deviceName, register);
            }
            catch (SearchManualException ex) {

            }

            for (BitFunction bitFunction : bitFunctionList) {
                String value = bitFunction.getBitValue();
                if (value != null && BINARY_VALUE.matcher(value).matches()) {
                    // Parsed as base 2, e.g. "101" becomes 5; a later function with the same value
                    // replaces the earlier text.
                    valueDescription.put(Integer.parseInt(value, 2), bitFunction.getFunctionText());
                }
            }
            return valueDescription;
        }

        return valueDescription;
    }
}
