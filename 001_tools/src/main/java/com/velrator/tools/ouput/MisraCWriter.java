package com.velrator.tools.ouput;

import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.FileUtils;
import com.velrator.tools.misrac.Messages;
import com.velrator.tools.misrac.MisraCConstants;
import com.velrator.tools.misrac.Violation;
import com.velrator.tools.misrac.controllers.MisraCSettingController;
import com.velrator.tools.misrac.controllers.SettingOptionBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The output file path is built from the project's disk location, the active build configuration
 * name and, per setting, the source file's folder.
 */
public class MisraCWriter implements IMisraCWriter {
	/*the kind of file will be created*/
	private String kind;
	/*format of output file*/
	private String format;
	/*project need to check*/
	private IProject project;
	/*name of file need to check*/
	private String fileNeedToCheck;
	
	/**
	 * This method auto call when create new object which its type is MisraCWriter
	 * @param selectedKindOfFile kind of file need to create
	 * @param selectedFormatOfFile format of output file
	 * @param project project need to check
	 * */
	public MisraCWriter(final String selectedKindOfFile, final String selectedFormatOfFile, final IProject project) {
		kind = selectedKindOfFile;
		format = selectedFormatOfFile;
		this.project = project;
	} 
	
	/**
	 * This method used for write list of violations to file.
	 * @param violationList list of violations need to write to the file
	 * @param file source file
	 * */
	@Override
	public void reportViolationToFile(final List<Violation> violationList, final File file) {
		// If kind, format or project is null, nothing is written and nothing is logged.
		if (kind != null && format != null && project != null) {
			// Every output file is placed under the project's folder on disk.
			File projectFolder = project.getLocation().toFile(); 
			try {
				/*get path name of the file will be created*/
				String fileName = getPathToSaveFile(projectFolder, file);
				/*open file base on file format*/
				if(format.equalsIgnoreCase(Messages.MisraCPropertyPage_TXTFiles)) {
					// Both writers open the file in append mode, so each run adds a new
					// date-stamped block instead of replacing the file. Any format other than TXT
					// is written as CSV.
					writeToTXTFile(violationList, fileName);
				} else {
					writeToCSVFile(violationList, fileName);
				}
			} catch (CoreException e) {
		        // A failure to build the output path is only logged, and no file is written.
		        Activator.logError(e.getMessage(), e);
			}
		}
	}

	/**
	 * This method used for get path name of output file
	 * @param projectFolder location of project which need to check
	 * @param file source file
	 * @throws CoreException
	 * @return Path name of file will create
	 */
	private String getPathToSaveFile(final File projectFolder, File file) throws CoreException {
		/*get active build configuration of project which need to check*/
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(this.project, true);
		ICConfigurationDescription config = projectDescription.getActiveConfiguration();
		/*create path name of the file will be created*/
		StringBuilder path = new StringBuilder();
		// Example: a project at /ws/app with config Debug and source src/main.c, saved per source
		// file, gives /ws/app/Debug/src/<output name>.
		path.append(projectFolder.toString()).append(MisraCConstants.FILE_SEPARATOR).append(config.getName());

		SettingOptionBuilder options = MisraCSettingController.getInstance().getSettings(this.project);
		/* if need to create one file for each source file, path must be contain relative path from source file to project */
		IPath pathInProject = null;
		// The subfolder depends on the project's save-to-file setting, while the file name depends
		// on kind. The two are checked separately.
		if (options.getSaveToFile().equalsIgnoreCase(Messages.MisraCPropertyPage_EachSourceFile)) {
			// In case of an external file, file is found using it's absolute path
			if(file != null && !file.isAbsolute()) {
				path.append(MisraCConstants.FILE_SEPARATOR);
				path.append(FileUtils.relativizeFile(projectFolder, file.getParentFile()));
			} else {
				try {
					// If no resource matches, no subfolder is added and the output goes directly
					// into the configuration folder.
					pathInProject = getResourcePathInProject(this.project, file);
					if(pathInProject != null) {
						// Example: a parent folder /app/src relative to the project path /app
						// gives src. A file in the project root gives an empty segment.
						path.append(MisraCConstants.FILE_SEPARATOR).append(pathInProject.makeRelativeTo(this.project.getFullPath()).toString());
					}
				} catch (CoreException e) {
					Activator.logError(e.toString(), e);
				}
			}
		}
		/*create all directory*/
		createLocationContainOutput(path.toString());
		/*append name of output file*/
		path.append(MisraCConstants.FILE_SEPARATOR).append(generateNameOfOutputFile());
		return path.toString();
	}

