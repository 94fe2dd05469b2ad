/*
 * Builds an in-memory model of one device's pin-mapping data from JAXB-bound XML objects, then
 * answers lookups against it. The constructor takes the first family-or-device entry as the Device
 * and registers one loader lambda per JAXB class. It then sends each top-level element through
 * loadData, which dispatches on the exact runtime class. Loaders recurse through loadData, passing
 * the object under construction as the parent. As side effects they fill id-keyed lookup maps and
 * reverse-reference maps. Three passes then resolve cross-references (dependencies, connections,
 * package pin numbers), so they must run after every id is registered. Public getters mostly
 * return read-only views, and listeners are notified on demand through runAllListeners.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.api.PinNameComparator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alias;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Components;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configurations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSets;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connections;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.GroupAllocations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pins;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PortConfigSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PortConfigSets;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Property;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RegisterSetting;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RotationGroups;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.SignalPath;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IDataChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Store FuncComponent, FuncPin, FuncConfiguration and related Objects.
 *
 *
 */
public class ModelInfoBase {
    public static final String PORTS = "ports"; //$NON-NLS-1$
    public static final String PERIPHERALS = "peripherals"; //$NON-NLS-1$
    // dataChangeListeners
    private List<IDataChangeListener> listeners = new ArrayList<>();

    // register to load data
    protected Map<Class<?>, IObjectData> register = new HashMap<>();

    // FuncPin to Pin Numbers map
    protected Map<FuncPin, Set<String>> functoPinNumberMap = new HashMap<>();
    // Pin Number to FuncPin map
    protected Map<String, FuncPin> pinNumberToFuncMap = new HashMap<>();

    // Store FuncComponents objects(on toplevel)
    protected Map<String, FuncComponents> modelMap = new LinkedHashMap<>();

    // Store the mapping from combo items to other combo items' Ids
    protected Map<FuncComboItem, List<String>> dependMap = new HashMap<>();

    // Store conntection sets' mapping
    protected Map<String, FuncConnectionSet> connectionSetMap = new HashMap<>();

    // FuncConnectionSet Id to FuncComboItem mapping (1 conntection set can be used
    // by multiple ALT)
    protected Map<String, List<FuncComboItem>> connectionSetToAltUsingMap = new HashMap<>();
    // FuncComboItem Id to connection set mapping ( 1 ALT could be asscoiated with
    // multiple connection sets)
    protected Map<String, List<FuncConnectionSet>> usingConnectionMap = new HashMap<>();

    // Components map, no nested Components
    protected Map<String, PeripheralComponent> componentMap = new LinkedHashMap<>();
    // <Pin id, FuncPin> map in all Pins
    protected Map<String, FuncPin> funcPinMap = new HashMap<>();
    // <PortConfigSetId, PortConfigSet> map in all PortConfigs
    protected Map<String, PortConfigSet> portConfigSetMap = new HashMap<>();

    // Store all Conguration objects in Map, so easy to find by ID
    protected Map<String, FuncConfiguration> configurationMap = new HashMap<>();
    // Store all combo item objects in Map, so easy to find by ID
    protected Map<String, FuncComboItem> comboItemMap = new HashMap<>();

    // Store group allocations of Functions
    protected Map<String, String> groupAllocations = new HashMap<>();

    // Store rotation groups
    protected Map<String, RotationGroups.RotationGroup> rotationGroups = new HashMap<>();

    // Pin numbers that need to be explicitly configured

    protected Set<String> needToSetPinNums = new HashSet<>();

    /**
     * Requires getFamilyOrDevice to be non-empty with a Device as its first element, otherwise the
     * cast or get(0) fails. The resolution passes at the end read comboItemMap, funcPinMap and
     * componentMap, so they only see what the first loading pass registered.
     */
    public ModelInfoBase(PinMappings mapping) {
        super();
        // Load data from XML
        Device device = (Device) mapping.getFamilyOrDevice().get(0);
        // Get all top-level elements of the device
        List<Object> mapper = device.getPackageOrComponentsOrConnections();

        // register loaders for each element type
        registLoadFunctions();

        // Top-level elements are loaded with a null parent. Package and Connections have no
        // registered loader, so loadData returns null for them here; they are handled later by
        // loadPinNumberMap and loadConnectionToComboItemData walking the same list.
        // GroupAllocations and RotationGroups yield a null value and only fill their maps.
        mapper.forEach(obj -> {
            Pair<String, Object> data = loadData(obj, null);
            // Only top-level Components results become modelMap entries, keyed by their id. A
            // repeated id replaces the value but keeps the first insertion position of the
            // LinkedHashMap.
            if ((data != null) && (data.getValue() instanceof FuncComponents)) {
                modelMap.put(data.getKey(), (FuncComponents) data.getValue());
            }
        });

        // Now map the depends to the real objects
        mapDependencies();

        // Must follow the loading loop, because every altRef is resolved through comboItemMap.
        // References to alts that were never loaded are silently skipped.
        loadConnectionToComboItemData(mapper);

        // Runs last and relies on funcPinMap being complete. Package pins whose ref names no
        // loaded FuncPin are ignored.
        loadPinNumberMap(mapper);
    }

