// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTFieldReference.
package org.eclipse.cdt.core.dom.ast;

public interface IASTFieldReference extends IASTExpression {
	IASTExpression getFieldOwner();

	IASTName getFieldName();
}
