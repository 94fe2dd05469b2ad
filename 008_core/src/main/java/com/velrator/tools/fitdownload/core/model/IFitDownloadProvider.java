package com.velrator.tools.fitdownload.core.model;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

@Deprecated
public interface IFitDownloadProvider extends IModuleDownloadProvider {

    /**
     * Downloads the FIT module list for the given device.
     * @param device The device.
     * @param pm The progress monitor.
     * @return The list of FIT modules.
     * @throws InvocationTargetException
     */
    List<FitItemModel> downloadFitModulesList(String device, IProgressMonitor pm) throws InvocationTargetException;

    /**
     * Downloads a set of FIT modules.
     * @param device The device.
     * @param path The path where the modules are downloaded.
     * @param modules The set of modules to download.
     * @param pm The progress monitor.
     * @throws InvocationTargetException
     */
    void downloadFitModules(String device, String path, List<FitItemModel> modules, IProgressMonitor pm) throws InvocationTargetException;

    // Default implementations to switch from Fit to Module model

    default boolean isCachable() {
        // FIT providers are not cached or cancelable unless they override these defaults.
        return false;
    }

    default boolean isCancelable() {
        return false;
    }

    default List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor pm) throws InvocationTargetException {
        // The unchecked cast holds because FitItemModel extends ModuleItemModel. The returned list
        // is the provider's own list, so only FitItemModel instances should be added to it.
        return (List)downloadFitModulesList(device, pm);
    }

    default void downloadModules(String device, String path, List<ModuleItemModel> modules, IProgressMonitor pm) throws InvocationTargetException {
        // Each item is rewrapped as a new FitItemModel in the same order. The provider receives
        // copies, and still gets called with an empty list.
        List<FitItemModel> fitModules = new ArrayList<>();
        for (ModuleItemModel module: modules) {
            fitModules.add(new FitItemModel(module));
        }
        downloadFitModules(device, path, fitModules, pm);
    }
}
