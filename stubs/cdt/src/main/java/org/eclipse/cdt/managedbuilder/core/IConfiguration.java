// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IConfiguration: a managed build
// configuration (tool-chain, builder, tools and their options).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.extension.CBuildData;

public interface IConfiguration extends IBuildObject {
	IConfiguration getParent();

	IToolChain getToolChain();

	IBuilder getBuilder();

	ITool[] getFilteredTools();

	CBuildData getBuildData();

	IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;
}
