package com.velrator.tools.pinconfigurator.api.internal.secure;

import java.util.Map;

/**
 * Interface for secure pin information change listener.
 */
public interface ISecurePinListener {

	/**
	 * Called when secure pin information changes.
	 * 
	 * @param securePinSupport
	 *            - the {@link ISecurePinSupport} that triggers the event.
	 * @param oldSettings
	 *            - the old secure pin settings (configID, selected alt ID)
	 * @param newSettings
	 *            - the new secure pin settings (configID, selected alt ID)
	 * @param oldDependentGenericSettings
	 *            - the old generic pins settings of secure connections
	 * @param newDependentGenericSettings
	 *            - the new generic pins settings of secure connections
	 */
	void securePinChanged(ISecurePinSupport securePinSupport, Map<String, String> oldSettings,
			Map<String, String> newSettings, Map<String, Map<String, String>> oldDependentGenericSettings,
			Map<String, Map<String, String>> newDependentGenericSettings);
}
