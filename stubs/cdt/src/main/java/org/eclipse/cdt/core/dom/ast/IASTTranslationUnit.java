// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTTranslationUnit: the syntax tree of a source file.
package org.eclipse.cdt.core.dom.ast;

public interface IASTTranslationUnit extends IASTNode {
	IASTNodeSelector getNodeSelector(String filePath);
}
