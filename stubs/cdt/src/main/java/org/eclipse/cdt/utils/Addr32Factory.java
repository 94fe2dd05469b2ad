// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.Addr32Factory: makes 32-bit addresses.
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;

public class Addr32Factory implements IAddressFactory {
	@Override
	public IAddress createAddress(BigInteger value) {
		// This gives an Addr64 cut to the low 32 bits, whereas CDT makes an Addr32.
		return new Addr64(value.and(BigInteger.valueOf(0xFFFFFFFFL)));
	}
}
