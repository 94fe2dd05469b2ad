/*
 * Holds a library component's id, name and ecosystem, each set once by the constructor and read
 * back through getters.
 */
package com.velrator.tools.sc.common.sdm.core.support;

/**
 * Represents a library component
 */
public class SdmLibraryComponent {
	private final String fId;
	private final String fName;
	private final String fEcosystem;
	
	/**
	 * Stores the arguments as given without checks, so any may be null.
	 */
	public SdmLibraryComponent(String id, String name, String ecosystem) {
		this.fId = id;
		this.fName = name;
		this.fEcosystem = ecosystem;
	}

	public String getId() {
		return this.fId;
	}
	
	public String getName() {
		return this.fName;
	}
	
	public String getEcosystem() {
		return this.fEcosystem;
	}
}
