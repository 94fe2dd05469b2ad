package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.model.IR365LibrarySoftwareComponentSpecification;

/**
 * R365 Library SoftwareComponentSpecification
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class R365LibrarySoftwareComponentSpecification implements IR365LibrarySoftwareComponentSpecification {

	/**
	 * JSON property names are fixed by the annotations, so renaming a field does not change the
	 * mapping. Unknown properties are ignored.
	 */
	@JsonProperty("name") //$NON-NLS-1$
	private String name;
	
	@JsonProperty("vendor") //$NON-NLS-1$
	private String vendor;
	
	@JsonProperty("ecosystem")//$NON-NLS-1$
	private String ecosystem;
	
	/**
	 * Default constructor
	 */
	public R365LibrarySoftwareComponentSpecification() {
		// Do nothing
	}

	/**
	 * Get the component name
	 * 
	 * @return name
	 */
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * Get the component vendor
	 * 
	 * @return vendor
	 */
	@Override
	public String getVendor() {
		return this.vendor;
	}

	/**
	 * Get the component ecosystem
	 * 
	 * @return ecosystem
	 */
	@Override
	public String getEcosystem() {
		return this.ecosystem;
	}
}
