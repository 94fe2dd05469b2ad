/*
 * Turns the pin choices of the modules a user added into pin-setting output for a project.
 * analysePinFunctions must run first: it copies each module's peripheral, channel and pin
 * selections into setting objects and sorts each module by its file-template pattern into a
 * type-one or type-two summary. It also fills the counters, the template list and the category
 * strings that install reads later. install then rewrites each type-one module's reference header
 * macros. For type-two modules it renders FreeMarker templates, fed the summary as XML, into the
 * r_pincfg folder and adds that folder to the C include paths. uninstall removes the include path
 * and the folder.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.cdt.managedbuild.core.toolchain.ToolchainInfoStore;
import com.velrator.tools.conflictschecker.model.IModulePeripheralChannelInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralPinInfo;
import com.velrator.tools.fitconfigurator.database.FitSummary;
import com.velrator.tools.fitconfigurator.database.Macro;
import com.velrator.tools.fitconfigurator.database.MacroParser;
import com.velrator.tools.fitconfigurator.database.NodeModel;
import com.velrator.tools.fitconfigurator.database.RefInfo;
import com.velrator.tools.fitconfigurator.database.SettingChannelInfo;
import com.velrator.tools.fitconfigurator.database.SettingMacroInfo;
import com.velrator.tools.fitconfigurator.database.SettingModuleInfo;
import com.velrator.tools.fitconfigurator.database.SettingPeripheralInfo;
import com.velrator.tools.fitconfigurator.database.SettingPinInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PinInfo;
import com.velrator.tools.fitconfigurator.model.FileDescriptorObject;
import com.velrator.tools.fitconfigurator.utils.PartNumberReader;
import com.velrator.tools.fitconfigurator.views.FITView;
import com.velrator.tools.fitconfigurator.views.FilterComponent;
import com.sun.xml.bind.v2.ContextFactory;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.Version;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.InputSource;

/***********************************************************************************************************************
 * File Name    : PinGenerator.java
 * Description  : The class generates code for pin.This class is a download of all modules with non-empty
 *                set of pin available.
 ***********************************************************************************************************************/

public class PinGenerator extends Generator {

	/**
	 * Singleton holder; stop() clears it, so the next getInstance builds a fresh object with empty
	 * summaries, lists and a new FreeMarker configuration.
	 */
	private static PinGenerator instance ;
	private final String FLAG_UNUSED = "UNUSED";
	private final String FLAG_USED = "USED";

	private final String OUTPUT_C_FILENAME = "r_pinset.c";
	private final String OUTPUT_H_FILENAME = "r_pinset.h";
	
	private final String OUTPUT_C_TEMPLATE_TYPE2 = "r_pinset_type2.ftl";
	private final String OUTPUT_H_TEMPLATE_TYPE2 = "r_pinset_type2_h.ftl";
	private final String OUTPUT_IODEFINE = "platform.h";
	private final String OUTPUT_FILENAME = "r_pinset";
	public final String OUTPUT_DIRECTORY = "r_pincfg"; 
	public final String OUTPUT_DIRECTORY_TYPE1 = "r_config";
	
	private Configuration cfg;
	private final static String RXC = "RXC";
	/**
	 * The view and its filter are captured once at construction; filter.packageDB is where
	 * analysePinFunctions looks up each added module.
	 */
	private FITView view = FITView.getInstance();
	private FilterComponent filter = view.filterComponent;
	private FitSummary fitsummaryType1;
	private FitSummary fitsummaryType2;
	
    /**
     * Per-module tally of used pin functions, reset for each module with pins, raised by
     * peripheralValueMapping and channelValueMapping, then added to the type-one or type-two total
     * by pinTypeHandler.
     */
    private int pinFunctionCount;
    
    public int pinFunctionCountType1;
    public int pinFunctionCountType2;
    /**
     * Names of the templates install renders; addToOutputList keeps each name at most once, so
     * several type-two modules still give one C and one header file.
     */
    private List<String> outputList;
    /**
     * Output paths written by the latest install; before writing, install moves the previous run's
     * paths into oldPinFileList.
     */
    private List<String> pinFileList =  new ArrayList<String>();
    private List<String> oldPinFileList =  new ArrayList<String>();
    /**
     * Category strings passed to the templates as tags: concatenated "_name_" tokens for each
     * template kind, and plain module names for multi-API modules.
     */
    private String peripheralTemp;
    private String analogTemp;
    private String interruptTemp;
    private String multiAPITemp;
    
