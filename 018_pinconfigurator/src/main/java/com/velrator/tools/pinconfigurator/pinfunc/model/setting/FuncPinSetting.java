/*
 * Holds the lock flag for one pin, identified by id; a new setting starts unlocked.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

public class FuncPinSetting {

    private String id;
    private boolean isLocked;

    public FuncPinSetting(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }

}
