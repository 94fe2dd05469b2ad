/*
 * Library software component: id, name, category and its specification entries.
 */
package com.velrator.tools.r365.model;

public interface IR365LibrarySoftwareComponent {
	String getId();
	String getName();
	String getCategory();
	IR365LibrarySoftwareComponentSpecification[] getSpecifications();
}
