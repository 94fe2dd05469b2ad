// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.elf.parser.GNUElfParser: the ELF binary parser.
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.core.runtime.IPath;

public class GNUElfParser implements IBinaryParser {
	private ICConfigExtensionReference extension;

	/** The reference names the GNU tools (addr2line, nm, ...); this stand-in reads the symbols itself. */
	public void setExtensionReference(ICConfigExtensionReference ref) {
		extension = ref;
	}

	@Override
	public IBinaryFile getBinary(IPath path) throws IOException {
		// Always ElfBinaryObject; CDT picks a class by ELF file type.
		return new ElfBinaryObject(path);
	}
}
