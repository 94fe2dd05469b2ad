// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.elf.ElfHelper: opens an ELF file and sums its
// text, data and bss sizes from the section headers.
package org.eclipse.cdt.utils.elf;

import java.io.IOException;

public class ElfHelper implements AutoCloseable {
	public static class Sizes {
		/**
		 * CDT's Sizes also has a total field, the sum of the three; this stub has none, so callers
		 * must add them up.
		 */
		public long text, data, bss;
	}

	private final Elf elf;

	public ElfHelper(String filename) throws IOException {
		elf = new Elf(filename);
	}

	public Elf getElf() {
		return elf;
	}

	/** text: allocated read-only sections with contents; data: allocated writable ones; bss: allocated writable ones without contents. */
	public Sizes getSizes() {
		Sizes sizes = new Sizes();
		for (Elf.Section s : elf.getSections()) {
			if ((s.sh_flags & Elf.Section.SHF_ALLOC) == 0 || s.sh_size == 0) {
				continue;
			}
			boolean write = (s.sh_flags & Elf.Section.SHF_WRITE) != 0;
			if (s.sh_type == Elf.Section.SHT_NOBITS) {
				if (write) {
					sizes.bss += s.sh_size;
				}
			} else if (write) {
				sizes.data += s.sh_size;
			} else {
				sizes.text += s.sh_size;
			}
		}
		return sizes;
	}

	public void dispose() {
		elf.dispose();
	}

	@Override
	public void close() {
		dispose();
	}
}
