// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.ToolChain.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.w3c.dom.Element;

public class ToolChain extends BuildObject implements IToolChain {
	public ToolChain(Element element) {
		super(element);
	}
}