    /**
     * For each Connection, every altRef that resolves to a combo item gets bound to every other
     * resolved item in the same connection, in both directions. For example, a connection listing
     * A, B and C gives A the bindings B and C, B gets A and C, and C gets A and B, which is
     * n*(n-1) directed bindings.
     */
    private void loadConnectionToComboItemData(List<Object> mapper) {
        mapper.forEach(obj -> {
            if (obj instanceof Connections) {
                Connections connections = (Connections) obj;
                connections.getConnection().forEach(connection -> {
                    connection.getAltRef().forEach(refer -> {
                        FuncComboItem comboItem = getComboItem(refer.getRefId());
                        if (comboItem == null) {
                            // Returning from the lambda skips only this unresolved reference, as a
                            // continue would. The rest of the connection is still processed.
                            return;
                        }
                        connection.getAltRef().forEach(ref -> {
                            FuncComboItem connectedItem = getComboItem(ref.getRefId());
                            // The equality check keeps an item from binding to itself. Unresolved
                            // refs in the inner loop are dropped without affecting the others.
                            if ((connectedItem != null) && (!connectedItem.equals(comboItem))) {
                                comboItem.addBindedComboItem(connectedItem);
                            }
                        });

                        // add all port functions to main port alt
                        if ((comboItem.getConfiguration().getPinFunction() != null) && "port"
                                .equals(comboItem.getConfiguration().getComponentType().value())) {
                            // Applies only when the item's configuration has a pin function and
                            // its component type value is "port". Every other ref in the
                            // connection, compared by id rather than by object, is added to that
                            // pin function, so the port alt collects the functions connected to
                            // it.
                            connection.getAltRef().forEach(connectRefer -> {
                                if (!comboItem.getId().equals(connectRefer.getRefId())) {
                                    comboItem.getConfiguration().getPinFunction().addFunctionItem(
                                            getComboItem(connectRefer.getRefId()));
                                }
                            });
                        }

                        // An "always" connection locks the configuration of each resolved item in
                        // it. Nothing here ever clears the flag.
                        if (connection.isAlways()) {
                            comboItem.getConfiguration().setLockedAlways(true);
                        }
                    });
                });
            }
        });
    }

    /**
     * A FuncPin may collect several package pin names, for example when the same pad is exposed on
     * more than one ball. Each name maps back to a single FuncPin. Several Package elements are
     * merged into the same two maps.
     */
    private void loadPinNumberMap(List<Object> mapper) {
        mapper.forEach(obj -> {
            if (obj instanceof com.velrator.tools.pinconfigurator.model.internal.jaxb.Package) {
                com.velrator.tools.pinconfigurator.model.internal.jaxb.Package pack =
                        (com.velrator.tools.pinconfigurator.model.internal.jaxb.Package) obj;
                pack.getPinLayout().getPin().forEach(packagePin -> {
                    // update pinNum to id map
                    if (funcPinMap.containsKey(packagePin.getRef())) {
                        // computeIfAbsent creates the set only when a first number is added, so
                        // every stored set is non-empty.
                        functoPinNumberMap
                                .computeIfAbsent(getFuncPin(packagePin.getRef()), funcPin -> new HashSet<>())
                                .add(packagePin.getName());

                        // If two layout pins share a name, the later one wins in
                        // pinNumberToFuncMap. The earlier FuncPin keeps the name in its own set in
                        // functoPinNumberMap.
                        pinNumberToFuncMap.put(packagePin.getName(), getFuncPin(packagePin.getRef()));
                    }
                });
            }
        });
    }

