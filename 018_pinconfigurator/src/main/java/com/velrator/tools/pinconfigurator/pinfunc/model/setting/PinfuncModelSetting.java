/*
 * Holds the user's in-progress choices for a function model: one setting per combo item, property
 * and pin, plus the problems recorded against each connection set. The constructor builds these
 * maps from the model and precomputes which items raise function conflicts on which others. Only
 * after every item setting exists does it apply the initial selections. Each combo item setting
 * gets two callbacks that lead back into pinConflictUpdate and updateError, which refresh
 * pin-conflict, reference, function-conflict, secure-pin and pin-status problems through the
 * shared maps. Other methods build per-pin report rows and rotate a peripheral's pins to the next
 * eligible arrangement.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model.setting;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.IPinReport;
import com.velrator.tools.pinconfigurator.api.internal.IUIEventNotifier;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.PinReport;
import com.velrator.tools.pinconfigurator.api.internal.UIServiceManager;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.international.Messages;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RotationGroups;
import com.velrator.tools.pinconfigurator.model.setting.ModelSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.ConfigSettingForConnectionLink;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinProblemHelper;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Adapters;

/**
 * PinfuncModelSetting Represents a setting of the FuncModelInfo object. The
 * user's action is reflected in here as a temporary setting of the model.
 */
public class PinfuncModelSetting {
    /**
     * Used only by rotateByIndex, to post a pin update event after a rotation.
     */
    private final IUIEventNotifier eventNotifier;
    private FuncModelInfo funcModelInfo;
    /**
     * Keyed by combo item id, with one entry for each combo item the model had at construction;
     * most methods assume an entry exists for any item they look up.
     */
    private Map<String, FuncComboItemSetting> settingMap;

    /**
     * Symbolic-name and comment properties map to the same setting object held in the
     * PinConfigurationSetting's global properties. Every other property has its own local setting.
     */
    private Map<String, FuncPropertySetting> propertySettingMap;

    private Map<String, FuncPinSetting> funcPinSettingMap;

    /**
     * Connection set id to the items and error types recorded against that set, so
     * restartAffectedItems can later remove exactly those problems.
     */
    private Map<String, Map<FuncComboItem, EnumErrorType>> affectedItemsOfConnectionSet;

    /**
     * Combo item id to the items that receive FUN_CONFLICT while that item is selected. It is
     * filled once by initFunctionConflictMap.
     */
    private Map<String, Set<FuncComboItem>> functionConflictMap;

    /**
     * Selected items whose conflicts are currently applied, in insertion order. A target's
     * FUN_CONFLICT is cleared only when no remaining source lists it.
     */
    private Set<FuncComboItem> functionConflictSources;

    /**
     * Configuration id to the settings of its combo items, in the order the model's combo item map
     * yields them.
     */
    private Map<String, List<FuncComboItemSetting>> settingMapByConfigId;

    public PinfuncModelSetting(ModelWrapper modelWrapper) {
	eventNotifier = UIServiceManager.getInstance().getUIEventNotifier();

	funcModelInfo = modelWrapper.getFuncModelInfo();
	this.settingMap = new HashMap<>();
	this.propertySettingMap = new HashMap<>();
	this.funcPinSettingMap = new HashMap<>();
	this.settingMapByConfigId = new HashMap<>();
	this.affectedItemsOfConnectionSet = new HashMap<>();
	this.functionConflictMap = new HashMap<>();
	this.functionConflictSources = new LinkedHashSet<>();
	// initFunctionConflictMap reads only the model, so it can run before any setting exists.
	initFunctionConflictMap();

	funcModelInfo.getFuncPinMap().values().forEach(pin -> {
	    funcPinSettingMap.put(pin.getId(), new FuncPinSetting(pin.getId()));
	});

	funcModelInfo.getConnectionSetMap().values().forEach(conSet -> {
	    affectedItemsOfConnectionSet.put(conSet.getId(), new HashMap<>());
	});

	PinConfigurationSetting setting = modelWrapper.getPinConfigSet();
	// Computed once and reused for every symbolic-name property below.
	boolean skipSymbolicValidate = IdentifierValidator.skipSymbolicName(funcModelInfo);

	funcModelInfo.getComponentMap().values().forEach(comp -> {
	    comp.getPropertyMap().values().forEach(prop -> {
		FuncPropertySetting propSetting = null;
		if (SymbolicNameMatcher.matches(prop) || CommentMatcher.matches(prop)) {
		    // A setting is created with the default value only when none is stored, so a value
		    // already held in the global properties is kept.
		    if (setting.globalProperties().get(prop.getId()) == null) {
			setting.globalProperties().put(prop.getId(),
				new FuncPropertySetting(prop.getId(), prop.getDefaultValue()));
		    }
		    propSetting = setting.globalProperties().get(prop.getId());
		    // Only symbolic names are validated. The error flag is set when the property is
		    // editable, validation is not skipped for this model, and the name fails
		    // IdentifierValidator.
		    if (SymbolicNameMatcher.matches(prop)) {
			propSetting.setError(prop.isEditable() && !skipSymbolicValidate
				&& !IdentifierValidator.validateSymbolicName(propSetting));
		    }
		} else {
		    // All other properties start from their model default and are not shared.
		    propSetting = new FuncPropertySetting(prop.getId(), prop.getDefaultValue());
		}
		propertySettingMap.put(prop.getId(), propSetting);
	    });
	});

	List<FuncComboItem> needSetComboItems = new LinkedList<>();
	funcModelInfo.getComboItemMap().values().forEach(comboItem -> {
	    // Each lambda captures its own comboItem, so the setting's callbacks always act on the
	    // item it belongs to.
	    FuncComboItemSetting itemSetting = new FuncComboItemSetting(comboItem.getId(),
		    () -> {
			pinConflictUpdate(comboItem);
		    }, (updateAllError) -> {
			updateError(comboItem, updateAllError);
		    });
	    this.settingMap.put(comboItem.getId(), itemSetting);
	    this.settingMapByConfigId.computeIfAbsent(comboItem.getConfiguration().getId(), key -> new ArrayList<>())
		    .add(itemSetting);

	    // if FuncComboItem which is LockedAlways is not default,then add it to the
	    // queue.
	    // Should call it later,to avoid exception.
	    // if FuncComboItem which is not LockedAlways is default,
	    // then add it too, so it is set selected.
	    if (comboItem.getConfiguration().isLockedAlways() && !comboItem.isDefault()
		    || !comboItem.getConfiguration().isLockedAlways() && comboItem.isDefault()) {
		// The condition is an exclusive-or of lockedAlways and isDefault, so a locked default item
		// and an unlocked non-default item are both left unselected here.
		needSetComboItems.add(comboItem);
	    }
	});

	// Selection is deferred until settingMap holds every item, because setSelectedComboItem looks
	// up the setting of each item in the configuration and would meet missing entries inside the
	// loop above.
	needSetComboItems.forEach(comboItem -> {
	    setSelectedComboItem(comboItem.getConfiguration(), comboItem);
	});
    }

