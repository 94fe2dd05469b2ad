/*
 * Reads the pincfgRef element of a serialized configuration, checks it against the reference
 * schema, and replaces the reference held by a PincfgRefSupport with its configSetting and
 * importedConfigSetting entries. Listeners are told afterwards only when the configuration-to-alt
 * map differs from the one held before loading.
 */
package com.velrator.tools.pinconfigurator.api.internal.ref;

import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractLoadStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validates a Pincfg Reference stored in the document and loads it into the
 * reference support.
 *
 */
public class RefLoadStrategy extends AbstractLoadStrategy<PincfgRefSupport, Void> {

	@Override
	protected void initialize() {
		elementNSUri = SerializeConst.Custom.ELEMENT_NS;
		attributeNSUri = SerializeConst.Custom.ATTR_NS;
		rootName = "pincfgRef";
		setSchema("/resources/schema/pinConfigurationRef.xsd");
	}

	@Override
	public Void load(Node node, PincfgRefSupport result) {
		if (node == null) {
			return null;
		}
		
		// Only the first pincfgRef element is read; if there is none, the current reference stays
		// as it was.
		NodeList element = getElement(node, rootName);
		Node nodeToLoad = element.item(0);

		if (nodeToLoad == null) {
			return null;
		}

		if (Boolean.FALSE.equals(validate(nodeToLoad))) {
			return null;
		}

		// The copy is taken before clean() because getPincfgRefSettings returns an unmodifiable
		// view of the live map, which clean() empties.
		Map<String, String> oldSettings = new HashMap<>(result.getPincfgRefSettings());

		result.clean();

		element = getElement(nodeToLoad, "configSetting");
		result.getPincfgRef().setName(getAttribute(nodeToLoad, "name"));
		result.getPincfgRef().setCoreName(getAttribute(nodeToLoad, "coreName"));

		for (int i = 0; i < element.getLength(); i++) {
			Element configSetup = (Element) element.item(i);

			String configId = configSetup.getAttribute("configurationId");
			String altId = configSetup.getAttribute("altId");

			// A repeated configurationId keeps its first altId, because the setting is stored with
			// putIfAbsent.
			result.addPincfgRefSetting(configId, altId);
		}
		NodeList importedConfigList = getElement(nodeToLoad, "importedConfigSetting");
		for (int i = 0; i < importedConfigList.getLength(); i++) {
            Element importedConfigSetup = (Element)importedConfigList.item(i);
            String pinNumber = importedConfigSetup.getAttribute("pinNumber");
            String functionId = importedConfigSetup.getAttribute("functionId");
            result.addImportedPins(pinNumber, functionId);
        }
		result.notifyPincfgRefChanged(oldSettings);

		return null;
	}

}
