/*
 * Posts an asynchronous OSGi event on topic "pinconfigurator/onpinupdate" that carries the updated
 * pin IDs and the configurator's package-view wrapper. postEvent returns early when there is no
 * configurator, its UI is not created, or the pin set is null or empty. It then strips nulls and
 * posts the event through EventAdmin.
 */
package com.velrator.tools.pinconfigurator.event;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class PinUpdateEvent extends Event {

    public PinUpdateEvent(String topic, Map<String, ?> properties) {
        super(topic, properties);
    }

    public static void postEvent(PinConfigurator pincfg, Set<String> pinLst) {
        if (pincfg == null || !pincfg.isUICreated()) {
            return;
        }
		if (pinLst == null || pinLst.isEmpty()) {
			return;
		}
		// Trim null value
		try {
			// Nulls are removed from a copy so the caller's set stays untouched; any exception
			// from the check is logged and the original set is used.
			if (pinLst.contains(null)) {
				pinLst = new HashSet<>(pinLst);
				pinLst.removeIf(Objects::isNull);
			}
		} catch (Exception ignore) {
            PinConfiguratorUtil.logException(ignore);
		}

        // Unlike the highlight event, the set goes into the event without an unmodifiable wrapper.
        Event event = createEvent(pincfg, pinLst);

		BundleContext context = PinConfiguratorUtil.getBundleContext();
		// When no bundle context is available, the event is built but never posted.
		if (context != null) {
			
			ServiceReference<EventAdmin> ref = context.getServiceReference(EventAdmin.class);
			EventAdmin service = context.getService(ref);
			service.postEvent(event);
		}
	}

	private static Event createEvent(PinConfigurator pincfg, Set<String> pinLst) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("PIN_LIST", pinLst);
		properties.put("PACKAGE_VIEW", pincfg.getPackageViewWrapper());
		return new PinUpdateEvent("pinconfigurator/onpinupdate", properties);
	}

}