	/**
	 * Depth-first search that returns the parent folder path of the first member whose disk
	 * location equals the given file, or null. Only folders are descended into.
	 */
	private IPath getResourcePathInProject(IResource source, File resourceAbsolutePath) throws CoreException {
		/*Get all members of the resource*/
		IResource[] sources = getAllMembersFromResource(source);
		
		/* loop though all the members */
		for(IResource src : sources) {
			/* if a folder, recursively call the function again  */
			if(src != null && src.getType() == IResource.FOLDER) {
				IPath path = getResourcePathInProject(src, resourceAbsolutePath);
				if(path != null) {
					return path;
				}
			} else if(src != null && src.getLocation() != null && src.getLocation().toFile().equals(resourceAbsolutePath)) {
				// For a file directly under the project, this is the project's own path.
				return src.getParent().getFullPath();
			}
		} 
		
		return null;
	}
			
	/**
	 * Non-containers, and containers whose members cannot be read, yield an empty array, which
	 * ends the recursion.
	 */
	private IResource[] getAllMembersFromResource(IResource source) {
		if (source instanceof IContainer) {
			try {
					return ((IContainer) source).members();
			} catch (CoreException e) {
				Activator.logError(e.toString(), e);
			}
		} 
		return new IResource[0];
	}
	
	/**
	 * This method used for set name of source file which is used in name of output file
	 * @param fileNeedToCheck string which presents name of source file to check
	 * */ 	
	@Override
	public void setFileNeedToCheck(final String fileNeedToCheck) {
		// This value is used only when kind selects one file per source. If it is unset, the name
		// contains "null".
		this.fileNeedToCheck = fileNeedToCheck;
	}
	
	/**
	 * This method used for write list of violations to CSV file.
	 * @param violationList list of violations need to write to the file
	 * @param fileName name of file will be created to contain information of violations
	 * */
	private void writeToCSVFile(List<Violation> violationList, String fileName) throws CoreException {
		/*write violations information to file*/
		try (	
				FileWriter fstream = new FileWriter(fileName, true);
				PrintWriter out = new PrintWriter(fstream);
		    ) 
		{ 
			/*write current date time*/
			out.println(getHeader());
			
			/*write file header*/
			out.println(Messages.MisraCWriter_CSVFileHeader);
			
			/*write violations information to file*/
			writeViolationListToCSVFile(violationList, out);
			
		} catch (IOException e) {
			/*log error*/
			Activator.logError(e.toString(), e);
		}			
	}
	
	/**
	 * This method used for create output directory which contain check result
	 * @param path name of directory will be created
	 * */
	private void createLocationContainOutput(final String path) {
		File fileDirectory = new File(path);
		// The result is ignored. If the directories cannot be created, opening the writer fails
		// and that IOException is logged.
		fileDirectory.mkdirs();
	}
	
	/**
	 * This method used for write violations information to file
	 * @param violationList list of violations need to write to the file
	 * @param out output stream of the file
	 * */ 
	private void writeViolationListToCSVFile(final List<Violation> violationList, final PrintWriter out) {
		for(Violation violation : violationList) {
			String filePathOfViolation = getFilePathOfViolation(violation);
			// A non-null message is wrapped in MisraCWriter_Colon on both sides. A null message or
			// file passes null to the format.
			String output = String.format(
					Messages.MisraCWriter_CSVFileFormat, 
					(violation.getMessage() != null ? Messages.MisraCWriter_Colon + violation.getMessage() + Messages.MisraCWriter_Colon : null), 
					(violation.getFile() != null ? violation.getFile().getName() : null), 
					filePathOfViolation,
					violation.getLineNumber());
			out.println(output); 
		}
	}

	/**
	 * This method used for get current date, time from computer
	 * @return string present date, time
	 * */
	private String getHeader() {
		DateFormat dateFormat = new SimpleDateFormat(Messages.MisraCWriter_DateTimeFormat);
		return dateFormat.format(new Date());
	}
	
