/*
 * Tests the MISRA-C rule check as the workbench runs it, from the stored project settings to the
 * compiler command line, the violations read from the compiler's output, the CSV report and the
 * menu actions. Projects are dynamic proxies whose .cproject is an in-memory XML string with one
 * configuration. Settings go through the shared controller singleton into the project preference
 * scope. That scope only works once startPreferences has brought up the OSGi runtime. The
 * velrator.toolchain.path system property, reset before each test, decides which compiler binary
 * and version file are found. A usual test builds a project, then calls save, then asks the
 * controller or utilities for arguments or support.
 */
package com.velrator.tools.misrac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.misra.utilities.VelratorMisraUtilities;
import com.velrator.tools.misrac.controllers.CCRHOptionAccessor;
import com.velrator.tools.misrac.controllers.CCRLOptionAccessor;
import com.velrator.tools.misrac.controllers.CCRXOptionAccessor;
import com.velrator.tools.misrac.controllers.MisraCSettingController;
import com.velrator.tools.misrac.controllers.SettingOptionBuilder;
import com.velrator.tools.misrac.properties.MisraCRuleCheck;
import com.velrator.tools.misrac.ui.actions.ClearViolations;
import com.velrator.tools.misrac.ui.actions.ToggleMisraCRuleCheck;
import com.velrator.tools.ouput.MisraCWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MISRA-C check of a C project as the workbench runs it: project settings in the project scope, the build
 * configuration read from .cproject (stubs/cdt), the toolchain named by velrator.toolchain.path (stubs/host), the
 * compiler stand-in of stubs/misra-compiler.
 */
class MisraCRuleCheckTest {
	/**
	 * Builder id prefix: project() appends ".1" to it for the builder element, and the toolchain
	 * checks key on it.
	 */
	static final String CCRX = "com.velrator.cdt.managedbuild.velrator.ccrx.builder";
	/**
	 * Superclass prefix of the compiler options; option() appends the option name, so "isa"
	 * becomes OPTION + "isa".
	 */
	static final String OPTION = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.";
	/**
	 * Resolved against the working directory, so the tests must run from the module folder;
	 * expected command lines are built from this path plus "/bin/ccrx".
	 */
	static final Path TOOLCHAIN = Path.of("../stubs/misra-compiler").toAbsolutePath().normalize();
	/**
	 * Shared by every test; settings are kept apart only because each project() call gives the
	 * project a new nanoTime-based name.
	 */
	static final MisraCSettingController CONTROLLER = MisraCSettingController.getInstance();
	static final VelratorMisraUtilities UTILITIES = VelratorMisraUtilities.getInstance();

	/**
	 * A fresh directory per test; it is the project location, the working directory of the
	 * compiler run and the root of the report folder.
	 */
	@TempDir
	Path dir;

