// Stand-in for the IDE maker's software installer API: where a package is downloaded from.
package com.velrator.software.installer.packages;

public interface IDownloadInfo {

	String getUri();
}
