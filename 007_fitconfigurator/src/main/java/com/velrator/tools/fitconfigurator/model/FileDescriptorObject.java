package com.velrator.tools.fitconfigurator.model;

/**
 * This class contains information about the Module can be dowloadable or downloaded 
 */
public class FileDescriptorObject {

    /**
     * contains the id of file downloadable
     */
    private String filename;
      
    /**
     * contains the descriptor name of file downloadable
     */
    private String description;
    
    /**
     * contains the version of file downloadable
     */
    private String version;
    
    /**
     * contains the toolchain of file downloadable
     */
    private String toolchain;
    
    /**
     * contains the device that this module aims to
     */
    private String device;
    
    /**
     * contains the date of file downloadable
     */
    private String date;
    
    /**
     * The display name is the filename; this class has no separate name field.
     */
    public String getName() 
	{
		return this.getFilename();
	}

	/**
	 * Returns the device field, the same value getDevice returns.
	 */
	public String getDeveloper() {
		return device;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}
	
	public String getToolchain() {
		return toolchain;
	}

	public String getDate() {
		return date;
	}

	public String getDevice() {
		return device;
	}

	/**
	 * Every field is a plain string and stays null until its setter is called; none of the getters
	 * substitute a default.
	 */
	public String getFilename() {
		return filename;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setToolchain(String toolchain) {
		this.toolchain = toolchain;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
