/*
 * Applies code-size optimization patterns to a GNURL78 build configuration by setting
 * managed-build options through OptionAccessor, and reports the command-line flags of its compiler
 * and linker tools. getSupportedOptimizationPatterns announces three code-size strengths, and
 * optimizeConfiguration maps each strength to a set of option changes. The Speed kind, unknown
 * kinds and unknown strengths change nothing. setStackOption adds a stack-usage flag to the
 * compiler's user-defined options. Each method resolves the IConfiguration from the given
 * description itself, so no state is held between calls.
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

public class GNURL78Controller extends AbstractBuildConfigurationController {

    /**
     * Type name returned by getOptimizeProjectType.
     */
    private static final String GNURL78 = "GNURL78";
    /**
     * Tool names are matched exactly, case included, against getFilteredTools to find the tool
     * whose flags are returned.
     */
    private static final String STR_COMPILER = "Compiler";
    private static final String STR_LINKER = "Linker";
	
    @Override
    public List<OptimizationPattern> getSupportedOptimizationPatterns() {
        // A new list is built on each call, with pattern ids running from the mildest strength,
        // _ss, to the strongest, _vs.
        List<OptimizationPattern> list = new ArrayList<OptimizationPattern>();
        list.add(new OptimizationPattern("_ss", OptimizationPatternKind.CodeSize, OptimizationStrength.SlightlyStrong));
        list.add(new OptimizationPattern("_s", OptimizationPatternKind.CodeSize, OptimizationStrength.Strong));
        list.add(new OptimizationPattern("_vs", OptimizationPatternKind.CodeSize, OptimizationStrength.VeryStrong));
        return list;
    }

    @Override
    protected void optimizeConfiguration(ICConfigurationDescription ccd, OptimizationPattern pattern) {
        String osOption = "-Os";
        String flto = "-flto";
        IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
        OptionAccessor optionAccessor = new OptionAccessor(cfg);
        switch (pattern.getKind()) {
        case CodeSize:
            switch (pattern.getStrength()) {
            // SlightlyStrong only changes the optimization level, to the value whose id ends in
            // debug; no section or GcSectionAppCalc options are turned on.
            case SlightlyStrong:
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel", "com.velrator.cdt.managedbuild.gcc.core.option.optimization.optimizationLevel.debug");
                break;
            // Strong selects the code-size level, places data and functions in separate sections,
            // and turns on the GcSectionAppCalc option.
            case Strong:
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel", "com.velrator.cdt.managedbuild.gcc.core.option.optimization.optimizationLevel.codeSize");
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.optimization.fdatasections", true);
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.functionsections", true);
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.handlers.GcSectionAppCalc", true);
                break;
            // VeryStrong adds link-time optimization to the Strong settings and links through gcc;
            // -Os and -flto also go to the linker, since with LTO the gcc link step compiles the
            // code again and needs those flags.
            case VeryStrong:
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.optimizationLevel", "com.velrator.cdt.managedbuild.gcc.core.option.optimization.optimizationLevel.codeSize");
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.optimization.fdatasections", true);
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.functionsections", true);
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.common.flto", true);
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.option.linker.common.linkUsingGcc", true);
                // Each call passes one flag to the same user-defined linker option, -Os first and
                // then -flto.
                optionAccessor.setUserDefineOption("com.velrator.cdt.managedbuild.gcc.core.option.linker.common.userDefinedOptions", osOption);
                optionAccessor.setUserDefineOption("com.velrator.cdt.managedbuild.gcc.core.option.linker.common.userDefinedOptions", flto);
                optionAccessor.setOption("com.velrator.cdt.managedbuild.gcc.core.handlers.GcSectionAppCalc", true);
                break;
            default:
                break;
            }
            break;
        // Speed patterns leave the configuration unchanged.
        case Speed:
            break;
        default:
            // Invalid parameter
            break;
        }
    }

    @Override
    public String getAllOptionsForCompiler(ICConfigurationDescription ccd) {
        // Returns the flag string of the first filtered tool named Compiler, or null when no such
        // tool exists or when building the string throws BuildException.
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
            if (null != tool) {
                return tool.getToolCommandFlagsString(null, null);
            }
        } catch (BuildException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getAllOptionsForLinker(ICConfigurationDescription ccd) {
        // Same lookup as for the compiler, but for the tool named Linker.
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
            if (null != tool) {
                return tool.getToolCommandFlagsString(null, null);
            }
        } catch (BuildException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getOptimizeProjectType() {
        return GNURL78;
    }
    
    @Override
    public boolean setStackOption(ICConfigurationDescription ccd) {
    	// Asks the compiler for a per-function stack usage report; the result of
    	// setUserDefineOption is returned as this method's success flag.
    	String stackOption = "-fstack-usage"; 
        IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
        OptionAccessor compilerAccessor = new OptionAccessor(cfg);
        return compilerAccessor.setUserDefineOption("com.velrator.cdt.managedbuild.gcc.core.option.compiler.common.userDefinedCompilerOptions",
        		stackOption);
    }
}
