/*
 * Contract for starting a board download for a device and family.
 */
package com.velrator.tools.boarddownload.ui.extension;

public interface IBoardDownloadProvider {

	public abstract boolean downloadBoards(String device, String family);

}