    private PinGenerator(){
       
    }

    public static PinGenerator getInstance(){
        if(instance == null){
            instance = new PinGenerator();
        }
        return instance;
    }
    
    public static void stop()
    {
        instance = null;
    }
    

	/**
	 * This method iterates through all added modules to differentiate user modified pin settings.
	 * @param addedModuleIndex
	 * @return true if any type 2 pin function is used
	 */
	public boolean analysePinFunctions(List<Integer> addedModuleIndex){
	
	    // All shared state is rebuilt on each call, so modules analysed by an earlier call never
	    // leak into the next install.
	    fitsummaryType1=new FitSummary();
	    fitsummaryType2=new FitSummary();
	    pinFunctionCountType1=0;
	    pinFunctionCountType2=0;
		outputList=new ArrayList<String> ();
	    peripheralTemp="";
	    analogTemp="";
	    interruptTemp="";
	    multiAPITemp="";
	    // Wraps each module name in underscores, e.g. "UART" then "SPI" in the same category build
	    // "_UART__SPI_", so a template can look for a whole "_NAME_" token.
	    String strFormat = "_%s_";
	    StringBuilder peripheralStr=new StringBuilder();
	    StringBuilder analogStr=new StringBuilder();
	    StringBuilder interruptStr=new StringBuilder();
	    try{
	        for(int i=0; i < addedModuleIndex.size(); i++){		
	            // An exception for any module, such as a failed cast below, ends the loop through
	            // the outer catch. Modules already handled stay in the summaries, but the three
	            // category strings are then left empty.
	            RefInfo moduleInfo = filter.packageDB.getPackageInfo(addedModuleIndex.get(i));
				
				//we are interested only in modules which have pins available to be configured i.e. pin set
				if(moduleInfo.mdfInfo != null && moduleInfo.mdfInfo.child.size() > 0){
				    //reset the pinFunctionCount
				    pinFunctionCount=0;
				    NodeModel data = moduleInfo.mdfInfo.getData();
					
					SettingModuleInfo mSettingModuleInfo = new SettingModuleInfo();
					List<IModulePeripheralInfo> pInfos = ((ModuleInfo)data).getPeripheralInfo();
	                // Must run before pinTypeHandler, since it fills the peripherals and sets
	                // pinFunctionCount, which pinTypeHandler then adds to a type total.
	                peripheralValueMapping(pInfos, mSettingModuleInfo.getPeripherals());
	                mSettingModuleInfo.setModuleName(moduleInfo.name);
	                mSettingModuleInfo.setModuleVersion(moduleInfo.version);
	                mSettingModuleInfo.setTemplatePath(((ModuleInfo) data).getFileTemplatePath());
                    String pattern = ((ModuleInfo)data).getFileTemplate();
                    pinTypeHandler(pattern,mSettingModuleInfo,moduleInfo.name,strFormat,peripheralStr,analogStr, interruptStr);

				}
			}// end of for loop
	 
	       peripheralTemp=peripheralStr.toString();
	       analogTemp=analogStr.toString();
	       interruptTemp=interruptStr.toString();
	       
	    	}
		catch (Exception e) {
			e.printStackTrace();

		}
	    
	   
	    // Only used type-two pins count here: a type-two module with nothing selected is still
	    // added to its summary and to outputList but does not make this true.
	    if(pinFunctionCountType2!=0){
	        return true;
	    }else{
	        return false;
	    }

	}
	
   /**
    * Adds the C template first and the header template second, so install writes r_pinset.c before
    * r_pinset.h.
    */
   private void addToOutputList(){
        if(!outputList.contains(OUTPUT_C_TEMPLATE_TYPE2))
        outputList.add(OUTPUT_C_TEMPLATE_TYPE2);  
        if(!outputList.contains(OUTPUT_H_TEMPLATE_TYPE2))
        outputList.add(OUTPUT_H_TEMPLATE_TYPE2);
    }

    /**
     * Appends the underscored module name to the builder that matches its template pattern; any
     * other pattern adds nothing.
     */
    private void categorizeModule(String pattern, String moduleName, String strFormat,StringBuilder peripheralStr, StringBuilder analogStr,
            StringBuilder interruptStr) {
        if("Peripheral_Template".equals(pattern) ) {
            peripheralStr.append(String.format(strFormat, moduleName));
        }else if("Analog_Template".equals(pattern)){
	        analogStr.append(String.format(strFormat, moduleName));      
	    }else if("Interrupt_Template".equals(pattern)){
           interruptStr.append(String.format(strFormat, moduleName));         
        }
    }

