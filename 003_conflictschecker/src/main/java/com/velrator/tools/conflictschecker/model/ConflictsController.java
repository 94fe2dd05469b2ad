/*
 * Detects pin and peripheral clashes in a project's module settings, which arrive from two sides:
 * a list whose first module is named CG, and any other list, the FIT side. Each call parses the
 * incoming modules into one pin map and one peripheral map per module. When the project name
 * changes, it also loads the other side's last saved modules from SettingAccess. It then
 * cross-checks the maps, hands the collected conflicts to ConflictsListener.notifyListener and
 * saves a copy of the input for that side. The per-side map lists, the per-side conflict lists and
 * the last project name all persist in the singleton between calls.
 */
package com.velrator.tools.conflictschecker.model;

import com.velrator.tools.conflictschecker.model.IConflictsInfo.ConflictsSeverity;
import com.velrator.tools.conflictschecker.model.IConflictsInfo.ConflictsType;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;
import com.velrator.tools.conflictschecker.utils.SettingAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

public class ConflictsController {

	/**
	 * Pin ports equal to this value or to "-" are skipped in parsePinData, so they never clash.
	 */
	private static String OPTION_UNUSED = "Unused";
	private static String OPTION_NOPIN = "-";
	/**
	 * A list counts as the CG side when its first module has exactly this name. CG peripherals
	 * also get it as a prefix on their module name.
	 */
	private static String MODULENAME_CG = "CG";
	
	private static ConflictsController conflictManager;
	/**
	 * Holds the last project whose other-side data was loaded, and a different name triggers a
	 * reload. It is static but reset in the constructor, which getInstance runs only once.
	 */
	private static String project;
	
	/**
	 * One claim on a resource: the module (CG modules as CG_<PERIPHERAL>), the pin name and the
	 * config option. Channel claims carry an empty pin name.
	 */
	public class ParsedData{	
		private String moduleName;
		private String pinName;
		private ConfigOption option;
		
		ParsedData(){}
		public ParsedData(String moduleName, String pinName, ConfigOption option){	
			this.moduleName = moduleName;
			this.pinName = pinName;
			this.option = option;
		}
		public String getModuleName(){
			return moduleName;
		}
		public String getPinName(){
			return pinName;
		}
		public ConfigOption getOption(){
			return option;
		}
	};
	
	//<Map(P10, ParsedData(FIT_AD, ANI0A)), ...>
	private HashMap<String, Object> pinMap;
	/**
	 * Same shape as pinMap but keyed by channel number. Both fields point at the current module's
	 * maps and are replaced by analyzeData before each module is parsed, so the parse methods must
	 * run inside that loop.
	 */
	private HashMap<String, Object> perMap;
	
	//<Map(P00, ...), Map(P10, ...)>
	private List<HashMap<String, Object>> perFIT;
	/**
	 * One map per module, in input order. FIT maps are merged and compared with each other, while
	 * only the first CG map is compared against them.
	 */
	private List<HashMap<String, Object>> pinFIT;
	private List<HashMap<String, Object>> perCG;
	private List<HashMap<String, Object>> pinCG;

	//<ConflictsInfo(FIT_AD, FIT_ADC, PIN, TV), ConflictsInfo(FIT_AD, FIT_SPI, PER, TPIS)
	private List<IConflictsInfo> conflictsInfos;
	/**
	 * Conflicts found while parsing each side's own modules, kept so they can be added back when
	 * only the other side is updated.
	 */
	private List<IConflictsInfo> conflictsInfosFIT;
	private List<IConflictsInfo> conflictsInfosCG;
	
	private ConflictsController(){
		perFIT = new ArrayList<HashMap<String, Object>>();
		pinFIT = new ArrayList<HashMap<String, Object>>();
		perCG = new ArrayList<HashMap<String, Object>>();
		pinCG = new ArrayList<HashMap<String, Object>>();
		conflictsInfos = new ArrayList<IConflictsInfo>();
		conflictsInfosFIT = new ArrayList<IConflictsInfo>();
		conflictsInfosCG = new ArrayList<IConflictsInfo>();
		project = "";
	}

