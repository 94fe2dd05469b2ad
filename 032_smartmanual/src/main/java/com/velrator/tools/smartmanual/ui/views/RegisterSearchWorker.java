package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Messages;
import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.localDBManager.Bit;
import com.velrator.tools.smartmanual.localDBManager.Register;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.Locale;

import org.eclipse.core.runtime.IPath;

/**
 * Holds the result of the latest search as two strings, which the view reads through
 * getRegisterInforation and getHtmlData. Each search overwrites both strings; when nothing is
 * found they are set back to the default text and empty HTML.
 */
public class RegisterSearchWorker {
	private TargetMcuManager targetMcuManager;
	private SearchManualWrapper searchDBWrapper;

	/**
	 * STRING_DEFAULT_REGISTERINFO here, together with an empty strHtmlData, marks "nothing found".
	 * searchRegister tests for exactly that pair to decide whether to retry the name as a bit.
	 */
	private String strRegisterInforation;
	private String strHtmlData;

	// Constant of the string display at start-up
	private static final String STRING_DEFAULT_REGISTERINFO = Messages.RegisterSearchWorker_DEFAULT_REGISTERINFO;
	// Character string (register name) displayed on the Register Information column
	private static final String STRING_FORMAT_REGISTERINFO_REG = Messages.RegisterSearchWorker_FORMAT_REGISTERINFO_REG;
	// Character string (bit name) displayed on the Register Information column
	private static final String STRING_FORMAT_REGISTERINFO_BIT = Messages.RegisterSearchWorker_FORMAT_REGISTERINFO_BIT;
	
	// SmartManual path placeholder
	private static final String E2STUDIOINTERNAL = "$$E2STUDIOINTERNAL$$/SmartManual"; //$NON-NLS-1$
	
	// string signs
	private static final String GREATER_THAN_SIGN = "&gt;"; //$NON-NLS-1$
	private static final String LESS_THAN_SIGN = "&lt;"; //$NON-NLS-1$
	private static final String GREATER_THAN_SIGN_NUMBER = "&#62;"; //$NON-NLS-1$
	private static final String LESS_THAN_SIGN_NUMBER = "&#60;"; //$NON-NLS-1$

	public RegisterSearchWorker() {
		// Instantiate each objects
		targetMcuManager = TargetMcuManager.getInstance();
		searchDBWrapper = new SearchManualWrapper();

		// initialize also resets the target MCU group held by targetMcuManager, not just this
		// worker's strings.
		initialize();
	}

	/********************************************************************************
	 * Set Target MCU Manager's Listener
	 * 
	 * @param (ITargetMcuListener) listener
	 * @return (None)
	 ********************************************************************************/
	public void addTargetMcuListener(ITargetMcuListener listener)
	{
		// The null check on targetMcuManager turns listener calls after dispose into no-ops
		// instead of exceptions.
		if (targetMcuManager != null && listener != null) {
			targetMcuManager.addTargetMcuListener(listener);
		}
	}

	/********************************************************************************
	 * Remove Target MCU Manager's Listener
	 * 
	 * @param (ITargetMcuListener) listener
	 * @return (None)
	 ********************************************************************************/
	public void removeTargetMcuListener(ITargetMcuListener listener)
	{
		if (targetMcuManager != null && listener != null) {
			targetMcuManager.removeTargetMcuListener(listener);
		}
	}

	/********************************************************************************
	 * Get contents of Register Information
	 * 
	 * @param  (None)
	 * @return (String)strRegisterInforation - contents of Register Information
	 ********************************************************************************/
	public String getRegisterInforation()
	{
		return strRegisterInforation;
	}

	/********************************************************************************
	 * Get HTML datas of Manual Display
	 * 
	 * @param  (None)
	 * @return (String)strHtmlData - Manual contents
	 ********************************************************************************/
	public String getHtmlData()
	{
		return strHtmlData;
	}

	/********************************************************************************
	 * Initialize
	 * 
	 * @param  (None)
	 * @return (None)
	 ********************************************************************************/
	public void initialize()
	{
		strRegisterInforation = STRING_DEFAULT_REGISTERINFO;
		strHtmlData = ""; //$NON-NLS-1$

		// Initialize TargetMcuGroup
		targetMcuManager.initializeTargetMcuGroup();
	}

