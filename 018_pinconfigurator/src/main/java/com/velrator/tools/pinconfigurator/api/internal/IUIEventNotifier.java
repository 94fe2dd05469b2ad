package com.velrator.tools.pinconfigurator.api.internal;

import java.util.Set;

/**
 * Interface for notifying UI components about pin update events.
 */
public interface IUIEventNotifier {
	 
	/**
	 * Ignores both editor and pins; for callers with no UI to notify.
	 */
	IUIEventNotifier NoOp = (editor, pins) -> {};

	/**
	 * Posts a pin update event to notify listeners of changes to the specified pins.
	 *
	 * @param editor the editor part associated with the pin update
	 * @param pins a set of pin identifiers that have been updated
	 */
	void postPinUpdateEvent(Object editor, Set<String> pins);

}