	/**
	 * Creates the controller lazily on the first call, and every caller shares its maps and lists.
	 */
	public static ConflictsController getInstance() { 
		if(conflictManager == null){
			conflictManager = new ConflictsController();
		}
		return conflictManager; 
	}
	
	/**
	 * A null or empty project name, a null list, or a first module that is null or has no name
	 * returns at once, with nothing cleared, notified or saved. An empty list counts as the FIT
	 * side, so it wipes the FIT maps and then saves an empty FIT side.
	 */
	public void checkConflicts(List<IModuleInfo> infos, String projectName) {
		if(projectName == null || projectName.isEmpty())
			return;
		
		if(infos == null)
			return;
		
		boolean isFromCG = false;
		if(infos.size() > 0){
			IModuleInfo module = infos.get(0);
			if(module == null || module.getModuleName() == null)
				return;
			if(module.getModuleName().equals(MODULENAME_CG)){
				pinCG.clear();
				perCG.clear();
				isFromCG = true;
			}
		}	
		
	    // Only this side's maps are cleared, so the other side's maps from an earlier call stay in
	    // place for the cross-check.
	    if(!isFromCG){
	    	pinFIT.clear();
			perFIT.clear();
	    }
		conflictsInfos.clear();

		//saved
		if(!projectName.equals(project)){
			// On a project switch the other side is reset and rebuilt from what SettingAccess
			// saved for the new project. analyzeData gets the other side's flag, so those maps
			// land in the right lists.
			List<IModuleInfo> savedInfo = null;
			if(isFromCG) {
				pinFIT.clear();
				perFIT.clear();
				conflictsInfosFIT.clear();
				savedInfo = SettingAccess.getFitModuleInfos(projectName);
			}
			else{
				pinCG.clear();
				perCG.clear();
				conflictsInfosCG.clear();
				savedInfo = SettingAccess.getCgModuleInfos(projectName);
			}
			
			if(savedInfo != null){
				analyzeData(savedInfo, !isFromCG);
			}
			
			// Set only after loading, so later calls for the same project skip the reload.
			project = projectName;
		}
		
		//Update
		analyzeData(infos, isFromCG);
		
		//用pinMap來找pin的衝突,用perMap來做外設的衝突
		//對多個時,先把第二個拿出來跟第一個比較,沒問題後,再把剩下的跟他第一個比較
		//有問題時, 紀錄衝突資訊
		if(pinCG.size() + pinFIT.size() > 0){
			// Both checks append to conflictsInfos, which analyzeData has already filled with the
			// parse-time conflicts of both sides.
			checkPinConflict();
		}
		if(perCG.size() + perFIT.size() > 0){
			checkPeripherConflict();
		}
		
		// Listeners receive the controller's own conflictsInfos list, which the next
		// checkConflicts call clears and refills.
		ConflictsListener.notifyListener(conflictsInfos, projectName);
		
		List<IModuleInfo> savedInfos = null;
		// The input is saved as a tree rebuilt from ModuleInfo, PeripheralInfo, ChannelInfo and
		// PinInfo, so no list or element object is shared with the caller.
		savedInfos = copyInfoModule(infos);
		if(isFromCG){
			SettingAccess.setCgModuleInfos(projectName, savedInfos);
		}
		else{
			SettingAccess.setFitModuleInfos(projectName, savedInfos);
		}

	}

	/**
	 * Rebuilds the tree level by level through copyInfoPeripheral, copyInfoChannel and
	 * copyInfoPin. A null list at any level stays null rather than becoming empty.
	 */
	private List<IModuleInfo> copyInfoModule(List<IModuleInfo> infos){
		if(infos == null){
			return null;
		}
		List<IModuleInfo> savedInfos = new ArrayList<IModuleInfo>();
		for(int i=0; i<infos.size(); i++){
			List<IModulePeripheralInfo> peripheralInfo = copyInfoPeripheral(infos.get(i).getPeripheralInfo());
			IModuleInfo moduleInfo = new ModuleInfo(infos.get(i).getModuleName(), peripheralInfo);
			
			savedInfos.add(moduleInfo);
		}
		return savedInfos;
	}
	