    /**
     * Groups items used as a pin function by their pin function ref, which names a configuration.
     * Each grouped item conflicts with the other items in its group and with the referenced
     * configuration's non-NONE items on a different port. Each of those function items conflicts
     * with grouped items on a different port. For a grouped item on the same port, it conflicts
     * with every other item, except those named "none", in that grouped item's configuration.
     */
    private void initFunctionConflictMap() {
	Map<String, Set<FuncComboItem>> byFunctionRef = funcModelInfo.getComboItemMap().values().stream()
		.filter((item) -> item.isUsedAsPinFunction()).collect(Collectors.groupingBy(
			(item) -> item.getPinFunctionRef(), Collectors.toCollection(() -> new LinkedHashSet<>())));
	for (Map.Entry<String, Set<FuncComboItem>> entry : byFunctionRef.entrySet()) {
	    String configId = entry.getKey();
	    FuncConfiguration config = funcModelInfo.getConfiguration(configId);
	    // A ref that names no configuration contributes no entries.
	    if (config == null) {
		continue;
	    }
	    Set<FuncComboItem> comboItems = entry.getValue();
	    List<FuncComboItem> functionItems = config.getComboItemMap().values().stream()
		    .filter(item -> !EnumAltType.NONE.equals(item.getType())).toList();

	    for (FuncComboItem comboItem : comboItems) {
		Set<FuncComboItem> conflicts = new LinkedHashSet<>();
		// Example: group {A on port P1, B on port P2} and function items {F1 on P1, F2 on P2}.
		// Here A conflicts with B and F2, and B conflicts with A and F1.
		comboItems.stream().filter(item2 -> !item2.getId().equals(comboItem.getId())).forEach(conflicts::add);
		String port = getPortNameFromComboItem(comboItem);
		functionItems.stream().filter(item -> !getPortNameFromComboItem(item).equals(port))
			.forEach(conflicts::add);
		functionConflictMap.put(comboItem.getId(), conflicts);
	    }

	    for (FuncComboItem funItem : functionItems) {
		LinkedHashSet<FuncComboItem> conflicts = new LinkedHashSet<>();
		String port = getPortNameFromComboItem(funItem);
		// Continuing the example, F1 gets B because B is on P2. For A, which shares port P1, F1
		// gets the other items of A's configuration apart from A itself and any item named "none".
		for (FuncComboItem item : comboItems) {
		    if (!getPortNameFromComboItem(item).equals(port)) {
			conflicts.add(item);
		    } else {
			item.getConfiguration().getComboItemMap().values().stream()
				.filter(configItem -> !"none".equalsIgnoreCase(configItem.getName())
					&& !item.getId().equals(configItem.getId()))
				.forEach(conflicts::add);
		    }
		}
		functionConflictMap.put(funItem.getId(), conflicts);
	    }

	}
    }

    /**
     * A generic configuration yields its parent component's name, and a connection configuration
     * yields the item's own name. Any other type yields an empty string, so two such items compare
     * as being on the same port.
     */
    public String getPortNameFromComboItem(FuncComboItem comboItem) {
	// generic config
	if (EnumConfigurationType.GENERIC.equals(comboItem.getConfiguration().getConfigurationType())) {
	    return comboItem.getConfiguration().getParentComponent().getName();
	}
	// connection config
	if (EnumConfigurationType.CONNECTION.equals(comboItem.getConfiguration().getConfigurationType())) {
	    return comboItem.getName();
	}
	return "";
    }

    /**
     * Mirrors getPortNameFromComboItem: the item name for generic configurations, the
     * configuration name for connection configurations, and an empty string otherwise.
     */
    public String getConfigNameFromComboItem(FuncComboItem comboItem) {
	if (EnumConfigurationType.GENERIC.equals(comboItem.getConfiguration().getConfigurationType())) {
	    return comboItem.getName();
	} else if (EnumConfigurationType.CONNECTION.equals(comboItem.getConfiguration().getConfigurationType())) {
	    return comboItem.getConfiguration().getName();
	} else {
	    return "";
	}
    }

    public Map<String, Set<FuncComboItem>> getFunctionConflictMap() {
	return Collections.unmodifiableMap(functionConflictMap);
    }

    public FuncComboItemSetting getSetting(String id) {
	return this.settingMap.get(id);
    }

    /**
     * Returns the live map, so changes made through it act on this instance.
     */
    public Map<String, FuncComboItemSetting> getSettingMap() {
	return this.settingMap;
    }

    public Map<String, FuncPropertySetting> getPropertySettingMap() {
	return this.propertySettingMap;
    }

    public FuncPropertySetting getPropertySetting(String id) {
	return this.propertySettingMap.get(id);
    }

    /**
     * An unknown id is ignored rather than creating a setting.
     */
    public void setValuePropertySetting(String id, String value) {
	if (this.propertySettingMap.get(id) != null) {
	    this.propertySettingMap.get(id).setValue(value);
	}
    }

    public FuncPinSetting getFuncPinSetting(String id) {
	return this.funcPinSettingMap.get(id);
    }

    public Map<String, FuncPinSetting> getFuncPinSettingMap() {
	return this.funcPinSettingMap;
    }

    /**
     * The id must belong to a configuration that has combo items. A missing key passes null to
     * unmodifiableList, which throws.
     */
    public List<FuncComboItemSetting> getComboItemSettingByConfigurationId(String id) {
	return Collections.unmodifiableList(this.settingMapByConfigId.get(id));
    }

    /**
     * Makes selectedComboItem the only selected item of its configuration. It does nothing for
     * null arguments, for an item with no setting, or for an item that is not in the
     * configuration.
     */
    public void setSelectedComboItem(FuncConfiguration configuration, FuncComboItem selectedComboItem) {
	if (configuration == null || selectedComboItem == null || this.settingMap.get(selectedComboItem.getId()) == null) {
	    return;
	}
	if (configuration.getComboItemMap().containsValue(selectedComboItem)) {
	    FuncComboItemSetting itemSetting = this.settingMap.get(selectedComboItem.getId());
	    // Other items are deselected before the new one is selected, so the configuration never
	    // shows two selected items in between.
	    configuration.getComboItemMap().values().forEach(item -> {
		// set other combo item of the same configuration to unselected.
		if (!item.equals(selectedComboItem)) {
		    this.settingMap.get(item.getId()).setSelected(false);
		}
	    });
	    // set selected combo item to selected.
	    itemSetting.setSelected(true);
	}
    }

