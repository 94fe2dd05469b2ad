package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Components;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class ComponentsYaml.
 */
public class ComponentsYaml extends Components {

    /** The map components or component. */
    private Map<String, Object> mapComponentsOrComponent;

    /**
     * Instantiates a new components yaml.
     *
     * @param components the components
     */
    public ComponentsYaml(Components components) {
        // set Id
        setId(components.getId());
        // set name
        setName(components.getName());
        // create mapComponentsOrComponent
        mapComponentsOrComponent = new LinkedHashMap<>();
        // iterator components and obj
        for (Object obj : components.getComponentsOrComponent()) {
            // obj is Components
            if (obj instanceof Components) {
                // add new ComponentsYaml
                getComponentsOrComponent().add(new ComponentsYaml((Components) obj));
            }
            // obj is Component
            else if (obj instanceof Component) {
                // Only direct Component children are entered in the map. Nested Components are
                // wrapped recursively but add no entry here. A repeated id replaces the earlier
                // value and keeps its first position.
                ComponentYaml componentYaml = new ComponentYaml((Component) obj);
                // add Id and value
                mapComponentsOrComponent.put(componentYaml.getId(), componentYaml.getListMapConfigurations());
                // add new ComponentYaml
                getComponentsOrComponent().add(componentYaml);
            }
        }
    }

    /**
     * Gets the map components or component.
     *
     * @return the map components or component
     */
    public Map<String, Object> getMapComponentsOrComponent() {
        // Shallow copy. The map is new, but the value lists are shared.
        return new LinkedHashMap<>(mapComponentsOrComponent);
    }
}
