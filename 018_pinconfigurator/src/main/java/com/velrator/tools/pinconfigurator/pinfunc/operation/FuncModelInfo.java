package com.velrator.tools.pinconfigurator.pinfunc.operation;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependency;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumDependenciesOperator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelSettingUtil;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.ModelInfoBase;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;
import com.velrator.tools.pinconfigurator.util.SeverityLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.eclipse.core.runtime.Adapters;

/**
 * Answers model queries (editability, visibility, connection sets, security) against the pin
 * configuration setting that is currently active.
 */
public class FuncModelInfo extends ModelInfoBase {
	
	public FuncModelInfo(PinMappings pinMappings) {
		super(pinMappings);
	}
	
	/**
	 * Looked up on every call, so results follow whichever configuration setting the
	 * PinConfigurator instance currently holds.
	 */
	private PinConfigurationSetting getConfigSetting() {
		return PinConfigurator.getInstance(this).getModelWrapper().getPinConfigSet();
	}
	
	/**
	 * Checks whether the given FuncConfiguration is editable.
	 *
	 * This method evaluates the editability of the configuration based on several criteria:
	 * - If the configuration is locked always, it is not editable.
	 * - If the configuration is a port, it is not editable.
	 * - If a function model setting locked the configuration, it is not editable.
	 * - It considers dependencies and connection sets to determine editability.
	 *
	 * @param config The FuncConfiguration to check for editability.
	 * @return true if the configuration is editable, false otherwise.
	 */
	public boolean judgeEditableConfiguration(FuncConfiguration config) {
		return judgeEditableConfiguration(config, getConfigSetting().getSelectedPinConfig().getName());
	}
	
	/**
	 * Checks whether the given FuncConfiguration is editable.
	 * This method evaluates the editability of the configuration based on several criteria:
	 * - If the configuration is locked always, it is not editable.
	 * - If the configuration is a port, it is not editable.
	 * - If a function model setting locked the configuration, it is not editable.
	 * - It considers dependencies and connection sets to determine editability.
	 * @param config The FuncConfiguration to check for editability.
	 * @param pinCfgName The name of the pin configuration to use.
	 * @return true if the configuration is editable, false otherwise.
	 */
	public boolean judgeEditableConfiguration(FuncConfiguration config, String pinCfgName) {
		// A port configuration that has a pin function is never editable, whatever the lock
		// settings say.
		boolean isPort = EnumComponentType.PORT.equals(config.getComponentType());
		if (config.isLockedAlways() || (config.getPinFunction() != null && isPort)) {
			return false;
		}
		// Locks are read from the named pin configuration, not always from the selected one.
		PinfuncModelSetting setting = getConfigSetting().getPinConfig(pinCfgName).getPinfuncModelSetting();
		if(config.getPinFunction() != null && setting.getFuncPinSetting(config.getPinFunction().getId()) != null)
		{
			FuncPinSetting fpinSetting = setting.getFuncPinSetting(config.getPinFunction().getId());
			if (fpinSetting.isLocked()) {
				return false;
			}
		}
		return isEditableByDependencyAndConnectionSet(config);
	}
		

