/*
 * Holds option IDs for the GCC managed-build toolchain, each formed by appending a suffix to the
 * shared ID prefix, along with the boolean paired with each flag option. The two USER_DEFINE IDs
 * name fields for free-form user options. The two level IDs give values of the optimization-level
 * option.
 */
package com.velrator.tools.optimizationassistant.controllers;

public interface IGNUOptionsConstants {
  
  /**
   * Tool ID prefix
   */
  public static final String ID = "com.velrator.cdt.managedbuild.gcc.core.option."; //$NON-NLS-1$
  
  /**
   * Compiler options
   * */
  public static final String COMPILER_OPTION_USER_DEFINE = ID + "compiler.common.userDefinedCompilerOptions";
  public static final String LINKER_OPTION_USER_DEFINE = ID + "linker.common.userDefinedOptions";
  public static final String COMPILER_OPTION_OPTIMIZATION            = ID+"common.optimizationLevel"; //$NON-NLS-1$
  public static final String COMPILER_OPTION_OPTIMIZATION_CODE_SIZE  = ID+"optimization.optimizationLevel.codeSize"; //$NON-NLS-1$
  public static final String COMPILER_OPTION_OPTIMIZATION_DEBUG      = ID+"optimization.optimizationLevel.debug"; //$NON-NLS-1$
  /**
   * Each flag option in this interface is followed by an _ENABLED constant that is true.
   */
  public static final String COMPILER_OPTION_FDATA_SECTIONS          = ID+"optimization.fdatasections"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FDATA_SECTIONS_ENABLED = true;
  public static final String COMPILER_OPTION_FFUNCTION_SECTIONS = ID+"common.functionsections"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FFUNCTION_SECTIONS_ENABLED = true;
  public static final String COMPILER_OPTION_FLTO          = ID+"common.flto"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FLTO_ENABLED = true;
  public static final String COMPILER_OPTION_FSECTION_ANCHORS          = ID+"common.sectionanchors"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FSECTION_ANCHORS_ENABLED = true;
  public static final String COMPILER_OPTION_FNO_COMMON          = ID+"common.nocommon"; //$NON-NLS-1$
  public static final boolean COMPILER_OPTION_FNO_COMMON_ENABLED = true;

  /**
   * Linker options
   * */
  public static final String LINKER_OPTION_NO_START_FILES = ID+"linker.common.linkUsingGcc"; //$NON-NLS-1$
  public static final boolean LINKER_OPTION_NO_START_FILES_ENABLED = true;
  public static final String LINKER_OPTION_RELAX          = ID + "common.mrelax"; //$NON-NLS-1$
  public static final boolean LINKER_OPTION_RELAX_ENABLED = true;
  /**
   * This ID is not built from the ID prefix: its string lies under a handlers path rather than the
   * option prefix. Unlike the LLVM set, no _ENABLED value follows it.
   */
  public static final String LINKER_GC_SECTIONS = "com.velrator.cdt.managedbuild.gcc.core.handlers.GcSectionAppCalc"; //$NON-NLS-1$
}
