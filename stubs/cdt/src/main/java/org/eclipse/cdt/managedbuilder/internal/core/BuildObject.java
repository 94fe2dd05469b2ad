// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.BuildObject: the common part
// of the managed build elements, each a view of its element in the project's .cproject document.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BuildObject implements IBuildObject {
	protected final Element element;

	protected BuildObject(Element element) {
		this.element = element;
	}

	@Override
	public String getId() {
		return element.getAttribute("id");
	}

	@Override
	public String getName() {
		return element.getAttribute("name");
	}

	/** The id without the number appended to the ids of copies: com.x.tool.1234 gives com.x.tool. */
	@Override
	public String getBaseId() {
		return getId().replaceFirst("\\.\\d+$", "");
	}

	/** A detached element of the same kind that stands for the element this one is derived from. */
	protected Element superClassElement() {
		String id = element.getAttribute("superClass");
		if (id.isEmpty()) {
			return null;
		}
		Element s = element.getOwnerDocument().createElement(element.getTagName());
		s.setAttribute("id", id);
		s.setAttribute("name", getName());
		return s;
	}

	public static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e && e.getTagName().equals(tag)) {
				list.add(e);
			}
		}
		return list;
	}

	public static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((BuildObject) o).element == element;
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
