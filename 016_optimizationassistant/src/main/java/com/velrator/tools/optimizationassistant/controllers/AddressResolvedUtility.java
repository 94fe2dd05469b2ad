package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.cdt.dsf.gdb.service.IReverseLookup;
import com.velrator.tools.optimizationassistant.Activator;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Utility class to make calls to the debugger's reverse lookup service and return the
 * start-address for a given source location information. This basically allows us to make
 * a call in the form of <fileName:lineNumber> to the GDB connection and retrieve the
 * address at which the code-segment starts.
 */
public class AddressResolvedUtility
{
	/** The DSF debug session whose services are used for the lookup.                           */
	private DsfSession session;
	
	/** True if the resolving-address has completed, false while it's busy                      */
	private volatile boolean isDone;
	
	/** Holds the address that was resolved.                                                    */
	private volatile String resolvedAddress;
	
	/** Separator between file name and line number. Format is "fileName:LineNumber".           */
	private static final String ADDRESS_FORMAT_SEPARATOR = ":";
	/** number of parts of a source location. Format is "fileName:LineNumber".                  */
	private static final int SUB_INDEX = 2; 
	/** time out for busy-waiting.                                                              */
	private static final int SLEEP_TIME = 500;
	
	public AddressResolvedUtility(DsfSession session)
	{
		this.session = session;
	}

	/**<pre>
	 * Determines if a given string can be resolved to a (file:line) object.
	 * 
	 *    * e.g. "key.c:456"  --> True
	 *    * e.g. "key.c:0"    --> False
	 *    * e.g. "key:xxx"    --> False
	 * 
	 * @param inputString - the string to verify for file:line
	 * @return True if the string can be resolved to a (file:line) object, else False
	 * </pre>*/
	public static boolean isGdbSourceLocation(String inputString)
	{
		int index;

		index = inputString.indexOf(ADDRESS_FORMAT_SEPARATOR);
		// Rejects a missing separator (-1), an empty file name (index 0) and an empty line part;
		// e.g. "key.c:" has length 6 and index 5 > 4, while "key.c:456" has index 5 <= 7.
		if (index < 1 || index > (inputString.length() - SUB_INDEX))
		{
			return false;
		}

		try
		{
			// Everything after the first colon must parse as an int, so "a:b:3" fails here and is
			// logged.
			index = Integer.parseInt(inputString.substring(
					index + 1, inputString.length()));
			
			// Line numbers start at 1, so "key.c:0" is rejected.
			return index <= 0 ? false : true;
		}
		catch (NumberFormatException e) 
		{
			Activator.logException(e);
			return false;
		}
	}

	
	/**
	 * Issues a call to GDB to resolve the start address of the source location specified by the given string.
	 * The string will be converted to {file + line}, and then the reverse lookup service is asked for
	 * the start address of that line.
	 * 
	 * @param inputString a source-location information string, e.g. "key.c:456"
	 * @return the resolved address; null if the string is not a source location
	 */
	public String resolveAddress(String inputString)
	{
		if (!isGdbSourceLocation(inputString))
		{
			return null;
		}

		// Use busy-waiting until outside call has completed.
		isDone = false;
		// Reset per call so an earlier result is never returned; if the lookup fails before its
		// callback, the empty string is returned.
		resolvedAddress = "";
		
		DsfServicesTracker fServicesTracker = new DsfServicesTracker(Activator.getBundleContext(), session.getId());
		
		// reverse lookup service
		IReverseLookup rLookup = fServicesTracker.getService(IReverseLookup.class);
		
		try
		{
			// The callback runs on the session executor and sets isDone; the loop below holds the
			// caller's thread until then.
			rLookup.getLineStartAddress(getFileName(inputString), // filename
										getLineNumer(inputString), // line number, e.g. 456 from 1.c:456
										new DataRequestMonitor<String>(session.getExecutor(), null)
			{
				@Override
				public void handleCompleted()
				{
					resolvedAddress = getData();
					isDone = true;
				}
			});
		}
		catch (Exception e)
		{
			Activator.logException(e);
			// If the request cannot be issued, waiting would never end.
			isDone = true;
		}
		// Polls every SLEEP_TIME (500 ms); there is no timeout other than an interrupt.
		while (!isDone)
		{
			try
			{
				Thread.sleep(SLEEP_TIME);
			}
			catch (InterruptedException e)
			{
				Activator.logException(e);
				// An interrupt ends the wait and returns whatever address is set so far.
				isDone = true;
			}
		}
		return resolvedAddress;
	}
	
	/**
	 * get the fileName from inputString
	 * for example: 1.c:234  --> 1.c
	 * 
	 * @param inputString
	 * @return fileName
	 */
	private String getFileName(String inputString)
	{
		// 1.c:234
		String[] str = inputString.split(ADDRESS_FORMAT_SEPARATOR, SUB_INDEX);
		// Limit 2 splits at the first colon only, matching the check in isGdbSourceLocation.
		return str[0];
	}
	
	/**
	 * get the LineNumber, for example, return 234 for 1.c:234
	 */
	private int getLineNumer(String inputString)
	{
		// -1 marks an unparsable line; resolveAddress validates first, so it only passes positive
		// values.
		int lineNumber = -1;
		String[] str = inputString.split(ADDRESS_FORMAT_SEPARATOR, SUB_INDEX);
		try
		{
			lineNumber = Integer.parseInt(str[1]);
		}
		catch (Exception e)
		{
			Activator.logException(e);
			lineNumber = -1;
		}
		
		return lineNumber;
	}
}
