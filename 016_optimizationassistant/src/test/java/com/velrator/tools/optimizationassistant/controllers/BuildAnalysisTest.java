/*
 * Two concerns are tested here. The first builds a small C program with the machine's gcc under
 * several debug options, parses its DWARF with R_Dwarf into DebugSym entries and checks them
 * against the ELF symbol table. The second reads a fixed .cproject text into a CDT configuration
 * description, lets GNURXController apply its optimization patterns or stack option, and reads the
 * options back by superclass id. Every build writes into the one class-wide temporary directory
 * and names its binary after the options.
 */
package com.velrator.tools.optimizationassistant.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.debug.tools.DebugSym;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

import com.velrator.tools.optimizationassistant.models.OptimizationPattern;
import com.velrator.tools.optimizationassistant.models.OptimizationPatternKind;
import com.velrator.tools.optimizationassistant.models.OptimizationStrength;

/** Function and file sizes from the DWARF of a built binary; the GNU RX option patterns and stack option. */
class BuildAnalysisTest {
	/**
	 * counter is the only variable, and main, get_value and twice are functions; the parameterized
	 * test checks exactly these four names.
	 */
	static final String SOURCE = "int counter = 3;\nstatic int twice(int v) { return v * 2; }\n"
			+ "int get_value(void) { int local = twice(counter); return local + 1; }\nint main(void) { return get_value(); }\n";

	/**
	 * Static, so all parameter runs share one directory. t.c is rewritten with the same text each
	 * time, and each run gets its own ELF name.
	 */
	@TempDir
	static Path dir;

	/** The tiny program built here by the machine's gcc with the given debug options (separated by blanks). */
	static Path build(Path dir, String dwarfOption) throws Exception {
		Files.writeString(dir.resolve("t.c"), SOURCE);
		// Blanks become underscores in the name, so "-g -flto" gives "t-g_-flto.elf".
		Path elf = dir.resolve("t" + dwarfOption.replace(' ', '_') + ".elf");
		List<String> command = new ArrayList<>(List.of(dwarfOption.split(" ")));
		// Inserting at index 0 puts the fixed prefix before the split options, giving for example
		// "gcc -O0 -o <elf> -g -flto t.c".
		command.addAll(0, List.of("gcc", "-O0", "-o", elf.toString()));
		command.add("t.c");
		int exit;
		try {
			// inheritIO sends gcc's messages to the test output; waitFor yields gcc's exit code.
			exit = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor();
		} catch (java.io.IOException e) {
			// Failing to start gcc at all, for example when it is not installed, is treated like a
			// failed build.
			exit = -1;
		}
		// A failed assumption skips the test rather than failing it when no binary could be built.
		Assumptions.assumeTrue(exit == 0, "gcc is needed to build the test binary");
		return elf;
	}

	// DWARF 2: end address and .debug_str; DWARF 5: size and .debug_line_str; -flto: the entries of the
	// link-time unit "<artificial>" take their names from t.c's unit (DW_FORM_ref_addr)
	@ParameterizedTest
	@ValueSource(strings = { "-gdwarf-2", "-gdwarf-5", "-g -flto" })
	void functionAndVariableEntriesMatchTheSymbolTable(String dwarfOption) throws Exception {
		Path elf = build(dir, dwarfOption);
		Map<String, DebugSym> entries = new HashMap<>();
		// Both resources are closed in reverse order. R_Dwarf reads the same Elf that the helper
		// opened.
		try (ElfHelper helper = new ElfHelper(elf.toString()); R_Dwarf dwarf = new R_Dwarf(helper.getElf())) {
			R_DebugSymsRequestor requestor = new R_DebugSymsRequestor();
			dwarf.parse(requestor);
			// Keyed by name, so a later entry with the same name replaces an earlier one.
			for (DebugSym s : requestor.getEntries()) {
				entries.put(s.name, s);
			}
			for (Elf.Symbol sym : helper.getElf().getSymbols()) {
				DebugSym s = entries.get(sym.name);
				// Symbols from the C runtime are skipped; only the four names from SOURCE are
				// compared.
				if (sym.name.equals("counter") || sym.name.equals("main") || sym.name.equals("get_value") || sym.name.equals("twice")) {
					// The expected type string is "var" for the variable and "Func" for the three
					// functions.
					assertEquals(sym.name.equals("counter") ? "var" : "Func", s.type, sym.name);
					assertEquals(sym.st_value, s.addr, sym.name);
					assertEquals("t.c", s.filename);
					// A size is compared only for functions.
					if (!sym.name.equals("counter")) {
						assertEquals(sym.st_size, s.size, sym.name);
					}
				}
			}
		}
		// Checks that all four names were present among the DWARF entries.
		assertEquals(4, entries.keySet().stream().filter(n -> n.matches("counter|main|get_value|twice")).count());
	}

