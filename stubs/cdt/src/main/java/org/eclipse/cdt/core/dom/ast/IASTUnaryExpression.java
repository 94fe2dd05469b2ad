// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTUnaryExpression.
package org.eclipse.cdt.core.dom.ast;

public interface IASTUnaryExpression extends IASTExpression {
	int op_star = 4;
	int op_bracketedPrimary = 11;

	int getOperator();

	IASTExpression getOperand();
}
