// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTNodeSelector: finds the nodes at a place of the text.
package org.eclipse.cdt.core.dom.ast;

public interface IASTNodeSelector {
	/** The smallest node that holds the range of the text, else null. */
	IASTNode findEnclosingNode(int offset, int length);

	/** As findEnclosingNode, also within the text a macro reference expands to. */
	IASTNode findEnclosingNodeInExpansion(int offset, int length);
}
