/*
 * Holds the module, register and bit parts of a parsed name and answers the lookups' questions
 * from them. Only the register part changes with the wildcard.
 */
package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;

/**
 * Module, register and bit parts of an I/O register name. A null part is absent: a name with a bit
 * is a bit, one with a register is a register (a bit is both), else it names a module only. The
 * wildcard forms append the wildcard to the register name, so "CMCOR" gives "CMCOR%".
 */
public abstract class IoRegisterName implements IIoRegisterName {

    /**
     * These fields are protected and not final, so a subclass may change the parts after
     * construction.
     */
    protected String moduleName;
    protected String registerName;
    protected String bitfieldName;

    protected IoRegisterName(String moduleName, String registerName, String bitfieldName) {
        this.moduleName = moduleName;
        this.registerName = registerName;
        this.bitfieldName = bitfieldName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String getModuleName(char wildcardChar) {
        return moduleName;
    }

    @Override
    public String getRegisterName() {
        return registerName;
    }

    @Override
    public String getRegisterName(char wildcardChar) {
        return registerName + wildcardChar;
    }

    @Override
    public String getBitName() {
        return bitfieldName;
    }

    @Override
    public String getBitName(char wildcardChar) {
        return bitfieldName;
    }

    @Override
    public boolean isBit() {
        return bitfieldName != null;
    }

    @Override
    public boolean isRegister() {
        return registerName != null;
    }
}