    /**
     * Each entry maps an exact JAXB class to a lambda that returns a key and the built object. The
     * key is an id, a name, or the empty string for container kinds that no caller keys by.
     * Because loadData looks classes up with getClass, subclasses of these types do not match.
     */
    private void registLoadFunctions() {
        // Components data
        register.put(Components.class, ((object, parent) -> {
            Components comps = (Components) object;
            return new Pair<String, Object>(comps.getId(), loadComponentsData(comps, parent));
        }));

        // Component data
        register.put(Component.class, ((object, parent) -> {
            Component comp = (Component) object;
            return new Pair<String, Object>(comp.getId(), loadComponentData(comp, parent));
        }));

        // Property data
        register.put(Property.class, ((object, parent) -> {
            Property comp = (Property) object;
            return new Pair<String, Object>(comp.getId(), loadPropertyData(comp, parent));
        }));

        // Configurations data
        register.put(Configurations.class, ((object, parent) -> {
            Configurations confs = (Configurations) object;
            return new Pair<String, Object>(confs.getName(), loadConfigurationsData(confs, parent));
        }));

        // Configuration data
        register.put(Configuration.class, ((object, parent) -> {
            Configuration conf = (Configuration) object;
            return new Pair<String, Object>(conf.getId(), loadConfigurationData(conf, parent));
        }));

        // Alternative data
        register.put(Alt.class, ((object, parent) -> {
            Alt alt = (Alt) object;
            return new Pair<String, Object>(alt.getId(), loadAlternativeData(alt, parent));
        }));

        // Pins data
        register.put(Pins.class, ((object, parent) -> {
            Pins pins = (Pins) object;
            return new Pair<String, Object>(pins.getName(), loadPinsData(pins, parent));
        }));

        // Pin data
        register.put(Pin.class, ((object, parent) -> {
            Pin pin = (Pin) object;
            return new Pair<String, Object>(pin.getId(), loadPinData(pin, parent));
        }));

        // Dependency data
        register.put(Dependencies.class, ((object, parent) -> {
            Dependencies dependencies = (Dependencies) object;
            // The value is the same Dependencies object, after it has been attached to its parent.
            // mapDependencies reads it back later.
            return new Pair<String, Object>("", loadDependencyData(dependencies, parent)); //$NON-NLS-1$
        }));

        // RegisterSetting data
        register.put(RegisterSetting.class, ((object, parent) -> {
            RegisterSetting registerSetting = (RegisterSetting) object;
            return new Pair<String, Object>(registerSetting.getName(), loadRegisterSettingData(registerSetting, parent));
        }));

        // Reference data
        register.put(Reference.class, ((object, parent) -> {
            Reference reference = (Reference) object;
            return new Pair<String, Object>(reference.getRefId(), loadReferenceData(reference, parent));
        }));

        // ConnectionSets data
        register.put(ConnectionSets.class, ((object, parent) -> {
            ConnectionSets connectionSets = (ConnectionSets) object;
            return new Pair<String, Object>("", loadConnectionSetsData(connectionSets, parent)); //$NON-NLS-1$
        }));

        // ConnectionSet data
        register.put(ConnectionSet.class, ((object, parent) -> {
            ConnectionSet connectionSet = (ConnectionSet) object;
            return new Pair<String, Object>(connectionSet.getId(), loadConnectionSetData(connectionSet, parent));
        }));

        // PortConfigSets data
        register.put(PortConfigSets.class, ((object, parent) -> {
            PortConfigSets portConfigSets = (PortConfigSets) object;
            // The parent is ignored, because port config sets are only collected into
            // portConfigSetMap and the returned list.
            return new Pair<String, Object>("", loadPortConfigData(portConfigSets)); //$NON-NLS-1$
        }));

        // GroupAllocationData
        register.put(GroupAllocations.class, ((object, parent) -> {
            // Fills groupAllocations from alt ref id to group name. An alt ref listed under two
            // allocations keeps the group seen last.
            GroupAllocations groupAllocations = (GroupAllocations) object;
            groupAllocations.getGroupAllocation().forEach(allocation -> {
                allocation.getAltRef().forEach(ref -> this.groupAllocations.put(ref.getRefId(), allocation.getGroup()));
            });
            // The null value makes every caller's instanceof checks ignore this result, since its
            // only effect is the map update above.
            return new Pair<String, Object>("", null); //$NON-NLS-1$
        }));

        // RotationGroups data
        register.put(RotationGroups.class, ((object, parent) -> {
            RotationGroups rotationGroups = (RotationGroups) object;
            rotationGroups.getRotationGroup().forEach(group -> {
                // Keyed by the group's alt ref. A later group with the same alt ref replaces the
                // earlier one.
                this.rotationGroups.put(group.getAltRef(), group);
            });
            return new Pair<String, Object>("", null); //$NON-NLS-1$
        }));
    }

    /**
     * Returns null for null input or for an unregistered class, and every caller skips null
     * results. A registered loader may still return a pair whose value is null.
     */
    protected Pair<String, Object> loadData(Object objData, Object parent) {
        if ((objData == null) || (register.get(objData.getClass()) == null)) {
            return null;
        }

        return register.get(objData.getClass()).loadObjectData(objData, parent);
    }

