/*
 * Adapts the board download manager to the module download provider interface. It delegates
 * listing and downloading to the manager's shared instance and wraps any CoreException in an
 * InvocationTargetException.
 */
package com.velrator.tools.github.common.boards;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class BoardDownloadProvider implements IModuleDownloadProvider
{
    private final String fDeviceFamily;

    public BoardDownloadProvider(String deviceFamily)
    {
        fDeviceFamily = deviceFamily;
    }

    public List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor pm)
            throws InvocationTargetException
    {
        try
        {
            // Boards are filtered by the family given to the constructor; the device argument is
            // not used.
            return BoardsDownloadManager
                    .getInstance()
                    .getBoardsList(fDeviceFamily);
        }
        catch (CoreException e)
        {
            throw new InvocationTargetException(e);
        }
    }

    public void downloadModules(
                String device,
                String localPath,
                List<ModuleItemModel> modules,
                IProgressMonitor pm)
            throws InvocationTargetException
    {
        try
        {
            // Files land in localPath, and a file whose name is already there is not fetched
            // again.
            BoardsDownloadManager.getInstance().downloadBoardFiles(localPath, modules, pm);
        }
        catch (CoreException e)
        {
            throw new InvocationTargetException(e);
        }
    }

    public boolean isCachable()
    {
        return true;
    }
}
