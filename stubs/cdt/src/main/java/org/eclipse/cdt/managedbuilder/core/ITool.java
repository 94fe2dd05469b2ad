// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.ITool: a tool (compiler, linker, ...)
// of a tool-chain with its options.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface ITool extends IHoldsOptions {
	ITool getSuperClass();

	String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;
}
