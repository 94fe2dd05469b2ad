/*
 * Exposes the function model of one pin configuration as records built by PinRecordFactory. It
 * provides a tree of model nodes, the configuration entries of a component, the option list of a
 * configuration and the current pin problems. The constructor goes through PinManagerHelper, which
 * throws unless the named configuration exists and is the selected one, and every later call reads
 * that configurator's function model. Writes go through the configurator's Interoperator adapter
 * while holding the configurator's monitor, and the form of the id decides whether it is written
 * as a property or as a pin configuration.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.IInteroperator;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PinFunctionManager {
	/**
	 * Set once by the constructor; every method reads the model through it, and
	 * updatePropertyOrPinConfig also locks on it.
	 */
	private PinConfigurator pincfg = null;
	
	public PinFunctionManager(Object key,String pinCfgName) {
		this.pincfg=PinManagerHelper.validatePinConfigurator(key,pinCfgName);
	}
	
	/**
	 * Builds one root node per value of the model map, in that map's iteration order.
	 */
	public List<PinRecordFactory.TreeNode> getFunctionTree(){
		List<PinRecordFactory.TreeNode> rootNodes = new LinkedList<>();
		pincfg.getPinFunctionModel().getModelMap().values()
		.forEach(node -> rootNodes.add( PinRecordFactory.createTreeNode(node)));
		return rootNodes;
	}
	
	/**
	 * The result holds editable properties first, then the component's function configurations,
	 * then one entry per pin and configuration pair; componentId must be a key of the component
	 * map, because the helpers dereference the component it looks up.
	 */
	public List<PinRecordFactory.Configuration> getComponentConfigurations(String componentId){
		List<PinRecordFactory.Configuration> configurations = new LinkedList<>();
		PeripheralComponent  component = pincfg.getPinFunctionModel().getComponentMap().get(componentId);
		configurations.addAll(createProperties(component));
		configurations.addAll(createFunConfigs(component));
		configurations.addAll(createFunPins(component));
		return configurations;
	}

	private List<PinRecordFactory.Configuration> createProperties(PeripheralComponent component) {
		List<PinRecordFactory.Configuration> properties = new LinkedList<>();
		for(FuncProperty property : component.getPropertyMap().values()) {
			// Non-editable properties are left out here; getComponentDescription reads the first
			// of them instead.
			if( property.isEditable()) {
				properties.add(PinRecordFactory.createConfiguration(property, pincfg));
			}
		}
		return properties;
	}
	
	private List<PinRecordFactory.Configuration> createFunConfigs(PeripheralComponent component) {
		List<PinRecordFactory.Configuration> funConfigs = new LinkedList<>();
		for(FuncConfiguration funConfig : component.getConfigMap().values()) {
			funConfigs.add(PinRecordFactory.createConfiguration(funConfig, pincfg));
		}
		return funConfigs;
	}
	
	private List<PinRecordFactory.Configuration> createFunPins(PeripheralComponent component) {
		List<PinRecordFactory.Configuration> funPins = new LinkedList<>();
		for (FuncPin funPin : component.getPinMap().values()) {
			// A pin with two entries in its configuration map yields two records, each pairing the
			// same pin with one configuration.
			for (FuncConfiguration funConfig : funPin.getConfMap().values()) {
				funPins.add(PinRecordFactory.createConfiguration(funPin, funConfig, pincfg));
			}
		}
		return funPins;
	}
	
	/**
	 * Returns the default value of the first non-editable property in property-map order, or ""
	 * when every property is editable or the map is empty.
	 */
	public String getComponentDescription(String componentId){
		PeripheralComponent  component = pincfg.getPinFunctionModel().getComponentMap().get(componentId);
		String capability = "";
		for (FuncProperty property : component.getPropertyMap().values()) {
        if(!property.isEditable()) {
         	capability = property.getDefaultValue();
         	break;
        }
    }
		return capability;
	}
	
	public PinRecordFactory.ValuesElement getConfigurationOptions(String configId) {
		return PinRecordFactory.createValuesElement(PinRecordFactory.ValuesType.ENUMERATION, getDisplayOptions(configId));
	}
	
	/**
	 * Keys are combo item ids and values their display text; putIfAbsent keeps the first text when
	 * an id repeats, and LinkedHashMap keeps the order of the display list.
	 */
	private Map<String, String> getDisplayOptions(String configId) {
		Map<String, String> options = new LinkedHashMap<>();
		FuncModelInfo funcModelInfo = pincfg.getPinFunctionModel();
		FuncConfiguration configuration = funcModelInfo.getConfiguration(configId);
		List<FuncComboItem> displayComboItems = funcModelInfo.getDisplayComboItemList(configuration);
		// The setting comes from the configurator instance registered for the function model info,
		// not from the pincfg field.
		PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
		PinfuncModelSetting pinFuncModelSetting = funcConfigSetting.getFuncModelSetting();
		displayComboItems.forEach(comboItem -> options.putIfAbsent(comboItem.getId(), pinFuncModelSetting.getSelectionDisplay(comboItem)));
		return options;
	}
	
	public boolean updatePropertyOrPinConfig(String id, String value) {
		// Holding the configurator's monitor serializes updates made through this manager and any
		// other code that locks the same object.
		synchronized (pincfg) {
			Interoperator interOperator = (Interoperator) pincfg.getAdapter(IInteroperator.class);
			// Ids matching the symbolic-name or comment pattern are written as properties; any
			// other id is passed on as a pin configuration id.
			boolean isProperty = SymbolicNameMatcher.matches(id)||CommentMatcher.matches(id);
			if (isProperty) {
				return interOperator.updateProperty(id, value);
			}
			return interOperator.updatePinConfig(id, value);
		}
	}
	
	/**
	 * Problems are computed from the whole configurator by PinRecordFactory.
	 */
	public List<PinRecordFactory.PinProblem> getPinProblems() {
		return PinRecordFactory.createPinProblems(pincfg);
	}
}
