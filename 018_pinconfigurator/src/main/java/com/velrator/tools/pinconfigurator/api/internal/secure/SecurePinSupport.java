/*
 * Holds the security type, a map from configuration ID to selected alt ID for secured connections,
 * the generic settings for each connection, solution pin settings and the alts used by a driver.
 * It tells registered listeners when these change. SecureLoadStrategy rebuilds the maps through
 * the package-private mutable accessors and then calls notifySecurePinChanged, while clients see
 * only unmodifiable views. Solution settings are read from a pincfg element and mirrored into the
 * parent configurator's secure pin info list as entries named Solution.
 */
package com.velrator.tools.pinconfigurator.api.internal.secure;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.ISecurePinInfo;
import com.velrator.tools.pinconfigurator.api.internal.SecurePinInfo;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Managing secure pins information.
 */
public class SecurePinSupport implements ISecurePinSupport {

	/**
	 * Starts FLAT; the load strategy may change it to SECURE or NON_SECURE.
	 */
	private SecureType type = SecureType.FLAT;
	private PinConfigurator pincfg;
	private Map<String, String> securePinSettings = new HashMap<String, String>();
	private Map<String, Map<String, String>> dependentGenericSettings = new HashMap<String, Map<String, String>>();
	/**
	 * Null until initSolutionPinSettings runs; until then getSolutionPinSettings returns an empty
	 * map.
	 */
	private Map<String, String> solutionPinSettings;
	private Set<String> usedByDriverPins = new HashSet<String>();
	/**
	 * Insertion-ordered, so listeners are called in registration order, and a listener added twice
	 * is called once.
	 */
	private Set<ISecurePinListener> securePinListeners = new LinkedHashSet<ISecurePinListener>();
	private boolean isSolutionRef;
	private boolean isSolutionCfgActive;

	public SecurePinSupport(PinConfigurator configurator) {
		this.pincfg = configurator;
		// The settings are still empty here, so initialize only re-applies the current type.
		initialize(configurator);
	}

	/**
	 * Initialize secure pins information if new PinConfigurator is set.
	 * 
	 * @param cfg
	 */
	public void initialize(PinConfigurator cfg) {
		setSecure(type);
		if(cfg != null && !securePinSettings.isEmpty()) {
			Map<String, String> oldSettings = new HashMap<String, String>(securePinSettings);
			Map<String, Map<String, String>> oldGenericSettingsSettings = 
					new HashMap<String, Map<String, String>>(dependentGenericSettings);
			
			FuncModelInfo info = cfg.getModelWrapper().getFuncModelInfo();
			// Drops secured entries whose configuration ID the new model does not know. Listeners
			// are then called even if nothing was removed, and they receive the live maps as the
			// new state.
			securePinSettings.keySet().removeIf(key -> (info.getConfiguration(key) == null));
			securePinListeners.forEach(listener -> listener.securePinChanged(this, oldSettings, 
					securePinSettings, oldGenericSettingsSettings, dependentGenericSettings));
		}
	}

	@Override
	public SecureType getSecurity() {
		return type;
	}

	@Override
	public Map<String, String> getSecurePinSettings() {
		return Collections.unmodifiableMap(securePinSettings);
	}

