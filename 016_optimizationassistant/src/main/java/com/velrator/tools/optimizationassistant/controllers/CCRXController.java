/*
 * Applies one of six fixed optimization presets to a CDT managed-build configuration for the CCRX
 * toolchain, and reads back compiler and linker flags. getSupportedOptimizationPatterns lists the
 * presets a caller may pass to optimizeConfiguration. optimizeConfiguration first scans the
 * project's source roots through the three containsCppSource overloads. It then writes option
 * values through an OptionAccessor: settings shared by the chosen kind first, then settings for
 * the chosen strength. The C++ scan only affects the inter-module optimization level. The flag
 * getters and setStackOption find a tool in the configuration's filtered tool list by its display
 * name.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.models.OptimizationPattern;
import com.velrator.tools.optimizationassistant.models.OptimizationPatternKind;
import com.velrator.tools.optimizationassistant.models.OptimizationStrength;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

/**
 * Holds no instance state; every method recomputes its configuration and tool lookups from the
 * description passed in.
 */
public class CCRXController extends AbstractBuildConfigurationController {
	
	/**
	 * Matched case-sensitively against the text after the last dot, which is why both lower- and
	 * upper-case spellings are listed; a mixed spelling such as "Cpp" does not match. Plain C
	 * extensions are absent, so a C-only project counts as having no C++ source.
	 */
	private static final List<String> CPPSOURCE_EXTENSION 
				= Arrays.asList("CC", "cc", "CXX","cxx","CPP","cpp", "c++","C++","cp","CP");
	/**
	 * Returned unchanged by getOptimizeProjectType.
	 */
	private static final String VELRATOR_SPACE_RXC = "Velrator RXC";
	/**
	 * Compared with tool display names using exact, case-sensitive equals in
	 * getAllOptionsForCompiler.
	 */
	private static final String STR_COMPILER = "Compiler";
	/**
	 * Compared exactly in getAllOptionsForLinker but ignoring case in setStackOption, so the two
	 * methods can disagree on which tool is the linker.
	 */
	private static final String STR_LINKER = "Linker";;

	/**
	 * Builds a fresh list on each call, so callers may modify it. Each kind is offered at all
	 * three strengths, and kind and strength are the only fields optimizeConfiguration switches
	 * on; this class never reads the first constructor argument.
	 */
	public List<OptimizationPattern> getSupportedOptimizationPatterns() {
		List<OptimizationPattern> list=new ArrayList<OptimizationPattern>();
		list.add(new OptimizationPattern("_ss",OptimizationPatternKind.CodeSize,OptimizationStrength.SlightlyStrong));
		list.add(new OptimizationPattern("_s",OptimizationPatternKind.CodeSize,OptimizationStrength.Strong));
		list.add(new OptimizationPattern("_vs",OptimizationPatternKind.CodeSize,OptimizationStrength.VeryStrong));
		list.add(new OptimizationPattern("_s_ss",OptimizationPatternKind.Speed,OptimizationStrength.SlightlyStrong));
		list.add(new OptimizationPattern("_s_s",OptimizationPatternKind.Speed,OptimizationStrength.Strong));
		list.add(new OptimizationPattern("_s_vs",OptimizationPatternKind.Speed,OptimizationStrength.VeryStrong));
		return list;
	}
	