    /**
     * Support loading 'Components' data from XML to Object.
     */
    private FuncComponents loadComponentsData(Components components, Object parent) {
        // When any direct child is a PORT component, the JAXB list is rebuilt in place. Component
        // elements come first, sorted by PinNameComparator.compareWithNatureOrder on their names,
        // followed by nested Components in document order. Any other kind of child is dropped from
        // the list, because only these two kinds are re-added after clear().
        List<Object> listComp = components.getComponentsOrComponent();
        // sort components by name when a port component is present
        if (listComp.stream().anyMatch(obj -> {
            if (obj instanceof Component) {
                Component comp = (Component) obj;
                return EnumComponentType.PORT.equals(comp.getType());
            }
            return false;
        })) {
            List<Component> componentList = listComp.stream().filter(Component.class::isInstance)
                    .map(Component.class::cast).collect(Collectors.toList());
            List<Components> componentsList = listComp.stream().filter(Components.class::isInstance)
                    .map(Components.class::cast).collect(Collectors.toList());

            // List.sort is stable, so components whose names compare equal keep their document
            // order.
            componentList.sort((pin1, pin2) -> PinNameComparator.compareWithNatureOrder(pin1.getName(), pin2.getName()));

            listComp.clear();
            listComp.addAll(componentList);
            listComp.addAll(componentsList);
        }

        // Created before the children are loaded so that it can be passed to them as their parent.
        FuncComponents retComps = new FuncComponents(components.getId(), components.getName());

        // Load data
        for (Object pof : listComp) {
            // Children receive retComps as parent, so nested components and groups link back to
            // this group.
            Pair<String, Object> dataResult = loadData(pof, retComps);
            if (dataResult == null) {
                continue;
            }

            // Component or nested Components
            if (dataResult.getValue() instanceof PeripheralComponent) {
                PeripheralComponent component = (PeripheralComponent) dataResult.getValue();
                retComps.addComponent(component);
            } else if (dataResult.getValue() instanceof FuncComponents) {
                FuncComponents comps = (FuncComponents) dataResult.getValue();
                retComps.addChildren(comps);
            }
        }
        // Only nested groups get a parent. Top-level groups come from the constructor with a null
        // parent and keep none.
        if (parent instanceof FuncComponents) {
            retComps.setParent((FuncComponents) parent);
        }

        return retComps;
    }

    /**
     * Support loading 'Component' data from XML to Object.
     */
    private PeripheralComponent loadComponentData(Component comp, Object parent) {

        // Sorts child results by value type. FuncProperty goes to propertyMap. A List can come
        // from either Configurations or Pins, so it is split by element type: FuncConfiguration
        // goes to configMap and FuncPin goes to pinMap. All three maps keep document order.
        List<Object> proConfigList = comp.getConstraintOrPropertyOrConfigurations();
        // for All Property(Key, Property)
        Map<String, FuncProperty> propertyMap = new LinkedHashMap<>();
        // for All Configurations under component(/component/configurations/configuration)
        Map<String, FuncConfiguration> configMap = new LinkedHashMap<>();
        // for funcPin
        Map<String, FuncPin> pinMap = new LinkedHashMap<>();
        // Stays empty when the component has no list-valued child.
        String configName = ""; //$NON-NLS-1$
        // Built before its children so that properties, configurations and pins can record it as
        // their parent.
        PeripheralComponent component = new PeripheralComponent(comp.getId(), comp.getName(), comp.isConfigurable(),
                comp.getType());

        // Load data
        for (Object probj : proConfigList) {
            Pair<String, Object> dataResult = loadData(probj, component);
            if (dataResult == null) {
                continue;
            }

            // Property
            if (dataResult.getValue() instanceof FuncProperty) {
                // A repeated property key replaces the earlier property but keeps its original
                // position.
                propertyMap.put(dataResult.getKey(), (FuncProperty) dataResult.getValue());
            } // Configurations(List<FuncConfiguration>)
            else if (dataResult.getValue() instanceof List<?>) {
                // Get the name of the last Configurations
                configName = dataResult.getKey();
                @SuppressWarnings("unchecked")
                List<Object> confs = (List<Object>) dataResult.getValue();
                confs.forEach(obj -> {
                    if (obj instanceof FuncConfiguration) {
                        configMap.put(((FuncConfiguration) obj).getId(), (FuncConfiguration) obj);
                    } else if (obj instanceof FuncPin) {
                        pinMap.put(((FuncPin) obj).getId(), (FuncPin) obj);
                    }
                });
            }
        }
        // The maps are attached only after every child is loaded. Until then the component holds
        // no properties, configurations or pins.
        component.setPropertyMap(propertyMap);
        component.setConfigMap(configMap);
        component.setPinMap(pinMap);
        component.setConfigName(configName);
        if (parent instanceof FuncComponents) {
            component.setParent((FuncComponents) parent);
        }
        // Registered in the flat componentMap whatever its nesting depth. mapDependencies iterates
        // this map, so only components registered here take part.
        componentMap.put(component.getId(), component);

        return component;
    }

    /**
     * Support loading 'Property' data from XML to Object.
     */
    private FuncProperty loadPropertyData(Property property, Object parent) {
        // create a function property
        FuncProperty retProperty = new FuncProperty(property.getId(), property.getName(), property.isEditable(),
                property.getStyle().value(), property.getValue());

        // If parent exist, set parent
        if (parent instanceof PeripheralComponent) {
            // Only a PeripheralComponent parent is recorded. A property under a pin is built with
            // no parent.
            retProperty.setParent((PeripheralComponent) parent);
        }
        return retProperty;
    }

    /**
     * Support loading 'Configurations' data from XML to Object.
     */
    private List<FuncConfiguration> loadConfigurationsData(Configurations configurations, Object parent) {
        // Configuration List
        List<FuncConfiguration> configList = new LinkedList<>();
        // for first Layer Configuration
        List<Configuration> confList = configurations.getConfiguration();

        // Load data
        for (Object conf : confList) {
            // Passes through the Configurations element's own parent (a component or a pin), so
            // each configuration records its real owner rather than the container.
            Pair<String, Object> dataResult = loadData(conf, parent);
            if (dataResult == null) {
                continue;
            }

            // Only FuncConfiguration results are kept, and document order is preserved.
            if (dataResult.getValue() instanceof FuncConfiguration) {
                configList.add((FuncConfiguration) dataResult.getValue());
            }
        }

        return configList;
    }

