/*
 * Tells whether a path lies under one of the Windows folders named by a fixed set of environment
 * variables. The folders are collected once at class load and only on win32. On other systems the
 * list stays empty, so every check returns false.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class ModuleDownloadUtils {
	private static final String[] WIN32_VIRTUALIZED_ENVVAR = new String[] {"ProgramData", "ProgramW6432", "ProgramFiles(x86)", "SystemRoot"};
	private static final List<Path> WIN32_VIRTUALIZED_PATHS = new ArrayList<>();

	static {
		if ("win32".equals(Platform.getOS())) {
			for (String envvar : WIN32_VIRTUALIZED_ENVVAR) {
				String env = System.getenv(envvar);
				// Unset variables are skipped, so the list can hold fewer than four paths.
				if (env != null) {
					WIN32_VIRTUALIZED_PATHS.add(Paths.get(env));
				}
			}
		}
	}

	public static boolean isWin32Virtualized(Path path) {
		for (Path virtualizedPath : WIN32_VIRTUALIZED_PATHS) {
			if (path.startsWith(virtualizedPath)) {
				return true;
			}
		}

		return false;
	}
}
