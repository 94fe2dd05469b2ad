package com.velrator.tools.pinconfigurator.ui.event;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Definition of the event for pin update topic.
 *
 */
public class PinUpdateEvent extends Event {

    /**
     * Constructors for child class.
     *
     * @param topic
     *            of the event.
     * @param properties
     *            of the event.
     */
    public PinUpdateEvent(String topic, Map<String, ?> properties) {
        super(topic, properties);
    }

    /**
     * Post the event to event admin with topic
     * {@code pinconfigurator/onpinupdate}.
     *
     * @param pincfg
     *            the {@link PinConfigurator} instance this event should apply.
     * @param pinLst
     *            the list of pin name this event should apply.
     *
     */
    public static void postEvent(PinConfigurator pincfg, Set<String> pinLst) {
        // Nothing is posted for a missing instance, a UI not yet created, or a null or empty pin
        // set.
        if (pincfg == null || !pincfg.isUICreated() || pinLst == null || pinLst.isEmpty()) {
            return;
        }

        try {
            // Null names are removed from a copy, so the caller's set is never changed and is
            // passed on as is when it holds no null.
            if (pinLst.contains(null)) {
                // In case the set is not support remove method, the IE will
                // throw UnsupportedOperationException. So clone the set before
                // remove
                pinLst = new HashSet<String>(pinLst);

                pinLst.removeIf(Objects::isNull);
            }
        } catch (Exception e) {
            // A failure while filtering is only logged, and the event is still posted.
            PinConfiguratorUIUtil.logException(e);
        }

        // The set is passed without a read-only wrapper. Handlers that keep it must copy it.
        Event event = createEvent(pincfg, pinLst);

        BundleContext bundleContext = PinConfiguratorUIUtil.getBundleContext();
        // Without a bundle context the event is silently dropped.
        if (bundleContext != null) {
            // Get Reference to EventAdmin
            ServiceReference<EventAdmin> eventServiceReference = bundleContext.getServiceReference(EventAdmin.class);
            EventAdmin eventAdmin = bundleContext.getService(eventServiceReference);

            eventAdmin.postEvent(event);
        }
    }

    /**
     * PACKAGE_VIEW stays null when the UI instance is not a PinConfiguratorUI. Handlers then skip
     * the event.
     */
    private static Event createEvent(PinConfigurator pincfg, Set<String> pinLst) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("PIN_LIST", pinLst);

        PackageViewWrapper wrapper = null;

        IPinConfiguratorUI uiInstance = pincfg.getUIInstance();
        if (uiInstance instanceof PinConfiguratorUI) {
            PinConfiguratorUI ui = (PinConfiguratorUI) uiInstance;
            wrapper = ui.getPackageViewWrapper();
        }

        properties.put("PACKAGE_VIEW", wrapper);

        Event event = new PinUpdateEvent("pinconfigurator/onpinupdate", properties);
        return event;
    }
}
