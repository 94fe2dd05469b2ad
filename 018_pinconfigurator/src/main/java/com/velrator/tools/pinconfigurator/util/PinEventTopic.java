package com.velrator.tools.pinconfigurator.util;

public class PinEventTopic
{
	/**
	 * Shared prefix that namespaces every topic, e.g. "pinconfigurator/onpinupdate".
	 */
	private static final String PREFIX = "pinconfigurator/"; //$NON-NLS-1$

	/**
	 * Highlight pin.
	 */
	public static final String ON_PIN_HIGHLIGHT = PREFIX + "onpinhighlight"; //$NON-NLS-1$

	/**
	 * Update pin.
	 */
	public static final String ON_PIN_UPDATE = PREFIX + "onpinupdate"; //$NON-NLS-1$

	/**
	 * Handle preference update event.
	 */
	public static final String ON_PREFERENCE_UPDATE = PREFIX + "onpreferenceupdate"; //$NON-NLS-1$

	/**
	 * CONSTRUCTOR.
	 */
	private PinEventTopic()
	{
	}
}
