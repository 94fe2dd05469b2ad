// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Tool: a <tool> element and its options.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;

public class Tool extends BuildObject implements ITool {
	public Tool(Element element) {
		super(element);
	}

	@Override
	public ITool getSuperClass() {
		Element s = superClassElement();
		return s == null ? null : new Tool(s);
	}

	@Override
	public IOption[] getOptions() {
		return children(element, "option").stream().map(Option::new).toArray(IOption[]::new);
	}

	@Override
	public IOption getOptionBySuperClassId(String id) {
		for (IOption o : getOptions()) {
			if (id.equals(((Option) o).getSuperClassId()) || id.equals(o.getId())) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The options on the command line: a set boolean option gives its command, a string or enumerated
	 * option its command followed by its value, a list option that for each value.
	 */
	@Override
	public String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) {
		List<String> flags = new ArrayList<>();
		for (IOption o : getOptions()) {
			Option option = (Option) o;
			if (option.getValue() instanceof Boolean b) {
				if (b && !option.getCommand().isEmpty()) {
					flags.add(option.getCommand());
				}
			} else if (option.isList()) {
				for (String v : option.getStringListValue()) {
					flags.add(option.getCommand() + v);
				}
			} else if (!option.getStringValue().isEmpty()) {
				flags.add(option.getCommand() + option.getStringValue());
			}
		}
		return String.join(" ", flags);
	}
}