    public Pair<FuncComboItem, FuncComboItemSetting> getcurrentSelectionItem(FuncConfiguration configuration) {
	if (configuration == null) {
	    return null;
	}
	FuncComboItemSetting itemSetting;
	for (FuncComboItem itemInfo : configuration.getComboItemMap().values()) {
	    itemSetting = this.settingMap.get(itemInfo.getId());
	    if (itemSetting != null && itemSetting.isSelected()) {
		return new Pair<>(itemInfo, itemSetting);
	    }
	}
	// return null will cause NPE
	return null;
    }

    /**
     * Returns an empty string both for a null configuration and for a configuration with nothing
     * selected.
     */
    public String getcurrentSelectionDisplay(FuncConfiguration configuration) {
	if (configuration == null) {
	    return "";
	}
	Pair<FuncComboItem, FuncComboItemSetting> currentSelection = getcurrentSelectionItem(configuration);
	if (currentSelection == null || currentSelection.getKey() == null) {
	    return "";
	}
	return getSelectionDisplay(currentSelection.getKey());
    }

    /**
     * Returns the item name, prefixed with "* " when a pin error should be shown or when the item
     * is a reference that the allocator does not hold as secured. For example, "TX" becomes "*
     * TX".
     */
    public String getSelectionDisplay(FuncComboItem comboItem) {

	if (comboItem == null) {
	    return "";
	}
	FuncComboItemSetting selectedSetting = settingMap.get(comboItem.getId());

	if (selectedSetting == null) {
	    return "";
	}

	// The item counts as erroneous if its own setting is flagged or if it breaks the secure-pin
	// assignment rule.
	boolean hasError = selectedSetting.isError() || violatesSecurePinAssignmentRule(comboItem, funcModelInfo);

	for (FuncComboItem item : comboItem.getBindedComboItems()) {
	    FuncComboItemSetting itemSetting = settingMap.get(item.getId());
	    if (itemSetting.isSelected()) {
		// A selected bound item also marks an error, unless PinSecureUtil reports that its only
		// problem is the secure-pin-without-driver case.
		if (itemSetting.isError() && !PinSecureUtil.hasOnlySecurePinWithNoDriverProb(itemSetting)) {
		    hasError = true;
		    break;
		}
	    }
	}
	String name = comboItem.getName();
	final IPincfgRefSupport pincfgRefSupport = Adapters
		.adapt(PinConfigurator.getInstance(this.funcModelInfo), IPincfgRefSupport.class);
	// Because && binds tighter than ||, the prefix is added either for a displayable error, or
	// when the item is a reference and its id is not secured.
	if (PinProblemHelper.hasDisplayablePinError(selectedSetting, this.funcModelInfo, hasError)
		|| pincfgRefSupport.isRef(comboItem)
			&& !PinSecureUtil.isFuncIdSecured(comboItem.getId(), PinConfigurator
				.getInstance(this.funcModelInfo).getAllocator())) {
	    name = "* " + name;
	}
	return name;
    }

    /**
     * Returns true only for an item of a peripheral configuration whose configuration id is a
     * secured port while the allocator does not hold the item's own id as secured.
     */
    private boolean violatesSecurePinAssignmentRule(FuncComboItem comboItem, FuncModelInfo funcModelInfo) {
	FuncConfiguration configuration = comboItem.getConfiguration();
	final boolean isPeripheral = EnumComponentType.PERIPHERAL.equals(configuration.getComponentType());
	if (!isPeripheral) {
	    return false;
	}

	PinConfigurator configurator = PinConfigurator.getInstance(funcModelInfo);
	SecurePinSupport securePinSupport = configurator.getAdapter(SecurePinSupport.class);

	final boolean isAssignedToSecurePin = securePinSupport.isSecuredPort(configuration.getId());
	if (!isAssignedToSecurePin) {
	    return false;
	}

	return !PinSecureUtil.isFuncIdSecured(comboItem.getId(), configurator.getAllocator());
    }

    /**
     * The outer map is read-only, but the inner maps it returns are the live ones.
     */
    public Map<String, Map<FuncComboItem, EnumErrorType>> getAffectedItemsOfConnectionSetMap() {
	return Collections.unmodifiableMap(this.affectedItemsOfConnectionSet);
    }

    /**
     * An existing entry and its recorded items are left untouched.
     */
    public void addConnectionSet(String connectionSetId) {
	if (!this.affectedItemsOfConnectionSet.containsKey(connectionSetId)) {
	    this.affectedItemsOfConnectionSet.put(connectionSetId, new HashMap<>());
	}
    }

    /**
     * The id must already be registered; a missing key passes null to unmodifiableMap, which
     * throws.
     */
    public Map<FuncComboItem, EnumErrorType> getAffectedItem(String connectionSetId) {
	return Collections.unmodifiableMap(this.affectedItemsOfConnectionSet.get(connectionSetId));
    }

    /**
     * Replaces any recorded items for the set with the passed map, which is stored by reference.
     */
    public void addAffectedMap(String connectionSetId, Map<FuncComboItem, EnumErrorType> affectedMap) {
	this.affectedItemsOfConnectionSet.put(connectionSetId, affectedMap);
    }

    /**
     * Creates the set's entry on first use. Recording the same item again replaces its error type.
     */
    public void addAffectedItems(FuncConnectionSet conSet, FuncComboItem comboItem, EnumErrorType error) {

	if (!this.affectedItemsOfConnectionSet.containsKey(conSet.getId())) {
	    this.affectedItemsOfConnectionSet.put(conSet.getId(), new HashMap<>());
	}
	this.affectedItemsOfConnectionSet.get(conSet.getId()).put(comboItem, error);

    }

    /**
     * Removes from each recorded item the problem recorded for it, empties the set's record, then
     * does the same for every child set. Children are visited only when the parent id is
     * registered.
     */
    public void restartAffectedItems(FuncConnectionSet conSet) {

	if (this.affectedItemsOfConnectionSet.containsKey(conSet.getId())) {
	    this.affectedItemsOfConnectionSet.get(conSet.getId())
		    .forEach((comboItem, error) -> this.settingMap.get(comboItem.getId()).removePinProblem(error));

	    this.affectedItemsOfConnectionSet.get(conSet.getId()).clear();
	    conSet.getChildren().forEach((child) -> {
		this.restartAffectedItems(child);
	    });
	}
    }

    public void clearAffectedItemsOfConnectionSetMap() {
	this.affectedItemsOfConnectionSet.clear();
    }

