/*
 * Supplies the build options for one project type by plugging into the copy-and-save flow of
 * AbstractBuildConfigurationController: the base class clones a configuration and calls
 * optimizeConfiguration on the clone, and this class writes fixed option values into it through
 * OptionAccessor. getSupportedOptimizationPatterns lists the three kind-and-strength pairs that
 * optimizeConfiguration has a branch for; any other pair leaves the clone unchanged. The remaining
 * methods read the compiler or linker command flags of a configuration, or switch on the linker
 * stack option, by finding a tool by its display name.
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
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * This is the controller class for the Velrator CCRL Project-type.
 * 
 * The Controller-class holds information about optimization patterns, and
 * it can optimize a given configuration according to a given optimization-pattern.
 * In addition, the optimizer may be used for fetching information to compare
 * configurations.<br/><br/>
 * 
 * Goal:<br/>
 * The main purpose of this class is to control what the optimizer can handle,
 * across all Velrator projects, with relative ease.
 */
public class CCRLController extends AbstractBuildConfigurationController
{		
	/**
	 * Compared with equals, so only a tool named exactly "Compiler" is found by
	 * getAllOptionsForCompiler.
	 */
	private static final String STR_COMPILER = "Compiler";
	/**
	 * getAllOptionsForLinker matches this case-sensitively, while setStackOption uses
	 * equalsIgnoreCase, so "linker" is found only by the latter.
	 */
	private static final String STR_LINKER = "Linker";
	/**
	 * Returned as-is by getOptimizeProjectType.
	 */
	private static final String VELRATOR_SPACE_CCRL = "Velrator CCRL";
	
	/**
	 * Returns the list of optimization patterns supported by 
	 * this controller's project type.
	 */
	@Override
	public List<OptimizationPattern> getSupportedOptimizationPatterns()
	{
		// A new list is built on every call, so a caller that changes it does not affect later
		// callers.
		List<OptimizationPattern> list = new ArrayList<OptimizationPattern>();
		
		// Following string is just the name of the setting, no meaning at all
		// Code-Size patterns
		list.add(new OptimizationPattern("_s", OptimizationPatternKind.CodeSize, OptimizationStrength.Strong));
		
		// Speed patterns
		list.add(new OptimizationPattern("_s_ss", OptimizationPatternKind.Speed, OptimizationStrength.SlightlyStrong));
		// Each pattern added here has a matching branch in optimizeConfiguration: Speed with
		// SlightlyStrong, Speed with Strong, and CodeSize with Strong.
		list.add(new OptimizationPattern("_s_s", OptimizationPatternKind.Speed, OptimizationStrength.Strong));
		
		return list;
	}

