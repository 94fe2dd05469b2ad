// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ToolChain: a <toolChain> element, and the
// definitions of the tool-chains the stand-in knows (buildDefinitions.xml beside this class).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.w3c.dom.Element;

public class ToolChain extends BuildObject implements IToolChain {
	private static final Element DEFINITIONS = load();

	public ToolChain(Element element) {
		super(element);
	}

	private static Element load() {
		try (InputStream in = ToolChain.class.getResourceAsStream("buildDefinitions.xml")) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The definition of the named tool in the definition of this tool-chain, found by the prefix of the tool-chain's
	 * or its builder's id or super-class id; null when the stand-in knows neither.
	 */
	Element toolDefinition(String toolName) {
		Element builder = child(element, "builder");
		for (Element definition : children(DEFINITIONS, "toolChain")) {
			String prefix = definition.getAttribute("id");
			for (Element e : new Element[] { element, builder }) {
				if (e != null && (e.getAttribute("id").startsWith(prefix) || e.getAttribute("superClass").startsWith(prefix))) {
					return children(definition, "tool").stream().filter(t -> t.getAttribute("name").equalsIgnoreCase(toolName))
							.findFirst().orElse(null);
				}
			}
		}
		return null;
	}
}
