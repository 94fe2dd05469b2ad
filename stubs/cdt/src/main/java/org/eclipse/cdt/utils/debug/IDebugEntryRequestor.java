// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.debug.IDebugEntryRequestor: receives the entries a
// debug-information reader finds (the project's R_IDebugEntryRequestor adds its callbacks).
package org.eclipse.cdt.utils.debug;

public interface IDebugEntryRequestor {
}
