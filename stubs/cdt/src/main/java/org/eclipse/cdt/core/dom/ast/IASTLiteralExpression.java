// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTLiteralExpression.
package org.eclipse.cdt.core.dom.ast;

public interface IASTLiteralExpression extends IASTExpression {
}
