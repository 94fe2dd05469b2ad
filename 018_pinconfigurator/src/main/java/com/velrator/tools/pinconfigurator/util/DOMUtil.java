/*
 * Wraps JAXP parsing and serialisation behind static helpers that never throw: each call builds a
 * fresh factory or transformer, logs any failure through PinConfiguratorUtil and returns null or
 * false. Creation and parsing share newFactory, so documents made here and documents read here are
 * namespace aware alike, and string and file output share transform with the same encoding and
 * indentation.
 */
package com.velrator.tools.pinconfigurator.util;

import java.io.File;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Creates, reads and writes namespace-aware DOM documents. Failures are logged and reported as
 * null or false.
 */
public class DOMUtil {

	private DOMUtil() {
	}

	/**
	 * @return a new empty document, or null when no parser can be configured.
	 */
	public static Document newDocument() {
		try {
			// newFactory throws ParserConfigurationException when the parser lacks one of the
			// requested features, and that too yields null here.
			return newFactory().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			PinConfiguratorUtil.logException(e);
			return null;
		}
	}

	/**
	 * Reads an XML file; DOCTYPE declarations and external entities are refused.
	 *
	 * @return the document, or null when the file can't be read or parsed.
	 */
	public static Document getDocument(File file) {
		try {
			// Catching Exception covers I/O errors, parse errors and a refused DOCTYPE alike, so
			// callers see only null and must check it before calling getDocumentElement.
			return newFactory().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			PinConfiguratorUtil.logException(e);
			return null;
		}
	}

	/**
	 * @return the indented UTF-8 text of the document, or null when it can't be written.
	 */
	public static String documentToString(Document document) {
		StringWriter writer = new StringWriter();
		// On failure the partly filled writer is dropped and null is returned instead of partial
		// text.
		return transform(document, new StreamResult(writer)) ? writer.toString() : null;
	}

	/**
	 * @return whether the document was written to the file.
	 */
	public static boolean saveDocument(Document document, File file) {
		return transform(document, new StreamResult(file));
	}

	private static boolean transform(Document document, Result result) {
		try {
			// A new Transformer per call keeps calls independent, since a Transformer instance is
			// not meant to be shared across threads.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// INDENT alone leaves the step width to the implementation; this output property asks
			// for two spaces per level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(document), result);
			return true;
		} catch (TransformerException e) {
			PinConfiguratorUtil.logException(e);
			return false;
		}
	}

	private static DocumentBuilderFactory newFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// With DOCTYPE disallowed, any file that declares one fails to parse, which getDocument
		// reports as null.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setXIncludeAware(false);
		// Namespace awareness keeps namespace URIs on parsed nodes, so getNamespaceURI and
		// getLocalName return real values instead of null.
		factory.setNamespaceAware(true);
		return factory;
	}
}
