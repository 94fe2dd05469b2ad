// Stand-in for the IDE maker's software installer API: the OSGi service that installs packages of a catalog.
package com.velrator.software.installer;

import com.velrator.software.installer.packages.IComponentPackageCatalog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IPackageInstallerService {

	/** Installs the packages of the catalog that are marked to be installed and not installed yet. */
	IStatus performPackageInstallation(IComponentPackageCatalog catalog, IProgressMonitor monitor);
}
