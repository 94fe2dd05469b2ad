/*
 * Parses an RSS XML stream into FeedEntry objects, one per item element, copying the text of its
 * link, title and pubDate children. The whole document is parsed before any entry is built, so a
 * parse error yields an empty list. Errors are logged rather than thrown, and the stream is left
 * open for the caller to close.
 */
package com.velrator.tools.smartbrowser.internal.rssreader;

import com.velrator.utils.xml.oss.XmlProcessorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.ILog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reader of rss feeds
 *
 */
public class FeedReader {

	public List<FeedEntry> readFeed(InputStream rssFileStream) {
		final List<FeedEntry> result = new ArrayList<>();

		try {
			DocumentBuilderFactory builderFactory = XmlProcessorFactory.createDocumentBuilderFactoryWithErrorOnDOCTYPE();		
			DocumentBuilder builder;
			builderFactory.setNamespaceAware(true);
			builder = builderFactory.newDocumentBuilder();

			Document document = builder.parse(rssFileStream);
			Element root = document.getDocumentElement();
			// getElementsByTagName matches item elements at any depth, in document order, by
			// qualified name.
			NodeList items = root.getElementsByTagName("item");
			for(int i = 0; i < items.getLength(); i++){
				Node item = items.item(i);
				if(item instanceof Element){
					NodeList list = ((Element)item).getChildNodes();
					FeedEntry entry = extractFeedEntryData(list);
					result.add(entry);
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException | RuntimeException e) {
			ILog.get().error("Error while parsing RSS stream", e);
		}

		return result;
	}

	// on récupère les infos qui nous intéressent pour constituer un feed entry
	private FeedEntry extractFeedEntryData(NodeList list) {
		FeedEntry entry = new FeedEntry();
		for(int j = 0; j < list.getLength(); j++){
			Node elem = list.item(j);
			if(elem instanceof Element){
				final String nodeName = ((Element)elem).getTagName();
				// With namespace awareness getTagName returns the qualified name, so a prefixed
				// tag such as atom:link does not match. A repeated child overwrites the earlier
				// value, and a missing one leaves that field unset.
				switch(nodeName){
				case "link":
					entry.setUrl(elem.getTextContent());
					break;
				case "title":
					entry.setTitle(elem.getTextContent());
					break;
				case "pubDate":
					entry.setDate(elem.getTextContent());
					break;
				default:
					break;
				}
			}
		}
		return entry;
	}

}
