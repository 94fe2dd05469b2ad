package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Messages;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.localDBManager.Manual;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;

/**
 * This class is used to manage of following settings.<br>
 * - Search manual list<br>
 * - Keyword search information<br>
 * - Target MCU setting information<br>
 * - Smart manual data list<br>
 * <br>
 * Manual list maintains all the search results.
 *
 */
public class KeywordSearchWorker
{
	/** Search keyword */
	private String strKeyword;
	
	/** Total hit count of search results */
	private long nTotalHitCount;
	
	/** Search manual list */
	private ArrayList<Manual> hitManualList = new ArrayList<>(20);

	/** Keyword search listener list */
	private ListenerList keywordSearchListenerList;
	
	/** Search information */
	private String strSearchResultInfo;

	/** Display strings on other than the keyword search list */
	private String strHtmlData;

	/** Flag for search discontinuation. */
	private boolean bSearchDiscontinued;

	/**
	 * Target-MCU listener registration is passed on to this manager. This class keeps no list of
	 * MCU listeners of its own.
	 */
	private TargetMcuManager targetMcuManager = TargetMcuManager.getInstance();

	private SearchManualWrapper searchDBWrapper = new SearchManualWrapper();
	
	/**
	 * Page size for each database query. The first query covers offsets 0 to 19, and later pages
	 * follow in steps of 20.
	 */
	private static final int LIMIT = 20;
	
	/** Default search result information */
	private static final String STRING_DEFAULT_SEARCHRESULT = Messages.KeywordSearchWorker_DEFAULT_SEARCHRESULT;
	/** Searching information */
	private static final String STRING_SEARCHING_SEARCHRESULT = Messages.KeywordSearchWorker_SEARCHING_SEARCHRESULT;
	/** Search result information format */
	private static final String STRING_FORMAT_SEARCHRESULT_TOTAL = Messages.KeywordSearchWorker_FORMAT_SEARCHRESULT_TOTAL;
	private static final String STRING_FORMAT_SEARCHRESULT_PART = Messages.KeywordSearchWorker_FORMAT_SEARCHRESULT_PART;
	
	/** Replace strings */
	private static final String E2STUDIOINTERNAL = "$$E2STUDIOINTERNAL$$/SmartManual";   //$NON-NLS-1$
	private static final String GREATER_THAN_SIGN = "&gt;";   //$NON-NLS-1$
	private static final String LESS_THAN_SIGN = "&lt;";   //$NON-NLS-1$
	private static final String GREATER_THAN_SIGN_NUMBER = "&#62;";   //$NON-NLS-1$
	private static final String LESS_THAN_SIGN_NUMBER = "&#60;";   //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public KeywordSearchWorker()
	{
		// Prepare for the listener.
		keywordSearchListenerList = new ListenerList();
		strKeyword = "";
		
		// This calls initializeTargetMcuGroup on the instance returned by
		// TargetMcuManager.getInstance(), so building a worker also affects every other holder of
		// that instance.
		initialize();
	}
	
	/**
	 * Register listener for target MCU data
	 * @param parentComposite 
	 */
	public void addTargetMcuListener(ITargetMcuListener parentComposite)
	{
		targetMcuManager.addTargetMcuListener(parentComposite);
	}
	
	/**
	 * unregister listener for target MCU data
	 * @param parentComposite 
	 */
	public void removeTargetMcuListener(ITargetMcuListener parentComposite)
	{
		targetMcuManager.removeTargetMcuListener(parentComposite);
	}
	
	/**
	 * Register listener to be notified of changes in the keyword search results.
	 * @param listener
	 */
	public synchronized void addKeywordSearchListener(IKeywordSearchListener listener)
	{
		// Store to keywordSearchListenerList.
		keywordSearchListenerList.add(listener);
	}
	
	/**
	 * Unregister listener from the keyword search results.
	 * @param listener
	 */
	public synchronized void removeKeywordSearchListener(IKeywordSearchListener listener)
	{
		// Remove from keywordSearchListenerList.
		keywordSearchListenerList.remove(listener);
	}
	
	/**
	 * Add hit manual list. Sets the listener if listener is set.
	 * @param manuals     List of manual objects to be added
	 */
	private synchronized void addToManualList(List<Manual> manuals)
	{
		// Add to hitManualList.
		hitManualList.addAll(manuals);
		
		// Notifies the listener of additional information.
		Object[] listeners = keywordSearchListenerList.getListeners();
		// Listeners run on the caller's thread while this object's lock is held, so a slow
		// listener holds up the search loop.
		for(int i = 0; i < listeners.length; i++)
		{
			IKeywordSearchListener listener = (IKeywordSearchListener) listeners[i];
			listener.dataAdded(manuals);
		}
	}
	
