// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.Addr64: a 64-bit address.
package org.eclipse.cdt.utils;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;

public class Addr64 implements IAddress {
	private final BigInteger value;

	public Addr64(BigInteger value) {
		this.value = value.and(new BigInteger("FFFFFFFFFFFFFFFF", 16));
	}

	/** A decimal number, or a hexadecimal one with the prefix 0x. */
	public Addr64(String addr) {
		this(addr.toLowerCase().startsWith("0x") ? new BigInteger(addr.substring(2), 16) : new BigInteger(addr));
	}

	@Override
	public BigInteger getValue() {
		return value;
	}

	@Override
	public String toHexAddressString() {
		// There is no padding here, whereas CDT pads to 16 hex digits.
		return "0x" + value.toString(16);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IAddress a && value.equals(a.getValue());
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
