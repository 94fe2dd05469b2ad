/*
 * Tests the smart manual lookups against manual data copied into a temporary user home. It covers
 * hover inputs built from a debug session's launch configuration or from a parsed register name,
 * bit value tables, and the register name parsers per device. It also tests the region computer
 * that extracts a dotted register name at a position in C code. install points user.home at the
 * temporary folder for the whole JVM before any lookup runs, so every test reads the same
 * installed manual.
 */
package com.velrator.tools.smartmanual.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.smartmanual.integration.editor.hovers.IoRegisterRegionComputer;
import com.velrator.tools.smartmanual.integration.editor.hovers.IoViewSmartManualIoRegisterDescriptionFactory;
import com.velrator.tools.smartmanual.integration.editor.hovers.IoViewSmartManualIoRegisterHoverInputFactory;
import com.velrator.tools.smartmanual.integration.editor.hovers.SmartManualIoRegisterHoverInput;
import com.velrator.tools.smartmanual.integration.internal.SmartManualDbManager;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.Rl78IoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.RxIoRegisterNameParser;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.internal.core.dom.parser.ASTTranslationUnit;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.text.Region;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hover inputs, name parsers and bit descriptions over the RX65N manual installed in a temporary home. */
class IntegrationTest {

	/**
	 * The device part number selects both the name parser and the manual group.
	 */
	private static final String DEVICE = "R5F565NEDxFB";

	/**
	 * Static, so one folder serves the whole class and exists before install runs.
	 */
	@TempDir
	static Path home;

	@BeforeAll
	static void install() throws Exception {
		// The manual lookups resolve the download area from user.home; the property is not
		// restored afterwards.
		System.setProperty("user.home", home.toString());
		Path group = Files.createDirectories(home.resolve(".velrator/DownloadArea/smartmanual/RX65N"));
		// The data comes from a folder relative to the working directory, copied file by file into
		// the group folder.
		try (Stream<Path> files = Files.list(Path.of("../stubs/server/data/smartmanual/RX65N"))) {
			for (Path f : files.toList()) {
				Files.copy(f, group.resolve(f.getFileName()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Map<String, Object> answers) {
		// Every method returns its map entry, or null when there is none; a primitive-returning
		// method without an entry, such as hashCode, throws NullPointerException.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, args) -> answers.get(m.getName()));
	}

	@Test
	void ioViewHoverOfADebugSessionReadsTheManual() {
		// Any attribute read returns the device, which is how the factory learns the target.
		ILaunchConfiguration config = stub(ILaunchConfiguration.class, Map.of("getAttribute", DEVICE));
		DsfSession session = DsfSession.startSession(null, "test");
		// The factory reaches the launch configuration through this adapter, found by the
		// context's session id.
		session.registerModelAdapter(ILaunch.class, stub(ILaunch.class, Map.of("getLaunchConfiguration", config)));
		IDMContext context = stub(IDMContext.class, Map.of("getSessionId", session.getId()));

		// Module, register and bit names are given separately.
		SmartManualIoRegisterHoverInput input = (SmartManualIoRegisterHoverInput) IoViewSmartManualIoRegisterHoverInputFactory
				.create(context, "CMT0", "CMCR", "CKS");
		assertEquals("Clock Select (CMT0.CMCR.BIT.CKS)", input.getDisplayString());
		assertTrue(input.getPdfFilePath().endsWith("rx65n.pdf"));
		assertEquals("RX65N", SmartManualIoRegisterHoverInput.getTargetMcu());
		// An unknown register gives no hover input at all.
		assertNull(IoViewSmartManualIoRegisterHoverInputFactory.create(context, "CMT0", "NOPE", null));
		DsfSession.endSession(session);
	}

	@Test
	void anArrayRegisterOfTheCodeIsFoundByItsIndex() {
		IIoRegisterName name = IoRegisterNameParserFactory.getInstance().getParser(DEVICE).parseName("PORT0.PDR[1]");
		// as the C editor's hover asks when the exact name is not found
		SmartManualIoRegisterHoverInput input = new SmartManualIoRegisterHoverInput(
				SmartManualDbManager.getInstance().getRegisterData(DEVICE, name, true));
		// The index 1 selects the first of the array registers, named with that number.
		assertEquals("Port Direction Register 1 (PORT0.PDR)", input.getDisplayString());
		assertEquals("<h1>PDR1</h1><p>Direction of port 0 pins 8 to 15.</p>", input.getRawHtml());
	}

	@Test
	void anRl78BitIsParsedWithItsRegister() {
		// RL78 names join register and bit with "_bit.".
		IIoRegisterName name = new Rl78IoRegisterNameParser().parseName("ADM0_bit.ADCE");
		assertEquals("ADM0", name.getRegisterName());
		assertEquals("ADCE", name.getBitName());
	}

	@Test
	void bitValuesAreReadByModuleRegisterAndBit() {
		Map<Integer, String> values = IoViewSmartManualIoRegisterDescriptionFactory.create(DEVICE)
				.getBitValues("CMT0", "CMCR", "CKS");
		assertEquals(Map.of(0, "PCLK/8", 1, "PCLK/32", 2, "PCLK/128", 3, "PCLK/512"), values);
	}

	@Test
	void registerNamesAreParsedAndFoundInCode() {
		assertInstanceOf(RxIoRegisterNameParser.class, IoRegisterNameParserFactory.getInstance().getParser(DEVICE));
		IIoRegisterName name = IoRegisterNameParserFactory.getInstance().getParser(DEVICE).parseName("CMT0.CMCOR[10].WORD");
		assertEquals("CMT0", name.getModuleName());
		// The array index is replaced by a marker after the given character.
		assertEquals("CMCOR%A", name.getRegisterName('%'));
		assertTrue(name.isRegister() && !name.isBit());

		String code = "  CMT0.CMCR.BIT.CKS = 1;\n  p->r[2].b = 0;";
		// The region covers only "CMCR", yet the full dotted name around it is returned.
		IoRegisterRegionComputer computer = new IoRegisterRegionComputer(null, new Region(code.indexOf("CMCR"), 4), true);
		computer.runOnAST(new ASTTranslationUnit(code));
		assertEquals("CMT0.CMCR.BIT.CKS", computer.getName());
		computer = new IoRegisterRegionComputer(null, new Region(code.indexOf("p->"), 1), false);
		computer.runOnAST(new ASTTranslationUnit(code));
		// An arrow access is returned with a dot and the array index kept.
		assertEquals("p.r[2].b", computer.getName());
		computer = new IoRegisterRegionComputer(null, new Region(code.indexOf("= 1"), 1), false);
		computer.runOnAST(new ASTTranslationUnit(code));
		// A position outside any name yields null.
		assertNull(computer.getName());
	}
}
