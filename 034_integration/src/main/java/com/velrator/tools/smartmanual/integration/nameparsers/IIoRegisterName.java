/*
 * A register reference split into module, register and bit parts, each readable plain or with a
 * wildcard character.
 */
package com.velrator.tools.smartmanual.integration.nameparsers;

public interface IIoRegisterName {

    String getModuleName();
    
    String getModuleName(char wildcardChar);

    String getRegisterName();

    String getRegisterName(char wildcardChar);

    String getBitName();

    String getBitName(char wildcardChar);
    
    boolean isBit();
    
    boolean isRegister();
    
    String toString(char wildcardChar);
}
