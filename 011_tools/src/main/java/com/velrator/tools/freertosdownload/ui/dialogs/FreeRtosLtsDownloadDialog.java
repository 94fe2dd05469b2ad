/*
 * A FreeRTOS dialog variant with its own module list name that hides import-only packages whenever
 * a revision filter is present.
 */
package com.velrator.tools.freertosdownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import org.eclipse.swt.widgets.Shell;

public class FreeRtosLtsDownloadDialog extends FreeRtosDownloadDialog {

	private static final String	FREERTOS_LTS_MODULE_LIST_NAME	= "freertosltslist"; //$NON-NLS-1$

	private static final String IMPORT_SUPPORT = "importonly"; //$NON-NLS-1$

	public FreeRtosLtsDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider) {
		super(parent, device, downloadProvider);
	}

	@Override
	protected String getModuleListName() {
		return FREERTOS_LTS_MODULE_LIST_NAME;
	}

	@Override
	protected boolean isListed(ModuleItemModel itemModel) {
		// The filter entries are never compared here; a non-empty filter only switches on hiding
		// items whose description contains importonly.
		if (revisionFilterList.isEmpty()) {
			return true;
		}

        String description = itemModel.getDescription();

        return !description.contains(IMPORT_SUPPORT);
	}
}
