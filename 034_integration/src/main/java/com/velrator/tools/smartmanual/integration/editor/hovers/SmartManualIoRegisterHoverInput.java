package com.velrator.tools.smartmanual.integration.editor.hovers;

/**
 * This class is a container for the retrieved register information.
 *
 */
public class SmartManualIoRegisterHoverInput {

    /**
     * May be null. The getters then return null (or "" for the PDF path and search string).
     */
    private ISmartManualIoRegisterInfo regInfo;

    /** The mcu group of the project that this information is being requested from */
    private static String mcuGroup;

    public SmartManualIoRegisterHoverInput(ISmartManualIoRegisterInfo smRegInfo) {
        this.regInfo = smRegInfo;
    }

    /**
     * Get the ISmartManualIoRegisterInfo corresponding to the data stored in this object.
     * @return Returns information relating to the peripheral register.
     */
    public ISmartManualIoRegisterInfo getRegisterInfo() {
        return regInfo;
    }

    /**
     * Builds a string that is suitable for use in differentiating this object from others.
     * @return returns a string in the form of < full name > ( < name > )
     */
    public String getDisplayString() {
        // Form is "full name (name)", for example "Port Register (PREG)".
        return (getRegisterInfo() != null) ? getRegisterInfo().getFullName() + " (" //$NON-NLS-1$
                + getRegisterInfo().getName().toString() + ")" : null; //$NON-NLS-1$
    }

    /**
     * Null when the index is outside the results, not only when there is no info.
     */
    public String getDisplayString(int index) {
        return (getRegisterInfo() != null && isValidIndex(index)) ? getRegisterInfo().getFullName(index) + " (" //$NON-NLS-1$
                + getRegisterInfo().getName().toString() + ")" : null; //$NON-NLS-1$
    }
    /**
     * @return a string representing the raw html content of this register information.
     */
    public String getRawHtml() {
        return (getRegisterInfo() != null) ? getRegisterInfo().getHtmlData() : null;
    }

    public String getRawHtml(int index) {
        return (getRegisterInfo() != null&& isValidIndex(index)) ? getRegisterInfo().getHtmlData(index) : null;
    }

    public String getPdfFilePath() {
        return (getRegisterInfo() != null) ? getRegisterInfo().getPdfPath() : ""; //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return getDisplayString();
    }

    /**
     * @param mcu the mcu that information was requested from.
     */
    public static void setTargetMcu(String mcu) {
        // Static, so one MCU group is shared by every input. The last call wins for all hovers.
        mcuGroup = mcu;
    }

    /**
     * @return returns the mcu group that this register information is from.
     */
    public static String getTargetMcu() {
        return mcuGroup;
    }

    /**
     * Get the search string to use for this object.
     * @param index listed mode.
     * @return a string that may be used with some view to try to sync to the information in this object
     */
    protected String getSearchString(final int index) {
        // A valid index adds the mode, for example "REG (X MODE)". Any other index, such as -1,
        // gives the bare name.
        String searchString = "";
        if (regInfo != null ) {
            if ( isValidIndex(index)) {
                searchString = String.format("%s (%s MODE)", regInfo.getName().toString(), regInfo.getMode(index));
            } else {
                searchString =  regInfo.getName().toString();
            }
        }
        return searchString;
    }

    private boolean isValidIndex(final int index) {
        // Callers check that regInfo is non-null before calling, because this reads its results
        // size.
        if (index < 0 || index >= regInfo.getResultsSize()) {
            return false;
        }
        return true;
    }
}
