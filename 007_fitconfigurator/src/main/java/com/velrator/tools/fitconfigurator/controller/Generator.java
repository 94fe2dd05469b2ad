/*
 * Moves FIT module folders out of the project, either into a time-stamped trash folder or away
 * entirely, and filters CDT source entries and C include paths by module name. resetTimeStamp sets
 * the static sub-folder name that getTrashLoc builds every trash path from, so it must run before
 * any module is trashed. Include-path removal takes a writable project description, edits each
 * configuration and stores the description back.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.utils.FileOperation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Manages FIT-module specific logic: path constants, trash management,
 * and include/source search paths in CDT project descriptions.
 */
class Generator {
	protected final String C_EXTENSION = "c";
	protected final String TRASH_FOLDER_NAME = "trash";

	/**
	 * Static, so every instance shares one trash sub-folder until resetTimeStamp runs again;
	 * modules trashed in between land in the same folder.
	 */
	private static String subTrashName;

	/**
	 * Sets a name of the form fit_yyyy-MM-dd HH_mm_ss from the current time; the returned value is
	 * false in every case.
	 */
	public boolean resetTimeStamp() {
		boolean ret = false;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
		Date date = new Date();

		subTrashName = "fit_" + dateFormat.format(date);

		return ret;
	};

	protected boolean removeModuleFromProject(String prjLocation, String folderName, boolean toTrash) {
		File srcFileLocation;

		srcFileLocation = new File(prjLocation + "/" + folderName);

		if (srcFileLocation.exists()) {
			if (toTrash) {
				// Moves the folder to project/trash/<subTrashName>/<folderName>; a folder that
				// does not exist is skipped and true is still returned.
				FileOperation.moveDirectory(srcFileLocation, getTrashLoc(prjLocation, folderName));
			} else {
				// It will remove selected folder and
				// remove inside all file and folder
				FileOperation.moveDirectory(srcFileLocation, null);
			}
		}

		return true;
	}

	protected File getTrashLoc(String prjLocation, String folderName) {
		return new File(prjLocation + "/" + TRASH_FOLDER_NAME + "/" + subTrashName, folderName);
	}

	protected String getTemplateLoc(String prjLocation) {
		return prjLocation + "/.settings/fittemp";
	}

	protected boolean removeIncPathFromProject(IProject project, String includeFolderName) {
		// The true flag asks CDT for a writable description, whose edits take effect only once
		// setProjectDescription stores it.
		final ICProjectDescription cprojDesc = CoreModel.getDefault().getProjectDescription(project, true);
		final ICConfigurationDescription[] cfgDesc = cprojDesc.getConfigurations();

		for (final ICConfigurationDescription config : cfgDesc) {
			removeIncSearchPaths(config, includeFolderName);

			try {
				// The whole description is stored after each configuration's edit; a failure is
				// logged and printed, and the loop goes on.
				CoreModel.getDefault().setProjectDescription(project, cprojDesc);
			} catch (CoreException err) {
				Activator.logException(err);
				err.printStackTrace();
			}
		}

		return true;
	}

	protected void addSrcSearchPath(ICConfigurationDescription config, IProject project, String folderName) {
		final ICSourceEntry[] srcEntries = config.getSourceEntries();

		final int len = srcEntries.length;
		final ICSourceEntry[] newSrcEntries = new ICSourceEntry[len + 1];

		int i;
		for (i = 0; i < len; ++i) {

			// Match is by substring: any entry whose value contains folderName, e.g. /proj/src_gen
			// for src, counts as already present and nothing changes.
			if (srcEntries[i].getValue().contains(folderName)) {
				return;
			} else {
				newSrcEntries[i] = srcEntries[i];
			}
		}

		// After the loop i equals len, so the new entry fills the one extra slot, with the
		// project's workspace path plus folderName and no exclusion patterns.
		newSrcEntries[i] = new CSourceEntry(project.getFullPath().append(folderName), null, ICSettingEntry.RESOLVED);

		try {
			config.setSourceEntries(newSrcEntries);
		} catch (CoreException err) {
			Activator.logException(err);
		}
	}

	protected void removeSrcSearchPath(ICConfigurationDescription config, IProject project, String moduleName) {
		final ICSourceEntry[] srcEntries = config.getSourceEntries();

		int len = srcEntries.length;
		final List<ICSourceEntry> newSrcEntries = new ArrayList<ICSourceEntry>();

		for (int i = 0; i < len; ++i) {

			// Keeps entries whose value lacks moduleName as a substring, and writes the rest back
			// even when nothing matched.
			if (!srcEntries[i].getValue().contains(moduleName)) {
				newSrcEntries.add(srcEntries[i]);
			}
		}

		try {
			config.setSourceEntries(newSrcEntries.toArray(new ICSourceEntry[newSrcEntries.size()]));
		} catch (CoreException err) {
			Activator.logException(err);
		}
	}

	private void removeIncSearchPaths(ICConfigurationDescription config, String includeFolderName) {
		ICFolderDescription folderDescription = config.getRootFolderDescription();
		ICLanguageSetting[] langSettings = folderDescription.getLanguageSettings();

		// only set include path in c exts
		boolean cfound = false;
		for (ICLanguageSetting setting : langSettings) {
			String[] extensions = setting.getSourceExtensions();
			for (String extension : extensions) {
				if (C_EXTENSION.equalsIgnoreCase(extension)) {
					cfound = true;
					break;
				}
			}
			// Only the first root-folder language setting that lists the c extension, compared
			// without case, is edited before returning; with no such setting nothing changes.
			if (cfound) {
				ArrayList<ICLanguageSettingEntry> includes = new ArrayList<ICLanguageSettingEntry>();

				includes.addAll(setting.getSettingEntriesList(ICLanguageSettingEntry.INCLUDE_PATH));

				// After a removal, i-- keeps the index on the entry that shifted into it, so
				// adjacent matches are all removed.
				for (int i = 0; i < includes.size(); i++) {
					if (includes.get(i).getValue().contains(includeFolderName)) {
						//remove matching include path
						includes.remove(i--);
					}
				}

				setting.setSettingEntries(ICLanguageSettingEntry.INCLUDE_PATH, includes);

				return;
			}
		}
	};
}
