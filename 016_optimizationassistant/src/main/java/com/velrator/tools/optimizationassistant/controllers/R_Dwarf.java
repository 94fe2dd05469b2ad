/*
 * Walks .debug_info one unit at a time. enterUnit reads a unit's header and first entry into the
 * per-unit fields (sizes, version, abbreviation table, string and address bases, name, low
 * address). parse then decodes each later entry with readDie and sends functions with code and
 * variables at fixed addresses to the requestor through report. Entries are maps of attribute code
 * to {form, value, block length}, and strings, indexed addresses and references are resolved on
 * demand against the other sections. Following a reference into another unit re-enters that unit,
 * so name restores the home unit before the walk goes on.
 */
package com.velrator.tools.optimizationassistant.controllers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.eclipse.cdt.utils.elf.Elf;

/**
 * Reads the DWARF (versions 2 to 5) debug information of an ELF file: for every compilation unit
 * of .debug_info it reports the unit, its functions with code (start address and end address or
 * size) and its variables at fixed addresses to an R_IDebugEntryRequestor.
 */
public class R_Dwarf implements AutoCloseable {
	// tags and attributes used
	private static final int TAG_COMPILE_UNIT = 0x11, TAG_SUBPROGRAM = 0x2e, TAG_VARIABLE = 0x34;
	private static final int AT_LOCATION = 0x02, AT_NAME = 0x03, AT_LOW_PC = 0x11, AT_HIGH_PC = 0x12,
			AT_ABSTRACT_ORIGIN = 0x31, AT_EXTERNAL = 0x3f, AT_SPECIFICATION = 0x47, AT_STR_OFFSETS_BASE = 0x72,
			AT_ADDR_BASE = 0x73;
	private static final int OP_ADDR = 0x03, OP_ADDRX = 0xa1;

	/** Prints every entry reported when set (switched off by the callers through reflection). */
	private boolean printEnabled = true;

	/**
	 * Each is a whole mapped section, or null when the ELF file lacks it; readers work on
	 * duplicates or absolute gets, so these buffers' positions never move.
	 */
	private final ByteBuffer info, abbrev, str, lineStr, strOffsets, addr;
	/**
	 * Parsed tables keyed by their .debug_abbrev offset, each read once and shared by every unit
	 * that names the same offset.
	 */
	private final Map<Integer, Map<Long, long[]>> abbrevTables = new HashMap<>();

	// the unit being read
	private int unitStart, unitEnd, offsetSize, addrSize, version;
	private long strOffsetsBase, addrBase, unitLow;
	private String unitName;
	private Map<Long, long[]> unitAbbrevs;
	/** The unit's first entry is a compilation unit; the current entry was reported within the unit that declares it. */
	private boolean compileUnit, inOtherUnit;
	/** The starts of all units of .debug_info, found when a reference leads to another unit. */
	private final NavigableSet<Integer> unitStarts = new TreeSet<>();

	public R_Dwarf(Elf elf) {
		Map<String, ByteBuffer> sections = new HashMap<>();
		for (Elf.Section s : elf.getSections()) {
			sections.put(s.toString(), s.mapSectionData());
		}
		info = sections.get(".debug_info"); //$NON-NLS-1$
		abbrev = sections.get(".debug_abbrev"); //$NON-NLS-1$
		str = sections.get(".debug_str"); //$NON-NLS-1$
		lineStr = sections.get(".debug_line_str"); //$NON-NLS-1$
		strOffsets = sections.get(".debug_str_offsets"); //$NON-NLS-1$
		addr = sections.get(".debug_addr"); //$NON-NLS-1$
	}

