// Stand-in for Eclipse CDT's org.eclipse.cdt.dsf.debug.service.IInstruction: a disassembled instruction
// (CDT spells the getter getAdress).
package org.eclipse.cdt.dsf.debug.service;

import java.math.BigInteger;

public interface IInstruction {
	BigInteger getAdress();
}
