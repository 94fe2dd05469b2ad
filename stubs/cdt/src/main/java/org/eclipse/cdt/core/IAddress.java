// Stand-in for Eclipse CDT's org.eclipse.cdt.core.IAddress: a target address.
package org.eclipse.cdt.core;

import java.math.BigInteger;

public interface IAddress {
	BigInteger getValue();

	String toHexAddressString();
}