	/********************************************************************************
	 * Preprocessing
	 * 
	 * @param  None
	 * @return (None)
	 ********************************************************************************/
	public void preprocessing()
			throws SmartManualViewException
	{
		// Results are cleared before the target check, so with no target MCU the view shows the
		// default text rather than the previous search.
		strRegisterInforation = STRING_DEFAULT_REGISTERINFO;
		strHtmlData = ""; //$NON-NLS-1$

		// Get TargetMcuGroup from Target MCU Manager
		String mcuGroupName = targetMcuManager.getTargetMcuGroup();

		// getTargetMcuGroup must not return null here, and an empty name ends preprocessing with
		// TARGET_MCU_NONE. Run this before searchRegister, because the wrapper's group starts
		// empty and is only set on this path.
		if (mcuGroupName.equals("")) { //$NON-NLS-1$
			throw new SmartManualViewException(SmartManualViewException.ErrorType.TARGET_MCU_NONE);
		} else {
			// Set TargetMcuGroup in SearchManualWrapper
			searchDBWrapper.setTargetMcuGroup(mcuGroupName);
		}
	}

	/********************************************************************************
	 * Search by Register Name
	 * 
	 * @param  (String)registerName : Register name to be searched
	 * @return (None)
	 ********************************************************************************/
	public void searchRegister(String registerName)
			throws SmartManualViewException
	{
		// registerName must not be null. The parsed query is trimmed and upper-cased with
		// Locale.ENGLISH, so " pmr " becomes "PMR" whatever the default locale is.
		try {
			RegisterNameParser regNameParser = targetMcuManager.getRegisterNameParser();
			// Without a parser only PDF-based databases are searched, using the raw input. If the
			// database is not PDF-based, no search runs and both result strings keep their
			// previous values.
			if (regNameParser != null) {
				RegisterNameData regNameData;

				// Parse of Search keyword
				regNameData = regNameParser.parseRegisterName(registerName.trim().toUpperCase(Locale.ENGLISH), RegisterNameParser.RegisterNameParseType.RPTYPE_SEARCH);

				// Data type judgment
				switch (regNameData.dataType) {
				case RDTYPE_REGISTER :
					// Register search
					searchRegisterInfo(regNameParser, regNameData.moduleSymbol, regNameData.registerSymbol, regNameData.getMode());
					break;

				case RDTYPE_BIT :
					// Bit search
					searchBitInfo(regNameParser, regNameData.moduleSymbol, regNameData.registerSymbol, regNameData.bitSymbol, regNameData.getMode());
					break;

				// These calls are the same as for plain registers and bits, so any difference
				// comes only from regNameData.getMode().
				case RDTYPE_MIX_OF_BUFFER_REGISTER :
					// Register(Buffer+Mirror) search
					searchRegisterInfo(regNameParser, regNameData.moduleSymbol, regNameData.registerSymbol, regNameData.getMode());
					break;

				case RDTYPE_MIX_OF_BUFFER_BIT :
					// Bit(Buffer+Mirror) search
					searchBitInfo(regNameParser, regNameData.moduleSymbol, regNameData.registerSymbol, regNameData.bitSymbol, regNameData.getMode());
					break;

				// Any other parsed type counts as no match and clears the previous result.
				default :
					strRegisterInforation = STRING_DEFAULT_REGISTERINFO;
					strHtmlData = ""; //$NON-NLS-1$
					break;
				}
			}
			else {
				if (DatabaseManager.isPDFBasedDatabase(targetMcuManager.getTargetMcuGroup())) {

					String mudoleSymbol = ""; //$NON-NLS-1$
					// The name goes in untrimmed and with no module; searchRegisterInfo only
					// upper-cases it.
					String registerSymbol = registerName;

					searchRegisterInfo(null, mudoleSymbol, registerSymbol, null);

					// Not found as a register: search the name as a bit
					if (STRING_DEFAULT_REGISTERINFO.equals(strRegisterInforation) && "".equals(strHtmlData)) { //$NON-NLS-1$
						// The whole input is tried as a bit symbol with empty module and register
						// symbols. This runs only when the register search left the exact default
						// pair.
						searchBitInfo(null, mudoleSymbol, "", registerName, null); //$NON-NLS-1$
					}
				}
			}
		} catch (SearchManualException e) {
			// Database errors reach the view only as SmartManualViewException, with the error code
			// mapped by SearchManualWrapper.getErrorType.
			throw new SmartManualViewException(searchDBWrapper.getErrorType(e));
		}
	}

