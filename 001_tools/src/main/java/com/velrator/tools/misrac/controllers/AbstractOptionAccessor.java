/*
 * Reads build option values from a CDT managed-build configuration for the MISRA-C check. Each
 * compiler family's subclass supplies the option lookup, the language selection and the assembled
 * MISRA-C argument. getOption scans the configuration's filtered tools for the phase's tool and
 * asks the subclass hook for the option, and getCompilerOption fixes that phase to the Compiler
 * tool.
 */
package com.velrator.tools.misrac.controllers;

import com.velrator.tools.misrac.Activator;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public abstract class AbstractOptionAccessor {
    public static final String RULE_FILE = "ruleFile"; //$NON-NLS-1$
    public static final String IGNORE = "ignore"; //$NON-NLS-1$
    public static final String APPLY = "apply"; //$NON-NLS-1$
    
    /**
     * These names are matched as substrings of the checkSourceByMisraC option value, so any value
     * containing one selects that rule set.
     */
    public static final String MISRA2004 = "misra2004"; //$NON-NLS-1$
    public static final String MISRA2012 = "misra2012"; //$NON-NLS-1$

    
	protected IConfiguration cfg;
	
	public AbstractOptionAccessor(IConfiguration cfg) {
		this.cfg = cfg;
	}

	/**
	 * Each tool whose name matches phaseName, ignoring case, replaces the result, so with two
	 * matches the later one wins. No match, or a BuildException, which is logged, yields null.
	 */
	public String getOption(String option, String phaseName) {
        ITool[] tool = cfg.getFilteredTools();
        IOption returnOption = null;

        for (int j = 0; j < tool.length; j++) {
            if (tool[j].getName().equalsIgnoreCase(phaseName)) {
                returnOption = getOptionBySuperClassId(option, tool, j);
            }
        }

        try {
            if (returnOption == null) {
                return null;
            }
            return returnOption.getStringValue();
        } catch (BuildException e) {
            Activator.logError(e.toString(), e);
        }
        return null;
    }
	
	public String getCompilerOption(String option) {
        return getOption(option, "Compiler"); //$NON-NLS-1$
    }

	public abstract IOption getOptionBySuperClassId(String option, ITool[] tool, int j);
    public abstract String getLanguageOptionForCFile();
    public abstract String getLanguageOptionForCPPFile();
    public abstract String getMisraCOptionFromSettingProjectFile();
}
