package com.velrator.tools.fitconfigurator.database.conflicts;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralPinInfo;
import com.velrator.tools.fitconfigurator.database.Macro;
import com.velrator.tools.fitconfigurator.database.NodeModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Model Class for Pin Information.
 */

@XmlAccessorType(XmlAccessType.FIELD)
public class PinInfo extends NodeModel implements IModulePeripheralPinInfo
{

    /*Node Name of the Pin*/
    private String           pinName;

    /*Array of Associated Ports*/
    private String[]                         portArray;
    
    /*Configuration of the Pin*/
    private IModulePeripheralInfo.ConfigOption pinOption;
    
    /*Index of the selected port*/
    private int selectedindex=0;
    
    /*Array of Associated MPC*/
    private String[]                         pinMpcArray;
    
    /*List of Associated Macro*/
    private Macro[]                        listMacro;
    
    /**
     * Default Constructor
     */
    public PinInfo()
    {
    	// listMacro is not touched here but is null by default, and selectedindex keeps its
    	// initial 0.
    	pinName = null;
    	pinOption = null;
    	pinMpcArray = null;
    	portArray = null;
    }
    
    /**
     * Pin Constructor with initialization
     * 
     * @param name
     *            Name of the Pin
     * @param option
     *            Configuration Options of the Pin
     * @param portarray
     *            Array of Associated Ports
     * @param selection
     *            Index of the selected port
     */
    public PinInfo(String name, IModulePeripheralInfo.ConfigOption option, String[] portarray, int selection)
    {
        this.pinName = name;
        this.pinOption = option;
        this.portArray = portarray;
        // A selection past the end is ignored and index 0 is kept. A negative selection passes
        // this check, so -1 with 3 ports is stored, and getPinPort then returns null.
        if(portarray!=null && selection < portarray.length)
        {
            this.selectedindex = selection;
        }
    }
    
    /**
     * Pin Constructor with initialization
     * 
     * @param name
     *            name of the Pin
     * @param option
     *            Configuration options of the Pin
     * @param portarray
     *            Array of Associated Ports
     * @param pinmpcarray
     *            Array of Associated MPC
     * @param selection
     *            Index of the selected port
     */
    public PinInfo(String name, IModulePeripheralInfo.ConfigOption option, String[] portarray, String[] pinmpcarray,int selection)
    {
        this.pinName = name;
        this.pinOption = option;
        this.pinMpcArray = pinmpcarray;
        this.portArray = portarray;
        // The selection must fit both arrays. With 3 ports and 2 MPC entries, selection 2 is
        // dropped and 0 is kept. A null MPC array also drops the selection.
        if(portarray!=null && selection < portarray.length && pinMpcArray!=null && selection < pinMpcArray.length)
        {
            this.selectedindex = selection;
        }
    }
    
    /**
     * Pin Constructor with initialization
     * 
     * @param name
     *            name of the Pin
     * @param option
     *            Configuration options of the Pin
     * @param portarray
     *            Array of Associated Ports
     * @param pinmpcarray
     *            Array of Associated MPC
     * @param selection
     *            Index of the selected port
     * @param listmacro
     *            List of Associated Macro
     */
    public PinInfo(String name, IModulePeripheralInfo.ConfigOption option, String[] portarray, String[] pinmpcarray,int selection,Macro[] listmacro)
    {
        this.pinName = name;
        this.pinOption = option;
        this.pinMpcArray = pinmpcarray;
        this.portArray = portarray;
        this.listMacro = listmacro;
        // Same rule as above: the selection is kept only if it fits both the port and MPC arrays.
        if(portarray!=null && selection < portarray.length && pinMpcArray!=null && selection < pinMpcArray.length)
        {
            this.selectedindex = selection;
        }
    }
    

    public String getPinName()
    {
        return this.pinName;
    }
    
    public IModulePeripheralInfo.ConfigOption getPinOption()
    {
        return this.pinOption;
    }
    
    /**
     * Returns the selected Port
     */
    public String getPinPort()
    {
        // Returns null when the array is null or the index lies outside it, which covers negative
        // values and indexes left past the end by the setters.
        if(portArray!=null && this.selectedindex<portArray.length && this.selectedindex>=0)
        {
            return this.portArray[this.selectedindex];
        }
        else
        {
            return null;
        }
    }
   
    /**
     * Returns the array of port for the pin
     * @return
     */
    public String[] getPortArray()
    {
        return this.portArray;
    }
    
    /**
     * Sets the port array
     * @param portArray
     */
    public void setPortArray(String[] portArray)
    {
        // Replacing the array does not reset selectedindex. A shorter array can leave the index
        // out of range, and getPinPort then returns null.
        this.portArray = portArray;
    }

    /**
     * Gets the index of selected port
     * @return
     */
    public int getSelectedIndex()
    {
        return this.selectedindex;
    }
    
    public void setSelectedIndex(int selectedindex)
    {
        // No bounds check. getPinPort and getPinMpc return null for an index that fits neither
        // array.
        this.selectedindex = selectedindex;
    }

	public String[] getPinMpcArray()
    {
        return this.pinMpcArray;
    }
    
    public void setPinMpcArray(String[] pinMpcArray)
    {
        this.pinMpcArray = pinMpcArray;
    }
	
	
    public String getPinMpc()
    {
        // One selectedindex picks both the port and its MPC entry, so the two arrays are read in
        // parallel by position.
        if(pinMpcArray!=null && this.selectedindex<pinMpcArray.length && this.selectedindex>=0)
        {
            return this.pinMpcArray[this.selectedindex];
        }
        else
        {
            return null;
        }
    }
	
	/**
     * Returns the array of macros for the pin
     * @return
     */
    public Macro[] getListMacro()
    {
        return this.listMacro;
    }
    
    /**
     * Sets the macro array
     * @param listmacro
     */
    public void setListMacro(Macro[] listmacro)
    {
        this.listMacro = listmacro;
    }
    
	
}
