/*
 * Names the C expression under a hover so that its register can be looked up. runOnAST must run
 * before getName. It starts at the smallest node that encloses the region and climbs while the
 * parent still continues the same member-access chain. It then keeps the chain's source text with
 * its separators normalised. The result stays in a field, so each computer serves one region.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNodeSelector;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.jface.text.IRegion;

/**
 * Finds the I/O register expression around a hovered region of a C file, e.g. hovering "PODR" in
 * "PORT0.PODR.BIT.B0 = 1;" gives "PORT0.PODR.BIT.B0". Field references and array elements around
 * the hovered name belong to the expression; "->" is written as ".", spaces are dropped.
 */
public class IoRegisterRegionComputer
{
    /** The file the region is in. */
    private final IWorkingCopy workingCopy;
    /**
     * Offset and length in the file's text, passed unchanged to the node selector.
     */
    private final IRegion region;
    private final boolean supportMacroExpansion;
    private String name;

    public IoRegisterRegionComputer(IWorkingCopy workingCopy, IRegion region, boolean supportMacroExpansion)
    {
        this.workingCopy = workingCopy;
        this.region = region;
        this.supportMacroExpansion = supportMacroExpansion;
    }

    /**
     * With macro expansion support, a region inside a macro reference finds the node of its
     * expansion, whose text is the macro reference as written.
     */
    public void runOnAST(IASTTranslationUnit ast)
    {
        IASTNodeSelector selector = ast.getNodeSelector(null);
        IASTNode node = supportMacroExpansion
                ? selector.findEnclosingNodeInExpansion(region.getOffset(), region.getLength())
                : selector.findEnclosingNode(region.getOffset(), region.getLength());
        // For "p->r[2].b = 0;" with the region on "p", the climb goes from the name p through its
        // id expression, p->r and p->r[2] to p->r[2].b. Each of these has a parent that extends
        // the chain. The assignment above the last one does not, so the climb stops there.
        while (node != null && isPartOfRegister(node, node.getParent()))
        {
            node = node.getParent();
        }
        // Any other kind of node, such as a literal or the whole assignment, leaves null. Dropping
        // spaces happens before the arrow is replaced, so "p -> r" also becomes "p.r".
        name = (node instanceof IASTName || node instanceof IASTIdExpression || node instanceof IASTFieldReference
                || node instanceof IASTArraySubscriptExpression)
                ? node.getRawSignature().replaceAll("\\s", "").replace("->", ".") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                : null;
    }

    /**
     * Only the array side of a subscript joins the chain. Hovering the index "2" in "r[2]" stops
     * at the literal, which gives null.
     */
    private static boolean isPartOfRegister(IASTNode node, IASTNode parent)
    {
        return parent instanceof IASTIdExpression || parent instanceof IASTFieldReference
                || (parent instanceof IASTArraySubscriptExpression
                        && ((IASTArraySubscriptExpression) parent).getArrayExpression() == node);
    }

    /**
     * @return the register expression, or null when the region is in no such expression or the
     *         computer has not run.
     */
    public String getName()
    {
        return name;
    }
}
