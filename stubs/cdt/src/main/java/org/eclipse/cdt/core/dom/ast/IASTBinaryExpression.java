// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTBinaryExpression.
package org.eclipse.cdt.core.dom.ast;

public interface IASTBinaryExpression extends IASTExpression {
	ASTNodeProperty OPERAND_TWO = new ASTNodeProperty("IASTBinaryExpression.OPERAND_TWO - second operand");

	IASTExpression getOperand1();
}