	public void parse(R_IDebugEntryRequestor requestor) {
		if (info == null || abbrev == null) {
			return;
		}
		// A unit with a 32-bit length has an 11-byte header in versions 2 to 4, so 11 or fewer
		// remaining bytes end the loop; enterUnit sets unitEnd, where the next step starts.
		for (int start = 0; info.limit() - start > 11; start = unitEnd) {
			ByteBuffer b = enterUnit(start);
			if (compileUnit) {
				print("CU " + unitName); //$NON-NLS-1$
				requestor.enterCompilationUnit(unitName, unitLow);
			}
			// Null entries that end sibling lists come back as null and are skipped, so nesting is
			// not tracked and every entry of the unit is looked at.
			while (b.position() < unitEnd) {
				Map<Integer, long[]> die = readDie(b, unitAbbrevs);
				if (die != null) {
					report(die, requestor);
				}
			}
		}
	}

	/**
	 * Reads the header and the unit entry of the unit at start, which become the unit being read.
	 * @return the section at the unit's next entry
	 */
	private ByteBuffer enterUnit(int start) {
		ByteBuffer b = info.duplicate().order(info.order()).position(start);
		unitStart = start;
		long length = b.getInt() & 0xffffffffL;
		// A 32-bit length of all ones marks the 64-bit format: the real length follows in 8 bytes,
		// and section offsets in the unit take 8 bytes instead of 4.
		offsetSize = length == 0xffffffffL ? 8 : 4;
		if (offsetSize == 8) {
			length = b.getLong();
		}
		// The length counts from just after the length field, e.g. a 32-bit unit at 0 with length
		// 0x50 ends at 4 + 0x50 = 0x54.
		unitEnd = (int) (b.position() + length);
		version = b.getShort();
		int abbrevOffset;
		if (version >= 5) {
			int unitType = b.get();
			addrSize = b.get();
			abbrevOffset = (int) read(b, offsetSize);
			// type units carry a signature and a type offset, skeleton and split units an id
			b.position(b.position() + (unitType == 2 || unitType == 6 ? 8 + offsetSize : unitType == 4 || unitType == 5 ? 8 : 0));
		} else {
			abbrevOffset = (int) read(b, offsetSize);
			addrSize = b.get();
		}
		unitAbbrevs = abbrevTables.computeIfAbsent(abbrevOffset, this::readAbbrevs);
		// When the unit entry gives no base, the default of 8 skips an 8-byte header at the start
		// of the offsets or address table.
		strOffsetsBase = 8;
		addrBase = 8;
		unitName = null;
		unitLow = 0;
		Map<Integer, long[]> die = readDie(b, unitAbbrevs);
		// Other unit types leave compileUnit false, so parse still reads their entries but
		// announces no unit to the requestor.
		compileUnit = die != null && die.get(-1)[1] == TAG_COMPILE_UNIT;
		if (compileUnit) {
			// The bases must be set before string and address run, since the name and low address
			// may be indexed forms that read through them.
			strOffsetsBase = die.containsKey(AT_STR_OFFSETS_BASE) ? die.get(AT_STR_OFFSETS_BASE)[1] : strOffsetsBase;
			addrBase = die.containsKey(AT_ADDR_BASE) ? die.get(AT_ADDR_BASE)[1] : addrBase;
			unitName = string(die.get(AT_NAME));
			unitLow = die.containsKey(AT_LOW_PC) ? address(die.get(AT_LOW_PC)) : 0;
		}
		return b;
	}

	/** The start of the unit that holds the offset of .debug_info. */
	private int unitOf(long offset) {
		if (unitStarts.isEmpty()) {
			ByteBuffer b = info.duplicate().order(info.order());
			for (int start = 0; b.limit() - start > 11; b.position(start)) {
				unitStarts.add(start);
				long length = b.getInt() & 0xffffffffL;
				// Each hop adds the length field's own size: 4 + length normally, 12 + length in
				// the 64-bit format, e.g. start 0 with length 0x50 gives next start 0x54.
				start = (int) (length == 0xffffffffL ? 12 + b.getLong() : 4 + length) + start;
			}
		}
		Integer start = unitStarts.floor((int) offset);
		return start == null ? 0 : start;
	}

