/*
 * Answers CCRX compiler settings for the MISRA-C check: the language standard for C and C++
 * sources, and the MISRA-C argument. The language methods find the Compiler tool through
 * getCompilerTool and map an enumerated option value to a short name. The MISRA-C path reads
 * options through the inherited getCompilerOption. It picks a rule-set prefix, then a display part
 * from the display-rule option and possibly one rule-list option.
 */
package com.velrator.tools.misrac.controllers;

import com.velrator.tools.misrac.Activator;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class CCRXOptionAccessor extends AbstractOptionAccessor {
    /**
     * These are the short names returned by the two language methods: ecpp or cpp for C++ sources,
     * c99 or c89 for C sources.
     */
    public static final String ECPP_LANG_OPTION = "ecpp"; //$NON-NLS-1$
    public static final String CPP_LANG_OPTION = "cpp"; //$NON-NLS-1$
    public static final String C99_LANG_OPTION = "c99"; //$NON-NLS-1$
    public static final String C89_LANG_OPTION = "c89"; //$NON-NLS-1$
    
    /**
     * These enumerated value ids are compared against the current value of the language options,
     * whose own ids are VELRATOR_COMPILER_OPTION_C and VELRATOR_COMPILER_OPTION_CPP_LANG.
     */
    private static final String VELRATOR_COMPILER_OPTION_C99 = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileC.c99"; //$NON-NLS-1$
    private static final String VELRATOR_COMPILER_OPTION_C = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileC"; //$NON-NLS-1$
    private static final String VELRATOR_COMPILER_OPTION_ECPP = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileCpp.ec"; //$NON-NLS-1$
    private static final String VELRATOR_COMPILER_OPTION_CPP = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileCpp.cpp"; //$NON-NLS-1$
    private static final String VELRATOR_COMPILER_OPTION_CPP_LANG = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.langFileCpp"; //$NON-NLS-1$

    public CCRXOptionAccessor(IConfiguration cfg) {
        super(cfg);
    }

    @Override
    public IOption getOptionBySuperClassId(String option, ITool[] tool, int j) {
        return tool[j].getOptionBySuperClassId(option);
    }

    /**
     * Returns the first filtered tool named Compiler, ignoring case, or null if there is none.
     * getOption in the base class instead keeps the last match when several tools share the name.
     */
    protected ITool getCompilerTool() {
        ITool[] tool = cfg.getFilteredTools();
        for(ITool element : tool)
        {
            if("Compiler".equalsIgnoreCase(element.getName())) //$NON-NLS-1$
            {
                return element;
            }
        }
        return null;
    }
    
    /**
     * Any value other than the c99 id maps to c89, including an unknown id. An absent Compiler
     * tool, or a BuildException, which is logged, gives an empty string.
     */
    @Override
    public String getLanguageOptionForCFile(){
        ITool compilerTool = getCompilerTool();
        if(compilerTool == null)
        {
            return ""; //$NON-NLS-1$
        }        
        try {
            String langOptionFromCompiler = compilerTool.getOptionBySuperClassId(VELRATOR_COMPILER_OPTION_C).getStringValue();
            String langOptionForCFile = C89_LANG_OPTION; // default
            if(VELRATOR_COMPILER_OPTION_C99.equalsIgnoreCase(langOptionFromCompiler)){
                langOptionForCFile = C99_LANG_OPTION;
            }
            return langOptionForCFile;
        } catch (BuildException e) {
            Activator.logError(e.getMessage(), e);
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Only the ec id maps to ecpp, and every other value of the C++ language option maps to cpp.
     * An absent Compiler tool or a logged BuildException gives an empty string.
     */
    @Override
    public String getLanguageOptionForCPPFile(){
        ITool compilerTool = getCompilerTool();
        if(compilerTool == null)
        {
            return ""; //$NON-NLS-1$
        }        
        try {
            String langOptionFromCompiler = compilerTool.getOptionBySuperClassId(VELRATOR_COMPILER_OPTION_CPP_LANG).getStringValue();
            String langOptionForCFile = CPP_LANG_OPTION; // default
            if(VELRATOR_COMPILER_OPTION_ECPP.equalsIgnoreCase(langOptionFromCompiler)){
                langOptionForCFile = ECPP_LANG_OPTION;
            }
            return langOptionForCFile;
        } catch (BuildException e) {
            Activator.logError(e.getMessage(), e);
        }
        return ""; //$NON-NLS-1$
    }
    
    /**
     * With no checkSourceByMisraC option the argument is empty. A value naming neither rule set
     * returns the display part alone. Example: misra2004 with display "all" gives
     * "-misra2004=all".
     */
    @Override
    public String getMisraCOptionFromSettingProjectFile() {
        StringBuilder misraCOptionFromCompiler = new StringBuilder(""); //$NON-NLS-1$
        String optionMisraC = getCompilerOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.checkSourceByMisraC"); //$NON-NLS-1$
        if (optionMisraC == null) {
            return ""; //$NON-NLS-1$
        }
        if (optionMisraC.contains(AbstractOptionAccessor.MISRA2004)) {
            misraCOptionFromCompiler.append("-misra2004="); //$NON-NLS-1$ 
        } else if (optionMisraC.contains(AbstractOptionAccessor.MISRA2012)) {
            // The builder is still empty here, so replacing it has the same effect as appending
            // the prefix.
            misraCOptionFromCompiler = new StringBuilder("-misra2012="); //$NON-NLS-1$
        }
        misraCOptionFromCompiler.append(getMisraCDisplayOption());
        return misraCOptionFromCompiler.toString();
    }

    /**
     * Checks in order for all, applySpec, ignoreSpec and applyAllFile. The first two list modes
     * put "apply=" or "ignore=" before the chosen list option's value, while applyAllFile appends
     * the file option's value bare. So applySpec with an apply list of "5.1" yields "apply=5.1".
     */
    private String getMisraCDisplayOption() {
        StringBuilder misraCOptionFromCompiler = new StringBuilder(""); //$NON-NLS-1$
        String optionApplyRuleFromFile = getCompilerOption("com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayRule"); //$NON-NLS-1$
        // A tool without the option gets its default, all. contains is case-sensitive, so
        // "applyAllFile" does not match "all" here.
        if (optionApplyRuleFromFile == null || optionApplyRuleFromFile.contains("all")) { //$NON-NLS-1$
            misraCOptionFromCompiler.append("all"); //$NON-NLS-1$
        } else {
            String optionListRuleGetFromFile = null;
            if (optionApplyRuleFromFile.contains("applySpec")) { //$NON-NLS-1$
                misraCOptionFromCompiler.append("apply="); //$NON-NLS-1$
                optionListRuleGetFromFile = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayApply"; //$NON-NLS-1$
            } else if (optionApplyRuleFromFile.contains("ignoreSpec")) { //$NON-NLS-1$
                misraCOptionFromCompiler.append("ignore="); //$NON-NLS-1$
                optionListRuleGetFromFile = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayIgnore"; //$NON-NLS-1$
            } else if (optionApplyRuleFromFile.contains("applyAllFile")) { //$NON-NLS-1$
                optionListRuleGetFromFile = "com.velrator.cdt.managedbuild.velrator.ccrx.compiler.option.misraDisplayFile"; //$NON-NLS-1$
            }
            // An unrecognised mode gives an empty display part, so the full argument is just the
            // rule-set prefix, such as "-misra2012=".
            if (optionListRuleGetFromFile == null) {
                return ""; //$NON-NLS-1$
            }
            String listRuleGetFromFile = getCompilerOption(optionListRuleGetFromFile);
            misraCOptionFromCompiler.append(listRuleGetFromFile);
        }
        return misraCOptionFromCompiler.toString();
    }
}
