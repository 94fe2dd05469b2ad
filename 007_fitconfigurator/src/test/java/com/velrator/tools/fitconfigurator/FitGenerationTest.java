/*
 * Tests the FIT configurator's code generation. Pin choices made in module trees go through
 * PinGenerator and the FreeMarker templates into pin setting code, and linker sections are merged
 * into the linker option. A module library is written into .cproject, and the code-assist tool
 * decides which projects it supports. The generators read the static FITView.view, so openView
 * installs a view built without its constructor, holding only a filter component and device. That
 * view's package database is shared by all tests through db. FitModulesTest must load the pin
 * database and repository first, and closeView stops PinGenerator and clears the view after the
 * last test.
 */
package com.velrator.tools.fitconfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.xml.bind.v2.ContextFactory;
import com.velrator.cdt.build.core.codeassist.ICodeAssistProjectType;
import com.velrator.cdt.managedbuild.core.rtos.GenericExtensibleRtosProvider;
import com.velrator.tools.fitconfigurator.controller.AddSectionRX;
import com.velrator.tools.fitconfigurator.controller.BuilderSupportRX;
import com.velrator.tools.fitconfigurator.controller.FitClassTemplateLoader;
import com.velrator.tools.fitconfigurator.controller.PGSetting;
import com.velrator.tools.fitconfigurator.controller.PinGenerator;
import com.velrator.tools.fitconfigurator.database.FitSummary;
import com.velrator.tools.fitconfigurator.database.LibInfo;
import com.velrator.tools.fitconfigurator.database.MacroParser;
import com.velrator.tools.fitconfigurator.database.NodeModel;
import com.velrator.tools.fitconfigurator.database.SecInfo;
import com.velrator.tools.fitconfigurator.database.SettingModuleInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.model.FileDescriptorObject;
import com.velrator.tools.fitconfigurator.model.ModuleDatabase;
import com.velrator.tools.fitconfigurator.views.FITView;
import com.velrator.tools.fitconfigurator.views.FilterComponent;

import freemarker.template.Configuration;
import freemarker.template.Version;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import sun.misc.Unsafe;

/**
 * Pin setting code (PinGenerator with the templates), linker sections and libraries, and the code-assist tool.
 */
class FitGenerationTest {

	/**
	 * The package database of the shared view; the pin test replaces two packages' mdfInfo in it,
	 * so later tests see that change.
	 */
	private static ModuleDatabase db;

	/** The generators read the open FITView; a view without widgets stands in for it. */
	@BeforeAll
	static void openView() throws Exception {
		// The pin database is loaded before the repository's package list is read into the filter.
		FitModulesTest.loadPinDatabase();
		FilterComponent filter = new FilterComponent(null);
		filter.loadPkgList(FitModulesTest.REPOSITORY);
		db = filter.packageDB;
		// Unsafe.allocateInstance builds a FITView without running any constructor, so no widgets
		// exist and every field not set below keeps its default.
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		FITView view = (FITView) ((Unsafe) unsafe.get(null)).allocateInstance(FITView.class);
		view.filterComponent = filter;
		view.device = FitModulesTest.DEVICE;
		// The generators find the view only through this static field.
		setStatic(FITView.class, "view", view);
	}

