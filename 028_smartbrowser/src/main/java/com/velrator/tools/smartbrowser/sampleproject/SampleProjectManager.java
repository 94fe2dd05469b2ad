package com.velrator.tools.smartbrowser.sampleproject;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModel;
import com.velrator.cdt.core.ui.devicesupport.api.IUiDeviceSupportService;
import com.velrator.cdt.sampleprojects.api.ISampleProject;
import com.velrator.cdt.sampleprojects.api.ISampleProjectProvider;
import com.velrator.common.utilities.CoreUtilities;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.download.api.IDownloadService;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectCatalog;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectEntry;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectPackage;
import com.velrator.tools.smartbrowser.utils.UtilBinaryFile;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

/**
 * Finds, downloads, extracts, catalogs and imports sample projects. Each family has its own JSON
 * catalog in the SampleProjects folder of the download area, and catalog locations are stored
 * relative to that folder whenever it is available.
 */
public class SampleProjectManager {
	
	private static final String SAMPLE_PROJECT_PROVIDER_EXTENSION_ID = "com.velrator.cdt.sampleprojects.api.sampleProjectProvider"; //$NON-NLS-1$
	private static final String SAMPLE_PROJECTS_FOLDER = "SampleProjects"; //$NON-NLS-1$
	private static final String DOWNLOAD_AGENT = "e2studio"; //$NON-NLS-1$
	private static final String ZIP_FILE_EXTENSION = ".zip"; //$NON-NLS-1$
	private static final String CATALOG_FILE_NAME = "%s_sample_projects_catalog.json"; //$NON-NLS-1$
	private static final String CATALOG_VERSION = "1.0.0"; //$NON-NLS-1$
	
	private IUiDeviceSupportService deviceSupportService;
	private IDownloadService downloadService;
	
	public SampleProjectManager() {
		// Either service may be null; every method that uses one checks it first.
		deviceSupportService = Activator.getService(IUiDeviceSupportService.class);
		downloadService = Activator.getService(IDownloadService.class);
	}

	/**
	 * Loads device support data
	 * @param monitor Progress monitor tracking the execution of this method
	 * @return Device support model
	 */
	public IDeviceSupportModel loadDeviceSupport(IProgressMonitor monitor) {
		if (deviceSupportService != null)
			return deviceSupportService.getModel(false, monitor);
		else
			return null;
	}

	/**
	 * Loads sample projects from the local storage
	 * @param monitor Progress monitor tracking the execution of this method
	 * @return List of local sample projects
	 */
	public List<LocalSampleProjectModel> loadLocalSampleProjects(IProgressMonitor monitor) {
		var progress = SubMonitor.convert(monitor, 100);
		var localProjects = new HashMap<String, LocalSampleProjectModel>();
		
		// Load downloaded sample projects
		loadDownloadedSampleProject(localProjects, progress.split(50));
		
		// Load sample projects from external providers
		loadExternalSampleProject(localProjects, progress.split(50));
		
		// Built from a HashMap, so the order of families is unspecified.
		return new ArrayList<>(localProjects.values());
	}
	
	/* Loads sample projects from the downloaded sample projects. */
	private void loadDownloadedSampleProject(Map<String, LocalSampleProjectModel> localProjects, IProgressMonitor monitor)  {
		var progress = SubMonitor.convert(monitor, 100);
		var deviceSupportModel = loadDeviceSupport(progress.split(50));
		if (deviceSupportModel != null) {
			// One tick per family node, whether or not that family has projects.
			progress = progress.split(50).setWorkRemaining(deviceSupportModel.getChildNodeCount());
			for (var familyModel : deviceSupportModel.getChildNodes()) {
				var projectProvider = new SmartBrowserSampleProjectProvider(familyModel.getName(), this);
				var localProjectsForFamily = projectProvider.getSampleProjects(progress.split(1));
				if (!localProjectsForFamily.isEmpty()) {
					var familiyName = projectProvider.getFamily();
					// Models are keyed by the family the provider reports. Downloaded and external
					// providers for the same family merge into one model.
					localProjects.putIfAbsent(familiyName, new LocalSampleProjectModel(familiyName));
					localProjects.get(familiyName).addProvider("com.velrator.tools.smartbrowser", projectProvider); //$NON-NLS-1$
					localProjects.get(familiyName).addProjects(localProjectsForFamily);
				}
			}
		}
	}
	
