/*
 * Downloads a file in chunks driven by the caller, who can run other work between steps.
 * executeBegin opens the request via sendApiRequest and the output file, keeping the connection
 * and both buffered streams in fields. executeNext copies at most one buffer per call, and
 * executeEnd closes and nulls all three. executeNext refuses to run unless all three are set, and
 * any IOException closes everything before the exception is thrown.
 */
package com.velrator.tools.smartbrowser.api.downloadfile;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download API that downloads a file in steps:
 * executeBegin, then executeNext until it returns -1, then executeEnd
 **/
public class ApiDownloadBinaryFileDevided extends ApiDownloadBinaryFileBase {
	
	private URL inputBinFileURL;
	private File outputBinFile;
	private HttpURLConnection conn;
	private BufferedInputStream buffIn;
	private BufferedOutputStream buffOut;

	/**
	 * 1000 × 1024 = 1,024,000 bytes at most per executeNext call.
	 */
	private final static int DOWNLOAD_BUFF_SIZE = 1000 * 1024;
	 
	public ApiDownloadBinaryFileDevided(URL inputURL, File outputFile) {
		super();
		this.inputBinFileURL = inputURL;
		this.outputBinFile = outputFile;
		this.conn = null;
		this.buffIn = null;
		this.buffOut = null;
	}
	
	public void executeBegin() throws SBCoreException {
		// A second executeBegin first ends the previous download, so its streams and connection
		// are closed.
		if(conn != null || buffIn != null || buffOut != null){
			executeEnd();
		}
		
		FileOutputStream fileOut = null;
		File outputParentFile = null;
		try {
			conn = sendApiRequest(inputBinFileURL, false);			
			InputStream in = conn.getInputStream();			
			
			buffIn = new BufferedInputStream(in);
			
			outputParentFile = outputBinFile.getParentFile();
			// mkdirs' result is not checked. A failure shows up as the IOException from
			// FileOutputStream below.
			if(outputParentFile != null && !outputParentFile.isDirectory()) {
				outputParentFile.mkdirs();
			}
			// false truncates any existing file.
			fileOut = new FileOutputStream(outputBinFile, false);
			buffOut = new BufferedOutputStream(fileOut);		
			
		} catch (IOException e) {
			// Closes whatever was opened so far before throwing.
			executeEnd();
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		}
		
	}
	public int executeNext() throws SBCoreException {
		// This happens when executeBegin was not called or failed, or after executeEnd.
		if(conn == null || buffIn == null || buffOut == null){
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_DOWNLOAD_FILE, null);
		}
		int len = -1;
		try {
			byte[] buff = new byte[DOWNLOAD_BUFF_SIZE];
			// Returns -1 at end of stream. For example, a 2,500,000-byte file read with full
			// buffers gives 1,024,000, 1,024,000, 452,000, then -1.
			len = buffIn.read(buff, 0, buff.length);			
			if(len>-1){
				buffOut.write(buff, 0, len);
				// Flushing per chunk keeps every copied byte written to the file.
				buffOut.flush();
			}			
		} catch (IOException e) {
			executeEnd();
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_DOWNLOAD_FILE, e);
		}
		
		return len;
	}
	/**
	 * Can be called repeatedly. Close errors are printed, not thrown, so catch blocks can call it
	 * without replacing their own exception.
	 */
	public void executeEnd() {
		if(buffOut!=null){
			try {
				buffOut.flush();
				buffOut.close();	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		buffOut = null;
		
		if(buffIn!=null){
			try {
				buffIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		buffIn = null;
		
		if(conn!=null){
			conn.disconnect();
		}
		conn = null;
	}
}