    /**
     * Re-evaluates problems after comboItem's selection state changes. An item already in
     * PIN_CONFLICT only gets its function conflicts refreshed. For a port item with a pin,
     * selecting a non-NONE item re-checks every function item on that pin, while selecting NONE
     * clears the pin's conflicts and re-applies the connection of the last conflicting selection.
     */
    private void pinConflictUpdate(FuncComboItem comboItem) {

	if (this.settingMap.get(comboItem.getId()).getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
	    functionConflictUpdate(comboItem);
	    return;
	}

	FuncPin pin;
	final PinConfigurator pinConfigurator = PinConfigurator.getInstance(this.funcModelInfo);
	final ISecurePinSupport securePinSupport = pinConfigurator.getAdapter(ISecurePinSupport.class);

	// A port item is one whose configuration has a pin function and belongs to a PORT component.
	final boolean isPortConfigItem = comboItem.getConfiguration().getPinFunction() != null
		&& EnumComponentType.PORT.equals(comboItem.getConfiguration().getComponentType());

	if (isPortConfigItem) {
	    // pin assign
	    pin = comboItem.getConfiguration().getPinFunction();

	    if (comboItem.getType() != EnumAltType.NONE && this.settingMap.get(comboItem.getId()).isSelected()) {// select
										 // state
		final IPincfgRefSupport pincfgRefSupport = pinConfigurator.getAdapter(IPincfgRefSupport.class);

		// REF_PIN is cleared before it is re-tested, so the flag does not stay once the item stops
		// being a reference.
		if (this.settingMap.get(comboItem.getId()).getPinProblems().contains(EnumErrorType.REF_PIN)) {
		    this.settingMap.get(comboItem.getId()).removePinProblem(EnumErrorType.REF_PIN);
		}
		// REF_PIN is raised here only for a GPIO reference on a port that is not secured.
		if (pincfgRefSupport.isRef(comboItem) && comboItem.getType() == EnumAltType.GPIO
			&& !securePinSupport.isSecuredPort(comboItem.getConfiguration().getId())) {
		    this.settingMap.get(comboItem.getId()).addPinProblem(EnumErrorType.REF_PIN);
		}

		// The selected item's bound items are paired with it, so their pin-conflict and reference
		// flags are cleared.
		comboItem.getBindedComboItems().forEach((item) -> {
		    if (this.settingMap.get(item.getId()).getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
			this.settingMap.get(item.getId()).removePinProblem(EnumErrorType.PIN_CONFLICT);
		    }
		    if (this.settingMap.get(item.getId()).getPinProblems().contains(EnumErrorType.REF_PIN)) {
			this.settingMap.get(item.getId()).removePinProblem(EnumErrorType.REF_PIN);
		    }
		});

		final PinAllocator pinAllocator = pinConfigurator.getAllocator();

		pin.getFuncItems().forEach(item -> {
		    // check and set secure_pin_not_used_by_drivers problem

		    // pin is secured and is not used by driver
		    final boolean isSecurePinNotUsedByDrivers = !securePinSupport.isUsedByDriver(item.getId())
			    && PinSecureUtil.isFuncIdSecured(item.getId(), pinAllocator)
			    && !securePinSupport.isSolutionRef();

		    // This only adds SECURE_PIN_NOT_USED_BY_DRIVERS; nothing in this loop removes it.
		    if (isSecurePinNotUsedByDrivers) {
			this.settingMap.get(item.getId()).addPinProblem(EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS);
		    }

		    if (pincfgRefSupport.isRef(item) && !securePinSupport.isSecured(item.getId())) {
			this.settingMap.get(item.getId()).addPinProblem(EnumErrorType.REF_PIN);
		    }
		    // check conflict on pin.
		    FuncPin peripheralFuncPin = item.getConfiguration().getPinFunction();
		    // skip items whose pin function is one the selected item is already bound to
		    if (comboItem.getBindedComboItems().stream()
			    .map(bindedItem -> bindedItem.getConfiguration().getPinFunction())
			    .anyMatch(funcPin -> Objects.equals(funcPin, peripheralFuncPin))) {
			// The return ends only this lambda call, so the loop continues with the pin's next
			// function item.
			return;
		    }

		    // check and set pin problem
		    Set<FuncSharedComboItem> sharedComboItems = comboItem.getConfiguration()
			    .getSharedComboItems(comboItem);
		    boolean isShare = sharedComboItems.stream()
			    .anyMatch(sharedItem -> item.getBindedComboItems().contains(sharedItem));
		    // An item that is neither bound to the selection nor sharing with it gets
		    // PIN_CONFLICT, and a sharing item loses it. A bound item that does not share keeps
		    // whatever flag it had.
		    if (!comboItem.getBindedComboItems().contains(item) && !isShare) {
			this.settingMap.get(item.getId()).addPinProblem(EnumErrorType.PIN_CONFLICT);
		    } else if (isShare) {
			this.settingMap.get(item.getId()).removePinProblem(EnumErrorType.PIN_CONFLICT);
		    }
		});
	    } else if (comboItem.getType() == EnumAltType.NONE
		    && this.settingMap.get(comboItem.getId()).isSelected()) {// unselect state
		// Selecting NONE frees the pin. The last selected item that had a conflict or reference
		// flag has its connection applied again.
		FuncComboItem conflictingItem = getLastConflictingItem(pin);
		if (conflictingItem != null) {
		    PinConfig pinCfg = pinConfigurator.getModelWrapper().getPinConfigSet().getSelectedPinConfig();
		    updateConnection(conflictingItem, pinCfg);
		}
	    }
	}

	// Every path reaches this call, including the early return above, which makes the same call
	// first.
	functionConflictUpdate(comboItem);

	// Secure-pin problems are evaluated only for a selected item.
	if (this.settingMap.get(comboItem.getId()).isSelected()) {

	    updateSecurePinProb(securePinSupport, comboItem, pinConfigurator, isPortConfigItem);

	}

    }

    /**
     * Chooses the port to test: the item's own configuration for port items or unbound items,
     * otherwise the configuration of the last bound item iterated. Both branches only add
     * SECURE_PIN_IS_MODIFIED and never remove it.
     */
    private void updateSecurePinProb(final ISecurePinSupport securePinSupport, FuncComboItem comboItem,
	    PinConfigurator pinConfigurator, final boolean isPortConfigItem) {
	String portId = null;
	if (isPortConfigItem || comboItem.getBindedComboItems().isEmpty()) {
	    portId = comboItem.getConfiguration().getId();
	} else {
	    for (FuncComboItem bindedComboItem : comboItem.getBindedComboItems()) {
		portId = bindedComboItem.getConfiguration().getId();
	    }
	}
	final boolean isSecuredPort = portId != null && securePinSupport.isSecuredPort(portId);
	PinAllocator allocator = pinConfigurator.getAllocator();

	// On an unsecured port, the item is flagged when its own configuration is secured but the
	// allocator does not hold its id as secured.
	if (!isSecuredPort) {
	    if (securePinSupport.isSecured(comboItem.getConfiguration().getId())
		    && !PinSecureUtil.isFuncIdSecured(comboItem.getId(), allocator)) {
		this.settingMap.get(comboItem.getId()).addPinProblem(EnumErrorType.SECURE_PIN_IS_MODIFIED);
	    }
	    return;
	}

	// check secure func and its settings
	final boolean isModified = isPortConfigItem
		? !PinSecureUtil.isBindedWithSecureFunc(comboItem, allocator)
			&& !PinSecureUtil.isFuncIdSecured(comboItem.getId(), allocator)
		: !PinSecureUtil.isFuncIdSecured(comboItem.getId(), allocator);

	if (isModified) {
	    this.settingMap.get(comboItem.getId()).addPinProblem(EnumErrorType.SECURE_PIN_IS_MODIFIED);
	}
    }

