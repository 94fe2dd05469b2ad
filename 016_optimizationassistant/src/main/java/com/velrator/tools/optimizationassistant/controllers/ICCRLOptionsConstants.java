/*
 * Holds the string identifiers of CCRL compiler and linker options in the managed-build model,
 * together with the identifiers of their selectable values. Fields declared in an interface are
 * implicitly public, static and final, so any class that implements or imports this interface can
 * use them as shared constants. Most identifiers follow one pattern: an option id, then a value id
 * made of that same id plus a dot and a suffix, for example the option id COMPILER_OPTION_OUNROLL
 * followed by COMPILER_OPTION_OUNROLL_YES, which ends in ".Ounroll.yes". Option ids and value ids
 * are separate strings and must not be mixed up.
 */
package com.velrator.tools.optimizationassistant.controllers;

/**
 * Constants for CCRL compiler and linker options
 * 
 */
public interface ICCRLOptionsConstants {

	// Compiler options
	public static final String COMPILER_OPTION_INTERMODULE_OPTIMIZATION = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization";

	/**
	 * The value ids for intermoduleOptimization are level1, level2, level3 and none, and each is
	 * formed by appending its suffix to the option id above.
	 */
	public static final String COMPILER_OPTION_INTERMODULE_OPTIMIZATION_LEVEL1 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.level1";

	public static final String COMPILER_OPTION_INTERMODULE_OPTIMIZATION_LEVEL2 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.level2";

	public static final String COMPILER_OPTION_INTERMODULE_OPTIMIZATION_LEVEL3 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.level3";

	public static final String COMPILER_OPTION_INTERMODULE_OPTIMIZATION_NONE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.intermoduleOptimization.none";

	/**
	 * A single option id, with no value ids defined in this interface.
	 */
	public static final String COMPILER_OPTION_G = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.g";

	/**
	 * The Odelete option has three value ids: default, yes and no.
	 */
	public static final String COMPILER_OPTION_ODELETE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete";

	public static final String COMPILER_OPTION_ODELETE_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete.default";

	public static final String COMPILER_OPTION_ODELETE_YES = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete.yes";

	public static final String COMPILER_OPTION_ODELETE_NO = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Odelete.no";

	/**
	 * The optimization option has four value ids: default, Osize, Ospeed and Onothing.
	 */
	public static final String COMPILER_OPTION_OPTIMIZATION = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization";

	public static final String COMPILER_OPTION_OPTIMIZATION_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.default";

	public static final String COMPILER_OPTION_OPTIMIZATION_OSIZE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.Osize";

	public static final String COMPILER_OPTION_OPTIMIZATION_OSPEED = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.Ospeed";

	public static final String COMPILER_OPTION_OPTIMIZATION_ONOTHING = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.optimization.Onothing";

	/**
	 * The Ounroll option has three value ids: default, yes and no.
	 */
	public static final String COMPILER_OPTION_OUNROLL = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll";

	public static final String COMPILER_OPTION_OUNROLL_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll.default";

	public static final String COMPILER_OPTION_OUNROLL_YES = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll.yes";

	public static final String COMPILER_OPTION_OUNROLL_NO = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Ounroll.no";

	/**
	 * This id starts with "com.velrator.cdt.ccrl" and has no "managedbuild.velrator" segment, so
	 * it does not follow the prefix used by the other ids and cannot be built from
	 * COMPILER_OPTION_OUNROLL.
	 */
	public static final String COMPILER_OPTION_OUNROLL_VALUE = "com.velrator.cdt.ccrl.compiler.option.OunrollValue";

	/**
	 * The OinlineLevel option has five value ids: nothing, 0, 1, 2 and 3.
	 */
	public static final String COMPILER_OPTION_OINLINE_LEVEL = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel";

	public static final String COMPILER_OPTION_OINLINE_LEVEL_NOTHING = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.nothing";

	public static final String COMPILER_OPTION_OINLINE_LEVEL_0 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.0";
	public static final String COMPILER_OPTION_OINLINE_LEVEL_1 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.1";
	public static final String COMPILER_OPTION_OINLINE_LEVEL_2 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.2";
	public static final String COMPILER_OPTION_OINLINE_LEVEL_3 = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineLevel.3";

	/**
	 * An option id that stands alone, with no value ids defined in this interface.
	 */
	public static final String COMPILER_OPTION_OINLINE_SIZE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OinlineSize";

