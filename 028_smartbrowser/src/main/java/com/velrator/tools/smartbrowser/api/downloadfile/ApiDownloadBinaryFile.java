/*
 * Fetches one URL in a single call, and either saves the response body to a file, returns it as
 * text lines, or checks that the request succeeds and then opens the URL in a browser. Each method
 * gets its connection from the base class's sendApiRequest, which throws unless the final status
 * is 200 (or, when asked, an old-site 302). The methods here only consume the body, and each
 * disconnects in a finally block.
 */
package com.velrator.tools.smartbrowser.api.downloadfile;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.utils.UtilAccessIOStream;
import com.velrator.tools.smartbrowser.utils.UtilBinaryFile;
import com.velrator.tools.smartbrowser.utils.UtilOpenBrowser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * "1-stage download API"
 * Specification of "1-stage download API":
 * Single function to download a file
 **/
public class ApiDownloadBinaryFile extends ApiDownloadBinaryFileBase {
	/**
	 * Set once in the constructor and used by every operation, so one instance always targets the
	 * same URL.
	 */
	private URL inputBinFileURL;
	private File outputBinFile;
		 
	public ApiDownloadBinaryFile(URL inputURL, File outputFile) {
		super();
		this.inputBinFileURL = inputURL;
		this.outputBinFile = outputFile;
	}
	
	public void execute() throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			// Passing false means an old-site 302 is answered with the agreement POST, so the
			// stream read below is the body of a 200 response.
			conn = sendApiRequest(inputBinFileURL, false);			
			InputStream in = conn.getInputStream();			
			UtilBinaryFile.downloadBinaryFile(in, outputBinFile);
			
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		} finally {
			// conn is still null when sendApiRequest threw, hence the check.
			if(conn != null)
				conn.disconnect();
		}		
	}
	
	/**
	 * Passing true lets an old-site 302 count as success without the POST. A failed request
	 * propagates its SBCoreException before the browser call is reached.
	 */
	public void execute_openBrowser() throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			/* Send the request first
			 * -> Not open browser if the request fails */			
			conn = sendApiRequest(inputBinFileURL, true);
			UtilOpenBrowser.openBrowser(inputBinFileURL);			
		} finally {
			if(conn != null)
				conn.disconnect();
		}		
	}
	
	public List<String> downloadFileLines() throws SBCoreException {
		// null adds no extra request headers.
		return downloadFileLines(null);
	}
	public List<String> downloadFileLines(Map<String, String> requestProperties) throws SBCoreException {
		HttpURLConnection conn = null;
		try {
			// The given headers are sent on the GET and also on the agreement POST if an old-site
			// 302 triggers it.
			conn = sendApiRequest(inputBinFileURL, false, requestProperties);
			return UtilAccessIOStream.readAllLines(conn.getInputStream());
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		} finally {
			if(conn != null)
				conn.disconnect();
		}		
	}
	 
}
