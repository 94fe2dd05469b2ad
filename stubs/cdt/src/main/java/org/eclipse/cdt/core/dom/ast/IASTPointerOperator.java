// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTPointerOperator.
package org.eclipse.cdt.core.dom.ast;

public interface IASTPointerOperator extends IASTNode {
}
