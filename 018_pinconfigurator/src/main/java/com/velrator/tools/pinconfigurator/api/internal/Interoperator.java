package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.IInteroperator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Adapters;

/**
 * Interoperator class acts as an intermediary between the PinConfigurator and external components,
 * facilitating pin configuration updates, usage tracking, and listener management.
 * It manages pin assignments, rotation settings, properties, and notifies relevant listeners
 * about changes in pin usage and configuration.
 */
public class Interoperator implements IInteroperator {

    private final IProblemReporter problemReporter;
    private final IUIEventNotifier eventNotifier;
    private PinConfigurator pincfg;
    private Consumer<String> operation;
    private List<FuncConfiguration> allPins;
    private Set<String> usedPins;
    /**
     * In a HashSet the same listener registers only once, and notification order is unspecified.
     */
    private Set<Consumer<Set<String>>> usageChangedListener = new HashSet<>();

    /**
     * Constructs an Interoperator with the specified PinConfigurator.
     *
     * @param pincfg the PinConfigurator instance
     */
    public Interoperator(PinConfigurator pincfg) {
        // This must exist before initialize, which filters it and passes it to listeners.
        this.usedPins = new HashSet<>();
        this.eventNotifier = UIServiceManager.getInstance().getUIEventNotifier();
        this.problemReporter = UIServiceManager.getInstance().getProblemReporter();
        // initialize may also be called later to rebind to another PinConfigurator, keeping
        // usedPins and the listeners.
        this.initialize(pincfg);
    }
    /**
     * Initializes the Interoperator with the given PinConfigurator.
     *
     * @param pincfg the PinConfigurator instance
     */
    public void initialize(PinConfigurator pincfg) {
        this.pincfg = pincfg;
        allPins = new ArrayList<>();
        ISecurePinSupport secureSupport = Adapters.adapt(pincfg, ISecurePinSupport.class);
        FuncModelInfo funcModelInfo = pincfg.getModelWrapper().getFuncModelInfo();
        // Only configurable PERIPHERAL components contribute, and always-locked or secured
        // configurations are left out, so getUnusedPins never reports them.
        funcModelInfo.getComponentMap().values().stream()
                .filter(c -> c.isConfigurable() && EnumComponentType.PERIPHERAL.equals(c.getType()))
                .forEach(c -> {
                    c.getPinMap().values().forEach(p -> {
                        FuncConfiguration config = funcModelInfo.getConfiguration(p.getId());
                        if (config.isLockedAlways() || secureSupport.isSecured(config.getId())) {
                          return;
                        }
                    	allPins.add(config);
                    });
                });

        // Drops used ids that name no configuration in the current model, then hands listeners the
        // reduced set.
        this.usedPins.removeIf(id -> funcModelInfo.getConfiguration(id) == null);
        usageChangedListener.forEach(consumer -> consumer.accept(Collections.unmodifiableSet(usedPins)));
    }

    /**
     * Navigates to the specified functional pin in the PinConfigurator.
     *
     * @param pinId the ID of the pin to navigate to
     */
    @Override
    public void navigateToFunctionalPin(String pinId) {
        if (pincfg.getUIInstance() != null) {
        	pincfg.getUIInstance().navigateToFunctionalPin(pinId);
        }
    }

    /**
     * Sets a consumer to handle driver navigation events.
     *
     * @param operation a Consumer that takes a pin ID as parameter
     */
    @Override
    public void uponDriverNavigationClicked(Consumer<String> operation) {
        this.operation = operation;
    }

    /**
     * Notifies listeners about changes in pin usage.
     *
     * @param usedPinIds a collection of pin IDs that are currently in use
     */
    @Override
    public void notifyPinUsageChanged(Collection<String> usedPinIds) {
        // The set is replaced, not merged, and listeners get a read-only view of the live set.
        this.usedPins.clear();
        this.usedPins.addAll(usedPinIds);
        this.usageChangedListener.forEach(consumer -> consumer.accept(Collections.unmodifiableSet(usedPins)));
        // Problems are refreshed only after every listener has run.
        problemReporter.updateProblems(pincfg.getPinFunctionModel());
    }

    /**
     * Notifies about changes in pin configuration.
     *
     * @param configId the ID of the configuration being changed
     * @param altId the ID of the selected alternative
     */
    @Override
    public void notifyPinConfigChanged(String configId, String altId) {
        updatePinConfig(configId, altId);
    }

