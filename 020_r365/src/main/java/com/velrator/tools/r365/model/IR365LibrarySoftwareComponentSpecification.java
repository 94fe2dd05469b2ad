/*
 * One specification of a library software component: name, vendor and ecosystem.
 */
package com.velrator.tools.r365.model;

public interface IR365LibrarySoftwareComponentSpecification {
	String getName();
	String getVendor();
	String getEcosystem();
}
