// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.IWorkingCopy: the C model element of a file
// open in an editor.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.core.runtime.CoreException;

public interface IWorkingCopy extends ICElement {
	/** The syntax tree of the file's current text (see ASTTranslationUnit for what the stand-in parses). */
	IASTTranslationUnit getAST() throws CoreException;
}