    /**
     * The two ifs test different strings, so at most one branch runs. A module whose pattern
     * matches neither is left out of both summaries, and its pin count is dropped. Multi-API names
     * are appended bare, e.g. "A" then "B" gives "AB", and are not put in a category.
     */
    private void pinTypeHandler(String pattern, SettingModuleInfo mSettingModuleInfo, String moduleName, String strFormat,
            StringBuilder peripheralStr, StringBuilder analogStr, StringBuilder interruptStr) {
        if ("r_pinset_type1".equals(pattern)) {
            mSettingModuleInfo.setTemplateType(TemplateType.TYPEONE);
            pinFunctionCountType1 += pinFunctionCount;
            fitsummaryType1.addModuleInfo(mSettingModuleInfo);
        }
        if ("r_pinset_multiapi".equals(pattern)) {
            multiAPITemp += moduleName;
            addToOutputList();
            mSettingModuleInfo.setTemplateType(TemplateType.TYPETWO);
            pinFunctionCountType2 += pinFunctionCount;
            fitsummaryType2.addModuleInfo(mSettingModuleInfo);
        }else if ("r_pinset_type2".equals(pattern)
                 || "Peripheral_Template".equals(pattern) 
                 || "Analog_Template".equals(pattern)
                 || "Interrupt_Template".equals(pattern)
                ) {
            addToOutputList();
            mSettingModuleInfo.setTemplateType(TemplateType.TYPETWO);
            pinFunctionCountType2 += pinFunctionCount;
            fitsummaryType2.addModuleInfo(mSettingModuleInfo);
            categorizeModule(pattern, moduleName, strFormat, peripheralStr, analogStr, interruptStr);
        }
    }

    /**
     * Overwrites the file at the given path with the rendered template. Errors are printed and
     * swallowed, so install goes on to the next output.
     */
    private void writeToTemplate(Template template, Map<String, Object> tags, String myOutPutPath) {
        Writer fileWriter = null;
        try {
            fileWriter = new FileWriter(new File(myOutPutPath));
            template.process(tags, fileWriter);
            fileWriter.close();
        } catch (Exception e) {
            System.out.print(e);
        }
    }
	