	/**
	 * Resolves the C project by name through the shared CoreModel and returns true as soon as any
	 * source root holds a C++ file. A CModelException from getAllSourceRoots stops the scan, is
	 * printed, and yields false, so the caller then treats the project as having no C++ source.
	 */
	private boolean containsCppSource(IProject prj)
	{
		ICProject cprj = CoreModel.getDefault().getCModel().getCProject(prj.getName());
		try {
			for(ISourceRoot root : cprj.getAllSourceRoots()){
				// ISourceRoot is a container, so this call resolves to the ICContainer overload,
				// which searches recursively.
				if(containsCppSource(root))
					return true;
			}
		} catch (CModelException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Depth-first search: nested containers are searched before this container's own children, and
	 * the first hit ends the whole search.
	 */
	private boolean containsCppSource(ICContainer container)
	{
		try {
			for(ICContainer c : container.getCContainers()){
				if(containsCppSource(c))
					return true;
			}
			// Children are typed ICElement, so this loop only tests their extensions; folders are
			// reached through getCContainers above, not here.
			for(ICElement e : container.getChildren()){
				if(containsCppSource(e))
					return true;
			}
		} catch (CModelException e) {
			// An exception in one container makes only that container report false; the caller
			// keeps scanning its sibling containers and roots.
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean containsCppSource(ICElement element)
	{
		// getFileExtension gives the text after the last dot, without the dot. For example,
		// "src/main.cpp" yields "cpp" and matches, while "main.c" yields "c" and does not. A name
		// with no dot gives null, which the list does not contain, so the result is false.
		return CPPSOURCE_EXTENSION.contains(element.getPath().getFileExtension());
	}


	/**
	 * Writes options in two passes: settings shared by the kind, then settings chosen by strength.
	 * Both switches lack a default, so an unhandled kind changes nothing and an unhandled strength
	 * leaves only the shared settings applied. Options not named in a branch are not set here.
	 */
	protected void optimizeConfiguration(ICConfigurationDescription ccd, OptimizationPattern pattern) {
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
		OptionAccessor optionAccessor = new OptionAccessor(cfg);
		// Computed for every pattern before the switch, including the Strong presets that ignore
		// it, so each call walks the whole source tree once.
		boolean hasCppSource = containsCppSource(ccd.getProjectDescription().getProject());
        switch (pattern.getKind()) {
        // Size presets set inline and loop here for all strengths, with loopNum fixed at "1"; the
        // Speed presets set these per strength instead.
        case CodeSize:
        	// Common setting
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType.size");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.gOptimize", true);
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline", 
        			"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline.default");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop.defineVal");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loopNum", "1");
        	// enumSize is true for every size preset and false for every speed preset.
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.common.option.enumSize", true);
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.case",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.case.auto");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv",
        			"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv.default");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.schedule",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.schedule.default");
        	
