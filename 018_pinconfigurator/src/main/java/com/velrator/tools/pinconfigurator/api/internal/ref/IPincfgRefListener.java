package com.velrator.tools.pinconfigurator.api.internal.ref;

import java.util.Map;

/**
 * The listener for {@link IPincfgRefSupport}.
 *
 */
public interface IPincfgRefListener {

	/**
	 * Pincfg Reference Changed
	 *
	 * @param pincfgRefSupport The source of change
	 * @param newRef           The latest values
	 */
	void pincfgRefChanged(IPincfgRefSupport pincfgRefSupport, Map<String, String> newRef);
}
