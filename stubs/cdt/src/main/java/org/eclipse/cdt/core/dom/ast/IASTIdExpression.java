// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTIdExpression: an expression that is a name.
package org.eclipse.cdt.core.dom.ast;

public interface IASTIdExpression extends IASTExpression {
	IASTName getName();
}
