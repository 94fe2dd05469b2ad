package com.velrator.tools.smartmanual.ui.views;

/**
 *  This class is response for register name data.
 */
public class RegisterNameData {

	/** Module symbol */
	public String moduleSymbol;
	/** Register symbol */
	public String registerSymbol;
	/** Bit symbol */
	public String bitSymbol;
	/**
	 * Stored as given by setMode, null included; this class neither reads nor checks it.
	 */
	private String mode;
	public enum RegisterNameDataType {
		RDTYPE_MODULE, 
		RDTYPE_REGISTER, 
		RDTYPE_BIT, 
		RDTYPE_NONE,
		RDTYPE_MIX_OF_REGISTER_BIT,
		RDTYPE_MIX_OF_BUFFER_REGISTER_BIT,
		RDTYPE_MIX_OF_BUFFER_REGISTER,
		RDTYPE_MIX_OF_BUFFER_BIT
		}

	/** RegisterNameDataType type */
	public RegisterNameDataType dataType;
	
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
}
