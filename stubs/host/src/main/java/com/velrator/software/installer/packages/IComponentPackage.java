// Stand-in for the IDE maker's software installer API: a package of a catalog.
package com.velrator.software.installer.packages;

import java.util.Map;

public interface IComponentPackage {

	String getId();

	String getDisplayName();

	String getVersionString();

	IDownloadInfo getDownloadInfo();

	/** @return the licence pages as "lang=URL,lang=URL", or null when the package needs no agreement */
	String getLicenseUrl();

	/** @return true when the package is installed */
	boolean isInstalled();

	/** @return true when the package is marked to be installed by the next installation */
	boolean isInstall();

	void setInstall(boolean install);

	/**
	 * @param filter property name to pattern ("*" matches any text), e.g. deviceGroup = "*RX65N;*"
	 * @return true when every pattern matches the package's property
	 */
	boolean matchesProjectFilter(Map<String, String> filter);
}
