/*
 * Sits between a parent XMLReader and the content handler. Constructing it with the parent lets
 * parse calls on the filter drive the parent. Only element and prefix-mapping callbacks are
 * rewritten; all other events pass through unchanged.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Passes SAX events on without namespaces: every element reaches the handler with an empty
 * namespace URI and its local name as qualified name, and prefix mappings are dropped. Documents
 * that declare a namespace are so read as the unqualified documents the schemas describe.
 */
public class PinXMLFilter extends XMLFilterImpl {

	public PinXMLFilter(XMLReader parent) {
		super(parent);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// The element <p:pin> in any namespace arrives as ("", "pin", "pin"). Attributes pass
		// unchanged, and the parent must report local names, as namespace-aware parsing does.
		super.startElement("", localName, localName, atts); //$NON-NLS-1$
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Mirrors startElement so the handler sees matching start and end names.
		super.endElement("", localName, localName); //$NON-NLS-1$
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
		// dropped: no element keeps a namespace
	}

	@Override
	public void endPrefixMapping(String prefix) {
		// dropped: no element keeps a namespace
	}
}
