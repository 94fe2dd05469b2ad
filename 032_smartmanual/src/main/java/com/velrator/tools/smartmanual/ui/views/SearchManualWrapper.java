/*
 * Wraps one SearchManual instance together with the name of the current target MCU group, so
 * callers can query modules, registers, bits, bit functions, keyword hits, CSS and PDF locations
 * without passing the group each time. setTargetMcuGroup stores the name, and every query method
 * except getTotalCount hands that stored name to SearchManual as its first argument. The setter,
 * the getter and the query methods are synchronized on the wrapper, so a group change cannot land
 * in the middle of a query. getErrorType turns SearchManual error codes into view error types, and
 * the owner calls close and then dispose when finished.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.localDBManager.Bit;
import com.velrator.tools.smartmanual.localDBManager.BitFunction;
import com.velrator.tools.smartmanual.localDBManager.Manual;
import com.velrator.tools.smartmanual.localDBManager.Register;
import com.velrator.tools.smartmanual.localDBManager.SearchManual;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;
import com.velrator.tools.smartmanual.ui.views.SmartManualViewException.ErrorType;

import java.util.List;
import java.util.Locale;

public class SearchManualWrapper {

	// Local DB operation class
	private SearchManual searchDB;
	// TargetMcuGroup name
	private String targetMcuGroupName;


	public SearchManualWrapper() {
		// Instantiate DB interface class
		searchDB = new SearchManual();
		// The group starts as an empty string rather than null, so a query made before
		// setTargetMcuGroup passes "" down to SearchManual; RegisterSearchWorker.preprocessing
		// rejects an empty group before it ever calls the setter.
		targetMcuGroupName = ""; //$NON-NLS-1$
	}


	/********************************************************************************
	 * setTargetMcuGroup
	 * 
	 * @param  (String)mcuGroupName
	 * @return (None)
	 ********************************************************************************/
	synchronized public void setTargetMcuGroup(String mcuGroupName)
	{
		// The name is stored as given, with no null or empty check; being synchronized, the change
		// waits until any running query has returned, and every later query uses the new group.
		targetMcuGroupName = mcuGroupName;
	}

	/********************************************************************************
	 * getTargetMcuGroup
	 * 
	 * @param  (None)
	 * @return (String)targetMcuGroupName
	 ********************************************************************************/
	synchronized public String getTargetMcuGroup()
	{
		return targetMcuGroupName;
	}

	/********************************************************************************
	 * Get Error Type from SearchManual Exception
	 * 
	 * @param  (SearchManualException)e
	 * @return (ErrorType)errType
	 ********************************************************************************/
	public ErrorType getErrorType(SearchManualException e)
	{

		// Every path through the switch assigns a value, so the result is never null; any code
		// other than the three listed, for example a future new code, maps to INTERNAL_ERROR.
		ErrorType errType = null;

		switch (e.getErrorCode()) {
		case SearchManualException.ERROR_500 :
			// a group of databases doesn't exist
			errType = ErrorType.DB_NONE;
			break;
		case SearchManualException.ERROR_501 :
			// a group of databases doesn't connect
			errType = ErrorType.DB_DISCONNECT;
			break;
		case SearchManualException.ERROR_502 :
			// SQL error
			errType = ErrorType.SQL_ERROR;
			break;
		default :
			errType = ErrorType.INTERNAL_ERROR;
			break;
		}

		return errType;
	}

	/********************************************************************************
	 * close
	 * 
	 * @param  None
	 * @return (None)
	 ********************************************************************************/
	public void close()
	{
		// Close
		searchDB.close();
	}


	/********************************************************************************
	 * setLanguage
	 * 
	 * @param  (String)language
	 * @return (None)
	 ********************************************************************************/
	public void setLanguage(String language)
	{
		// Not synchronized and not tied to the group: the language is kept by the SearchManual
		// instance itself, and getLanguage reads it back from there.
		searchDB.setLanguage(language);
	}

	/********************************************************************************
	 * getLanguage
	 * 
	 * @param  None
	 * @return (String)language
	 ********************************************************************************/
	public String getLanguage()
	{
		return searchDB.getLanguage();
	}


	/********************************************************************************
	 * getModuleList
	 * 
	 * @param  (String)moduleSymbolName
	 * @return (List<Module>)moduleList
	 ********************************************************************************/
	synchronized public List<com.velrator.tools.smartmanual.localDBManager.Module> getModuleList(String moduleSymbolName, int limit, int offset)
			throws SearchManualException
	{
		// limit and offset are forwarded unchanged for paging; the same holds for getRegisterList,
		// getBitList and keywordSearchList.
		return searchDB.getModuleList(targetMcuGroupName, moduleSymbolName, limit, offset);
	}

	/********************************************************************************
	 * getModule
	 * 
	 * @param  (String)moduleSymbolName
	 * @return (Module)module
	 ********************************************************************************/
	synchronized public com.velrator.tools.smartmanual.localDBManager.Module getModule(String moduleSymbolName)
			throws SearchManualException
	{
		return searchDB.getModule(targetMcuGroupName, moduleSymbolName);
	}

	/********************************************************************************
	 * getRegisterList
	 * 
	 * @param  (String)moduleSymbolName
	 * @param  (String)registerSymbolName
	 * @return (List<Register>)registerList
	 ********************************************************************************/
	synchronized public List<Register> getRegisterList(String moduleSymbolName, String registerSymbolName, int limit, int offset)
			throws SearchManualException
	{
		// The trailing false is fixed for every call made through this wrapper, as it is in
		// getBitList.
		return searchDB.getRegisterList(targetMcuGroupName, moduleSymbolName, registerSymbolName, limit, offset, false);
	}

	/********************************************************************************
	 * getRegister
	 * 
	 * @param  (String)moduleSymbolName
	 * @param  (String)registerSymbolName
	 * @param  (String)mode
	 * @return (Register)register
	 ********************************************************************************/
	synchronized public Register getRegister(String moduleSymbolName, String registerSymbolName, String mode)
			throws SearchManualException
	{
		// RegisterSearchWorker upper-cases both symbols before calling here, and on its PDF-based
		// path it passes an empty module symbol and a null mode; the wrapper forwards all of them
		// unchanged.
		return searchDB.getRegister(targetMcuGroupName, moduleSymbolName, registerSymbolName, mode);
	}

	/********************************************************************************
	 * getCSSFromDatabase
	 * 
	 * @param  None
	 * @return (String)css
	 ********************************************************************************/
	synchronized public String getCSSFromDatabase()
	{
		// The CSS belongs to the current group; RegisterSearchWorker.makeHtmlData places it in the
		// HTML header of every register or bit page it builds.
		return searchDB.getCSSFromDatabase(targetMcuGroupName);
	}

	/********************************************************************************
	 * getBitList
	 * 
	 * @param  (String)moduleSymbolName
	 * @param  (String)registerSymbolName
	 * @param  (String)bitSymbolName
	 * @return (List<Bit>)bit
	 ********************************************************************************/
	synchronized public List<Bit> getBitList(String moduleSymbolName, String registerSymbolName, String bitSymbolName, int limit, int offset)
			throws SearchManualException
	{
		return searchDB.getBitList(targetMcuGroupName, moduleSymbolName, registerSymbolName, bitSymbolName, limit, offset, false);
	}

	/********************************************************************************
	 * getBit 
	 * 
	 * @param  (String)moduleSymbolName
	 * @param  (String)registerSymbolName
	 * @param  (String)bitSymbolName
	 * @param  (String)mode
	 * @return (Bit)bit
	 ********************************************************************************/
	synchronized public Bit getBit(String moduleSymbolName, String registerSymbolName, String bitSymbolName, String mode)
			throws SearchManualException
	{
		// When RegisterSearchWorker retries a register name as a bit on a PDF-based database, it
		// calls this with an empty module and register symbol and only the bit symbol filled in.
		return searchDB.getBit(targetMcuGroupName, moduleSymbolName, registerSymbolName, bitSymbolName, mode);
	}

	/********************************************************************************
	 * getBitFunction
	 * 
	 * @param  (String)moduleSymbolName
	 * @param  (String)registerSymbolName
	 * @param  (String)bitSymbolName
	 * @param  (String)bitValue
	 * @return (List<BitFunction>)bitFunction
	 ********************************************************************************/
	synchronized public List<BitFunction> getBitFunction(String moduleSymbolName, String registerSymbolName, String bitSymbolName, String bitValue)
			throws SearchManualException
	{
		return searchDB.getBitFunction(targetMcuGroupName, moduleSymbolName, registerSymbolName, bitSymbolName, bitValue);
	}

	/********************************************************************************
	 * keywordSearchList 
	 * 
	 * @param  (String)keyword
	 * @return (List<Manual>)
	 ********************************************************************************/
	synchronized public List<Manual> keywordSearchList(String keyword, int limit, int offset)
			throws SearchManualException
	{
		return searchDB.keywordSearchList(targetMcuGroupName, keyword, limit, offset);
	}

	/********************************************************************************
	 * keywordSearchById 
	 * @param  (String)uniqueKey
	 * @return (Manual)manual
	 ********************************************************************************/
	synchronized public Manual keywordSearchById(String uniqueKey)
			throws SearchManualException
	{
		return searchDB.keywordSearchById(targetMcuGroupName, uniqueKey);
	}

	/********************************************************************************
	 * getTotalCount 
	 * 
	 * @param None
	 * @return (long)totalCount
	 ********************************************************************************/
	synchronized public long getTotalCount()
			throws SearchManualException
	{
		// The only query here that does not pass the group name, so its result does not change
		// when the group changes.
		return searchDB.getTotalCount();
	}

	/********************************************************************************
	 * getPDFLocation
	 * 
	 * @return (String)pdfLocation
	 ********************************************************************************/
	synchronized public String getPDFLocation()
			throws SearchManualException
	{
		// The only place where the group name is upper-cased before use; Locale.ENGLISH keeps the
		// conversion independent of the default locale, where a Turkish locale, for instance,
		// would turn "i" into a dotted capital I.
		return searchDB.getPDFLocation(targetMcuGroupName.toUpperCase(Locale.ENGLISH));
	}

	/********************************************************************************
	 * dispose
	 * 
	 * @param None
	 * @return None
	 ********************************************************************************/
	public void dispose()
	{
		// dispose only drops the reference and does not close the database, so close must be
		// called first, as RegisterSearchWorker.dispose does; after this, any query or close on
		// this wrapper fails with a NullPointerException.
		if (searchDB != null) {
			searchDB = null;
		}
		// Clearing the group to null means a later getPDFLocation would fail on toUpperCase, and
		// getTargetMcuGroup would return null instead of the empty string it starts with.
		targetMcuGroupName = null;
	}

}
