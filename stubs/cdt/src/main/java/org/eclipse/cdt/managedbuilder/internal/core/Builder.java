// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Builder.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.w3c.dom.Element;

public class Builder extends BuildObject implements IBuilder {
	public Builder(Element element) {
		super(element);
	}
}