	/** 
	 * Removes data from hit manual list. Sets the listener if listener is set. 
	 * @param manuals    List of manuals to be removed
	 */
	private synchronized void removeFromManualList(List<Manual> manuals)
	{
		// Remove from hitManualList.
		hitManualList.removeAll(manuals);

		// Notify listener of data deletions.
		Object[] listeners = keywordSearchListenerList.getListeners();
		for(int i = 0; i < listeners.length; i++)
		{
			IKeywordSearchListener listener = (IKeywordSearchListener) listeners[i];
			listener.dataRemoved(manuals);
		}
	}
	
	/**
	 * Get manual list.
	 * @return manual list
	 */
	public synchronized ArrayList<Manual> getManualList()
	{
		// Returns the list itself, not a copy, so callers see later additions and removals.
		return hitManualList;
	}
	
	/**
	 * Set total hit count
	 * @param nCount
	 */
	private synchronized void setTotalHitCount(long nCount)
	{
		nTotalHitCount = nCount;
	}

	/**
	 * Get total hit count
	 * @return
	 */
	private synchronized long getTotalHitCount()
	{
		return nTotalHitCount;
	}
	
	/**
	 * Get search result information
	 * @return
	 */
	public synchronized String getSearchResultInfo()
	{
		return strSearchResultInfo;
	}

	/**
	 * Get html data
	 * @return
	 */
	public synchronized String getHtmlData()
	{
		return strHtmlData;
	}

	/**
	 * Set search result information
	 * @param string
	 */
	private synchronized void setSearchResultInfo(String string)
	{
		strSearchResultInfo = string;
	}
	
	/**
	 * Set html data
	 * @param string
	 */
	private synchronized void setHtmlData(String string)
	{
		strHtmlData = string;
	}
	
	/**
	 * Discontinue the searching by user.
	 */
	public void discontinueKeywordSearching()
	{
		// Set search discontinued flag to true
		setSearchDiscontinuedFlag(true);
	}
	
	/**
	 * Set search discontinued flag to true or false.
	 * @param bSearchDiscontinued
	 */
	private synchronized void setSearchDiscontinuedFlag(boolean bSearchDiscontinued)
	{
		this.bSearchDiscontinued = bSearchDiscontinued;
	}
	
	/**
	 * get discontinued flag value
	 * @return
	 */
	private synchronized boolean getSearchDiscontinuedFlag()
	{
		return this.bSearchDiscontinued;
	}
	
	/**
	 * Initialize search information.
	 */
	public void initialize()
	{
		// Initialize
		initializeResult();
		initializeHtml();
		targetMcuManager.initializeTargetMcuGroup();
	}

	/**
	 * Initialize keyword search result information.
	 */
	private void initializeResult()
	{
		// Clear total hit count
		setTotalHitCount(0);
		
		// Delete manual data.
		if (getManualList().isEmpty() == false)
		{
			// Copy first. removeFromManualList runs removeAll on hitManualList and then hands the
			// same argument to dataRemoved. Passing hitManualList itself would leave listeners
			// with an already emptied list.
			ArrayList<Manual> manuals = new ArrayList<Manual>(getManualList());
			removeFromManualList(manuals);
		}
		
		// Set default search information.
		setSearchResultInfo(STRING_DEFAULT_SEARCHRESULT);
	}
	
	/**
	 * Initialize html data
	 */
	private void initializeHtml()
	{
		// Clear html data
		setHtmlData("");
	}

	/**
	 * Preprocessing of searching for keyword. Initialize the search information.
	 * @throws SmartManualViewException 
	 */
	public void preprocessing() throws SmartManualViewException
	{
		// Same reset as initializeResult, but it shows the "searching" text and also clears the
		// HTML. The target MCU group is not reset here.
		setTotalHitCount(0);
		if (getManualList().isEmpty() == false)
		{
			ArrayList<Manual> manuals = new ArrayList<Manual>(getManualList());
			removeFromManualList(manuals);
		}
		setSearchResultInfo(STRING_SEARCHING_SEARCHRESULT);
		setHtmlData("");

		// Set Search continuation flag.
		setSearchDiscontinuedFlag(false);
		
		String mcuGroupName = targetMcuManager.getTargetMcuGroup();
		// This check comes after the reset, so on failure listeners have already been told the old
		// results were removed. An empty group aborts before any database query.
		if (mcuGroupName.equals(""))   //$NON-NLS-1$
		{
			throw new SmartManualViewException(SmartManualViewException.ErrorType.TARGET_MCU_NONE);
		}
		// searchKeyword queries with whatever group the wrapper holds, so this must run before it.
		searchDBWrapper.setTargetMcuGroup(mcuGroupName);
	}

