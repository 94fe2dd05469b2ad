// Stand-in for Eclipse CDT's org.eclipse.cdt.managedbuilder.core.IBuilder.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder extends IBuildObject {
}