	/**
	 * Checks whether the given FuncConfiguration is temporarily locked.
	 * This method evaluates the configuration based on several criteria:
	 * - If the configuration's parent component type is a port and it is not a GPIO mode.
	 * - It checks if any combo items are selected and if they have locking references.
	 * - It determines if the locking references are applicable to the current operation mode.
	 *
	 * @param config The FuncConfiguration to check.
	 * @return true if the configuration is temporarily locked, false otherwise.
	 */
	public boolean isConfigurationtTempLocked(FuncConfiguration config) {
		PeripheralComponent component = config.getParentComponent();
		String id = config.getId();

		// Only port configurations can be temp-locked, and never the one whose id ends in
		// "gpio_mode".
		if (id.endsWith("gpio_mode") || !EnumComponentType.PORT.equals(component.getType())) {
			return false;
		}
		
		PinfuncModelSetting setting = getConfigSetting().getPinConfig(getConfigSetting().getSelectedPinConfig().getName()).getPinfuncModelSetting();

		// Gathers every selected combo item across all pins of this port component.
		List<FuncComboItem> candidateItems = component.getPinMap().values().stream()
															.flatMap(fpin -> fpin.getConfMap().values().stream())
															.flatMap(con -> con.getComboItemMap().values().stream())
															.filter(item -> setting.getSetting(item.getId()).isSelected())
															.collect(Collectors.toCollection(ArrayList::new));

		for (FuncComboItem item : candidateItems) {
			// The operation mode comes from the component of the first bound item; with no bound
			// item the mode is the empty string.
			PeripheralComponent com = item.getBindedComboItems().stream()
													.findFirst()
													.map(FuncComboItem::getConfiguration)
													.map(FuncConfiguration::getParentComponent)
													.orElse(null);
			FuncComboItem opModeItem = (com != null)?setting.getCurrentMode(com):null;
			String opMode = (opModeItem != null)?opModeItem.getName():"";
													
			List<Reference> rawPortConfigSetRefs = item.getRefList().stream()
																	.filter(ref -> getPortConfigSet(ref.getRefId()) != null)
																	.filter(Reference::isLockConfig)
																	.toList();
			
			// References tied to the current operation mode win. Only when none match are
			// references without an operation mode used.
			List<Reference> portConfigSetRefs = rawPortConfigSetRefs.stream()
																	.filter(ref -> opMode.equals(ref.getOpModeRef()))
																	.toList();
			
			if (portConfigSetRefs.isEmpty()) {
				portConfigSetRefs = rawPortConfigSetRefs.stream()
														.filter(ref -> ref.getOpModeRef() == null)
														.toList();
			}
			
			for (Reference ref : portConfigSetRefs) {
				for (Reference altRef : getPortConfigSet(ref.getRefId()).getAltRef()) {
					String refid = altRef.getRefId().replace("@port_id", item.getConfiguration().getPinFunction().getId());
					FuncComboItem itemToCheck = getComboItem(refid);
					if (itemToCheck != null && itemToCheck.getConfiguration().getId().equals(config.getId())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Determines if the given configuration is editable based on dependencies and connection sets.
	 *
	 * @param config The FuncConfiguration to check.
	 * @return true if the configuration is editable, false otherwise.
	 */
	private boolean isEditableByDependencyAndConnectionSet(FuncConfiguration config) {
		// Dependencies take precedence. Connection-set locking is only consulted when the
		// configuration has no dependency.
		boolean isEditable = true;
		
		boolean hasDependency = (config.getDependencies() != null && !config.getDependencies().getDependency().isEmpty()) ? true : false;
		final List<FuncConnectionSet> referedConnectionSets = getWasReferencedByConnecionSet(config.getId());
		boolean canBeLockedByConnectionSet = !referedConnectionSets.isEmpty();
		
		if (hasDependency) {
			isEditable = isSatisfyDependencies(config.getDependencies());
		} else if(comboItemIsLockingByConnectionSet(config) != null) {
			isEditable = false;
		} else if (canBeLockedByConnectionSet) {
			for (FuncConnectionSet connectionSet : referedConnectionSets) {
				if (isConnectionSetPresenting(connectionSet)) {
					// Only the first presenting connection set decides
					isEditable = !connectionSet.isLock();
					break;
				}
			}
		}
		return isEditable;
	}
	
	
	/**
	 * check that current FuncConfiguration is satisfying dependencies parameter
	 * @param dependencies - The dependencies parameter
	 * @return TRUE:  if satisfy dependencies parameters
	 *         FALSE: if not satisfy dependencies parameters
	 */
	public boolean isSatisfyDependencies(Dependencies dependencies) {
		// Dependencies whose alt reference has no setting are ignored. If all of them are ignored,
		// or the list is empty, the result is false. Example: OR over [false, true] gives true,
		// AND gives false.
		BinaryOperator<Boolean> accumulator;
		EnumDependenciesOperator operator = dependencies.getOperator();

        if (operator == EnumDependenciesOperator.OR) {
            // Use logical OR (||) for EnumDependenciesOperator.OR
            accumulator = (b1, b2) -> b1 || b2;
        } else {
            // Use logical AND (&&) for other operators
            accumulator = (b1, b2) -> b1 && b2;
        }
        
        return dependencies.getDependency().stream()
        				   .map(depend -> getConfigSetting().getComboItemSetting(depend.getAltRef()))
        				   .filter(Objects::nonNull)
        				   .map(FuncComboItemSetting::isSelected)
        				   .reduce(accumulator)
        				   .orElse(false);
	}
	
	/**
	 * Check that there is any item on this config is refered by a connection set. If this connection set is lock, this item will be lock.
	 * @return item that locking its selection, if not, will be null
	 */
	public FuncComboItem comboItemIsLockingByConnectionSet(FuncConfiguration configuration) {
		// Returns the first item, in map order, referenced by a presenting connection set that is
		// locked.
		if (configuration.getComboItemMap().isEmpty()) {
			return null;
		}
		
		for (FuncComboItem item : configuration.getComboItemMap().values()) {
			List<FuncConnectionSet> subReferedConnectionSets = getWasReferencedByConnecionSet(item.getId());
			for (FuncConnectionSet subConnectionSet : subReferedConnectionSets) {
				if (isConnectionSetPresenting(subConnectionSet)) {
					if (subConnectionSet.isLock()) {
						return item;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Determines whether a given connection set is presenting.
	 *
	 * @param connectionSet The FuncConnectionSet to check.
	 * @return true if the connection set is presenting, false otherwise.
	 */
	public boolean isConnectionSetPresenting(FuncConnectionSet connectionSet) {
		// A set presents when any combo item mapped to it in connectionSetToAltUsingMap is
		// selected. Otherwise the check moves to the parent, and ends as false once there is no
		// parent.
		if (connectionSet == null) {
			return false;
		}
		
		if (connectionSetToAltUsingMap.containsKey(connectionSet.getId())) {
			for(FuncComboItem comboItem : connectionSetToAltUsingMap.get(connectionSet.getId())) {
				FuncComboItemSetting itemSetting = getConfigSetting().getComboItemSetting(comboItem.getId());
				if (itemSetting.isSelected()) {
					return true;
				}
			}
			// Fall back to the parent connection set
			return isConnectionSetPresenting(connectionSet.getParent());
		} else {
			// Fall back to the parent connection set
			return isConnectionSetPresenting(connectionSet.getParent());
		}
	}
	
	
	/**
	 * confirm item need to hide no yet
	 * 
	 * @param comboItem - The given FuncComboItem.
	 * @return  true: if item need to hide
	 *          false: if item does not need to hide
	 */
	public boolean isShouldHideItem(FuncComboItem comboItem) {
		// Without dependencies an item is always shown.
		boolean hasDependency = (comboItem.getDependencies() != null && !comboItem.getDependencies().getDependency().isEmpty()) ? true : false;
		if (!hasDependency) {
			return false;
		}
		List<Dependency> dependencies = comboItem.getDependencies().getDependency();
		boolean isSatisfy = false;
		
		// References with no setting are skipped. With AND (or any non-OR operator), the item is
		// hidden if any referenced item is unselected. With OR, any selected reference shows it.
		// If every reference is unknown, the item stays visible.
		for (int i = 0; i < dependencies.size(); i++) {
			final FuncComboItemSetting checkingAlt = getConfigSetting().getComboItemSetting(dependencies.get(i).getAltRef());
			if (checkingAlt != null) {
				final boolean isAltSelected = checkingAlt.isSelected();
				if (!isAltSelected) {
					isSatisfy = true;
				} else {
					EnumDependenciesOperator operator = comboItem.getDependencies().getOperator();
					if(operator == EnumDependenciesOperator.OR) {
						return false;
					}
				}
			}
		}
		
		return isSatisfy;
	}
	
	
	/**
	 * Gets the list of connection sets that a reference ID refers to.
	 *
	 * @param referId The reference ID to check.
	 * @return A list of FuncConnectionSet objects that refer to the given reference ID.
	 */
	public List<FuncConnectionSet> getWasReferencedByConnecionSet(String referId) {
		// Only Reference elements are compared. A set is added once per matching reference, so it
		// can appear more than once.
		List<FuncConnectionSet> connectionSetList = new ArrayList<>();
		
		for(Map.Entry<String, FuncConnectionSet> entry : connectionSetMap.entrySet()) {
			FuncConnectionSet connectionSet = entry.getValue();
			
			for (JAXBElement<?> element : connectionSet.getAltRefOrConfigRefOrConnectionRef() ) {
	    		if (element.getDeclaredType() == Reference.class) {
	    			Reference reference = (Reference)element.getValue();
	    			if (referId.equals(reference.getRefId())) {
	    				connectionSetList.add(connectionSet);
	    			}
	    		}
	    	}
		}
		
		return connectionSetList;
	}
	
	/**
	 * Gets the selected index of the combo item at UI for a given configuration.
	 *
	 * @param configuration The FuncConfiguration to check.
	 * @return The index of the selected combo item at UI.
	 */
	public int getSelectedIndexForUI(FuncConfiguration configuration) {
		// The index is found by name in the visible list. If nothing is selected or the selection
		// is hidden, the configuration's default index is used.
		FuncComboItem realSelectedItem = getConfigSetting().getFuncModelSetting().getcurrentSelectionItem(configuration).getKey();
		if (realSelectedItem == null) {
			return configuration.getDefaultIndexValue();
		}
		int index = 0;
		List<FuncComboItem> displayItems = getDisplayComboItemList(configuration);
		for (FuncComboItem item : displayItems) {
			if (item.getName().equals(realSelectedItem.getName())) {
				return index;
			}
			index++;
		}
		return configuration.getDefaultIndexValue();
	}
	
	/**
	 * Gets the list of combo items to display for a given configuration.
	 *
	 * @param configuration The FuncConfiguration to check.
	 * @return A list of FuncComboItem objects to display.
	 */
	public List<FuncComboItem> getDisplayComboItemList(FuncConfiguration configuration) {
		// Hidden items are left out, and the remaining items keep the combo item map's iteration
		// order.
		Collection<FuncComboItem> items = configuration.getComboItemMap().values();
		List<String> itemStrings = new ArrayList<>();
		ArrayList<FuncComboItem> showingItemArray = new ArrayList<>();
		items.forEach(item -> {
			if (!isShouldHideItem(item)) {
				showingItemArray.add(item);
				itemStrings.add(item.getName());
			}
		});
		
		List<String> comboItem = itemStrings.stream().distinct().collect(Collectors.toList());
		showingItemArray.removeIf(alt -> comboItem.indexOf(alt.getName()) != comboItem.lastIndexOf(alt.getName()));
		return showingItemArray;
	}
	
	
	/**
	 * Among visible items whose setting has no error, the default item wins. Otherwise the first
	 * such item in map order is returned, or null if none qualifies.
	 */
	public FuncComboItem getFirstAvailableItem(FuncConfiguration configuration) {
		FuncComboItem firstAvailableItem = null;
		
		for (FuncComboItem item : configuration.getComboItemMap().values()) {
			if (!isShouldHideItem(item) &&
				   !getConfigSetting().getComboItemSetting(item.getId()).isError()) {
				if (firstAvailableItem == null) {
					firstAvailableItem = item;
				}
				if (item.isDefault()) {
					return item;
				}
			}
		}
		
		return firstAvailableItem;
	}
	
	/**
	 * Results keep insertion order. A key reached through a later ref id takes that later
	 * connection set.
	 */
	public Map<Object, FuncConnectionSet> getConnectedComboItemsOrConfigurations(FuncComboItem comboItem) {
		Map<Object, FuncConnectionSet> retItems = new LinkedHashMap<>();
		List<String> refIds = comboItem.getRefIdList();
		refIds.forEach(refId -> {
			FuncConnectionSet connectionSet = connectionSetMap.get(refId);
			Map<Object, FuncConnectionSet> connectedItems = getComboItemsorConfigurationByConnectionSetRecursively(connectionSet);
			if (connectedItems != null) {
				retItems.putAll(connectedItems);
			}
		});
		return retItems;
	}
	
	/**
	 * Keys are combo items, or configurations when the ref id names no combo item. Child sets are
	 * merged depth-first after the set's own references.
	 */
	private Map<Object, FuncConnectionSet> getComboItemsorConfigurationByConnectionSetRecursively(FuncConnectionSet connectionSet) {
		if(connectionSet == null) {
			return null;
		}
		
		Map<Object, FuncConnectionSet> retItems = new LinkedHashMap<>();
		connectionSet.getAltRefOrConfigRefOrConnectionRef().forEach(element -> {
			if (element.getDeclaredType() == Reference.class) {
				Reference reference = (Reference) element.getValue();
				// References without an id contribute nothing.
				if(reference.getRefId() == null) {
					return;
				}
				FuncComboItem item = getComboItem(reference.getRefId());
				if (item != null) {
					retItems.put(getComboItem(reference.getRefId()), connectionSet);
				} else {
					retItems.put(getConfiguration(reference.getRefId()), connectionSet);
				}
			}
		});
		connectionSet.getChildren().forEach(connectionS -> retItems.putAll(getComboItemsorConfigurationByConnectionSetRecursively(connectionS)));
		
		return retItems;
	}
	
	
	/**
	 * check item from UI with items from model, work out the true selected item
	 * 
	 * @param selectedIndexAtUI - The index selected at UI.
	 * @param configuration - The given FuncConfiguration.
	 */
	public FuncComboItem getTrueSelectedItem(int selectedIndexAtUI, FuncConfiguration configuration) {
		// Expects a non-negative index. An index beyond the visible list falls back to the default
		// item.
		List<FuncComboItem> showingItemArray = getDisplayComboItemList(configuration);
		
		if (selectedIndexAtUI < showingItemArray.size()) {
			FuncComboItem displayComboItem = showingItemArray.get(selectedIndexAtUI);
			Collection<FuncComboItem> items = configuration.getComboItemMap().values();
			// Matching is by name, so the first visible item with that name is returned even when
			// several share it.
			for (FuncComboItem comboItem : items) {
				if (comboItem.getName().equals(displayComboItem.getName()) && !isShouldHideItem(comboItem)) {
					return comboItem;
				}
			}
		}
		
		return configuration.getDefaultItem();
	}
	
	
	/**
	 * Starts at IGNORE and only rises when an item's highest severity is strictly greater than the
	 * value held so far.
	 */
	public int getHighestPinConflict(Set<String> funcList) {
		int highestSeverity = SeverityLevel.IGNORE.getValue();
		for (String funcPinId : funcList) {
			FuncPin pin = ModelSettingUtil.toFuncPin(this, funcPinId);
			
			for (FuncConfiguration config: pin.getConfMap().values()) {
				FuncComboItem item = getConfigSetting().getFuncModelSetting().getcurrentSelectionItem(config).getKey();
				if (item != null &&
					getConfigSetting().getComboItemSetting(item.getId()).getHighestSeverity() > highestSeverity) {
					highestSeverity = getConfigSetting().getComboItemSetting(item.getId()).getHighestSeverity();
					PinConfig pinCfg = getConfigSetting().getSelectedPinConfig(); 
					FuncComboItemSetting selectedItemSetting = pinCfg.getPinfuncModelSetting().getSetting(item.getId());
					// For a secure pin with no driver problem, the value is replaced by WARNING,
					// and later items are compared against WARNING.
					if (PinSecureUtil.hasOnlySecurePinWithNoDriverProb(selectedItemSetting)) {
						highestSeverity = SeverityLevel.WARNING.getValue();
					}
				}
			}
		}
		return highestSeverity;
	}
	
	
	/**
	 * check whether item is connected with Always configuration
	 * @param pinNum: pin num of configuration
	 * @return true: connected with always configuration, false: connection none
	 */
	public boolean isAlwaysPin(String pinNum) {
		FuncPin pinfunc = getFuncPinFromPinNum(pinNum);
		if (pinfunc != null) {
			// The configuration is keyed by the pin's own id.
			FuncConfiguration config = pinfunc.getConfMap().get(pinfunc.getId());
			if (config != null) {
				return config.isLockedAlways();
			}
		}
		return false;
	}
	
	
	/**
	 * Return the highest config, which is selected base on the connection set
	 */
	public FuncConfiguration getConnectionConfig(FuncComboItem comboItem) {
		// Returns null when the item has no configuration.
		FuncConfiguration config = comboItem.getConfiguration();
			
		if (config == null) {
			return null;
		}
		
		String correctedItemId = "";
		
		// Items are tried in map order, skipping NONE items and items with incorrect or
		// unconnected settings. For each, the item itself, its configuration and then the given
		// combo item are tried as references.
		for (FuncComboItem item : config.getComboItemMap().values()) {
			if (item.getType() != EnumAltType.NONE &&
				   !getConfigSetting().getComboItemSetting(item.getId()).getPinProblems().contains(EnumErrorType.INCORRECT_SETTING) &&
				   !getConfigSetting().getComboItemSetting(item.getId()).getPinProblems().contains(EnumErrorType.UNCONNECTED_SETTING)) {
				correctedItemId = item.getId();
				List<FuncConnectionSet> connectionSets = getWasReferencedByConnecionSet(correctedItemId);
				FuncConfiguration connectedConfig = findConfigReferTo(connectionSets);
				if (connectedConfig != null) {
					return connectedConfig;
				}
				connectionSets = getWasReferencedByConnecionSet(config.getId());
				connectedConfig = findConfigReferTo(connectionSets);
				if (connectedConfig != null) {
					return connectedConfig;
				}
				connectionSets = getWasReferencedByConnecionSet(comboItem.getId());
				connectedConfig = findConfigReferTo(connectionSets);
				if (connectedConfig != null) {
					return connectedConfig;
				}
			}
		}
		
		// If no candidate leads anywhere, the NONE item of the configuration is used as the last
		// attempt.
		correctedItemId = config.getNoneTypeItem().getId();
		List<FuncConnectionSet> connectionSets = getWasReferencedByConnecionSet(correctedItemId);
		return findConfigReferTo(connectionSets);
	}

	/**
	 * Find the config that is referred by the given connection sets
	 * @param connectionSets - The given FuncConnectionSet.
	 * @return FuncConfiguration - The config for correct config connection set
	 */
	private FuncConfiguration findConfigReferTo(List<FuncConnectionSet> connectionSets) {
		// Uses only the first presenting set. If it has no item mapping, its parent's mapping is
		// used, one level only. The first selected item there gives the result.
		if (!connectionSets.isEmpty()) {
			FuncConnectionSet usingConnectionSet = null;
			for (FuncConnectionSet connectionSet: connectionSets) {
				if (isConnectionSetPresenting(connectionSet)) {
					usingConnectionSet = connectionSet;
					break;
				}
			}
			if (usingConnectionSet != null) {
				List<FuncComboItem> comboItems = getConnectionSetToAltUsingMap().get(usingConnectionSet.getId());
				if (comboItems == null) {
					comboItems = getConnectionSetToAltUsingMap().get(usingConnectionSet.getParent().getId());
				}
				if (comboItems == null) {
					return null;
				}
				for (FuncComboItem item : comboItems) {
					if (getConfigSetting().getComboItemSetting(item.getId()).isSelected()) {
						return item.getConfiguration();
					}
				}
				return null;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Same as the two-argument form, using the selected pin configuration.
	 */
	public boolean checkNotSecure(FuncComboItem comboItem) {
		PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(this).getModelWrapper().getPinConfigSet();
		
		return checkNotSecure(comboItem, funcConfigSetting.getSelectedPinConfig());
	}
	
	public boolean checkNotSecure(FuncComboItem comboItem, PinConfig pinCfg) {
		// A null item, or an item without a configuration, is reported as not secure.
		if (comboItem == null || comboItem.getConfiguration() == null) {
			return true;
		}
		
		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(this), ISecurePinSupport.class);
		
		// For a port, the port itself and every bound item must be secured wherever their settings
		// are in error.
		if (comboItem.getConfiguration().getPinFunction() != null &&
		   comboItem.getConfiguration().getComponentType() == EnumComponentType.PORT) {
			// Check port configurations
			if (pinCfg.getPinfuncModelSetting().getSetting(comboItem.getId()).isError() && !secureSupport.isSecuredPort(comboItem.getConfiguration().getId())) {
				return true;
			}
			for (FuncComboItem bindedItem : comboItem.getBindedComboItems()) {
				if (pinCfg.getPinfuncModelSetting().getSetting(bindedItem.getId()).isError() && !secureSupport.isSecured(bindedItem.getId())) {
					return true;
				}
			}
			return false;
		} else {
			// Not port configuration
			if (pinCfg.getPinfuncModelSetting().getSetting(comboItem.getId()).isError() && !secureSupport.isSecured(comboItem.getId())) {
				return true;
			}
			return false;
		}
	}
	
	public boolean checkNonSecure(FuncComboItem comboItem) {
		// Unlike checkNotSecure, error state is ignored here: every item involved must be secured.
		if (comboItem == null || comboItem.getConfiguration() == null) {
			return true;
		}
		
		FuncConfiguration config = comboItem.getConfiguration();
		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(this), ISecurePinSupport.class);
		
		if (config.getPinFunction() != null &&
		   config.getComponentType() == EnumComponentType.PORT) {
			// Check port configurations
			if (!secureSupport.isSecuredPort(config.getId())) {
				return true;
			}
			for (FuncComboItem bindedItem : comboItem.getBindedComboItems()) {
				if (!secureSupport.isSecured(bindedItem.getId())) {
					return true;
				}
			}
			return false;
		} else {
			// Not port configuration
			if (!secureSupport.isSecured(comboItem.getId())) {
				return true;
			}
			return false;
		}
	}
	
	
	/**
	 * True when some SHARE item is bound to every given function. Example: ids {a, b} both bound
	 * to SHARE item S gives a count of 2, equal to the size, so the result is true.
	 */
	public boolean isFunsShared(Set<String> funIds) {
		// Map to hold the count of FuncComboItems
        Map<FuncComboItem, Integer> itemCountMap = new HashMap<>();

        // Counting the occurrences of each FuncComboItem in binded_FuncCombo_sets
        for (String funId : funIds) {
        	// Skipped ids still count toward funIds.size(), so the required count does not drop.
        	// An empty set yields false.
        	if (funId == null || getComboItem(funId) == null) {
        		continue;
        	}
            for (FuncComboItem item : getComboItem(funId).getBindedComboItems()) {
                itemCountMap.put(item, itemCountMap.getOrDefault(item, 0) + 1);
            }
        }
        
        // Checking if any item is SHARED and counted for all combo_sets
        for (Map.Entry<FuncComboItem, Integer> entry : itemCountMap.entrySet()) {
            if (entry.getValue() == funIds.size() && EnumAltType.SHARE.equals(entry.getKey().getType())) {
                return true;
            }
        }
        return false;
	}
}
