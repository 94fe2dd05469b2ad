package com.velrator.tools.smartbrowser.sampleproject.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a catalog version and an ordered list of packages. The same package may be added more than
 * once.
 */
public class SampleProjectCatalog {
	private List<SampleProjectPackage> packages;
	private String catalogVersion;

	
	/**
	 * Class constructor.
	 */
	public SampleProjectCatalog() {
		// With this constructor the version stays null.
		this.packages = new ArrayList<>();
	}

	
	/**
	 * Class constructor.
	 * 
	 * @param version The version of this catalog.
	 */
	public SampleProjectCatalog(String version) {
		this.catalogVersion = version;
		this.packages = new ArrayList<>();
	}

	
	/**
	 * Retrieves the version of this catalog.
	 * 
	 * @return A String containing the version of this catalog.
	 */
	public String getVersion() {
		return this.catalogVersion;
	}

	
	/**
	 * Retrieves the list of project packages contained in this catalog.
	 * <p>
	 * Returns a new ArrayList instance, new objects can be added to it without
	 * affecting this catalog but modifying objects in the list modifies the objects
	 * in this catalog.
	 * </p>
	 * 
	 * @return A new ArrayList instance containing all project packages contained in
	 *         this catalog.
	 */
	public List<SampleProjectPackage> getPackages() {
		return new ArrayList<SampleProjectPackage>(this.packages);
	}

	
	/**
	 * Adds a new {@link SampleProjectPackage} to this catalog.
	 * 
	 * @param sampleProjectpackage The {@link SampleProjectPackage} to be added.
	 */
	public void addPackage(SampleProjectPackage sampleProjectpackage) {
		// No null or duplicate check is made. Packages keep the order in which they were added.
		this.packages.add(sampleProjectpackage);
	}

	
	/**
	 * Removes a {@link SampleProjectPackage} from this catalog.
	 * 
	 * @param sampleProjectpackage The {@link SampleProjectPackage} to be removed.
	 */
	public void removePackage(SampleProjectPackage sampleProjectpackage) {
		// The match uses equals. Only the first matching occurrence is removed, and a package not
		// in the list is ignored.
		int index = this.packages.indexOf(sampleProjectpackage);
		if (index >= 0)
			this.packages.remove(index);
	}
}