    /**
     * Support loading 'Configuration' data from XML to Object.
     */
    private FuncConfiguration loadConfigurationData(Configuration configuration, Object parent) {

        // All alternatives in a configurations
        List<Object> altList = configuration.getAltOrRegisterSettingOrDependencies();
        // Exactly one owner is set, depending on the parent type (component or pin), and the other
        // is null. For any other parent both are null.
        FuncConfiguration retConfiguration = new FuncConfiguration(configuration.getId(), configuration.getName(),
                configuration.getType(), parent instanceof PeripheralComponent ? ((PeripheralComponent) parent) : null,
                parent instanceof FuncPin ? ((FuncPin) parent) : null);

        // Load data
        for (Object alt : altList) {
            // Children get this configuration as parent. Alts come back as combo items, and
            // Dependencies attach themselves to it. RegisterSetting children under a configuration
            // are not attached, because that loader only acts on a FuncComboItem parent.
            Pair<String, Object> dataResult = loadData(alt, retConfiguration);
            if (dataResult == null) {
                continue;
            }
            if (dataResult.getValue() instanceof FuncComboItem) {
                FuncComboItem comboItem = (FuncComboItem) dataResult.getValue();
                retConfiguration.addComboItem(comboItem);
            }
        }
        // Every configuration is registered by id, including ones nested under pins. A duplicate
        // id replaces the earlier entry.
        configurationMap.put(retConfiguration.getId(), retConfiguration);
        return retConfiguration;
    }

    /**
     * Support loading 'Pins' data from XML to Object.
     */
    private List<FuncPin> loadPinsData(Pins pins, Object parent) {
        // Pins in the list are sorted in place by name and followed by the signal paths, as in
        // loadComponentsData. Signal paths have no loader, so the loop below skips them.
        List<FuncPin> listPindata = new LinkedList<>();
        List<Object> listPin = pins.getPinOrSignalPath();

        // sort pins
        if (listPin.stream().anyMatch(Pin.class::isInstance)) {
            List<Pin> pinList = listPin.stream().filter(Pin.class::isInstance).map(Pin.class::cast)
                    .collect(Collectors.toList());
            List<SignalPath> signalPathList =
                    listPin.stream().filter(SignalPath.class::isInstance).map(SignalPath.class::cast)
                            .collect(Collectors.toList());

            pinList.sort((pin1, pin2) -> PinNameComparator.compareWithNatureOrder(pin1.getName(), pin2.getName()));

            listPin.clear();
            listPin.addAll(pinList);
            listPin.addAll(signalPathList);
        }

        // load data
        for (Object pinobj : listPin) {
            // Uses the Pins element's parent (normally the component), so each pin records the
            // component and takes its type.
            Pair<String, Object> dataResult = loadData(pinobj, parent);
            if (dataResult == null) {
                continue;
            }

            // Only FuncPin results are returned, in the sorted order.
            if (dataResult.getValue() instanceof FuncPin) {
                listPindata.add((FuncPin) dataResult.getValue());
            }
        }

        return listPindata;
    }

