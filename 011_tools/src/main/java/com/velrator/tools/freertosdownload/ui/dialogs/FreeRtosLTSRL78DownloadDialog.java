/*
 * A FreeRTOS dialog variant with its own module list name and a fixed RL78 release URL, which it
 * returns whatever type was set with addFreeRtosType. It hands the decision about which items to
 * list to the download provider.
 */
package com.velrator.tools.freertosdownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import org.eclipse.swt.widgets.Shell;

public class FreeRtosLTSRL78DownloadDialog extends FreeRtosDownloadDialog {

	private static final String FREERTOS_LTS_RL78_MODULE_LIST_NAME = "freertosltsrl78list"; //$NON-NLS-1$
	private static final String URL_FREERTOS_LTS_RL78_IOT_GITHUB = "https://downloads.example/iot-reference-rl78/releases"; //$NON-NLS-1$

	public FreeRtosLTSRL78DownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider) {
		super(parent, device, downloadProvider);
	}

	@Override
	protected String getModuleListName() {
		return FREERTOS_LTS_RL78_MODULE_LIST_NAME;
	}

	@Override
	protected boolean isListed(ModuleItemModel itemModel) {
		// An empty revision filter lists every item; otherwise the provider checks the item
		// against the filter list.
		if (revisionFilterList.isEmpty()) {
			return true;
		}

        return fDownloadProvider.isGitHubDocumentFiltered(itemModel, revisionFilterList);
	}

	@Override
	protected String getReleaseURL() {
		return URL_FREERTOS_LTS_RL78_IOT_GITHUB;
	}
}
