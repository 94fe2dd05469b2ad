// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IBuildObject: an element of a managed
// build configuration; its base id is its id without the number a copy gets appended.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();

	String getName();

	String getBaseId();
}