    /**
     * Skips unselected items and items whose referenced port already selects the same port.
     * Otherwise it withdraws conflicts raised by any source in the same configuration, raises this
     * item's conflicts unless it is itself conflicted, and then re-runs the check on the targets
     * of the withdrawn sources.
     */
    private void functionConflictUpdate(FuncComboItem comboItem) {
	FuncComboItemSetting setting = this.settingMap.get(comboItem.getId());
	boolean isNotSelected = setting == null || !setting.isSelected();
	if (isNotSelected || isRelatedPortSelected(comboItem)) {
	    return;
	}

	final FuncConfiguration config = comboItem.getConfiguration();
	List<FuncComboItem> itemNeedToCheck = new ArrayList<>();
	clearRelatedFunConflicts(config, itemNeedToCheck);

	if (!setting.getPinProblems().contains(EnumErrorType.FUN_CONFLICT)) {
	    addRelatedFunConflicts(comboItem, itemNeedToCheck);
	}

	if (!itemNeedToCheck.isEmpty()) {
	    for (FuncComboItem item : itemNeedToCheck) {
		// itemNeedToCheck holds the withdrawn sources, minus this item if it became a source
		// again. Their former targets are re-checked because a selected target may now be free to
		// raise its own conflicts.
		functionConflictMap.getOrDefault(item.getId(), Collections.emptySet()).forEach(this::functionConflictUpdate);
	    }
	}

    }

    /**
     * For each item of config that is currently a source, clears FUN_CONFLICT from its targets,
     * then removes it from the sources and queues it for re-checking.
     */
    private void clearRelatedFunConflicts(FuncConfiguration config, List<FuncComboItem> itemNeedToCheck) {

	for (FuncComboItem item : config.getComboItemMap().values()) {
	    Set<FuncComboItem> possibleConflicts = functionConflictMap.get(item.getId());
	    if (functionConflictSources.contains(item) && possibleConflicts != null) {
		for (FuncComboItem conflict : possibleConflicts) {
		    // A target stays flagged while another source still lists it. Example: if sources A
		    // and C both list X, withdrawing A leaves X conflicted. The lookup on source ids finds
		    // an entry because only items with a non-empty conflict set are added as sources.
		    if (!functionConflictSources.stream().anyMatch(
			    source -> !source.equals(item) && functionConflictMap.get(source.getId()).contains(conflict))) {
			updateFunConflictProblem(conflict, false);
		    }
		}
		functionConflictSources.remove(item);
		itemNeedToCheck.add(item);
	    }
	}
    }

    /**
     * An item with no conflict entry, or an empty one, changes nothing and is not recorded as a
     * source.
     */
    private void addRelatedFunConflicts(FuncComboItem comboItem, List<FuncComboItem> itemNeedToCheck) {
	Set<FuncComboItem> conflicts = functionConflictMap.getOrDefault(comboItem.getId(), Collections.emptySet());
	if (!conflicts.isEmpty()) {
	    for (FuncComboItem conflict : conflicts) {
		updateFunConflictProblem(conflict, true);
	    }
	    functionConflictSources.add(comboItem);
	    // The item is a source again, so it is dropped from the re-check list that
	    // clearRelatedFunConflicts may have added it to.
	    itemNeedToCheck.remove(comboItem);
	}

    }

    /**
     * Returns true only for an item of a generic configuration, used as a pin function, whose
     * referenced configuration currently selects an item with the same port name. For example, an
     * item of component P1 is matched when the referenced configuration selects a connection item
     * named P1.
     */
    public boolean isRelatedPortSelected(FuncComboItem comboItem) {
	FuncConfiguration config = comboItem.getConfiguration();
	boolean isConfiguration = EnumConfigurationType.GENERIC.equals(config.getConfigurationType());
	if (isConfiguration && comboItem.isUsedAsPinFunction()) {
	    FuncConfiguration relatedConfig = funcModelInfo.getConfiguration(comboItem.getPinFunctionRef());

	    if (relatedConfig == null) {
		return false;
	    }

	    final Pair<FuncComboItem, FuncComboItemSetting> selection = getcurrentSelectionItem(relatedConfig);
	    if (selection != null && getPortNameFromComboItem(selection.getKey())
		    .equals(getPortNameFromComboItem(comboItem))) {
		return true;
	    } else {
		return false;
	    }
	}

	return false;
    }

    /**
     * Adds or removes FUN_CONFLICT and returns true only when the problem set actually changed. An
     * item without a setting returns false.
     */
    private boolean updateFunConflictProblem(FuncComboItem item, boolean add) {

	FuncComboItemSetting setting = this.settingMap.get(item.getId());

	if (setting == null) {
	    return false;
	} else {
	    Set<EnumErrorType> problems = setting.getPinProblems();
	    boolean hasConflict = problems.contains(EnumErrorType.FUN_CONFLICT);
	    if (add && !hasConflict) {
		setting.addPinProblem(EnumErrorType.FUN_CONFLICT);
		return true;
	    } else if (!add && hasConflict) {
		setting.removePinProblem(EnumErrorType.FUN_CONFLICT);
		return true;
	    } else {
		return false;
	    }
	}

    }

    /**
     * Reads the selection from pinCfg's own PinfuncModelSetting. For each bound item that has a
     * configuration, it applies that item through the connection-link strategy, but only while
     * comboItem is selected and free of PIN_CONFLICT. Pin numbers marked as needing a set are
     * kept.
     */
    protected void updateConnection(FuncComboItem comboItem, PinConfig pinCfg) {
	FuncComboItemSetting itemSetting = pinCfg.getPinfuncModelSetting().getSetting(comboItem.getId());
	for (FuncComboItem connectedItem : comboItem.getBindedComboItems()) {
	    FuncConfiguration connectedConfig = connectedItem.getConfiguration();

	    if (connectedConfig != null && itemSetting.isSelected()
		    && !itemSetting.getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
		IConfigSettingBuilder builder = new ConfigurationSetBuilder(pinCfg).setConfiguration(connectedConfig)
			.setComboItem(connectedItem).settingStragety(new ConfigSettingForConnectionLink())
			.shouldClearNeedToSetPinNums(false);
		builder.build().doSetting();
	    }
	}
    }

