package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alias;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configurations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependency;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pins;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Property;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The Class ComponentYaml.
 */
public class ComponentYaml extends Component {

    /** The list map constraint property or configurations. */
    private List<Object> listMapConstraintPropertyOrConfigurations;

    /** The configurations yaml. */
    private ConfigurationsYaml configurationsYaml;

    /**
     * Instantiates a new component yaml.
     *
     * @param component the component
     */
    public ComponentYaml(Component component) {
        // set Id
        setId(component.getId());
        // set type
        setType(component.getType());
        // set ConstraintOrPropertyOrConfigurations
        constraintOrPropertyOrConfigurations = new LinkedList<>();
        // create LinkedList
        listMapConstraintPropertyOrConfigurations = new LinkedList<>();
        // iterator ConstraintOrPropertyOrConfigurations
        for (Object obj : component.getConstraintOrPropertyOrConfigurations()) {
            // obj is Property
            if (obj instanceof Property) {
                // Entries reach the output list in the same order as the source elements appear.
                PropertyYaml propertyYaml = new PropertyYaml((Property) obj);
                // handle List of Map ConstraintProperty Or Configurations
                propertyYaml.handleListMapConstraintPropertyOrConfigurations(listMapConstraintPropertyOrConfigurations);
                // add new PropertyYaml
                constraintOrPropertyOrConfigurations.add(propertyYaml);
            }
            // obj is Configurations
            else if (obj instanceof Configurations) {
                // create ConfigurationsYaml
                configurationsYaml = new ConfigurationsYaml((Configurations) obj);
                // update alts
                updateAlts(configurationsYaml);
                // handle
                configurationsYaml.handleListMapConstraintPropertyOrConfigurations(
                        listMapConstraintPropertyOrConfigurations);
                // add new ConfigurationsYaml
                constraintOrPropertyOrConfigurations.add(configurationsYaml);
            }
            // obj is Pins
            else if (obj instanceof Pins) {
                // configurationsYaml holds the most recent Configurations element seen before this
                // Pins element, or null if none came first.
                PinsYaml pinsYaml = new PinsYaml((Pins) obj);
                // type of component is PERIPHERAL
                if (EnumComponentType.PERIPHERAL.equals(getType())) {
                    // handle Configuration
                    pinsYaml.handleConfigurations(configurationsYaml);
                }
                // not PERIPHERAL 
                else {
                    // handle List of Map ConstraintProperty Or Configurations
                    pinsYaml.handleListMapConstraintPropertyOrConfigurations(
                            listMapConstraintPropertyOrConfigurations);
                }
                // add new PinsYaml
                constraintOrPropertyOrConfigurations.add(pinsYaml);
            }
        }
    }

    /**
     * Gets the list map configurations.
     *
     * @return the list map configurations
     */
    public List<Object> getListMapConfigurations() {
        // Shallow copy. Adding to or removing from it leaves the component's list unchanged.
        return new LinkedList<>(listMapConstraintPropertyOrConfigurations);
    }

    /**
     * Update alts.
     *
     * @param configurationsYaml the configurations yaml
     */
    private void updateAlts(ConfigurationsYaml configurationsYaml) {
        //iterator configurations 
        for (Configuration obj : configurationsYaml.getConfiguration()) {
            // get configurationYaml
            ConfigurationYaml configurationYaml = (ConfigurationYaml) obj;
            // end with "mode"
            if (configurationYaml.getId().endsWith("mode")) {
                // iterator
                for (Object subObj : configurationYaml.getAltOrRegisterSettingOrDependencies()) {
                    // is Alt
                    if (subObj instanceof Alt) {
                        // update Alt
                        updateListSignals((AltYaml) subObj);
                    }
                }
            }
        }
    }

    /**
     * Checks whether the configuration satisfies the dependencies.
     *
     * @param configuration the configuration
     * @param dependencies the dependencies
     * @return true, if successful
     */
    private boolean isSatisfyDependencies(FuncConfiguration configuration,
            Dependencies dependencies) {
        // dependencies != null 
        if (dependencies != null
                // filter configuration by dependency's altRef
                && dependencies.getDependency().stream()
                        // FuncConfiguration comboItemMap has key (Dependency's altRef)
                        .anyMatch(dependency -> configuration.getComboItemMap().get(dependency.getAltRef()) != null)) {
            // True when any dependency's altRef is a combo item key of the configuration. Null
            // dependencies or an empty list give false.
            return true;
        }
        // otherwise, return false
        return false;
    }

    /**
     * Update list signals.
     *
     * @param altYaml the alt yaml
     */
    private void updateListSignals(AltYaml altYaml) {
        // get PeripheralComponent.PinMap
        YamlUtils.getModelWrapper()
                .getFuncModelInfo()
                .getComponentMap()
                .get(getId())
                        .getPinMap()
                        // iterator
                        .forEach((key, value) -> {
                            // FuncConfiguration
                            FuncConfiguration funcConfiguration = YamlUtils.getFuncModelInfo()
                                    .getConfiguration(key);
                            //lock or satisfy Dependencies
                            if (funcConfiguration.isLockedAlways() || isSatisfyDependencies(funcConfiguration,
                                    // extract Dependencies of alt
                                    YamlUtils.extractDependencies(altYaml))
                            // required
                            ) {
                                // The component with this id must be a PeripheralComponent, and
                                // every pin key must resolve to a configuration. A pin is required
                                // when its configuration is always locked or matches the alt's
                                // dependencies. Keys the alt already classified from its
                                // connection sets keep that class, because addRequired and
                                // addOptional skip them.
                                altYaml.addRequired(key, value.getName());
                            }
                            // optional
                            else {
                                // All remaining pins are offered as optional.
                                altYaml.addOptional(key, value.getName());
                            }
                        });
        // updateAliasAlt
        updateAliasAlt(altYaml);
    }

    /**
     * Update alias.
     *
     * @param altYaml the alt yaml
     */
    private void updateAliasAlt(AltYaml altYaml) {
        // get PeripheralComponent.PinMap
        YamlUtils.getModelWrapper()
                .getFuncModelInfo()
                .getComponentMap()
                .get(getId())
                        .getPinMap()
                        // iterator
                        .values()
                        // iterator
                        .forEach(value -> updateAlias(value.getAlias(), altYaml));
    }

    /**
     * Update alias.
     *
     * @param aliases the aliases
     * @param altYaml the alt yaml
     */
    private void updateAlias(Set<Alias> aliases, AltYaml altYaml) {
        // iterator
        for (Alias alias : aliases) {
            // Aliases with null or empty dependencies never rename anything.
            Dependencies dependencies = alias.getDependencies();
            //Dependencies != null & List is not empty
            if (dependencies != null && !dependencies.getDependency().isEmpty()) {
                // iterator
                for (Dependency dependency : dependencies.getDependency()) {
                    // altRef
                    if (altYaml.getId().equals(dependency.getAltRef())) {
                        // The key is the alias id with ".alias" and everything after it removed,
                        // for example "p1.alias.x" becomes "p1". Only keys already present in
                        // required or optional are renamed.
                        altYaml.updateAlias(
                                alias.getId().replaceAll("\\.alias.*", ""),
                                alias.getValue());
                    }
                }
            }
        }
    }
}
