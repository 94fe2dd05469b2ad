// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IToolChain.
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IBuildObject {
}
