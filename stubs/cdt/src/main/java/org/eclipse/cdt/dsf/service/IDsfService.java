// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.service.IDsfService: a DSF service, an OSGi service
// registered with the property PROP_SESSION_ID of its session.
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;

public interface IDsfService {
	String PROP_SESSION_ID = "org.eclipse.cdt.dsf.session_id";

	DsfExecutor getExecutor();
}
