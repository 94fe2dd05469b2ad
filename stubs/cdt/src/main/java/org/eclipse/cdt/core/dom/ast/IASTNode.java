// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTNode: a node of a C abstract syntax tree.
package org.eclipse.cdt.core.dom.ast;

public interface IASTNode {
	IASTNode getParent();

	ASTNodeProperty getPropertyInParent();

	/** The source text of the node. */
	String getRawSignature();
}