	/**
	 * One Debug configuration with a single toolchain. The compiler tool comes first and the
	 * linker second, which are the indexes option() uses. The starting state is optimization level
	 * none, flto false, user compiler options [-g3] and empty linker user options.
	 */
	static final String CPROJECT = "<cproject><storageModule moduleId='org.eclipse.cdt.core.settings'><cconfiguration id='rx.debug'>"
			+ "<storageModule moduleId='cdtBuildSystem'><configuration id='rx.debug' name='Debug'><folderInfo id='rx.debug.' resourcePath=''>"
			+ "<toolChain id='com.velrator.cdt.managedbuild.gcc.rx.toolchain.1' name='GCC for RX'>"
			+ "<tool id='c.1' name='Compiler'>"
			+ "<option id='o.1' superClass='com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel' value='none'/>"
			+ "<option id='o.2' superClass='com.velrator.cdt.managedbuild.gcc.core.option.common.flto' valueType='boolean' value='false'/>"
			+ "<option id='o.3' superClass='com.velrator.cdt.managedbuild.gcc.core.option.compiler.common.userDefinedCompilerOptions' valueType='stringList'>"
			+ "<listOptionValue value='-g3'/></option></tool>"
			+ "<tool id='l.1' name='Linker'>"
			+ "<option id='o.4' superClass='com.velrator.cdt.managedbuild.gcc.core.option.linker.common.userDefinedOptions' valueType='stringList'/>"
			+ "</tool></toolChain></folderInfo></configuration></storageModule></cconfiguration></storageModule></cproject>";

	/** The configuration of a project description read from CPROJECT, as the host reads a .cproject. */
	static ICConfigurationDescription configuration() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(CPROJECT.getBytes(StandardCharsets.UTF_8)));
		// The constructor that builds a description from a DOM is not public, so it is opened by
		// reflection. A null project and a null string are passed.
		Constructor<CProjectDescription> c = CProjectDescription.class.getDeclaredConstructor(IProject.class, Document.class, String.class);
		c.setAccessible(true);
		ICProjectDescription description = c.newInstance(null, doc, null);
		return description.getConfigurations()[0];
	}

	/**
	 * tool is an index into getFilteredTools (0 compiler, 1 linker for CPROJECT), and id is the
	 * part after the common option prefix. A list option prints as "[a, b]".
	 */
	static String option(ICConfigurationDescription ccd, int tool, String id) throws Exception {
		Object value = ManagedBuildManager.getConfigurationForDescription(ccd).getFilteredTools()[tool]
				.getOptionBySuperClassId("com.velrator.cdt.managedbuild.gcc.core.option." + id).getValue();
		return value.toString();
	}

	@Test
	void strongAndVeryStrongCodeSizePatternsSetTheirOptions() throws Exception {
		GNURXController controller = new GNURXController();
		ICConfigurationDescription strong = configuration();
		// Strong code size sets the level to codeSize, leaves flto off and appends
		// -fno-function-cse after the existing -g3.
		controller.optimizeConfiguration(strong, new OptimizationPattern("_s", OptimizationPatternKind.CodeSize, OptimizationStrength.Strong));
		assertTrue(option(strong, 0, "common.optimizationLevel").endsWith("optimizationLevel.codeSize"));
		assertEquals("false", option(strong, 0, "common.flto"));
		assertEquals("[-g3, -fno-function-cse]", option(strong, 0, "compiler.common.userDefinedCompilerOptions"));

		// A fresh configuration, so VeryStrong starts from the same state as Strong did.
		ICConfigurationDescription veryStrong = configuration();
		controller.optimizeConfiguration(veryStrong, new OptimizationPattern("_vs", OptimizationPatternKind.CodeSize, OptimizationStrength.VeryStrong));
		assertEquals("true", option(veryStrong, 0, "common.flto"));
		assertEquals("[-g3, -fno-function-cse, -flto-compression-level=0]", option(veryStrong, 0, "compiler.common.userDefinedCompilerOptions"));
		// VeryStrong also sets the linker's user options to -Os and -flto.
		assertEquals("[-Os, -flto]", option(veryStrong, 1, "linker.common.userDefinedOptions"));
	}

	@Test
	void stackOptionIsAddedOnce() throws Exception {
		GNURXController controller = new GNURXController();
		ICConfigurationDescription ccd = configuration();
		assertTrue(controller.setStackOption(ccd));
		// The second call still reports true but adds nothing, so -fstack-usage appears once.
		assertTrue(controller.setStackOption(ccd));
		assertEquals("[-g3, -fstack-usage]", option(ccd, 0, "compiler.common.userDefinedCompilerOptions"));
	}
}
