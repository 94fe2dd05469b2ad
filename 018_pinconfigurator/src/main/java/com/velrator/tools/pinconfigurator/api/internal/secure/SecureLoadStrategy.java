/*
 * Reads the pin configuration XML into a SecurePinSupport. It first checks that a pincfg element
 * exists and validates, then rebuilds the support's secured connection map and its per-connection
 * generic settings in place. Connection entries are read first, so each recorded port points at
 * its connection alt ID; a second pass then attaches the generic settings whose parent port has
 * such a connection. A second pincfg element, when present, is read the same way as the solution
 * configuration, and listeners hear only of maps that differ from their state before loading.
 */
package com.velrator.tools.pinconfigurator.api.internal.secure;

import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractLoadStrategy;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Load strategy that reads secure pin settings from a pin configuration node.
 */
public class SecureLoadStrategy extends AbstractLoadStrategy<SecurePinSupport, Void> {

	/**
	 * Sets the namespaces, root element name and schema path held in inherited fields; load uses
	 * rootName to find the pincfg elements.
	 */
	@Override
	protected void initialize() {
		elementNSUri = SerializeConst.Custom.ELEMENT_NS;
		attributeNSUri = SerializeConst.Custom.ATTR_NS;
		rootName = "pincfg";
		setSchema("/resources/schema/pinconfiguration.xsd");
	}

	@Override
	public Void load(Node pin, SecurePinSupport secure) {

		if (pin == null) {
			initializeSecure(secure);
			return null;
		}

		NodeList elements = getElement(pin, rootName);
		Node root = elements.item(0);
		if (root == null) {
			initializeSecure(secure);
			return null;
		}
	
		// Only an explicit FALSE counts as a failed validation; a null result lets loading go on.
		if (Boolean.FALSE.equals(validate(root))) {
			initializeSecure(secure);
			return null;
		}
		
		// Once the support is SECURE, later loads leave it untouched. For example, an earlier load
		// that found no usable pincfg turned FLAT into SECURE through initializeSecure.
		if(secure.getSecurity().equals(SecureType.SECURE)) {
			return null;
		}
		
		// Pins that do not exist in the current pin function model are ignored.
		secure.setSecure(SecureType.NON_SECURE);
		
		// Copies are taken before the live maps are cleared and refilled, so
		// notifySecurePinChanged can compare old and new. Shallow copies suffice because each
		// recorded connection gets a fresh inner map.
		Map<String, String> oldSettings = new HashMap<String, String>(secure.getMutableSettingMap());
		Map<String, Map<String, String>> oldDependentGenericSettings = 
				new HashMap<String, Map<String, String>>(secure.getMutableDependentGenericSettings());
		
		Map<String, String> configIdToAltIdMap = secure.getMutableSettingMap();
		configIdToAltIdMap.clear();
		Map<String, Map<String, String>> dependentGenericsMap = secure.getMutableDependentGenericSettings();
		dependentGenericsMap.clear();
		
		Set<String> usedByDriverPins = new HashSet<>();
		
		FuncModelInfo funcModelInfo = secure.getParentConfigurator().getModelWrapper().getFuncModelInfo();
		
		Map<String, String> portToConnectionMap = new HashMap<String, String>();
		
		elements = getElement(root, "configSetting");
		
		// Get secure pin functions
		loadConnectionSetting(elements, funcModelInfo, secure, dependentGenericsMap, 
				portToConnectionMap, usedByDriverPins);
		// Must run after loadConnectionSetting, since it looks up connections in
		// portToConnectionMap and writes into the inner maps that pass created.
		loadGenericSettings(elements, funcModelInfo, portToConnectionMap, dependentGenericsMap);
		
		// Solution connections land in the same secured map, but a separate port map keeps
		// solution generic settings tied to solution connections only.
		Node solutionPincfg = getElement(pin, rootName).item(1);
		Map<String, String> solutionPortToConnectionMap = new HashMap<String, String>();
		if (solutionPincfg instanceof Element element) {
			String active = element.getAttribute("active");
			secure.setSolutionCfgActive(Boolean.parseBoolean(active));
			NodeList solutions = getElement(element, "configSetting");
			loadConnectionSetting(solutions, funcModelInfo, secure, dependentGenericsMap, solutionPortToConnectionMap,
					usedByDriverPins);
			loadGenericSettings(solutions, funcModelInfo, solutionPortToConnectionMap, dependentGenericsMap);

			// Get secure pin functions from solution pincfg
			secure.initSolutionPinSettings(element);
		}
		
		// A first child named raSolution marks the node as a solution reference, and its settings
		// are read from the node itself.
		if (pin.getFirstChild() != null && "raSolution".equals(pin.getFirstChild().getNodeName())) {
			secure.initSolutionPinSettings(pin);
			secure.setIsSolutionRef(true);
		}
		
		secure.setUsedByDriverPins(usedByDriverPins);

		secure.notifySecurePinChanged(oldSettings, oldDependentGenericSettings);
		
		return null;
	}