	private void report(Map<Integer, long[]> die, R_IDebugEntryRequestor requestor) {
		int tag = (int) die.get(-1)[1];
		if (tag == TAG_SUBPROGRAM && die.containsKey(AT_LOW_PC) && die.containsKey(AT_HIGH_PC)) {
			long low = address(die.get(AT_LOW_PC));
			long[] high = die.get(AT_HIGH_PC);
			String name = name(die, requestor);
			print("function " + name + " 0x" + Long.toHexString(low)); //$NON-NLS-1$ //$NON-NLS-2$
			requestor.enterFunction(name, flag(die, AT_EXTERNAL), low);
			// A high value in an address form is the end address; any other form is a size, e.g.
			// low 0x1000 with constant 0x40 reports size 0x40.
			if (isAddressForm((int) high[0])) {
				requestor.exitFunction(address(high));
			} else {
				requestor.exitFunction_Size(high[1]);
			}
			leaveOtherUnit(requestor);
		} else if (tag == TAG_VARIABLE && die.containsKey(AT_LOCATION)) {
			long[] loc = die.get(AT_LOCATION);
			// a location expression that is just the variable's address
			if (isBlockForm((int) loc[0]) && loc[2] > 0) {
				ByteBuffer e = info.duplicate().order(info.order()).position((int) loc[1]);
				int op = e.get() & 0xff;
				// Only an expression whose first operator is an address operator gives a fixed
				// address, either inline in addrSize bytes or as an index into .debug_addr; any
				// other first operator gives null, and the variable is not reported.
				Long address = op == OP_ADDR ? Long.valueOf(read(e, addrSize)) : op == OP_ADDRX ? Long.valueOf(indexedAddress(uleb(e))) : null;
				if (address != null) {
					String name = name(die, requestor);
					print("variable " + name + " 0x" + Long.toHexString(address)); //$NON-NLS-1$ //$NON-NLS-2$
					requestor.acceptVariable(name, flag(die, AT_EXTERNAL), address);
					leaveOtherUnit(requestor);
				}
			}
		}
	}

	/** After an entry declared in another unit: the unit being read is the requestor's again. */
	private void leaveOtherUnit(R_IDebugEntryRequestor requestor) {
		if (inOtherUnit) {
			inOtherUnit = false;
			requestor.enterCompilationUnit(unitName, unitLow);
		}
	}

	/**
	 * The DIE's name, else that of the declaration or abstract instance it refers to, also in another
	 * unit (DW_FORM_ref_addr, as a link-time optimized unit refers to the units it was made of). A
	 * name found in another unit is reported within that unit, whose name the requestor gets first.
	 */
	private String name(Map<Integer, long[]> die, R_IDebugEntryRequestor requestor) {
		int home = unitStart;
		String name = null;
		for (int i = 0; i < 4 && die != null; i++) {
			if (die.containsKey(AT_NAME)) {
				name = string(die.get(AT_NAME));
				break;
			}
			long[] ref = die.containsKey(AT_SPECIFICATION) ? die.get(AT_SPECIFICATION) : die.get(AT_ABSTRACT_ORIGIN);
			if (ref == null || ref[0] == 0x20) {
				break;
			}
			// A form 0x10 reference is an offset into the whole section, while other reference
			// forms count from the unit start, e.g. a unit at 0x100 with value 0x2a gives 0x12a.
			long offset = ref[0] == 0x10 ? ref[1] : unitStart + ref[1];
			// A target outside the current unit makes its own unit current first, so the target is
			// decoded with that unit's abbreviations, sizes and bases.
			if (offset < unitStart || offset >= unitEnd) {
				enterUnit(unitOf(offset));
			}
			die = readDie(info.duplicate().order(info.order()).position((int) offset), unitAbbrevs);
		}
		// If the walk left home, home is entered again so that parse continues with home's fields;
		// the requestor hears of the other unit only when a name came from it and that unit's name
		// differs.
		if (unitStart != home) {
			String other = unitName;
			enterUnit(home);
			if (name != null && other != null && !other.equals(unitName)) {
				inOtherUnit = true;
				requestor.enterCompilationUnit(other, 0);
			}
		}
		return name;
	}

