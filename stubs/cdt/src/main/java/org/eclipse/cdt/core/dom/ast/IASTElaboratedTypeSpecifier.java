// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier.
package org.eclipse.cdt.core.dom.ast;

public interface IASTElaboratedTypeSpecifier extends IASTDeclSpecifier {
}