    /**
     * Copying into a TreeSet makes the scan follow FuncComboItem's natural ordering.
     */
    private FuncComboItem getLastConflictingItem(FuncPin pin) {

	FuncComboItem conflictingItem = null;
	Set<FuncComboItem> funcItems = new TreeSet<>();
	pin.getFuncItems().forEach(item -> funcItems.add(item));
	// Clears PIN_CONFLICT and REF_PIN from every item on the pin and returns the last selected
	// item, in that order, that had either flag. Example: with sorted items a, b and c, where b is
	// selected with PIN_CONFLICT and c is unselected with REF_PIN, the result is b and both flags
	// are cleared.
	for (FuncComboItem item : funcItems) {
	    if (this.settingMap.get(item.getId()).getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
		if (this.settingMap.get(item.getId()).isSelected()) {
		    conflictingItem = item;
		}
		this.settingMap.get(item.getId()).removePinProblem(EnumErrorType.PIN_CONFLICT);
	    }
	    if (this.settingMap.get(item.getId()).getPinProblems().contains(EnumErrorType.REF_PIN)) {
		if (this.settingMap.get(item.getId()).isSelected()) {
		    conflictingItem = item;
		}
		this.settingMap.get(item.getId()).removePinProblem(EnumErrorType.REF_PIN);
	    }
	}
	return conflictingItem;
    }

    /**
     * Acts only for a selected item that has a configuration. A peripheral-side item refreshes pin
     * status through each of its bound items, while a port item refreshes itself only when
     * updateAllError is set. An item without a pin function does nothing.
     */
    private void updateError(FuncComboItem comboItem, boolean updateAllError) {

	if (!this.settingMap.get(comboItem.getId()).isSelected()) {
	    return;
	}

	FuncConfiguration config = comboItem.getConfiguration();

	if (config == null) {
	    return;
	}

	if (config.getPinFunction() != null && !EnumComponentType.PORT.equals(config.getPinFunction().getType())) {
	    comboItem.getBindedComboItems().forEach(item -> updateError(item));
	} else if (updateAllError && config.getPinFunction() != null
		&& EnumComponentType.PORT.equals(config.getPinFunction().getType())) {
	    updateError(comboItem);
	}
    }

    /**
     * For each pin number of the item's pin function, it marks the pin as needing a set and then
     * sets the allocator's pin status from the highest conflict severity among the functions
     * allocated there.
     */
    private void updateError(FuncComboItem item) {
	Set<String> pinNums = funcModelInfo.getAllPinNums(item.getConfiguration().getPinFunction());
	pinNums.forEach(pinNum -> {

	    // These returns skip only the current pin number, not the remaining ones.
	    if (pinNum == null) {
		return;
	    }

	    if (PinConfigurator.getInstance(funcModelInfo) == null) {
		return;
	    }

	    PinAllocator allocator = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinAllocator();

	    // The pin is marked before the null check below, so it is marked even when no status can
	    // be computed.
	    funcModelInfo.addNeedToSetPinNum(pinNum);

	    ModelSetting modelSetting = allocator.getPinModelSetting();

	    if (modelSetting == null) {
		return;
	    }
	    Set<String> funcList = modelSetting.getPinSetting(pinNum).getAllocatedFuncsIds();

	    int highestSeverity = funcModelInfo.getHighestPinConflict(funcList);
	    int pinStatusVal = PinStatus.getStatusBySeverity(highestSeverity).value();
	    allocator.getPinSetting(pinNum).setStatus(pinStatusVal);
	});
    }

    /**
     * Builds report rows for PORT components only. A template row carries the editable
     * configuration displays and property values, each pin copies it and adds its name and
     * function, and each pin number adds pin fields. A component without pins yields rows named
     * after the component.
     */
    public List<IPinReport> getPinSettingInfo() {
	List<IPinReport> pinInfos = new LinkedList<>();
	funcModelInfo.getComponentMap().values().forEach(component -> {
	    if (EnumComponentType.PORT == component.getType()) {
		PinReport pinInfo = new PinReport();
		component.getConfigMap().values().forEach(config -> {
		    if (funcModelInfo.judgeEditableConfiguration(config)) {
			pinInfo.setFieldValue(config.getName(), getcurrentSelectionDisplay(config));
		    }
		});
		component.getPropertyMap().values().forEach(prop -> {
		    // Properties whose id ends in "comment" go into the shared comment column instead of a
		    // column named after the property.
		    if (prop.getId().endsWith("comment")) {
			pinInfo.setFieldValue(IPinReport.PINFUNC_COMMENT_COLUMN,
				this.propertySettingMap.get(prop.getId()).getValue());
		    } else {
			pinInfo.setFieldValue(prop.getName(), this.propertySettingMap.get(prop.getId()).getValue());
		    }
		});
		final PinAllocator allocator = PinConfigurator.getInstance(funcModelInfo).getAllocator();

		final Collection<FuncPin> funcPins = component.getPinMap().values();

		if (funcPins.isEmpty()) {
		    pinInfo.setFieldValue(IPinReport.NAME_COLUMN, component.getName());
		    putPinNumberFields(pinInfos, pinInfo, allocator, component.getId());
		    return;
		}

		funcPins.forEach(funcPin -> {
		    // Each row starts from new PinReport(pinInfo), so the component-level fields are set
		    // once and every pin gets its own row object.
		    PinReport pinRow = new PinReport(pinInfo);
		    pinRow.setFieldValue(IPinReport.NAME_COLUMN, funcPin.getName());
		    // Uses the configuration stored under the pin's own id, which must have a current
		    // selection. When NONE is selected, the function column is left unset.
		    FuncComboItem comItem = getcurrentSelectionItem(funcPin.getConfMap().get(funcPin.getId())).getKey();
		    if (comItem.getType() != EnumAltType.NONE) {
			String function = getPinFunction(comItem);
			pinRow.setFieldValue(IPinReport.FUNCTION_COLUMN, function);
		    }
		    putPinNumberFields(pinInfos, pinRow, allocator, funcPin.getId());
		});
	    }
	});
	// Every row set NAME_COLUMN before being added, so each row has a name to compare.
	pinInfos.sort((name1, name2) -> name1.getFieldValue(IPinReport.NAME_COLUMN)
		.compareTo(name2.getFieldValue(IPinReport.NAME_COLUMN)));
	return pinInfos;
    }

