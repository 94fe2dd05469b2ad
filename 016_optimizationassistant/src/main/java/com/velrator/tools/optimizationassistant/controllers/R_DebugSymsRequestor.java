/*
 * Turns the callbacks of a debug-info walk into a flat list of DebugSym entries.
 * enterCompilationUnit sets the file name that is stamped on every later entry. enterFunction
 * opens an entry, and the next exitFunction or exitFunction_Size closes it with its size.
 * getEntries copies out the list in report order.
 */
package com.velrator.tools.optimizationassistant.controllers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.utils.debug.tools.DebugSym;

/**
 * Collects the functions ("Func") and fixed-address variables ("var") that R_Dwarf reports, each
 * with the name of its compilation unit as file name. A function's size comes from its end
 * address or, with DWARF 4 and later, directly from exitFunction_Size.
 */
public class R_DebugSymsRequestor implements R_IDebugEntryRequestor {
	private final List<DebugSym> entries = new ArrayList<>();
	private String currentCU;
	private DebugSym currentFunction;

	public DebugSym[] getEntries() {
		return entries.toArray(new DebugSym[0]);
	}

	@Override
	public void enterCompilationUnit(String name, long address) {
		currentCU = name;
	}

	@Override
	public void enterFunction(String name, boolean isGlobal, long address) {
		currentFunction = add(name, "Func", address); //$NON-NLS-1$
	}

	@Override
	public void exitFunction(long address) {
		if (currentFunction != null) {
			// The size is the end address minus the start, e.g. start 0x1000 and end 0x1040 give
			// 0x40 bytes; clearing currentFunction makes a second exit call do nothing.
			currentFunction.size = address - currentFunction.addr;
			currentFunction = null;
		}
	}

	@Override
	public void exitFunction_Size(long size) {
		if (currentFunction != null) {
			currentFunction.size = size;
			currentFunction = null;
		}
	}

	@Override
	public void acceptVariable(String name, boolean isGlobal, long address) {
		add(name, "var", address); //$NON-NLS-1$
	}

	private DebugSym add(String name, String type, long address) {
		DebugSym sym = new DebugSym();
		sym.name = name;
		sym.type = type;
		sym.addr = address;
		sym.filename = currentCU;
		entries.add(sym);
		return sym;
	}
}