	private List<IModulePeripheralInfo> copyInfoPeripheral(List<IModulePeripheralInfo> infos){
		if(infos == null){
			return null;
		}
		List<IModulePeripheralInfo> peripheralInfos = new ArrayList<IModulePeripheralInfo>();
		for(int i=0; i<infos.size(); i++){
			List<IModulePeripheralPinInfo> pinInfo = copyInfoPin(infos.get(i).getPinInfo());
			List<IModulePeripheralChannelInfo> channelInfo = copyInfoChannel(infos.get(i).getChannelInfo());
			IModulePeripheralInfo peripheralInfo = new PeripheralInfo(infos.get(i).getPeripheralName(),pinInfo, channelInfo);
			
			peripheralInfos.add(peripheralInfo);
		}
		return peripheralInfos;
	}
	
	private List<IModulePeripheralChannelInfo> copyInfoChannel(List<IModulePeripheralChannelInfo> infos){
		if(infos == null){
			return null;
		}
		List<IModulePeripheralChannelInfo> channelInfos = new ArrayList<IModulePeripheralChannelInfo>();
		for(int i=0; i<infos.size(); i++){
			List<IModulePeripheralPinInfo> pinInfo = copyInfoPin(infos.get(i).getPinInfo());
			// Channel pins are copied on their own, apart from the peripheral's loose pins, so the
			// two lists stay distinct in the copy.
			IModulePeripheralChannelInfo channelInfo = new ChannelInfo(infos.get(i).getChannelNumber(), infos.get(i).getChannelOption(), pinInfo);
			channelInfos.add(channelInfo);
		}
		return channelInfos;
	}
	
	private List<IModulePeripheralPinInfo> copyInfoPin(List<IModulePeripheralPinInfo> infos){
		if(infos == null){
			return null;
		}
		List<IModulePeripheralPinInfo> pinInfos = new ArrayList<IModulePeripheralPinInfo>();
		for(int i=0; i<infos.size(); i++){
			// Arguments go in the order name, option, port, matching the PinInfo constructor.
			IModulePeripheralPinInfo pinInfo = new PinInfo(infos.get(i).getPinName(), infos.get(i).getPinOption(), infos.get(i).getPinPort());
			pinInfos.add(pinInfo);
		}
		return pinInfos;
	}
	
	/**
	 * Example: with isCG false and one FIT module using P10 twice, parsing records one conflict.
	 * conflictsInfosFIT becomes that single conflict, and conflictsInfos becomes that conflict
	 * plus whatever conflictsInfosCG held.
	 */
	private void analyzeData(List<IModuleInfo> infos, boolean isCG){
		// Starts empty, so the side's own list below holds only this side's conflicts.
		conflictsInfos.clear();
		for(int i=0; i<infos.size(); i++){
			// The parse methods write through the pinMap and perMap fields, so fresh maps keep
			// each module's claims in their own map.
			pinMap = new HashMap<String, Object>();
			perMap = new HashMap<String, Object>();

			parseModuleData(infos.get(i));
			
			if(isCG){
				pinCG.add(pinMap);
				perCG.add(perMap);
			}
			else{
				pinFIT.add(pinMap);
				perFIT.add(perMap);
			}
		}
		// The other side's stored conflicts are added once, after all modules.
		if(isCG){
				//re-new conflictsInfo
				conflictsInfosCG.clear();
				for(int mIndex = 0; mIndex<conflictsInfos.size(); mIndex++){
					conflictsInfosCG.add(conflictsInfos.get(mIndex));
				}
				for(int mIndex = 0; mIndex<conflictsInfosFIT.size(); mIndex++){
					conflictsInfos.add(conflictsInfosFIT.get(mIndex));
				}
		}
		else{
				//re-new conflictsInfo
				conflictsInfosFIT.clear();
				for(int mIndex = 0; mIndex<conflictsInfos.size(); mIndex++){
					conflictsInfosFIT.add(conflictsInfos.get(mIndex));
				}
				for(int mIndex = 0; mIndex<conflictsInfosCG.size(); mIndex++){
					conflictsInfos.add(conflictsInfosCG.get(mIndex));
				}
		}
	}
	
