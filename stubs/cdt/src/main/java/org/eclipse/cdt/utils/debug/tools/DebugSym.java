// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.debug.tools.DebugSym: one symbol of the debug information.
package org.eclipse.cdt.utils.debug.tools;

public class DebugSym {
	public long addr;
	public long size;
	public String name;
	public String type;
	public String filename;
}