	private Map<Long, long[]> readAbbrevs(int offset) {
		Map<Long, long[]> map = new HashMap<>();
		ByteBuffer b = abbrev.duplicate().order(abbrev.order()).position(offset);
		for (long code = uleb(b); code != 0; code = uleb(b)) {
			// {tag, children, attr, form, implicit value, attr, form, implicit value, ...}
			long[] a = new long[2];
			a[0] = uleb(b);
			a[1] = b.get();
			for (long at = uleb(b), form = uleb(b); at != 0 || form != 0; at = uleb(b), form = uleb(b)) {
				a = Arrays.copyOf(a, a.length + 3);
				a[a.length - 3] = at;
				a[a.length - 2] = form;
				// Form 0x21 keeps a signed constant in the abbreviation itself; other forms store
				// 0 here.
				a[a.length - 1] = form == 0x21 ? sleb(b) : 0;
			}
			map.put(code, a);
		}
		return map;
	}

	/** Attributes by code, each {form, value, block length}; key -1 holds the tag. Null for a null entry. */
	private Map<Integer, long[]> readDie(ByteBuffer b, Map<Long, long[]> abbrevs) {
		long code = uleb(b);
		if (code == 0) {
			return null;
		}
		long[] a = abbrevs.get(code);
		Map<Integer, long[]> die = new HashMap<>();
		die.put(-1, new long[] { 0, a[0], 0 });
		for (int i = 2; i < a.length; i += 3) {
			long[] value = readForm(b, (int) a[i + 1]);
			// readForm consumed no bytes for this form, so the value comes from the abbreviation.
			if (a[i + 1] == 0x21) {
				value[1] = a[i + 2];
			}
			die.put((int) a[i], value);
		}
		return die;
	}

	/**
	 * Advances b past one attribute value; for strings and blocks the value returned is a position
	 * in the buffer, not the data.
	 */
	private long[] readForm(ByteBuffer b, int form) {
		long value;
		long length = 0;
		switch (form) {
		case 0x01: value = read(b, addrSize); break;
		case 0x0b: case 0x0c: case 0x11: case 0x25: case 0x29: value = read(b, 1); break;
		case 0x05: case 0x12: case 0x26: case 0x2a: value = read(b, 2); break;
		case 0x27: case 0x2b: value = read(b, 3); break;
		case 0x06: case 0x13: case 0x1c: case 0x28: case 0x2c: value = read(b, 4); break;
		case 0x07: case 0x14: case 0x20: case 0x24: value = read(b, 8); break;
		case 0x1e: value = b.position(); b.position(b.position() + 16); break;
		case 0x0d: value = sleb(b); break;
		case 0x0f: case 0x15: case 0x1a: case 0x1b: case 0x22: case 0x23: case 0x1f01: case 0x1f02: value = uleb(b); break;
		case 0x0e: case 0x17: case 0x1d: case 0x1f: case 0x1f20: case 0x1f21: value = read(b, offsetSize); break;
		case 0x10: value = read(b, version <= 2 ? addrSize : offsetSize); break;
		case 0x08: value = b.position(); while (b.get() != 0) { } break;
		// These forms take no bytes in the entry; value 1 makes flag() true for 0x19, and readDie
		// overwrites it for 0x21.
		case 0x19: case 0x21: value = 1; break;
		case 0x16: return readForm(b, (int) uleb(b));
		case 0x0a: case 0x03: case 0x04: case 0x09: case 0x18:
			// The length prefix is 1, 2 or 4 bytes or a ULEB128, depending on the form; the value
			// is the block's start, and the position moves past the block.
			length = form == 0x0a ? read(b, 1) : form == 0x03 ? read(b, 2) : form == 0x04 ? read(b, 4) : uleb(b);
			value = b.position();
			b.position((int) (value + length));
			break;
		default: throw new IllegalStateException("Unknown DWARF form 0x" + Integer.toHexString(form)); //$NON-NLS-1$
		}
		return new long[] { form, value, length };
	}

