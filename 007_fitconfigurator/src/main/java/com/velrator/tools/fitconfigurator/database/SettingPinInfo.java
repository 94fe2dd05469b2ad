/*
 * JAXB-mapped record of one pin: its name, assigned name, port and bit numbers, a pinMPC string
 * and a list of SettingMacroInfo entries, marshalled by field in the listed order. Getter and
 * setter names, such as getMacro for the macros field, do not affect the XML because fields are
 * used.
 */
package com.velrator.tools.fitconfigurator.database;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "pin", propOrder = { "pinName", "assignedPinName", "portNum", "pinBitNum",
        "pinMPC", "macros" })
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SettingPinInfo {

    public String pinName = null;
    public String assignedPinName = null;
    public String portNum;
    public String pinBitNum;
    public String pinMPC = null;
    // With no wrapper annotation, each entry is written as a repeated element named macros.
    public List<SettingMacroInfo> macros;

    /**
     * @return the portNum
     */
    public String getPortNum() {
        return portNum;
    }

    /**
     * @param portNum the portNum to set
     */
    public void setPortNum(String portNum) {
        this.portNum = portNum;
    }

    /**
     * @return the pinBitNum
     */
    public String getPinBitNum() {
        return pinBitNum;
    }

    /**
     * @param pinBitNum the pinBitNum to set
     */
    public void setPinBitNum(String pinBitNum) {
        this.pinBitNum = pinBitNum;
    }

    /**
     *
     * @return Assigned Pin Name
     */
    public String getAssignedPinName() {
        return assignedPinName;
    }

    /**
     *
     * @return Pin Name
     */
    public String getPinName() {
        return pinName;
    }

    /**
     * Constructor
     */
    public SettingPinInfo() {

        // All strings start null, while macros starts as an empty list so getMacro callers can add
        // entries at once.
        pinBitNum = null;
        portNum = null;
        this.macros = new ArrayList<>();
    }

    public void setPinName(String pinName) {
        this.pinName = pinName;
    }

    public void setAssignedPinName(String assigedPinName) {
        this.assignedPinName = assigedPinName;
    }

    /**
     *
     * @return MPC
     */
    public String getPinMPC() {
        return this.pinMPC;
    }

    public void setPinMPC(String pinMPC) {
        this.pinMPC = pinMPC;
    }

    // Returns the live list, so additions through it are marshalled.
    public List<SettingMacroInfo> getMacro() {
        return this.macros;
    }

    public void setMacro(List<SettingMacroInfo> macro) {
        this.macros = macro;
    }
}
