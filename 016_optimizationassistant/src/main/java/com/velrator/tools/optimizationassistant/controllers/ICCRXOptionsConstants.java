/*
 * Holds the managed-build option IDs of the CCRX compiler and linker, together with the values
 * that can be assigned to those options. Most option IDs are followed by their value constants. An
 * enumerated option's value IDs extend the option ID with a dot and a suffix, either spelled out
 * in full or built by concatenation. Numeric options take plain number strings, and the flag
 * option takes a boolean. All of these are compile-time constants, so each class that uses them
 * inlines the values and must be recompiled when one changes.
 */
package com.velrator.tools.optimizationassistant.controllers;

public interface ICCRXOptionsConstants {

  /**
   * Type of the pre-defined flag value
   */
  public static final boolean OPTION_VALUE_TRUE  = true;
  /**
   * COMPILER_ENUM_SIZE_YES and COMPILER_ENUM_SIZE_NO are defined through these two flags, so they
   * always hold the same values.
   */
  public static final boolean OPTION_VALUE_FALSE = false;

  /**
   * Compiler options
   * */
  public static final String OPTIMIZATION_TYPE            = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType"; //$NON-NLS-1$
  /**
   * These value IDs repeat the option ID as a full literal rather than concatenating
   * OPTIMIZATION_TYPE, so editing the option ID leaves them unchanged.
   */
  public static final String OPTIMIZATION_TYPE_SIZE        = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType.size"; //$NON-NLS-1$
  public static final String OPTIMIZATION_TYPE_SPEED      = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimizationType.speed"; //$NON-NLS-1$
  public static final String COMPILER_ENUM_SIZE         = "com.velrator.cdt.managedbuild.velrator.ccrx.common.option.enumSize"; //$NON-NLS-1$
  /**
   * The enum-size option is given a boolean, so its values are the shared flag constants rather
   * than value IDs.
   */
  public static final boolean COMPILER_ENUM_SIZE_YES  = OPTION_VALUE_TRUE;
  public static final boolean COMPILER_ENUM_SIZE_NO    = OPTION_VALUE_FALSE;
  public static final String SWITCH_STATEMENT              = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.case"; //$NON-NLS-1$
  /**
   * Only the automatic value of the switch-statement option is named in this interface.
   */
  public static final String SWITCH_STATEMENT_AUTO          = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.case.auto"; //$NON-NLS-1$
  public static final String DIVISION_CONSTANT            = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv"; //$NON-NLS-1$
  public static final String DIVISION_CONSTANT_DEFAULT    = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv.default"; //$NON-NLS-1$
  public static final String DIVISION_CONSTANT_MULTIPLICATION  = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.constDiv.multiplication"; //$NON-NLS-1$
  public static final String SCHEDULE_INSTRUCTION        = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.schedule"; //$NON-NLS-1$
  public static final String SCHEDULE_INSTRUCTION_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.schedule.default"; //$NON-NLS-1$
  public static final String OPTIMIZE_LEVEL               = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize"; //$NON-NLS-1$
  public static final String OPTIMIZE_LEVEL_2              = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.level2"; //$NON-NLS-1$
  public static final String OPTIMIZE_LEVEL_MAX            = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimize.levelMax"; //$NON-NLS-1$
  public static final String DIVIDE_OPTIMIZATION_RANGE    = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope"; //$NON-NLS-1$
  public static final String DIVIDE_OPTIMIZATION_RANGE_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.default"; //$NON-NLS-1$
  public static final String DIVIDE_OPTIMIZATION_RANGE_NO      = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.scope.no"; //$NON-NLS-1$
  public static final String COMPILER_INTER_MODULE        = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.intermoduleOptimization"; //$NON-NLS-1$
  /**
   * Concatenating constants is itself a constant expression, so COMPILER_INTER_MODULE + ".none"
   * yields the option ID followed by ".none", the same form as the spelled-out IDs above.
   */
  public static final String COMPILER_INTER_MODULE_NONE    = COMPILER_INTER_MODULE+".none"; //$NON-NLS-1$
  public static final String COMPILER_INTER_MODULE_LEVEL_1 = COMPILER_INTER_MODULE+".level1"; //$NON-NLS-1$
  public static final String COMPILER_INTER_MODULE_LEVEL_2 = COMPILER_INTER_MODULE+".level2"; //$NON-NLS-1$
  /**
   * This interface defines no value constants for this option.
   */
  public static final String COMPILER_OPTIMIZATION        = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.gOptimize"; //$NON-NLS-1$
  public static final String COMPILER_INLINE_MODE         = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline"; //$NON-NLS-1$
  public static final String COMPILER_INLINE_MODE_DEFAULT  = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline.default"; //$NON-NLS-1$
  public static final String COMPILER_INLINE_MODE_DEFINE  = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inline.defineVal"; //$NON-NLS-1$
  /**
   * COMPILER_INLINE_NUM is a separate option, and its values below are plain number strings such
   * as "100" rather than IDs derived from the option ID.
   */
  public static final String COMPILER_INLINE_NUM          = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.inlineNum"; //$NON-NLS-1$
  public static final String COMPILER_INLINE_NUM_100      = "100"; //$NON-NLS-1$
  public static final String COMPILER_INLINE_NUM_250      = "250"; //$NON-NLS-1$
  public static final String COMPILER_LOOP_MODE           = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop"; //$NON-NLS-1$
  public static final String COMPILER_LOOP_MODE_DEFINE     = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loop.defineVal"; //$NON-NLS-1$
  public static final String COMPILER_LOOP_NUM            = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.loopNum"; //$NON-NLS-1$
  /**
   * The loop-number values are the digit strings "1", "2" and "8", not option-derived IDs.
   */
  public static final String COMPILER_LOOP_NUM_1           = "1"; //$NON-NLS-1$
  public static final String COMPILER_LOOP_NUM_2           = "2"; //$NON-NLS-1$
  public static final String COMPILER_LOOP_NUM_8           = "8"; //$NON-NLS-1$
  public static final String COMPILER_OPTIM_EXT_VARIABLES  = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.optimForExternalVariables"; //$NON-NLS-1$
  /**
   * The three external-variable value IDs extend COMPILER_OPTIM_EXT_VARIABLES with ".none",
   * ".interModule" and ".innerModule".
   */
  public static final String COMPILER_OPTIM_EXT_VARIABLES_NONE = COMPILER_OPTIM_EXT_VARIABLES+".none"; //$NON-NLS-1$
  public static final String COMPILER_OPTIM_EXT_VARIABLES_INTER_MODULE = COMPILER_OPTIM_EXT_VARIABLES+".interModule"; //$NON-NLS-1$
  public static final String COMPILER_OPTIM_EXT_VARIABLES_INNER_MODULE = COMPILER_OPTIM_EXT_VARIABLES+".innerModule"; //$NON-NLS-1$
  public static final String COMPILER_ALIAS                = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.alias"; //$NON-NLS-1$
  /**
   * Only the yes value of the alias option is named; it is the option ID followed by ".yes".
   */
  public static final String COMPILER_ALIAS_YES            = COMPILER_ALIAS + ".yes"; //$NON-NLS-1$
  public static final String COMPILER_INSTALIGN_ITEM               = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.instalign"; //$NON-NLS-1$
  public static final String COMPILER_INSTALIGN_ITEM_NONE           = COMPILER_INSTALIGN_ITEM + ".none"; //$NON-NLS-1$
  /**
   * This constant's name does not begin with the option's name, but its value still extends
   * COMPILER_INSTALIGN_ITEM, here with ".8bytesInmost".
   */
  public static final String COMPILER_INSTALIGN_8_IN_MOST_LOOP     = COMPILER_INSTALIGN_ITEM + ".8bytesInmost"; //$NON-NLS-1$

