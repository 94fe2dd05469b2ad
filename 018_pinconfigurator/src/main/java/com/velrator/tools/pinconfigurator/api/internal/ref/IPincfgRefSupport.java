package com.velrator.tools.pinconfigurator.api.internal.ref;

import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;

import java.util.Map;

/**
 * Pincfg reference support.
 *
 */
public interface IPincfgRefSupport {

	/**
	 * @return The pincfg reference setting.
	 */
	Map<String, String> getPincfgRefSettings();

	/**
	 * @param item FuncComboItem
	 * @return true if it is ref, otherwise false
	 */
	boolean isRef(FuncComboItem item);

	/**
	 * @param id The unique id of {@link FuncComboItem}
	 * @return true if it is ref, otherwise false
	 */
	boolean isRef(String id);

	/**
	 * @param pinNumber the pin number
	 * @return true if it is unknown ref pin, otherwise false
	 */
	boolean isUnknownRef(String pinNumber);

	/**
	 * @param item FuncComboItem
	 * @return true if it is ref port, otherwise false
	 */
	boolean isRefPort(FuncComboItem item);

	/**
	 * @return true if it is Pincfg Reference support, otherwise false.
	 */
	boolean isSupport();

	/**
	 * Add the listener for {@link IPincfgRefSupport}. If listener is null it is ignored.
	 *
	 * @param listener A new listener
	 */
	void addPincfgRefChangedListener(IPincfgRefListener listener);

	/**
	 * Remove the listener
	 *
	 * @param listener A existing listener
	 */
	void removePincfgRefChangedListener(IPincfgRefListener listener);

	/**
	 * @return The core name which is reference source.
	 */
	String getCoreName();
}
