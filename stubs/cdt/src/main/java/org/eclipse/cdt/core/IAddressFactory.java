// Stand-in for Eclipse CDT's org.eclipse.cdt.core.IAddressFactory.
package org.eclipse.cdt.core;

import java.math.BigInteger;

public interface IAddressFactory {
	IAddress createAddress(BigInteger value);
}