	/* Loads sample projects from external sources (any external plugins implementing the extension point) */
	private void loadExternalSampleProject(Map<String, LocalSampleProjectModel> localProjects, IProgressMonitor monitor) {
		var reg = Platform.getExtensionRegistry();
		if (reg != null) {
			var providers = reg.getConfigurationElementsFor(SAMPLE_PROJECT_PROVIDER_EXTENSION_ID);
			var progress = SubMonitor.convert(monitor, providers.length);
			for (var providerCfgElement : providers) {
				String providerId = providerCfgElement.getAttribute("id"); //$NON-NLS-1$
				try {
					var providerInstance = (ISampleProjectProvider)providerCfgElement.createExecutableExtension("class"); //$NON-NLS-1$
					var localProjectsForFamily = providerInstance.getSampleProjects(progress.split(1));
					if (!localProjectsForFamily.isEmpty()) {
						var familiyName = providerInstance.getFamily();
						localProjects.putIfAbsent(familiyName, new LocalSampleProjectModel(familiyName));
						localProjects.get(familiyName).addProvider(providerId, providerInstance);
						localProjects.get(familiyName).addProjects(localProjectsForFamily);
					}
				}
				catch (org.eclipse.core.runtime.CoreException ex) {
					String message = String.format("Cannot instantiate the provider \"%s\"", providerId);
					Activator.logException(message, ex);
					// Consumes this provider's tick when instantiation fails, so the progress
					// total still equals the number of providers.
					progress.split(1);
				}
			}
		}
	}
	
	/**
	 * Load local projects for a specific family
	 * @param familyName Family name
	 * @param monitor Progress monitor tracking the execution of this method
	 * @return Model containing data and sample projects for this family
	 */
	public LocalSampleProjectModel loadLocalSampleProjects(String familyName, IProgressMonitor monitor) {
		var familyModel = new LocalSampleProjectModel(familyName);
		var projectProvider = new SmartBrowserSampleProjectProvider(familyName, this);
		var localProjectsForFamily = projectProvider.getSampleProjects(monitor);
		if (!localProjectsForFamily.isEmpty()) {
			familyModel.addProvider("com.velrator.tools.smartbrowser", projectProvider); //$NON-NLS-1$
			familyModel.addProjects(localProjectsForFamily);
		}
		// Returns null rather than an empty model when the family has no projects.
		return familyModel.getProjects().isEmpty() ? null : familyModel;
	}
	
	/**
	 * Searches for sample projects of a specific device
	 * 
	 * @param deviceName Name of the device
	 * @param familyName Name of the family
	 * @param monitor Progress monitor tracking the execution of this method
	 * @return List of documents
	 */
	public List<Document> searchSampleProjects(String deviceName, String familyName, IProgressMonitor monitor) {
		var result = new ArrayList<Document>();
		if (downloadService != null) {
			// Only application-note documents for the device and family are requested.
			var docs = downloadService.getDocumentList(Document.DocumentType.DTYPE_AN.name(), deviceName, familyName, monitor);
			for (var doc : docs)
				result.add((Document)doc);
		}
		return result;
	}
	
	/**
	 * Returns the path to the folder containing the package files,
	 * located inside the download area.
	 * 
	 * @return The path to the package location folder
	 */
	public IPath getSampleProjectsFolder() {
		var basePath = CoreUtilities.getDownloadAreaPath();
		// Null when the download area is unavailable. Path builders here pass that null on to
		// their callers.
		return basePath != null ? basePath.append(SAMPLE_PROJECTS_FOLDER) : null;
	}
	
