package com.velrator.tools.pinconfigurator.api.internal.ref;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The class presentation of Pincfg Reference setting.
 *
 */
public class PincfgRef {

	private Map<String, String> pincfgRefSettings;

	private Map<String, String> importedPins;

	private String name;

	private String coreName;

	public PincfgRef() {
		// Every field starts non-null: empty maps and empty names.
		pincfgRefSettings = new HashMap<>();
		importedPins = new HashMap<>();
		name = "";
		coreName = "";
	}

	/**
	 * @return The unmodifiable Pincfg Reference setting.
	 */
	public Map<String, String> getPincfgRefSettings() {
		// Read-only view; later changes through this class remain visible to holders of it.
		return Collections.unmodifiableMap(pincfgRefSettings);
	}

	/**
	 * Clear Pincfg Reference and reference name.
	 */
	public void clearPincfgRefSettings() {
		// Imported pins are not cleared, so a later load adds to the imported pins already
		// present.
		pincfgRefSettings.clear();
		name = "";
		coreName = "";
	}

	/**
	 * Add Pincfg Reference setting item.
	 *
	 * @param configurationId The configuration id
	 * @param altId           The AltId of {@link FuncComboItem}
	 */
	public void addPincfgRefSetting(String configurationId, String altId) {
		// First value wins: a repeated configuration id keeps the earlier alt id.
		pincfgRefSettings.putIfAbsent(configurationId, altId);
	}

	/**
	 * @return The reference name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set reference name.
	 *
	 * @param name The reference name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The reference core name.
	 */
	public String getCoreName() {
		return this.coreName;
	}

	/**
	 * Set reference core name.
	 *
	 * @param coreName The core name.
	 */
	public void setCoreName(String coreName) {
		this.coreName = coreName;
	}

	/**
	 * @return The unmodifiable imported pin setting.
	 */
	public Map<String, String> getImportedPins() {
		return Collections.unmodifiableMap(importedPins);
	}

	/**
	 * Add the imported pins.
	 *
	 * @param pinNumber   The pin number.
	 * @param functionId  The AltId of {@link FuncComboItem}
	 */
	public void addImportedPins(String pinNumber, String functionId) {
	    // Unlike the settings, a repeated pin number replaces the earlier function id.
	    importedPins.put(pinNumber, functionId);
	}
}
