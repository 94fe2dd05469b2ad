// Stand-in for Eclipse CDT's org.eclipse.cdt.core.IBinaryParser: binary files, objects and their symbols.
package org.eclipse.cdt.core;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public interface IBinaryParser {
	interface IBinaryFile {
	}

	interface IBinaryObject extends IBinaryFile {
		String getName();

		IAddressFactory getAddressFactory();

		ISymbol[] getSymbols();

		ISymbol getSymbol(IAddress addr);
	}

	interface ISymbol {
		int FUNCTION = 0x01;
		int VARIABLE = 0x02;

		String getName();

		int getType();

		IAddress getAddress();

		long getSize();

		IPath getFilename();
	}

	IBinaryFile getBinary(IPath path) throws IOException;
}
