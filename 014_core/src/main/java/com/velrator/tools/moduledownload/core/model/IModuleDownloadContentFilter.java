package com.velrator.tools.moduledownload.core.model;

import org.eclipse.core.runtime.IPath;

/**
 * Filter for downloaded content.
 */
public interface IModuleDownloadContentFilter {

	/**
	 * Set temporary download data.
	 * 
	 * @param projLoc {@link IPath}
	 * @param url URL
	 */
	public void setDownloadData(IPath projLoc, String url);

	/**
	 * @param resPath resource path
	 * @return TRUE if the content should be preserved
	 */
	public boolean isContentIncluded(String resPath);
}
