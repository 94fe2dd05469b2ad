/*
 * Checks and applies the CC-RX build settings a FIT project needs. needsFITSettings only reports:
 * whether the toolchain is CC-RX, whether known startup files sit in the generate folder, and, for
 * each configuration, whether the compiler and library generator use C99 and the linker vector
 * option names the undefined-ISR handler. initializeFITProject makes the changes: it excludes
 * every entry of the generate folder from the build, then for each configuration sets the C99
 * options, the vector option and a rewritten linker section list, and saves the build info once at
 * the end. Tools are looked up by their display name.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.cdt.managedbuild.core.toolchain.ToolchainInfoStore;
import com.velrator.cdt.managedbuild.velrator.core.VelratorToolUtilities;
import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.utils.ExcludeResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Handles all CC-RX / RX-family-specific logic (C99 settings, undefined ISR, section
 * setup, file exclusion, project validation).
 */
public class GeneratorRX extends Generator {

	/**
	 * result true means at least one setting needs changing; a non-CC-RX project gives false
	 * together with a message, so callers must read both fields.
	 */
	public class ResultMessage {
		public boolean result;
		public String resultMessage;

		public ResultMessage(boolean result, String resultMessage) {
			this.result = result;
			this.resultMessage = resultMessage;
		}
	}

	/**
	 * Symbol written to, and compared with, the linker vector option.
	 */
	private final String UNDEFINED_ISR = "_undefined_interrupt_source_isr";
	private static final String COMPILER_CONST = "Compiler";
	private static final String LINKER_CONST = "Linker";
	private static final String C99_CONST = "C99";
	private static final String STDLIB_LIB_CONF_C99_CONST = "c99";
	private final String GENERATE_FOLDER = "generate";

	private static final String COMPILER_C99_CONST = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileC.c99";
	private static final String LIB_GEN_CONST = "Library Generator";
	private static final String LIB_CONFIG_CONST = "com.velrator.cdt.managedbuild.velrator.ccrx.librarian.option.lang";
	private static final String COMPILER_LANG_CONST = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileC";
	private static final String VECT_CONST = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.vect";
	private static final String LINKER_VECT_CONST = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.linkerSection";

	/**
	 * Names looked for under the generate folder; any one of them present makes hasNormalProjFiles
	 * true.
	 */
	private final ArrayList<String> defaultfiles = new ArrayList<String>(Arrays.asList("dbsct.c", "hw_setup.src",
			"hw_setup.c", "hwsetup.c", "interrupt_handlers.c", "iodefine.h", "reset_prg.c", "sbrk.c", "sbrk.h",
			"intprg.c", "resetprg.c", "vecttbl.c", "stacksct.h", "typedefine.h", "vect.h", "vector_table.c"));

	/** Applies C99, undefined ISR, and section-setup settings to every build configuration. */
	public void initializeFITProject(IProject project) {
		System.out.println("Updating toolchain settings...");

		// Runs first and excludes every file and folder directly inside generate, not only the
		// names in defaultfiles.
		removeNormalProjFiles(project);

		IManagedBuildInfo bInfo = ManagedBuildManager.getBuildInfo(project);
		for (IConfiguration configTmp : bInfo.getManagedProject().getConfigurations()) {
			setC99Settings(configTmp);
			setUndefinedISR(configTmp);
			sectionSetup(configTmp);
		}
		// One save after all configurations persists the options set through
		// ManagedBuildManager.setOption.
		ManagedBuildManager.saveBuildInfo(project, true);
	}

	/** @return true if the project uses the CC-RX toolchain, false otherwise. */
	public boolean isCCRXToolchain(IProject project) {
		boolean result = false;

		IManagedBuildInfo bInfo = ManagedBuildManager.getBuildInfo(project);
		for (IConfiguration configTmp : bInfo.getManagedProject().getConfigurations()) {
			String toolchain = ToolchainInfoStore.getToolchainType(configTmp);
			// true if any configuration's toolchain type contains this text; a null type is
			// skipped.
			if (toolchain != null && toolchain.contains("Velrator_RXC")) {
				result = true;
			}
		}

		return result;
	}

