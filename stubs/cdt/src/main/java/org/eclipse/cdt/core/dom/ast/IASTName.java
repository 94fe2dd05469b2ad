// Stand-in for Eclipse CDT's org.eclipse.cdt.core.dom.ast.IASTName: a name; toString() gives it.
package org.eclipse.cdt.core.dom.ast;

public interface IASTName extends IASTNode {
}
