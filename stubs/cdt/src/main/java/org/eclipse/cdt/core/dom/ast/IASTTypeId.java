// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTTypeId.
package org.eclipse.cdt.core.dom.ast;

public interface IASTTypeId extends IASTNode {
	IASTDeclSpecifier getDeclSpecifier();

	IASTDeclarator getAbstractDeclarator();
}
