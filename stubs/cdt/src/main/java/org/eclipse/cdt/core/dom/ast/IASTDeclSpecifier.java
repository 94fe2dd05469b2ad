// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier.
package org.eclipse.cdt.core.dom.ast;

public interface IASTDeclSpecifier extends IASTNode {
}
