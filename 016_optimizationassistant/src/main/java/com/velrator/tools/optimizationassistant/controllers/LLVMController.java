/*
 * Applies code-size optimization patterns to LLVM build configurations and reads back the compiler
 * and linker command flags. optimizeConfiguration maps a configuration description to its
 * managed-build configuration and wraps it in an OptionAccessor. It then sets options according to
 * the pattern's strength. The flag getters scan the configuration's filtered tools for the LLVM
 * compiler or linker base ID.
 */
package com.velrator.tools.optimizationassistant.controllers;

import com.velrator.tools.optimizationassistant.Activator;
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

public class LLVMController extends AbstractBuildConfigurationController {

  @Override
  public List<OptimizationPattern> getSupportedOptimizationPatterns() {
    List<OptimizationPattern> list = 
        new ArrayList<OptimizationPattern>();
    // The first argument tells the three patterns apart; all three are of CodeSize kind and differ
    // only in strength.
    list.add(new OptimizationPattern("_ss", OptimizationPatternKind.CodeSize, OptimizationStrength.SlightlyStrong));
    list.add(new OptimizationPattern("_s" , OptimizationPatternKind.CodeSize, OptimizationStrength.Strong));
    list.add(new OptimizationPattern("_vs", OptimizationPatternKind.CodeSize, OptimizationStrength.VeryStrong));
    return list;
  }

  @Override
  protected void optimizeConfiguration(ICConfigurationDescription ccd,
      OptimizationPattern pattern) {
    IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
    OptionAccessor optionAccessor = new OptionAccessor(cfg);
    // For a pattern of any other kind, no option is set.
    if( pattern.getKind() == OptimizationPatternKind.CodeSize ) {
      switch(pattern.getStrength()) {
      case VeryStrong: 
        setOptionVeryStrong(optionAccessor);
        break;
      case Strong: 
        setOptionStrong(optionAccessor);
        break;
      // SlightlyStrong lands here and sets only the debug optimization level, with no section or
      // linker flags.
      default:
        optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_OPTIMIZATION
            , ILLVMOptionsConstants.COMPILER_OPTION_OPTIMIZATION_DEBUG);
        break;
      }
    }
  }

  @Override
  public String getAllOptionsForCompiler(ICConfigurationDescription ccd) {
    try {
      IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription(ccd );
      ITool[] tools = currentConfig.getFilteredTools();

      ITool tool = null;

      // Takes the first filtered tool whose superclass base ID equals the compiler ID; if no tool
      // matches, the method returns null.
      for ( int i = 0 ; i < tools.length ; i ++ ) {
        if ( tools[i].getSuperClass().getBaseId().equals( ILLVMOptionsConstants.ID_COMPILER ) ) {
          tool = tools[i];
          break;
        }
      }

      if ( tool != null ) {
        // Both path arguments are null, so the flags are read without reference to a specific
        // input or output file.
        return tool.getToolCommandFlagsString( null, null );
      } else {
        return null;
      }
    } catch (BuildException e) {
      Activator.logException("Error getting options for Compiler", e );
    }
    return null;
  }

  @Override
  public String getAllOptionsForLinker(ICConfigurationDescription ccd) {
    try {
      IConfiguration currentConfig = ManagedBuildManager.getConfigurationForDescription( ccd );
      ITool[] tools = currentConfig.getFilteredTools();

      ITool tool = null;

      // Same search as for the compiler, but matched against the linker ID.
      for ( int i = 0 ; i < tools.length ; i ++ ) {
        if ( tools[i].getSuperClass().getBaseId().equals( ILLVMOptionsConstants.ID_LINKER ) ) {
          tool = tools[i];
          break;
        }
      }

      if ( tool != null ) {
        return tool.getToolCommandFlagsString( null, null );
      } else {
        return null;
      }
    } catch (BuildException e) {
      Activator.logException("Error getting options for Linker", e );
    }
    return null;
  }

  @Override
  public String getOptimizeProjectType() {
    return ILLVMOptionsConstants.LLVM;
  }

  @Override
  public boolean setStackOption(ICConfigurationDescription ccd) {
    IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(ccd);
    OptionAccessor compilerAccessor = new OptionAccessor(cfg);
    // Returns whatever setUserDefineOption reports after adding the stack-size switch to the
    // compiler's user-defined field.
    return compilerAccessor.setUserDefineOption(ILLVMOptionsConstants.COMPILER_OPTION_USER_DEFINE
        , ILLVMOptionsConstants.STACK_OPTIONS);
  }

  /**
   * Adds LTO on the compiler and -nostartfiles on the linker to the Strong settings; the two
   * linker switches go into the same user-defined field through separate calls.
   */
  private void setOptionVeryStrong(OptionAccessor optionAccessor) {
    optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_OPTIMIZATION, ILLVMOptionsConstants.COMPILER_OPTION_OPTIMIZATION_CODE_SIZE);
    optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_FDATA_SECTIONS, ILLVMOptionsConstants.COMPILER_OPTION_FDATA_SECTIONS_ENABLED);
    optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_FFUNCTION_SECTIONS, ILLVMOptionsConstants.COMPILER_OPTION_FFUNCTION_SECTIONS_ENABLED);
    // LTO is added as the literal -flto in the user-defined field; COMPILER_OPTION_FLTO is not
    // used.
    optionAccessor.setUserDefineOption(ILLVMOptionsConstants.COMPILER_OPTION_USER_DEFINE, ILLVMOptionsConstants.FLTO);
    optionAccessor.setUserDefineOption(ILLVMOptionsConstants.LINKER_OPTION_USER_DEFINE, ILLVMOptionsConstants.NO_START_FILES);
    optionAccessor.setUserDefineOption(ILLVMOptionsConstants.LINKER_OPTION_USER_DEFINE, ILLVMOptionsConstants.GC_SECTIONS);
  }
  
  /**
   * Sets the code-size level, data and function sections, and only -Wl,--gc-sections on the
   * linker, without LTO or -nostartfiles.
   */
  private void setOptionStrong(OptionAccessor optionAccessor) {
    optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_OPTIMIZATION, ILLVMOptionsConstants.COMPILER_OPTION_OPTIMIZATION_CODE_SIZE);
    optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_FDATA_SECTIONS, ILLVMOptionsConstants.COMPILER_OPTION_FDATA_SECTIONS_ENABLED);
    optionAccessor.setOption(ILLVMOptionsConstants.COMPILER_OPTION_FFUNCTION_SECTIONS, ILLVMOptionsConstants.COMPILER_OPTION_FFUNCTION_SECTIONS_ENABLED);
    optionAccessor.setUserDefineOption(ILLVMOptionsConstants.LINKER_OPTION_USER_DEFINE, ILLVMOptionsConstants.GC_SECTIONS);
  }
}
