package com.velrator.tools.fitconfigurator.database.conflicts;

import com.velrator.tools.conflictschecker.model.IModuleInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.fitconfigurator.database.NodeModel;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Model Class for Module Information.
 */
@XmlAccessorType(XmlAccessType.FIELD)

public class ModuleInfo extends NodeModel implements IModuleInfo
{

    /* Module Name of the FIT Modules */
    private String                          moduleName;
    
    /**
     * The version and template fields are plain strings bound through field access. Nothing here
     * parses or validates them.
     */
    private String fileVersion;
    private String formatVersion;
    private String fileTemplate;
    private String fileTemplatePath;

    /* Peripheral Information (nodes) contained by the FIT Modules */
    @XmlElement(type = PeripheralInfo.class)
    private List< IModulePeripheralInfo >    peripheralInfo;
    
    
    /**
     * Setter Method for Name of the FIT Module
     * 
     * @param name
     *            Name of the FIT Module
     */
    public void setModuleName( String name )
    {
        this.moduleName = name;
    }
    
    
    /**
     * Setter Method for Peripheral Info of the FIT Module
     * 
     * @param pinfo
     *            Peripheral Info of the FIT Module
     */
    public void setPeripheralInfo(List< IModulePeripheralInfo >  pinfo)
    {
    	// The list is stored by reference, not copied. A null list is allowed, and hasPeripherals
    	// then reports false.
    	this.peripheralInfo=pinfo;
    }
    
    
    /**
     * Getter Method for Name of the FIT Module
     * 
     * @return module name
     */
    public String getModuleName()
    {
        // May be null when no name was set or unmarshalled.
        return this.moduleName;
    }
    
    /**
     * Getter method for the Peripheral Info contained by the module
     * 
     * @return Peripheral Info contained by the module
     */
    public List< IModulePeripheralInfo > getPeripheralInfo()
    {
        return this.peripheralInfo;
    }

    /**
     * Checks if module has any peripherals configured 
     * @return
     */
    public boolean hasPeripherals()
    {
        // A null list and an empty list both count as having no peripherals.
        if ( this.peripheralInfo != null )
        {
            return !this.peripheralInfo.isEmpty();
        }

        return false;
    }

	/**
	 * Returns the raw unmarshalled string, or null if the element was absent.
	 */
	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(String formatVersion) {
		this.formatVersion = formatVersion;
	}

	public String getFileTemplate() {
		return fileTemplate;
	}

	public void setFileTemplate(String fileTemplate) {
		this.fileTemplate = fileTemplate;
	}

	public String getFileTemplatePath() {
		return fileTemplatePath;
	}

	public void setFileTemplatePath(String fileTemplatePath) {
		this.fileTemplatePath = fileTemplatePath;
	}
	

}