  /**
   * Linker options
   * */
  public static final String LINKER_OPTIMIZE              = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.optimize"; //$NON-NLS-1$
  /**
   * Each linker value ID extends LINKER_OPTIMIZE with a dot and a suffix through concatenation, in
   * the same way as the inter-module compiler values.
   */
  public static final String LINKER_OPTIMIZE_ALL          = LINKER_OPTIMIZE+".all"; //$NON-NLS-1$
  public static final String LINKER_OPTIMIZE_SAFE         = LINKER_OPTIMIZE+".safeOptimize"; //$NON-NLS-1$
  public static final String LINKER_OPTIMIZE_SPEED        = LINKER_OPTIMIZE+".speedOptimize"; //$NON-NLS-1$
  /**
   * This interface defines no value constants for the map-file option.
   */
  public static final String LINKER_MAP_FILE              = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.outputSymbolAllocation"; //$NON-NLS-1$
  /**
   * Unlike every other ID here, this string has "category" where the others have "option".
   */
  public static final String LINKER_OUTPUT_ADVANCED_CATEGORY_ID = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.category.miscellaneous"; //$NON-NLS-1$
  /**
   * The stack option uses the linker's option prefix, and no values for it are defined here.
   */
  public static final String LINKER_OUTPUT_ADVANCED_STACK   = "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.stack"; //$NON-NLS-1$
}
