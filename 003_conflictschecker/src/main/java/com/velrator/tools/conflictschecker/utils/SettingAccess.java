/*
 * Keeps two module-info lists for an Eclipse workspace project in one XML file under the project's
 * .settings folder, going through the shared SessionManager. Each setter loads the current file
 * first and copies the other list into the new data, so writing one list keeps the other. Getters
 * return null when the project name is null or empty, the file path can't be resolved, the file is
 * missing or unreadable, or the requested list is absent.
 */
package com.velrator.tools.conflictschecker.utils;

import com.velrator.tools.conflictschecker.model.IModuleInfo;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class SettingAccess {
	
	public static void setFitModuleInfos(String prjName, List<IModuleInfo> fitModuleInfos){
		if(prjName == null || prjName.equals("")){
			return;
		}
		String filePath = getSerializeFilename(prjName);
		if(filePath==null || filePath.equals("")){
			return;
		}
		SerializeData serData = new SerializeData();
		serData.fitModuleInfos = fitModuleInfos;
		
		SessionManager sm = SessionManager.getInstance();
		// If the old file is missing or fails to parse, the new file is written without the other
		// list.
		SerializeData oldData = sm.load(filePath);
		if(oldData != null){
			serData.cgModuleInfos = oldData.cgModuleInfos;
		}
		// Creates the .settings folder when it is absent, because marshalling to a file inside a
		// missing folder would fail.
		new File(filePath).getParentFile().mkdirs();
		sm.save(serData, filePath);
	}
	
	public static void setCgModuleInfos(String prjName, List<IModuleInfo> cgModuleInfos){
		if(prjName == null || prjName.equals("")){
			return;
		}
		String filePath = getSerializeFilename(prjName);
		if(filePath==null || filePath.equals("")){
			return;
		}
		SerializeData serData = new SerializeData();
		serData.cgModuleInfos = cgModuleInfos;
		
		SessionManager sm = SessionManager.getInstance();
		SerializeData oldData = sm.load(filePath);
		if(oldData != null){
			serData.fitModuleInfos = oldData.fitModuleInfos;
		}
		new File(filePath).getParentFile().mkdirs();
		sm.save(serData, filePath);
	}
	
	public static List<IModuleInfo> getFitModuleInfos(String prjName){
		List<IModuleInfo> result = null;
		if(prjName == null || prjName.equals("")){
			return result;
		}
		
		String filePath = getSerializeFilename(prjName);
		if(filePath==null || filePath.equals("")){
			return result;
		}
		
		SessionManager sm = SessionManager.getInstance();
		SerializeData serData = sm.load(filePath);
		
		if(serData != null){
			if(serData.fitModuleInfos != null)
				result = serData.fitModuleInfos;
		}
		
		return result;
	}
	
	
	public static List<IModuleInfo> getCgModuleInfos(String prjName){
		List<IModuleInfo> result = null;
		if(prjName == null || prjName.equals("")){
			return result;
		}
		
		String filePath = getSerializeFilename(prjName);
		if(filePath==null || filePath.equals("")){
			return result;
		}
		
		SessionManager sm = SessionManager.getInstance();
		SerializeData serData = sm.load(filePath);
		
		if(serData != null){
			if(serData.cgModuleInfos != null)
				result = serData.cgModuleInfos;
		}
		
		return result;
	}
	
	/**
	 * Returns an empty string when the project or its location can't be resolved, and every caller
	 * treats that as a signal to do nothing.
	 */
	private static String getSerializeFilename( String prjName) {
		IProject prj = ResourcesPlugin.getWorkspace().getRoot().getProject(prjName);
		if (prj == null) {
			return "";
		}
		IPath path = prj.getLocation();
		if (path == null) {
			return "";
		}
		String projectLocation = path.toOSString();
		if (projectLocation == null || projectLocation.equals("")) {
			return "";
		}
		
		// A project at /ws/demo gives /ws/demo/.settings/conflictresources.xml; the appended
		// suffix always uses forward slashes, whatever the OS separator.
		projectLocation += "/.settings/conflictresources.xml";
		return projectLocation;
	}
	
}