	/**
	 * A null module or a null peripheral list adds nothing, which leaves that module's maps empty.
	 */
	private void parseModuleData(IModuleInfo info){
		if(info == null)
			return;
		
		String moduleName = info.getModuleName();
		List<IModulePeripheralInfo> pinfos = null;
		pinfos = info.getPeripheralInfo();
		if(pinfos == null)
			return;
		
		for(int i = 0; i<pinfos.size(); i++){
			parsePeripheralData(pinfos.get(i), moduleName);
		}
		
	}
	
	/**
	 * Loose pins are parsed before channels. A port used by both is therefore stored under the
	 * loose pin, and the channel pin is reported as the duplicate.
	 */
	private void parsePeripheralData(IModulePeripheralInfo info, String moduleName){
		if(info == null)
			return;
		
		String peripheralName = info.getPeripheralName();
		// CG claims are split per peripheral: module CG with peripheral "adc" claims resources as
		// "CG_ADC". Locale.ENGLISH keeps the upper-casing independent of the default locale.
		if(moduleName.equals(MODULENAME_CG))
			moduleName = moduleName + "_" + peripheralName.toUpperCase(Locale.ENGLISH);
		
		List<IModulePeripheralPinInfo> pinInfo = null;
		pinInfo = info.getPinInfo();
		if(pinInfo != null){
			for(int i=0; i<pinInfo.size(); i++){
				parsePinData(pinInfo.get(i), moduleName);
			}
		}

		List<IModulePeripheralChannelInfo> channelInfo = info.getChannelInfo();
		if(channelInfo != null){
			for(int i = 0; i<channelInfo.size(); i++){
				parseChannelData(channelInfo.get(i), moduleName);
			}
		}
	}
	
	/**
	 * Records a pin claim keyed by port, ignoring null, empty, "-" and "Unused" ports. If this
	 * module's map already has the port, a PIN conflict is recorded with the new claim first and
	 * the stored claim second, and the stored claim stays.
	 */
	private void parsePinData(IModulePeripheralPinInfo info, String moduleName){
		if(info == null)
			return;
		
		String pinID = info.getPinPort();
		if(pinID == null || pinID.isEmpty())
			return;
		
		ParsedData data = new ParsedData(moduleName, info.getPinName(), info.getPinOption());
		if(!pinID.equals(OPTION_NOPIN) && !pinID.equals(OPTION_UNUSED)){
			if(pinMap.containsKey(pinID)){
				createConflictInfo(true, pinID, data, pinMap.get(pinID));
			}
			else{
				pinMap.put(pinID, data);
			}
		}
	}
	
	/**
	 * A channel counts unless its option is UNUSED, so a null option counts. Its number goes into
	 * perMap and silently replaces an earlier channel of this module with the same number; its
	 * pins are parsed after that.
	 */
	private void parseChannelData(IModulePeripheralChannelInfo info, String moduleName){
		if(info == null)
			return;
		
		String peripheralID = info.getChannelNumber();
		if(info.getChannelOption() != ConfigOption.UNUSED) {
			ParsedData data = new ParsedData(moduleName, "", info.getChannelOption());
			perMap.put(peripheralID, data);

			List<IModulePeripheralPinInfo> pinInfo = null;
			pinInfo = info.getPinInfo();
			if(pinInfo == null)
				return;
			
			for(int i=0; i<pinInfo.size(); i++){
				parsePinData(pinInfo.get(i), moduleName);
			}
		}
	}
	
