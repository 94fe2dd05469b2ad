// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.datamodel.DMContexts.
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts {
	/** The context itself or the first of its ancestors that is of the type, else null. */
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		if (ancestorType.isInstance(ctx)) {
			return ancestorType.cast(ctx);
		}
		for (IDMContext parent : ctx.getParents()) {
			V found = getAncestorOfType(parent, ancestorType);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
