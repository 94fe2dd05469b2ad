/*
 * Mutable holder pairing a property id with its current value and an error flag; the id is fixed
 * at construction while the value and the flag change independently, and the flag starts false.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

/**
 * Holds the value set for one property and whether that value is in error (e.g. an invalid
 * symbolic name).
 */
public class FuncPropertySetting {

    private String id;
    private String value;
    private boolean isError;

    public FuncPropertySetting(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Leaves isError as it was; a caller that rechecks the new value must call setError itself.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

}
