package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The LegacyLoadStrategy loads system setting configuration data from DOM owner node within the legacy XML schema.
 * 
 *
 */
public class LegacyLoadStrategy extends LoadStrategy {

    @Override
    protected void initialize() {
        // The parent runs first so these legacy namespace, root name and schema values replace its
        // defaults.
        super.initialize();
        elementNSUri = "http://www.tasking.com/schema/pinsettings/v1.1";
        attributeNSUri = SerializeConst.Legacy.ATTR_NS;
        rootName = "pinSettings";
        setSchema("/resources/schema/pinconfiguration_legacy.xsd");
        return;
    }

    @Override
    protected String getAttribute(Node node, String name) {
        // Looked up in the legacy attribute namespace; a missing attribute gives null, not an
        // empty string.
        Node attr = node.getAttributes().getNamedItemNS(attributeNSUri, name);
        if (attr == null) {
            return null;
        } else {
            return attr.getNodeValue();
        }
    }

    @Override
    protected NodeList getElement(Element parent, String name) {
        return parent.getElementsByTagNameNS(elementNSUri, name);
    }

    @Override
    protected NodeList getElement(Document doc, String name) {
        return doc.getElementsByTagNameNS(elementNSUri, name);
    }

    @Override
    protected void parsePinCodeSetting(Element root, PinConfig pinCfg) {
        // Legacy file has no pin code setting; only mark the configuration as selected.
        pinCfg.setSelected(true);
    }

}
