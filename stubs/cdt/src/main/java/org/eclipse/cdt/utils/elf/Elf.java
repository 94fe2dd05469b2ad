// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.elf.Elf: reads the section headers and the symbol
// table of an ELF file (32 or 64 bit, either byte order).
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Elf implements AutoCloseable {
	public static final int ELFCLASS64 = 2;

	public class Attribute {
		public boolean isLittleEndian() {
			return buf.order() == ByteOrder.LITTLE_ENDIAN;
		}

		public int getClassSize() {
			return is64 ? ELFCLASS64 : 1;
		}
	}

	public class Section {
		public static final int SHT_SYMTAB = 2;
		public static final int SHT_NOBITS = 8;
		public static final int SHF_WRITE = 1;
		public static final int SHF_ALLOC = 2;
		public long sh_name, sh_type, sh_flags, sh_addr, sh_offset, sh_size, sh_link, sh_info, sh_entsize;
		String name = "";

		/** The section's bytes, in the file's byte order. */
		public ByteBuffer mapSectionData() {
			return buf.slice((int) sh_offset, sh_type == SHT_NOBITS ? 0 : (int) sh_size).order(buf.order());
		}

		public byte[] loadSectionData() {
			ByteBuffer b = mapSectionData();
			byte[] data = new byte[b.remaining()];
			b.get(data);
			return data;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public class Symbol {
		public static final int STT_OBJECT = 1;
		public static final int STT_FUNC = 2;
		public String name;
		public long st_value, st_size;
		public int st_info, st_shndx;

		public int st_type() {
			return st_info & 0xf;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final ByteBuffer buf;
	private final boolean is64;
	private final Section[] sections;
	private Symbol[] symbols;

	public Elf(String file) throws IOException {
		buf = ByteBuffer.wrap(Files.readAllBytes(Path.of(file)));
		if (buf.limit() < 52 || buf.getInt(0) != 0x7f454c46) {
			throw new IOException("Not an ELF file: " + file);
		}
		is64 = buf.get(4) == ELFCLASS64;
		buf.order(buf.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		long shoff = is64 ? buf.getLong(0x28) : buf.getInt(0x20) & 0xffffffffL;
		int shentsize = buf.getShort(is64 ? 0x3a : 0x2e) & 0xffff;
		int shnum = buf.getShort(is64 ? 0x3c : 0x30) & 0xffff;
		int shstrndx = buf.getShort(is64 ? 0x3e : 0x32) & 0xffff;
		sections = new Section[shoff == 0 ? 0 : shnum];
		for (int i = 0; i < sections.length; i++) {
			int o = (int) (shoff + (long) i * shentsize);
			Section s = sections[i] = new Section();
			s.sh_name = buf.getInt(o) & 0xffffffffL;
			s.sh_type = buf.getInt(o + 4) & 0xffffffffL;
			s.sh_flags = word(o + 8);
			s.sh_addr = word(o + (is64 ? 16 : 12));
			s.sh_offset = word(o + (is64 ? 24 : 16));
			s.sh_size = word(o + (is64 ? 32 : 20));
			s.sh_link = buf.getInt(o + (is64 ? 40 : 24)) & 0xffffffffL;
			s.sh_info = buf.getInt(o + (is64 ? 44 : 28)) & 0xffffffffL;
			s.sh_entsize = word(o + (is64 ? 56 : 36));
		}
		if (shstrndx < sections.length) {
			for (Section s : sections) {
				s.name = string(sections[shstrndx], s.sh_name);
			}
		}
	}

	private long word(int offset) {
		return is64 ? buf.getLong(offset) : buf.getInt(offset) & 0xffffffffL;
	}

	private String string(Section table, long offset) {
		int start = (int) (table.sh_offset + offset);
		int end = start;
		while (end < buf.limit() && buf.get(end) != 0) {
			end++;
		}
		return new String(buf.array(), start, end - start, StandardCharsets.UTF_8);
	}

	public Attribute getAttributes() {
		return new Attribute();
	}

	public Section[] getSections() {
		return sections.clone();
	}

	/** The entries of the symbol table (.symtab), without the null entry. */
	public Symbol[] getSymbols() {
		// The symbols are read on the first call here, whereas in CDT this array is filled only by
		// loadSymbols.
		if (symbols == null) {
			List<Symbol> list = new ArrayList<>();
			for (Section s : sections) {
				if (s.sh_type == Section.SHT_SYMTAB && s.sh_entsize > 0) {
					for (long o = s.sh_offset + s.sh_entsize; o + s.sh_entsize <= s.sh_offset + s.sh_size; o += s.sh_entsize) {
						int p = (int) o;
						Symbol sym = new Symbol();
						sym.name = string(sections[(int) s.sh_link], buf.getInt(p) & 0xffffffffL);
						sym.st_info = buf.get(p + (is64 ? 4 : 12)) & 0xff;
						sym.st_shndx = buf.getShort(p + (is64 ? 6 : 14)) & 0xffff;
						sym.st_value = word(p + (is64 ? 8 : 4));
						sym.st_size = word(p + (is64 ? 16 : 8));
						list.add(sym);
					}
				}
			}
			symbols = list.toArray(new Symbol[0]);
		}
		return symbols;
	}

	/**
	 * This is empty here because the constructor reads the whole file into memory, whereas CDT
	 * releases the file it holds open.
	 */
	public void dispose() {
	}

	@Override
	public void close() {
		dispose();
	}
}
