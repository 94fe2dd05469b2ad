/*
 * Plain data that Gson reads and writes through its fields; description and device have no
 * setters, so only the catalog file fills them.
 */
package com.velrator.tools.smartbrowser.sampleproject.catalog;

/**
 * One project of a {@link SampleProjectPackage}: its name, description, device and the location of
 * its archive. Stored in the catalog file with Gson.
 */
public class SampleProjectEntry {
	private String name;
	private String description;
	private String device;
	private String location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getDevice() {
		return device;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