	/**
	 * Optimized a given build-configuration for this controller's project type by setting its properties
	 * as per the given optimization pattern.
	 * @param ccd ICConfigurationDescription - the configuration to optimize
	 * @param pattern - the optimization pattern to apply to the configuration.
	 */
	@Override
	protected void optimizeConfiguration(ICConfigurationDescription ccd,
										OptimizationPattern pattern)
	{
		// The managed-build view of the description is needed because options are set per tool on
		// an IConfiguration, not on the CDT description itself.
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
		OptionAccessor optionAccessor = new OptionAccessor(cfg);
		// Selects first by kind and then by strength; a pair with no case, such as CodeSize with
		// SlightlyStrong, reaches a default that sets nothing, so the configuration keeps the
		// values it was copied with.
		switch (pattern.getKind())
		{
		case Speed:
			// 1. set highest priority to speed, disable code-size
			// 2. set other options
			switch (pattern.getStrength())
			{
			// Differs from the Strong branch below only in unroll value 2 instead of 4, inline
			// size 100 instead of 250, and setting option "g" where Strong sets "goptimize"; every
			// other option gets the same value.
			case SlightlyStrong:
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.Ospeed"); //-speed  // 1. highest priority to speed {-speed, -size}
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll.yes"); // -ounroll=
				optionAccessor.setOption("com.velrator.cdt.ccrl.compiler.option.OunrollValue", "2"); // - ounrollval=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete.yes");// -odelete=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.2"); // -oinlinelevel=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineSize", "100");// - oinlinesize=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall.yes"); // -otailcall=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.level2"); // -olto=
				// The boolean overload is used for on/off options, while the string overloads take
				// either an enumerated value id or a plain number as text.
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Oalias", true); // -optimize.alias={true;false}
				// Speed patterns set OsameCode to "no", while the CodeSize branch sets it to
				// "yes".
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode.no"); // -osamecode=   // 2. disable code-size
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.g", true); // -g
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize", "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.all"); // -optimize=
				break;
			case Strong:
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.Ospeed"); //-speed 1. highest priority to speed {-speed, -size}
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll.yes"); // -ounroll=
				optionAccessor.setOption("com.velrator.cdt.ccrl.compiler.option.OunrollValue", "4"); // - ounrollval=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete.yes");// -odelete=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.2"); // -oinlinelevel=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineSize", "250");// - oinlinesize=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall.yes"); // -otailcall=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.level2"); // -olto=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Oalias", true); // -optimize.alias={true;false}
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode.no"); // -osamecode=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.goptimize", true); // -goptimize  
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize", "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.all"); // -optimize=
				break;
			default:
				break;
			}
			// Without this break, control would fall into the CodeSize case, and for a Strong
			// pattern the size settings would overwrite the speed settings just written.
			break;
		case CodeSize:
			switch (pattern.getStrength())
			{
			case Strong:
				// 1. set highest priority to code-size
				// 2. set other options
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.Osize"); //-size  1. highest priority to size
				// Against the Speed branches, code size uses Osize, unroll value 1, inline level 3
				// instead of 2, and inline size 0.
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll.yes"); // -ounroll=
				optionAccessor.setOption("com.velrator.cdt.ccrl.compiler.option.OunrollValue", "1"); // - ounrollval=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete.yes");//-odelete=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.3"); // -oinlinelevel=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineSize", "0"); // - oinlinesize=0
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall.yes"); // -otailcall=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.level2"); // -olto
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Oalias", true); // -optimize.alias={true;false}
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode", "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode.yes"); // -osamecode=
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.goptimize", true); // -goptimize
				optionAccessor.setOption("com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize", "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.all"); // -optimize=
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null both when no tool named "Compiler" is among the filtered tools and when a
	 * BuildException is thrown, so callers cannot tell the two apart.
	 */
	@Override
	public String getAllOptionsForCompiler(ICConfigurationDescription ccd)
	{
		try
		{
			IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
			ITool[] tools = currentConfig.getFilteredTools();
			ITool tool = null;
			// Stops at the first match, so if several filtered tools share the name, only the
			// first one's flags are returned.
			for (int i=0; i<tools.length; i++)
			{
				if (tools[i].getName().equals(STR_COMPILER))
				{
					tool = tools[i];
					break;
				}
			}
			
			if (tool != null)
			{
				// Passing null for both the input and output locations asks for the flags alone,
				// not tied to any particular source or output file.
				return tool.getToolCommandFlagsString(null, null);
			}
			else
			{
				return null;
			}
		}
		catch (BuildException e) 
		{
			// The exception is only printed; control then reaches the final return null.
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Same lookup as getAllOptionsForCompiler, with the tool name "Linker" in place of "Compiler".
	 */
	@Override
	public String getAllOptionsForLinker(ICConfigurationDescription ccd)
	{
		try
		{
			IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd);
			ITool[] tools = currentConfig.getFilteredTools();
			ITool tool = null;
			for (int i=0; i<tools.length; i++)
			{
				if (tools[i].getName().equals(STR_LINKER))
				{
					tool = tools[i];
					break;
				}
			}
			
			if (tool != null)
			{
				return tool.getToolCommandFlagsString(null, null);
			}
			else
			{
				return null;
			}
		}
		catch (BuildException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public String getOptimizeProjectType()
	{
		return VELRATOR_SPACE_CCRL;
	}

	/**
	 * Returns true only when a linker tool exists, has the stack option, and the value read back
	 * after setting it to true is true; every other path returns false.
	 */
	@Override
	public boolean setStackOption(ICConfigurationDescription ccd)
	{
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
		ITool[] tool = cfg.getFilteredTools();
		for (int i=0; i<tool.length; i++)
		{
			// Name matching here ignores case, unlike the two flag getters above.
			if(tool[i].getName().equalsIgnoreCase(STR_LINKER))
			{
				// Looked up by the option's superclass id, so a tool-level option derived from
				// that definition is still found.
				IOption opt = tool[i].getOptionBySuperClassId("com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.stack");
				if(opt != null)
				{
					try 
					{
						// opt is replaced by the option the call returns, and the result is read
						// from it, so the return value reflects what was actually stored for this
						// tool.
						opt = ManagedBuildManager.setOption(cfg,tool[i],opt,true);
						if(opt == null)
						{
							return false;
						}
						else
						{
							return opt.getBooleanValue();
						}
					} 
					catch (BuildException e)
					{
						// After printing, control leaves the try and reaches the break, ending in
						// false.
						e.printStackTrace();
					}
				}
				// The search ends at the first linker-named tool even when it lacks the stack
				// option, so a later tool with the same name is never tried.
				break;
			}
		}
		
		return false;
	}
}
