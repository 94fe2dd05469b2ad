package com.velrator.tools.misrac.controllers;

import com.velrator.cdt.managedbuild.core.toolchain.ToolchainInfoStore;
import com.velrator.cdt.newtoolchainmanagement.IToolchainInstance;
import com.velrator.tools.misra.utilities.VelratorMisraUtilities;
import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class MisraCSettingController {

    private static final String SOURCE_CHECK_ONLY =   "-source_check_only";
    private static final String ENG_LOCALE_CMD    =   "-msg_lang=english";
    private static final String JAP_LOCALE_CMD    =   "-msg_lang=japanese";

    /**
     * CCRH takes its options in the -X prefixed form; CCRL uses the plain form.
     */
    private static final String CCRH_ENG_LOCALE_CMD    =   "-Xmsg_lang=english";
    private static final String CCRH_JAP_LOCALE_CMD    =   "-Xmsg_lang=japanese";

    /*
     * SaveToFileComboBox is enum, it contain 3 values:
     * EACH_SOURCE_FILE, NO_SAVE and ONE_FILE
     */
    public enum SaveToFileComboBox
    {
        EACH_SOURCE_FILE("Each source file"), 
        NO_SAVE("No save"), 
        ONE_FILE("One file");

        private final String text;

        private SaveToFileComboBox(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /*
     * OutputFormatComboBox is enum, it contain 2 values:
     * CSV_FILE and TXT_FILE
     */
    public enum OutputFormatComboBox
    {
        CSV_FILE("CSV Files (*.csv)"), 
        TXT_FILE("TXT Files (*.txt)");

        private final String text;

        private OutputFormatComboBox(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /*
     * CommandLine is enum, it contain all of tags can be used in the misra-c command line 
     */
    public enum CommandLine
    {
    	ALL("all"), 
        APPLY("apply="), 
        IGNORE("ignore="), 
        MISRA("misra"),
        MISRA2004 ("-misra2004="),
        MISRA2012 ("-misra2012="),
        CCRH_MISRA2004 ("-Xmisra2004="),
        CCRH_MISRA2012 ("-Xmisra2012="),
        REQUIRED_ADD("required_add="),
        REQUIRED_REMOVE("required_remove=");

        private final String text;

        private CommandLine(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /*
     * ApplyRuleComboBox is enum, it contain the texts of the apply rule choices
     */
    public enum ApplyRuleComboBox
    {
        APPLY_ALL_RULES("Apply all rules"), 
        APPLY_ALL_RULES_IN_SPECIFIED_FILE("Apply all rules in specified file"),
        APPLY_SPECIFIED_RULES("Apply specified rules"), 
        EXCLUSION_REQUIRED_RULE(" exclusion required rule"),
        IGNORE_SPECIFIED_RULES("Ignore specified rules"),
        REQUIRED_RULE("required rule");

        private final String text;

        private ApplyRuleComboBox(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    
	// pattern to get string value from ccrx compiler's option '-include' 
    private static final Pattern CCRX_INCLUDE_OP_PATTERN = Pattern.compile("\\s(?<Option>-include=)(?<Value>\".*?\"|\\S*)");
    
    // pattern to get string value from ccrl compiler's option '-I' 
    private static final Pattern CCRL_INCLUDE_OP_PATTERN = Pattern
            .compile("\\s(?<Option>-I)\\s(?<Value>\".*?\"|\\S*)");
    
    // pattern to get string value from ccrh compiler's option '-I' 
    private static final Pattern CCRH_INCLUDE_OP_PATTERN = Pattern
            .compile("\\s(?<Option>-I)(?<Value>\".*?\")\\s");

    // singleton
    private static MisraCSettingController instance = null;

    private MisraCSettingController() {

    }

    /**
     * This is a lazily created singleton; synchronizing keeps concurrent first calls from creating
     * two instances.
     */
    public static synchronized MisraCSettingController getInstance() {
        if (instance == null) {
            instance = new MisraCSettingController();
        }
        return instance;
    }

    public List<String> getArguments(IResource resource) throws CoreException {
        SettingOptionBuilder	settingOption = getSettings(resource.getProject());
        String args;
        // The misra option comes either from the compiler's own settings or from this plugin's
        // settings page, never from both.
        if (settingOption.isUseCompilerPageSetting()) {
            args = getArgsDependOnCompiler(resource);
        } else {
            args = makeMisraCCommandlineBaseOnPluginSetting(resource, settingOption);
        }
        
        List<String>  result = new ArrayList<>();
        // A null or empty misra argument also gives an empty list.
        if(args != null && !args.isEmpty()) {
        	// An invalid language combination gives an empty list, never null, so nothing is run.
        	if(!isValidLangOption(resource, args)) {
        		return result;
        	}
        	// Arguments are joined with tabs, not spaces, because a quoted include path may
        	// contain spaces and must stay one argument when split at line 179. String.split drops
        	// trailing empty strings, so an empty include option adds no argument.
        	args += "\t" + getIncludeFolderOption(resource);
        	
        	String toolchainPath = getToolChainBinaryPath(resource);
        	// if toolchainPath is empty, it means there are some problems, can not execute toolchain
        	if(!toolchainPath.isEmpty()) {
        		// Argument order is fixed: the compiler binary first, then the CPU option (if any), the
        		// misra and include options, the message language, and -source_check_only last.
        		result.add(toolchainPath);
        		String cpu = getCPUCategory(resource);
        		if(!cpu.isEmpty()) {
        			result.add(cpu);
        		}
        		
        		String[] otherOptions = args.split("\t");
        		for(String op: otherOptions) {
        			result.add(op.trim());
        		}
        		
    			String msglang = getMsgLang(resource);
    			if(!msglang.isBlank()) {
    				result.add(msglang);
    			}
    			
        		result.add(SOURCE_CHECK_ONLY);
        	}
        }       

        return result;
    }
    
    /**
     * get msglang option based on the current locale.
     * @param resource, for getting active toolchain name
     * @return the english message language option of CCRL or CCRH if the current locale is not japanese,
     * the japanese message language option if the current locale is japanese,
     * and empty string for other toolchains
     */
    private String getMsgLang(IResource resource) {
    	String msgLang = "";
    	String toolChain = getActiveToolchain(resource);
    	// Toolchains are recognised by the prefix of the builder's base id, so derived builder ids
    	// still match.
    	if(toolChain.startsWith("com.velrator.cdt.managedbuild.velrator.ccrl")) {
        	Locale currentLocale = Locale.getDefault();
        	// Only the language is compared, not the region: ja_JP selects Japanese, and every
        	// other language selects English.
        	if (Locale.JAPANESE.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())) {
        		msgLang = JAP_LOCALE_CMD;
        	} else {
        		msgLang = ENG_LOCALE_CMD;
        	}
    	}else if(toolChain.startsWith("com.velrator.cdt.managedbuild.velrator.ccrh")) {
        	Locale currentLocale = Locale.getDefault();
        	if (Locale.JAPANESE.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())) {
        		msgLang = CCRH_JAP_LOCALE_CMD;
        	} else {
        		msgLang = CCRH_ENG_LOCALE_CMD;
        	}
    	}
		return msgLang;
    }
    
    /**
     * the current selected toolchain name of the configuration at the time that <code>IResource</code> is linked to
     * @param resource, toolchain name is got from this 
     * @return the current selected toolchain name
     */
    private String getActiveToolchain(IResource resource) {
    	String activeToolChain = "";
    	try {
            // Any exception here is logged and gives an empty id, which matches none of the
            // toolchain prefixes, so callers fall through to their default branch.
            IConfiguration config = ManagedBuildManager.getBuildInfo(resource).getDefaultConfiguration();
            if(config!=null) {
                IBuilder buider = config.getBuilder();
                if(buider!=null) {
                    // Get the active toolCHain name
                    activeToolChain = buider.getBaseId();
                }    
            }
        } catch (Exception e) {
        	Activator.logError(e.getMessage(), e);
        }
    	return activeToolChain;
    }
    
    /**
     * get CPU Category. the isa (-isa=x) for RX; cpu(-cpu=x for RL78 and RH) option
     * 
     * @param resource
     *            Project
     * @return A CPU Category
     */
    public String getCPUCategory(IResource resource) {
        String architecture = "";
        String option = getAllOptionsFromCompiler(resource.getProject());
        String[] options = null;
        if(option != null) {
            // Splitting on "-" also cuts inside values that contain hyphens. The first fragment
            // that contains "isa" or "cpu" anywhere is taken; for example " -isa=rxv2
            // -misra2012=all" gives "-isa=rxv2".
            options = option.split("-");
        }
        if(options != null ) {
	        for (String string : options) {
	            if (string.contains("isa") || string.contains("cpu")) {
	                architecture = "-" + string.trim();
	                break;
	            }
	        }
        }
        return architecture;
    }

    /**
     * get toolchain binary path of selected toolchain in <code>IResource</code> 
     * @param resource, toolchain name and path to get the toolchain binary path is retrieved from this.
     * @return 	
     * <strong>ccrx path</strong>, if the current selected toolchain is CCRX <br>
     * <strong>ccrl path</strong>, if the current selected toolchain is CCRL <br>
     * <strong>ccrh path</strong>, if the current selected toolchain is CCRH <br>
     * and empty string if the current selected toolchain is different than CCRX and CCRL and CCRH or toolchain path can not be created  
     */
    public String getToolChainBinaryPath(IResource resource) {
        String toolchainBinaryPath = "";
        try {
        	IManagedBuildInfo info = 
        			ManagedBuildManager.getBuildInfo(resource);
        	IConfiguration config = info != null ? info.getDefaultConfiguration() : null;
        	// The toolchain info is looked up twice. Only a non-null result leads to a path; any
        	// other toolchain id leaves the path empty.
        	if(config != null && ToolchainInfoStore.getToolchainInfo(config) != null) {
	            String toolchainName = getActiveToolchain(resource);
	            IToolchainInstance toolchainInfo = ToolchainInfoStore.getToolchainInfo(config);
	            String toolchainBinPath;
	            if (toolchainInfo != null) {
	                // The bin folder is appended as a path segment: "C:/tc" becomes "C:/tc/bin/ccrx".
	                toolchainBinPath = toolchainInfo.getPath().append("bin").toString() + "/";
	                if (toolchainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrx")) {
	                    toolchainBinaryPath = toolchainBinPath.concat("ccrx");
	                } else if (toolchainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrl")) {
	                    toolchainBinaryPath = toolchainBinPath.concat("ccrl");
	                } else if (toolchainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrh")) {
	                    toolchainBinaryPath = toolchainBinPath.concat("ccrh");
	                }
	            }
        	}
        } catch (Exception e) {
        	Activator.logError("Cannot get toolchain", e);
        }

        return toolchainBinaryPath;
    }

    /**
     * Get misraC argument based on the compiler page setting
     * @param resource
     *            Project
     * @return a string value
     */
    public String getArgsDependOnCompiler(IResource resource) {
        String args = getMisraArgFromOption(resource);
        // The project setting file is consulted only when the compiler flags contain no misra
        // option.
        if((args == null) || (args.isEmpty())) {
            args = getMisraArgFromFile(resource);
        }
        return args;
    }

    /**
     * Get all options of Compiler based on a resource
     *
     * @param resource
     * @return the command flags of the Compiler tool, or null if there is none
     */
    private String getAllOptionsFromCompiler(IResource resource) {
        try {
            IConfiguration currentConfig = getConfigurationOfResource(resource);
            ITool[] tools = currentConfig.getFilteredTools();
            ITool tool = null;
            for (ITool candidate : tools) {
                // The tool is found by its display name, and the first tool named "Compiler" wins.
                // If there is none, or any step throws, the result is null.
                if ("Compiler".equals(candidate.getName())) {
                    tool = candidate;
                    break;
                }
            }

            if (tool != null) {
                return tool.getToolCommandFlagsString(null, null);
            }
        } catch (Exception e) {
        	Activator.logError(e.toString(), e);
        }

        return null;
    }

    /**
     * Get misraC option of misra2004 or misra2012 from option of Compiler
     * @param resource
     * @return String misraC option
     */
    public String getMisraArgFromOption(IResource resource) {
    	String misraCOption = "";
        String option = getAllOptionsFromCompiler(resource.getProject());
        String[] options = null;
        if(option != null) {
            options = option.split("\\s+(?=-)");
        }
        if(options != null ) {
	        for (String string : options) {
	            if (string.startsWith("-misra") || string.startsWith("-Xmisra")) {
	                // Each fragment starts at an option's hyphen, so " -misra2012=all -I x" yields
	                // "-misra2012=all". The last fragment may keep trailing whitespace; getArguments
	                // trims each argument later.
	                misraCOption = string;
	                break;
	            }
	        }
        }
        return misraCOption;
    }

    /**
     * Get a string value including option and value of compiler's options.
     * 
     * @param resource
     *            Project
     * @return string value or empty string
     */
    private String getIncludeFolderOption(IResource resource) {
        String includedFolder = "";

        String option = getAllOptionsFromCompiler(resource.getProject());
        if (option != null) {
        	String toolChainId = getActiveToolchain(resource);
    		Matcher matcher = null;
        	boolean isChangedSingleQuote = false;
        	if (toolChainId.startsWith("com.velrator.cdt.managedbuild.velrator.ccrx")) {
                matcher = CCRX_INCLUDE_OP_PATTERN.matcher(option);
                isChangedSingleQuote = true;
            } else if (toolChainId.startsWith("com.velrator.cdt.managedbuild.velrator.ccrl")) {
                matcher = CCRL_INCLUDE_OP_PATTERN.matcher(option);
            } else if (toolChainId.startsWith("com.velrator.cdt.managedbuild.velrator.ccrh")) {
                matcher = CCRH_INCLUDE_OP_PATTERN.matcher(option);
            }        	

    		// Only the first include option found is passed on. An unknown toolchain leaves
    		// matcher null and gives an empty string.
    		if(matcher != null && matcher.find()) {
    			includedFolder = matcher.group("Option") + matcher.group("Value");
        	}

        	// Only the CCRX form is rewritten, and only when the matched text contains a space:
        	// -include="C:/my dir" becomes -include='C:/my dir'; a value without spaces keeps its
        	// double quotes.
        	if(isChangedSingleQuote && includedFolder.contains(" ")) {
        		includedFolder = includedFolder.replace('"', '\'');
        	}

        }

        return includedFolder;
    }

    /**
     * Get misraC argument from a configuration file
     * @param resource
     *            Project
     * @return string value
     */
    private String getMisraArgFromFile(IResource resource) {
        IConfiguration cfg = getConfigurationOfResource(resource);
        String toolChainName = getActiveToolchain(resource);

        AbstractOptionAccessor accessor = null;
        if (toolChainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrx")) {
            accessor = new CCRXOptionAccessor(cfg);

        } else if (toolChainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrl")) {
            accessor = new CCRLOptionAccessor(cfg);
        } else if (toolChainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrh")) {
        	accessor = new CCRHOptionAccessor(cfg);
        }

        if (accessor != null) {
        	return accessor.getMisraCOptionFromSettingProjectFile();
        }

        return "";
    }

    /**
     * Get configuration based on a resource.
     * 
     * @param resource
     *            Project
     * @return IConfiguration object
     */
    private IConfiguration getConfigurationOfResource(IResource resource) {
        ICConfigurationDescription ccd = null;
        try {
            ICProjectDescription cpd = CCorePlugin.getDefault().getProjectDescription(resource.getProject());
            ccd = cpd.getActiveConfiguration();
        } catch (Exception e) {
        	Activator.logError(e.getMessage(), e);
        }

        // If the project description cannot be read, the error is logged and a null description is
        // passed on.
        return ManagedBuildManager.getConfigurationForDescription(ccd);
    }

    
    /**
     * Check the misraC setting compatible with language option or not
     * 
     * @param resource
     *            Project
     * @return if language option is valid, will return true, otherwise return false
     */
    public boolean isValidLangOption(IResource resource, String argument) {
        IConfiguration cfg = getConfigurationOfResource(resource);
        String toolchain = getActiveToolchain(resource);
        if (toolchain.startsWith("com.velrator.cdt.managedbuild.velrator.ccrx")) {
            CCRXOptionAccessor accessorLang = new CCRXOptionAccessor(cfg);
            // On CCRX, a misra2004 argument together with the C99 language option for C files
            // makes the check invalid. The test is a substring match on the whole argument string.
            if (argument.contains("misra2004") && "c99".equalsIgnoreCase(accessorLang.getLanguageOptionForCFile())) {
                return false;

            }
        }

        return true;
    }

    /*
     * converts a value saved in the project settings
     * into the text that is shown in the setting page.
     * returns null if the value is not known.
     */
    public String keyIsLoaded(String string) {
        // Matching ignores case. SaveToFile, OutputFormat and ApplyRule values share one lookup,
        // so their texts must stay distinct from each other.
        String key = null;
        if (SaveToFileComboBox.NO_SAVE.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_NoSave;
        } else if (SaveToFileComboBox.ONE_FILE.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_OneFile;
        } else if (SaveToFileComboBox.EACH_SOURCE_FILE.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_EachSourceFile;
        } else if (OutputFormatComboBox.TXT_FILE.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_TXTFiles;
        } else if (OutputFormatComboBox.CSV_FILE.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_CSVFiles;
        } else if (ApplyRuleComboBox.APPLY_ALL_RULES.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_ApplyAllRules;
        } else if (ApplyRuleComboBox.APPLY_ALL_RULES_IN_SPECIFIED_FILE.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_ApplyAllRulesInTheSpecifiedFile;
        } else if (ApplyRuleComboBox.APPLY_SPECIFIED_RULES.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_ApplySpecifiedRules;
        } else if (ApplyRuleComboBox.IGNORE_SPECIFIED_RULES.toString().equalsIgnoreCase(string)) {
            key = Messages.MisraCPropertyPage_IgnoreSpecifiedRules;
        }

        return key;
    }

    /*
     * converts a text shown in the setting page
     * into the value that is saved in the project settings.
     * returns null if the text is not known.
     */
    public String keyIsSaved(String string) {
        String key = null;
        if (Messages.MisraCPropertyPage_NoSave.equalsIgnoreCase(string)) {
            key = SaveToFileComboBox.NO_SAVE.toString();
        } else if (Messages.MisraCPropertyPage_OneFile.equalsIgnoreCase(string)) {
            key = SaveToFileComboBox.ONE_FILE.toString();
        } else if (Messages.MisraCPropertyPage_EachSourceFile.equalsIgnoreCase(string)) {
            key = SaveToFileComboBox.EACH_SOURCE_FILE.toString();
        } else if (Messages.MisraCPropertyPage_TXTFiles.equalsIgnoreCase(string)) {
            key = OutputFormatComboBox.TXT_FILE.toString();
        } else if (Messages.MisraCPropertyPage_CSVFiles.equalsIgnoreCase(string)) {
            key = OutputFormatComboBox.CSV_FILE.toString();
        } else if (Messages.MisraCPropertyPage_ApplyAllRules.equalsIgnoreCase(string)) {
            key = ApplyRuleComboBox.APPLY_ALL_RULES.toString();
        } else if (Messages.MisraCPropertyPage_ApplyAllRulesInTheSpecifiedFile.equalsIgnoreCase(string)) {
            key = ApplyRuleComboBox.APPLY_ALL_RULES_IN_SPECIFIED_FILE.toString();
        } else if (Messages.MisraCPropertyPage_ApplySpecifiedRules.equalsIgnoreCase(string)) {
            key = ApplyRuleComboBox.APPLY_SPECIFIED_RULES.toString();
        } else if (Messages.MisraCPropertyPage_IgnoreSpecifiedRules.equalsIgnoreCase(string)) {
            key = ApplyRuleComboBox.IGNORE_SPECIFIED_RULES.toString();
        }

        return key;
    }

    public void saveSettings(IResource resource, SettingOptionBuilder settingOption) {
    	if(resource != null) {
            IProject project = resource.getProject();
        	if(project != null) {
	            VelratorMisraUtilities.setNodeValue(project, "isMisracRuleCheck", settingOption.getIsMisraCRuleCheck());
	            VelratorMisraUtilities.setNodeValue(project, "isUseCompilerSetting", settingOption.getIsUseCompilerPageSetting());
	            VelratorMisraUtilities.setNodeValue(project, "misra2004", settingOption.getIsMisraC2004());
	            VelratorMisraUtilities.setNodeValue(project, "misra2012", settingOption.getIsMisraC2012());
	            // The canonical enum texts are stored rather than the UI texts, so saved settings
	            // do not depend on the display language. A UI text that is not recognised is
	            // stored as null.
	            VelratorMisraUtilities.setNodeValue(project, "saveToFile", keyIsSaved(settingOption.getSaveToFile()));
	            VelratorMisraUtilities.setNodeValue(project, "outputFormat", keyIsSaved(settingOption.getOutputFormat()));
	            VelratorMisraUtilities.setNodeValue(project, "applyRule", keyIsSaved(settingOption.getApplyRule()));
	            VelratorMisraUtilities.setNodeValue(project, "ruleNumberDescriptionFile", settingOption.getRuleNumberDescriptionFile());
	            VelratorMisraUtilities.setNodeValue(project, "ruleNumber", settingOption.getRuleNumber());
	            VelratorMisraUtilities.setNodeValue(project, "exclusionRuleNumber", settingOption.getExclusionRuleNumber());
        	}
    	}
    }

    // get arguments based on setting UI
    private String makeMisraCCommandlineBaseOnPluginSetting(IResource resource, SettingOptionBuilder settingOption) {
        StringBuilder commandLine = new StringBuilder();
        String toolChainName = getActiveToolchain(resource);

        // choose the misra option prefix by the active toolchain
        if (toolChainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrx")
                || toolChainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrl")) {
	        // When MISRA-C 2004 is not selected, 2012 is used. The misra2012 flag itself is not
	        // read here.
	        if (settingOption.isMisraC2004()) {
	            commandLine.append(CommandLine.MISRA2004.toString());
	        }
	        else {
	            commandLine.append(CommandLine.MISRA2012.toString());
	        }
        }
        else if (toolChainName.startsWith("com.velrator.cdt.managedbuild.velrator.ccrh")) {
        	if (settingOption.isMisraC2004()) {
	            commandLine.append(CommandLine.CCRH_MISRA2004.toString());
	        }
	        else {
	            commandLine.append(CommandLine.CCRH_MISRA2012.toString());
	        }
        }

        // Get Apply All Rules section
        if (settingOption.getApplyRule().equalsIgnoreCase(Messages.MisraCPropertyPage_ApplyAllRules)) {
            // For example, on CCRX this gives "-misra2012=all". The rule part is appended directly
            // after the prefix chosen above.
            commandLine.append(CommandLine.ALL.toString());
        }

        // Get Apply Specified Rules section
        else if (settingOption.getApplyRule().equalsIgnoreCase(Messages.MisraCPropertyPage_ApplySpecifiedRules)) {
            // This gives "<prefix>apply=<ruleNumber>", for example "-Xmisra2004=apply=" followed
            // by the rule numbers on CCRH.
            commandLine.append(CommandLine.APPLY.toString()).append(settingOption.getRuleNumber());
        }

        // Get Ignore Specified Rules section
        else if (settingOption.getApplyRule().equalsIgnoreCase(Messages.MisraCPropertyPage_IgnoreSpecifiedRules)) {
            commandLine.append(CommandLine.IGNORE.toString()).append(settingOption.getExclusionRuleNumber());
        }
        else if (settingOption.getApplyRule()
                .equalsIgnoreCase(Messages.MisraCPropertyPage_ApplyAllRulesInTheSpecifiedFile)) {
            // The description file value is appended directly after the prefix, with no tag in
            // between.
            commandLine.append(settingOption.getRuleNumberDescriptionFile());
        }

        return commandLine.toString();
    }

    /**
     * Without a resource or project, this returns a builder with nothing set.
     */
    public SettingOptionBuilder getSettings(IResource resource) {
    	SettingOptionBuilder	optionBuilder = new SettingOptionBuilder();
    	if(resource != null) {
	        IProject proj = resource.getProject();
	        if(proj != null) {
	        	optionBuilder.isMisraCRuleCheck(VelratorMisraUtilities.getNodeValue(proj, "isMisracRuleCheck"));
	        	optionBuilder.isUseCompilerPageSetting(VelratorMisraUtilities.getNodeValue(proj, "isUseCompilerSetting"));
	        	optionBuilder.isMisraC2004(VelratorMisraUtilities.getNodeValue(proj, "misra2004"));
	        	optionBuilder.isMisraC2012(VelratorMisraUtilities.getNodeValue(proj, "misra2012"));
	        	// Stored values are turned back into UI texts, so unknown or missing values become
	        	// null in the builder.
	        	optionBuilder.saveToFile(keyIsLoaded(VelratorMisraUtilities.getNodeValue(proj, "saveToFile")));
	        	optionBuilder.outputFormat(keyIsLoaded(VelratorMisraUtilities.getNodeValue(proj, "outputFormat")));
	        	optionBuilder.applyRule(keyIsLoaded(VelratorMisraUtilities.getNodeValue(proj, "applyRule")));
	        	optionBuilder.ruleNumberDescriptionFile(VelratorMisraUtilities.getNodeValue(proj, "ruleNumberDescriptionFile"));
	        	optionBuilder.ruleNumber(VelratorMisraUtilities.getNodeValue(proj, "ruleNumber"));
	        	optionBuilder.exclusionRuleNumber(VelratorMisraUtilities.getNodeValue(proj, "exclusionRuleNumber"));
	        }
    	}
    	return optionBuilder;
    }
}