	/***********************************************************************************************************************
	 * Description   : This method installs the pin setting files in your project.
	 * Argument      : project, device
	 * Return Value  : None
	 ***********************************************************************************************************************/
	public void install(IProject project, String device){
	    
		try {
			String myOutPutPath = "";
			// Keeps the previous run's file list before this run records its own paths.
			oldPinFileList.clear();
			oldPinFileList.addAll(pinFileList);
			pinFileList.clear();
			for (SettingModuleInfo indivmodule : fitsummaryType1.getModules()) {
			    
			    String moduleName = indivmodule.getModuleName();
			    ArrayList<SettingPeripheralInfo> peripherals=indivmodule.getPeripherals();
			    // For a module named "r_foo" the source header is
			    // "<project>/r_foo/ref/r_foo_pin_config_reference.h", and the result goes to the
			    // module's template path under the project root.
			    String output_h_file_name = moduleName.concat("_pin_config_reference.h");
			    String myInpuPath = project.getLocation().toString()+"/"+ moduleName + "/ref/"
			                        + output_h_file_name;
			    
				myOutPutPath = project.getLocation().toString()+"/"+indivmodule.getTemplatePath();

	            writeToType1(peripherals, myInpuPath, myOutPutPath);
			}
				if(fitsummaryType2.getUsedStatus()){
				    // The FreeMarker configuration is built lazily once and reused on later
				    // installs; its loader and settings are reset below on each call.
				    if(cfg == null){
	                    cfg = new Configuration(new Version(2,3,22));
	                }
				    Template template = null ;
				    String outputDir=project.getLocation().toString() + "/"+ OUTPUT_DIRECTORY+"/";
				    File directory = new File(outputDir);
				  // mkdir creates only the last folder; the project location above it already
				  // exists. A SecurityException is ignored, and writing then fails inside
				  // writeToTemplate.
				  if(!directory.exists()){
                  try{

                          directory.mkdir();

                  }
                  catch(SecurityException se){

                      }
                  }
					Map<String, Object> tags = new HashMap<String, Object>(); 
					String inputPath = getTemplateLoc(project.getLocation().toString());
					
					File externalTemplatePath = new File(inputPath);
					// When the template location from getTemplateLoc is missing, files are looked
					// up from the project root, and templates are told to use "/template" as their
					// template directory.
					if (! externalTemplatePath.exists()){
						inputPath = project.getLocation().toString();
						tags.put("templateDir", "/template");
					} else {
						tags.put("templateDir", inputPath);
					}
					
					FileTemplateLoader moduleftl = new FileTemplateLoader(new File(inputPath));
					ClassTemplateLoader ctl = new FitClassTemplateLoader(PinGenerator.class, "/template");
					// MultiTemplateLoader asks the loaders in order, so a project-side template of
					// the same name takes the place of the one bundled with the plugin.
					TemplateLoader[] loaders = new TemplateLoader[] { moduleftl, ctl };
					MultiTemplateLoader mtl = new MultiTemplateLoader(loaders);
					
					cfg.setTemplateLoader(mtl);
					cfg.setIncompatibleImprovements(new Version(2, 3, 20));
					cfg.setDefaultEncoding("UTF-8");
					cfg.setLocale(Locale.US);
					cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
					
					// For each output, a name containing "_h" (only "r_pinset_type2_h.ftl") goes
					// to r_pinset.h and every other name to r_pinset.c.
					for(String outputType : outputList)
	                {
					    tags.put("headerInfo",getFileHeaderDescription(project,device));
	                    template = cfg.getTemplate(outputType);
	                    
	                    if(outputType.contains("_h"))
	                    {
	                        myOutPutPath = outputDir+OUTPUT_H_FILENAME;
	                    }else{
	                        myOutPutPath = outputDir+OUTPUT_C_FILENAME;
	                    }
	                    pinFileList.add(myOutPutPath);
	        
	                    // The type-two summary is marshalled to XML again for each output; the
	                    // text after the "?>" of the XML declaration is parsed into a FreeMarker
	                    // DOM node, "fitSetting", that templates walk.
	                    JAXBContext context = ContextFactory.createContext(new Class[]{FitSummary.class}, null);
	                    StringWriter sw = new StringWriter();
	                    Marshaller marshal = context.createMarshaller();
	                    marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	                    marshal.marshal(fitsummaryType2, sw);
	                    
	                    String xmlOutput = sw.toString();
	                    int startIndex = xmlOutput.indexOf("?>") + 2;
	                    xmlOutput = xmlOutput.substring(startIndex);
	                    
	                    InputSource s2 = new InputSource(new StringReader(xmlOutput));
	                    tags.put("PeripheralType", peripheralTemp);
	                    tags.put("AnalogType", analogTemp);
	                    tags.put("InterruptType", interruptTemp); 
	                    tags.put("MultiAPIType", multiAPITemp);
	                    tags.put("copyrightYear",getCopyrightYear());
	                    tags.put("platform_include",OUTPUT_IODEFINE);
	                    tags.put("headerfile_include",OUTPUT_H_FILENAME);
	                    tags.put("fitSetting",freemarker.ext.dom.NodeModel.parse(s2));
	                    tags.put("DEBUG","false");
	                    writeToTemplate(template, tags,myOutPutPath);
	                }

					// Runs only after all outputs are written. An exception anywhere above skips
					// it and any remaining outputs, through the catch below.
					addIncPathToProject(project);
				}
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Reads the module's reference header, replaces the port and bit macro values for each pin
	 * under the "BSP_MCU_" plus device-group key, and writes the result to the output path. A
	 * write failure is only printed.
	 */
	private void writeToType1(ArrayList<SettingPeripheralInfo> peripherals, String myInpuPath, String myOutPutPath) {
        MacroParser parser = new MacroParser();
        parser.readFile(myInpuPath);

        String deviceName= "BSP_MCU_" + PartNumberReader.getGroup(view.device);
        if(deviceName!=null){
            for (SettingPeripheralInfo peripheral : peripherals) {
                for (SettingChannelInfo channel : peripheral.getChannels()) {
                    for (SettingPinInfo pin : channel.getPins()) {
                        // A macro entry may hold a port name, a bit name, both or neither; only
                        // the names present are changed.
                        for (SettingMacroInfo macro : pin.getMacro()) {
                            if(macro.getMacroPortName()!=null){
                                parser.modifyMacro(deviceName,macro.getMacroPortName(),macro.getValueOfPort());
                            }
                            if(macro.getMacroBitName()!=null){
                                parser.modifyMacro(deviceName,macro.getMacroBitName(),macro.getValueOfBit());
                            }
                        }
                    }
                }
            }
        }

        try {
            parser.writeFile(myOutPutPath);
        } catch (Exception e) {
            System.out.print(e);
        }
    }
	/**
	 * Checks whether the r_pincfg folder exists in the project
	 * @param project
	 * @return true if the folder exists
	 */
	public boolean pinsetFolderExists(IProject project){
	    // Uses the same folder path that install writes to.
	    String outputDir=project.getLocation().toString() + "/"+OUTPUT_DIRECTORY+"/";
        File directory = new File(outputDir);
        return directory.exists();
	}
	
	/***********************************************************************************************************************
	 * Description   : This method uninstalls the pin setting files from your project.
	 * Argument      : project, toTrash
	 * Return Value  : None
	 ***********************************************************************************************************************/
	public void  uninstall(IProject project, boolean toTrash) {
		// A null project is ignored. The include path is taken out of the project settings before
		// the r_pincfg folder is handed to removeModuleFromProject.
		if(project == null){
			return;
		}
		
		removeIncPathFromProject(project);
        String prjLocation = project.getLocation().toString();
        removeModuleFromProject(prjLocation, OUTPUT_DIRECTORY ,toTrash);
	}
	
	private boolean addIncPathToProject(IProject project){
		// Asks for a writable project description, adds r_pincfg as a source path and include path
		// for each build configuration, and saves after each one. Save failures are ignored, and
		// the result is always true.
		ICProjectDescription cprojDesc = CoreModel.getDefault().getProjectDescription(project, true);
		ICConfigurationDescription[] cfgDesc = cprojDesc.getConfigurations();
		for (ICConfigurationDescription config: cfgDesc) {
		    addSrcSearchPath(config,project,OUTPUT_DIRECTORY);
			updateIncSearchPaths(config, OUTPUT_DIRECTORY,false);
			try{        
	    			CoreModel.getDefault().setProjectDescription(project, cprojDesc);
	    		} catch (CoreException e) {
	    		}	
		}
		return true;
	}
	
	/**
	 * Only channels whose selected index is 1 are recorded. Each channel with a used pin is marked
	 * USED and adds one to pinFunctionCount. A selected channel with no pins is still added,
	 * without a name. The result tells the caller whether any channel was used.
	 */
	private Boolean channelValueMapping(List < IModulePeripheralChannelInfo > cInfos, ArrayList<SettingChannelInfo> channels) throws Exception {
        Boolean hasChannelUsed=false;
		for(IModulePeripheralChannelInfo cInfo : cInfos) 
		{
			ChannelInfo tmpChannelInfo =  (ChannelInfo) cInfo;
            if(tmpChannelInfo.getSelectedIndex() == 1) {
                SettingChannelInfo mChannelInfo = new SettingChannelInfo();
                List<IModulePeripheralPinInfo> pinInfos = cInfo.getPinInfo(); 
                if(pinInfos != null && pinInfos.size() >0) {
                    Boolean hasPinUsed= pinValueMapping(pinInfos, mChannelInfo.getPins());
                    if(hasPinUsed){
                        mChannelInfo.setChannelStatus(FLAG_USED);
                        pinFunctionCount++;
                    }
                    mChannelInfo.setChannelName(cInfo.getChannelNumber());
                }
                channels.add(mChannelInfo);
                if(mChannelInfo.getChannelStatus().equals(FLAG_USED))
                {
                    hasChannelUsed=true;
                }
            }
		}
        return hasChannelUsed;
	}
	
    private String getCopyrightYear(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }
    
	/**
	 * Fills the generated file's header: date as e.g. "05 Mar 2021"-style "dd MMM yyyy", the
	 * device, the base name "r_pinset", the toolchain (null unless RXC) and the plugin version cut
	 * at its last dot, so "4.5.0.abc" becomes "4.5.0".
	 */
	private FileDescriptorObject getFileHeaderDescription (IProject project, String device) {
		FileDescriptorObject des = new FileDescriptorObject();
		DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");	
		Date date = new Date();
        String toolchain = getToolchainName(project);
		String version = Platform.getBundle("com.velrator.tools.fitconfigurator").getVersion().toString();
		version = version.substring(0, version.lastIndexOf("."));
		
		/* Set description */
		des.setDate(dateFormat.format(date));
		des.setDevice(device);
		des.setFilename(OUTPUT_FILENAME);
		des.setToolchain(toolchain);
		des.setVersion(version);
		
		return des;
	}
    /**
     * Reads the toolchain from the first build configuration only; with no project description or
     * no matching managed configuration the result is null.
     */
    private String getToolchainName(IProject project){
        String tcName = null;
        
        ICProjectDescription desc = CCorePlugin.getDefault().getProjectDescription(project, false);
        IConfiguration config = null;
        if(desc != null) {
            ICConfigurationDescription configDesc[] = desc.getConfigurations();
            config = ManagedBuildManager.getConfigurationForDescription(configDesc[0]);
        }

        if (config != null) {
            tcName = ToolchainInfoStore.getToolchainType(config);
        }
        // Only the Velrator_RXC toolchain (matched ignoring case) is named in the header. Every
        // other toolchain yields null.
        if("Velrator_RXC".equalsIgnoreCase(tcName)){
            return RXC;
        }

        return null;
    }
	
	/**
	 * For each peripheral, maps its own pins and its channels into a new setting entry. Direct
	 * pins add one to pinFunctionCount if any is used; used channels add their own counts inside
	 * channelValueMapping. A peripheral with a used direct pin and two used channels therefore
	 * adds 3.
	 */
	private void peripheralValueMapping(List < IModulePeripheralInfo > pInfos, ArrayList<SettingPeripheralInfo> peripherals) throws Exception {
		for(IModulePeripheralInfo pInfo : pInfos) {
			SettingPeripheralInfo mPeripheralInfo = new SettingPeripheralInfo();
			List<IModulePeripheralPinInfo> pinInfos = pInfo.getPinInfo();			
			List <IModulePeripheralChannelInfo> channelInfos = pInfo.getChannelInfo();
			Boolean hasChannelUsed = false;
			Boolean hasPinUsed = false;
            if(pinInfos != null && pinInfos.size() >0) {
                hasPinUsed = pinValueMapping(pinInfos, mPeripheralInfo.getPins());
			}
            if(channelInfos != null && channelInfos.size() >0) {
				hasChannelUsed = channelValueMapping(channelInfos, mPeripheralInfo.getChannels());
			}
			peripherals.add(mPeripheralInfo);
			if(hasChannelUsed){
			    mPeripheralInfo.setChannelStatus(FLAG_USED);
			}
			if(hasPinUsed){
                mPeripheralInfo.setPinStatus(FLAG_USED);
                pinFunctionCount++;
            }
			mPeripheralInfo.setPeripheralName(pInfo.getPeripheralName());
		}
	}
	
	/**
	 * Converts each pin's selection into a setting entry and reports whether any pin has a real
	 * port chosen. A failure while handling the MPC value is printed and does not stop the pin
	 * from being recorded.
	 */
	private Boolean pinValueMapping(List<IModulePeripheralPinInfo> pinInfos, ArrayList<SettingPinInfo> pins) throws Exception {
        Boolean hasPinUsed=false;
		for(IModulePeripheralPinInfo pinInfo : pinInfos) 
		{
			PinInfo tmpPinInfo = (PinInfo) pinInfo;
			SettingPinInfo mPinInfo = new SettingPinInfo();
	        String pinmpc = tmpPinInfo.getPinMpc();
	        try {
	            if(pinmpc!=null && !pinmpc.equals("-")){
	                // Left-pads MPC values of up to two characters with zeros: "5" becomes "05",
	                // "" becomes "00", and "123" stays as it is.
	                pinmpc = pinmpc.length() <=2? ("00".substring(pinmpc.length()) + pinmpc) : pinmpc;	      
	                mPinInfo.setPinMPC(pinmpc);
	            }else{
	                System.out.printf("No mpc value found for pin %s\n", tmpPinInfo.getPinName());
	            }         
            } catch (Exception e) {
                e.printStackTrace();
            }  
	        mPinInfo.setPinName(pinInfo.getPinName());
			// The chosen port is the entry at the selected index, upper-cased in the English
			// locale so later comparisons do not depend on the user's locale.
			String selectedPin = tmpPinInfo.getPortArray() [tmpPinInfo.getSelectedIndex()].toUpperCase(Locale.ENGLISH);
			mPinInfo.setAssignedPinName(selectedPin);
			if(selectedPin.equals("-")){
			    mPinInfo.setAssignedPinName(FLAG_UNUSED);
			}
			
			// Both "-" and "UNUSED" (any case) count as no selection. Otherwise the second and
			// third characters give port and bit, e.g. "P35" gives port "3" and bit "5".
			if (!selectedPin.equalsIgnoreCase(FLAG_UNUSED) && !selectedPin.equals("-")){
			    mPinInfo.setPortNum(selectedPin.substring(1, 2));
			    mPinInfo.setPinBitNum(selectedPin.substring(2, 3));
			    hasPinUsed=true;
			}
			
			// Each macro tagged "portnum" or "bitnum" takes this pin's port or bit number, which
			// writeToType1 later writes into the reference header. Macros with any other tag are
			// added with no name or value.
			if(tmpPinInfo.getListMacro() != null) {
				List<SettingMacroInfo> lMacroInfo = new ArrayList<SettingMacroInfo>();
				for(Macro macroInfor : tmpPinInfo.getListMacro()) {
					SettingMacroInfo mMacroInfo = new SettingMacroInfo();
					if(macroInfor.getValue().equals("portnum")) {
					    mMacroInfo.setMacroPortName(macroInfor.getName());
					    mMacroInfo.setValueOfPort(mPinInfo.getPortNum());
					}
					if(macroInfor.getValue().equals("bitnum")) {
					    mMacroInfo.setMacroBitName(macroInfor.getName());
					    mMacroInfo.setValueOfBit(mPinInfo.getPinBitNum());
					}
					lMacroInfo.add(mMacroInfo);
				}
				mPinInfo.setMacro(lMacroInfo);
			}
			pins.add(mPinInfo);
		}
		return hasPinUsed;
	}
		
	/**
	 * Removes the r_pincfg include entries in each configuration and saves the description; save
	 * failures are ignored, and the result is always true.
	 */
	private boolean removeIncPathFromProject(IProject project){
		ICProjectDescription cprojDesc = CoreModel.getDefault().getProjectDescription(project, true);
		ICConfigurationDescription[] cfgDesc = cprojDesc.getConfigurations();
		for (ICConfigurationDescription config: cfgDesc) {
			updateIncSearchPaths(config, OUTPUT_DIRECTORY,true);
			try{        
	    			CoreModel.getDefault().setProjectDescription(project, cprojDesc);
	    		} catch (CoreException e) {
	    		}	
		}
		return true;
	}
	
	
	/* Removes include paths containing the given path from the C language setting and, unless removeOnly, adds the r_pincfg include path */
	private void updateIncSearchPaths(ICConfigurationDescription config, String path, boolean removeOnly){
		ICFolderDescription folderDescription = config.getRootFolderDescription();
		// Only the first language setting that lists "c" among its source extensions is changed;
		// the method returns after updating it.
		for (ICLanguageSetting setting : folderDescription.getLanguageSettings()) {
			// adding the paths for the C files
			boolean cfound = false;
			for (String extension : setting.getSourceExtensions()) {
				if ("c".equalsIgnoreCase(extension)) {
					cfound = true;
					break;
				}
			}
			if (!cfound) continue;
			ArrayList<ICLanguageSettingEntry> includes = new ArrayList<ICLanguageSettingEntry>();
			includes.addAll(setting.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH));				

			// Drops every include entry whose value contains the path anywhere, e.g. both
			// "/${ProjName}/r_pincfg" and "/x/r_pincfg_old". The i-- keeps the index on the entry
			// that moved into the removed slot.
			for (int i = 0; i < includes.size(); i++){
				if (includes.get(i).getValue().contains(path)){
					includes.remove(i--);
				}
			}
			// Removing the old entries before adding this one means repeated installs leave one
			// r_pincfg include, given as a workspace path that uses the project-name variable.
			if (!removeOnly){
				String incpath = "/${ProjName}/r_pincfg";
				includes.add(new CIncludePathEntry(incpath, ICSettingEntry.VALUE_WORKSPACE_PATH));
			}
			setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH, includes);
			return;
		}
	}
}