	/** @return ResultMessage with result=true and messages when project needs fixing. */
	public ResultMessage needsFITSettings(IProject project) {
		boolean result = false;
		String retMessage = "";

		System.out.println("Checking project settings...");

		// The early return leaves result false, so a non-CC-RX project is reported only through
		// the message, never as needing settings.
		if (!isCCRXToolchain(project)) {
			retMessage += Messages.ProjectSetupRX_6;
			return new ResultMessage(result, retMessage);
		}

		if (hasNormalProjFiles(project)) {
			retMessage += Messages.ProjectSetupRX_2;
			result = true;
		}

		IManagedBuildInfo bInfo = ManagedBuildManager.getBuildInfo(project);
		// Messages accumulate per configuration; e.g. two configurations both lacking compiler C99
		// add ProjectSetupRX_3 twice, each formatted with that configuration's name.
		for (IConfiguration configTmp : bInfo.getManagedProject().getConfigurations()) {

			if (!hasC99Settings(configTmp, COMPILER_CONST, COMPILER_LANG_CONST)) {
				retMessage += String.format(Messages.ProjectSetupRX_3, configTmp.toString());
				result = true;
			}
			if (!hasC99Settings(configTmp, LIB_GEN_CONST, LIB_CONFIG_CONST)) {
				retMessage += String.format(Messages.ProjectSetupRX_4, configTmp.toString());
				result = true;
			}
			if (!hasUndefinedISR(configTmp)) {
				retMessage += String.format(Messages.ProjectSetupRX_5, UNDEFINED_ISR, configTmp.toString());
				result = true;
			}
		}

		if (!result) {
			System.out.println("Settings OK");
		}

		return new ResultMessage(result, retMessage);
	}

	@SuppressWarnings("restriction")
	private boolean hasC99Settings(IConfiguration configTmp, String toolkey, String mainOpt) {
		boolean result = false;
		ITool compilerTool = null;
		for (ITool tool : configTmp.getFilteredTools()) {
			// Tool name is compared without case here, while the other tool lookups in this class
			// use exact equals.
			if (tool != null && toolkey.equalsIgnoreCase(tool.getName())) {
				compilerTool = tool;
				break;
			}
		}

		if (compilerTool != null) {
			IOption cOption = VelratorToolUtilities.getOptionById(compilerTool, mainOpt);

			if (cOption != null) {
				try {
					//compiler have cxx-c99 but linker does not 
					String cOpt = cOption.getSelectedEnum().toLowerCase(Locale.ENGLISH);
					if (cOpt.contains(STDLIB_LIB_CONF_C99_CONST)) {
						result = true;
					}
				} catch (BuildException e) {}
			}
		}

		return result;
	}

	private boolean hasNormalProjFiles(IProject project) {
		String prjLocation = project.getLocation().toString();
		File srcFileLocation;
		boolean isfound = false;
		for (String file : defaultfiles) {
			// Each name is looked for directly in project/generate; the first hit ends the search.
			srcFileLocation = new File(prjLocation + "/" + GENERATE_FOLDER + "/" + file);

			if (srcFileLocation.exists()) {
				isfound = true;
				break;
			}
		}

		return isfound;
	}

	private boolean hasUndefinedISR(IConfiguration configTmp) {
		boolean result = false;
		ITool linkerTool = null;
		ITool[] tools = configTmp.getFilteredTools();
		for (int j = 0; j < tools.length; j++) {
			if (tools[j].getName().equals(LINKER_CONST)) {
				linkerTool = tools[j];
				break;
			}
		}

		if (linkerTool != null) {
			IOption linkerVectOption = VelratorToolUtilities.getOptionById(linkerTool, VECT_CONST);
			// The whole value must equal UNDEFINED_ISR. A missing option or value counts as not set.
			if (linkerVectOption != null && linkerVectOption.getValue() != null
					&& UNDEFINED_ISR.equals(linkerVectOption.getValue().toString())) {
				result = true;
			}
		}

		return result;
	}