    public FuncModelInfo getFuncModelInfo() {
	return this.funcModelInfo;
    }

    /**
     * An item without bound items reports its own name. Otherwise it joins its selected bound
     * items as component_pin, separated by " / ", drops the final separator and turns dots into
     * underscores. Example: "UART0_TX.1 / " becomes "UART0_TX_1". If none are selected, the result
     * is an empty string.
     */
    private String getPinFunction(FuncComboItem item) {
	Set<FuncComboItem> bindedItems = item.getBindedComboItems();
	if (bindedItems.isEmpty()) {
	    return item.getName();
	}

	StringBuilder sb = new StringBuilder();

	for (FuncComboItem bindedItem : bindedItems) {
	    if (!this.settingMap.get(bindedItem.getId()).isSelected()) {
		continue;
	    }
	    sb.append(bindedItem.getConfiguration().getParentComponent().getName());
	    sb.append("_");
	    sb.append(bindedItem.getConfiguration().getPinFunction().getName());
	    sb.append(" / ");
	}
	return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 3).replaceAll("\\.", "_");
    }

    /**
     * Shows the pin's direction, with NONE replaced by the localized text. A non-editable pin with
     * no allocated functions shows "-" whatever its direction.
     */
    private String getPinDirection(PinAllocator allocator, String pinNum) {
	PinDir pinIO = allocator.getPinIO(pinNum);
	String pinDirection = pinIO.toString();

	if (pinIO.equals(PinDir.NONE)) {
	    pinDirection = Messages.PinAllocator_None;
	}

	if (!allocator.getPinInfo(pinNum).isEditable() && allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
	    pinDirection = "-";
	}
	return pinDirection;
    }

    /**
     * When the reference has no pin numbers, the row is added unchanged. Otherwise one copy per
     * pin number is added with pin, direction, read-only remark and comment fields.
     */
    private void putPinNumberFields(Collection<IPinReport> pinInfos, PinReport pinInfo, PinAllocator allocator,
	    String ref) {
	List<String> pinNums = allocator.getModelInfo().getPinNum(ref);
	if (pinNums.isEmpty()) {
	    pinInfos.add(pinInfo);
	} else {
	    pinNums.forEach((pinNum) -> {
		PinReport newPinInfo = new PinReport(pinInfo);
		newPinInfo.setFieldValue(IPinReport.PIN_COLUMN, pinNum);
		newPinInfo.setFieldValue(IPinReport.PIN_DIRECTION_COLUMN, getPinDirection(allocator, pinNum));
		newPinInfo.setFieldValue(IPinReport.PIN_REMARKS_COLUMN,
			allocator.isPinEditable(pinNum) ? "" : Messages.PinReport_ReadOnly);
		newPinInfo.setFieldValue(IPinReport.PINNUM_COMMENT_COLUMN, allocator.getPinSetting(pinNum).getComments());
		pinInfos.add(newPinInfo);
	    });
	}
    }

    /**
     * @param item1 first combo item
     * @param item2 second combo item
     * @return true if two combo items are binded together
     */
    public boolean isBindedTogether(FuncComboItem item1, FuncComboItem item2) {

	if (item1 == null || item2 == null) {
	    return false;
	}

	// Returns true only when the two items share a bound item that is selected; sharing an
	// unselected bound item is not enough.
	for (FuncComboItem bindedItem : item1.getBindedComboItems()) {
	    if (item2.getBindedComboItems().contains(bindedItem)) {
		if (this.settingMap.get(bindedItem.getId()) != null
			&& this.settingMap.get(bindedItem.getId()).isSelected()) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Rotates a component that is in use and has a current mode. Modes with a stored rotation set
     * or an unprocessed rotation group rotate through that list; all other modes rotate by index.
     */
    public void rotatePinGroup(PeripheralComponent component) {
	if (component == null || !isUsingComponent(component, false)) {
	    return;
	}

	final FuncComboItem currentMode = getCurrentMode(component);

	if (currentMode == null) {
	    return;
	}

	PinConfigurationSetting settings = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
		.getPinConfigSet();

	if (settings.rotationSets().containsKey(currentMode.getId())
		|| funcModelInfo.unprocessedRotationGroups().containsKey(currentMode.getId())) {
	    rotateByList(currentMode.getId(), settings);
	} else {
	    rotateByIndex(component, currentMode.getName());
	}
    }

    private void rotateByList(final String currentModeId, PinConfigurationSetting settings) {
	// The first rotation for a mode builds a RotationSets from its unprocessed group and removes
	// that group, so later calls reuse the stored set. The lambda does not run when a set already
	// exists.
	RotationSets pattern = settings.rotationSets().computeIfAbsent(currentModeId, key -> {
	    RotationGroups.RotationGroup group = funcModelInfo.unprocessedRotationGroups().get(key);
	    funcModelInfo.unprocessedRotationGroups().remove(key);
	    return new RotationSets(funcModelInfo, group);
	});

	pattern.rotate();
    }

    /**
     * Only the first ".pairing" configuration whose selection is not ".free" is advanced, and the
     * loop stops there even when no eligible item is found. After that, each pin configuration
     * with a non-NONE selection moves to its next eligible item.
     */
    private void rotateByIndex(PeripheralComponent component, final String currentMode) {
	for (FuncConfiguration groupConfig : component.getConfigMap().values()) {
	    FuncComboItem selItem = getcurrentSelectionItem(groupConfig).getKey();
	    if (groupConfig.getId().endsWith(".pairing")
		    && !selItem.getId().endsWith(".free")) {
		List<FuncComboItem> comboItemList = new ArrayList<>(groupConfig.getComboItemMap().values());
		int selectedIndex = comboItemList.indexOf(selItem);
		int rotateIndex = getRotateGroupIndex(selectedIndex, comboItemList, currentMode);
		if (rotateIndex != -1) {
		    FuncComboItem item = comboItemList.get(rotateIndex);
		    PinConfig pinCfg = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet()
			    .getSelectedPinConfig();
		    new ConfigurationSetBuilder(pinCfg).setComboItem(item).setConfiguration(groupConfig).build()
			    .doSetting();
		}
		break;
	    }
	}

	component.getPinMap().values().forEach(funcPin -> {
	    funcPin.getConfMap().values().forEach(config -> {
		FuncComboItem selItem = getcurrentSelectionItem(config).getKey();
		if (selItem.getType() != EnumAltType.NONE) {
		    List<FuncComboItem> comboItemList = new ArrayList<>(config.getComboItemMap().values());
		    int selectedIndex = comboItemList.indexOf(selItem);
		    int rotateIndex = getRotatePinIndex(selectedIndex, comboItemList);
		    if (rotateIndex != -1) {
			FuncComboItem item = comboItemList.get(rotateIndex);
			PinConfig pinCfg = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
				.getPinConfigSet().getSelectedPinConfig();
			new ConfigurationSetBuilder(pinCfg).setComboItem(item).setConfiguration(config).build()
				.doSetting();
		    }
		}
	    });
	});

	// Listeners run once, after all selections are applied, rather than after each change.
	funcModelInfo.runAllListeners();
	final PinAllocator allocator = PinConfigurator.getInstance(funcModelInfo).getAllocator();
	if (allocator != null) {
	    // The event covers every pin in the allocator's model and is posted only when an allocator
	    // exists.
	    this.eventNotifier.postPinUpdateEvent(PinConfigurator.getInstance(funcModelInfo),
		    allocator.getModelInfo().getPinInfoMap().keySet());
	}
    }

    /**
     * Returns the selection of the first configuration whose id ends in ".mode", or null when the
     * component has none.
     */
    public FuncComboItem getCurrentMode(PeripheralComponent component) {
	FuncComboItem currentMode = null;
	for (FuncConfiguration config : component.getConfigMap().values()) {
	    if (config.getId().endsWith(".mode")) {
		currentMode = getcurrentSelectionItem(config).getKey();
		break;
	    }
	}

	return currentMode;
    }

    /**
     * Returns -1 when NONE is selected. Otherwise it searches forward from the next index and
     * wraps to the start. Example: with 4 items and index 1 selected, it checks 2, 3, 0 and then
     * 1, which the condition rejects. With index 3 selected, it checks 0 through 3 in one pass.
     */
    private int getRotateGroupIndex(int selectedIndex, List<FuncComboItem> comboItemList, final String currentMode) {
	if (comboItemList.get(selectedIndex).getType() == EnumAltType.NONE) {
	    return -1;
	}

	int startIndex = (selectedIndex == comboItemList.size() - 1) ? 0 : selectedIndex + 1;
	for (int i = startIndex; i < comboItemList.size(); i++) {
	    if (internalGetGroupRotateCondition(selectedIndex, comboItemList, currentMode, i)) {
		return i;
	    }
	}
	if (startIndex > 0) {
	    for (int i = 0; i < startIndex; i++) {
		if (internalGetGroupRotateCondition(selectedIndex, comboItemList, currentMode, i)) {
		    return i;
		}
	    }
	} else {
	    return -1;
	}
	return -1;
    }

    private boolean internalGetGroupRotateCondition(int selectedIndex, List<FuncComboItem> comboItemList,
	    final String currentMode, int index) {

	// A candidate whose id ends in ".free" is never chosen.
	boolean rotateCondition = !comboItemList.get(index).getId().endsWith(".free");

	boolean isCompatibleWithCurrentMode = true;

	FuncComboItem item = comboItemList.get(index);
	final Set<String> willAvailableModes = new HashSet<>();
	// The set always holds the empty string, so a candidate with no dependencies matches only a
	// mode named "". Example: if a candidate depends on items named SPI and I2C, mode SPI passes
	// but UART fails.
	willAvailableModes.add("");
	for (String id : funcModelInfo.getDependMap().getOrDefault(item, Collections.emptyList())) {
	    if (funcModelInfo.getComboItem(id) != null) {
		willAvailableModes.add(funcModelInfo.getComboItem(id).getName());
	    }
	}
	if (!willAvailableModes.isEmpty() && !willAvailableModes.contains(currentMode)) {
	    isCompatibleWithCurrentMode = false;
	}

	// A candidate must also differ from the current selection and belong to an editable
	// configuration.
	if (index != selectedIndex
		&& funcModelInfo.judgeEditableConfiguration(comboItemList.get(index).getConfiguration())
		&& rotateCondition && isCompatibleWithCurrentMode) {
	    return true;
	}
	return false;
    }

    /**
     * Uses the same wrap-around search as getRotateGroupIndex, but without the NONE check, since
     * rotateByIndex already skips configurations with NONE selected.
     */
    private int getRotatePinIndex(int selectedIndex, List<FuncComboItem> comboItemList) {
	int startIndex = (selectedIndex == comboItemList.size() - 1) ? 0 : selectedIndex + 1;
	for (int i = startIndex; i < comboItemList.size(); i++) {
	    if (internalGetPinRotateCondition(selectedIndex, comboItemList, i)) {
		return i;
	    }
	}
	if (startIndex > 0) {
	    for (int i = 0; i < startIndex; i++) {
		if (internalGetPinRotateCondition(selectedIndex, comboItemList, i)) {
		    return i;
		}
	    }
	} else {
	    return -1;
	}
	return -1;
    }

    private boolean internalGetPinRotateCondition(int selectedIndex, List<FuncComboItem> comboItemList, int index) {
	// A candidate qualifies only if it is not NONE, carries no INCORRECT_SETTING problem, is not
	// the current selection and has an editable configuration.
	boolean rotateCondition = comboItemList.get(index).getType() != EnumAltType.NONE
		&& !this.settingMap.get(comboItemList.get(index).getId()).getProblemContainer().getPinProblems()
			.contains(EnumErrorType.INCORRECT_SETTING);
	if (index != selectedIndex
		&& funcModelInfo.judgeEditableConfiguration(comboItemList.get(index).getConfiguration())
		&& rotateCondition) {
	    return true;
	}
	return false;
    }

    public boolean isUsingComponent(PeripheralComponent component, boolean hasPeripheralPin) {
	// For a PORT component checked without peripheral pins, which is how rotatePinGroup calls it,
	// any selected GPIO item marks the component as used.
	if (!hasPeripheralPin && EnumComponentType.PORT.equals(component.getType())) {
	    FuncComboItem gpioSelected = component.getPinMap().values().stream()
		    .flatMap(funcPin -> funcPin.getConfMap().values().stream())
		    .flatMap(funcConf -> funcConf.getComboItemMap().values().stream())
		    .filter(item -> EnumAltType.GPIO.equals(item.getType()) && getSetting(item.getId()).isSelected())
		    .findFirst().orElse(null);
	    if (gpioSelected != null) {
		return true;
	    }
	} else {
	    // Otherwise the component is used if any pin configuration that is not locked-always has a
	    // non-NONE selection.
	    FuncConfiguration lockedConfig = component.getPinMap().values().stream()
		    .flatMap(funcPin -> funcPin.getConfMap().values().stream())
		    .filter(config -> !config.isLockedAlways() && getcurrentSelectionItem(config).getKey()
			    .getType() != EnumAltType.NONE)
		    .findFirst().orElse(null);

	    if (lockedConfig != null) {
		return true;
	    }
	}
	return false;
    }
}
