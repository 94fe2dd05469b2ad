/*
 * Converts a legacy pin configuration file into a DOM subtree owned by a caller-supplied document.
 * toNewConfiguration checks its arguments and validates the file against a bundled legacy schema,
 * then streams it through a SAX filter into a new "pincfg" element. That element carries name,
 * active and symbol attributes taken from the config info. The nested filter drops all character
 * data and the start and end tags of a fixed set of wrapper elements, so the wrappers' children
 * reach the result one level higher. Every failure ends in null rather than an exception.
 */
package com.velrator.tools.pinconfigurator.api;

import com.velrator.tools.pinconfigurator.api.internal.PinXMLFilter;
import com.velrator.tools.pinconfigurator.model.parser.Parser;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@SuppressWarnings("nls")
public class PinLegacySupport {

	private PinLegacySupport() {
	}

	/**
	 * Returns the filled pincfg element, or null for a null argument, a missing file, a failed
	 * schema check, or a logged parse or transform error. The element is created by the document
	 * but not appended to it, so the caller must insert it.
	 */
	public static Node toNewConfiguration(File pincfg, Document document, ILegacyPinConfigInfo configInfo) {
		if (pincfg == null || configInfo == null || document == null) {
			return null;
		}

		if (!pincfg.exists()) {
			return null;
		}

		URL schema;
		schema = PinConfiguratorUtil.getResourceFile("/resources/schema/pinconfiguration_legacy.xsd");

		// Validation runs before any parsing, so a file that fails the legacy schema never reaches
		// the transformer.
		if (!Parser.validateNS(pincfg, schema)) {
			return null;
		}

		try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(pincfg))) {
			XMLReader parser = XMLReaderFactory.createXMLReader();
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The transformer pulls events through this filter, so it only ever sees what the
			// filter passes on.
			XMLReader reader = new ConfigXMLFilter(parser);
			Element pincfgRoot = document.createElement("pincfg");

			pincfgRoot.setAttributeNS(SerializeConst.Custom.ATTR_NS, "name",
					configInfo.getName());
			pincfgRoot.setAttributeNS(SerializeConst.Custom.ATTR_NS, "active",
					Boolean.toString(configInfo.isActive()));
			pincfgRoot.setAttributeNS(SerializeConst.Custom.ATTR_NS, "symbol",
					configInfo.getSymbol());

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// A DOMResult built on an existing node appends the transformed output as children of
			// that node, here pincfgRoot after its three attributes.
			transformer.transform(new SAXSource(reader, new InputSource(is)), new DOMResult(pincfgRoot));

			return pincfgRoot;
		} catch (IOException | TransformerFactoryConfigurationError | TransformerException | SAXException e) {
			// The error is only logged and control falls through to the null return.
			PinConfiguratorUtil.logException(e);
		}

		return null;
	}

	private static class ConfigXMLFilter extends PinXMLFilter {

		/**
		 * Matched by local name only, so an element with one of these names is unwrapped whatever
		 * its namespace.
		 */
		private Set<String> elementToSkip = new HashSet<>(Arrays.asList("deviceSetting", "pinMappingsRef",
				"packageSetting", "pinSettings", "connectionSetting", "componentSetting"));

		/**
		 * Not calling super discards all text, including whitespace between elements and any
		 * element text content.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
		}

		public ConfigXMLFilter(XMLReader parent) {
			super(parent);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Only the tag itself is suppressed; events for its descendants still pass on, so they
			// attach to the wrapper's parent.
			if (elementToSkip.contains(localName)) {
				return;
			}

			super.startElement(uri, localName, qName, atts);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Must test the same set as startElement so that start and end events stay balanced.
			if (elementToSkip.contains(localName)) {
				return;
			}

			super.endElement(uri, localName, qName);
		}
	}

}
