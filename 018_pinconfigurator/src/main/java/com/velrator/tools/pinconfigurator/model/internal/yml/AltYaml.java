package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConnectionSetOperator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;

/**
 * The Class AltYaml.
 */
public class AltYaml extends Alt implements IObserver<Object> {

    /** The Constant REQUIRED_ATTRIBUTE. */
    private static final String REQUIRED_ATTRIBUTE = "required";

    /** The Constant OPTIONAL_ATTRIBUTE. */
    private static final String OPTIONAL_ATTRIBUTE = "optional";

    /** The Constant INPUT_OUTPUT_ATTRIBUTE. */
    private static final String INPUT_OUTPUT_ATTRIBUTE = "input_output";

    /** The configuration yaml. */
    private ConfigurationYaml configurationYaml;

    /** The func connection set. */
    private FuncConnectionSet funcConnectionSet;

    /** The map required values. */
    private Map<String, String> mapRequiredValues;

    /** The required. */
    private Map<String, String> required;

    /** The optional. */
    private Map<String, String> optional;

    /** The lock. */
    private Map<String, String> lock;

    /** The map alts. */
    private Map<String, AltYaml> mapAlts;

    /** The settings. */
    public List<Setting> settings;

    /**
     * Instantiates a new alt yaml.
     *
     * @param alt the alt
     */
    public AltYaml(Alt alt) {
        // set Id
        setId(alt.getId());
        // set name
        setName(alt.getName());
        // set RegisterSetting, ConnectionSet, PortConfigSet
        getRegisterSettingOrConnectionSetRefOrPortConfigSetRef()
                .addAll(alt.getRegisterSettingOrConnectionSetRefOrPortConfigSetRef());
        // set required, optional
        initializeListSignals();
        // set Settings
        settings = new LinkedList<>();
    }

    /**
     * Update.
     *
     * @param object the object
     */
    @Override
    public void update(Object object) {
        // if object is Alt
        if (object instanceof AltYaml) {
            // Dispatch is by runtime type. AltYaml is tested before PinYaml, and any other object
            // is ignored.
            handleAltYaml((AltYaml) object);
        }
        // if object is Pin
        else if (object instanceof PinYaml) {
            // A setting named after this alt's configuration exists only after handleAltYaml has
            // run addAlt, so mapAlts is already filled whenever the lookup inside runs.
            handlePinYaml((PinYaml) object);
        }
    }

    /**
     * Handle alt yaml.
     *
     * @param altYaml the alt yaml
     */
    private void handleAltYaml(AltYaml altYaml) {
        // id is end with ".disabled" or has valid dependencies 
        if (altYaml.getId().endsWith(".disabled") || hasValidDependencies(altYaml)) {
            // add alt
            addAlt(altYaml);
            // notify signals
            settings.stream()
                    // find setting by name
                    .filter(setting -> setting.getName().equals(YamlUtils.refactorKey(configurationYaml.getName())))
                    .findFirst()
                    // add signal configuration
                    .ifPresentOrElse(setting -> setting.addSettingValues(new SignalConfiguration(altYaml)), () -> {
                        // or create new setting 
                        Setting setting = new Setting(YamlUtils.refactorKey(configurationYaml.getName()));
                        // add signal configuration
                        setting.addSettingValues(new SignalConfiguration(altYaml));
                        // add settings
                        settings.add(setting);
                    });
        }
    }

    /**
     * Handle pin yaml.
     *
     * @param pinYaml the pin yaml
     */
    private void handlePinYaml(PinYaml pinYaml) {
        // iterator setting
        settings.stream()
                // find setting by name
                .filter(setting -> setting.getName().equals(YamlUtils.refactorKey(configurationYaml.getName())))
                // get first setting
                .findFirst()
                // get settingValue
                .ifPresent(matchedSetting -> {
                    // definition operation mode alt
                    for (SignalConfiguration signalConfiguration : matchedSetting.getSettingValues()) {
                        // Get AltYaml
                        AltYaml operationModeAlt = mapAlts.get(signalConfiguration.getName());
                        // handle signal configuration
                        signalConfiguration.handleInputOutputSignal(operationModeAlt, pinYaml);
                    }
                });
    }

