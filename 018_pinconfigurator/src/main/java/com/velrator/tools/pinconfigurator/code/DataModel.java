/*
 * Builds the nested tree of maps, lists and strings that the code templates read for one pin
 * project. The constructor does all the work. It first stores the symbolic pin names under the
 * root "pins" key. Then, for each active pin configuration, it adds a map holding the
 * configuration's symbol and name, the pins it programs with their register mask values, and the
 * peripheral channels it routes to ports. Port, pin and prefix come from the device's port-format
 * regex, whose capture groups getPort, getPin and getPortPrefix read. After construction the tree
 * is not changed again, and get exposes it read-only.
 */
package com.velrator.tools.pinconfigurator.code;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RegisterSetting;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Adapters;

public class DataModel implements ICodeDataModel {

    /**
     * Root of the template data: "pins" holds the alternate-name list and "configs" holds the
     * per-configuration maps.
     */
    private Map<String, Object> root = new HashMap<>();
    /**
     * Number of parent levels isOtherPin climbs before giving up, so a component under an
     * "otherpins" group up to ten levels up is still found.
     */
    private static final int SEARCH_LIMIT = 10;

    /**
     * The configs list is stored in root before it is filled, so maps added to it later appear in
     * the model without a second put.
     */
    public DataModel(ModelWrapper wpr) {
        List<Map<String, Object>> configs = new ArrayList<>();
        root.put(CONFIGS, configs);

        // Runs first and always puts the root "pins" list, even when the device uses no symbolic
        // names and the list stays empty.
        putAlternateNames(wpr);

        wpr.getPinConfigSet().getPinConfigs().forEach(pinCfg -> {
            // An inactive configuration adds nothing, not even an empty map.
            if (!pinCfg.getActive()) {
                return;
            }

            Map<String, Object> config = new HashMap<>();
            configs.add(config);

            config.put(SYMBOL, pinCfg.getSymbol());
            config.put(NAME, pinCfg.getName());
            List<Map<String, Object>> pins = new ArrayList<>();
            config.put(PINS, pins);

            // Secure-project facts are read once per configuration: whether this project
            // references a solution, whether the solution settings apply to it, and the solution's
            // secure pin settings, whose values are matched against combo item ids below.
            ProjectInfo projectInfo = wpr.getPinAllocator().getModelInfo().getProjectInfo();
            ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(wpr.getFuncModelInfo()),
                    ISecurePinSupport.class);
            boolean isSolutionRef = secureSupport.isSolutionRef();
            boolean shouldApplySolutionCfg = PinSecureUtil.isFirstNonSecureOrFlatProject(secureSupport, projectInfo);
            Map<String, String> solutionSecurePinSettings = secureSupport.getSolutionPinSettings();

            wpr.getFuncModelInfo().getComponentMap().values().forEach(component -> {
                String id = component.getId();

                Map<String, Object> pin = new HashMap<>();
                // replace Special characters as per device
                Map<String, String> charReplaceMap =
                        wpr.getPinAllocator().getModelInfo().getSpecialCharReplaceMap();

                // A component whose id matches the port format is a real port pin, described by
                // its prefix, port and pin groups; an id that matches but yields no port or pin is
                // skipped.
                Matcher portMatcher = wpr.getPinAllocator().getModelInfo().getPortFormat().matcher(id);
                if (portMatcher.matches()) {
                    String pt = getPort(portMatcher);
                    String pn = getPin(portMatcher);
                    if (pt == null || pn == null) {
                        return;
                    }
                    pin.put(PORT_PREFIX, getPortPrefix(portMatcher));
                    pin.put(PORT, pt);
                    pin.put(PIN, pn);
                } else {
                    // A component that does not match the format is kept only when one of its
                    // first ten ancestors is the "otherpins" group; it then gets the fixed port
                    // "OTHER__PIN", and its display name, with device-specific characters
                    // replaced, becomes the pin.
                    int checkLimit = SEARCH_LIMIT;
                    if (!isOtherPin(component.getParent(), checkLimit)) {
                        return;
                    }
                    pin.put(PORT, "OTHER__PIN");
                    pin.put(PIN, putPinName(charReplaceMap, component));
                }

                // Generate pin register masks
                PinfuncModelSetting pinfuncPinSetting = pinCfg.getPinfuncModelSetting();

                // Two conditions must both hold for an item to count as secure: its own id or a
                // bound item's id is secured in the allocator, and the component is secure and
                // unmodified in this configuration's settings.
                Predicate<FuncComboItem> filterSecure = item -> {
                    return (PinSecureUtil.isFuncIdSecured(item.getId(), wpr.getPinAllocator())
                            || item.getBindedComboItems()
                                    .stream()
                                    .filter(binded -> {
                                        return PinSecureUtil
                                                .isFuncIdSecured(binded.getId(), wpr.getPinAllocator());
                                    })
                                    .count() > 0)
                            && PinSecureUtil.isSecureComponentAndUnmodified(component, pinfuncPinSetting);
                };
                // Collects the selected combo items across all function pins and configurations of
                // the component.
                List<FuncComboItem> candidateItems = component.getPinMap()
                        .values()
                        .stream()
                        .flatMap(funcPin -> funcPin.getConfMap().values().stream())
                        .flatMap(funcConf -> funcConf.getComboItemMap().values().stream())
                        .filter(item -> {
                            // Pin is Selected?
                            if (pinfuncPinSetting.getSetting(item.getId()).isSelected() == false) {
                                return false;
                            }
                            // is not explict or explict reference
                            boolean isExplicitOf1stProject = isSolutionRef
                                    && (pinCfg.isExplicitlyConfigured(item.getId())
                                            || (item.getBindedComboItems() != null && item.getBindedComboItems()
                                                    .stream()
                                                    .anyMatch(binded -> pinCfg
                                                            .isExplicitlyConfigured(binded.getId()))));
                            boolean isInheritedFromSolution = shouldApplySolutionCfg
                                    && (solutionSecurePinSettings.containsValue(item.getId())
                                            || (item.getBindedComboItems() != null && item.getBindedComboItems()
                                                    .stream()
                                                    .anyMatch(binded -> solutionSecurePinSettings
                                                            .containsValue(binded.getId()))));

                            // Any other item is kept only when filterSecure does not match it, so
                            // secure pins this project does not own produce no masks.
                            if (!isExplicitOf1stProject && !isInheritedFromSolution) {
                                // filter out secure pins
                                return !filterSecure.test(item);
                            }
                            return true;

                        })
                        .collect(Collectors.toCollection(ArrayList::new));

                // A component that has function pins but no surviving items is left out; a
                // component with an empty pin map continues, so its configuration items can still
                // yield masks.
                boolean hasPinsDefined = !(component.getPinMap().isEmpty());
                // Other Pins and 1st Project pins(explict or non-secure pins)
                if (hasPinsDefined && candidateItems.isEmpty()) {
                    return;
                }

                // Returns true for items to drop, so only items that are selected and have at
                // least one register setting survive; a shared item takes its register list from
                // the current selection through getSharedRegSet.
                Predicate<FuncComboItem> filterSetting = item -> {
                    // get reg settings based on selection
                    List<RegisterSetting> registerSettingList = null;
                    if (item instanceof FuncSharedComboItem) {
                        FuncSharedComboItem sharedItem = (FuncSharedComboItem) item;
                        registerSettingList = sharedItem.getSharedRegSet(pinfuncPinSetting);
                    } else {
                        registerSettingList = item.getRegisterSetting();
                    }
                    if (pinfuncPinSetting.getSetting(item.getId()).isSelected()
                            && !registerSettingList.isEmpty()) {
                        return false;
                    }
                    return true;
                };
                // Add configuration items
                component.getConfigMap()
                        .values()
                        .stream()
                        .flatMap(configuration -> configuration.getComboItemMap().values().stream())
                        .forEach(candidateItems::add);
                
                // Disabled pins
                boolean isDisabledPin = false;
                // Configuration items from getConfigMap were appended without the selection and
                // secure checks. If any candidate has type NONE, the pin counts as disabled: its
                // masks are still gathered, but the pin is not added to the configuration's pins.
                for (FuncComboItem item : candidateItems) {
                	if (item.getType() != null
                			&& "NONE".equals(item.getType().toString())) {
                		 isDisabledPin = true;
                		 break;
                	} 
                }

                // Runs after the NONE scan, so an unselected NONE item still disables the pin.
                candidateItems.removeIf(filterSetting);
                candidateItems.forEach(item -> {
                    // The masks list is created for the first remaining item, and every register
                    // setting value of every item is appended in item order.
                    List<String> masks = (List<String>) pin.computeIfAbsent(MASKS, key -> new ArrayList<>());
                    List<RegisterSetting> registerSettingList = null;
                    if (item instanceof FuncSharedComboItem) {
                        FuncSharedComboItem sharedItem = (FuncSharedComboItem) item;
                        registerSettingList = sharedItem.getSharedRegSet(pinfuncPinSetting);
                    } else {
                        registerSettingList = item.getRegisterSetting();
                    }
                    registerSettingList.forEach(rs -> {
                        masks.add(rs.getValue());
                    });

                });
                // Example: a port pin with two selected items that each carry one register setting
                // adds a map with prefix, port, pin and a two-entry masks list.
                if (!candidateItems.isEmpty() && !isDisabledPin) {
                    pins.add(pin);
                }
            });

            // Holds, for this configuration, one map per allocated channel of each peripheral
            // component.
            List<Map<String, Object>> components = new ArrayList<>();

            final Map<String, PeripheralComponent> componentMap = wpr.getFuncModelInfo().getComponentMap();
            componentMap.values().forEach(comp -> {
                if (comp.getType().equals(EnumComponentType.PERIPHERAL)) {
                    addComponentNames(pinCfg, comp, components);
                }
            });

            config.put(COMPONENTS, components);
        });
    }

 // Recursive method to check if the parent or any of its ancestors is "otherpins"
    private boolean isOtherPin(FuncComponents parent,int checkLimit) {
        // return false if parent is null or the search limit is reached
        if ((parent == null) || (checkLimit <= 0)) {
            // Example: with checkLimit 10, a component whose great-grandparent has the id
            // "otherpins" returns true on the third call; reaching null first, or climbing ten
            // levels, returns false.
            return false;
        }
        if ("otherpins".equals(parent.getId())) {
            return true;
        }
        // recursively call the method for the parent's parent
        checkLimit = checkLimit-1;
        return isOtherPin(parent.getParent(), checkLimit);
    }
    
    /**
     * Each key of the device map that occurs in the component name is replaced by its value, with
     * the key matched literally through Pattern.quote; replacements follow the map's iteration
     * order, so a later key can match text produced by an earlier replacement.
     */
    private String putPinName(Map<String, String> charReplaceMap, PeripheralComponent component) {
        String pinName = component.getName();
            for (Map.Entry<String, String> entry : charReplaceMap.entrySet()) {
            	if (pinName.contains(entry.getKey())) {
            		pinName = pinName.replaceAll(Pattern.quote(entry.getKey()), entry.getValue());
            	}
            }
        return pinName;
    }

    @Override
    public Map<String, Object> get() {
        // The view protects only the top level; the nested lists and maps stay as they were built.
        return Collections.unmodifiableMap(root);
    }

    private String getPortPrefix(Matcher portMatcher) {
        // Returns null when the pattern has no prefix group. An unmatched optional group gives "",
        // and matched text is upper-cased with the English locale so the result does not depend on
        // the default locale.
        if (portMatcher.groupCount() < PREFIX_CAPTURE_GROUP) {
            return null;
        }
        String portGroup = portMatcher.group(PREFIX_CAPTURE_GROUP);
        return portGroup == null ? "" : portGroup.toUpperCase(Locale.ENGLISH);
    }

    private String getPort(Matcher portMatcher) {
        if (portMatcher.groupCount() < PORT_CAPTURE_GROUP) {
            return null;
        }
        String portGroup = portMatcher.group(PORT_CAPTURE_GROUP);
        // A port of two or more characters is returned as it is; a single character becomes a
        // two-digit number, so "3" gives "03" and "b" gives "11".
        if (portGroup.length() > 1) {
            return portGroup;
        }
        return String.format("%02d", toPortDigits(portGroup.charAt(0)));
    }

    private String getPin(Matcher portMatcher) {
        // Returns null when the pattern has no pin group, and the callers then skip the component.
        if (portMatcher.groupCount() < PIN_CAPTURE_GROUP) {
            return null;
        }

        return portMatcher.group(PIN_CAPTURE_GROUP);
    }

    private void putAlternateNames(ModelWrapper wpr) {
        List<Map<String, Object>> pinNames = new ArrayList<>();
        // Stored before the skip check, so templates always find a "pins" key, empty when the
        // device does not use symbolic names.
        root.put(PINS, pinNames);

        boolean skipSymbolicName = IdentifierValidator.skipSymbolicName(wpr.getFuncModelInfo());

        // skip alternate names when the device does not use symbolic names
        if (skipSymbolicName) {
            return;
        }

        wpr.getFuncModelInfo().getComponentMap().values().forEach(comp -> {
            String id = comp.getId();

            Matcher portMatcher = wpr.getPinAllocator().getModelInfo().getPortFormat().matcher(id);
            if (!portMatcher.matches()) {
                return;
            }

            String pt = getPort(portMatcher);
            String pn = getPin(portMatcher);
            if (pt == null || pn == null) {
                return;
            }

            Map<String, Object> pinName = new HashMap<>();

            for (FuncProperty prop : comp.getPropertyMap().values()) {
                // Fetching Alternate names and adding them to the list
                FuncPropertySetting propSet = wpr.getPinConfigSet().getPropertySetting(prop.getId());
                // The first symbolic-name property with a non-empty value supplies the name, and
                // the break below limits each component to one entry.
                if (!SymbolicNameMatcher.matches(prop) || propSet.getValue().isEmpty()) {
                    continue;
                }
                String prefix = getPortPrefix(portMatcher);
                String name = propSet.getValue();
                pinName.put(PORT_PREFIX, prefix);
                pinName.put(PORT, pt);
                pinName.put(PIN, pn);
                pinName.put(NAME, name);
                // Fetching Alternate comments and adding them to the list
                for (FuncProperty prop1 : comp.getPropertyMap().values()) {
                    FuncPropertySetting propSet1 =
                            wpr.getPinConfigSet().getPropertySetting(prop1.getId());
                    if (!CommentMatcher.matches(prop1) || propSet1.getValue().isEmpty()) {
                        continue;
                    }
                    pinName.put(COMMENT, propSet1.getValue());
                }
                pinNames.add(pinName);
                break;
            }
        });
    }

    private void addComponentNames(PinConfig pinCfg, PeripheralComponent component,
            List<Map<String, Object>> components) {
        // For each pin setting, every allocated function id that contains the component's id as a
        // substring is expanded into channel entries, so the same channel can be added once per
        // matching id.
        Map<String, PinSetting> pinSettingMap = pinCfg.getPinModelSetting().getPinSettingMap();
        pinSettingMap.forEach((key, value) -> {
            Set<String> allocatedFuncsIds = value.getAllocatedFuncsIds();
            allocatedFuncsIds.forEach(allocatedFuncsId -> {
                if (allocatedFuncsId.contains(component.getId())) {
                    addMatchingPins(component, allocatedFuncsId, components);
                }
            });
        });
    }

    private void addMatchingPins(PeripheralComponent component, String allocatedFuncsId,
            List<Map<String, Object>> components) {

        // A function pin matches when its key occurs inside the allocated id. The first
        // configuration holding a combo item under that exact id supplies the port name; when none
        // holds it, the pin is skipped.
        for (Map.Entry<String, FuncPin> entry : component.getPinMap().entrySet()) {

            if (allocatedFuncsId.contains(entry.getKey())) {
                String selectedPort = null;

                for (FuncConfiguration funconfig : entry.getValue().getConfMap().values()) {
                    if (funconfig.getComboItemMap().containsKey(allocatedFuncsId)) {
                        selectedPort = funconfig.getComboItemMap().get(allocatedFuncsId).getName();
                        break;
                    }
                }

                if (selectedPort != null) {
                    Map<String, Object> componentData = new HashMap<>();
                    componentData.put(NAME, component.getName());
                    componentData.put(CHANNEL, entry.getValue().getName());
                    componentData.put(PORT, selectedPort);

                    components.add(componentData);
                }

            }
        }

    }

    /**
     * Lower-case letters a to z map to 10 to 35, and any other character maps to its offset from
     * '0', so '7' gives 7.
     */
    private int toPortDigits(char port) {
        if ('a' <= port && port <= 'z') {
            return port - 'a' + 10;
        }
        return port - '0';
    }
}
