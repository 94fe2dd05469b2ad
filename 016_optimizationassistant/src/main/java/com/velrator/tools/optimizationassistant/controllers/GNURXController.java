/*
 * Turns optimization patterns into changes to a managed-build configuration for the GNURX project
 * type, and reads back the compiler and linker flags. getSupportedOptimizationPatterns offers
 * three code-size patterns, and optimizeConfiguration applies the settings for the chosen one. It
 * resolves the IConfiguration from the configuration description and writes every option through
 * an OptionAccessor built on it. The two flag getters search the configuration's filtered tools by
 * exact name. setStackOption uses the same accessor path to add -fstack-usage to the compiler's
 * user-defined options.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.models.OptimizationPattern;
import com.velrator.tools.optimizationassistant.models.OptimizationPatternKind;
import com.velrator.tools.optimizationassistant.models.OptimizationStrength;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Class that contains GNURX methods
 */
public class GNURXController extends AbstractBuildConfigurationController {

	/**
	 * Project type identifier returned by getOptimizeProjectType.
	 */
	private static final String GNURX = "GNURX";

	// Tool names
	private static final String STR_COMPILER = "Compiler";

	/**
	 * Tool names are matched with case-sensitive equals against ITool.getName(), so a tool named
	 * "linker" or "GCC Linker" is not found and the getters return null.
	 */
	private static final String STR_LINKER = "Linker";

	@Override
	public List<OptimizationPattern> getSupportedOptimizationPatterns() {
		// A new list is built on each call, so a caller that changes it does not affect later
		// calls; the entries are ordered from the weakest strength to the strongest.
		List<OptimizationPattern> list = new ArrayList<OptimizationPattern>();

		// init patterns
		list.add(new OptimizationPattern("_ss", OptimizationPatternKind.CodeSize,
				OptimizationStrength.SlightlyStrong));
		// The suffixes "_ss", "_s" and "_vs" pair with SlightlyStrong, Strong and VeryStrong, in
		// that order.
		list.add(new OptimizationPattern("_s", OptimizationPatternKind.CodeSize, OptimizationStrength.Strong));
		list.add(new OptimizationPattern("_vs", OptimizationPatternKind.CodeSize,
				OptimizationStrength.VeryStrong));
		return list;
	}

	@Override
	protected void optimizeConfiguration(ICConfigurationDescription ccd, OptimizationPattern pattern) {
		final String osOption = "-Os";
		final String fnoFunctionCseOption = "-fno-function-cse";
		final String fltoCompressionLevel0 = "-flto-compression-level=0";
		final String flto = "-flto";

		// Every option write below goes through this one accessor, so all changes land on the
		// configuration that backs ccd.
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
		OptionAccessor optionAccessor = new OptionAccessor(cfg);

		// Only the CodeSize kind has a case, so a pattern of any other kind leaves the
		// configuration unchanged.
		switch (pattern.getKind()) {
		case CodeSize: {
			switch (pattern.getStrength()) {
			// SlightlyStrong only sets the optimization level to its debug value and changes no
			// section, LTO or linker options.
			case SlightlyStrong:
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel",
						"com.velrator.cdt.managedbuild.gcc.core.option.optimization.optimizationLevel.debug");
				break;
			// Strong uses -Os and puts each function and data item in its own section, then
			// enables gc-sections so the linker can drop sections that nothing references.
			case Strong: {

				// Modify Compiler options for strong code size optimization strategy
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel",
						"com.velrator.cdt.managedbuild.gcc.core.option.optimization.optimizationLevel.codeSize"); // -Os
				// -fdata-sections
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.optimization.fdatasections",
						true);
				// -ffunction-sections
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.functionsections",
						true);
				// -fno-function-cse
				optionAccessor.setUserDefineOption(
						"com.velrator.cdt.managedbuild.gcc.core.option.compiler.common.userDefinedCompilerOptions",
						fnoFunctionCseOption);

				// Enable gc-sections (Clean-up code/data)
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.handlers.GcSectionAppCalc",
						true);
				
