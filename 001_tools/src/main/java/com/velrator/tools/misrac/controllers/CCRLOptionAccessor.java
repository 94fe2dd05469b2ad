/*
 * Builds the MISRA-C compiler argument for the CCRL compiler from its project settings.
 * getMisraCOptionFromSettingProjectFile reads the checkSourceByMisraC option to choose a
 * "-misra2004=" or "-misra2012=" prefix. It then appends the display part that
 * getMisraCDisplayOption builds from the display-rule option and, for a list mode, one rule-list
 * option, all fetched through the inherited getCompilerOption. Option lookup delegates to the
 * tool, and both language options are empty.
 */
package com.velrator.tools.misrac.controllers;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class CCRLOptionAccessor extends AbstractOptionAccessor {
    
    public CCRLOptionAccessor(IConfiguration cfg) {
        super(cfg);
    }

    @Override
    public IOption getOptionBySuperClassId(String option, ITool[] tool, int j) {
        return tool[j].getOptionBySuperClassId(option);
    }

    @Override
    public String getLanguageOptionForCFile() {
        return ""; //$NON-NLS-1$
    }

    @Override
    public String getLanguageOptionForCPPFile() {
        return ""; //$NON-NLS-1$
    }

    /**
     * A missing checkSourceByMisraC option makes the whole argument empty. A value containing
     * neither rule-set name leaves out the prefix, and the display part is returned alone.
     * Example: a misra2004 value with display "all" gives "-misra2004=all".
     */
    @Override
    public String getMisraCOptionFromSettingProjectFile() {
        StringBuilder misraCOptionFromCompiler = new StringBuilder(""); //$NON-NLS-1$        
        String optionRLCMisraC = getCompilerOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.checkSourceByMisraC"); //$NON-NLS-1$
        if (optionRLCMisraC == null) {
            return ""; //$NON-NLS-1$
        }
        if (optionRLCMisraC.contains(AbstractOptionAccessor.MISRA2004)) {
            misraCOptionFromCompiler.append("-misra2004="); //$NON-NLS-1$ 
        } else if (optionRLCMisraC.contains(AbstractOptionAccessor.MISRA2012)) {
            misraCOptionFromCompiler.append("-misra2012="); //$NON-NLS-1$
        }
        misraCOptionFromCompiler.append(getMisraCDisplayOption());
        return misraCOptionFromCompiler.toString();
    }

    /**
     * Modes are checked as all, then applySpec, ignoreSpec and applyAllFile. The two Spec modes
     * prefix the chosen list with "apply=" or "ignore=", whereas applyAllFile appends the file
     * option's value bare. Example: applySpec with an apply list of "5.1,8.2" yields
     * "apply=5.1,8.2".
     */
    private String getMisraCDisplayOption() {
        StringBuilder misraCOptionFromCompiler = new StringBuilder(""); //$NON-NLS-1$
        String optionApplyRuleFromFile = getCompilerOption("com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayRule"); //$NON-NLS-1$
        // A tool without the option gets its default, all. contains is case-sensitive, so
        // "applyAllFile" does not match "all" here.
        if (optionApplyRuleFromFile == null || optionApplyRuleFromFile.contains("all")) { //$NON-NLS-1$
            misraCOptionFromCompiler.append("all"); //$NON-NLS-1$
        } else {
            String optionListRuleGetFromFile = null;
            if (optionApplyRuleFromFile.contains("applySpec")) { //$NON-NLS-1$
                misraCOptionFromCompiler.append("apply="); //$NON-NLS-1$
                optionListRuleGetFromFile = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayApply"; //$NON-NLS-1$
            } else if (optionApplyRuleFromFile.contains("ignoreSpec")) { //$NON-NLS-1$
                misraCOptionFromCompiler.append("ignore="); //$NON-NLS-1$
                optionListRuleGetFromFile = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayIgnore"; //$NON-NLS-1$
            } else if (optionApplyRuleFromFile.contains("applyAllFile")) { //$NON-NLS-1$
                optionListRuleGetFromFile = "com.velrator.cdt.managedbuild.velrator.ccrl.compiler.option.misraDisplayFile"; //$NON-NLS-1$
            }
            // An unrecognised mode yields an empty display part, leaving the caller's argument as
            // only the rule-set prefix.
            if (optionListRuleGetFromFile == null) {
                return ""; //$NON-NLS-1$
            }
            String listRuleGetFromFile = getCompilerOption(optionListRuleGetFromFile);
            misraCOptionFromCompiler.append(listRuleGetFromFile);
        }
        return misraCOptionFromCompiler.toString();
    }

}
