// Stand-in for the IDE maker's software installer: reads a catalog in the installer's JSON form
// {"packages":[{"id", "displayName", "version", "uri", "licenseUrl", "installLocation", "filters":{name: value}}]};
// installLocation is the folder, relative to the download area, the package's zip is extracted to.
package com.velrator.software.installer.packages;

import com.google.gson.Gson;
import com.velrator.common.utilities.CoreUtilities;

import java.io.File;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ComponentPackageCatalog implements IComponentPackageCatalog {

	private final Map<String, IComponentPackage> packages = new LinkedHashMap<>();

	/** Reads a catalog; JsonParseException when it is not one. */
	public static ComponentPackageCatalog read(Reader json) {
		ComponentPackageCatalog catalog = new ComponentPackageCatalog();
		Json read = new Gson().fromJson(json, Json.class);
		if (read != null && read.packages != null) {
			read.packages.forEach(p -> catalog.packages.put(p.id, p));
		}
		return catalog;
	}

	@Override
	public Collection<IComponentPackage> getAllPackages() {
		return packages.values();
	}

	@Override
	public IComponentPackage getPackage(String id) {
		return packages.get(id);
	}

	private static class Json {
		List<ComponentPackage> packages;
	}

	/** A package of the catalog; installed when its install folder holds files. */
	public static class ComponentPackage implements IComponentPackage {
		private String id;
		private String displayName;
		private String version;
		private String uri;
		private String licenseUrl;
		private String installLocation;
		private Map<String, String> filters;
		private transient boolean install;

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public String getVersionString() {
			return version;
		}

		@Override
		public IDownloadInfo getDownloadInfo() {
			return () -> uri;
		}

		@Override
		public String getLicenseUrl() {
			return licenseUrl;
		}

		/** @return the folder the package is installed in */
		public File getInstallFolder() {
			return CoreUtilities.getDownloadAreaPath().append(installLocation).toFile();
		}

		@Override
		public boolean isInstalled() {
			String[] files = getInstallFolder().list();
			return files != null && files.length > 0;
		}

		@Override
		public boolean isInstall() {
			return install;
		}

		@Override
		public void setInstall(boolean install) {
			this.install = install;
		}

		@Override
		public boolean matchesProjectFilter(Map<String, String> filter) {
			for (Map.Entry<String, String> e : filter.entrySet()) {
				String value = filters == null ? null : filters.get(e.getKey());
				if (e.getValue() == null || value == null) {
					return false;
				}
				String regex = ("\\Q" + e.getValue().replace("*", "\\E.*\\Q") + "\\E"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				if (!Pattern.matches(regex, value)) {
					return false;
				}
			}
			return true;
		}
	}
}