	/**
	 * Returns the path where the downloaded sample project file will be stored
	 * 
	 * @param doc Document describing a sample project
	 * @param familyName Name of the family
	 * @return absolute path to the download location of the sample project file
	 */
	public IPath getDownloadFilePath(Document doc, String familyName) {
		var packagePath = getSampleProjectsFolder();
		if (packagePath != null) 
			return packagePath.append(familyName).append(UtilDocInfo.getSampleCodeZipFileName(doc));
		else
			return null;
	}
	
	/**
	 * Searches for the downloaded project in the local storage
	 * 
	 * @param doc Document describing the project
	 * @param familyName Name of the family
	 * @return the SampleProject object for the downloaded project, {@code null} if not found
	 */
	public ISampleProject getDownloadedProject(Document doc, String familyName) {
		var downloadLocation = getDownloadFilePath(doc, familyName);
		if (downloadLocation != null) {
			var catalog = loadCatalog(familyName);
			for (var pkg : catalog.getPackages()) {
				var pkgPath = new Path(pkg.getLocation());
				// A downloaded package is recognized only by file name: its stored location must
				// end with the same name as the download file for this document.
				if (pkgPath.lastSegment().equals(downloadLocation.lastSegment()))
					return new LocalSampleProject(pkg, "com.velrator.tools.smartbrowser"); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	/**
	 * Downloads the file of a sample project.
	 * 
	 * @param doc Document describing the sample project
	 * @param regionIndex Region index
	 * @param downloadLocation Absolute path where to store the downloaded file
	 * @param monitor Progress monitor tracking the execution of this method
	 * @return status of the operation
	 */
	public IStatus downloadSampleProject(Document doc, int regionIndex, IPath downloadLocation, IProgressMonitor monitor) {
		IStatus downloadStatus = null;
		
		if (downloadService != null) {
			
			// Download the document
			downloadService.downloadBinaryFile(doc.getSampleCodeZipURL(), regionIndex, DOWNLOAD_AGENT, downloadLocation.toOSString(), monitor);
			
			// Cancellation is checked first, so a partial file left by a cancelled download
			// reports CANCEL rather than OK. Success is judged only by the file existing, and the
			// return value of the download call is not used.
			if (monitor.isCanceled())
				downloadStatus = Status.CANCEL_STATUS;
			
			else if (!downloadLocation.toFile().exists())
				downloadStatus = new Status(IStatus.ERROR, "com.velrator.tools.smartbrowser", SampleProjectImportMessages.SampleProjectManager_ErrorStatus_DownloadFailed); //$NON-NLS-1$
			
			else
				downloadStatus = Status.OK_STATUS;
		}
		else
			downloadStatus = new Status(IStatus.ERROR, "com.velrator.tools.smartbrowser", SampleProjectImportMessages.SampleProjectManager_ErrorStatus_NoDownloadService); //$NON-NLS-1$

		return downloadStatus;
	}
	
	/* Analyze the downloaded sample project */
	public IPath analyzeSampleProject(Document doc, IPath downloadLocation, String familyName, IProgressMonitor monitor) {
		var progress = SubMonitor.convert(monitor, 100);
		
		try {
			// Scan the zip archive and extract files
			var extractionPath = downloadLocation.removeFileExtension();
			var pkg = createSampleProjectPackage(doc, extractionPath);
			var catalog = loadCatalog(familyName);
			
			// Remove a package with the same name, if exists
			for (var existingPkg : catalog.getPackages()) {
				// Existing locations point at the package archive (for example "foo.zip") while
				// the new package still points at its extraction folder "foo", so the extension is
				// stripped before comparing. The old entry is removed and saved right away, so if
				// the new archive turns out to hold no projects, the old entry stays gone.
				if (new Path(existingPkg.getLocation()).removeFileExtension().lastSegment().equals(new Path(pkg.getLocation()).lastSegment())) {
					// Clears the previous extraction folder with the same name before extracting
					// into it again.
					deleteFolder(extractionPath);
					catalog.removePackage(existingPkg);
					saveCatalog(familyName, catalog);
					break;
				}
			}
			
			extractSampleProjects(downloadLocation.toFile(), extractionPath, pkg, progress.split(50));
			
			// If one or more project have been found
			if (!pkg.getProjects().isEmpty()) {
				// Archive the package and all the projects
				archiveSampleProjects(pkg, progress.split(50));
				// Add the package to the catalog and save it
				catalog.addPackage(pkg);
				saveCatalog(familyName, catalog);
				// Return the path of the archive for the package
				var importPath = new Path(pkg.getLocation());
				// After archiving, the location is relative to the samples folder when that folder
				// is known, and absolute otherwise.
				if (!importPath.isAbsolute()) {
					var samplesFolderPath = getSampleProjectsFolder();
					if (samplesFolderPath != null)
						return samplesFolderPath.append(importPath);
					else
						return downloadLocation;
				}
				else
					return importPath;
			}
		}
		catch (CoreException | IOException ex) {
			Activator.logException("Error analyzing sample project", ex); //$NON-NLS-1$
		}
		
		// Returned both when no project was found and on error. Callers must test for an empty
		// path, because null is never returned here.
		return Path.EMPTY;
	}
	
	/* Deletes a folder and all files contained inside it */
	private void deleteFolder(IPath folderLocation) {
		try {
			try (var files = Files.walk(folderLocation.toFile().toPath())) {
				// Reverse order visits children before their parent directories, so each folder is
				// already empty when deleted. Failed deletions are ignored.
				files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		catch (IOException ex) {
			Activator.logException("Error deleting sample project", ex);
		}
	}
	
	/* Creates a new sample project package */
	private SampleProjectPackage createSampleProjectPackage(Document doc, IPath packagePath) {
		var pkg = new SampleProjectPackage();
		pkg.setTitle(doc.getTitle());
		// The description is set to the document title as well.
		pkg.setDescription(doc.getTitle());
		pkg.setLocation(packagePath.toOSString());
		return pkg;
	}
	
	/* Extract and analyzes sample projects from a zip archive */
	private void extractSampleProjects(File zipFile, IPath extractionPath, SampleProjectPackage pkg, IProgressMonitor monitor) throws SBCoreException, IOException {
		// A missing file or a directory leaves the package unchanged.
		if (zipFile.isFile()) { // Ignore the operation if the zip archive is not a file
			// Open the archive
			var zipFileHandle = new ZipFile(zipFile);
			var structure = new ZipFileStructureProvider(zipFileHandle);
			// Analyze the root folder 
			analyzeZipFolder(structure.getRoot(), structure, extractionPath, pkg, monitor);
			// Close the archive
			zipFileHandle.close();
		}
	}
	
	/* Step through the content of a zip folder */
	private void analyzeZipFolder(Object folderEntry, ZipFileStructureProvider structure, IPath extractionPath, SampleProjectPackage pkg, IProgressMonitor monitor) throws SBCoreException, IOException {
		// Three equal slices: one to classify the children, one for the subfolders, one for the
		// nested archives.
		var progress = SubMonitor.convert(monitor, 3);
		
		var children = structure.getChildren(folderEntry);
		if (children != null) {
			var folders = new ArrayList<Object>();
			var zips = new ArrayList<Object>();

			var childLoopProgress = progress.split(1).setWorkRemaining(children.size());
			for (var child : children) {
				var childProgress = childLoopProgress.split(1);
				// If the child is a folder, add it to the list of folders
				if (structure.isFolder(child))
					folders.add(child);
				else {
					var childName = structure.getLabel(child);
					// If the child is a .zip file, add it to the list of zip files
					if (childName.toLowerCase(Locale.US).endsWith(ZIP_FILE_EXTENSION))
						zips.add(child);
					// If the child is a .project file...
					else if (childName.equals(".project")) { //$NON-NLS-1$
						// Extract the folder
						extractZipFolder(folderEntry, structure, extractionPath, childProgress);
						// Create the Sample Project Entry
						var spe = createSampleProjectEntry(child, structure, extractionPath.append(structure.getFullPath(folderEntry)));
						// Add the new sample project to the package
						pkg.addProject(spe);
						// The first .project found makes this whole folder one project, extracted
						// as a unit. Its subfolders and nested archives are never scanned, and any
						// unused ticks of this monitor are simply left over.
						return;
					}
				}
			}
			
			// Check the folders
			var folderLoopProgress = progress.split(1).setWorkRemaining(folders.size());
			for (var folder : folders) {
				// Analyze the sub-folder
				analyzeZipFolder(folder, structure, extractionPath, pkg, folderLoopProgress.split(1));
			}
			
			// Check the zip files
			var zipLoopProgress = progress.split(1).setWorkRemaining(zips.size());
			for (var zip : zips) {
				var childProgress = zipLoopProgress.split(1);
				// Extract the file
				var childExtractionPath = extractionPath.append(structure.getFullPath(zip)).removeFileExtension();
				// A nested archive is unpacked only if its target folder resolves strictly inside
				// extractionPath. The separator is appended so that a sibling folder sharing the
				// prefix fails: with extractionPath /d/foo, the target /d/foo2/x does not start
				// with "/d/foo/". Rejected archives are skipped without logging.
				if (childExtractionPath.toFile().getCanonicalPath().startsWith(extractionPath.toFile().getCanonicalPath() + File.separator)) { // Prevent Path Traversal
					var downloadedFile = File.createTempFile(structure.getLabel(zip), ".zip"); //$NON-NLS-1$
					UtilBinaryFile.downloadBinaryFile(structure.getContents(zip), downloadedFile);
					// Analyze the extracted zip archive
					extractSampleProjects(downloadedFile, childExtractionPath, pkg, childProgress);
					// The temporary copy is removed only after a successful analysis. If analysis
					// throws, the copy stays behind.
					Files.deleteIfExists(downloadedFile.toPath());
				}
			}
		}
	}
	
	/* Extract all files and sub-folders from a zip folder */
	private void extractZipFolder(Object folderEntry, ZipFileStructureProvider structure, IPath extractionPath, IProgressMonitor monitor) throws SBCoreException, IOException {
		var children = structure.getChildren(folderEntry);
		// Each child gets one tick.
		var progress = SubMonitor.convert(monitor, children.size());
		for (var child : structure.getChildren(folderEntry)) {
			var childProgress = progress.split(1);
			if (structure.isFolder(child))
				extractZipFolder(child, structure, extractionPath, childProgress);
			else {
				var childPath = extractionPath.append(structure.getFullPath(child)).toFile();
				// Same containment rule as for nested archives. A file whose canonical path falls
				// outside the extraction folder is silently not written.
				if (childPath.getCanonicalPath().startsWith(extractionPath.toFile().getCanonicalPath() + File.separator)) // Prevent Path Traversal
					UtilBinaryFile.downloadBinaryFile(structure.getContents(child), childPath);
			}
		}
	}
	
	/* Analyzes a sample project folder and create an entry for it */
	private SampleProjectEntry createSampleProjectEntry(Object projectFileEntry, ZipFileStructureProvider structure, IPath projectPath) {
		var spe = new SampleProjectEntry();
		spe.setName(getProjectName(projectFileEntry, structure));
		spe.setLocation(projectPath.toOSString());
		return spe;
	}
	
	/* Gets the name of the project stored in the project descriptor file */
	private String getProjectName(Object projectFileEntry, ZipFileStructureProvider structure) {
		try {
			var contents = structure.getContents(projectFileEntry);
			if (contents != null) {
				var desc = ResourcesPlugin.getWorkspace().loadProjectDescription(contents);
				var name = desc.getName();
				contents.close();
				return name;
			}
		}
		catch (CoreException | IOException ex) {
			Activator.logException("Error getting project name from project description file", ex); //$NON-NLS-1$
		}
		
		var projectFolderFile = new Path(structure.getFullPath(projectFileEntry));
		// Fallback name: the folder that contains .project. For "proj/.project" this gives "proj".
		return projectFolderFile.segment(projectFolderFile.segmentCount() - 2);
	}
		
	/* Archive all sample projects for a package */
	private void archiveSampleProjects(SampleProjectPackage pkg, IProgressMonitor monitor) throws IOException {
		var progress = SubMonitor.convert(monitor, 100);
		// Archive the package
		var packageZipLocation = ZipUtils.archivePackage(pkg, progress.split(50));
		// Update the package zip location
		var basePath = getSampleProjectsFolder();
		if (basePath != null) {
			// Stored relative so that importSampleProject can append it to the samples folder.
			pkg.setLocation(packageZipLocation.makeRelativeTo(basePath).toOSString());
			// Archive the sample projects
			var projects = pkg.getProjects();
			progress = progress.split(50).setWorkRemaining(projects.size());
			for (var project : projects) {
				var projectZipPath = ZipUtils.archiveProject(project, progress.split(1));
				project.setLocation(projectZipPath.makeRelativeTo(basePath).toOSString());
			}
		}
		else
			pkg.setLocation(packageZipLocation.toOSString());		
	}
	
	/**
	 * Loads the catalog file storing the sample projects downloaded by this application 
	 * 
	 * @param familyName Name of family (path converted to lower case)
	 * @return the catalog file
	 */
	public SampleProjectCatalog loadCatalog(String familyName) {
		try {
			var samplesFolderPath = getSampleProjectsFolder();
			if (samplesFolderPath != null) {
				// The file name uses the family in lower case. Locale.US keeps the result the same
				// under any default locale: "RA" becomes "ra_sample_projects_catalog.json".
				var catalogPath = samplesFolderPath.append(String.format(CATALOG_FILE_NAME, familyName.toLowerCase(Locale.US))).toFile();
				if (catalogPath.isFile()) {  // Exists, no need to create it
					var gson = new Gson();
			        try (FileReader reader = new FileReader(catalogPath, StandardCharsets.UTF_8)) {
			            var catalog = gson.fromJson(reader, SampleProjectCatalog.class);
			            if (catalog != null)
			            	return catalog;
			        }
				}
			}
		} 
		catch (JsonIOException | JsonSyntaxException | IOException ex) {
			Activator.logException("Error loading catalog file", ex);		
		}

		// If the catalog file does not exist or cannot be loaded, create the new one
		return new SampleProjectCatalog(CATALOG_VERSION);
	}
	
	/**
	 * Saves the catalog file
	 * 
	 * @param familyName Name of family (path converted to lower case)
	 * @param catalog Instance of the catalog file
	 */
	private void saveCatalog(String familyName, SampleProjectCatalog catalog) {
		try {
			var samplesFolderPath = getSampleProjectsFolder();
			if (samplesFolderPath != null) {
				var catalogPath = new File(samplesFolderPath.append(String.format(CATALOG_FILE_NAME, familyName.toLowerCase(Locale.US))).toString());
				// Nothing is written if a directory already has the catalog's name.
				if (!catalogPath.isDirectory()) {
					if (!catalogPath.getParentFile().exists())
						catalogPath.getParentFile().mkdirs();
					
					var gson = new Gson();
			        // Rewrites the whole file with the current catalog contents.
			        try (FileWriter writer = new FileWriter(catalogPath, StandardCharsets.UTF_8)) {
			            gson.toJson(catalog, SampleProjectCatalog.class, gson.newJsonWriter(writer));
			        }
				}
			}			
		}
		catch (JsonIOException | IOException ex) {
			Activator.logException("Error saving catalog file", ex); //$NON-NLS-1$
		}
	}
	
	/**
	 * Import a new sample project in the workspace
	 * 
	 * @param shell Shell for the import wizard
	 * @param sampleProject Sample project to import
	 * @return the creation status of the project
	 */
	public IStatus importSampleProject(Shell shell, ISampleProject sampleProject) {
		var basePath = getSampleProjectsFolder();
		if (basePath != null) {
			// The catalog location is resolved against the samples folder. Without that folder
			// nothing is imported and CANCEL is returned.
			var zipFilePath = basePath.append(sampleProject.getLocation()).toOSString();
			return SampleProjectImporter.importProject(shell, zipFilePath);
		}
		else
			return Status.CANCEL_STATUS;
	}
}
