// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Tool: a <tool> element and its options,
// with those of its tool-chain's definition that the element does not set.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;

public class Tool extends BuildObject implements ITool {
	private final Configuration configuration;

	public Tool(Element element) {
		this(element, null);
	}

	public Tool(Element element, Configuration configuration) {
		super(element);
		this.configuration = configuration;
	}

	@Override
	public ITool getSuperClass() {
		Element s = superClassElement();
		return s == null ? null : new Tool(s);
	}

	/**
	 * The options of the element, then those of the tool's definition that none of them is or derives from: each a
	 * copy with its default value, that joins the element when it is set (Configuration.setOption).
	 */
	@Override
	public IOption[] getOptions() {
		List<IOption> options = new ArrayList<>(children(element, "option").stream().map(Option::new).toList());
		Element toolChain = element.getParentNode() instanceof Element e ? e : null;
		for (Element definition : children(toolChain == null ? null : new ToolChain(toolChain).toolDefinition(getName()), "option")) {
			String id = definition.getAttribute("id");
			if (options.stream().noneMatch(o -> id.equals(o.getId()) || id.equals(((Option) o).getSuperClassId()))) {
				Element option = (Element) element.getOwnerDocument().importNode(definition, true);
				String[] setting = option.getAttribute("projectSetting").split("/");
				if (setting.length == 2 && configuration != null) {
					option.setAttribute("value", new ProjectScope(configuration.getConfigurationDescription().getProjectDescription()
							.getProject()).getNode(setting[0]).get(setting[1], ""));
				}
				option.removeAttribute("projectSetting");
				options.add(new Option(option));
			}
		}
		return options.toArray(IOption[]::new);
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
	 * The options on the command line: a set boolean option gives its command, a string option (an enumerated one
	 * only with a command) its command followed by its value, a list option that for each value.
	 */
	@Override
	public String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) {
		// Both paths are ignored here, whereas CDT uses them to resolve build macros in the option
		// values.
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
			} else if (!option.getStringValue().isEmpty() && !(option.getCommand().isEmpty()
					&& "enumerated".equals(option.element.getAttribute("valueType")))) {
				flags.add(option.getCommand() + option.getStringValue());
			}
		}
		return String.join(" ", flags);
	}
}
