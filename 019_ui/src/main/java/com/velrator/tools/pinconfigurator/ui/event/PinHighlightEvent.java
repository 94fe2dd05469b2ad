package com.velrator.tools.pinconfigurator.ui.event;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;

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

/**
 * Definition of the event for pin highlight topic.
 *
 */
public class PinHighlightEvent extends Event {

    /**
     * Constructors for child class.
     *
     * @param topic
     *            of the event.
     * @param properties
     *            of the event.
     */
    public PinHighlightEvent(String topic, Map<String, ?> properties) {
        super(topic, properties);
    }

    /**
     * Post the event to event admin with topic
     * {@code pinconfigurator/onpinhighlight}.
     *
     * @param pincfg
     *            the {@link PinConfigurator} instance this event should apply.
     * @param pinLst
     *            the list of pin name this event should apply.
     *
     */
    public static void postEvent(PinConfigurator pincfg, Set<String> pinLst) {
        // Nothing is posted when there is no instance, its UI is not created yet, or the pin set
        // is null or empty, so handlers never receive an empty PIN_LIST.
        if (pincfg == null || !pincfg.isUICreated() || pinLst == null || (pinLst.isEmpty())) {
            return;
        }

        try {
            // Null names are dropped so handlers can call equals on every entry. The copy is made
            // only when a null is present; otherwise the caller's set itself is used.
            if (pinLst.contains(null)) {
                // In case the set is not support remove method, the IE will
                // throw UnsupportedOperationException. So clone the set before
                // remove
                pinLst = new HashSet<String>(pinLst);

                pinLst.removeIf(Objects::isNull);
            }
        } catch (Exception e) {
            // A failure while filtering is only logged, and the event is still posted with the set
            // pinLst holds at that point.
            PinConfiguratorUIUtil.logException(e);
        }
        // Handlers get a read-only view, because the set travels with an asynchronously delivered
        // event.
        Event event = createEvent(pincfg, Collections.unmodifiableSet(pinLst));

        EventAdmin eventAdmin = getEventAdmin();
        eventAdmin.postEvent(event);
    }

    /**
     * PACKAGE_VIEW is null when the UI instance is not a PinConfiguratorUI. The handler then
     * ignores the event.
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

        Event event = new PinUpdateEvent("pinconfigurator/onpinhighlight", properties);
        return event;
    }

    /**
     * Looks up the EventAdmin service through the UI bundle's context on every post.
     */
    private static EventAdmin getEventAdmin() {
        BundleContext bundleContext = PinConfiguratorUIUtil.getBundleContext();

        ServiceReference<EventAdmin> eventServiceReference = bundleContext.getServiceReference(EventAdmin.class);
        EventAdmin eventAdmin = bundleContext.getService(eventServiceReference);
        return eventAdmin;
    }
}
