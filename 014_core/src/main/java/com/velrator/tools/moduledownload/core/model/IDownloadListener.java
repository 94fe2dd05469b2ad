package com.velrator.tools.moduledownload.core.model;

import java.util.List;

/**
 * Download listener interface.
 */
public interface IDownloadListener {
	/**
	 * Called when processed download.
	 * 
	 * @param documents the list of {@link ModuleItemModel}
	 * @param region the result region
	 */
	void processDownloaded(List<ModuleItemModel> documents, String region);
}
