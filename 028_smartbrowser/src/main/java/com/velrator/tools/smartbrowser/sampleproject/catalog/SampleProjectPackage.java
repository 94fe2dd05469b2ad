/*
 * Plain data, filled by Gson or through the setters while a package is scanned; its project list
 * is handed out live and is created on demand.
 */
package com.velrator.tools.smartbrowser.sampleproject.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded sample-code package of a {@link SampleProjectCatalog}: its title, description, the
 * location of its archive and the projects found in it. Stored in the catalog file with Gson.
 */
public class SampleProjectPackage {
	private String title;
	private String description;
	private String location;
	private List<SampleProjectEntry> projects = new ArrayList<>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the projects of this package (the list itself, never null)
	 */
	public List<SampleProjectEntry> getProjects() {
		// A catalog that stores null for the list makes Gson set the field to null, which bypasses
		// the initializer, so the list is recreated here.
		if (projects == null) {
			projects = new ArrayList<>();
		}
		return projects;
	}

	public void addProject(SampleProjectEntry project) {
		// This goes through getProjects, so adding still works after such a null was read.
		getProjects().add(project);
	}
}
