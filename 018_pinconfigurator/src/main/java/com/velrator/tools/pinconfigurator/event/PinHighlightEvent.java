/*
 * Posts an asynchronous OSGi event on topic "pinconfigurator/onpinhighlight" that carries the pin
 * IDs to highlight and the configurator's package-view wrapper under the keys "PIN_LIST" and
 * "PACKAGE_VIEW". postEvent does nothing unless the configurator exists, its UI is created and the
 * pin set is non-empty. It then strips null entries, builds the event in createEvent and sends it
 * through the EventAdmin service taken from the bundle context.
 */
package com.velrator.tools.pinconfigurator.event;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class PinHighlightEvent extends Event {


    public PinHighlightEvent(String topic, Map<String, ?> properties) {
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
            // Nulls are removed from a copy, so the caller's set is never changed and may be
            // immutable; if contains(null) throws, the error is logged and the original set is
            // posted unchanged.
            if (pinLst.contains(null)) {
                pinLst = new HashSet<>(pinLst);
                pinLst.removeIf(Objects::isNull);
            }
        } catch (Exception ignore) {
            PinConfiguratorUtil.logException(ignore);
        }

		// The set is wrapped as unmodifiable before posting, so event handlers cannot change the
		// pin list.
		Event event = createEvent(pincfg, Collections.unmodifiableSet(pinLst));
		EventAdmin eventAdmin = getEventAdmin();
		eventAdmin.postEvent(event);
	}

	private static Event createEvent(PinConfigurator pincfg, Set<String> pinLst) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("PIN_LIST", pinLst);
		properties.put("PACKAGE_VIEW", pincfg.getPackageViewWrapper());
		return new PinUpdateEvent("pinconfigurator/onpinhighlight", properties);
	}

	private static EventAdmin getEventAdmin() {
		BundleContext context = PinConfiguratorUtil.getBundleContext();
		ServiceReference<EventAdmin> ref = context.getServiceReference(EventAdmin.class);
		EventAdmin service = context.getService(ref);
		return service;
	}

}
