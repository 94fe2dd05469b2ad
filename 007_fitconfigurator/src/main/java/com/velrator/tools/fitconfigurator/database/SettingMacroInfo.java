package com.velrator.tools.fitconfigurator.database;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element order follows propOrder. Values pair up as port name with port value and bit name with
 * bit value. All four start null.
 */
@XmlType(name = "macro", propOrder = { "macroPortName", "valueOfPort", "macroBitName", "valueOfBit" })
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SettingMacroInfo {
    public String macroPortName = null;
    public String valueOfPort = null;
    public String macroBitName;
    public String valueOfBit;

    public SettingMacroInfo() {
        // Assigns the same nulls the initializers already set.
        macroPortName = null;
        valueOfPort = null;
    }

    /**
     * @return the macroPortName
     */
    public String getMacroPortName() {
        return macroPortName;
    }

    /**
     * @param macroPortName the macroPortName to set
     */
    public void setMacroPortName(String macroPortName) {
        this.macroPortName = macroPortName;
    }

    /**
     * @return the valueOfPort
     */
    public String getValueOfPort() {
        return valueOfPort;
    }

    /**
     * @param valueOfPort the valueOfPort to set
     */
    public void setValueOfPort(String valueOfPort) {
        this.valueOfPort = valueOfPort;
    }

    /**
     * @return the macroBitName
     */
    public String getMacroBitName() {
        return macroBitName;
    }

    /**
     * @param macroBitName the macroBitName to set
     */
    public void setMacroBitName(String macroBitName) {
        this.macroBitName = macroBitName;
    }

    /**
     * @return the valueOfBit
     */
    public String getValueOfBit() {
        return valueOfBit;
    }

    /**
     * @param valueOfBit the valueOfBit to set
     */
    public void setValueOfBit(String valueOfBit) {
        this.valueOfBit = valueOfBit;
    }
}