	/**
	 * The stackProtector option has three value ids: no, yes and yesAll. The separate
	 * stackProtectorValue id follows them.
	 */
	public static final String COMPILER_OPTION_STACK_PROTECTOR = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.stackProtector";

	public static final String COMPILER_OPTION_STACK_PROTECTOR_NO = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.stackProtector.no";

	public static final String COMPILER_OPTION_STACK_PROTECTOR_YES = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.stackProtector.yes";

	public static final String COMPILER_OPTION_STACK_PROTECTOR_YESALL = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.stackProtector.yesAll";

	/**
	 * A separate option id, not one of the stackProtector value ids, even though it shares the
	 * same prefix.
	 */
	public static final String COMPILER_OPTION_STACK_PROTECTOR_VALUE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.stackProtectorValue";

	/**
	 * goptimize is a single option id, with no value ids defined in this interface.
	 */
	public static final String COMPILER_OPTION_GOPTIMIZE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.goptimize";

	/**
	 * The OtailCall option has three value ids: default, yes and no.
	 */
	public static final String COMPILER_OPTION_OTAIL_CALL = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall";

	public static final String COMPILER_OPTION_OTAIL_CALL_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall.default";

	public static final String COMPILER_OPTION_OTAIL_CALL_YES = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall.yes";

	public static final String COMPILER_OPTION_OTAIL_CALL_NO = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OtailCall.no";

	/**
	 * The constant name ends in OALIAS_ANSI, but the id itself ends in ".Oalias".
	 */
	public static final String COMPILER_OPTION_OALIAS_ANSI = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.Oalias";

	/**
	 * The OsameCode option has three value ids: default, yes and no.
	 */
	public static final String COMPILER_OPTION_OSAME_CODE = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode";

	public static final String COMPILER_OPTION_OSAME_CODE_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode.default";

	public static final String COMPILER_OPTION_OSAME_CODE_YES = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode.yes";

	public static final String COMPILER_OPTION_OSAME_CODE_NO = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.OsameCode.no";

	// Linker options
	public static final String LINKER_OPTION_SHOW = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show";

	/**
	 * The show value ids come after the show option id. Besides default, all and custom, they
	 * include symbol, section, reference, xreference, totalSize, vector, struct and
	 * relocationAttribute.
	 */
	public static final String LINKER_OPTION_SHOW_DEFAULT = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.default";

	public static final String LINKER_OPTION_SHOW_ALL = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.all";

	public static final String LINKER_OPTION_SHOW_CUSTOM = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.custom";

	public static final String LINKER_OPTION_SHOW_SYMBOL = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.symbol";

	public static final String LINKER_OPTION_SHOW_SECTION = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.section";

	public static final String LINKER_OPTION_SHOW_REFERENCE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.reference";

	public static final String LINKER_OPTION_SHOW_XREFERENCE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.xreference";

	public static final String LINKER_OPTION_SHOW_TOTALSIZE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.totalSize";

	public static final String LINKER_OPTION_SHOW_VECTOR = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.vector";

	public static final String LINKER_OPTION_SHOW_STRUCT = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.struct";

	public static final String LINKER_OPTION_SHOW_RELOCATION_ATT = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.show.relocationAttribute";

	/**
	 * The linker optimize option has value ids for all, noOptimize, speed, safe and custom, and
	 * its symbolDelete and branch entries use the same prefix.
	 */
	public static final String LINKER_OPTION_OPTIMIZE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize";

	public static final String LINKER_OPTION_OPTIMIZE_ALL = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.all";

	public static final String LINKER_OPTION_OPTIMIZE_NOOPTIMIZE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.noOptimize";

	public static final String LINKER_OPTION_OPTIMIZE_SPEED = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.speed";

	public static final String LINKER_OPTION_OPTIMIZE_SAFE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.safe";

	public static final String LINKER_OPTION_OPTIMIZE_CUSTOM = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.custom";

	public static final String LINKER_OPTION_OPTIMIZE_SYMBOL_DELETE = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.symbolDelete";

	public static final String LINKER_OPTION_OPTIMIZE_BRANCH = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.optimize.branch";

	/**
	 * stack is the last linker option id, with no value ids defined in this interface.
	 */
	public static final String LINKER_OPTION_STACK = "com.velrator.cdt.managedbuild.velrator.ccrl.linker.option.stack";

}
