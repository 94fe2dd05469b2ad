package com.velrator.tools.smartbrowser.docs;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.api.tornado.ApiCustomQuery;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The maker class of Tornado data.<br>
 * This class downloads data from server by Tornado API.
 */
public class TornadoDataMaker {

	/**
	 * Make Tornado data.
	 * @param path API path
	 * @param params Search parameters
	 * @param regionIndex Region index
	 * @param monitor Progress monitor
	 * @return Tornado data
	 * @throws SBCoreException If internal error is occurring
	 */
	public String makeTornadoData(String path, String params, int regionIndex, IProgressMonitor monitor) throws SBCoreException {
		// A new query object is made for each call for the given region, and SBCoreException from
		// it is not caught here.
		ApiCustomQuery tornadoApiRawData = new ApiCustomQuery(regionIndex);
		tornadoApiRawData.execute(path, params, monitor);
		return tornadoApiRawData.getApiResult();
	}

}
