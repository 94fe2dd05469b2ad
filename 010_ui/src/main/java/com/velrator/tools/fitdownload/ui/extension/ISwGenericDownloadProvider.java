/*
 * Callback for module downloads; the three-argument form returns false unless overridden.
 */
package com.velrator.tools.fitdownload.ui.extension;

public interface ISwGenericDownloadProvider {
	boolean downloadGenericModule(String module);

	default boolean downloadGenericModule(String family,String swInfo,String device) {
		return false;
	}

}