	/**
	 * Load connection settings from "configSetting" child.
	 */
	private void loadConnectionSetting(NodeList configSettings, FuncModelInfo funcModelInfo, SecurePinSupport secure,
			Map<String, Map<String, String>> dependentGenericsMap, Map<String, String> portToConnectionMap,
			Set<String> usedByDriverPins) {
		for (int i = 0; i < configSettings.getLength(); i++) {
			Element current = (Element) configSettings.item(i);
			String configurationId = current.getAttribute("configurationId");
			String altId = current.getAttribute("altId");
			String isUsedByDriver = current.getAttribute("isUsedByDriver");
			FuncConfiguration cfg = funcModelInfo.getConfiguration(configurationId);
			FuncComboItem item = funcModelInfo.getComboItem(altId);

			if (cfg == null || item == null) {
				continue;
			}
			
			EnumConfigurationType configurationType = cfg.getConfigurationType();
			// Only CONNECTION configurations with a non-NONE alt are recorded. Each gets an empty
			// generic map, which replaces any map an earlier entry for the same alt ID had.
			if (configurationType == EnumConfigurationType.CONNECTION
					&& !(item.getType() == EnumAltType.NONE)) {
				secure.getMutableSettingMap().put(configurationId, altId);
				dependentGenericsMap.put(altId, new HashMap<>());

				String portId = null;
				// A PORT configuration is its own port; otherwise the port comes from the alt's
				// bound combo items.
				if (cfg.getComponentType() == EnumComponentType.PORT) {
					portId = configurationId;
				} else {
					portId = getPortId(item);
				}
				
				if (portId != null) {
					portToConnectionMap.put(portId, altId);
				}
				
				// The flag must equal "true" exactly; a missing attribute reads as an empty string
				// and leaves the alt out.
				if (Boolean.TRUE.toString().equals(isUsedByDriver)) {
					usedByDriverPins.add(altId);
				}
			}
		}
	}

	/**
	 * Returns the ID of the first bound item's configuration whose component is a PORT, or null if
	 * there is none.
	 */
	private String getPortId(FuncComboItem comboItem) {
		for (FuncComboItem bindedItem : comboItem.getBindedComboItems()) {
			if (bindedItem.getConfiguration().getComponentType() == EnumComponentType.PORT) {
				return bindedItem.getConfiguration().getId();
			}
		}

		return null;
	}

	/**
	 * Only FLAT becomes SECURE; a NON_SECURE support keeps its type when there is nothing to load.
	 */
	private void initializeSecure(SecurePinSupport secure) {
		if(secure.getSecurity() == SecureType.FLAT) {
			secure.setSecure(SecureType.SECURE);
		}
	}

	private void loadGenericSettings(NodeList configSettings, FuncModelInfo funcModelInfo,
			Map<String, String> portToConnectionMap, Map<String, Map<String, String>> dependentGenericsMap) {
		for (int i = 0; i < configSettings.getLength(); i++) {
			Element current = (Element) configSettings.item(i);
			String configurationId = current.getAttribute("configurationId");
			String altId = current.getAttribute("altId");
			FuncConfiguration cfg = funcModelInfo.getConfiguration(configurationId);
			FuncComboItem item = funcModelInfo.getComboItem(altId);

			if (cfg == null || item == null) {
				continue;
			}

			// Generic settings whose parent port has no recorded connection are dropped.
			if (cfg.getConfigurationType() == EnumConfigurationType.GENERIC
					&& !(item.getType() == EnumAltType.NONE)
					&& cfg.getParentComponent() != null) {
				String portId = cfg.getParentComponent().getId();
				String connAltId = portToConnectionMap.get(portId);
				if (connAltId != null) {
					dependentGenericsMap.get(connAltId).put(configurationId, altId);
				}
			}
		}
	}
}