	/**
	 * The first FIT map is merged with each later one: a port missing from the merged map joins
	 * it, and a port already there yields a conflict with the later module as A. The first CG map
	 * is then only looked up, never added. Example: FIT maps {P10:A} and {P10:B} plus CG map
	 * {P10:CG_X} give conflicts (B,A) and (CG_X,A).
	 */
	private void checkPinConflict(){
		HashMap<String, Object> mergeMap = null;
		
		if(pinFIT.size() > 0){
			// Copied so that merging never changes the first FIT map stored in pinFIT.
			mergeMap = new HashMap<String, Object>(pinFIT.get(0));
			for(int pIndex=1; pIndex<pinFIT.size(); pIndex++){
				HashMap<String, Object> map = pinFIT.get(pIndex);
				for(Entry<String, Object> ePin2 : map.entrySet()){
					if(mergeMap.containsKey(ePin2.getKey())){
						createConflictInfo(true, ePin2.getKey(), ePin2.getValue(), mergeMap.get(ePin2.getKey()));
					}
					else{
						mergeMap.put(ePin2.getKey(), ePin2.getValue());
					}
				}
			}
		}
		if(mergeMap == null)
			mergeMap = new HashMap<String, Object>();
		
		if(pinCG.size() > 0){
			for(Entry<String, Object> ePin1 : pinCG.get(0).entrySet()){
				if(mergeMap.containsKey(ePin1.getKey())){
					createConflictInfo(true, ePin1.getKey(), ePin1.getValue(), mergeMap.get(ePin1.getKey()));
				}
			}
		}
	}
	
	/**
	 * Runs the same merge as checkPinConflict over channel numbers and produces PERIPHERAL
	 * conflicts.
	 */
	private void checkPeripherConflict(){
		HashMap<String, Object> mergeMap = null;
		
		if(perFIT.size() > 0){
			mergeMap = new HashMap<String, Object>(perFIT.get(0));
			for(int pIndex=1; pIndex<perFIT.size(); pIndex++){
				HashMap<String, Object> map = perFIT.get(pIndex);
				for(Entry<String, Object> ePin2 : map.entrySet()){
					if(mergeMap.containsKey(ePin2.getKey())){
						createConflictInfo(false, ePin2.getKey(), ePin2.getValue(), mergeMap.get(ePin2.getKey()));
					}
					else{
						mergeMap.put(ePin2.getKey(), ePin2.getValue());
					}
				}
			}
		}
		if(mergeMap == null)
			mergeMap = new HashMap<String, Object>();
		
		if(pinCG.size() > 0){
			for(Entry<String, Object> ePin1 : perCG.get(0).entrySet()){
				if(mergeMap.containsKey(ePin1.getKey())){
					createConflictInfo(false, ePin1.getKey(), ePin1.getValue(), mergeMap.get(ePin1.getKey()));
				}
			}
		}
	}
	
	/**
	 * Both values must be ParsedData, or the cast throws. Each conflict gets ERROR severity, and
	 * the key goes into the pin field for PIN and into the peripheral field for PERIPHERAL, with
	 * the other field left as "". The conflict is appended to the shared conflictsInfos, which is
	 * then returned.
	 */
	private List<IConflictsInfo> createConflictInfo(boolean isPin, String key, Object val1, Object val2){
		String module1 = ((ParsedData)val1).getModuleName();
		String module2 = ((ParsedData)val2).getModuleName();
		
		ConflictsType type;
		String perName = "";
		String pinName = "";
		ConflictsSeverity severity = ConflictsSeverity.ERROR;
		if(isPin){
			type = ConflictsType.PIN;
			pinName = key;
		}
		else{
			type = ConflictsType.PERIPHERAL;
			perName = key;
		}
	
		IConflictsInfo fitInfo = new ConflictsInfo(module1, module2, perName, pinName, type, severity);
		conflictsInfos.add(fitInfo);
		return conflictsInfos;
	}

}