	@Override
	public boolean isSecured(String id) {
		// An ID counts as secured when it is either a configuration ID or a selected alt ID; the
		// value check scans the whole map.
		if (securePinSettings.containsKey(id) || securePinSettings.containsValue(id)) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isSecuredPort(String portId) {
		for (Map.Entry<String, String> entry : securePinSettings.entrySet()) {
			// A port matches a configuration ID exactly, or the end of an alt ID.
			if (entry.getKey().equals(portId) || entry.getValue().endsWith(portId)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void initSolutionPinSettings(Node secureNode) {
		Element pincfgElement = null;
		// Reset on every call, so earlier solution settings are lost even when no pincfg element
		// is found.
		solutionPinSettings = new HashMap<>();
		if (secureNode instanceof Element) {
			pincfgElement = (Element) secureNode;
		} else {
			pincfgElement = getSolutionPinCfg(secureNode);
		}

		if (pincfgElement == null) {
			return;
		}

		// Searches all descendants, not only direct children.
		NodeList configSettings = pincfgElement.getElementsByTagName("configSetting");
		for (int i = 0; i < configSettings.getLength(); i++) {
			Node configSetting = configSettings.item(i);
			if (configSetting.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) configSetting;
				String altId = element.getAttribute("altId");
				String configId = element.getAttribute("configurationId");	
				// Missing attributes read as empty strings, so incomplete entries are skipped; for
				// a repeated configuration ID the last alt wins.
				if(configId.isEmpty() || altId.isEmpty()) {
					continue;
				}
				solutionPinSettings.put(configId, altId);
			}
		}
		
		updateSolutionPinToSecurePinMap();
	}
	
	private void updateSolutionPinToSecurePinMap() {
		// With no solution settings the list is left as it is, earlier Solution entries included.
		if (solutionPinSettings == null || solutionPinSettings.isEmpty()) {
			return;
		}

		List<ISecurePinInfo> securePinInfos = pincfg.getMutableSecurePinInfos();
		// Old Solution entries are removed first, so repeated calls do not pile them up.
		securePinInfos.removeIf(info -> "Solution".equals(info.getDisplayCoreName()));

		for (String key : solutionPinSettings.keySet()) {
			FuncConfiguration cfg = pincfg.getPinFunctionModel().getConfiguration(key);
			if (cfg == null || cfg.getParentComponent() == null) {
				continue;
			}
			String port = cfg.getParentComponent().getName();
			ISecurePinInfo info = new SecurePinInfo(port, "Solution");
			// Several configurations on one port give a single entry; new entries go to the front
			// of the list.
			if (securePinInfos.contains(info)) {
				continue;
			}
			securePinInfos.add(0, info);
		}
	}

	@Override
	public Map<String, String> getSolutionPinSettings() {
		if(solutionPinSettings == null) {
			return Collections.emptyMap();
		}
		return Collections.unmodifiableMap(solutionPinSettings);
	}
	
	@Override
	public boolean isUsedByDriver(String altId) {
		return usedByDriverPins.contains(altId);
	}

	@Override
	public void addSecurePinChangedListener(ISecurePinListener listener) {
		if (listener != null) {
			securePinListeners.add(listener);
		}
	}

	@Override
	public void removeSecurePinChangedListener(ISecurePinListener listener) {
		securePinListeners.remove(listener);
	}
	
	private Element getSolutionPinCfg(Node secureNode) {
		// Only a Document is searched, and the first pincfg element under its root is used.
		if (!(secureNode instanceof Document doc)) {
			return null;
		}
		
		Element root = doc.getDocumentElement();
		NodeList pincfgList = root.getElementsByTagName("pincfg");
		if (pincfgList.getLength() == 0) {
			return null;
		}
		
		return (Element) pincfgList.item(0);
	}

	/**
	 * Set the security type.
	 * 
	 * @param secure
	 */
	void setSecure(SecureType secure) {
		this.type = secure;
	}
	
	public void setUsedByDriverPins(Set<String> usedByDriverPins) {
		// A null argument keeps the current set; otherwise the contents are copied, so the
		// caller's set is not held.
		if(usedByDriverPins == null) {
			return;
		}
		
		this.usedByDriverPins.clear();
		this.usedByDriverPins.addAll(usedByDriverPins);
	}
	
	/**
	 * Returns the live map so the load strategy can clear and refill it.
	 */
	Map<String, String> getMutableSettingMap() {
		return this.securePinSettings;
	}
	
	PinConfigurator getParentConfigurator() {
		return pincfg;
	}
	
	void notifySecurePinChanged(Map<String, String> oldSettings,
			Map<String, Map<String, String>> oldDependentGenericSettings) {
		// Map.equals compares contents, nested maps included, so a load that rebuilds identical
		// settings notifies nobody.
		if(!oldSettings.equals(securePinSettings) || !oldDependentGenericSettings.equals(dependentGenericSettings)) {
			securePinListeners.forEach(listener -> listener.securePinChanged(this, oldSettings, 
					securePinSettings, oldDependentGenericSettings, dependentGenericSettings));
		}
	}

	@Override
	public Map<String, Map<String, String>> getDependentGenericSettings() {
		return Collections.unmodifiableMap(dependentGenericSettings);
	}
	
	Map<String, Map<String, String>> getMutableDependentGenericSettings() {
		return dependentGenericSettings;
	}
	
	public void setIsSolutionRef(boolean isSolutionRef) {
		this.isSolutionRef = isSolutionRef;
	}
	
	@Override
	public boolean isSolutionRef() {
		return this.isSolutionRef;
	}
	
	public void setSolutionCfgActive(boolean active) {
		this.isSolutionCfgActive = active;
	}

	@Override
	public boolean isSolutionCfgActive() {
		return this.isSolutionCfgActive;
	}
}
