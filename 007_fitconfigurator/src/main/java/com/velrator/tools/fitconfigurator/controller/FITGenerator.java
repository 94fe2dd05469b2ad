/*
 * Installs and removes packaged modules in an Eclipse CDT project. install hands each selected
 * package index to addModuleToProject, which looks up its RefInfo in filter.packageDB, unpacks its
 * zip from view.repositoryLocation through unzipPkg and then rewrites the C include and source
 * search paths of every build configuration. uninstall sorts each package into an application (an
 * include dir named exactly "src") or a module, and removes its files, config headers and include
 * paths. Replaced or removed files go under the project's trash folder when toTrash is set and are
 * deleted otherwise. The class is a singleton whose view and filter are read once at construction,
 * so stop() must run before a new view can be picked up.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.MessageCodes;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.database.RefInfo;
import com.velrator.tools.fitconfigurator.utils.FileOperation;
import com.velrator.tools.fitconfigurator.views.FITView;
import com.velrator.tools.fitconfigurator.views.FilterComponent;
import com.velrator.tools.fitconfigurator.views.MessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class FITGenerator extends GeneratorRX
{
	protected final String C_EXTENSION = "c"; //$NON-NLS-1$
	private final String NEW_LINE = "\n";
	/**
	 * A target board or MCU group equal to this value turns off the matching filter in
	 * skipConditionMet.
	 */
	private final String STR_ANY = "Any";
	private final String FIT_MODULE_CFG_NAME = "r_config";
	/**
	 * Read when the singleton is built and kept until stop() clears the instance.
	 */
	private FITView view = FITView.getInstance();
	private FilterComponent filter = view.filterComponent;
	private static FITGenerator instance;

	private FITGenerator()
	{
	}

	/**
	 * Created on the first call and shared by every caller after that.
	 */
	public static FITGenerator getInstance()
	{
		if (null == instance)
		{
			instance = new FITGenerator();
		}
		return instance;
	}

	public static void stop()
	{
		instance = null;
	}
	public ResultMessage checkFITSettings(IProject project)
	{
		return needsFITSettings(project);
	}
	public void initFITProject(IProject project)
	{
		initializeFITProject(project);
	}
	/**
	 * Returns false only for an empty index list. Otherwise it returns true whatever each module
	 * install did.
	 */
	public boolean install(IProject project, List<Integer> addedModuleIndex, String targetBoard, String mcuGroup, boolean toTrash)
	{
		if (addedModuleIndex.isEmpty())
		{
			return false;
		}
		for(int i=0; i< addedModuleIndex.size();i++)
		{
			int index=addedModuleIndex.get(i);
			addModuleToProject(project, index, targetBoard, mcuGroup,toTrash);
		}
		try {
		// The files were written straight to disk, so the workspace has to be refreshed before
		// Eclipse can see them.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		
		}catch(CoreException err){
			Activator.logException(err);
			err.printStackTrace();
		}
		return true;
	}
	public void uninstall(IProject project, List<Integer> uninstalledModules, boolean toTrash, boolean isCleanUp)
	{
		if ((project == null) || (uninstalledModules == null))
		{
			return;
		}
		String prjLocation = project.getLocation().toString(); 
		BuilderSupportRX builderSupport = new BuilderSupportRX();
		Boolean isCCRX = isCCRXToolchain(project);
		
		for(int i=0; i< uninstalledModules.size();i++)
		{
			int index = uninstalledModules.get(i);
			RefInfo info = filter.packageDB.getPackageInfo(index);
			boolean isFitApp = false;
			List<String> includes = info.incdirs;
			for (int j=0; j < includes.size(); j++)
			{
				// Only an exact "src" entry marks an application; a path such as "src/x" does not.
				if (includes.get(j).equals("src"))
				{
					isFitApp = true;
					break;
				}
			}
			if (isFitApp)
			{
				removeFitApp(prjLocation, info, toTrash);
			}
			else
			{
				// Include paths come out of the CDT settings first, and the module folder and its
				// config headers are removed after that.
				removeIncPathFromProject(project, index);
				removeModuleFromProject(prjLocation, info, toTrash);
				removeConfigFileFromProject(prjLocation, info, toTrash);
				if (isCCRX)
				{
					builderSupport.removeLibPathFromProject(project, info);
				}
			}
		}
		if (isCleanUp)
		{
			// Runs after the loop so that r_config is only dropped once every module's config
			// headers are gone and the folder is empty.
			removeCommonModuleConfig(project,toTrash);
		}
		return;
	}
	
	private boolean addModuleToProject(IProject project, int index, String targetBoard, String mcuGroup, boolean toTrash)
	{
		RefInfo info = filter.packageDB.getPackageInfo(index);
		if ((project == null) || (info == null))
		{
			return false;
		}
		String prjLocation = project.getLocation().toString();
		String srcFileLocation = view.repositoryLocation + "/" + info.srcZip;
		File fSourceZip = new File(srcFileLocation);
		// A missing package zip is shown to the user and installs nothing; install still goes on
		// to the next index.
		if (!fSourceZip.exists())
		{
			String pageTitle = Messages.FITModuleWizardPage1_File_Error_Title;
			String message = Messages.FITModuleWizardPage1_File_Error_Message + srcFileLocation;
			String okMessage = "";
			Shell currentShell = view.container.getShell();

			MessageDialog.displayDialog(currentShell, pageTitle, message, okMessage, SWT.ICON_ERROR);
			return false;
		}

		String moduleName = info.name;
		// The trash folder is created only when an older copy of the module is about to be
		// replaced and trashing is wanted.
		if ((moduleExistsInProject(prjLocation, moduleName))&&(toTrash))
		{
			File trashFolderLoc = new File(prjLocation + "/trash");
			trashFolderLoc.mkdirs();
		}
		unzipPkg(fSourceZip, prjLocation, targetBoard, mcuGroup, index, toTrash);

		
		
		// Asks for a writable description, which is edited in place for each configuration and
		// saved back after each one.
		ICProjectDescription cprojDesc = CoreModel.getDefault().getProjectDescription(project, true);	
		ICConfigurationDescription[] cfgDesc = cprojDesc.getConfigurations();
		for (ICConfigurationDescription config : cfgDesc)
		{
			addSrcSearchPath(config, project, moduleName);
			updateIncSearchPaths(config, index, false);
			if (isCCRXToolchain(project))
			{
				BuilderSupportRX builderSupport = new BuilderSupportRX();
				builderSupport.removeLibPathFromProject(project, info);
			}
			try {
				CoreModel.getDefault().setProjectDescription(project, cprojDesc);
			}catch (CoreException err) {
				Activator.logException(err);
				err.printStackTrace();
			}
		}
		return true;

	}

	private void copyFileWithUnzip(ZipFile zipFile, ZipEntry entry, File destinationFileLoc)
	{
		try
		{
			BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));

			// Copies in 1024-byte chunks. Any exception is printed and swallowed, so the caller
			// carries on with its next entry.
			int BUFFER_SIZE = 1024;

			byte data[] = new byte[BUFFER_SIZE];

			// Write the file to the disk
			FileOutputStream fos = new FileOutputStream(destinationFileLoc);
			BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);

			int currentByte = 0;
			while ((currentByte = bis.read(data, 0, BUFFER_SIZE)) != -1)
			{
				bos.write(data, 0, currentByte);
			}
			bos.flush();
			bos.close();
			bis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	private boolean moduleExistsInProject(String prjLocation, String moduleName)
	{
		File ftmp = new File(prjLocation + "/" + moduleName);
		if (ftmp.exists())
			return true;
		else
			return false;
	}

	/**
	 * Returns true when the entry should not be extracted. Backslashes are turned into '/' so that
	 * Windows-style entry names match the patterns too.
	 */
	private boolean skipConditionMet(String entryNameLower, String tgtBoard, String mcuGroup, int pkgIndex)
	{
		if ((null == entryNameLower) || entryNameLower.isEmpty())
		{
			return false;
		}
		
		entryNameLower = entryNameLower.replace('\\', '/');

		// Board filter: with tgtBoard "BoardA", "r_bsp/board/boarda/x.c" is kept,
		// "r_bsp/board/other/x.c" is skipped, and any board path that contains "user" is kept.
		if (entryNameLower.contains("r_bsp/board") && (null != tgtBoard) && !tgtBoard.equals(STR_ANY)
				&& !entryNameLower.contains(tgtBoard.toLowerCase(Locale.ENGLISH).concat("/")) && !entryNameLower.contains("user"))
		{
			return true;
		}
		

		// Worked example: mcuGroup "RX651" becomes "RX65N", so after lower-casing, entries under
		// "r_bsp/mcu/rx65n/" are kept. Paths containing "all" are kept for every group.
		String group = (null != mcuGroup) ? mcuGroup.replace("651", "65n") : null;
		
		if (entryNameLower.contains("r_bsp/mcu") && (null != mcuGroup) && !mcuGroup.equals(STR_ANY)
				&& !entryNameLower.contains(group.toLowerCase(Locale.ENGLISH)) && !entryNameLower.contains("all"))
		{
			return true;
		}
		
		// For target folders that do not name the selected group, the entry is skipped only if it
		// names another group listed for the package. Folders that name no known group are kept.
		if (entryNameLower.contains("src/targets") && (null != mcuGroup) && !mcuGroup.equals(STR_ANY)
				&& !entryNameLower.contains(mcuGroup.toLowerCase(Locale.ENGLISH)))
		{
			RefInfo info = filter.packageDB.getPackageInfo(pkgIndex);
			List<String> mcuGroups = info.groups;
			for (int i=0; i < mcuGroups.size();i++)
			{
				if (entryNameLower.contains(mcuGroups.get(i).toLowerCase(Locale.ENGLISH)))
				{
					return true;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * Strips the comment marker from commented lines that contain targetString. The file is
	 * written back, with lines rejoined by "\n", only when at least one line changed. The console
	 * then gets a success or a failure message.
	 */
	private void uncommentSelectedTarget(String filename, String targetString)
	{
		try
		{   
			String input = "";
			String line;
			Boolean isModified = false;
			
			BufferedReader bReader = new BufferedReader(new FileReader(filename));
			while ((line = bReader.readLine()) != null)
			{
				if ((line.startsWith("//"))&& (line.contains(targetString))) 
				{
					line = line.replace("//", "");
					isModified = true;
				}
				input += line;
				input += "\n";
			}
            if (isModified) 
            {
				FileOutputStream ofile = new FileOutputStream(filename);
				ofile.write(input.getBytes());
				ofile.close();
				view.console.sendMessage(MessageCodes.MESSAGE_PLATFORM_CONFIGURED, false);
            }
            else 
            {
    			String message = String.format(Messages.MessageCodes_3, targetString);
				MessageCodes.ERROR_PLATFORM_CONFIGURE_FAILED.setMsg(message);
				view.console.sendMessage(MessageCodes.ERROR_PLATFORM_CONFIGURE_FAILED, true);
            }
			bReader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Handles each entry in turn: it checks that the entry stays inside the project, clears any
	 * existing copy, applies the board/MCU filter, writes the file, and then does the r_bsp
	 * post-processing.
	 */
	private void unzipPkg(File sourceZip, String destDirName, String tgtBoard,  String mcuGroup, int pkgIndex, boolean toTrash)
	{
		ZipFile zipFile = null;
		try
		{
			File fdestination = new File(destDirName);
			zipFile = new ZipFile(sourceZip);

			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements())
			{
				File destinationFileLoc;				
				ZipEntry entry = e.nextElement();
				// Entries that would resolve outside the project folder are ignored.
				if (!isWithinFolder(fdestination, entry.getName()))
				{
					continue;
				}
				String entryNameLower = entry.getName();
				entryNameLower = entryNameLower.toLowerCase(Locale.ENGLISH);				
				// Templates go to the template location rather than the project tree, and an older
				// template there is always deleted, even when trashing is on.
				if (entry.getName().endsWith("ftl"))
				{
					destinationFileLoc = new File(getTemplateLoc(destDirName), entry.getName());
					if (destinationFileLoc.exists())
					{
						FileUtils.deleteQuietly(destinationFileLoc);
					}
				}
				else
				{
					destinationFileLoc	= new File(fdestination, entry.getName());
				}

				// An existing file is removed before the skip check, so an old copy of an entry
				// that is now filtered out is still cleared.
				if (destinationFileLoc.exists())
				{
					if (toTrash)
					{
						FileOperation.moveAndRename(destinationFileLoc, getTrashLoc(destDirName, entry.getName()));
					}
					else
					{
						destinationFileLoc.delete();
					}
					File folderLoc = new File(destinationFileLoc.getParent());
					File basePath = new File(destDirName);
					boolean empty = folderLoc.list().length == 0;
					try {
						// Prunes parent folders that have become empty, walking upward until it
						// reaches the project folder. A DirectoryNotEmptyException simply ends the
						// pruning.
						while (empty && (!folderLoc.toPath().endsWith(basePath.toString())))
						{
							Files.delete(folderLoc.toPath());
							folderLoc = new File(folderLoc.getParent());
							empty = folderLoc.list().length == 0;
						}
					} catch (DirectoryNotEmptyException dirException) {
						//do nothing
					}
				}

				if (skipConditionMet(entryNameLower, tgtBoard, mcuGroup, pkgIndex))
				{
					continue;
				}
				// Made before the directory test, so a directory entry only creates its parent
				// folder and the folder itself appears once a file is written into it.
				destinationFileLoc.getParentFile().mkdirs();

				if (entry.isDirectory())
				{
					continue;
				}

				copyFileWithUnzip(zipFile, entry, destinationFileLoc);
				if (entryNameLower.contains("r_bsp"))
				{
					if (entryNameLower.contains("_reference.h"))
					{
						// The header is written a second time into r_config with the "_reference"
						// suffix removed. For example, "r_bsp/x/r_bsp_config_reference.h" also
						// becomes "r_config/r_bsp_config.h", lower-cased because the name comes
						// from entryNameLower.
						String configFileName = FilenameUtils.getName(entryNameLower);
						configFileName = "r_config/"+configFileName.replace("_reference", "");
						File destinationConfigLoc = new File(destDirName, configFileName);
						destinationConfigLoc.getParentFile().mkdirs();
						
						if (destinationConfigLoc.exists())
						{
							if (toTrash)
							{
								FileOperation.moveAndRename(destinationConfigLoc, getTrashLoc(destDirName, configFileName));
							}
							else
							{
								destinationConfigLoc.delete();
							}
						}						
						copyFileWithUnzip(zipFile, entry, destinationConfigLoc);

					}
					if (entryNameLower.contains("platform.h"))
					{
						// Turns on the platform.h include line for the selected board, for example
						// "./board/boarda/r_bsp.h".
						String uncommentStr = "./board/"+tgtBoard.toLowerCase(Locale.ENGLISH)+"/r_bsp.h";
						uncommentSelectedTarget(destinationFileLoc.toString(), uncommentStr);
					}
				}
			}
			
			zipFile.close();

		}
		catch (IOException ioe)
		{	
			Activator.logException(ioe);
		}
	}
	private boolean isWithinFolder(File baseFolder, String entryName)
	{
		try
		{
			// Canonical paths resolve "..", so an entry like "../x" lands outside and gives false.
			// The trailing separator stops "/prj2" from counting as inside "/prj". An IOException
			// also gives false.
			String basePath = baseFolder.getCanonicalPath();
			String targetPath = new File(baseFolder, entryName).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	/**
	 * Returns the lower-cased names of file entries whose path contains "r_config". If the zip
	 * cannot be read, it returns whatever was collected up to that point, which is an empty list
	 * when the open fails.
	 */
	private List<String> getConfigFiles(File sourceZip) 
	{
   		List<String> configFiles = new ArrayList<String>();
		ZipFile zipFile = null;
		try
		{			
			zipFile = new ZipFile(sourceZip);

			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements())
			{
				ZipEntry entry = e.nextElement();
				String entryNameLower = entry.getName();
				entryNameLower = entryNameLower.toLowerCase(Locale.ENGLISH);				
				if (entry.isDirectory())
				{
					continue;
				}
				if (entryNameLower.contains(FIT_MODULE_CFG_NAME))
				{
					configFiles.add(entryNameLower);
				}
			}
			zipFile.close();
    		return configFiles;
		}
		catch (IOException e)
		{
    		return configFiles;
		}
	}
	/**
	 * Same as getConfigFiles, but it keeps every file entry.
	 */
	private List<String> getFiles(File sourceZip)
	{
   		List<String> files = new ArrayList<String>();
		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(sourceZip);

			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements())
			{
				ZipEntry entry = e.nextElement();
				String entryNameLower = entry.getName();
				entryNameLower = entryNameLower.toLowerCase(Locale.ENGLISH);
				if (entry.isDirectory())
				{
					continue;
				}
				files.add(entryNameLower);
			}
			zipFile.close();
    		return files;
		}
		catch (IOException e)
		{
    		return files;
		}
	}
	
	
	/**
	 * Edits only the first language setting that lists "c" among its source extensions; the break
	 * at the end stops the loop after it. With removeOnly set, it just removes this module's
	 * paths.
	 */
	private void updateIncSearchPaths(ICConfigurationDescription config, int index, boolean removeOnly)
	{
		ICFolderDescription folderDescription = config.getRootFolderDescription();
		ICLanguageSetting[] langSettings = folderDescription.getLanguageSettings();

		boolean cfound = false;
		ArrayList<ICLanguageSettingEntry> includes;
		// Iterate over language settings
		for (ICLanguageSetting setting : langSettings)
		{
			String[] extensions = setting.getSourceExtensions();
			for (String extension : extensions)
			{
				if (C_EXTENSION.equalsIgnoreCase(extension))
				{
					cfound = true;
					break;
				}
			}
			// Find C include settings
			if (cfound)
			{
				includes = new ArrayList<ICLanguageSettingEntry>();

				includes.addAll(setting.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH));
				RefInfo info = filter.packageDB.getPackageInfo(index);
				boolean exist = false;
				for (int j=0; j<info.incdirs.size();j++)
				{
					if (info.incdirs.get(j).contains("r_config"))
					{
						exist = true;
						break;
					}
				}

				// Iterate over existing include paths
				for (int k = 0; k < includes.size(); k++)
				{
					// Remove existing module include paths if they exist
					if (includes.get(k).getValue().contains(info.name))
					{
						// The decrement keeps k on the element that slid into the removed slot.
						// The test is a substring match, so any path containing the module name is
						// removed.
						includes.remove(k--);		
					}
					else if (exist)
					{
						// When the package brings its own r_config dir, existing r_config paths
						// are cleared before the add so the same path is not listed twice.
						if (includes.get(k).getValue().contains(FIT_MODULE_CFG_NAME))
						{
							if (!removeOnly)
							{
								includes.remove(k--);
							}
						}
					}
				}
				// Add new include path
				if (!removeOnly)
				{
					for (int j=0; j<info.incdirs.size();j++)
					{
						// Each incdir is added as a workspace path relative to the project, for
						// example "/${ProjName}/r_bsp".
						String incpath = "/${ProjName}/" + info.incdirs.get(j);
						includes.add(new CIncludePathEntry(incpath, ICSettingEntry.VALUE_WORKSPACE_PATH));
					}
				}
				setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH, includes);
				break;
			}
		}
	}
	
	private boolean removeFitApp(String prjLocation, RefInfo info, boolean toTrash)
	{
		boolean ret = false;
		String srcFileLocation = view.repositoryLocation + "/" + info.srcZip;
		List<String>files = getFiles(new File(srcFileLocation));
		for (int i=0; i < files.size(); i++)
		{
			if (!isWithinFolder(new File(prjLocation), files.get(i)))
			{
				continue;
			}
			// Only files listed in the package zip are touched; other files under the same folders
			// stay.
			File file = new File(prjLocation + "/"+files.get(i));
			if (file.exists())
			{
				if (toTrash)
				{
					try {
						FileUtils.moveFile(file, getTrashLoc(prjLocation, files.get(i)));
						File folderLoc = new File(file.getParent());
						File basePath = new File("src");
						boolean empty = folderLoc.list().length == 0;
						try {
							while (empty && (!folderLoc.toPath().endsWith(basePath.toString())))
							{
								Files.delete(folderLoc.toPath());
								folderLoc = new File(folderLoc.getParent());
								empty = folderLoc.list().length == 0;
							}
						} catch (DirectoryNotEmptyException dirException) {
							//do nothing
						}
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				else
				{
					file.delete();
				}
			}
		}

		return ret;
	}
	
	
	private boolean removeCommonModuleConfig(IProject project, boolean toTrash)
	{
		boolean ret = false;
		String prjLocation = project.getLocation().toString(); 
		File srcFileLocation = new File(prjLocation+"/"+FIT_MODULE_CFG_NAME);
		
		if (srcFileLocation.exists())
		{
			// The shared config folder is removed only when no module has headers left in it.
			if (srcFileLocation.list().length == 0)
			{
				
				if (toTrash)
				{
					FileOperation.moveDirectory(srcFileLocation, getTrashLoc(prjLocation, FIT_MODULE_CFG_NAME));
				}
				else
				{
					FileOperation.moveDirectory(srcFileLocation, null);
				}
				removeIncPathFromProject(project, FIT_MODULE_CFG_NAME);
				ret = true;
			}
		}
		
		return ret;
	}
	private boolean removeModuleFromProject(String prjLocation, RefInfo info, boolean toTrash)
	{
		File srcFileLocation = new File(prjLocation+"/"+info.name);
	
		if (srcFileLocation.exists())
		{
			if (toTrash)
			{
				FileOperation.moveDirectory(srcFileLocation, getTrashLoc(prjLocation, info.name));
			}
			else
			{
				FileOperation.moveDirectory(srcFileLocation, null);
			}
		}
		return true;
		
	}
	private boolean removeConfigFileFromProject(String prjLocation, RefInfo info, boolean toTrash)
	{
		if (null == info)
		{
			return false;
		}
		// For r_bsp, these two fixed names are the copies that unzipPkg writes for
		// r_bsp_config_reference.h and r_bsp_interrupt_config_reference.h; they are cleared before
		// the zip-listed r_config files.
		if (info.name.equals("r_bsp")) {
			List<String> bspConfigFiles = new ArrayList<String>();
			bspConfigFiles.add("r_bsp_config.h");
			bspConfigFiles.add("r_bsp_interrupt_config.h");
			for (int i=0; i < bspConfigFiles.size();i++)
			{
				File configFile = new File(prjLocation + "/" + FIT_MODULE_CFG_NAME + "/" + bspConfigFiles.get(i));
				if (configFile.exists())
				{
					if (toTrash)
					{
						try {
							FileUtils.moveFile(configFile, getTrashLoc(prjLocation, FIT_MODULE_CFG_NAME+"/"+bspConfigFiles.get(i)));
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
					else
					{
						configFile.delete();
					}
				}
			}
		}

		String srcFileLocation = view.repositoryLocation + "/" + info.srcZip;
		List<String>configFiles = getConfigFiles(new File(srcFileLocation));
		for (int i=0; i < configFiles.size(); i++)
		{
			if (!isWithinFolder(new File(prjLocation), configFiles.get(i)))
			{
				continue;
			}
			// Paths come from the package zip listing, which is lower-cased, so they must match
			// the lower-cased names that unzipPkg wrote.
			File configFile = new File(prjLocation + "/" + configFiles.get(i));
			if (configFile.exists())
			{
				if (toTrash)
				{
					try {
						FileUtils.moveFile(configFile, getTrashLoc(prjLocation, configFiles.get(i)));
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				else
				{
					configFile.delete();
				}
			}
		}

		return true;
	}
	private boolean removeIncPathFromProject(IProject project, int index)
	{
		ICProjectDescription cprojDesc = CoreModel.getDefault().getProjectDescription(project, true);	
		ICConfigurationDescription[] cfgDesc = cprojDesc.getConfigurations();
		for (ICConfigurationDescription config : cfgDesc)
		{
			updateIncSearchPaths(config, index, true);
			try
			{
				CoreModel.getDefault().setProjectDescription(project, cprojDesc);
			}
			catch (CoreException e)
			{
				// A save that fails is skipped for that configuration, and the method still
				// returns true.
				continue;
			}
		}
		return true;		
	}
	private boolean removeSourcePathFromProject(IProject project, int index)
	{
		ICProjectDescription cprojDesc = CoreModel.getDefault().getProjectDescription(project, true);	
		ICConfigurationDescription[] cfgDesc = cprojDesc.getConfigurations();
		RefInfo info = filter.packageDB.getPackageInfo(index);
		String moduleName = info.name;
		for (ICConfigurationDescription config : cfgDesc)
		{
			// Drops the module's source folder from each configuration and saves the shared
			// description after each one.
			removeSrcSearchPath(config, project, moduleName);
			try
			{
				CoreModel.getDefault().setProjectDescription(project, cprojDesc);
			}
			catch (CoreException e)
			{
				continue;
			}
		}
		return true;
	}

}
