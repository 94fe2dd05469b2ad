/*
 * Passes pin update notices to the UI event channel, but only when the source is a
 * PinConfigurator.
 */
package com.velrator.tools.pinconfigurator.ui.internal.service;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IUIEventNotifier;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;

import java.util.Set;

/**
 * The IUIEventNotifier implementation for Eclipse UI.
 */
public class EclipseUIEventNotifier implements IUIEventNotifier {

	@Override
	public void postPinUpdateEvent(Object source, Set<String> pinsToUpdate) {
		// Any other source, including null, is dropped and no event is posted.
		if (source instanceof PinConfigurator pincfg) {
			PinUpdateEvent.postEvent(pincfg, pinsToUpdate);
		}
	}

}
