// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier.
package org.eclipse.cdt.core.dom.ast;

public interface IASTSimpleDeclSpecifier extends IASTDeclSpecifier {
}
