// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression.
package org.eclipse.cdt.core.dom.ast;

public interface IASTArraySubscriptExpression extends IASTExpression {
	IASTExpression getArrayExpression();

	IASTInitializerClause getArgument();
}
