package com.velrator.tools.fitconfigurator.settings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * This class is responsible for the management of settings of R_Configurator from sessions to sessions
 * (session management)
 */
public class SettingAccess {


    /**
	 * INFORMATION: this method is used to save information about FIT project in to XML file.
	 * @param isFitProject: indication of a FIT project or not
	 */
	public static void setFitProject(String prjName, boolean isFitProject ) {
		if((prjName != null) && (!prjName.equals(""))) {
			String filePath = getSerializeFilename(prjName);
			if((filePath != null) && (!filePath.equals(""))) {
			    SerializeData newData = new SerializeData();
                newData.fitProject = isFitProject;                

                SessionManager current = SessionManager.getInstance();
                // The whole file is rewritten on save. The other fields are copied from the
                // current file first, so only fitProject changes and the module lists survive.
                SerializeData oldData = current.load(filePath);
                if(oldData != null) {
                    newData.selectedModules = oldData.selectedModules;
                    newData.installedModules = oldData.installedModules;
                }
                current.save(newData, filePath);			    
			}
		}
	}

    /**
     * INFORMATION: this method is used to get information about FIT project from XML file.
     * @return: indication of a FIT project or not
     */
    public static boolean getFitProject(String prjName) {
        // Stays false when the name, path, file or element is missing.
        boolean ret = false;
        if((prjName != null) && (!prjName.equals(""))) {
            String filePath = getSerializeFilename(prjName);
            if((filePath != null) && (!filePath.equals(""))) {
                SessionManager current = SessionManager.getInstance();
                SerializeData serializeData = current.load(filePath);
                if(serializeData != null) {
                    if(serializeData.fitProject != null) {
                        ret = serializeData.fitProject;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * INFORMATION: this method to save list of installed module names
     *
     * @param installedModules: an information about list of module installed in a project
     */
    public static void setInstalledModules(String prjName, List<String> installedModules) {
        if((prjName != null) && (!prjName.equals(""))) {
            String filePath = getSerializeFilename(prjName);
            if((filePath != null) && (!filePath.equals(""))) {
                SerializeData newData = new SerializeData();
                newData.installedModules = installedModules;

                SessionManager current = SessionManager.getInstance();
                // This uses the same read-then-copy step as setFitProject, so saving the module
                // list keeps the selected modules and the FIT flag.
                SerializeData oldData = current.load(filePath);
                if(oldData != null) {
                    newData.selectedModules = oldData.selectedModules;
                    newData.fitProject = oldData.fitProject;
                }
                current.save(newData, filePath);
            }
        }
    }

    /**
     * INFORMATION: this method is used to get list of installed module names
     *
     * @return : list of installed module names
     */
    public static List<String> getInstalledModules(String prjName) {
        // Returns a new empty list when nothing is stored. Otherwise it returns the list read from
        // the file, not a copy.
        List<String> ret = new ArrayList<String>();
        if((prjName != null) && (!prjName.equals(""))) {
            String filePath = getSerializeFilename(prjName);
            if((filePath != null) && (!filePath.equals(""))) {
                SessionManager current = SessionManager.getInstance();
                SerializeData serializeData = current.load(filePath);
                if(serializeData != null) {
                    if(serializeData.installedModules != null) {
                        ret = serializeData.installedModules;
                    }
                }
            }
        }

        return ret;
    }


	/**
	 * INFORMATION: this method to get the real path of setting file named fitsettings.xml
	 *
	 * @return the path, or an empty string if the project has no location
	 */
	private static String getSerializeFilename(String prjName) {
	    // The settings file always lives under the project's .settings folder.
	    IProject prj = ResourcesPlugin.getWorkspace().getRoot().getProject(prjName);
	    if (prj == null) {
	        return "";
	    }
	    IPath path = prj.getLocation();
	    // A null location gives an empty string, which every caller treats as nothing to read or
	    // write.
	    if(path == null) {
	        return "";
	    }
		String projectLocation = path.toOSString();
		if((projectLocation != null) && (!projectLocation.equals(""))) {
		    // The suffix uses '/' even after an OS-form location, e.g. "C:\ws\demo" becomes
		    // "C:\ws\demo/.settings/fitsettings.xml".
		    projectLocation += "/"+".settings" + "/" + "fitsettings.xml";
		    return projectLocation;
		}
		return "";
	}
}
