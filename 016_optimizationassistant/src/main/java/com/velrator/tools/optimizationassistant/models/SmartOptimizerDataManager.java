/*
 * Holds ProjectData per project ID in memory and moves one entry at a time to or from an XML file
 * in a given folder. saveData writes the held data through its createXmlElement. loadProjectData
 * parses the file back through ProjectData.createProjectDataFromXml and returns the ID under which
 * callers then look it up with getProjectData.
 */
package com.velrator.tools.optimizationassistant.models;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;

/**
 * Keeps the ProjectData of the projects seen so far, keyed by project ID, and saves or restores
 * one of them as the XML file com.velrator.tools.optimizationassistant.xml in a folder (the
 * project's .settings).
 */
public class SmartOptimizerDataManager {
	public static final String FILE_NAME = "com.velrator.tools.optimizationassistant.xml"; //$NON-NLS-1$

	// key = project ID
	private final Map<String, ProjectData> projectDataMap = new HashMap<>();

	/**
	 * Replaces any data held under the same project ID.
	 */
	public void addProjectData(ProjectData data) {
		projectDataMap.put(data.getProjectId(), data);
	}

	public ProjectData getProjectData(String id) {
		return projectDataMap.get(id);
	}

	/**
	 * Writes the data of the given project ID to the file in location; nothing is written when no
	 * data is held for it.
	 */
	public void saveData(IPath location, String id) {
		ProjectData data = projectDataMap.get(id);
		if (location == null || data == null) {
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(data.createXmlElement(doc));
			File file = location.append(FILE_NAME).toFile();
			// Missing parent folders are created before the transformer opens the file.
			file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			// Any failure, from building the document to writing the file, is printed and
			// swallowed, so callers get no sign that nothing was saved.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file in location and returns the project ID that keys its data. The data read
	 * replaces data already held under that ID only when overwrite is true. Without a readable
	 * file the location itself is the ID (null for a null location), and nothing is held for it.
	 */
	public String loadProjectData(IPath location, boolean overwrite) {
		if (location == null) {
			return null;
		}
		File file = location.append(FILE_NAME).toFile();
		if (file.isFile()) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				ProjectData data = ProjectData.createProjectDataFromXml(doc.getDocumentElement());
				if (data != null) {
					// Without overwrite, data already in memory wins over the file, e.g. changes
					// made since the last load survive a second load of the same folder.
					if (overwrite || !projectDataMap.containsKey(data.getProjectId())) {
						addProjectData(data);
					}
					// The file's ID is returned even when its data was not taken, so the caller
					// reaches whatever data is held under that ID.
					return data.getProjectId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing, unreadable or unparsable file ends here, and getProjectData with this ID
		// returns null unless data was added under it.
		return location.toString();
	}
}