    /**
     * Process input output.
     *
     * @param pins the pins
     * @param pinYaml the pin yaml
     */
    public void processInputOutput(List<Object> pins, PinYaml pinYaml) {
        // The required map is searched before the optional one, and the first map holding the pin
        // id decides. A pin in neither map adds nothing to pins.
        Stream.of(required, optional)
                // pinYaml is Required
                .filter(altMap -> altMap.containsKey(pinYaml.getId()))
                // findFirst
                .findFirst()
                // get key
                .ifPresent(altMap -> {
                    // required Value 
                    if (altMap.equals(required)) {
                        // mapRequiredValues has key
                        if (mapRequiredValues != null && mapRequiredValues.containsKey(pinYaml.getId())) {
                            // add pin
                            pins.add(Map.of(altMap.get(pinYaml.getId()),
                                    new LinkedList<>(Arrays.asList(
                                            YamlUtils.refactorValue(mapRequiredValues.get(pinYaml.getId()))))));
                        }
                        // none value
                        else {
                            // get list
                            List<Object> nestedList = pinYaml.getListMapConstraintPropertyOrConfigurations();
                            // remove "none"
                            YamlUtils.removeStringFromNestedList(nestedList, "none");
                            // add pins
                            pins.add(Map.of(altMap.get(pinYaml.getId()), nestedList));
                        }
                    }
                    // optional value
                    else {
                        // add pins
                        pins.add(Map.of(altMap.get(pinYaml.getId()),
                                pinYaml.getListMapConstraintPropertyOrConfigurations()));
                    }
                });
    }

    /**
     * Checks for valid dependencies.
     *
     * @param alt the alt
     * @return true, if successful
     */
    private boolean hasValidDependencies(AltYaml alt) {
        // extract Dependencies
        Dependencies dependencies = YamlUtils.extractDependencies(alt);
        // alt's dependencies is not null & List is not empty
        if (dependencies != null && !dependencies.getDependency().isEmpty()
                // has Dependency by Alt's Id
                && dependencies.getDependency()
                        .stream()
                        .anyMatch(dependency -> getId().equals(dependency.getAltRef()))) {
            // True only when the other alt lists a dependency whose altRef equals this alt's id.
            return true;
        }
        // Null or empty dependencies also end here.
        return false;
    }

    /**
     * Adds the alt.
     *
     * @param altYaml the alt yaml
     */
    private void addAlt(AltYaml altYaml) {
        // mapAlt = null
        if (mapAlts == null) {
            // create mapAlts
            mapAlts = new LinkedHashMap<>();
        }
        //add alt
        mapAlts.put(YamlUtils.refactorKey(altYaml.getName()), altYaml);
        // set configurationYaml for altYaml
        setConfigurationYaml(altYaml.configurationYaml);
    }

    /**
     * Gets the signals.
     *
     * @return the signals
     */
    public List<Signal> getSignals() {
        // configurationYaml must be set before this call. Required and optional entries are always
        // present, even with empty value lists.
        List<Signal> signals = new LinkedList<>();
        // add required
        signals.add(new Signal(Signal.UsageType.fromValue(REQUIRED_ATTRIBUTE), getRequiredValues()));
        // add optional
        signals.add(new Signal(Signal.UsageType.fromValue(OPTIONAL_ATTRIBUTE), getOptionalValues()));
        // if configurationYaml end with ".mode"
        if (configurationYaml.getId().endsWith(".mode")) {
            // Only configurations whose id ends in ".mode" get this third signal, and it starts
            // with an empty list.
            signals.add(new Signal(Signal.UsageType.fromValue(INPUT_OUTPUT_ATTRIBUTE), new LinkedList<Object>()));
        }
        return signals;
    }