	/********************************************************************************
	 * Search by Register Symbol Name
	 * 
	 * @param  (String)registerSymbol : Register symbol name to be searched
	 * @param  (String)mode           : Register type
	 * @return (None)
	 ********************************************************************************/
	private void searchRegisterInfo(RegisterNameParser regNameParser, String moduleSymbol, String registerSymbol, String mode) throws SearchManualException
	{
		try {
			// moduleSymbol and registerSymbol must be non-null; the PDF path passes "" for the
			// module.
			String moduleSymbolU = moduleSymbol.toUpperCase(Locale.ENGLISH);
			String registerSymbolU = registerSymbol.toUpperCase(Locale.ENGLISH);

			// Search the Register Symbol Name
			Register registerInfo = searchDBWrapper.getRegister(moduleSymbolU, registerSymbolU, mode);

			// A missing register resets both strings, so a miss never leaves the previous register
			// displayed.
			if (registerInfo != null) {
				// Get Register Information
				strRegisterInforation = makeRegisterInfo(regNameParser, registerInfo);
				// Get html datas
				strHtmlData = makeHtmlData(registerInfo.getDisplayData());

			} else {
				strRegisterInforation = STRING_DEFAULT_REGISTERINFO;
				strHtmlData = ""; //$NON-NLS-1$
			}
		} catch (SearchManualException e) {
			// Rethrown unchanged; mapping to a view error happens in searchRegister.
			throw e;
		}
	}

	/********************************************************************************
	 * Search by Bit Symbol Name
	 * 
	 * @param  (String)bitSymbol : Bit symbol name to be searched
	 * @param  (String)mode      : Register type
	 * @return (None)
	 ********************************************************************************/
	private void searchBitInfo(RegisterNameParser regNameParser, String moduleSymbol, String registerSymbol, String bitSymbol, String mode) throws SearchManualException
	{
		try {
			String moduleSymbolU = moduleSymbol.toUpperCase(Locale.ENGLISH);
			String registerSymbolU = registerSymbol.toUpperCase(Locale.ENGLISH);
			String bitSymbolU = bitSymbol.toUpperCase(Locale.ENGLISH);

			// Search the Bit Symbol Name
			Bit bitInfo = searchDBWrapper.getBit(moduleSymbolU, registerSymbolU, bitSymbolU, mode);

			// Same rule as in searchRegisterInfo: a missing bit resets both strings to the
			// no-result pair.
			if (bitInfo != null) {
				// Get Bit Information
				strRegisterInforation = makeBitInfo(regNameParser, bitInfo);
				// Get html datas
				strHtmlData = makeHtmlData(bitInfo.getDisplayData());
			} else {
				strRegisterInforation = STRING_DEFAULT_REGISTERINFO;
				strHtmlData = ""; //$NON-NLS-1$
			}
		} catch (SearchManualException e) {
			throw e;
		}
	}

	/********************************************************************************
	 * makeRegisterInfo.
	 * 
	 * @param  (Register)registerInfo
	 * @return (String)String
	 ********************************************************************************/
	private String makeRegisterInfo(RegisterNameParser regNameParser, Register registerInfo)
	{
		String regRegName = null;
		String string = null;

		// With a parser, the shown name is rebuilt from the stored module, register and mode.
		// Without one, PDF-based databases show the bare register symbol, and any other database
		// gets null.
		if (regNameParser != null) {
			regRegName =
					regNameParser.makeRegisterName(registerInfo.getModuleSymbolName(), registerInfo.getRegisterSymbolName(), registerInfo.getMode());
			// Argument order (register name, display name, address) must stay in step with the
			// format string in Messages.
			string =
					String.format(STRING_FORMAT_REGISTERINFO_REG, registerInfo.getRegisterName(), regRegName, registerInfo.getAddress());
		}
		else {
			if (DatabaseManager.isPDFBasedDatabase(targetMcuManager.getTargetMcuGroup())) {
				string = String.format(STRING_FORMAT_REGISTERINFO_REG, registerInfo.getRegisterName(), registerInfo.getRegisterSymbolName(), registerInfo.getAddress());
			}
		}

		return string;
	}

