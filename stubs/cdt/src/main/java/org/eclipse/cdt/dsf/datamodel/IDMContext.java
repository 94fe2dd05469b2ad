// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.datamodel.IDMContext: a context of a DSF session's
// data model (a process, a thread, ...) with its parent contexts.
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

public interface IDMContext extends IAdaptable {
	String getSessionId();

	IDMContext[] getParents();
}
