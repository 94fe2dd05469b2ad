// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.service.DsfServicesTracker: finds the OSGi services of a
// DSF session.
package org.eclipse.cdt.dsf.service;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class DsfServicesTracker {
	private final BundleContext context;
	private final String sessionId;
	private final List<ServiceReference<?>> used = new ArrayList<>();

	public DsfServicesTracker(BundleContext context, String sessionId) {
		this.context = context;
		this.sessionId = sessionId;
	}

	/** A service of the class registered for the session, else null. */
	public <V> V getService(Class<V> serviceClass) {
		try {
			for (ServiceReference<V> ref : context.getServiceReferences(serviceClass, "(" + IDsfService.PROP_SESSION_ID + "=" + sessionId + ")")) {
				// Each call takes a fresh reference, uncached unlike CDT, and dispose ungets every
				// one.
				used.add(ref);
				return context.getService(ref);
			}
		} catch (InvalidSyntaxException e) {
			// a session id that is no valid filter value has no services
		}
		return null;
	}

	public void dispose() {
		used.forEach(context::ungetService);
		used.clear();
	}
}
