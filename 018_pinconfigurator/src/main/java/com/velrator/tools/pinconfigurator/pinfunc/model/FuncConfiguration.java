package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>Java class to access details of a configuration.</p>
 */
public class FuncConfiguration {

	private String id;

	private String name;

	private EnumConfigurationType type;

	/* a pin function of configuration, 'pinFunction' could be null in case the configuration
	 * belongs to a component.*/
	private FuncPin pinFunction;

	/* a parent component of configuration, 'parentComponent' could be null in case the configuration
	 * belongs to a port pin. */
	private PeripheralComponent parentComponent;

	/* Map of all combo items of configuration */
	private Map<String, FuncComboItem> comboItemMap;

	private Dependencies dependencies;

	/**
	 * If "true", the configuration selection is always locked regardless of the setting.
	 */
	private boolean isLockedAlways;

	/**
	 * Not locked by default, with no combo items and no dependencies. Either parentComponent or
	 * pinFunction may be null.
	 */
	public FuncConfiguration(String id, String name, EnumConfigurationType type,
			PeripheralComponent parentComponent, FuncPin pinFunction) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.parentComponent = parentComponent;
		this.pinFunction = pinFunction;
		comboItemMap = new LinkedHashMap<>();
		isLockedAlways = false;
	}

	public final String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * Throws NullPointerException when neither a parent component nor a pin function with a parent
	 * is present.
	 */
	public EnumComponentType getComponentType() {
		return getParentComponent().getType();
	}

	public EnumConfigurationType getConfigurationType() {
		return type;
	}

	/**
	 * A configuration without its own parent reports the parent of its pin function. Null only
	 * when both are missing.
	 */
	public PeripheralComponent getParentComponent() {
		if (parentComponent == null) {
			if (pinFunction != null) {
				return pinFunction.getParent();
			}
		}
		return parentComponent;
	}

	public final FuncPin getPinFunction() {
		return pinFunction;
	}

	public boolean isLockedAlways() {
		return isLockedAlways;
	}

	void setLockedAlways(boolean isLockedAlways) {
		this.isLockedAlways = isLockedAlways;
	}

	public Map<String, FuncComboItem> getComboItemMap() {
		return Collections.unmodifiableMap(comboItemMap);
	}

	void addComboItem(FuncComboItem comboItem) {
		comboItemMap.put(comboItem.getId(), comboItem);
	}

	public final Dependencies getDependencies() {
		return dependencies;
	}

	void setDependencies(Dependencies dependencies) {
		this.dependencies = dependencies;
	}

	/**
	 * Position of the first default item in insertion order. For items A, B (default), C the
	 * result is 1. Returns 0 both when the map is empty and when no item is default, so 0 alone
	 * does not prove item 0 is default.
	 */
	public int getDefaultIndexValue() {
		if (comboItemMap.size() > 0) {
			FuncComboItem[] altArray = comboItemMap.values().toArray(new FuncComboItem[comboItemMap.size()]);
			for (int i = 0; i < altArray.length; i++) {
				if (altArray[i].isDefault()) {
					return i;
				}
			}
		} else {
			return 0;
		}
		return 0;
	}

	/**
	 * Get default combo item value of this configuration.
	 * 
	 * null if there is no default item for this configuration, the default item can be none,
	 * gpio, func or sharing type.
	 * 
	 * @return the default item or null
	 */
	public final FuncComboItem getDefaultItem() {
		// First default item in insertion order. Any later items also marked default are never
		// returned.
		if (comboItemMap != null && comboItemMap.size() > 0) {
			for (FuncComboItem item : comboItemMap.values()) {
				if (item.isDefault()) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Get none type combo item of this configuration.
	 * 
	 * null if there is no none type item for this configuration.
	 * 
	 * @return the first none type item or null
	 */
	public final FuncComboItem getNoneTypeItem() {
		// Like getDefaultItem, returns the first match in insertion order only.
		if (comboItemMap != null && comboItemMap.size() > 0) {
			for (FuncComboItem item : comboItemMap.values()) {
				if (item.getType() == EnumAltType.NONE) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Get gpio combo item of this configuration.
	 * 
	 * null if there is no gpio type item for this configuration.
	 * 
	 * @return FuncComboItem
	 */
	public final FuncComboItem getGPIOTypeItem() {
		if (comboItemMap != null && comboItemMap.size() > 0) {
			for (FuncComboItem item : comboItemMap.values()) {
				if (item.getType() == EnumAltType.GPIO) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Get all shared combo items by given a base combo item.
	 * 
	 * @param comboItem
	 */
	public Set<FuncSharedComboItem> getSharedComboItems(FuncComboItem comboItem) {
		// Returns a new unordered set. For a shared item, it matches shared items whose shared ids
		// include all of the given item's ids, which includes the item itself. For any other item,
		// it matches shared items that list its id.
		Set<FuncSharedComboItem> sharedItems;

		if (comboItem instanceof FuncSharedComboItem) {
			FuncSharedComboItem shareItem = (FuncSharedComboItem) comboItem;
			sharedItems = comboItemMap.values()
					.stream()
					.filter(FuncSharedComboItem.class::isInstance)
					.map(FuncSharedComboItem.class::cast)
					.filter(item -> item.getSharedAltIds().containsAll(shareItem.getSharedAltIds()))
					.collect(Collectors.toSet());
		} else {
			sharedItems = comboItemMap.values()
			          .stream()
			          .filter(FuncSharedComboItem.class::isInstance)
			          .map(FuncSharedComboItem.class::cast)
			          .filter(item -> item.getSharedAltIds().contains(comboItem.getId()))
			          .collect(Collectors.toSet());
		}

		return sharedItems;
	}
}
