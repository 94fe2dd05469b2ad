// Stand-in for the IDE maker's software installer API: a catalog of packages.
package com.velrator.software.installer.packages;

import java.util.Collection;

public interface IComponentPackageCatalog {

	Collection<IComponentPackage> getAllPackages();

	/** @return the package with this id, or null */
	IComponentPackage getPackage(String id);
}
