// Stand-in for the host's provider of RL78 and RISC-V software components, which its new-project wizard hands to the
// component download dialog (010 GenericDownloadDialog): lists the packages of the component catalog (the software
// installer's JSON form, at the setting velrator.components.catalogUrl) whose deviceGroup filter names the device's
// group, and extracts the zips of the chosen ones into the dialog's folder.
package com.velrator.cdt.ui.wizards;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.software.installer.PackageInstallerService;
import com.velrator.software.installer.packages.ComponentPackageCatalog;
import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

class ComponentDownloadProvider implements IModuleDownloadProvider {

	@Override
	public List<ModuleItemModel> downloadModulesList(String device, IProgressMonitor monitor) throws InvocationTargetException {
		List<ModuleItemModel> models = new ArrayList<>();
		try {
			URI catalog = URI.create(System.getProperty("velrator.components.catalogUrl")); //$NON-NLS-1$
			Map<String, String> filter = Map.of("deviceGroup", "*" + DeviceNameUtils.getDeviceGroup(device) + ";*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			try (Reader json = new InputStreamReader(catalog.toURL().openStream(), StandardCharsets.UTF_8)) {
				for (IComponentPackage p : ComponentPackageCatalog.read(json).getAllPackages()) {
					if (p.matchesProjectFilter(filter)) {
						models.add(new ModuleItemModel(p.getDisplayName(), p.getId(), p.getVersionString(), "", //$NON-NLS-1$
								catalog.resolve(p.getDownloadInfo().getUri()).toString(), models.size()));
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new InvocationTargetException(e, "Cannot read the component catalog: " + e.getMessage()); //$NON-NLS-1$
		}
		return models;
	}

	@Override
	public void downloadModules(String device, String folder, List<ModuleItemModel> models, IProgressMonitor monitor)
			throws InvocationTargetException {
		for (ModuleItemModel model : models) {
			monitor.subTask(model.getTitle());
			try {
				PackageInstallerService.install(URI.create(model.getSampleCodeZipUrl()), Path.of(folder));
			} catch (IOException | IllegalArgumentException e) {
				throw new InvocationTargetException(e, "Cannot download " + model.getTitle() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			monitor.worked(1);
		}
	}
}