	@AfterAll
	static void closeView() throws Exception {
		PinGenerator.stop();
		setStatic(FITView.class, "view", null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object field(Object owner, String name) throws Exception {
		// Reads a field declared on the object's own runtime class, whatever its access, but not
		// an inherited one.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Marshals the summary into the fitSetting document and renders a template, as install does. */
	private static String render(String template, FitSummary summary) throws Exception {
		StringWriter xml = new StringWriter();
		// The summary is marshalled with JAXB, and the text after the first "?>" is parsed so the
		// templates see the fitSetting root as a DOM node.
		ContextFactory.createContext(new Class[] { FitSummary.class }, null).createMarshaller().marshal(summary, xml);
		String doc = xml.toString().substring(xml.toString().indexOf("?>") + 2);
		// Templates come from the /template folder beside PinGenerator's class.
		Configuration cfg = new Configuration(new Version(2, 3, 22));
		cfg.setTemplateLoader(new FitClassTemplateLoader(PinGenerator.class, "/template"));
		FileDescriptorObject header = new FileDescriptorObject();
		header.setFilename("r_pinset");
		header.setDevice(FitModulesTest.DEVICE);
		header.setDate("01 Jan 2025");
		header.setVersion("1.0");
		Map<String, Object> tags = new HashMap<>();
		tags.put("headerInfo", header);
		// FreeMarker stops on undefined variables, so every variable the templates read gets a
		// value, empty where no value matters here.
		for (String key : List.of("templateDir", "PeripheralType", "AnalogType", "InterruptType", "MultiAPIType")) {
			tags.put(key, "");
		}
		tags.put("copyrightYear", "2025");
		tags.put("platform_include", "platform.h");
		tags.put("headerfile_include", "r_pinset.h");
		tags.put("fitSetting", freemarker.ext.dom.NodeModel.parse(new InputSource(new StringReader(doc))));
		tags.put("DEBUG", "false");
		StringWriter out = new StringWriter();
		cfg.getTemplate(template).process(tags, out);
		return out.toString();
	}

	@Test
	void pinSettingsOfTheSelectedModulesBecomeCode(@TempDir Path dir) throws Exception {
		// Indexes of the two modules in the shared database, later passed to analysePinFunctions.
		int sci = db.getPackageIndex("r_sci_rx", "1.00");
		int irq = db.getPackageIndex("r_irq_rx", "1.00");
		NodeModel sciPins = FitModulesTest.mdf("r_sci_rx");
		// The user ticks channel SCI1 and puts TXD1 on P26; RXD1 stays unused.
		((ChannelInfo) sciPins.child.get(0).child.get(0).getData()).setSelectedIndex(1);
		FitModulesTest.pin(sciPins, 0, 0, 0).setSelectedIndex(1);
		// The edited tree replaces the module's pin data in the shared database.
		db.getPackageInfo(sci).mdfInfo = sciPins;
		// IRQ4 is ticked and moved to P30.
		NodeModel irqPins = FitModulesTest.mdf("r_irq_rx");
		((ChannelInfo) irqPins.child.get(0).child.get(0).getData()).setSelectedIndex(1);
		FitModulesTest.pin(irqPins, 0, 0, 0).setSelectedIndex(1);
		db.getPackageInfo(irq).mdfInfo = irqPins;

		PinGenerator generator = PinGenerator.getInstance();
		// Each module lands in one summary: SCI in the type 2 summary, IRQ in the type 1 summary.
		assertTrue(generator.analysePinFunctions(List.of(sci, irq)));
		assertEquals(1, generator.pinFunctionCountType1);
		assertEquals(1, generator.pinFunctionCountType2);

		// Type 2: r_pinset.c and r_pinset.h from the bundle's templates.
		FitSummary type2 = (FitSummary) field(generator, "fitsummaryType2");
		String c = render("r_pinset_type2.ftl", type2);
		// The pin used (P26) gets its function register write followed by the port mode bit, while
		// the unused RXD1 produces nothing.
		assertTrue(c.contains("MPC.P26PFS.BYTE = 0x0AU;\n    PORT2.PMR.BIT.B6 = 1U;"), c);
		assertFalse(c.contains("RXD1"), c);
		assertTrue(render("r_pinset_type2_h.ftl", type2).contains("void R_R_SCI_RX_PinSet(void);"));

		// Type 1: the module's reference header gets the port and bit of IRQ4 (P30) for the device's group.
		Path in = dir.resolve("ref.h");
		// The reference header is copied out of the module's zip in the repository.
		try (ZipFile zip = new ZipFile(FitModulesTest.REPOSITORY + "/r_irq_rx_v1.00.zip")) {
			Files.copy(zip.getInputStream(zip.getEntry("r_irq_rx/ref/r_irq_rx_pin_config_reference.h")), in);
		}
		SettingModuleInfo irqSetting = ((FitSummary) field(generator, "fitsummaryType1")).getModules().get(0);
		// A private method that takes the peripherals, the reference header path and the output
		// path.
		Method type1 = PinGenerator.class.getDeclaredMethod("writeToType1", ArrayList.class, String.class, String.class);
		type1.setAccessible(true);
		type1.invoke(generator, irqSetting.getPeripherals(), in.toString(), dir.resolve("out.h").toString());
		List<String> out = Files.readAllLines(dir.resolve("out.h"));
		assertEquals("#define IRQ4_PORT ('3')", out.get(3));
		assertEquals("#define IRQ4_BIT ('0')", out.get(4));
		// A later IRQ4_PORT definition in the header keeps '0', so only one block of the header is
		// rewritten.
		assertEquals("#define IRQ4_PORT ('0')", out.get(6));
	}

	@Test
	void aPinHeaderThatCannotBeWrittenEndsOnlyThatWrite(@TempDir Path dir) {
		// The parent folder does not exist; the call must return without throwing and without
		// creating it.
		new MacroParser().writeFile(dir.resolve("missing/r_pinset.h").toString());
		assertFalse(Files.exists(dir.resolve("missing")), "the error is logged and the workbench goes on");
	}

	@Test
	void sectionsWithLowercaseHexAddressesJoinTheLinkerOption() throws Exception {
		String optionId = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.linkerSection";
		// An existing linker section option, comma separated, where a section may carry
		// "/address".
		org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<configuration name='Debug'><folderInfo><toolChain><tool name='Linker'><option id='" + optionId
						+ "' value='SU,SI/04,PResetPRG/0FFFF8000'/></tool></toolChain></folderInfo></configuration>")));
		// A CDT configuration built straight from the DOM element with no parent.
		var config = new org.eclipse.cdt.managedbuilder.internal.core.Configuration(doc.getDocumentElement(), null);
		SecInfo buffer = new SecInfo();
		buffer.name = "B_SCI_BUF";
		// Lowercase hex addresses, and both sections share one.
		buffer.address = "0xffe0";
		SecInfo rx = new SecInfo();
		rx.name = "B_SCI_RX";
		rx.address = "0xffe0";

		assertTrue(new AddSectionRX().addSections(List.of(buffer, rx), config));
		// Sections with the same address are listed together, the address given once after the
		// last of them, without "0x" and still lowercase.
		assertEquals("SU,SI/04,PResetPRG/0FFFF8000,B_SCI_BUF,B_SCI_RX/ffe0",
				config.getFilteredTools()[0].getOptions()[0].getStringValue());
		// A new instance still returns the sections just added, so the changed list outlives the
		// instance that filled it.
		assertEquals(Map.of("B_SCI_BUF", "0xffe0", "B_SCI_RX", "0xffe0"), new AddSectionRX().getChangedSectionList());
	}

