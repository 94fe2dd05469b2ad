// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.debug.service.IDisassembly.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IDisassembly extends IDsfService {
	interface IDisassemblyDMContext extends IDMContext {
	}
}
