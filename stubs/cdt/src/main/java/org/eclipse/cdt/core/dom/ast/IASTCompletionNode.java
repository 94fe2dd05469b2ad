// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTCompletionNode: the names at a completion point.
package org.eclipse.cdt.core.dom.ast;

public interface IASTCompletionNode {
	IASTName[] getNames();
}
