/*
 * Read-only model of a library software component that Jackson fills from a JSON reply through the
 * no-argument constructor and private fields, skipping unknown members; callers see it only
 * through its interface getters.
 */
package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365LibrarySoftwareComponent;
import com.velrator.tools.r365.model.IR365LibrarySoftwareComponentSpecification;

/**
 * R365 library software component, as listed by sysLibSoftwareComponents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class R365LibrarySoftwareComponent implements IR365LibrarySoftwareComponent {
	private String id;
	private String name;
	private String category;
	private R365LibrarySoftwareComponentSpecification[] specifications;

	public R365LibrarySoftwareComponent() {
		// for the JSON mapper
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public IR365LibrarySoftwareComponentSpecification[] getSpecifications() {
		// Returns the array itself, typed as the interface, or null when the reply had no
		// specifications.
		return specifications;
	}
}
