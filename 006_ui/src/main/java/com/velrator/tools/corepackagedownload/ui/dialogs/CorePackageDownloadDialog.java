/*
 * Specializes the base module download dialog for core packages by answering its hook methods with
 * fixed values: the module path key and its qualifier, the folder name, a writable folder flag,
 * the list name, and localized title and message text. The base class receives the parent shell,
 * device and download provider and calls these hooks.
 */
package com.velrator.tools.corepackagedownload.ui.dialogs;

import com.velrator.tools.corepackagedownload.ui.Messages;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.ui.dialogs.AbstractModuleDownloadDialog;

import org.eclipse.swt.widgets.Shell;

public class CorePackageDownloadDialog extends AbstractModuleDownloadDialog
{
    private static final String CORE_PACKAGE_PATH = "rzcomponentLocation";
    /**
     * The qualifier names the shared module download UI plug-in, not this plug-in's own ID.
     */
    private static final String CORE_PACKAGE_PATH_QUALIFIER = "com.velrator.tools.moduledownload.ui";
    private static final String CORE_PACKAGE_FOLDER = "RZ_Modules";
    private static final String CORE_PACKAGE_LIST_NAME = "corepkglist";

    public CorePackageDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider)
    {
        super(parent, device, downloadProvider);
    }

    @Override
    protected String getModulePathKey()
    {
        return CORE_PACKAGE_PATH;
    }

    @Override
    protected String getModulePathQualifier()
    {
        return CORE_PACKAGE_PATH_QUALIFIER;
    }

    @Override
    protected String getModuleFolder()
    {
        return CORE_PACKAGE_FOLDER;
    }

    @Override
    protected boolean isModuleFolderReadOnly()
    {
        return false;
    }

    @Override
    protected String getDialogTitle()
    {
        return Messages.CorePackageDownloadDialog_Title;
    }

    @Override
    protected String getDialogMessage()
    {
        return Messages.CorePackageDownloadDialog_Message;
    }

    @Override
    protected String getModuleListName()
    {
        return CORE_PACKAGE_LIST_NAME;
    }
}
