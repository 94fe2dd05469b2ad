// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IHoldsOptions.
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	IOption[] getOptions();

	/** The option whose id, or the id of the option it is derived from, is the given id. */
	IOption getOptionBySuperClassId(String id);
}
