/*
 * Collects fixed strings for the MISRA C support: toolchain builder identifiers with version
 * strings, display names, path and text separators, setting keys, compiler executable names, CDT
 * option identifiers for three toolchains, and command-line argument prefixes. The literal-valued
 * members are compile-time constants, so their values are inlined into the classes that use them,
 * and those classes must be rebuilt when a value here changes. The class holds no state and cannot
 * be instantiated.
 */
package com.velrator.tools.misrac;

import java.io.File;

@SuppressWarnings({ "javadoc" })
public class MisraCConstants {
    // Each builder-type identifier is paired with the version string listed right after it, for
    // CCRX, CCRL and CCRH in that order.
    public static final String BUILDER_TYPE_CCRX = "com.velrator.cdt.managedbuild.velrator.ccrx"; //$NON-NLS-1$
    public static final String SUPPORTED_VER_CCRX_TOOLCHAIN = "v2.06.00"; //$NON-NLS-1$
    public static final String BUILDER_TYPE_CCRL = "com.velrator.cdt.managedbuild.velrator.ccrl"; //$NON-NLS-1$
    public static final String SUPPORTED_VER_CCRL_TOOLCHAIN = "v1.04.00"; //$NON-NLS-1$
    public static final String BUILDER_TYPE_CCRH = "com.velrator.cdt.managedbuild.velrator.ccrh"; //$NON-NLS-1$
    public static final String SUPPORTED_VER_CCRH_TOOLCHAIN = "v1.05.00"; //$NON-NLS-1$
    public static final String VELRATOR_SPACE_RXC = "Velrator RXC"; //$NON-NLS-1$
    public static final String VELRATOR_SPACE_CCRL = "Velrator CCRL"; //$NON-NLS-1$
    public static final String VELRATOR_SPACE_CCRH = "Velrator CCRH"; //$NON-NLS-1$
    public static final String STR_COMPILER = "Compiler"; //$NON-NLS-1$
    // Taken from java.io.File at run time, so it is a backslash on Windows and a slash elsewhere;
    // unlike the literal members it is not a compile-time constant.
    public static final String FILE_SEPARATOR = File.separator;
    public static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
    // The Java escape makes this a one-character string holding a single backslash.
    public static final String BACK_SLASH = "\\"; //$NON-NLS-1$
    public static final String VERSION = "VERSION"; //$NON-NLS-1$
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    // Not a plain dot: the value is backslash followed by dot, the regular-expression form of a
    // literal dot, so it suits String.split or replaceAll. A method that matches text literally
    // would look for those two characters instead.
    public static final String DOT = "\\."; //$NON-NLS-1$
    public static final String DOT_INFO = ".info"; //$NON-NLS-1$
    public static final String EQUALS_CHARACTER = "="; //$NON-NLS-1$
    // Setting key names as plain text; keys that are equal as strings count as the same key, so
    // each value must stay distinct from the others.
    public static final String KEY_SAVE_TO_FILE = "saveToFile"; //$NON-NLS-1$
    public static final String KEY_RULE_NUMBER_DESCRIPTION_FILE = "ruleNumberDescriptionFile"; //$NON-NLS-1$
    public static final String KEY_RULE_NUMBER = "ruleNumber"; //$NON-NLS-1$
    public static final String KEY_EXCLUSION_RULE_NUMBER = "exclusionRuleNumber"; //$NON-NLS-1$
    public static final String KEY_APPLY_RULE = "applyRule"; //$NON-NLS-1$
    public static final String KEY_MISRA2012 = "misra2012"; //$NON-NLS-1$
    public static final String KEY_MISRA2004 = "misra2004"; //$NON-NLS-1$
    public static final String KEY_IS_USE_COMPILER_SETTING = "isUseCompilerSetting"; //$NON-NLS-1$
    public static final String KEY_IS_MISRAC_RULE_CHECK = "isMisracRuleCheck"; //$NON-NLS-1$
    public static final String KEY_OUTPUT_FORMAT = "outputFormat"; //$NON-NLS-1$
    // Compiler Tool Constants
    public static final String BIN = "bin"; //$NON-NLS-1$
    // Bare executable names with no directory or extension; BIN above is a single directory name,
    // not a path.
    public static final String CCRL_EXECUTABLE_FILE = "ccrl"; //$NON-NLS-1$
    public static final String CCRX_EXECUTABLE_FILE = "ccrx"; //$NON-NLS-1$
    public static final String CCRH_EXECUTABLE_FILE = "ccrh"; //$NON-NLS-1$
    // Three parallel groups of five option identifiers follow, for CCRL, CCRX and CCRH. Within a
    // group only the toolchain segment differs, and each group has the same five suffixes:
    // checkSourceByMisraC, misraDisplayRule, misraDisplayApply, misraDisplayIgnore and
    // misraDisplayFile.
    public static final String CCRL_COMPILER_OPTION_CHECKSOURCE_MISRA_C =
            "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.checkSourceByMisraC"; //$NON-NLS-1$
    public static final String CCRL_COMPILER_OPTION_MISRA_DISPLAY =
            "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayRule"; //$NON-NLS-1$
    public static final String CCRL_COMPILER_OPTION_MISRA_DISPLAY_APPLY =
            "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayApply"; //$NON-NLS-1$
    public static final String CCRL_COMPILER_OPTION_MISRA_DISPLAY_IGNORE =
            "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayIgnore"; //$NON-NLS-1$
    public static final String CCRL_COMPILER_OPTION_MISRA_DISPLAY_FILE =
            "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayFile"; //$NON-NLS-1$
    public static final String CCRX_COMPILER_OPTION_CHECKSOURCE_MISRA_C =
            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.checkSourceByMisraC"; //$NON-NLS-1$
    public static final String CCRX_COMPILER_OPTION_MISRA_DISPLAY =
            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayRule"; //$NON-NLS-1$
    public static final String CCRX_COMPILER_OPTION_MISRA_DISPLAY_APPLY =
            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayApply"; //$NON-NLS-1$
    public static final String CCRX_COMPILER_OPTION_MISRA_DISPLAY_IGNORE =
            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayIgnore"; //$NON-NLS-1$
    public static final String CCRX_COMPILER_OPTION_MISRA_DISPLAY_FILE =
            "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayFile"; //$NON-NLS-1$
    public static final String CCRH_COMPILER_OPTION_CHECKSOURCE_MISRA_C =
            "com.velrator.cdt.managedbuild.velrator.ccrh.compiler.option.checkSourceByMisraC"; //$NON-NLS-1$
    public static final String CCRH_COMPILER_OPTION_MISRA_DISPLAY =
            "com.velrator.cdt.managedbuild.velrator.ccrh.compiler.option.misraDisplayRule"; //$NON-NLS-1$
    public static final String CCRH_COMPILER_OPTION_MISRA_DISPLAY_APPLY =
            "com.velrator.cdt.managedbuild.velrator.ccrh.compiler.option.misraDisplayApply"; //$NON-NLS-1$
    public static final String CCRH_COMPILER_OPTION_MISRA_DISPLAY_IGNORE =
            "com.velrator.cdt.managedbuild.velrator.ccrh.compiler.option.misraDisplayIgnore"; //$NON-NLS-1$
    public static final String CCRH_COMPILER_OPTION_MISRA_DISPLAY_FILE =
            "com.velrator.cdt.managedbuild.velrator.ccrh.compiler.option.misraDisplayFile"; //$NON-NLS-1$
    // Each prefix ends in an equals sign so a value can be appended directly to form one argument.
    public static final String MISRA2004_ARGUMENT = "-misra2004="; //$NON-NLS-1$
    public static final String MISRA2012_ARGUMENT = "-misra2012="; //$NON-NLS-1$
    // These CCRH forms differ from the two above only by an X after the dash.
    public static final String CCRH_MISRA2004_ARGUMENT = "-Xmisra2004="; //$NON-NLS-1$
    public static final String CCRH_MISRA2012_ARGUMENT = "-Xmisra2012="; //$NON-NLS-1$
    // ALL, APPLY_SPEC, IGNORE_SPEC and APPLY_FILE are bare words, while APPLY_ARGUMENT and
    // IGNORE_ARGUMENT end in an equals sign, like the prefixes above.
    public static final String ALL = "all"; //$NON-NLS-1$
    public static final String APPLY_SPEC = "applySpec"; //$NON-NLS-1$
    public static final String APPLY_ARGUMENT = "apply="; //$NON-NLS-1$
    public static final String IGNORE_SPEC = "ignoreSpec"; //$NON-NLS-1$
    public static final String IGNORE_ARGUMENT = "ignore="; //$NON-NLS-1$
    public static final String APPLY_FILE = "applyAllFile"; //$NON-NLS-1$

    // Private so the class serves only as a holder of constants.
    private MisraCConstants() {
    }
}