    /**
     * Map connection set.
     *
     * @param listJaxb the list jaxb
     * @param id the id
     * @param isLock the is lock
     * @param enumConnectionSetOperator the enum connection set operator
     */
    private void handleConnectionSetMap(List<JAXBElement<?>> listJaxb, String id, boolean isLock,
            EnumConnectionSetOperator enumConnectionSetOperator) {
        // iterator alt
        listJaxb.forEach(element -> {
            // element is reference
            if (element.getValue() instanceof Reference) {
                // handle Reference
                handleReference((Reference) element.getValue(), id, isLock, enumConnectionSetOperator);
            }
            // element is connection set
            else if (element.getValue() instanceof ConnectionSet) {
                // get connection set
                ConnectionSet connectionSet = (ConnectionSet) element.getValue();
                // handle map connection set
                handleConnectionSetMap(connectionSet.getAltRefOrConfigRefOrConnectionRef(), connectionSet.getId(),
                        connectionSet.isLock(), connectionSet.getOperator());
            }
        });
    }

    /**
     * Handle reference.
     *
     * @param reference the reference
     * @param id the id
     * @param isLock the is lock
     * @param enumConnectionSetOperator the enum connection set operator
     */
    private void handleReference(Reference reference, String id, boolean isLock,
            EnumConnectionSetOperator enumConnectionSetOperator) {
        // refId
        String refId = reference.getRefId();
        // isLock
        if (isLock) {
            // refId
            refId = processLockedReference(refId);
            //refId is null, return
            if (refId == null) {
                // A locked reference to a "none" combo item is already recorded in lock by
                // processLockedReference. Returning here keeps it out of required and optional.
                return;
            }
        }
        // funcConfiguration
        FuncConfiguration funcConfiguration = null;
        // required or optional config
        if ((funcConfiguration = YamlUtils.getFuncModelInfo().getConfiguration(refId)) != null) {
            // required or optional alt
            if (id.endsWith(OPTIONAL_ATTRIBUTE) || EnumConnectionSetOperator.GTE_0.equals(enumConnectionSetOperator)) {
                // A reference is optional when the enclosing set id ends with "optional" or its
                // operator is GTE_0. Otherwise it is required. If locking rewrote refId to its
                // configuration id, the original combo item's name is kept in mapRequiredValues as
                // that key's fixed value, and the first one per key wins.
                optional.put(funcConfiguration.getId(), funcConfiguration.getName());
            }
            // required alt
            else {
                // refId and reference refId not equal
                if (!refId.equals(reference.getRefId())) {
                    // mapRequiredValues does not contain key
                    mapRequiredValues.putIfAbsent(refId,
                            // get FuncComboItem
                            funcConfiguration.getComboItemMap().get(reference.getRefId()).getName());
                }
                // required
                required.put(funcConfiguration.getId(), funcConfiguration.getName());
            }
        }
        // alt config
        else if (YamlUtils.getFuncModelInfo().getComboItem(refId) != null) {
            // get FuncComboItem
            FuncComboItem funcComboItem = YamlUtils.getFuncModelInfo().getComboItem(refId);
            // get FuncConfiguration
            if ((funcConfiguration = funcComboItem.getConfiguration()) != null
                    // FuncComboItem type is none
                    && EnumAltType.NONE.equals(funcComboItem.getType())) {
                // add lock
                lock.put(funcConfiguration.getId(), funcConfiguration.getName());
            }
        }
    }

    /**
     * Process locked reference.
     *
     * @param refId the ref id
     * @return the string
     */
    private String processLockedReference(String refId) {
        // Returns null for a combo item of type NONE, which is recorded in lock. Returns the
        // configuration id for any other combo item with a configuration. Otherwise refId comes
        // back unchanged.
        final FuncComboItem funcComboItem;
        // funcConfiguration
        final FuncConfiguration funcConfiguration;
        // get FuncComboItem
        if ((funcComboItem = YamlUtils.getFuncModelInfo().getComboItem(refId)) != null
                // get FuncConfiguration
                && (funcConfiguration = funcComboItem.getConfiguration()) != null) {
            //type none
            if (EnumAltType.NONE.equals(funcComboItem.getType())) {
                // add lock
                lock.put(funcConfiguration.getId(), funcConfiguration.getName());
                // Null tells handleReference to skip this reference.
                refId = null;
            } else {
                // refId = FuncConfiguration's Id
                refId = funcConfiguration.getId();
            }
        }
        //return refId 
        return refId;
    }

