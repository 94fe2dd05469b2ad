/*
 * Holds option IDs for the LLVM managed-build toolchain, built on the LLVM ID prefix. It also
 * holds the raw command-line switches that LLVMController places into the user-defined compiler
 * and linker option fields. The flag IDs mirror the GCC set in IGNUOptionsConstants, but several
 * sit under different sub-paths, such as optimization.sectionanchors rather than
 * common.sectionanchors, so the two sets are not interchangeable.
 */
package com.velrator.tools.optimizationassistant.controllers;

public interface ILLVMOptionsConstants {
  
  /**
   * Tool ID prefix
   */
  public static final String ID = "com.velrator.cdt.managedbuild.llvm.core.option."; //$NON-NLS-1$
  
  /**
   * Compiler options
   * */
  public static final String COMPILER_OPTION_USER_DEFINE = ID + "compiler.common.userDefinedCompilerOptions";
  public static final String LINKER_OPTION_USER_DEFINE = ID + "linker.common.userDefinedOptions";
  /**
   * LLVMController sets this option's code-size value for the Strong and VeryStrong patterns and
   * its debug value for any other strength.
   */
  public static final String COMPILER_OPTION_OPTIMIZATION            = ID+"optimization.optimizationLevel"; //$NON-NLS-1$
  public static final String COMPILER_OPTION_OPTIMIZATION_CODE_SIZE  = ID+"optimization.optimizationLevel.codeSize"; //$NON-NLS-1$
  public static final String COMPILER_OPTION_OPTIMIZATION_DEBUG      = ID+"optimization.optimizationLevel.debug"; //$NON-NLS-1$
  public static final String COMPILER_OPTION_FDATA_SECTIONS          = ID+"optimization.fdatasections"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FDATA_SECTIONS_ENABLED = true;
  public static final String COMPILER_OPTION_FFUNCTION_SECTIONS = ID+"common.functionsections"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FFUNCTION_SECTIONS_ENABLED = true;
  public static final String COMPILER_OPTION_FLTO          = ID+"common.flto"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FLTO_ENABLED = true;
  public static final String COMPILER_OPTION_FSECTION_ANCHORS          = ID+"optimization.sectionanchors"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FSECTION_ANCHORS_ENABLED = true;
  public static final String COMPILER_OPTION_FNO_COMMON          = ID+"optimization.nocommon"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FNO_COMMON_ENABLED = true;

  /**
   * Linker options
   * */
  public static final String LINKER_OPTION_NO_START_FILES = ID+"linker.optimization.linkUsingGcc"; //$NON-NLS-1$
  public static final boolean LINKER_OPTION_NO_START_FILES_ENABLED = true;
  public static final String LINKER_OPTION_RELAX          = ID + "optimization.mrelax"; //$NON-NLS-1$
  public static final boolean LINKER_OPTION_RELAX_ENABLED = true;
  /**
   * Reuses the GCC handler path string rather than one under the LLVM prefix.
   */
  public static final String LINKER_GC_SECTIONS = "com.velrator.cdt.managedbuild.gcc.core.handlers.GcSectionAppCalc"; //$NON-NLS-1$
  public static final boolean LINKER_GC_SECTIONS_ENABLED = true;
  
  /**
   * The project type string returned by LLVMController.getOptimizeProjectType.
   */
  public static final String LLVM = "LLVM"; // Project Type //$NON-NLS-1$
  /**
   * Base IDs that LLVMController compares with each tool's superclass to locate the compiler and
   * linker tools in a configuration.
   */
  public static final String ID_COMPILER = "com.velrator.cdt.managedbuild.llvm.rl78.tool.Compiler"; // Id of compiler tool //$NON-NLS-1$
  public static final String ID_LINKER = "com.velrator.cdt.managedbuild.llvm.rl78.tool.Linker";
  /**
   * These are literal switches, not option IDs: LLVMController passes STACK_OPTIONS and FLTO to
   * the compiler user-defined field, and the other two to the linker field.
   */
  public static final String STACK_OPTIONS = "-fstack-size-section"; //$NON-NLS-1$
  public static final String NO_START_FILES = "-nostartfiles"; //$NON-NLS-1$
  public static final String GC_SECTIONS = "-Wl,--gc-sections"; //$NON-NLS-1$
  public static final String FLTO = "-flto"; //$NON-NLS-1$
}
