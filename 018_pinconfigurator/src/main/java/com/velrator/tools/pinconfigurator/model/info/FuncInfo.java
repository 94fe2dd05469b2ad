/*
 * Holds one pin function's id, peripheral name, name, direction and category; the setters are
 * package-private, so only code in this package fills it, and an unset direction or category stays
 * NONE or OTHERS_PIN.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;

public class FuncInfo {
    private String id;
    private String peripheralName;
    private String name;
    private PinDir funcIO = PinDir.NONE;
    private CategorySetting category = CategorySetting.OTHERS_PIN;

    /**
     * Package-private, so instances are created only inside this package.
     */
    FuncInfo() {
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPeripheralName() {
        return this.peripheralName;
    }

    public PinDir getIO() {
        return this.funcIO;
    }

    public CategorySetting getCategory() {
        return this.category;
    }

    void setId(String id) {
        this.id = id;
    }

    void setPeripheralName(String name) {
        this.peripheralName = name;
    }

    void setName(String name) {
        this.name = name;
    }

    void setIO(PinDir dir) {
        this.funcIO = dir;
    }

    void setCategory(CategorySetting category) {
        this.category = category;
    }
}
