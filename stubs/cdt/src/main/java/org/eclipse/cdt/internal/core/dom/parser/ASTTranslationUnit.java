// Stand-in for Eclipse CDT's C parser and its translation unit (org.eclipse.cdt.internal.core.dom.parser):
// it parses only the postfix expression around a place of the source text, i.e. names joined by '.',
// '->' and '[...]' such as "PORT0.PODR.BIT.B0" or "p->r[2].b", into name, id-expression,
// field-reference and array-subscript nodes. Macros are not expanded: a macro reference is its text.
package org.eclipse.cdt.internal.core.dom.parser;

import org.eclipse.cdt.core.dom.ast.ASTNodeProperty;
import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializerClause;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNodeSelector;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class ASTTranslationUnit implements IASTTranslationUnit, IASTNodeSelector {
	private final String text;

	public ASTTranslationUnit(String text) {
		this.text = text;
	}

	private class Node implements IASTNode {
		IASTNode parent = ASTTranslationUnit.this;
		final int start;
		int end;

		Node(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public IASTNode getParent() {
			return parent;
		}

		@Override
		public ASTNodeProperty getPropertyInParent() {
			// Always null here, while CDT names the node's role in its parent, such as
			// IASTFieldReference.FIELD_NAME.
			return null;
		}

		@Override
		public String getRawSignature() {
			return text.substring(start, end);
		}

		@Override
		public String toString() {
			return getRawSignature();
		}
	}

	private class Name extends Node implements IASTName {
		Name(int start, int end) {
			super(start, end);
		}
	}

	private class Expression extends Node implements IASTExpression {
		Expression(int start, int end) {
			super(start, end);
		}
	}

	private class IdExpression extends Expression implements IASTIdExpression {
		final Name name;

		IdExpression(Name name) {
			super(name.start, name.end);
			this.name = name;
			name.parent = this;
		}

		@Override
		public IASTName getName() {
			return name;
		}
	}

	private class FieldReference extends Expression implements IASTFieldReference {
		final Expression owner;
		final Name field;

		FieldReference(Expression owner, Name field) {
			super(owner.start, field.end);
			this.owner = owner;
			this.field = field;
			owner.parent = this;
			field.parent = this;
		}

		@Override
		public IASTExpression getFieldOwner() {
			return owner;
		}

		@Override
		public IASTName getFieldName() {
			return field;
		}
	}

	private class ArraySubscript extends Expression implements IASTArraySubscriptExpression {
		final Expression array;
		final Expression argument;

		ArraySubscript(Expression array, Expression argument, int end) {
			super(array.start, end);
			this.array = array;
			this.argument = argument;
			array.parent = this;
			argument.parent = this;
		}

		@Override
		public IASTExpression getArrayExpression() {
			return array;
		}

		@Override
		public IASTInitializerClause getArgument() {
			return argument;
		}
	}

	@Override
	public IASTNodeSelector getNodeSelector(String filePath) {
		// The file path is ignored, so every path gets this unit's selector.
		return this;
	}

	/** The name at the range, in the postfix expression it belongs to; null when the range is in no name. */
	@Override
	public IASTNode findEnclosingNode(int offset, int length) {
		// CDT returns the smallest node of any kind around the range, while here the result is
		// only ever a Name, and null when the range runs past the end of that name.
		int s = offset;
		int e = offset;
		while (s > 0 && isIdent(s - 1)) {
			s--;
		}
		while (e < text.length() && isIdent(e)) {
			e++;
		}
		if (s == e || offset + length > e || Character.isDigit(text.charAt(s))) {
			return null;
		}
		// the expression starts at the first name before that is joined to it
		int from = s;
		for (int i = s - 1; i >= 0 && (isIdent(i) || Character.isWhitespace(text.charAt(i)) || ".->[]".indexOf(text.charAt(i)) >= 0); i--) {
			from = i;
		}
		for (int i = from; i <= s; i++) {
			if (isIdent(i) && (i == 0 || !isIdent(i - 1)) && !Character.isDigit(text.charAt(i))) {
				Name[] hit = new Name[1];
				parse(i, s, hit);
				if (hit[0] != null) {
					return hit[0];
				}
			}
		}
		return null;
	}

	@Override
	public IASTNode findEnclosingNodeInExpansion(int offset, int length) {
		return findEnclosingNode(offset, length);
	}

	/** Parses the postfix expression at i; hit[0] becomes its name that starts at target. */
	private Expression parse(int i, int target, Name[] hit) {
		Expression expr = new IdExpression(name(i, target, hit));
		int p = expr.end;
		while (true) {
			int q = skipSpaces(p);
			int sep = text.startsWith("->", q) ? 2 : q < text.length() && text.charAt(q) == '.' ? 1 : 0;
			if (sep > 0 && skipSpaces(q + sep) < text.length() && isIdent(skipSpaces(q + sep))) {
				expr = new FieldReference(expr, name(skipSpaces(q + sep), target, hit));
			} else if (q < text.length() && text.charAt(q) == '[') {
				int close = q;
				for (int depth = 0; close < text.length(); close++) {
					depth += text.charAt(close) == '[' ? 1 : text.charAt(close) == ']' ? -1 : 0;
					if (depth == 0) {
						break;
					}
				}
				if (close == text.length()) {
					return expr;
				}
				expr = new ArraySubscript(expr, new Expression(q + 1, close), close + 1);
			} else {
				return expr;
			}
			p = expr.end;
		}
	}

	private Name name(int start, int target, Name[] hit) {
		int end = start;
		while (end < text.length() && isIdent(end)) {
			end++;
		}
		Name name = new Name(start, end);
		if (start == target) {
			hit[0] = name;
		}
		return name;
	}

	private int skipSpaces(int p) {
		while (p < text.length() && Character.isWhitespace(text.charAt(p))) {
			p++;
		}
		return p;
	}

	private boolean isIdent(int i) {
		return Character.isJavaIdentifierPart(text.charAt(i)) && text.charAt(i) != '$';
	}

	@Override
	public IASTNode getParent() {
		return null;
	}

	@Override
	public ASTNodeProperty getPropertyInParent() {
		return null;
	}

	@Override
	public String getRawSignature() {
		return text;
	}
}
