package com.velrator.tools.fitconfigurator.database.conflicts;

import com.velrator.tools.conflictschecker.model.IModulePeripheralChannelInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralMacroInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralPinInfo;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.database.NodeModel;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Model Class for Peripheral Channel Information.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ChannelInfo extends NodeModel implements IModulePeripheralChannelInfo
{

    /* Unique channel number for the Channel */
    private String                          channelNumber;

    /* Configuration option of the Channel */
    private IModulePeripheralInfo.ConfigOption channelOption;

    /* Pin (nodes) contained by the Channel */
    @XmlElement(type = PinInfo.class)
    private List< IModulePeripheralPinInfo >    pinInfo;

    /* Macro (nodes) contained by the Channel */
    @XmlElement(type = MacroInfo.class)
    private List<IModulePeripheralMacroInfo> macroInfo;

    /*Channel Macro Information Option*/
    @XmlTransient
    private String[] channelFixedState = {Messages.ChannelInfo_0};
    /**
     * Entry 0 pairs with UNUSED and entry 1 with OPTIONAL, as in setSelectedIndex, so the order
     * must be kept.
     */
    @XmlTransient
    private String[] channelOptionState = {Messages.ChannelInfo_1,Messages.ChannelInfo_2};
    /*Selected Index Option*/
    private int selectedindex=0;
    
    /**
     * Default constructor
     */
    public ChannelInfo()
    {
        // JAXB needs this no-argument constructor, then fills the fields directly through field
        // access.
        super();
    }

    /**
     * Channel constructor with initialization
     * 
     * @param number
     *            unique channel number for the Channel
     * @param option
     *            Configuration option of the Channel
     * @param pins
     *            Pin (nodes) contained by the Channel
     */
    public ChannelInfo(String number, IModulePeripheralInfo.ConfigOption option, List< IModulePeripheralPinInfo > pins)
    {
        super();
        this.channelNumber = number;
        // The option must not be null. OPTIONAL is stored as UNUSED so the starting state agrees
        // with selectedindex 0, which setSelectedIndex also maps to UNUSED.
        if ( option.equals( IModulePeripheralInfo.ConfigOption.OPTIONAL ) )
        {
            channelOption = IModulePeripheralInfo.ConfigOption.UNUSED;
        }
        else
        {
            channelOption = option;
        }
        // The caller's list is kept by reference, so later changes to it show up here.
        this.pinInfo = pins;
        this.selectedindex=0;
    }
    
    /**
     * Channel constructor with initialization
     * 
     * @param number
     *            unique channel number for the Channel
     * @param option
     *            Configuration option of the Channel
     * @param pins
     *            Pin (nodes) contained by the Channel
     * @param macros
     *            Macro (nodes) contained by the Channel
     */
    public ChannelInfo(String number, IModulePeripheralInfo.ConfigOption option, List< IModulePeripheralPinInfo > pins, List<IModulePeripheralMacroInfo> macros)
    {
        // Delegating keeps the OPTIONAL-to-UNUSED mapping for this constructor too.
        this(number,option,pins);
        this.macroInfo = macros;
    }

    /**
     * Getter Method for unique Channel Number
     * 
     * @return unique channel number for the Channel
     */
    public String getChannelNumber()
    {
        return this.channelNumber;
    }
    
    /**
     * Getter method for Channel Configuration Option
     * 
     * @return Channel Configuration Option
     */
    public IModulePeripheralInfo.ConfigOption getChannelOption()
    {
        return this.channelOption;
    }

    /**
     * Getter method for the pins (nodes) contained by the channel
     * 
     * @return Pin (nodes) contained by the channel
     */
    public List< IModulePeripheralPinInfo > getPinInfo()
    {
        return this.pinInfo;
    }
    
    /**
     * Gets the array of channel fixed and unused build options
     * @return
     */
    public String[] getChannelOptionArray()
    {
        // channelOption must be set before this call. FIXED channels offer one choice; every other
        // option offers the two-entry array.
        if(channelOption.equals(IModulePeripheralInfo.ConfigOption.FIXED))
        {
            return channelFixedState;
            
        }
        else
        {
            return channelOptionState;
        }
    }
    
    /**
     * Gets the Selected channel build option as string
     * @return
     */
    public String getChannelOptionArrayString()
    {
        if(channelOption.equals(IModulePeripheralInfo.ConfigOption.FIXED))
        {
            return channelFixedState[0];
        }
        else
        {
            // selectedindex must be 0 or 1 here, or the array access throws.
            return channelOptionState[selectedindex];
        }
    }

    /**
     * Checks if channel has ay pins configured 
     * @return
     */
    public boolean hasPins()
    {
        // A null list and an empty list both count as no pins.
        if ( this.pinInfo != null )
        {
            return !this.pinInfo.isEmpty();
        }

        return false;
    }

    /**
     * Gets the selected index of channels
     * @return
     */
	public int getSelectedIndex()
	{
		return selectedindex;
	}

	/**
	 * Sets the selected index of channels
	 * @param selectedindex
	 */
	public void setSelectedIndex(int selectedindex)
	{
		this.selectedindex = selectedindex;
		// Any option other than FIXED is overwritten. Index 1 turns an UNUSED channel into
		// OPTIONAL, and index 0 turns it back. A FIXED channel keeps its option, but the index is
		// still stored.
		if(!channelOption.equals(IModulePeripheralInfo.ConfigOption.FIXED))
        {
            if(selectedindex == 0)
            {
                channelOption = IModulePeripheralInfo.ConfigOption.UNUSED;
            }
            else
            {
                channelOption = IModulePeripheralInfo.ConfigOption.OPTIONAL;
            }
        }
	}

	/**
	 * Gets the channel macro info
	 * @return
	 */
	public List<IModulePeripheralMacroInfo> getMacroInfo()
	{
		return macroInfo;
	}

	/**
	 * Sets the channel macro info
	 * @param macroInfo
	 */
	public void setMacroInfo(List<IModulePeripheralMacroInfo> macroInfo)
	{
		this.macroInfo = macroInfo;
	}
	
}
