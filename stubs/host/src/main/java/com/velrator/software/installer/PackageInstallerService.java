// Stand-in for the IDE maker's software installer: downloads each marked package's zip from its URI and extracts it
// into the package's install folder.
package com.velrator.software.installer;

import com.velrator.software.installer.packages.ComponentPackageCatalog.ComponentPackage;
import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.software.installer.packages.IComponentPackageCatalog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.component.annotations.Component;

@Component(service = IPackageInstallerService.class)
public class PackageInstallerService implements IPackageInstallerService {

	private static final String PLUGIN_ID = "com.velrator.software.installer"; //$NON-NLS-1$

	@Override
	public IStatus performPackageInstallation(IComponentPackageCatalog catalog, IProgressMonitor monitor) {
		List<IComponentPackage> toInstall = catalog.getAllPackages().stream()
				.filter(p -> p.isInstall() && !p.isInstalled()).toList();
		SubMonitor progress = SubMonitor.convert(monitor, "Installing packages", toInstall.size()); //$NON-NLS-1$
		MultiStatus result = new MultiStatus(PLUGIN_ID, 0, "Package installation", null); //$NON-NLS-1$
		for (IComponentPackage p : toInstall) {
			if (progress.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			progress.subTask(p.getDisplayName());
			try {
				if (!(p instanceof ComponentPackage cp)) {
					throw new IOException("No install folder known for " + p.getId()); //$NON-NLS-1$
				}
				install(URI.create(p.getDownloadInfo().getUri()), cp.getInstallFolder().toPath());
			} catch (IOException | IllegalArgumentException e) {
				result.add(Status.error("Cannot install " + p.getId() + ": " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			progress.worked(1);
		}
		return result.isOK() ? Status.OK_STATUS : result;
	}

	/** Extracts the zip at the URI into the folder; the wizard's component download (ComponentDownloadProvider) uses it too. */
	public static void install(URI zip, Path folder) throws IOException {
		Files.createDirectories(folder);
		try (InputStream in = zip.toURL().openStream(); ZipInputStream entries = new ZipInputStream(in)) {
			for (ZipEntry e = entries.getNextEntry(); e != null; e = entries.getNextEntry()) {
				Path to = folder.resolve(e.getName()).normalize();
				if (!to.startsWith(folder)) {
					throw new IOException("Bad entry " + e.getName()); //$NON-NLS-1$
				}
				if (e.isDirectory()) {
					Files.createDirectories(to);
				} else {
					Files.createDirectories(to.getParent());
					Files.copy(entries, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