    /**
     * Notifies about changes in pin assignment for the specified pin reference.
     *
     * @param pinRef the reference to the pin being assigned
     * @param funcIds a list of function IDs to be assigned to the pin
     * @return true if the pin assignment was successfully updated, false otherwise
     */
    @Override
    public boolean notifyPinAssignmentChanged(String pinRef, List<String> funcIds) {
        PinAllocator allocator = pincfg.getAllocator();
        // One pinRef may resolve to several pin numbers; copying into a set collapses duplicates.
        Set<String> pinNums = Collections
                .unmodifiableSet(new HashSet<>(allocator.getModelInfo().getPinNum(pinRef)));
        // An empty resolution or any lock conflict returns false before anything is changed.
        if (pinNums.isEmpty() || validateLockItem(pinNums, funcIds)) {
            return false;
        }
        for (String pinNum : pinNums) {
            Set<String> pinSet = setPinFunction(pinNum, funcIds);
            // Error and dirty are notified once, and the loop stops at the first pin whose update
            // touched any pins.
            if (!pinSet.isEmpty()) {
                pincfg.notifyErrorChanged();
                pincfg.notifyDirty();
                break;
            }
        }
        // Returns true even when no pin changed.
        return true;
    }

    /**
     * A conflict is any requested id that is locked or secured, checked on a pin with no locked
     * functions, or any requested id that is not among a pin's locked functions.
     */
    private boolean validateLockItem(Set<String> pinNums, Collection<String> configIds) {
        PinAllocator allocator = pincfg.getAllocator();
        return pinNums.stream().anyMatch(pinNum -> {
            Map<String, EnumLockType> lockedFuncsIds = PinSecureUtil.getLockedFuncsIds(allocator, pinNum);
            return configIds.stream().anyMatch(altId -> {
                if (lockedFuncsIds.isEmpty()) {
                    int lockedOrSecured = PinSecureUtil.isLockedOrSecured(altId, allocator);
                    if (lockedOrSecured != 0) {
                        return true;
                    }
                } else if (!lockedFuncsIds.containsKey(altId)) {
                    return true;
                }
                return false;
            });
        });
    }

    private Set<String> setPinFunction(String pinNum, List<String> funcIds) {
        Set<String> pins = new HashSet<>();
        // Duplicate funcIds collapse, and allocation follows set order, not list order.
        Set<String> targetFuncs = new HashSet<>(funcIds);
        PinAllocator allocator = pincfg.getAllocator();
        // release current allocations in other pins if the function has been allocated
        allocator.getPinModelSetting().getPinSettingMap().forEach((num, setting) -> {
            List<String> funcsToRelease = setting.getAllocatedFuncsIds().stream()
                .filter(targetFuncs::contains).toList();
            funcsToRelease.forEach(funcToRelease ->
                pins.addAll(allocator.releaseAllocatedFunc(num, funcToRelease)));
        });
        // Release all allocated functions and allocate targetFuncs in pinNum
        pins.addAll(allocator.releaseAllAllocatedFuncs(pinNum));
        // Allocation follows the clearing of this pin, so afterwards it holds only targetFuncs.
        targetFuncs.forEach(funcId -> pins.addAll(allocator.allocate(pinNum, funcId)));
        // Run necessary updates!
        var updater = new PinsUpdateForPinFunction(pins,
                pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig());
        Set<String> needToUpdatePins = updater.doUpdate();
        pincfg.getPinFunctionModel().runAllListeners();
        // Unlike the single-function overload, this posts even an empty pin set.
        eventNotifier.postPinUpdateEvent(pincfg, needToUpdatePins);
        // Returns the pins touched by release and allocation, not the pins the updater refreshed.
        return pins;
    }

    /**
     * Notifies the PinConfigurator about changes in pin function for the specified pin reference.
     *
     * @param pinNum the reference to the pin being configured
     * @param funId the function ID to be assigned to the pin
     * @return a set of pin references that need to be updated
     */
    public Set<String> setPinFunction(String pinNum, String funId) {
        PinAllocator allocator = pincfg.getAllocator();
        Set<String> pins = allocator.releaseAndAllocateFunc(pinNum, funId);

        // Run necessary updates!
        var updater = new PinsUpdateForPinFunction(pins,
                pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig());
        Set<String> needToUpdatePins = updater.doUpdate();
        pincfg.getPinFunctionModel().runAllListeners();
        // The event is posted only for a non-empty set, but dirty and error are always notified.
        if (needToUpdatePins != null && !needToUpdatePins.isEmpty()) {
            eventNotifier.postPinUpdateEvent(pincfg, needToUpdatePins);
        }
        pincfg.notifyDirty();
        pincfg.notifyErrorChanged();
        return pins;
    }

