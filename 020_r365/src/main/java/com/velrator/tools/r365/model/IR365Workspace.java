/*
 * Workspace with id, name, URL and default flag; the vendor is empty unless an implementation
 * overrides getVendor.
 */
package com.velrator.tools.r365.model;

import java.util.Optional;

public interface IR365Workspace {
	public String getId();
	public String getName();
	public String getUrl();
	public boolean isDefault();

	default Optional<String> getVendor() {
		return Optional.empty();
	}
}
