// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.ASTNodeProperty: the role of an AST node in its parent.
package org.eclipse.cdt.core.dom.ast;

public class ASTNodeProperty {
	private final String name;

	public ASTNodeProperty(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
