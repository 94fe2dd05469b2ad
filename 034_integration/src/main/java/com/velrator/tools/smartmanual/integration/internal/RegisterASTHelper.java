package com.velrator.tools.smartmanual.integration.internal;

import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;
import com.velrator.tools.smartmanual.localDBManager.Bit;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompletionNode;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;

/**
 * Helper class for AST processing of IOR Register
 *
 */
public class RegisterASTHelper {
	
	private static final int HEXADECIMAL_BASE = 16;

	private static final int BINARY_BASE = 2;
	
	private static final int SPLIT_LIMIT = 2;

	/**
	 * Shared by every instance and handed back from getIoRegisters, so callers may only read it.
	 * Anything pushed onto it would show up in every later empty result.
	 */
	private static final Deque<IASTNode> EMPTY_STACK = new LinkedList<IASTNode>();
	private static final String DEBUG_AST = "com.velrator.tools.smartmanual.integration/debug/completion/ast";
	/**
	 * Accepts a hex index with a lowercase 0x prefix, or a decimal index. Any other index is
	 * rendered as [0], so reg[i] and reg[0X1A] both become reg[0].
	 */
	private static final Pattern ARRAY_SUBSCRIPT_EXPR_PATTERN = Pattern
			.compile("((0x){1}[0-9a-fA-F]+)|([0-9]+)");

	/**
	 * Read once when the class is loaded, so changing the debug option takes effect only after a
	 * restart.
	 */
	protected static final boolean DEBUG = Platform.inDebugMode()
			&& "true".equalsIgnoreCase(Platform.getDebugOption(DEBUG_AST));
	/**
	 * Optional replacement for the string representation of the first node
	 * of the register name.
	 */
	private String subsituteName = null;

	/**
	 * Register Holds the register node in the AST. This is declared as member
	 * variable for easy access across method calls. It is reset to null once
	 * a valid register has been collected.
	 */
	private Deque<IASTNode> cachedRegisters = null;

	/**
	 * Contains the register bid definitions that can be inserted into the code.
	 *
	 */
	public static class RegisterBitDefinition {

		private final String value;
		private final String description;

		public RegisterBitDefinition(String value, String description) {
			this.value = value;
			this.description = description;
		}

