/*
 * Wraps OSGi EventAdmin to publish a topic-only event with an empty property map, either
 * asynchronously with postEvent or synchronously with sendEvent.
 */
package com.velrator.tools.pinconfigurator.ui.preferencepage;

import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Define the PreferenceUpdate event propagate.
 *
 */
public class PreferenceUpdateEvent extends Event {

    private PreferenceUpdateEvent(final String topic, final Map<String, ?> properties) {
        super(topic, properties);
    }

    public static void postEvent(final String topic) {

        Event event = createEvent(topic);
        PreferenceUpdateEvent.getEventAdmin().postEvent(event);
    }

    /**
     * Returns only after the handlers subscribed to the topic have been called.
     */
    public static void sendEvent(final String topic) {
        final Event event = createEvent(topic);
        getEventAdmin().sendEvent(event);
    }

    private static Event createEvent(final String topic) {

        // Handlers get no properties, only the topic.
        final Map<String, Object> properties = new HashMap<>();
        return new PreferenceUpdateEvent(topic, properties);
    }

    /**
     * Looks up the EventAdmin service from the UI bundle's context on every call rather than
     * keeping a reference.
     */
    private static EventAdmin getEventAdmin() {

        final BundleContext context = PinConfiguratorUIUtil.getBundleContext();
        final ServiceReference<EventAdmin> ref = context.getServiceReference(EventAdmin.class);
        return context.getService(ref);
    }

}
