// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTExpression.
package org.eclipse.cdt.core.dom.ast;

public interface IASTExpression extends IASTInitializerClause {
}
