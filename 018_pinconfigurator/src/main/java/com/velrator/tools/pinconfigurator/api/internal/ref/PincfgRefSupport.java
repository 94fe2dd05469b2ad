package com.velrator.tools.pinconfigurator.api.internal.ref;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pincfg reference support layer.
 *
 */
public class PincfgRefSupport implements IPincfgRefSupport {

	/**
	 * Holds no reference data of its own; the reference is read from the model wrapper on every
	 * call.
	 */
	private PinConfigurator pincfg;

	private Set<IPincfgRefListener> pincfgRefListeners;

	public PincfgRefSupport(PinConfigurator pincfg) {
		// Listeners are notified in registration order, and one added twice is notified once.
		this.pincfgRefListeners = new LinkedHashSet<>();
		this.pincfg = pincfg;
	}

	/**
	 * @return Pincfg Reference
	 */
	public PincfgRef getPincfgRef() {
		return pincfg.getModelWrapper().getPincfgRef();
	}

	/**
	 * Add Pincfg Reference setting.
	 *
	 * @param configurationId The configuration id
	 * @param altId           The AltId of {@link FuncComboItem}
	 */
	public void addPincfgRefSetting(String configurationId, String altId) {
		getPincfgRef().addPincfgRefSetting(configurationId, altId);
	}

	/**
	 * Add Pincfg Reference setting.
	 *
	 * @param pincfgRefSettings The pincfgRefSettings
	 */
	public void addPincfgRefSettings(Map<String, String> pincfgRefSettings) {
		if (pincfgRefSettings == null)
			return;
		pincfgRefSettings.forEach((key, value) -> getPincfgRef().addPincfgRefSetting(key, value));
	}

	@Override
	public Map<String, String> getPincfgRefSettings() {
		return getPincfgRef().getPincfgRefSettings();
	}

	@Override
	public void addPincfgRefChangedListener(IPincfgRefListener pincfgRefListener) {
		if (pincfgRefListener != null)
			this.pincfgRefListeners.add(pincfgRefListener);
	}

	@Override
	public void removePincfgRefChangedListener(IPincfgRefListener pincfgRefListener) {
		this.pincfgRefListeners.remove(pincfgRefListener);
	}

	/**
	 * Notify listener that Pincfg Reference changed.
	 *
	 * @param oldPincfgRefSettings Old pincfg reference settings
	 */
	public void notifyPincfgRefChanged(Map<String, String> oldPincfgRefSettings) {
		// Only a change in the settings map notifies; changes to imported pins, name or core name
		// alone notify no one. The argument must be non-null.
		if (!oldPincfgRefSettings.equals(getPincfgRefSettings())) {
			this.pincfgRefListeners.forEach(listener -> {
				// Each listener receives the current read-only view, not a snapshot.
				listener.pincfgRefChanged(this, getPincfgRefSettings());
			});
		}
	}

	/**
	 * @return The parent pin configurator.
	 */
	public PinConfigurator getParentConfigurator() {
		return this.pincfg;
	}

	@Override
	public boolean isRef(final FuncComboItem item) {
		// Items without a configuration or of type NONE are never references.
		if (item == null || item.getConfiguration() == null || item.getType() == EnumAltType.NONE) {
			return false;
		}
		// Either id is matched against both keys and values of the settings.
		if (isRef(item.getConfiguration().getId()) || isRef(item.getId())) {
			return true;
		}

		// A referenced port among the bound items makes this item a reference as well.
		for (FuncComboItem bindedItem : item.getBindedComboItems()) {
			if (isRefPort(bindedItem)) {
				return true;
			}
		}
		return isRefPort(item);
	}

	@Override
	public boolean isRef(final String id) {
		// The id matches either a configuration id (key) or an alt id (value).
		if (getPincfgRefSettings().containsKey(id) || getPincfgRefSettings().containsValue(id)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isRefPort(final FuncComboItem item) {
		if (isPortComponent(item) && isRefPort(item.getConfiguration().getId())) {
			return true;
		}
		return false;
	}

	/**
	 * @param item The checking FuncComboItem.
	 * @return true if it is Port component, otherwise false.
	 */
	private boolean isPortComponent(final FuncComboItem item) {
		// Precondition: the item's configuration is non-null.
		if (item.getConfiguration().getComponentType() == EnumComponentType.PORT) {
			return true;
		}
		return false;
	}

	/**
	 * @param id The configuration id, "Px"
	 * @return true if it is a referenced port, otherwise false.
	 */
	private boolean isRefPort(String id) {
		for (Map.Entry<String, String> entry : getPincfgRefSettings().entrySet()) {
			final String key = entry.getKey();
			final String value = entry.getValue();

			if (key.equals(id)) {
				return true;
			}
			// Suffix match, not equality: an alt id "ABC_P1" marks port id "P1" as referenced.
			if (value.endsWith(id)) {
				return true;
			}
		}
		// Falls back to imported pins only when no setting matched.
		return isImportedPort(id);
    }

    /**
     * @param id The port id, "Px"
     * @return true if it is Imported port component, otherwise false.
     */
    private boolean isImportedPort(String id) {
        final Map<String, String> importedPins = getPincfgRef().getImportedPins();

        // Skips the pin-number lookup when nothing was imported.
        if (importedPins.isEmpty()) {
            return false;
        }

        // A port id can map to several pin numbers; any imported one marks the port.
        for (String pinNo : pincfg.getAllocator().getModelInfo().getPinNum(id)) {
            if (importedPins.containsKey(pinNo)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Clear Pincfg Reference.
	 */
	public void clean() {
		// Imported pins are kept.
		getPincfgRef().clearPincfgRefSettings();
	}

	@Override
	public boolean isSupport() {
		return pincfg.getModelWrapper().getPinAllocator().getModelInfo().getProjectInfo().isSupportPincfgRef();
	}

	@Override
	public String getCoreName() {
		return getPincfgRef().getCoreName();
	}

	@Override
	public boolean isUnknownRef(String pinNumber) {
		// Only imported pins are consulted, not the settings.
		return getPincfgRef().getImportedPins().containsKey(pinNumber);
	}

	/**
	 * Add the imported pins.
	 *
	 * @param pinNumber   The pin number.
	 * @param functionId  The AltId of {@link FuncComboItem}
	 */
	public void addImportedPins(String pinNumber, String functionId) {
	    getPincfgRef().addImportedPins(pinNumber, functionId);
    }
}