	/**
	 * This method used for write list of violations to text file.
	 * @param violationList list of violations need to write to the file
	 * @param fileName name of file will be created to contain information of violations
	 * */
	private void writeToTXTFile(List<Violation> violationList, String fileName) throws CoreException {
		/*write violations information to file*/
		try (	
				FileWriter fstream = new FileWriter(fileName, true);
				PrintWriter out = new PrintWriter(fstream);
		    ) 
		{ 
			/*write current date time*/
			out.println(getHeader());
			
			/*write violations information to file*/
			writeViolationListToTXTFile(violationList, out);
			
		} catch (Exception e) {
			/*log error*/
			Activator.logError(e.getMessage(), e);
		}			
	}

	/**
	 * This method used for write violations information to text file
	 * @param violationList list of violations need to write to the file
	 * @param out output stream of the file
	 * */ 
	private void writeViolationListToTXTFile(List<Violation> violationList, PrintWriter out) {
		for(Violation violation : violationList) {
			/*get the path of the violation*/
			String filePathOfViolation = getFilePathOfViolation(violation);
			/*write each violation to text file*/
			out.println(Messages.MisraCWriter_Description + (violation.getMessage() != null ? violation.getMessage() : null));
			// A violation without a file prints "null" as its resource name.
			out.println(Messages.MisraCWriter_Resource + (violation.getFile() != null ? violation.getFile().getName() : null));
			out.println(Messages.MisraCWriter_Path + filePathOfViolation);
			out.println(Messages.MisraCWriter_Location + String.valueOf(violation.getLineNumber()));
			out.println();
		}
	}

	/**
	 * This method used for get path of violation
	 * @param violation violation whose path is needed
	 * @return path of violation
	 * */
	private String getFilePathOfViolation(Violation violation) {
		// For an absolute file, only its parent directory is reported. Otherwise the project name
		// and the relative parent (empty if there is none) are formatted together.
		if(violation.getFile() != null && violation.getFile().isAbsolute()) {
			return violation.getFile().getParent();
		} else {
		return String.format(Messages.MisraCWriter_FilePathOfViolationFormat, 
			(violation.getProject() != null ? violation.getProject().getName() : null),
			(violation.getFile() != null && violation.getFile().getParent() != null ? violation.getFile().getParent() : ""));
		}
	} 
	
	/**
	 * This method used for get name of output file
	 * @return name of output file. 
	 * */
	private String generateNameOfOutputFile() {
		// A kind matching neither option leaves the name null, so the path ends in "null".
		String fileName = null;		
		if(kind.equalsIgnoreCase(Messages.MisraCPropertyPage_EachSourceFile)) {
			fileName = getEachSourceFileOutputName();
		} else if (kind.equalsIgnoreCase(Messages.MisraCPropertyPage_OneFile)) {
			fileName = getOneFileOutputName();
		}
		return fileName;
	}
	
	/**
	 * This method used for get name of output for one source file
	 * @return name of output file. 
	 * */
	private String getEachSourceFileOutputName() {	
		String fileName;
		if(format.equalsIgnoreCase(Messages.MisraCPropertyPage_TXTFiles)) {
			fileName = new StringBuilder(Messages.MisraCWriter_MISRA_C_FILE)
					.append(fileNeedToCheck)
					.append(Messages.MisraCWriter_TXT)
					.toString();	
		} else {
			fileName = new StringBuilder(Messages.MisraCWriter_MISRA_C_FILE)
					.append(fileNeedToCheck)
					.append(Messages.MisraCWriter_CSV_FILE)
					.toString();
		}
		return fileName;
	}
	
	/**
	 * This method used for get name of output file
	 * @return name of output file. 
	 * */
	private String getOneFileOutputName() {
		// The project's folder name on disk is used, which can differ from the project name.
		String fileName;
		if(format.equalsIgnoreCase(Messages.MisraCPropertyPage_TXTFiles)) {
			fileName = new StringBuilder(Messages.MisraCWriter_MISRA_C_FILE)
					.append(project.getLocation().toFile().getName())
					.append(Messages.MisraCWriter_TXT)
					.toString();	
		} else {
			fileName = new StringBuilder(Messages.MisraCWriter_MISRA_C_FILE)
					.append(project.getLocation().toFile().getName())
					.append(Messages.MisraCWriter_CSV_FILE)
					.toString();
		}
		return fileName;
	}
}
