/*
 * Configures the base module download dialog for the RTOS module list, supplying the folder
 * preference, the folder name, the list name and the localized title and message. It extends the
 * base dialog directly, so it has none of the latest-version filter, license confirmation or
 * background download of the RTOS abstract dialog.
 */
package com.velrator.tools.rtosdownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.ui.dialogs.AbstractModuleDownloadDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * The RTOS download dialog.
 *
 */
public class RtosDownloadDialog extends AbstractModuleDownloadDialog {

    /**
     * The same preference key and qualifier as the Azure RTOS dialog, so both dialogs read and
     * write the same stored download folder.
     */
    private static final String RTOS_PACKAGE_LOCATION = "rtosPackageLocation";
    private static final String RTOS_MODULE_PATH_QUALIFIER = "com.velrator.tools.moduledownload.ui";
    private static final String RTOS_MODULE_FOLDER = "RTOS";
    /**
     * The list name selects which module list this dialog loads, whereas the Azure RTOS dialog
     * loads "azurertoslist".
     */
    private static final String RTOS_MODULE_LIST_NAME = "rtoslist";

    public RtosDownloadDialog(Shell parentShell, String device, IModuleDownloadProvider downloadProvider) {
        super(parentShell, device, downloadProvider);
    }

    @Override
    protected String getModulePathKey() {
        return RTOS_PACKAGE_LOCATION;
    }

    @Override
    protected String getModulePathQualifier() {
        return RTOS_MODULE_PATH_QUALIFIER;
    }

    @Override
    protected String getModuleFolder() {
        return RTOS_MODULE_FOLDER;
    }

    @Override
    protected String getDialogTitle() {
        return Messages.RtosDownloadDialog_Title;
    }

    @Override
    protected String getDialogMessage() {
        return Messages.RtosDownloadDialog_Message;
    }

    @Override
    protected String getModuleListName() {
        return RTOS_MODULE_LIST_NAME;
    }

}