        	// The three size strengths differ in optimize level, external-variable handling,
        	// scope, inter-module level and linker optimization; only SlightlyStrong turns
        	// outputSymbolAllocation off.
        	switch(pattern.getStrength())
        	{
	        	case VeryStrong:
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize",
	                            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.levelMax");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables",
	                            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables.none");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.default");
	        			// The inter-module level depends on the scan: level1 when any C++ file was
	        			// found, level2 otherwise. For example, a project holding only .c files
	        			// gets level2.
	        			if(hasCppSource)
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level1");
	        			}
	        			else
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level2");
	        			}
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize.all");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation", true);
	
	        			break;
	        	// Same compiler settings as VeryStrong, except inter-module optimization is none
	        	// whatever the C++ scan found; the linker uses safeOptimize instead of all.
	        	case Strong:
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.levelMax");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables.none");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.default");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
		        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.none");
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize", 
		        					"com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize.safeOptimize");
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation", true);
		        		break;
	        	// Drops to optimize level2 with innerModule external variables and scope no. It
	        	// keeps the same C++-dependent inter-module choice as VeryStrong.
	        	case SlightlyStrong:
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.level2");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables.innerModule");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.no");
	        			if(hasCppSource)
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level1");
	        			}
	        			else
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level2");
	        			}
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize", 
		        					"com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize.safeOptimize");
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation", false);
	        			break;
        	}
        	
        	break;
        // The speed presets' shared settings add alias yes and constDiv multiplication, and turn
        // enumSize off, unlike the size presets.
        case Speed:
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType.speed");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.gOptimize", true);
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.common.option.enumSize", false);
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.case",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.case.auto");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv",
        			"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv.multiplication");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.schedule",
                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.schedule.default");
        	optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.alias",
        			"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.alias.yes");

         	// Inline and loop counts scale with strength. VeryStrong and Strong use inlineNum
         	// "250" and loopNum "8"; SlightlyStrong uses "100" and "2". All are passed as strings.
         	switch(pattern.getStrength())
        	{
	        	case VeryStrong:
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize",
	                            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.levelMax");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables",
	                            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables.interModule");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline.defineVal");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inlineNum", "250");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop",
	                            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop.defineVal");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loopNum",
	                            "8");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.default");
	        			if(hasCppSource)
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level1");
	        			}
	        			else
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level2");
	        			}
	        			// Only this preset sets an instalign value other than none; the size
	        			// presets never set instalign.
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign", 
        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign.8bytesInmost");
	        			// Linker optimization per speed strength: speedOptimize here, all for
	        			// Strong, safeOptimize for SlightlyStrong.
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize.speedOptimize");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation", true);
	
	        			break;
	        	case Strong:
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.levelMax");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables.interModule");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.default");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline.defineVal");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inlineNum", "250");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop.defineVal");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loopNum",
			                    "8");
	        			// Strong sets inter-module optimization to none regardless of C++ content,
	        			// as in the size presets.
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.none");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign.none");
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize", 
		        					"com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize.all");
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation", true);
		        		break;
	        	case SlightlyStrong:
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.level2");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables.innerModule");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline.defineVal");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inlineNum", "100");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop",
			                    "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop.defineVal");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loopNum",
			                    "2");
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope", 
	        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.no");
	        			if(hasCppSource)
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level1");
	        			}
	        			else
	        			{
	        				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization", 
	        						"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization.level2");
	        			}
	        			optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign", 
        					"com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign.none");
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize", 
		        					"com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize.safeOptimize");
		        		// As in the size presets, only SlightlyStrong sets outputSymbolAllocation
		        		// to false.
		        		optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation", false);
	        			break;
        	}
        	
        	break;
        }
		
	}

	/**
	 * Returns the command-line flags of the first filtered tool named exactly "Compiler", or null
	 * when no such tool exists or a BuildException is raised, so callers must handle null. Both
	 * arguments to getToolCommandFlagsString are null, so no input or output path is supplied.
	 */
	@Override
	public String getAllOptionsForCompiler(ICConfigurationDescription ccd) {
		String result=null;
		try{
			IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
			ITool[] tools = currentConfig.getFilteredTools();
			ITool tool = null;
			for(int i=0;i<tools.length;i++)
			{
				if(tools[i].getName().equals(STR_COMPILER))
				{
					tool = tools[i];
					break;
					}
				}
			if(tool != null)
				result = tool.getToolCommandFlagsString(null, null);
		}catch(BuildException e){
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/**
	 * Same lookup as the compiler method, but for the tool named exactly "Linker". A tool named
	 * "linker" would be found by setStackOption but not here.
	 */
	@Override
	public String getAllOptionsForLinker(ICConfigurationDescription ccd) {
		String result=null;
		try{
			IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
			ITool[] tools = currentConfig.getFilteredTools();
			ITool tool = null;
			for(int i=0;i<tools.length;i++)
			{
				if(tools[i].getName().equals(STR_LINKER))
				{
					tool = tools[i];
					break;
				}
			}
			if(tool != null)
				result = tool.getToolCommandFlagsString(null, null);
		}catch(BuildException e){
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Returns the same constant for every configuration without inspecting the project.
	 */
	@Override
	public String getOptimizeProjectType() {
		return VELRATOR_SPACE_RXC;
	}

	/**
	 * Turns the linker's stack option on and reports the stored value. Only the first tool whose
	 * name matches "Linker" in any case is examined. If that tool lacks the option, the loop
	 * breaks and the method returns false without looking at later tools.
	 */
	@Override
	public boolean setStackOption(ICConfigurationDescription ccd) {
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
		ITool[] tool = cfg.getFilteredTools();
		for( int i = 0; i<tool.length; i++ )
		{
			if( tool[i].getName().equalsIgnoreCase( STR_LINKER ) )
			{
				IOption opt = tool[i].getOptionBySuperClassId( "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.stack" );
				if( opt != null )
				{
					try {
						// ManagedBuildManager.setOption returns the option that actually holds the
						// value, which may be a different object from opt. The result is therefore
						// read from the returned object, and null is reported as false.
						opt = ManagedBuildManager.setOption( cfg, tool[i], opt, true );
						if( opt == null )
							return false;
						else
							return opt.getBooleanValue();
					} catch (BuildException e) {
						// Unlike the other methods here, this one sends failures to the plug-in
						// log instead of printing them.
						Activator.logException( e );
						return false;
					}
				}
				break;
			}
		}
		return false;
	}
}