	/** The preferences service of the runtime, as the workbench starts it (ProjectScope needs it). */
	@BeforeAll
	static void startPreferences() throws Exception {
		// A new storage directory and osgi.clean give each run an empty framework state.
		var framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage",
				Files.createTempDirectory("osgi").toString(), "osgi.clean", "true"));
		framework.start();
		// The platform gets the bundle context before the preferences activator is started on the
		// same context.
		InternalPlatform.getDefault().start(framework.getBundleContext());
		new org.eclipse.core.internal.preferences.Activator().start(framework.getBundleContext());
		// The assertions compare English texts, so the host locale must not change them.
		Locale.setDefault(Locale.ENGLISH);
	}

	@BeforeEach
	void toolchain() {
		// Set again before each test because the toolchain support test points it elsewhere and
		// then clears it.
		System.setProperty("velrator.toolchain.path", TOOLCHAIN.toString());
	}

	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, Map<String, Object> answers) {
		// The proxy answers equals and hashCode by identity and toString from the type name plus
		// the "getName" answer. Any other method returns its map entry, or, when the entry is a
		// Function, the result of applying it to the argument array, which is null for methods
		// without arguments. A method with no entry returns null, which throws
		// NullPointerException for a primitive return type, so methods such as exists or
		// getModificationStamp need an answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> switch (m.getName()) {
			case "equals" -> proxy == args[0];
			case "hashCode" -> System.identityHashCode(proxy);
			case "toString" -> type.getSimpleName() + answers.get("getName");
			default -> answers.get(m.getName()) instanceof Function f ? f.apply(args) : answers.get(m.getName());
		});
	}

	/** An open C project in dir whose .cproject has one configuration with the builder and compiler options. */
	IProject project(String builder, String options) {
		// One configuration named HardwareDebug whose Compiler tool holds the given option
		// elements; the report test expects its folder under that name.
		String cproject = "<cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\"><cconfiguration id=\"c\">"
				+ "<storageModule moduleId=\"cdtBuildSystem\"><configuration id=\"c\" name=\"HardwareDebug\"><folderInfo id=\"f\">"
				+ "<toolChain id=\"t\"><builder id=\"" + builder + ".1\"/><tool id=\"c.1\" name=\"Compiler\">" + options
				+ "</tool></toolChain></folderInfo></configuration></storageModule></cconfiguration></storageModule></cproject>";
		// getContents is a Function so each read gets a new stream; a single shared stream would
		// be empty after the first parse.
		IFile file = fake(IFile.class, Map.of("exists", true, "getModificationStamp", 1L,
				"getContents", (Function<Object[], Object>) a -> new ByteArrayInputStream(cproject.getBytes())));
		// A mutable map because getProject must return the project proxy, which only exists after
		// fake() returns; only the project's own getProject answers, the .cproject file's returns
		// null.
		Map<String, Object> answers = new HashMap<>(Map.of("getName", "p" + System.nanoTime(), "isOpen", true,
				"isAccessible", true, "hasNature", true, "getFile", file, "getLocation", IPath.fromPath(dir)));
		IProject project = fake(IProject.class, answers);
		answers.put("getProject", project);
		return project;
	}

	static String option(String name, String command, String value) {
		// For example, option("isa", "-isa=", "rxv2") yields id "isa.1", superClass OPTION +
		// "isa", command "-isa=" and value "rxv2".
		return "<option id=\"" + name + ".1\" superClass=\"" + OPTION + name + "\" command=\"" + command + "\" value=\"" + value + "\"/>";
	}

	static IFile source(IProject project) {
		// Answers only getName and getProject, which is all the argument and report code asks of a
		// source here.
		return fake(IFile.class, Map.of("getName", "main.c", "getProject", project));
	}

	static void save(IProject project, boolean compilerSetting, String applyRule, String rules) {
		// Defaults to MISRA-C:2012.
		save(project, compilerSetting, false, applyRule, rules);
	}

	static void save(IProject project, boolean compilerSetting, boolean misra2004, String applyRule, String rules) {
		// The check is always on, one CSV report file is chosen, and the 2004 and 2012 flags are
		// always opposite.
		CONTROLLER.saveSettings(project, new SettingOptionBuilder().isMisraCRuleCheck(true).isUseCompilerPageSetting(compilerSetting)
				.isMisraC2004(misra2004).isMisraC2012(!misra2004).saveToFile(Messages.MisraCPropertyPage_OneFile)
				.outputFormat(Messages.MisraCPropertyPage_CSVFiles).applyRule(applyRule).ruleNumber(rules));
	}

	@Test
	@SuppressWarnings("unchecked")
	void checkOfASourceRunsTheCompilerAndTurnsItsLinesIntoViolations() throws Exception {
		IProject project = project(CCRX, option("isa", "-isa=", "rxv2") + option("include", "-include=", "src"));
		IFile main = source(project);
		Files.createDirectories(dir.resolve("src"));
		Files.writeString(dir.resolve("src/main.c"), "int f(void)\n{\n    int x = 017;\n    goto end;\nend:\n    return x;\n}\n");
		// compilerSetting false makes the rule choice come from these page settings, giving
		// "-misra2004=apply=14.4".
		save(project, false, true, Messages.MisraCPropertyPage_ApplySpecifiedRules, "14.4");

		// The list has the binary first, then -isa, the MISRA option, -include, and
		// -source_check_only last.
		List<String> args = CONTROLLER.getArguments(main);
		assertEquals(List.of(TOOLCHAIN + "/bin/ccrx", "-isa=rxv2", "-misra2004=apply=14.4", "-include=src",
				"-source_check_only"), args, "no message language for CCRX; C89 sources where no language option is set");
		// The returned list must be mutable; the source is added relative to the working directory
		// passed below.
		args.add("src/main.c");
		// A private method, reached by reflection, that runs the command in the given directory
		// and parses its output into violations for the resource.
		Method run = MisraCRuleCheck.class.getDeclaredMethod("getViolationListByExecuteInternal", List.class, IResource.class, File.class);
		run.setAccessible(true);
		List<Violation> violations = (List<Violation>) run.invoke(new MisraCRuleCheck(), args, main, dir.toFile());
		assertEquals(1, violations.size(), "only the applied rule 14.4 (goto), not 7.1 (octal)");
		assertSame(main, violations.get(0).getResource());
		assertEquals(4, violations.get(0).getLineNumber());
		assertTrue(violations.get(0).getMessage().startsWith("M1404 (MISRA-C:2004 Rule 14.4)"));
		// Header names count in any case, while assembler sources are not checked.
		assertTrue(new MisraCRuleCheck().shouldCheck("MAIN.H") && !new MisraCRuleCheck().shouldCheck("main.s"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void aCompilerThatAlsoWritesMuchToItsStandardOutputStillEnds() throws Exception {
		IFile main = source(project(CCRX, ""));
		// More than a pipe buffer usually holds goes to standard output before one violation line,
		// in "path(line):message" form, goes to standard error. Unless the output is drained while
		// the process runs, the process blocks on the full pipe.
		List<String> args = List.of("bash", "-c",
				"head -c 200000 /dev/zero | tr '\\0' x; echo 'src/main.c(4):M1404 (MISRA-C:2004 Rule 14.4) goto' >&2");
		Method run = MisraCRuleCheck.class.getDeclaredMethod("getViolationListByExecuteInternal", List.class, IResource.class, File.class);
		run.setAccessible(true);
		// A preemptive timeout turns a blocked run into a failure instead of a hung build.
		List<Violation> violations = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> (List<Violation>) run.invoke(new MisraCRuleCheck(), args, main, dir.toFile()));
		assertEquals(1, violations.size());
	}

	@Test
	void compilerPathAndArgumentsWithoutCpuFlagOrWithTheCompilersOwnMisraOption() throws Exception {
		// The XML-escaped double quotes arrive as '"my dir"' and must come out single-quoted,
		// while the -optimize option does not appear in the list.
		IProject plain = project(CCRX, option("optimize", "-optimize=", "0") + option("include", "-include=", "&quot;my dir&quot;"));
		save(plain, false, Messages.MisraCPropertyPage_ApplyAllRules, "");
		assertEquals(TOOLCHAIN + "/bin/ccrx", CONTROLLER.getToolChainBinaryPath(plain), "a separator before bin");
		assertEquals(List.of(TOOLCHAIN + "/bin/ccrx", "-misra2012=all", "-include='my dir'",
				"-source_check_only"), CONTROLLER.getArguments(plain), "no empty argument for the missing -isa");

		// A language option with an empty command whose value selects C99.
		String c99 = option("langFileC", "", OPTION + "langFileC.c99");
		IProject own = project(CCRX, c99 + option("isa", "-isa=", "rxv1") + option("misra", "-misra2004=", "ignore=7.1"));
		// compilerSetting true takes the MISRA option from the compiler page;
		// getArgsDependOnCompiler may pad it with spaces, hence trim.
		save(own, true, Messages.MisraCPropertyPage_ApplyAllRules, "");
		assertEquals("-misra2004=ignore=7.1", CONTROLLER.getArgsDependOnCompiler(own).trim());
		assertEquals(List.of(), CONTROLLER.getArguments(own), "MISRA-C:2004 is not checked for C99 sources");

		// An enumerated checkSourceByMisraC option that picks MISRA-C:2004 but names no rules, so
		// all rules are applied.
		String misra2004 = "<option id=\"m.1\" superClass=\"" + OPTION + "checkSourceByMisraC\" valueType=\"enumerated\" value=\""
				+ OPTION + "checkSourceByMisraC.misra2004\"/>";
		IProject compilerPage = project(CCRX, misra2004 + option("isa", "-isa=", "rxv1"));
		save(compilerPage, true, Messages.MisraCPropertyPage_ApplyAllRules, "");
		assertEquals(List.of(TOOLCHAIN + "/bin/ccrx", "-isa=rxv1", "-misra2004=all", "-source_check_only"), CONTROLLER.getArguments(compilerPage),
				"the rules of the compiler page's MISRA-C option, all where it sets none");
	}

	@Test
	void compilersOwnMisraOptionWithAHyphenatedRuleFileAndAQuotedIncludeBeforeAnotherQuotedOption() throws Exception {
		// The hyphen in the rule file path must not split the value. The quoted -define option
		// after the quoted include must not leak into the list.
		IProject project = project(CCRX, option("misra", "-misra2012=", "rules/my-rules.rde")
				+ option("include", "-include=", "&quot;my dir&quot;") + option("define", "-define=", "&quot;X=1&quot;"));
		save(project, true, Messages.MisraCPropertyPage_ApplyAllRules, "");
		assertEquals(List.of(TOOLCHAIN + "/bin/ccrx", "-misra2012=rules/my-rules.rde", "-include='my dir'", "-source_check_only"),
				CONTROLLER.getArguments(project));
	}

	@Test
	void compilerWithTheMisraOptionButWithoutTheDisplayRuleOptionChecksAllRules() {
		// Builds a configuration for a toolchain prefix whose Compiler tool answers only the
		// checkSourceByMisraC id; every other id, including the display-rule option, gives null.
		Function<String, IConfiguration> compiler = toolchain -> {
			IOption misra2012 = fake(IOption.class, Map.of("getStringValue", toolchain + ".compiler.option.checkSourceByMisraC.misra2012"));
			ITool tool = fake(ITool.class, Map.of("getName", "Compiler", "getOptionBySuperClassId",
					(Function<Object[], Object>) a -> a[0].equals(toolchain + ".compiler.option.checkSourceByMisraC") ? misra2012 : null));
			return fake(IConfiguration.class, Map.of("getFilteredTools", new ITool[] { tool }));
		};
		String v = "com.velrator.cdt.managedbuild.velrator.";
		assertEquals("-misra2012=all", new CCRXOptionAccessor(compiler.apply(v + "ccrx")).getMisraCOptionFromSettingProjectFile());
		assertEquals("-misra2012=all", new CCRLOptionAccessor(compiler.apply(v + "ccrl")).getMisraCOptionFromSettingProjectFile());
		// The CCRH accessor writes the same option with an -X prefix.
		assertEquals("-Xmisra2012=all", new CCRHOptionAccessor(compiler.apply(v + "ccrh")).getMisraCOptionFromSettingProjectFile());
	}

	@Test
	void reportFileGetsADatedCsvBlockInTheConfigurationFolder() throws Exception {
		IProject project = project(CCRX, "");
		save(project, false, Messages.MisraCPropertyPage_ApplyAllRules, "");
		File source = dir.resolve("src/main.c").toFile();
		Violation violation = new Violation(source(project), "MISRA-C", "M1501 goto", "Violation", new File("src/main.c"), project, 4);
		MisraCWriter writer = new MisraCWriter(Messages.MisraCPropertyPage_OneFile, Messages.MisraCPropertyPage_CSVFiles, project);
		writer.setFileNeedToCheck("main.c");
		// Written twice to show the second run appends a block instead of replacing the file.
		writer.reportViolationToFile(List.of(violation), source);
		writer.reportViolationToFile(List.of(violation), source);

		// Each block is three lines: a timestamp, the column header and one row per violation. The
		// file sits in the configuration folder of the project location and is named after that
		// location's last segment.
		List<String> lines = Files.readAllLines(dir.resolve("HardwareDebug/MisraC_" + dir.getFileName() + ".csv"));
		assertEquals(6, lines.size(), "appended, one block per run");
		assertTrue(lines.get(0).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Description,Resource,Path,Location", lines.get(1));
		// The description is quoted, then the resource name, the folder path under the project
		// name, and the line.
		assertEquals("\"M1501 goto\",main.c,/" + project.getName() + "/src,4", lines.get(2));
	}

	@Test
	void settingsAreStoredAsTheCanonicalTextsAndReadBackAsThePageTexts() {
		IProject project = project(CCRX, "");
		save(project, false, Messages.MisraCPropertyPage_IgnoreSpecifiedRules, "1.1,2.1");
		// The preference holds the canonical English text, while getSettings gives back the page's
		// Messages text.
		assertEquals("One file", VelratorMisraUtilities.getNodeValue(project, MisraCConstants.KEY_SAVE_TO_FILE));
		assertEquals("Ignore specified rules", VelratorMisraUtilities.getNodeValue(project, MisraCConstants.KEY_APPLY_RULE));
		SettingOptionBuilder read = CONTROLLER.getSettings(project);
		assertTrue(read.isMisraCRuleCheck() && read.isMisraC2012() && !read.isMisraC2004());
		assertEquals(Messages.MisraCPropertyPage_CSVFiles, read.getOutputFormat());
		assertEquals("1.1,2.1", read.getRuleNumber());

		// A builder with only an unknown save text; the stored key is removed and reading falls
		// back to NoSave.
		CONTROLLER.saveSettings(project, new SettingOptionBuilder().saveToFile("unknown text"));
		assertNull(VelratorMisraUtilities.getNodeValue(project, MisraCConstants.KEY_SAVE_TO_FILE), "an unknown text removes the value");
		assertEquals(Messages.MisraCPropertyPage_NoSave, CONTROLLER.getSettings(project).getSaveToFile());
	}

	@Test
	void ruleSetsOfThePickerAndTheValidationMatchRuleNumbersExactly() {
		// Passing null yields the full rule lists that the picker and the validation share.
		var rules2004 = UTILITIES.getRuleMisa2004ApplyAndIgnore(null);
		var rules2012 = UTILITIES.getRuleMisa2012ApplyAndIgnore(null);
		assertEquals(141, rules2004.size());
		assertEquals(143, rules2012.size());
		assertEquals("1.1", rules2012.iterator().next(), "in the order of the standard");
		assertTrue(rules2004.contains("21.1") && !rules2004.contains("2.5") && rules2012.contains("2.5"));
		// Rules match exactly, with no padded entries, and "1.1" does not also admit "1.10".
		assertFalse(rules2012.contains(" 1.1") || rules2012.contains("1.10"));
	}

	@Test
	void supportedToolchainNeedsItsBuilderAndAtLeastTheSupportedVersion() throws Exception {
		IProject ccrx = project(CCRX, "");
		assertTrue(UTILITIES.isSupportedToolchain(ccrx) && UTILITIES.isVelratorCCRXorCCRLToolchain(ccrx));
		// A second toolchain folder whose bin/ccrx.info carries the VERSION line read for the
		// support check.
		Files.createDirectories(dir.resolve("old/bin"));
		System.setProperty("velrator.toolchain.path", dir.resolve("old").toString());
		Files.writeString(dir.resolve("old/bin/ccrx.info"), "VERSION=v2.05.10\n");
		// The lower version is rejected and the higher one accepted.
		assertFalse(UTILITIES.isSupportedToolchain(ccrx));
		Files.writeString(dir.resolve("old/bin/ccrx.info"), "VERSION=v2.06.00\n");
		assertTrue(UTILITIES.isSupportedToolchain(ccrx));
		IProject ccrh = project("com.velrator.cdt.managedbuild.velrator.ccrh.builder", "");
		// The CCRH builder is recognised, but without a version file it is not supported.
		assertTrue(UTILITIES.isVelratorCCRHToolchain(ccrh) && !UTILITIES.isSupportedToolchain(ccrh), "no ccrh version");
		System.clearProperty("velrator.toolchain.path");
		assertFalse(UTILITIES.isSupportedToolchain(ccrx), "no toolchain");
		IProject gcc = project("cdt.managedbuild.target.gnu.builder", "");
		// A GNU builder and a null project are both unsupported.
		assertFalse(UTILITIES.isSupportedToolchain(gcc) || UTILITIES.isVelratorCCRXorCCRLToolchain(gcc) || UTILITIES.isSupportedToolchain(null));
	}

	@Test
	void clearViolationsIsEnabledForASupportedResourceOrSeveral() {
		// Action is abstract, hence the empty anonymous subclass.
		IAction action = new Action("clear") {
		};
		ClearViolations clear = new ClearViolations();
		clear.selectionChanged(action, new StructuredSelection(project("cdt.managedbuild.target.gnu.builder", "")));
		assertFalse(action.isEnabled());
		clear.selectionChanged(action, new StructuredSelection(project(CCRX, "")));
		assertTrue(action.isEnabled());
		// Two projects with an unsupported builder still enable the action, so a selection of
		// several is not checked per project.
		clear.selectionChanged(action, new StructuredSelection(List.of(project("gnu", ""), project("gnu", ""))));
		assertTrue(action.isEnabled());
	}

	@Test
	void toggleStoresTheCheckAndShowsItForASupportedProjectOnly() {
		// A check-box action, so setChecked keeps its state for run to read.
		IAction action = new Action("toggle", IAction.AS_CHECK_BOX) {
		};
		IProject project = project(CCRX, "");
		ToggleMisraCRuleCheck toggle = new ToggleMisraCRuleCheck();
		toggle.selectionChanged(action, new StructuredSelection(project));
		// No setting is stored yet, so the action starts unchecked.
		assertTrue(action.isEnabled() && !action.isChecked());
		action.setChecked(true);
		// run stores the action's checked state as the text "true" under the rule-check key.
		toggle.run(action);
		assertEquals("true", VelratorMisraUtilities.getNodeValue(project, MisraCConstants.KEY_IS_MISRAC_RULE_CHECK));
		// A new selection reads the stored value back into the checked state.
		toggle.selectionChanged(action, new StructuredSelection(project));
		assertTrue(action.isChecked());
		toggle.selectionChanged(action, new StructuredSelection(project("gnu", "")));
		// For an unsupported builder the action is both disabled and unchecked.
		assertFalse(action.isEnabled() || action.isChecked());
	}
}
