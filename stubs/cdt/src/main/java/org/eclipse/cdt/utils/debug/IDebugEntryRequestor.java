// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.debug.IDebugEntryRequestor: receives the entries a
// debug-information reader finds (the project's R_IDebugEntryRequestor adds its callbacks).
package org.eclipse.cdt.utils.debug;

public interface IDebugEntryRequestor {
	/** A compilation unit (source file as the compiler was given it) starts. */
	void enterCompilationUnit(String name, long address);

	/** A function with code at address starts; name may be null (e.g. an out-of-line inline instance). */
	void enterFunction(String name, boolean isGlobal, long address);

	/** The function entered last ends before address. */
	void exitFunction(long address);

	/** A variable at a fixed address. */
	void acceptVariable(String name, boolean isGlobal, long address);
}
