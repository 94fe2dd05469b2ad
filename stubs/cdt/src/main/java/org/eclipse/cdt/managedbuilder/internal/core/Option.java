// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Option: an <option> element
// with its value attribute, or its <listOptionValue> children for list options.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.w3c.dom.Element;

public class Option extends BuildObject implements IOption {
	private static final List<String> LIST_TYPES = List.of("stringList", "includePath", "definedSymbols", "libs",
			"userObjs", "libPaths", "libFiles", "includeFiles", "symbolFiles", "undefIncludePath", "undefDefinedSymbols");

	public Option(Element element) {
		super(element);
	}

	public String getSuperClassId() {
		return element.getAttribute("superClass");
	}

	/** The command that the option's value follows on the command line, if the element names one. */
	public String getCommand() {
		return element.getAttribute("command");
	}

	public boolean isList() {
		return LIST_TYPES.contains(element.getAttribute("valueType")) || child(element, "listOptionValue") != null;
	}

	/**
	 * Values come only from this element's attributes. CDT's Option falls back to the option it is
	 * derived from when no value is set, and its typed getters throw BuildException on a
	 * mismatched value type.
	 */
	@Override
	public Object getValue() {
		if ("boolean".equals(element.getAttribute("valueType"))) {
			return Boolean.valueOf(element.getAttribute("value"));
		}
		return isList() ? Arrays.asList(getStringListValue()) : element.getAttribute("value");
	}

	@Override
	public String getStringValue() {
		return element.getAttribute("value");
	}

	@Override
	public boolean getBooleanValue() {
		return Boolean.parseBoolean(element.getAttribute("value"));
	}

	@Override
	public String[] getStringListValue() {
		return children(element, "listOptionValue").stream().map(e -> e.getAttribute("value")).toArray(String[]::new);
	}

	@Override
	public String getSelectedEnum() {
		return element.getAttribute("value");
	}

	public void setValue(String value) {
		element.setAttribute("value", value);
	}

	public void setValue(String[] values) {
		children(element, "listOptionValue").forEach(element::removeChild);
		for (String v : values) {
			Element e = element.getOwnerDocument().createElement("listOptionValue");
			e.setAttribute("builtIn", "false");
			e.setAttribute("value", v);
			element.appendChild(e);
		}
	}
}