	/********************************************************************************
	 * makeBitInfo.
	 * 
	 * @param  (Bit)bitInfo
	 * @return (String)String
	 ********************************************************************************/
	private String makeBitInfo(RegisterNameParser regNameParser, Bit bitInfo)
	{
		String regBitName = null;
		String string = null;

		if (regNameParser != null) {
			regBitName =
					regNameParser.makeRegisterName(bitInfo.getModuleSymbolName(), bitInfo.getRegisterSymbolName(), bitInfo.getBitSymbolName(), bitInfo.getMode());
			// Four arguments (bit name, display name, address, getBit value) must stay in step
			// with the bit format string in Messages.
			string =
					String.format(STRING_FORMAT_REGISTERINFO_BIT, bitInfo.getBitName(), regBitName, bitInfo.getAddress(), bitInfo.getBit());
		}
		else {
			// check whether the target uses a PDF based database
			if (DatabaseManager.isPDFBasedDatabase(targetMcuManager.getTargetMcuGroup())) {
				string = String.format(STRING_FORMAT_REGISTERINFO_BIT, bitInfo.getBitName(), bitInfo.getBitSymbolName(), bitInfo.getAddress(), bitInfo.getBit());
			}
		}

		return string;
	}

	/********************************************************************************
	 * makeHtmlData
	 * 
	 * @param  (String)strDisplayData : Display data
	 * @return (String)stringHtml     : HTML data
	 ********************************************************************************/
	private String makeHtmlData(String strDisplayData)
	{
		HtmlDataMaker htmlDataMaker = new HtmlDataMaker();
		String stringHtml;
		String css = ""; //$NON-NLS-1$

		// Get CSS
		css = searchDBWrapper.getCSSFromDatabase();
		// Get HTML header html datas
		stringHtml = htmlDataMaker.getHtmlHeaderText(css);
		// The page is built as header with the database CSS, then the stored display data, then
		// footer. The CSS is read from the database on every call.
		stringHtml += strDisplayData;
		// Get HTML footer html datas
		stringHtml += htmlDataMaker.getHtmlFooterText();

		// Replace the path placeholder with the SmartManual path
		if (stringHtml.contains(E2STUDIOINTERNAL)) {
			// If no SmartManual path is known, the placeholder becomes "". For example,
			// "$$E2STUDIOINTERNAL$$/SmartManual/x.png" turns into "/x.png", while with a root of
			// "C:\sm" it turns into "C:\sm/x.png".
			String internalRoot = ""; //$NON-NLS-1$
			IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
			if (smPath != null) {
				internalRoot = smPath.toOSString();
			}
			stringHtml = stringHtml.replace(E2STUDIOINTERNAL, internalRoot);
		}

		// Replace named entities with numeric entities
		if (stringHtml.contains(GREATER_THAN_SIGN)) {
			// This runs over the header and footer as well. &gt; and &lt; become the numeric forms
			// of the same characters, so the rendered text does not change. Neither replacement
			// produces the other's pattern, so the order of the two steps does not matter.
			stringHtml = stringHtml.replace(GREATER_THAN_SIGN, GREATER_THAN_SIGN_NUMBER);
		}
		if (stringHtml.contains(LESS_THAN_SIGN)) {
			stringHtml = stringHtml.replace(LESS_THAN_SIGN, LESS_THAN_SIGN_NUMBER);
		}

		return stringHtml;
	}

	/********************************************************************************
	 * dispose
	 * 
	 * @param  (None)
	 * @return (None)
	 ********************************************************************************/
	public void dispose()
	{
		// Dispose for each variable
		strRegisterInforation = null;
		strHtmlData = null;

		// Only this reference is dropped; the manager and its listeners are left as they are.
		if (targetMcuManager != null) {
			targetMcuManager = null;
		}

		if (searchDBWrapper != null) {
			// close must run before dispose, because the wrapper's dispose drops its SearchManual
			// without closing it. After this the worker cannot search again.
			searchDBWrapper.close();
			searchDBWrapper.dispose();
			searchDBWrapper = null;
		}
	}

	/********************************************************************************
	 * getDefaultRegisterInfo
	 * 
	 * @param  (None)
	 * @return (String)default register information
	 ********************************************************************************/
	public String getDefaultRegisterInfo()
	{
		return STRING_DEFAULT_REGISTERINFO;
	}

	/********************************************************************************
	 * resetData of registerInformation and HtmlData
	 * 
	 * @param  (None)
	 * @return (None)
	 ********************************************************************************/
	public void resetData()
	{
		// Unlike initialize, this leaves the target MCU group untouched.
		strRegisterInforation = STRING_DEFAULT_REGISTERINFO;
		strHtmlData = "";	//$NON-NLS-1$
	}
}
