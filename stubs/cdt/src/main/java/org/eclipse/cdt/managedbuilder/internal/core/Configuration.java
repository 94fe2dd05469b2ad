// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.internal.core.Configuration: the managed
// build view of a configuration description (its <configuration> element: tool-chain, builder, tools).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.concurrent.ThreadLocalRandom;

import org.eclipse.cdt.core.settings.model.COutputEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;

public class Configuration extends BuildObject implements IConfiguration {
	private final ICConfigurationDescription description;

	public Configuration(Element element, ICConfigurationDescription description) {
		super(element);
		this.description = description;
	}

	public ICConfigurationDescription getConfigurationDescription() {
		return description;
	}

	/** The configuration this one was made from, as far as the document names it. */
	@Override
	public IConfiguration getParent() {
		String parent = element.getAttribute("parent");
		if (parent.isEmpty()) {
			return null;
		}
		Element s = element.getOwnerDocument().createElement("configuration");
		s.setAttribute("id", parent);
		s.setAttribute("name", getName());
		return new Configuration(s, null);
	}

	private Element toolChainElement() {
		return child(child(element, "folderInfo"), "toolChain");
	}

	@Override
	public IToolChain getToolChain() {
		Element e = toolChainElement();
		return e == null ? null : new ToolChain(e);
	}

	@Override
	public IBuilder getBuilder() {
		Element e = child(toolChainElement(), "builder");
		return e == null ? null : new Builder(e);
	}

	@Override
	public ITool[] getFilteredTools() {
		return children(toolChainElement(), "tool").stream().map(e -> new Tool(e, this)).toArray(ITool[]::new);
	}

	/** The output folder is the folder named as the configuration, as managed builds make it. */
	@Override
	public CBuildData getBuildData() {
		return new CBuildData(new ICOutputEntry[] {
				new COutputEntry(IPath.fromPortableString(getName()), ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED) });
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) {
		own(holder, option).setValue(Boolean.toString(value));
		// This always returns the option passed in, whereas CDT may return a new option made for
		// the holder, which then holds the value.
		return option;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) {
		own(holder, option).setValue(value);
		return option;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) {
		own(holder, option).setValue(value);
		return option;
	}

	/** An option of the tool's definition joins the tool's element as an option derived from it, as CDT makes one. */
	private static Option own(IHoldsOptions holder, IOption option) {
		Option o = (Option) option;
		if (o.element.getParentNode() == null && holder instanceof Tool tool) {
			o.element.setAttribute("superClass", o.getId());
			o.element.setAttribute("id", o.getId() + "." + ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE));
			tool.element.appendChild(o.element);
		}
		return o;
	}
}