	private String string(long[] v) {
		if (v == null) {
			return null;
		}
		switch ((int) v[0]) {
		case 0x08: return cString(info, v[1]);
		case 0x0e: return cString(str, v[1]);
		case 0x1f: return cString(lineStr, v[1]);
		case 0x1a: case 0x25: case 0x26: case 0x27: case 0x28: case 0x1f02:
			// An indexed string reads an offsetSize-wide entry at strOffsetsBase + index ×
			// offsetSize in .debug_str_offsets, e.g. base 8, index 3 and 4-byte offsets read at
			// 20. That entry is the string's offset in .debug_str.
			return cString(str, read(strOffsets.duplicate().order(strOffsets.order()).position((int) (strOffsetsBase + v[1] * offsetSize)), offsetSize));
		default: return null;
		}
	}

	private long address(long[] v) {
		return isIndexedAddressForm((int) v[0]) ? indexedAddress(v[1]) : v[1];
	}

	private long indexedAddress(long index) {
		// The entry sits at addrBase + index × addrSize, e.g. base 8, index 2 and 8-byte addresses
		// read at 24.
		return read(addr.duplicate().order(addr.order()).position((int) (addrBase + index * addrSize)), addrSize);
	}

	private static boolean isAddressForm(int form) {
		return form == 0x01 || isIndexedAddressForm(form);
	}

	private static boolean isIndexedAddressForm(int form) {
		return form == 0x1b || (form >= 0x29 && form <= 0x2c) || form == 0x1f01;
	}

	private static boolean isBlockForm(int form) {
		return form == 0x0a || form == 0x03 || form == 0x04 || form == 0x09 || form == 0x18;
	}

	private static boolean flag(Map<Integer, long[]> die, int at) {
		return die.containsKey(at) && die.get(at)[1] != 0;
	}

	private static String cString(ByteBuffer section, long offset) {
		if (section == null) {
			return null;
		}
		int end = (int) offset;
		while (section.get(end) != 0) {
			end++;
		}
		byte[] bytes = new byte[end - (int) offset];
		section.get((int) offset, bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** An unsigned value of 1, 2, 3, 4 or 8 bytes in the section's byte order. */
	private static long read(ByteBuffer b, int size) {
		switch (size) {
		case 1: return b.get() & 0xffL;
		case 2: return b.getShort() & 0xffffL;
		case 4: return b.getInt() & 0xffffffffL;
		case 8: return b.getLong();
		default:
			long v = 0;
			for (int i = 0; i < size; i++) {
				long part = b.get() & 0xffL;
				// Sizes without a matching getter are assembled byte by byte in the buffer's
				// order, e.g. 3 little-endian bytes 01 02 03 give 0x030201.
				v |= b.order() == ByteOrder.LITTLE_ENDIAN ? part << (8 * i) : part << (8 * (size - 1 - i));
			}
			return v;
		}
	}

	private static long uleb(ByteBuffer b) {
		long v = 0;
		int shift = 0;
		byte x;
		do {
			x = b.get();
			// Each byte adds its low 7 bits at the next 7-bit step, and a set top bit means more
			// bytes follow, e.g. E5 8E 26 gives 0x65 + (0x0e << 7) + (0x26 << 14) = 624485.
			v |= (x & 0x7fL) << shift;
			shift += 7;
		} while (x < 0);
		return v;
	}

	private static long sleb(ByteBuffer b) {
		long v = 0;
		int shift = 0;
		byte x;
		do {
			x = b.get();
			v |= (x & 0x7fL) << shift;
			shift += 7;
		} while (x < 0);
		// If bit 6 of the last byte is set the value is negative, and the bits above shift are
		// filled with ones, e.g. the single byte 7F gives -1.
		return shift < 64 && (x & 0x40) != 0 ? v | (-1L << shift) : v;
	}

	private void print(String text) {
		if (printEnabled) {
			System.out.println(text);
		}
	}

	@Override
	public void close() {
	}
}