	/**
	 * Search keyWord.
	 * @param keyWord keyword to be searched
	 * @throws SmartManualViewException 
	 */
	public void searchKeyword(String keyWord) throws SmartManualViewException
	{
		try
		{
			// Kept for makeSearchResultInfo, which puts the keyword into the summary text.
			strKeyword = keyWord;

			// Search specified number from the beginning.
			List<Manual> manuals = searchDBWrapper.keywordSearchList(keyWord, LIMIT, 0);
			
			// Get total hit count.
			setTotalHitCount(searchDBWrapper.getTotalCount());
			// Add search information.
			if (!manuals.isEmpty())
			{
				addToManualList(manuals);
			}
			// Add from the second time.
			if (getTotalHitCount() > LIMIT)
			{
				// Fetches the remaining pages. The discontinue flag is read before each page, so a
				// stop request takes effect once the current page is done. Example: 45 hits give
				// offsets 0, 20 and 40, three queries in all.
				for (int offset = LIMIT; (offset < getTotalHitCount()) && (getSearchDiscontinuedFlag() == false); offset += LIMIT)
				{
					manuals = searchDBWrapper.keywordSearchList(keyWord, LIMIT, offset);
					// Add search information.
					if (!manuals.isEmpty())
					{
						addToManualList(manuals);
					}
				}
			}
			
			// Set search information.
			setSearchResultInfo(makeSearchResultInfo());
		} 
		catch (SearchManualException e)
		{
			// Pages added before the failure stay in the list, and the summary text keeps the
			// "searching" message.
			throw new SmartManualViewException(searchDBWrapper.getErrorType(e));
		}
	}

	/**
	 * Generate and set html data based on the selected row information
	 * @param manualInfo Target row data
	 */
	public void searchHtmlData(Manual manualInfo)
	{
		// Set HTML data
		if (manualInfo != null)
			setHtmlData(makeHtmlData(manualInfo.getDisplayData()));
		else
			setHtmlData("");
	}
	
	/**
	 * Generate and return search information.
	 * @return Search information
	 */
	private String makeSearchResultInfo()
	{
		String string;
		// Set search information.
		if (getTotalHitCount() == getManualList().size())
		{
			// Keyword, total hit count
			string = String.format(STRING_FORMAT_SEARCHRESULT_TOTAL, new Object[] {strKeyword, getTotalHitCount()});
		} 
		else
		{
			// Keyword, search count, total count
			string = String.format(STRING_FORMAT_SEARCHRESULT_PART, new Object[] {strKeyword, getManualList().size(), getTotalHitCount()});
		}
		return string;
	}

	/**
	 * Generate html data based on the specified data, escape the special data into escape data, and return it.
	 * @param strDisplayData data to be modified to html display data
	 * @return Display data that has been converted to Html format
	 */
	private String makeHtmlData(String strDisplayData)
	{
		// The header is added even when the database CSS is empty, unlike setBrowserData in
		// LinkSupportedBrowser.
		HtmlDataMaker htmlDataMaker = new HtmlDataMaker();
		
		String css = searchDBWrapper.getCSSFromDatabase();
		String stringHtml =
				htmlDataMaker.getHtmlHeaderText(css) +
				strDisplayData +
				htmlDataMaker.getHtmlFooterText();
		
		// Replace the strings.
		if(stringHtml.contains(E2STUDIOINTERNAL))
		{
			String internalRoot = "";   //$NON-NLS-1$
			IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
			if(smPath != null)
			{
				internalRoot = smPath.toOSString();
			}
			stringHtml = stringHtml.replace(E2STUDIOINTERNAL, internalRoot);
		}
		// Only the named entities &gt; and &lt; are rewritten to their numeric forms &#62; and
		// &#60;. Both forms render the same character.
		if(stringHtml.contains(GREATER_THAN_SIGN))
		{
			stringHtml = stringHtml.replace(GREATER_THAN_SIGN, GREATER_THAN_SIGN_NUMBER);
		}
		if(stringHtml.contains(LESS_THAN_SIGN))
		{
			stringHtml = stringHtml.replace(LESS_THAN_SIGN, LESS_THAN_SIGN_NUMBER);
		}
		return stringHtml;
	}
	
	/**
	 * Release resources
	 */
	public void dispose()
	{
		strKeyword = null;
		strSearchResultInfo = null;
		strHtmlData = null;
		
		if (hitManualList != null)
		{
			hitManualList.removeAll(hitManualList);
		}
		hitManualList = null;
		keywordSearchListenerList = null;
		if (targetMcuManager != null)
		{
			targetMcuManager = null;
		}
		
		if (searchDBWrapper != null)
		{
			// dispose must be the last call: every field the other methods use is null afterwards.
			searchDBWrapper.close();
			searchDBWrapper.dispose();
			searchDBWrapper = null;
		}
	}
	
	/**
	 * get Search Manual Wrapper
	 * @return searchDBWrapper
	 */
	public SearchManualWrapper getSearchManualWrapper()
	{
		return searchDBWrapper;
	}
	
	/**
	 * initialize data in the result wrapper
	 */
	public void initializeResultWrapper()
	{
		initializeResult();
	}
}
