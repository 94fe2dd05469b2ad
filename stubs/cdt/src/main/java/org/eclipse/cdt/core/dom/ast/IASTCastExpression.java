// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTCastExpression.
package org.eclipse.cdt.core.dom.ast;

public interface IASTCastExpression extends IASTExpression {
	IASTTypeId getTypeId();

	IASTExpression getOperand();
}