    /**
     * Returns false without changing anything when the configuration or item is unknown or the
     * configuration is not editable; commit is reached only on the success path.
     */
    public boolean updatePinConfig(String configId, String altId) {
        FuncModelInfo funcModelInfo = pincfg.getPinFunctionModel();
        PinSettingUpdateSession session = new PinSettingUpdateSession(funcModelInfo);
        session.begin();
        FuncConfiguration funcConfig = funcModelInfo.getConfiguration(configId);
        FuncComboItem item = funcModelInfo.getComboItem(altId);
        if (funcConfig != null && item != null && funcModelInfo.judgeEditableConfiguration(funcConfig)) {
            // update configuration
            PinConfigurationSetting pinConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
            Set<String> needToUpdatePins = new ConfigurationSetBuilder(pinConfigSetting.getSelectedPinConfig())
                    .setConfiguration(funcConfig)
                    .setComboItem(item)
                    .build()
                    .doSetting();
            funcModelInfo.runAllListeners();
            if (needToUpdatePins != null && !needToUpdatePins.isEmpty()) {
                eventNotifier.postPinUpdateEvent(pincfg, needToUpdatePins);
            }
            // Commit follows the listeners and the event, and rotation sets are reset after it.
            session.commit();
            // Rotations of rotation set may change if pins allocation is changed.
            pinConfigSetting.rotationSets().values().forEach(rotation -> rotation.reset());
            pincfg.notifyDirty();
            pincfg.notifyErrorChanged();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns true only when an editable property's value actually changes; an unchanged value
     * returns false with no notifications.
     */
    public boolean updateProperty(String propertyRef, String value) {
        FuncModelInfo funcModelInfo = pincfg.getPinFunctionModel();
        FuncProperty property = getFuncProperty(propertyRef, funcModelInfo);
        if (property != null && property.isEditable()) {
            PinConfigurationSetting pinConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
            FuncPropertySetting propertySetting = pinConfigSetting.getPropertySetting(property.getId());
            if (!propertySetting.getValue().equals(value)) {
                propertySetting.setValue(value);
                boolean skipSymbolicName = IdentifierValidator.skipSymbolicName(funcModelInfo);
                // True when symbolic-name checks are skipped or the name is valid; the error flag
                // is set to its negation.
                boolean setError = (skipSymbolicName || IdentifierValidator.validateSymbolicName(propertySetting));
                propertySetting.setError(!setError);
                // update configuration
                Set<String> needToUpdatePins = new HashSet<>();
                // Every pin of the property's owning component is refreshed, not only pins tied to
                // this property.
                for(FuncPin funcPin : property.parent().getPinMap().values()) {
                    needToUpdatePins.addAll(funcModelInfo.getAllPinNums(funcPin));
                }
                funcModelInfo.runAllListeners();
                if (!needToUpdatePins.isEmpty()) {
                    eventNotifier.postPinUpdateEvent(pincfg, needToUpdatePins);
                }
                pincfg.notifyDirty();
                pincfg.notifyErrorChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first property with a matching id across all components, or null.
     */
    private FuncProperty getFuncProperty(String propertyRef, FuncModelInfo funcModelInfo) {
        return funcModelInfo.getComponentMap().values().stream()
            .flatMap(c -> c.getPropertyMap().values().stream())
            .filter(p -> p.getId().equals(propertyRef))
            .findFirst().orElse(null);
    }

    /**
     * Adds a listener to be notified when the pin usage changes.
     *
     * @param listener a Consumer that takes a set of pin IDs as an argument
     */
    public void addUsageChangedListener(Consumer<Set<String>> listener) {
        this.usageChangedListener.add(listener);
    }

    /**
     * Removes a previously added pin usage changed listener.
     *
     * @param listener the Consumer to be removed
     */
    public void removeUsageChangedListener(Consumer<Set<String>> listener) {
        this.usageChangedListener.remove(listener);
    }

    /**
     * Retrieves a list of unused pin functions based on the current pin configuration settings.
     *
     * @return a list of FuncPin objects that are currently unused
     */
    public List<FuncPin> getUnusedPins() {
        List<FuncPin> unusedPins = new ArrayList<>();
        PinfuncModelSetting setting = pincfg.getModelWrapper().getPinConfigSet().getFuncModelSetting();
        this.allPins.forEach(pin -> {
            // Unused means the pin is not in usedPins and its current selection is not of type
            // NONE.
            if (!usedPins.contains(pin.getId())
                    && !EnumAltType.NONE
                            .equals(setting.getcurrentSelectionItem(pin).getKey().getType())) {
                unusedPins.add(pin.getPinFunction());
            }
        });
        return unusedPins;
    }

    /**
     * Provides an immutable set of currently used pin IDs.
     *
     * @return a set of pin IDs that are currently in use
     */
    public Set<String> getUsedPinIds() {
        return Collections.unmodifiableSet(usedPins);
    }

    /**
     * Navigates to the driver by invoking the operation set by uponDriverNavigationClicked method.
     *
     * @param pinId the pin ID passed to the navigation operation
     */
    public void navigateToDriver(String pinId) {
        // With no registered operation this does nothing; only the most recently set operation is
        // kept.
        if (operation != null) {
            operation.accept(pinId);
        }
    }

    public Object getKey() {
        return this.pincfg.getKey();
    }
}
