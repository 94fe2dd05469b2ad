// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.debug.service.command.ICommandControlService: the DSF
// service that talks to the debugger; its context is the root of the session's contexts.
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface ICommandControlService extends IDsfService {
	interface ICommandControlDMContext extends IDMContext {
	}

	ICommandControlDMContext getContext();
}