		public String getValue() {
			return value;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Gets the list of records to add into the register definition suggestions.
	 * @param project
	 * @param completionNode
	 * @return
	 */
	public List<RegisterBitDefinition> getRegisterBitDefinitions(
			IProject project, IASTCompletionNode completionNode) {

		// traverse each register node.
		Deque<IASTNode> registerNodes = getIoRegisters(completionNode);
		// Nothing register-like sits left of the cursor, so the name parser is never consulted.
		if (registerNodes.isEmpty()) {
			return Collections.emptyList();
		}

		IIoRegisterNameParser parser = IoRegisterNameParserFactory.getInstance()
				.getParser(project);
		if (parser != null) {
			String computedRegisterName = computeRegisterName(registerNodes);
			IIoRegisterName registerName = parser.parseName(computedRegisterName);
			// Only bit names get value suggestions; a plain register name yields an empty list.
			if (registerName != null && registerName.isBit()) {
				Bit bitDefinition = getBitDefinition(project, registerName);
				if (bitDefinition != null) {
					return getRegisterBitDefinitions(bitDefinition);
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Get the register value definitions from the bit definition.
	 * @param bitDefinition
	 * @return
	 */
	private List<RegisterBitDefinition> getRegisterBitDefinitions(
			Bit bitDefinition) {
		String functionText = bitDefinition.getFunctionText();
		if (functionText == null || functionText.length() == 0) {
			return Collections.emptyList();
		}
		// Parses all rows that start with a binary value (0 or 1) followed
		// by a colon and a description.
		return getRegisterBitDefinitionsFromFunctionText(functionText);
	}

	/**
	 * Extracts all items with a pattern that starts with 0 or 1, up to the first
	 * colon. Converts those binary values to hexadecimal format.The description
	 * is left as is.
	 * 
	 * @param functionText
	 * @return
	 */
	private List<RegisterBitDefinition> getRegisterBitDefinitionsFromFunctionText(
			String functionText) {

		List<RegisterBitDefinition> registerBitDefinitions = new ArrayList<RegisterBitDefinition>();
		Set<String> values = new HashSet<String>();
		
		// we expect the definition as a series of lines separated by \n
		try {
			// Only \n separates rows; a trailing \r is removed by the trim below.
			String[] rows = functionText.split("\n");
			for (String rowText: rows){				
				// trim white space from the start of the line
				rowText = rowText.trim();
				// if the row begins with 0 or 1 process it as bit:Description
				if (rowText.startsWith("0") || rowText.startsWith("1")) {
					// split the row on first occurrence of :
					String[] valueAndDescription = rowText.split(":", SPLIT_LIMIT);
					
					//get the binary value and cleanup spaces in between
					String value = valueAndDescription[0].trim();
					// Spaces inside the binary value are dropped, so "0 1" is read as "01".
					value = value.replace(" ", "");
					
					//Assert the value is not already defined, return empty set otherwise.
					if (values.contains(value)) {
						// One repeated value discards the whole table, not only the repeated row.
						return Collections.emptyList();
					}
					values.add(value);
					
					// convert to hexadecimal format
					int decimal = Integer.parseInt(value, BINARY_BASE);
					// Worked example: "101" parses to 5 and gives "5"; "1010" gives 10 and the
					// lowercase "a", inserted as "0xa;".
					String hexStr = Integer.toString(decimal, HEXADECIMAL_BASE);

					// append "0x" and ";" to the hexadecimal value
					value = "0x" + hexStr + ";";

					// append description if available
					if (valueAndDescription.length > 1) {
						// Only the description part goes into the inserted text, while the
						// definition's description field holds the whole trimmed row.
						value += (" /* " + valueAndDescription[1].trim() + " */");
					}
					// add computed value to the array list
					registerBitDefinitions.add(new RegisterBitDefinition(value,
							rowText));
				}
			}
		} catch (Exception e) {
			// Any row that starts with 0 or 1 but is not pure binary throws here and empties the
			// whole result. For example, "10 or 11: x" becomes "10or11", which fails to parse.
			Activator.logException("Check Smart Manual functionText", e);
			return Collections.emptyList();
		}
		return registerBitDefinitions;
	}

	/**
	 * Returns the stack of nodes that make up the register expression to the
	 * left of the completion point.
	 * FieldReference node - identify if field reference is based on IASTLIteralExpression
	 * start of identifying register name is here.
	 * @param completionNode
	 * @return
	 */
	private Deque<IASTNode> getIoRegisters(
			final IASTCompletionNode completionNode) {

		// First in the names array is the global variable of the register.
		IASTName[] names = completionNode.getNames();
		// No name at the completion point means no register expression to follow.
		if (names.length == 0) {
			return EMPTY_STACK;
		}

		// The first in names is the second operand of a binary expression and
		// the first operand is expected to be a IASTFieldReference expression.
		IASTNode parent = names[0].getParent();
		// The name's parent must be the right-hand operand of a binary expression. Its own parent
		// is then that binary expression, whose left operand is expected to name the register.
		if (parent != null
				&& IASTBinaryExpression.OPERAND_TWO == parent
						.getPropertyInParent()) {
			IASTExpression operand1 = ((IASTBinaryExpression) parent
					.getParent()).getOperand1();
			// The following part of the code assumes IASTFieldReference as in
			// reg0.LMA is the only available node in the expression.
			if (operand1 instanceof IASTFieldReference) {
				IASTFieldReference field = (IASTFieldReference) operand1;
				// The stack is kept between calls. Nodes are pushed only while returning from a
				// fully successful match, so a failed attempt leaves it empty for the next call.
				if (cachedRegisters == null) {
					cachedRegisters = new LinkedList<IASTNode>();
				}
				Deque<IASTNode> registerNodes = cachedRegisters;
				if (this.validateFieldReference(field, registerNodes)) {
					// Ownership of the stack passes to the caller, which drains it in
					// computeRegisterName; the next completion starts with a new stack.
					cachedRegisters = null;
					return registerNodes;
				}
			}
		}
		return EMPTY_STACK;
	}

	/**
	 * 
	 * @param resource
	 * @param regName
	 * @return {@link Bit} object, else returns <code>NULL</code>
	 */
	private Bit getBitDefinition(final IResource resource,
			final IIoRegisterName regName) {
		try {
			return SmartManualDbManager.getInstance().findBitFunction(resource,	regName);
		} catch (SearchManualException e) {
			Activator.logException("error in smart manual db", e);
		}
		return null;
	}

	/**
	 * Method to check if the field reference expression to be handled and its
	 * nodes taken into the stack for reconstruction of the register name<br>
	 * The field reference expression は expression を含むことがある。この expression
	 * は文字列のsub expression ではない。よって、field reference 演算子のレベルで
	 * expression を個別に扱う必要がある。 構造的に未熟、このアルゴリズムは何時でも失敗する可能性がある。
	 * Field Reference expressions may not only contain variables, but also a few
	 * expressions. These expressions are trees which may contain lots of detail
	 * and unexpected other forms, there are only a few of them. The useful ones
	 * can be handled at the field expression level. This algorithm is not
	 * perfect.
	 * 
	 * @param frefNode
	 * @return <code>TRUE</code> in case this node is useful, <code>FALSE</code>
	 *         in case it should be ignored
	 */
	private boolean validateFieldReference(final IASTFieldReference frefNode,
			final Deque<IASTNode> registerNodes) {
		/*
		 * Field Reference: Expression. Expression: IASTUnaryExpression Operand
		 * Literal expression Handling: true Expression: IASTArraySubscript
		 * expression in array expression Field Reference Handling: Yes Other
		 * Handling: No
		 */
		if (frefNode.getFieldOwner() instanceof IASTUnaryExpression) {
			boolean isValid = this.validateUnaryExpression((IASTUnaryExpression) frefNode
					.getFieldOwner(), registerNodes);
			if (isValid) {
				// The recursion reaches the base of the expression before anything is pushed. As a
				// result, the type specifier ends at the bottom of the stack and the outermost
				// field at the top.
				registerNodes.push(frefNode);
			}
			return isValid;
		} else if (frefNode.getFieldOwner() instanceof IASTFieldReference) {
			boolean isValid = this.validateFieldReference(
					(IASTFieldReference) frefNode.getFieldOwner(),
					registerNodes);
			if (isValid) {
				registerNodes.push(frefNode);
			}
			return isValid;
		} else if (frefNode.getFieldOwner() instanceof IASTArraySubscriptExpression) {
			boolean isValid = false;
			if (((IASTArraySubscriptExpression) frefNode.getFieldOwner())
					.getArrayExpression() instanceof IASTFieldReference) {
				isValid = this.validateFieldReference(
						(IASTFieldReference) ((IASTArraySubscriptExpression) frefNode
								.getFieldOwner()).getArrayExpression(),
						registerNodes);
			}
			if (isValid) {
				// The subscript is pushed before its field, so a.b[2].c is rebuilt with [2]
				// directly after b.
				registerNodes.push(frefNode.getFieldOwner());
				registerNodes.push(frefNode);
			}
			return isValid;
		}
		// Any other owner, such as the plain variable reg0 in reg0.LMA, is rejected and gives no
		// suggestions.
		return false;
	}

	/**
	 * eg: *((volatile __UX7_2_bit_AC *)0x40085051)).BIT.b4
	 * 
	 * @param uExpressionNode
	 * @return
	 */
	private boolean validateUnaryExpression(
			final IASTUnaryExpression uExpressionNode,
			final Deque<IASTNode> registerNodes) {
		// Macro level 2 (bracketed expression)
		if (uExpressionNode.getOperator() == IASTUnaryExpression.op_bracketedPrimary) {
			// Only a parenthesised owner is followed, as in (*(T *)0x40085051).BIT.b4.
			IASTNode opNode1 = uExpressionNode.getOperand();
			if (opNode1 instanceof IASTUnaryExpression) {
				if (DEBUG)
					log("SM_AST: Macro level 2 is IASTUnaryExpression");
				IASTUnaryExpression uNode2 = (IASTUnaryExpression) opNode1;
				if (uNode2.getOperator() == IASTUnaryExpression.op_star) {
					// Macro level 2.1 (inner dereference)
					IASTNode opNode2 = uNode2.getOperand();
					if (opNode2 instanceof IASTCastExpression) {
						return this.visitNode2CastExpression(registerNodes,
								opNode2);
					} else {
						if (DEBUG)
							log("SM_AST: Macro level 3 is not IASTCastExpression");
					}
				} else {
					if (DEBUG)
						log("SM_AST: Macro level 2 operator is not *");
				}
			} else if (opNode1 instanceof IASTCastExpression) {
				// Macro level 2 as Cast Expression
				return this
						.visitNode1CastExpression(registerNodes, opNode1);
			} else if (opNode1 instanceof IASTFieldReference) {
				// Redundant parentheses around a field reference, as in (a.b).c, are looked
				// through.
				return this.validateFieldReference(
						(IASTFieldReference) opNode1, registerNodes);
			}
		}
		return false;
	}

	/**
	 * Supports IOR8, IOR16, IOR32<br>
	 * *(IOR32 *)0x40014030<br>
	 * IOR8 defintion is not flexible and is something like<br>
	 * *(volatile __UI8_0_SADDR *)0xfdfc0f0e = 0xEEU;<br>
	 * IOR16 definition is not flexible, and is something like:
	 * *(volatile __UI16_SADDR *)
	 * 0xff800656 = 0x6000U;<br>
	 * 
	 * @param opNode1
	 * @return
	 */
	private boolean visitNode1CastExpression(
			final Deque<IASTNode> registerNodes, final IASTNode opNode1) {
		if (DEBUG)
			log("SM_AST: Macro level 2 is IASTCastExpression");
		IASTCastExpression castExp = (IASTCastExpression) opNode1;
		IASTTypeId typeId = castExp.getTypeId();
		if (DEBUG)
			log(String.format("SM_AST: Point Operators %d\n", typeId
					.getAbstractDeclarator().getPointerOperators().length));
		// At this level only a literal address is accepted, while the inner-dereference path also
		// accepts a unary operand.
		boolean isCastingAddress = castExp.getOperand() instanceof IASTLiteralExpression;
		// Exactly one pointer operator is required: (T *) passes, (T **) and (T) do not.
		boolean hasSinglePointer = typeId.getAbstractDeclarator()
				.getPointerOperators().length == 1;
		boolean isValid = isCastingAddress && hasSinglePointer;

		if (DEBUG)
			log(String
					.format("SM_AST: Is Valid = %b\n\t"
							+ "isCastingAddress=%b;\n\t" + "hasSinglePointer=%b;\n",
							isValid, isCastingAddress, hasSinglePointer));
		if (isValid) {
			// The specifier becomes the first segment of the register name and is rendered from
			// its raw source text.
			registerNodes.push(typeId.getDeclSpecifier());
		}
		return isValid;
	}

	/**
	 * Supports IOR8, IOR16, IOR32<br>
	 * *(IOR32 *)0x40014030<br>
	 * IOR8 definition is not flexible and is something like<br>
	 * *(volatile __UI8_0_SADDR *)0xfdfc0f0e = 0xEEU;<br>
	 * IOR16 definition is not flexible and is something like <br>
	 * *(volatile __UI16_SADDR *)0xff800656 = 0x6000U;<br>
	 * -- supports element and simple elaborated types --<br/>
	 * <br>
	 * Note that if IOR8, IOR16, and IOR32 are used in the code, then the register
	 * will be identifed. However, for a more complex macro, like CAST_TO, you
	 * only get the statement that the expression evaluated to. to get teh 
	 * register definition for these complex macro cases similar code needs to be written
	 * for each of them so that they can be handled in this class.
	 * 
	 * @param opNode2
	 * @return
	 */
	private boolean visitNode2CastExpression(
			final Deque<IASTNode> registerNodes, final IASTNode opNode2) {
		if (DEBUG)
			log("SM_AST: Macro level 3 is IASTCastExpression");
		IASTCastExpression castExp = (IASTCastExpression) opNode2;
		IASTTypeId typeId = castExp.getTypeId();
		if (DEBUG)
			log(String.format("SM_AST: Point Operators %d\n", typeId
					.getAbstractDeclarator().getPointerOperators().length));
		// A unary operand such as a parenthesised address is accepted here as well as a literal.
		boolean isCastingAddress = castExp.getOperand() instanceof IASTLiteralExpression
				|| castExp.getOperand() instanceof IASTUnaryExpression;
		boolean hasSinglePointer = typeId.getAbstractDeclarator()
				.getPointerOperators().length == 1;
		// Unlike the level-2 cast, the specifier kind is restricted to simple or elaborated types.
		boolean isSimpleType = typeId.getDeclSpecifier() instanceof IASTSimpleDeclSpecifier;
		boolean isElaboratedType = typeId.getDeclSpecifier() instanceof IASTElaboratedTypeSpecifier;
		boolean isValid = isCastingAddress && hasSinglePointer
				&& (isSimpleType || isElaboratedType);

		if (DEBUG)
			log(String
					.format("SM_AST: Is Valid = %b\n\t"
							+ "isCastingAddress=%b;\n\t" + "hasSinglePointer=%b;\n\t"
							+ "(isSimpleType=%b;" + "isElaboratedType=%b;)\n",
							isValid, isCastingAddress, hasSinglePointer,
							isSimpleType, isElaboratedType));
		if (isValid) {
			registerNodes.push(typeId.getDeclSpecifier());
		}
		return isValid;
	}

	private void log(String msg) {
		Activator.getDefault().getLog().info(msg);
	}

	/**
	 * Computes register name from the stack.
	 * @param registerNodes
	 * @return
	 */
	private String computeRegisterName(final Deque<IASTNode> registerNodes) {
		StringBuilder build = new StringBuilder();
		while (!registerNodes.isEmpty()) {
			// The top of the stack (the outermost field) is popped first and each piece is
			// inserted at the front. Worked example: a stack of b4, BIT, type from top to bottom
			// builds "type.BIT.b4".
			build.insert(0,
					nodeToString(registerNodes.pop(), registerNodes.isEmpty()));
		}
		return build.toString();
	}

	/**
	 * Returns the string representation of a node of the register name.
	 * 
	 * @param astNode
	 * @param isStartElement true in case it is the last element of the stack,
	 *        i.e. the first part of the register name
	 */
	private String nodeToString(final IASTNode astNode,
			final boolean isStartElement) {
		if (astNode instanceof IASTFieldReference) {
			if (isStartElement) {
				// The first segment has no leading dot.
				return ((IASTFieldReference) astNode).getFieldName().toString();
			}
			return "."
					+ ((IASTFieldReference) astNode).getFieldName().toString();
		} else if (astNode instanceof IASTArraySubscriptExpression) {
			String subscriptExpr = ((IASTArraySubscriptExpression) astNode)
					.getArgument().getRawSignature();				
			if (!ARRAY_SUBSCRIPT_EXPR_PATTERN.matcher(
					subscriptExpr).matches()) {
				subscriptExpr = "0";
			}	
			return "[" + subscriptExpr + "]";
		} else {
			if (isStartElement) {
				// The substitute replaces only the first segment, never a later field or
				// subscript.
				return subsituteName != null ? subsituteName : astNode
						.getRawSignature();
			}
			return "." + astNode.getRawSignature();
		}
	}

	
}
