// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.ISourceRoot: a source folder of a C project.
package org.eclipse.cdt.core.model;

public interface ISourceRoot extends ICContainer {
}
