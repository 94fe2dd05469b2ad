// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.elf.parser.ElfBinaryObject: an ELF file as a binary
// object with its function and variable symbols.
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.utils.Addr32Factory;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.IPath;

public class ElfBinaryObject implements IBinaryObject {
	private final IPath path;
	private final IAddressFactory factory;
	private final ISymbol[] symbols;

	/**
	 * Unlike CDT's ElfBinaryObject, which is built from a parser, a path and a header and reads
	 * its symbols on first use, this stub reads the whole symbol table in its constructor.
	 */
	public ElfBinaryObject(IPath path) throws IOException {
		this.path = path;
		try (Elf elf = new Elf(path.toOSString())) {
			factory = elf.getAttributes().getClassSize() == Elf.ELFCLASS64 ? Addr64::new : new Addr32Factory();
			List<ISymbol> list = new ArrayList<>();
			for (Elf.Symbol s : elf.getSymbols()) {
				int type = s.st_type() == Elf.Symbol.STT_FUNC ? ISymbol.FUNCTION
						: s.st_type() == Elf.Symbol.STT_OBJECT ? ISymbol.VARIABLE : 0;
				if (type != 0 && !s.name.isEmpty() && s.st_shndx != 0) {
					list.add(new Symbol(s.name, type, factory.createAddress(BigInteger.valueOf(s.st_value)), s.st_size));
				}
			}
			symbols = list.toArray(new ISymbol[0]);
		}
	}

	private record Symbol(String getName, int getType, IAddress getAddress, long getSize) implements ISymbol {
		@Override
		public IPath getFilename() {
			return null;
		}
	}

	@Override
	public String getName() {
		return path.lastSegment();
	}

	@Override
	public IAddressFactory getAddressFactory() {
		return factory;
	}

	@Override
	public ISymbol[] getSymbols() {
		return symbols.clone();
	}

	/** The symbol that starts at the address, else the one whose extent holds it. */
	@Override
	public ISymbol getSymbol(IAddress addr) {
		BigInteger a = addr.getValue();
		ISymbol within = null;
		for (ISymbol s : symbols) {
			BigInteger start = s.getAddress().getValue();
			if (start.equals(a)) {
				return s;
			}
			if (within == null && start.compareTo(a) < 0 && start.add(BigInteger.valueOf(s.getSize())).compareTo(a) > 0) {
				within = s;
			}
		}
		return within;
	}
}
