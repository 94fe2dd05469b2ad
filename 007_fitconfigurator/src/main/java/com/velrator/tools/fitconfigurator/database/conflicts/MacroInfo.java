package com.velrator.tools.fitconfigurator.database.conflicts;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralMacroInfo;
import com.velrator.tools.fitconfigurator.database.NodeModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model Class for Peripheral Macro Information.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MacroInfo extends NodeModel implements IModulePeripheralMacroInfo
{

    /* Unique Macro name */
    private String                   macroName;

    /* Value of the macro */
    private String                   macroValue;

    /* name of the pin referred by the macro */
    private String                   referPin;
    
    /**
     * Default constructor
     */
    public MacroInfo()
    {
    	// These nulls match the field defaults. JAXB calls this constructor and then fills the
    	// fields directly.
    	macroName = null;
    	macroValue = null;
    	referPin = null;
    }

    /**
     * macro constructor with initialization
     * 
     * @param macroName
     *            unique name of the macro
     * @param macroValue
     *            value of the macro
     * @param referPin
     *            name of the pin referred by the macro
     */
    public MacroInfo(String macroName,String macroValue, String referPin)
    {
    	// All three values are stored as given, with no check for null or empty.
    	this.macroName = macroName;
    	this.macroValue = macroValue;
    	this.referPin = referPin;
    }

    /**
     * Getter Method for unique macro Name
     * 
     * @return unique name of the macro
     */
    public String getMacroName()
    {
        return this.macroName;
    }
    
    /**
     * Setter Method for unique macro Name
     * 
     */
    public void setMacroName(String macroName)
    {
        this.macroName = macroName;
    }

    /**
     * Setter Methods for Macro Value and Refer Pin
     */
    
    public void setMacroValue(String macroValue)
    {
        this.macroValue = macroValue;
    }
    
    public void setReferPin(String referPin)
    {
        this.referPin = referPin;
    }
    
    /**
     * Getter method for the value of the macro
     * 
     * @return value of the macro
     */
    public String getMacroValue()
    {
        return this.macroValue;
    }

	/**
	 * Always returns null, because a macro has no configuration option of its own. Callers must
	 * handle null.
	 */
	public IModulePeripheralInfo.ConfigOption getMacroOption()
	{
		return null;
	}

	/**
	 * The pin is held by name only. Nothing here checks that a pin of that name exists.
	 */
	public String getReferPin()
	{
		return this.referPin;
	}
}
