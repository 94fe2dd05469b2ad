/*
 * Declares a download service that lists documents by language, document IDs and type, fetches
 * Tornado data for one document, and downloads binary files, optionally reporting through Eclipse
 * progress monitors.
 */
package com.velrator.tools.smartbrowser.download.api;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDownloadService {	
	
	public List<Object> getDocumentList(String lang, String RDocIDs, String documentType);
	
	public List<Object> getDocumentList(String lang, String RDocIDs, String documentType,IProgressMonitor monitor);
	
	public String getTornadoData(String RDocID, String lang,IProgressMonitor monitor);
		

	public void downloadBinaryFile(String link, int docId, String digest, String language, IProgressMonitor monitor);
}
