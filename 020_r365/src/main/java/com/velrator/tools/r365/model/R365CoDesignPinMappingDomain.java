/*
 * Pin-mapping domains; toString returns the label passed to each constant, such as "Software" for
 * SOFTWARE.
 */
package com.velrator.tools.r365.model;

public enum R365CoDesignPinMappingDomain {
	ECAD("ECAD"),
	SOFTWARE("Software");

	private String domainString;

	private R365CoDesignPinMappingDomain(String domainString) {
		this.domainString = domainString;
	}

	@Override
	public String toString() {
		return this.domainString;
	}
}