    /**
     * Support loading 'Pin' data from XML to Object.
     */
    private FuncPin loadPinData(Pin pin, Object parent) {

        // This map is filled after the FuncPin is constructed, from this pin's Configurations
        // children.
        Map<String, FuncConfiguration> subConfigMap = new LinkedHashMap<String, FuncConfiguration>();
        // The pin type is taken from a PeripheralComponent parent and is null otherwise.
        FuncPin retPin = new FuncPin(pin.getId(), pin.getName(), subConfigMap,
                parent instanceof PeripheralComponent ? ((PeripheralComponent) parent).getType() : null);
        retPin.setDirection(pin.getDirection());
        if (parent instanceof PeripheralComponent) {
            retPin.setParent((PeripheralComponent) parent);
        }

        // Load data
        for (Object obj : pin.getPropertyOrConfigurationsOrAlias()) {
            // Aliases are recorded directly. Because no loader is registered for Alias, the
            // loadData call below returns null and the loop moves on.
            if (Alias.class.isInstance(obj)) {
                retPin.addAlias(Alias.class.cast(obj));
            }
            // Passing retPin as parent makes nested configurations record this pin as their owner.
            Pair<String, Object> dataResult = loadData(obj, retPin);

            if (dataResult == null) {
                continue;
            }

            // Only list results, from Configurations, are used here. Property results under a pin
            // are built and then discarded.
            if (!(dataResult.getValue() instanceof List<?>)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            List<Object> confs = (List<Object>) dataResult.getValue();
            confs.forEach(conf -> {
                if (conf instanceof FuncConfiguration) {
                    subConfigMap.put(((FuncConfiguration) conf).getId(), (FuncConfiguration) conf);
                }
            });
        }
        // add into map for quick search
        funcPinMap.put(retPin.getId(), retPin);

        return retPin;
    }

    /**
     * Support loading 'Alt' data from XML to Object.
     */
    private FuncComboItem loadAlternativeData(Alt alternative, Object parent) {
        // Only the SHARE type keeps the share ids and the inherit-pin-code flag, through the
        // shared subclass. All other types build a plain combo item.
        String shareAltIds = alternative.getShareAltIds();

        FuncComboItem retAlternative;
        // keep the field shareAltIds if type="share"
        if (EnumAltType.SHARE.equals(alternative.getType())) {
            retAlternative = new FuncSharedComboItem(alternative.getId(), alternative.getName(),
                    alternative.isDefault(), alternative.getType(), shareAltIds, alternative.isInheritPinCode());
        } else {
            retAlternative =
                    new FuncComboItem(alternative.getId(), alternative.getName(), alternative.isDefault(),
                            alternative.getType());
        }
        retAlternative.setPinFunctionRef(alternative.getPinFunctionRef());
        // Load data
        alternative.getRegisterSettingOrConnectionSetRefOrPortConfigSetRef()
                .forEach(element -> {
                    // Each element value is loaded with this combo item as parent, and the results
                    // are discarded. The loaders attach themselves instead; for example, a
                    // Reference value is recorded by loadReferenceData, and a RegisterSetting is
                    // added to the item.
                    loadData(element.getValue(), retAlternative);
                });
        // The configuration link is set after the children are loaded. It stays unset if the alt's
        // parent is not a configuration.
        if (parent instanceof FuncConfiguration) {
            retAlternative.setConfiguration((FuncConfiguration) parent);
        }
        // A duplicate alt id replaces the earlier combo item in the lookup.
        comboItemMap.put(retAlternative.getId(), retAlternative);
        return retAlternative;
    }

    /**
     * Support loading 'ConnectionSets' data from XML to Object.
     */
    private List<FuncConnectionSet> loadConnectionSetsData(ConnectionSets connectionSets, Object parent) {
        // Connection set List
        List<FuncConnectionSet> connectionSetList = new LinkedList<>();

        // Load data
        for (ConnectionSet connectionSet : connectionSets.getConnectionSet()) {
            // Keeps the outer parent. Only direct ConnectionSet children are loaded here, and
            // nesting is handled inside loadConnectionSetData.
            Pair<String, Object> dataResult = loadData(connectionSet, parent);
            if (dataResult == null) {
                continue;
            }

            if (dataResult.getValue() instanceof FuncConnectionSet) {
                connectionSetList.add((FuncConnectionSet) dataResult.getValue());
            }
        }
        return connectionSetList;
    }

    /**
     * Support loading 'ConnectionSet' data from XML to Object.
     */
    private FuncConnectionSet loadConnectionSetData(ConnectionSet connectionSet, Object parent) {
        // create a conntection
        FuncConnectionSet retConnectionSet = new FuncConnectionSet(connectionSet);

        // Load data
        retConnectionSet.getAltRefOrConfigRefOrConnectionRef().forEach(element -> {
            // Children are loaded with this set as parent, and nested sets return a
            // FuncConnectionSet that becomes a child. Reference children also pass through
            // loadReferenceData, but with a non-combo-item parent that loader records nothing.
            Pair<String, Object> dataResult = loadData(element.getValue(), retConnectionSet);
            if (dataResult == null) {
                return;
            }

            if (dataResult.getValue() instanceof FuncConnectionSet) {
                retConnectionSet.addChild((FuncConnectionSet) dataResult.getValue());
            }
        });
        // Only nested sets get a parent. Sets directly under ConnectionSets receive the outer
        // parent and keep none.
        if (parent instanceof FuncConnectionSet) {
            retConnectionSet.setParent((FuncConnectionSet) parent);
        }
        retConnectionSet.getAltRefOrConfigRefOrConnectionRef().forEach(object -> {
            // Builds the reverse index from a referenced id to the sets that reference it. For
            // example, set S1 referencing A and B gives A -> [S1] and B -> [S1]. A nested set's
            // references are recorded under the nested set only, and a ref repeated within one set
            // appends the set twice.
            if (object.getDeclaredType() == Reference.class) {
                @SuppressWarnings("unchecked")
                Reference reference = ((Reference) object.getValue());
                if (!usingConnectionMap.containsKey(reference.getRefId())) {
                    usingConnectionMap.put(reference.getRefId(), new ArrayList<>());
                }
                usingConnectionMap.get(reference.getRefId()).add(retConnectionSet);
            }
        });

        // Every set is registered by id, including nested ones. A duplicate id replaces the
        // earlier set.
        connectionSetMap.put(retConnectionSet.getId(), retConnectionSet);
        return retConnectionSet;
    }

    /**
     * Support loading 'Dependencies' data from XML to Object.
     */
    private Dependencies loadDependencyData(Dependencies dependencies, Object parent) {
        // set Dependencies to FuncConfiguration or FuncComboItem
        if (parent instanceof FuncConfiguration) {
            ((FuncConfiguration) parent).setDependencies(dependencies);
        } else if (parent instanceof FuncComboItem) {
            ((FuncComboItem) parent).setDependencies(dependencies);
        }

        // Returns the same object. Dependencies under any other parent type are returned without
        // being attached.
        return dependencies;
    }

    /**
     * Support loading 'RegisterSetting' data from XML to Object.
     */
    private RegisterSetting loadRegisterSettingData(RegisterSetting registerSetting, Object parent) {
        // set RegisterSetting to FuncComboItem
        if (parent instanceof FuncComboItem) {
            ((FuncComboItem) parent).addRegisterSetting(registerSetting);
        }
        // Returns the same object. It is attached only when the parent is a combo item.
        return registerSetting;
    }

    /**
     * Support loading 'Reference' data from XML to Object.
     *
     * @param parent    (ALT)
     */
    private Reference loadReferenceData(Reference reference, Object parent) {
        // set reference Id to FuncComboItem
        // Map<ConnectionSetId, List<FuncComboItem>>
        if (parent instanceof FuncComboItem) {
            ((FuncComboItem) parent).addRefId(reference.getRefId());
            ((FuncComboItem) parent).addRef(reference);

            // Indexes the opposite direction to usingConnectionMap: from a referenced connection
            // set id to the alts that reference it. An alt that repeats the same ref is appended
            // twice.
            if (!connectionSetToAltUsingMap.containsKey(reference.getRefId())) {
                connectionSetToAltUsingMap.put(reference.getRefId(), new ArrayList<>());
            }
            connectionSetToAltUsingMap.get(reference.getRefId()).add((FuncComboItem) parent);
        }
        return reference;
    }

    /**
     * Get PortConfigSets information from PinMappings.
     */
    private List<PortConfigSet> loadPortConfigData(PortConfigSets portConfigSets) {
        // PortConfigSet List
        List<PortConfigSet> portConfigSetList = new LinkedList<>();

        // Load data
        portConfigSets.getPortConfigSet().forEach(portConfig -> {
            // The set is kept both in the returned list and in the lookup map. A duplicate id
            // replaces the earlier set in the map only.
            portConfigSetList.add(portConfig);

            // add into map for quick search
            portConfigSetMap.put(portConfig.getId(), portConfig);
        });
        return portConfigSetList;
    }

    /**
     * Get FuncConfiguration by configurationId (Client interface).
     */
    public final FuncConfiguration getConfiguration(String id) {
        // Returns null for an unknown id, and any configuration registered during loading can be
        // found, including pin-owned ones.
        return configurationMap.get(id);
    }

    /**
     * Get FuncComboItem by comboItemId (Client interface).
     */
    public final FuncComboItem getComboItem(String id) {
        // Returns null for an unknown id.
        return comboItemMap.get(id);
    }

    /**
     * Get FuncPin by Pin Id (Client interface).
     */
    public final FuncPin getFuncPin(String id) {
        // Returns null for an unknown id.
        return funcPinMap.get(id);
    }

    /**
     * Get a pin number of FuncPin, or null if it has none (Client interface).
     */
    public final String getPinNum(FuncPin funcPin) {
        // Returns null for a pin that does not appear in any package.
        if (!functoPinNumberMap.containsKey(funcPin)) {
            return null;
        }
        Set<String> pinNums = functoPinNumberMap.get(funcPin);
        // The sets are HashSets, so when a pin has several numbers the one returned is not tied to
        // document order.
        return pinNums.isEmpty() ? null : pinNums.iterator().next();
    }

    /**
     * Get all pin numbers of FuncPin (Client interface).
     */
    public final Set<String> getAllPinNums(FuncPin funcPin) {
        if (!functoPinNumberMap.containsKey(funcPin)) {
            return Collections.emptySet();
        }
        // A read-only view of the live set, so later changes to the map contents show through it.
        return Collections.unmodifiableSet(functoPinNumberMap.get(funcPin));
    }

    /**
     * Get FuncPin by pin number (Client interface).
     */
    public final FuncPin getFuncPinFromPinNum(String pinNum) {
        // Returns null for an unknown number. For a duplicated name, it returns the FuncPin from
        // the last layout pin with that name.
        return pinNumberToFuncMap.get(pinNum);
    }

    /**
     * Get PortConfigSet by portConfigSetId (Client interface).
     */
    public final PortConfigSet getPortConfigSet(String portConfigSetId) {
        // Returns null for an unknown id.
        return portConfigSetMap.get(portConfigSetId);
    }

    /**
     * Reconstruct the "Dependents" model of Component Objects.
     *
     */
    private void mapDependencies() {
        // Fills dependMap from a depended-on combo item to the ids that depend on it. A
        // configuration-level dependency adds the configuration id, and an alt-level dependency
        // adds the alt id, so one list mixes both kinds. For example, if C1 depends on alt A and
        // alt B depends on A, then dependMap[A] is [C1, B].
        componentMap.forEach((key, comp) -> {
            // Only the configurations in each component's configMap are visited. Configurations
            // owned by pins are not visited, so their dependencies are not indexed.
            comp.getConfigMap().forEach((id, config) -> {
                Dependencies confDependency = config.getDependencies();
                if (confDependency != null && !confDependency.getDependency().isEmpty()) {
                    confDependency.getDependency().forEach(depend -> {
                        // Dependencies whose altRef resolves to no combo item are skipped.
                        // Repeated entries are appended again without deduplication.
                        FuncComboItem comboItem = getComboItem(depend.getAltRef());
                        if (comboItem != null) {
                            if (dependMap.get(comboItem) == null) {
                                dependMap.put(comboItem, new ArrayList<String>());
                            }
                            dependMap.get(comboItem).add(config.getId());
                        }
                    });
                }
                // For each allternative in this configuration
                Map<String, FuncComboItem> comboItems = config.getComboItemMap();
                comboItems.forEach((altId, comboItem) -> {
                    Dependencies altDependencies = comboItem.getDependencies();
                    if (altDependencies != null && !altDependencies.getDependency().isEmpty()) {
                        altDependencies.getDependency().forEach(depend -> {
                            FuncComboItem dependComboItem = getComboItem(depend.getAltRef());
                            if (dependComboItem != null) {
                                if (dependMap.get(dependComboItem) == null) {
                                    dependMap.put(dependComboItem, new ArrayList<String>());
                                }
                                dependMap.get(dependComboItem).add(comboItem.getId());
                            }
                        });
                    }
                });
            });
        });
    }

    /**
     * Add dataChangeListener
     */
    public void addDataChangeListener(IDataChangeListener listener) {
        // A null listener is ignored. The same listener added twice is notified twice.
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Remove dataChangeListener
     */
    public void removeDataChangeListener(IDataChangeListener listener) {
        // Removes only the first occurrence of a listener that was added more than once.
        listeners.remove(listener);
    }

    /**
     * Run when dataChanged
     */
    public void runAllListeners() {
        // Listeners are called in registration order with this model. Adding or removing a
        // listener from inside dataChanged changes the ArrayList during forEach, which throws
        // ConcurrentModificationException.
        listeners.forEach(listener -> listener.dataChanged(this));
    }

    /**
     * @return the modelMap
     */
    public Map<String, FuncComponents> getModelMap() {
        // Like the getters below, this returns a read-only view of the live map. Lists and objects
        // stored as values can still be changed through their own references.
        return Collections.unmodifiableMap(modelMap);
    }

    /**
     * @return the dependMap
     */
    public Map<FuncComboItem, List<String>> getDependMap() {
        return Collections.unmodifiableMap(dependMap);
    }

    /**
     * @return the connectionSetMap
     */
    public Map<String, FuncConnectionSet> getConnectionSetMap() {
        return Collections.unmodifiableMap(connectionSetMap);
    }

    /**
     * @return the connectionSetToAltUsingMap
     */
    public Map<String, List<FuncComboItem>> getConnectionSetToAltUsingMap() {
        return Collections.unmodifiableMap(connectionSetToAltUsingMap);
    }

    /**
     * @return the usingConnectionMap
     */
    public Map<String, List<FuncConnectionSet>> getUsingConnectionSetMap() {
        return Collections.unmodifiableMap(usingConnectionMap);
    }

    /**
     * @return the componentMap
     */
    public Map<String, PeripheralComponent> getComponentMap() {
        return Collections.unmodifiableMap(componentMap);
    }

    /**
     * @return the comboItemMap
     */
    public Map<String, FuncComboItem> getComboItemMap() {
        return Collections.unmodifiableMap(comboItemMap);
    }

    /**
     * @return the funcPinMap
     */
    public Map<String, FuncPin> getFuncPinMap() {
        return Collections.unmodifiableMap(funcPinMap);
    }

    /**
     * A read-only view. Changes go through the add, remove and clear methods below.
     */
    public Set<String> getNeedToBeSetPinNums() {
        return Collections.unmodifiableSet(needToSetPinNums);
    }

    /**
     * Adding a number that is already present has no effect, since the field is a set.
     */
    public void addNeedToSetPinNum(String pinNum) {
        this.needToSetPinNums.add(pinNum);
    }

    public void removeNeedToSetPinNum(String pinNum) {
        this.needToSetPinNums.remove(pinNum);
    }

    public void removeAllNeedToSetPinNums() {
        this.needToSetPinNums.clear();
    }

    /**
     * Maps an alt ref id to its group, as filled by the GroupAllocations loader.
     */
    public Map<String, String> getGroupAllocation() {
        return Collections.unmodifiableMap(groupAllocations);
    }

    public Map<String, RotationGroups.RotationGroup> unprocessedRotationGroups() {
        // Returns the backing map itself rather than a read-only view, so callers can change the
        // stored rotation groups.
        return rotationGroups;
    }
}
