// Stand-in for the IDE maker's core utilities: the installation folder (the running Eclipse's install area) and the
// download ("support") area ~/.velrator/DownloadArea, the folder the download_area_loc variable also names.
package com.velrator.common.utilities;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoreUtilities {

	private static final String DOWNLOAD_AREA = ".velrator/DownloadArea"; //$NON-NLS-1$

	private CoreUtilities() {
	}

	/** @return the download area, created when missing */
	public static IPath getDownloadAreaPath() {
		File dir = new File(System.getProperty("user.home"), DOWNLOAD_AREA); //$NON-NLS-1$
		dir.mkdirs();
		return IPath.fromFile(dir);
	}

	/** @return the folder the IDE is installed in (the working folder when not running in Eclipse) */
	public static IPath getInstallationPath() {
		String area = System.getProperty("osgi.install.area"); //$NON-NLS-1$
		if (area != null) {
			try {
				return IPath.fromOSString(new File(new URL(area).getPath()).getPath());
			} catch (MalformedURLException e) {
				// fall back to the working folder
			}
		}
		return IPath.fromOSString(System.getProperty("user.dir")); //$NON-NLS-1$
	}

	/** @return the installation folder, ending with a separator */
	public static String getInstallationDirectory() {
		return getInstallationPath().toOSString() + File.separator;
	}

	/**
	 * Copies data kept by older releases in the installation folder to the same relative place in the download area,
	 * unless it is already there.
	 */
	public static void migrateToSupportArea(IPath relativePath, IProgressMonitor monitor) throws IOException {
		Path source = getInstallationPath().append(relativePath).toPath();
		Path target = getDownloadAreaPath().append(relativePath).toPath();
		if (source.equals(target) || !Files.exists(source) || Files.exists(target)) {
			return;
		}
		try (Stream<Path> files = Files.walk(source)) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = target.resolve(source.relativize(from).toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to);
				}
			}
		}
	}
}