	/** The RX231 (RXV2, little endian) library of r_sci_rx reaches the .cproject file, not only the description in memory. */
	@Test
	void libraryOfAnAddedModuleIsWrittenToDotCproject() throws Exception {
		String cproject = "<cproject><storageModule moduleId='org.eclipse.cdt.core.settings'><cconfiguration id='c'>"
				+ "<storageModule moduleId='cdtBuildSystem'><configuration id='c' name='HardwareDebug'><folderInfo id='f'>"
				+ "<toolChain id='com.velrator.cdt.managedbuild.velrator.ccrx.toolchain.1'><tool id='l' name='Linker' "
				+ "superClass='com.velrator.cdt.managedbuild.velrator.ccrx.base.linker'><option id='i' "
				+ "superClass='com.velrator.cdt.managedbuild.velrator.ccrx.common.option.isa' "
				+ "value='com.velrator.cdt.managedbuild.velrator.ccrx.common.option.isa.rxv2'/></tool></toolChain></folderInfo>"
				+ "</configuration></storageModule></cconfiguration></storageModule></cproject>";
		StringBuilder written = new StringBuilder();
		// The project and its .cproject file answer from one mutable map, so the file proxy also
		// sees the getProject and getFile entries added later.
		Map<String, Object> answers = new HashMap<>(Map.of("exists", true, "getModificationStamp", 1L, "isOpen", true, "hasNature", true));
		answers.put("getContents", (Function<Object[], Object>) a -> new ByteArrayInputStream(cproject.getBytes()));
		// Everything addLibPaths saves is captured as text; the argument must be a
		// ByteArrayInputStream.
		answers.put("setContents", (Function<Object[], Object>) a -> written.append(new String(((ByteArrayInputStream) a[0]).readAllBytes())));
		answers.put("getFile", fake(IFile.class, answers));
		IProject project = fake(IProject.class, answers);
		answers.put("getProject", project);
		LibInfo lib = db.getPackageInfo("r_sci_rx", "1.00").libs.get(0);
		// Selects the RX231 in the RX200 group of the RX family, which picks the library variant.
		lib.setCurrSetting("RX", "RX200", "RX231");

		// A mutable list is passed.
		new BuilderSupportRX().addLibPaths(project, new ArrayList<>(List.of(lib)));
		assertTrue(written.toString().contains("r_sci_rx/lib/r_sci_rx_little.lib"), written.toString());
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		// Same proxy as in the MISRA-C tests, except that toString gives only the type name.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> switch (m.getName()) {
			case "equals" -> proxy == args[0];
			case "hashCode" -> System.identityHashCode(proxy);
			case "toString" -> type.getSimpleName();
			default -> answers.get(m.getName()) instanceof Function f ? f.apply(args) : answers.get(m.getName());
		});
	}

	@Test
	void codeAssistToolAcceptsOnlyCcrxCProjectsWithoutRtos() {
		PGSetting tool = new PGSetting();
		// The project type is a lambda returning only the type id.
		ICodeAssistProjectType ccrx = () -> "com.velrator.cdt.managedbuild.velrator.ccrx.projectType";
		Map<String, Object> attributes = new HashMap<>();
		// An RTOS instance with no RTOS, which the tool accepts.
		attributes.put("rtosInstance", new GenericExtensibleRtosProvider.NullRtosInstance());

		// The checks run in order on one shared attribute map, each step changing one attribute. A
		// device name with a _DUAL suffix passes.
		assertEquals(IStatus.OK, tool.isSupported(ccrx, "R5F52318AxFP_DUAL", attributes).getSeverity());
		// A project type that is not the CCRX one fails first.
		assertEquals(Messages.PG_ErrorMessage01, tool.isSupported(() -> "gcc.rx", "R5F52318AxFP", attributes).getMessage());
		assertEquals(Messages.PG_ErrorMessage03, tool.isSupported(ccrx, "R5F562GADxFP", attributes).getMessage());
		attributes.put("isCPPProject", true);
		// A C++ project is refused even for a supported device.
		assertEquals(Messages.PG_ErrorMessage04, tool.isSupported(ccrx, "R5F52318AxFP", attributes).getMessage());
		attributes.put("isCPPProject", false);
		attributes.remove("rtosInstance");
		// Without an rtosInstance attribute the check fails again.
		assertEquals(Messages.PG_ErrorMessage05, tool.isSupported(ccrx, "R5F52318AxFP", attributes).getMessage());
		assertTrue(tool.getCompatibleTools(ccrx, "R5F52318AxFP", attributes).contains("com.velrator.tools.fitconfigurator"));
	}
}
