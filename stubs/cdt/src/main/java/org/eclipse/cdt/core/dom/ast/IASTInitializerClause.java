// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTInitializerClause.
package org.eclipse.cdt.core.dom.ast;

public interface IASTInitializerClause extends IASTNode {
}
