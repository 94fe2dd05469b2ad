package com.velrator.tools.fitdownload.ui.extension;

/**
 * This class is to call sw component download method
 * 
 *
 */
public interface ISwComponentDownloadProvider {
	/**
	 * Called with a peripheral name; implementers report the outcome as a boolean.
	 */
	boolean downloadFITModule(String peripheral);
	
}
