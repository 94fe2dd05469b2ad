/*
 * Merges several peripheral components into one synthetic port-type component for editing them
 * together. The constructor runs three passes over the same input list: editable,
 * non-symbolic-name properties and all configurations are grouped by name, and only groups whose
 * size equals the number of components survive. Each surviving group becomes one combined entry
 * that keeps the grouped originals as its linked list. Pins are not merged by name but gathered
 * into one map keyed by id. An empty input list yields empty property, configuration and pin maps,
 * since no group can have size zero.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

public class CombinedComponent extends PeripheralComponent {
	
	public CombinedComponent(List<PeripheralComponent> components) {
		// initialize the combined PeripheralComponent
		super("component.combined", "Combined Component", true, EnumComponentType.PORT);
		
		// create combined properties
		createPropertyConfigurations(components);
		
		// create combined configurations
		createGenericConfigurations(components);
		
		// create combined func pins
		createFuncPins(components);
	}
	
	private void createPropertyConfigurations(List<PeripheralComponent> components) {
		// get all editable properties from the peripheral components, except symbolic names
		List<FuncProperty> properties = components.stream()
												  .flatMap(component -> component.getPropertyMap().values().stream())
												  .filter(prop -> prop.isEditable() && !SymbolicNameMatcher.matches(prop))
												  .collect(Collectors.toList());
		
		// group the properties by the name
		Map<String, List<FuncProperty>> grouppedProperties = properties
				.stream()
				.collect(Collectors.groupingBy(FuncProperty::getName,
						                       LinkedHashMap::new,
						                       Collectors.toCollection(ArrayList::new)));
		
		// get only entries belong to the all pin components
		toCommonConfigurations(grouppedProperties, components.size());
		
		Map<String, FuncProperty> combinedFuncProps = new LinkedHashMap<>();
		for (Entry<String, List<FuncProperty>> entry : grouppedProperties.entrySet()) {
			// the default value is get from first property
			FuncProperty funcProp = entry.getValue().get(0);
			
			// The id is the group name plus ".combined", so ids in the new map are unique because
			// group names are.
			CombinedFuncProperty combinedFuncProp =
					new CombinedFuncProperty(entry.getKey() + ".combined",
							                 entry.getKey(),
							                 funcProp.isEditable(),
							                 funcProp.getStyle(),
							                 funcProp.getDefaultValue());
			               
			// The list is copied, so later changes to the grouping map do not reach the combined
			// property.
			combinedFuncProp.setLinkedProperties(grouppedProperties.get(entry.getKey()));
			
			combinedFuncProps.put(combinedFuncProp.getId(), combinedFuncProp);
		}
		// Replaces this component's property map, so the component only shows the combined
		// properties.
		setPropertyMap(combinedFuncProps);
	}
	
	private void createGenericConfigurations(List<PeripheralComponent> components) {
		// get all the configurations from the components
		List<FuncConfiguration> configs = components.stream()
				                                    .flatMap(component -> component.getConfigMap().values().stream())
				                                    .collect(Collectors.toList());
		
		// group by configuration name
		Map<String, List<FuncConfiguration>> grouppedConfigs = configs
				.stream()
				.collect(Collectors.groupingBy(FuncConfiguration::getName,
						                       LinkedHashMap::new,
						                       Collectors.toCollection(ArrayList::new)));
		// get only entries belong to the all pin components
		toCommonConfigurations(grouppedConfigs, components.size());
		
		Map<String, FuncConfiguration> combinedFuncConfigs = new LinkedHashMap<>();
		for (Entry<String, List<FuncConfiguration>> entry : grouppedConfigs.entrySet()) {
			// the configuration type is taken from the first configuration
			FuncConfiguration funcConfig = entry.getValue().get(0);
			// Each combined configuration gets this component as parent and a null pin, so
			// getParentComponent resolves to the combined component.
			CombinedFuncConfiguration combinedConfig =
					new CombinedFuncConfiguration(entry.getKey() + ".combined", 
							                      entry.getKey(), 
							                      funcConfig.getConfigurationType(), 
							                      this, 
							                      null);
			combinedConfig.setLinkedConfigurations(grouppedConfigs.get(entry.getKey()));
			
			combinedFuncConfigs.put(combinedConfig.getId(), combinedConfig);
		}
		setConfigMap(combinedFuncConfigs);
	}
	
	private void createFuncPins(List<PeripheralComponent> components) {
		Map<String, FuncPin> funcPins = new LinkedHashMap<>();
		
		// Pins are shared with the source components, not copied. A later pin with an id already
		// seen replaces the earlier one, and the entry keeps the position of the first insertion.
		components.stream()
				  .flatMap(component -> component.getPinMap().values().stream())
				  .forEach(pin -> {
					  funcPins.put(pin.getId(), pin);
				  });
		setPinMap(funcPins);
	}
	
	/**
	 * Removes groups through the iterator, which lets the map be changed while it is being walked.
	 * Works in place, and the callers rely on that change to the map they pass in.
	 */
	private <T> void toCommonConfigurations(Map<String, List<T>> configs, int common) {
		// get only entries that have size == 'common'
		Iterator<Entry<String, List<T>>> it = configs.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, List<T>> entry = it.next();
			
			if (entry.getValue().size() != common) {
				it.remove();
			}
		}
	}
	
	/**
	 * Non-static inner class, so each instance holds its enclosing combined component. The linked
	 * list is only set by the outer class right after construction; before that the getter would
	 * fail, because an unmodifiable wrapper cannot be made over null.
	 */
	public class CombinedFuncProperty extends FuncProperty {
		private List<FuncProperty> properties;
		
		public CombinedFuncProperty(String id, String name, boolean isEditable, String style, String defaultValue) {
			super(id, name, isEditable, style, defaultValue);
		}
		
		public List<FuncProperty> getLinkedProperties() {
			return Collections.unmodifiableList(properties);
		}
		
		private void setLinkedProperties(List<FuncProperty> properties) {
			this.properties = new ArrayList<>(properties);
		}
	}
	
	/**
	 * Same shape as the combined property: a read-only view over a private copy of the
	 * configurations it stands for.
	 */
	public class CombinedFuncConfiguration extends FuncConfiguration {
		private List<FuncConfiguration> configs;
		
		public CombinedFuncConfiguration(String id, String name, EnumConfigurationType type, PeripheralComponent parentComponent, FuncPin pinFunction) {
			super(id, name, type, parentComponent, pinFunction);
		}
		
		public List<FuncConfiguration> getLinkedConfigurations() {
			return Collections.unmodifiableList(configs);
		}
		
		private void setLinkedConfigurations(List<FuncConfiguration> configs) {
			this.configs = new ArrayList<>(configs);
		}
	}
}