				break;
			}
			// VeryStrong repeats every Strong setting and adds -flto on both compile and link,
			// -flto-compression-level=0, the section-anchors and no-common options, linking
			// through gcc, and -mrelax.
			case VeryStrong: {
				
				// Modify Compiler options for very strong code size optimization strategy
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel",
						"com.velrator.cdt.managedbuild.gcc.core.option.optimization.optimizationLevel.codeSize"); // -Os
				// -fdata-sections
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.optimization.fdatasections",
						true);
				// -ffunction-sections
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.functionsections",
						true);
				// -flto
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.flto", true);
				// -fno-function-cse
				optionAccessor.setUserDefineOption(
						"com.velrator.cdt.managedbuild.gcc.core.option.compiler.common.userDefinedCompilerOptions",
						"-fno-function-cse");
				// -flto-compression-level=0
				optionAccessor.setUserDefineOption(
						"com.velrator.cdt.managedbuild.gcc.core.option.compiler.common.userDefinedCompilerOptions",
						"-flto-compression-level=0");
				
				// Modify Linker options for very strong code size optimization strategy
				// Disable common data
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.sectionanchors", true);
				// -fno-common gives each uninitialized global its own definition instead of a
				// common symbol, which the section-based cleanup can then handle.
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.nocommon",
						true);
				// Add "-Os", "-flto"
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.linker.common.linkUsingGcc", true);
				// With LTO the link step redoes code generation, so the linker's user-defined
				// options receive -Os and -flto; each call passes a single flag.
				optionAccessor.setUserDefineOption(
						"com.velrator.cdt.managedbuild.gcc.core.option.linker.common.userDefinedOptions", osOption);
				optionAccessor.setUserDefineOption(
						"com.velrator.cdt.managedbuild.gcc.core.option.linker.common.userDefinedOptions", flto);
				// Enable gc-sections (Clean-up code/data)
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.handlers.GcSectionAppCalc",
						true);
				// mrelax is the last setting of the VeryStrong case.
				optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.mrelax", true);
				break;
			}
			}
			// Leaves the outer switch, so the CodeSize case does not fall through to anything
			// after it.
			break;
		}
		}
	}

	@Override
	public String getAllOptionsForCompiler(ICConfigurationDescription ccd) {

		// Takes the first filtered tool named "Compiler" and returns its command flags, passing
		// null for both arguments of getToolCommandFlagsString. It returns null when no such tool
		// exists, and also when a BuildException is thrown, after printing its stack trace.
		try {
			IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
			ITool[] tools = currentConfig.getFilteredTools();
			ITool tool = null;
			for (int i = 0; i < tools.length; i++) {
				if (tools[i].getName().equals(STR_COMPILER)) {
					tool = tools[i];
					break;
				}
			}
			if (tool != null) {
				return tool.getToolCommandFlagsString(null, null);
			} else {
				return null;
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works the same way as getAllOptionsForCompiler but looks for the tool named "Linker",
	 * returning null when it is missing or when a BuildException is thrown.
	 */
	@Override
	public String getAllOptionsForLinker(ICConfigurationDescription ccd) {

		try {
			IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
			ITool[] tools = currentConfig.getFilteredTools();
			ITool tool = null;
			for (int i = 0; i < tools.length; i++) {
				if (tools[i].getName().equals(STR_LINKER)) {
					tool = tools[i];
					break;
				}
			}
			if (tool != null) {
				return tool.getToolCommandFlagsString(null, null);
			} else {
				return null;
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always returns "GNURX".
	 */
	@Override
	public String getOptimizeProjectType() {
		return GNURX;
	}

	/**
	 * The result is the boolean returned by setUserDefineOption for the -fstack-usage flag, so the
	 * caller learns from the accessor whether the option was set.
	 */
	@Override
	public boolean setStackOption(ICConfigurationDescription ccd) {
		// -fstack-usage
		final String stackOption = "-fstack-usage";

		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
		OptionAccessor optionAccessor = new OptionAccessor(cfg);
		// add -fstack-usage
		return optionAccessor.setUserDefineOption(
				"com.velrator.cdt.managedbuild.gcc.core.option.compiler.common.userDefinedCompilerOptions",
				stackOption);
	}
}
