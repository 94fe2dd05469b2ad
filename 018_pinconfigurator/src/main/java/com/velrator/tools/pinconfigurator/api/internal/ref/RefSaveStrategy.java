/*
 * Writes the model's pincfg reference as one pincfgRef element appended under the given node. The
 * element holds the name, the core name, a configSetting for each configuration-to-alt entry and
 * an importedConfigSetting for each imported pin. Nothing is written when there are no
 * configuration settings, even if imported pins exist.
 */
package com.velrator.tools.pinconfigurator.api.internal.ref;

import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractSaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.PinConfigChildComparator;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * PincfgRef save logic.
 *
 */
public class RefSaveStrategy extends AbstractSaveStrategy<ModelWrapper> {

	@Override
	public void save(ModelWrapper obj, Node root) {
		final Document doc = getDocument(root);
		// A document passed as root is rejected with IllegalArgumentException, so the element
		// always goes under a node inside the document.
		if (doc == root) {
			throw new IllegalArgumentException();
		}
		final PincfgRef pincfgRef = obj.getPincfgRef();

		if (pincfgRef.getPincfgRefSettings().isEmpty()) {
			return;
		}

		final Element saveElement = savePincfgRef(pincfgRef, doc);
		// savePincfgRef here always returns an element, so this check matters only for an
		// override.
		if (saveElement != null) {
			root.appendChild(saveElement);
		}
	}

	/**
	 * Save the Pincfg Reference element.
	 *
	 * @param pincfgRef Pincfg Reference class
	 * @param doc       Document
	 * @return The created Pincfg Reference element.
	 */
	protected Element savePincfgRef(PincfgRef pincfgRef, Document doc) {

		Element root = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS, "pincfgRef");
		// The root's name and coreName are set without a namespace, while child attributes use the
		// custom attribute namespace.
		root.setAttribute("name", pincfgRef.getName());
		root.setAttribute("coreName", pincfgRef.getCoreName());

		// Both kinds of child are collected first so PinConfigChildComparator can order them
		// together before they are attached, rather than leaving them in HashMap iteration order.
		List<Element> children = new ArrayList<>();

        pincfgRef.getPincfgRefSettings().forEach((configurationId, altId) -> {
            Element configSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS, "configSetting");
            configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "altId", altId);
            configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "configurationId", configurationId);
            children.add(configSetting);
        });
        pincfgRef.getImportedPins().forEach((pinNumber, functionId) -> {
            Element importedConfigSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS, "importedConfigSetting");
            importedConfigSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "pinNumber", pinNumber);
            importedConfigSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, "functionId", functionId);
            children.add(importedConfigSetting);
        });
		children.sort(new PinConfigChildComparator());
		children.forEach(root::appendChild);

		return root;
	}

}