    /**
     * Initialize list signals.
     */
    private void initializeListSignals() {
        // required is null || optional is null
        if (this.required == null || this.optional == null) {
            // create required
            this.required = new LinkedHashMap<>();
            // create optional
            this.optional = new LinkedHashMap<>();
            // create lock
            this.lock = new LinkedHashMap<>();
            // create map required
            this.mapRequiredValues = new LinkedHashMap<>();
            // iterator alt
            getRegisterSettingOrConnectionSetRefOrPortConfigSetRef()
                    .forEach(element -> {
                        // element is Reference
                        if (element.getValue() instanceof Reference) {
                            // Nested connection sets recurse with their own id, lock flag and
                            // operator, so the innermost set decides whether an entry is optional,
                            // required or locked. The field keeps the lookup result of the last
                            // reference, which may be null.
                            Reference reference = (Reference) element.getValue();
                            // get FuncConnectionSet
                            this.funcConnectionSet = YamlUtils.getPinConfigurationSetting()
                                    .getSelectedPinConfig().getPinfuncModelSetting().getFuncModelInfo()
                                    .getConnectionSetMap().get(reference.getRefId());
                            // funcConnectionSet != null
                            if (this.funcConnectionSet != null) {
                                // map connection set
                                handleConnectionSetMap(this.funcConnectionSet.getAltRefOrConfigRefOrConnectionRef(),
                                        this.funcConnectionSet.getId(),
                                        this.funcConnectionSet.isLock(), this.funcConnectionSet.getOperator());
                            }
                        }
                    });
        }
    }

    /**
     * Gets the required values.
     *
     * @return the required values
     */
    public List<Object> getRequiredValues() {
        // This is a copy in insertion order, so changes to it do not reach the map.
        return new ArrayList<>(required.values());
    }

    /**
     * Gets the optional values.
     *
     * @return the optional values
     */
    public List<Object> getOptionalValues() {
        // This is a copy in insertion order, so changes to it do not reach the map.
        return new ArrayList<>(optional.values());
    }

    /**
     * Adds the required.
     *
     * @param key the key
     * @param value the value
     */
    public void addRequired(String key, String value) {
        // computeIfAbsent stores nothing when the function yields null. A key already in lock or
        // optional is therefore never added here, and an existing required entry is left as it is.
        required.computeIfAbsent(key, k -> lock.containsKey(k) || optional.containsKey(k) ? null : value);
    }

    /**
     * Adds the optional.
     *
     * @param key the key
     * @param value the value
     */
    public void addOptional(String key, String value) {
        // This mirrors addRequired. A key already in lock or required is not added, so the first
        // classification of a key wins.
        optional.computeIfAbsent(key, k -> lock.containsKey(k) || required.containsKey(k) ? null : value);
    }

    /**
     * Update alias.
     *
     * @param key the key
     * @param value the value
     */
    public void updateAlias(String key, String value) {
        // get map contain key in both required & optional
        Stream.of(required, optional)
                .filter(map -> map.containsKey(key))
                .findFirst()
                // update value
                .ifPresent(map -> map.put(key, value));
    }

    /**
     * Sets the configuration yaml.
     *
     * @param configurationYaml the new configuration yaml
     */
    public void setConfigurationYaml(ConfigurationYaml configurationYaml) {
        // configurationYaml = null
        if (this.configurationYaml == null) {
            // Only the first non-null value is kept, and later calls are ignored. This lets addAlt
            // pass another alt's possibly null configuration without overwriting one already set.
            this.configurationYaml = configurationYaml;
        }
    }
}