	private void removeNormalProjFiles(IProject project) {
		String prjLocation = project.getLocation().toString();
		File srcFileLocation;
		srcFileLocation = new File(prjLocation + "/" + GENERATE_FOLDER);

		if (srcFileLocation.exists()) {
			ExcludeResourceHelper excludeHelper = new ExcludeResourceHelper();
			// Each direct child of generate is excluded through one shared helper.
			for (File file : srcFileLocation.listFiles()) {
				String filePath = file.getPath();
				excludeFile(project, filePath, excludeHelper);
			}
		}
	}

	private void excludeFile(IProject project, String fpath, ExcludeResourceHelper excludeHelper) {
		if (!fpath.isEmpty()) {
			// Stripping the project's OS-specific location leaves a project-relative path for
			// findMember; a path that maps to no resource is skipped.
			String relatedstrString = fpath.replace(project.getLocation().toOSString(), "");

			IResource resource = project.findMember(relatedstrString);
			if (resource != null) {
				excludeHelper.excludeResource(resource);
			}
		}
	}

	private void setC99Settings(IConfiguration configTmp) {
		ITool[] tools = configTmp.getFilteredTools();
		ITool libTool = null;
		ITool compilerTool = null;
		// No break here: if several tools share a name, the last one wins.
		for (int j = 0; j < tools.length; j++) {
			if (tools[j].getName().equals(LIB_GEN_CONST))
				libTool = tools[j];
			if (tools[j].getName().equals(COMPILER_CONST))
				compilerTool = tools[j];
		}

		IOption langOpt = VelratorToolUtilities.getOptionById(libTool, LIB_CONFIG_CONST);

		if (langOpt != null) {
			// The library generator takes the plain value C99, while the compiler below takes the
			// full enum id.
			ManagedBuildManager.setOption(configTmp, libTool, langOpt, C99_CONST);
		}

		langOpt = VelratorToolUtilities.getOptionById(compilerTool, COMPILER_LANG_CONST);
		if (langOpt != null) {
			ManagedBuildManager.setOption(configTmp, compilerTool, langOpt, COMPILER_C99_CONST);
		}
	}

	private void setUndefinedISR(IConfiguration configTmp) {
		ITool linkerTool = null;
		ITool[] tools = configTmp.getFilteredTools();
		for (int j = 0; j < tools.length; j++) {
			if (tools[j].getName().equals(LINKER_CONST)) {
				linkerTool = tools[j];
				break;
			}
		}

		if (linkerTool != null) {
			IOption linkerVectOption = VelratorToolUtilities.getOptionById(linkerTool, VECT_CONST);
			if (linkerVectOption != null) {
				// Skipped when no linker tool or vect option exists, leaving the configuration
				// unchanged.
				ManagedBuildManager.setOption(configTmp, linkerTool, linkerVectOption, UNDEFINED_ISR);
			}
		}
	}

	private void sectionSetup(IConfiguration configTmp) {
		ITool linkerTool = null;
		ITool[] tools = configTmp.getFilteredTools();
		for (int j = 0; j < tools.length; j++) {
			if (tools[j].getName().equals(LINKER_CONST)) {
				linkerTool = tools[j];
				break;
			}
		}

		IOption sectionOpt = VelratorToolUtilities.getOptionById(linkerTool, LINKER_VECT_CONST);
		try {
			String secNames = sectionOpt.getStringValue();
			secNames = secNames.replace(",PResetPRG,", ",");
			secNames = secNames.replace(",PResetPRG/", "/");
			secNames = secNames.replace(",PIntPRG,", ",");
			secNames = secNames.replace(",PIntPRG/", "/");

			secNames = secNames.replace(",P,", ",P*,");
			secNames = secNames.replace(",P/", ",P*/");
			ManagedBuildManager.setOption(configTmp, linkerTool, sectionOpt, secNames);
		} catch (Exception e) {
			Activator.logException(e);
		}
	}

}
