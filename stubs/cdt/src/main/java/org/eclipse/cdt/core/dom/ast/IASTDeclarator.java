// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTDeclarator.
package org.eclipse.cdt.core.dom.ast;

public interface IASTDeclarator extends IASTNode {
	IASTPointerOperator[] getPointerOperators();
}
