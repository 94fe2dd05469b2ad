package com.velrator.tools.smartmanual.ui.views;

/**
 *  This class is response for register name parser.
 */
abstract class RegisterNameParser
{
	public enum RegisterNameParseType
	{
		RPTYPE_COMPLETE,
		RPTYPE_SEARCH
	}

	/** Initial */
	public RegisterNameParser(){}
	
	/**
	 * Parse Register Name
	 * @param registerName		register name
	 * @param parseType			parse type
	 * @return					RegisterNameData
	 */
	public RegisterNameData parseRegisterName( String registerName, RegisterNameParseType parseType ){
		// The base returns null; a subclass that parses must override it, and callers must allow
		// for null.
		return null;
	}
	
	/**
	 * "module symbol" make to "register name".
	 * @param moduleSymbol	module symbol
	 * @return				register name
	 */
	public String makeRegisterName( String moduleSymbol ){
		// Also null here unless a subclass overrides it, so callers must check the result.
		return null;
	}
	
	/**
	 * "module symbol" and "register symbol" make to "register name".
	 * @param moduleSymbol	module symbol
	 * @param registerSymbol	register symbol
	 * @param bitSymbol	bit symbol
	 * @return				register name
	 */
	public abstract String makeRegisterName( String moduleSymbol, String registerSymbol, String bitSymbol );
	
	/**
	 * "module symbol", "buffer number" and "register symbol" make to "register name".
	 * @param moduleSymbol	module symbol
	 * @param bufferNumber	buffer number
	 * @param registerSymbol	register symbol
	 * @param bitSymbol	bit symbol
	 * @return				register name
	 */
	public abstract String makeRegisterName( String moduleSymbol, String bufferNumber, String registerSymbol, String bitSymbol );

}
