/*
 * Keeps PinSetting objects keyed by pin number and creates each one lazily on first lookup.
 */
package com.velrator.tools.pinconfigurator.model.setting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ModelSetting {

	//Attribute declaration
	protected Map<String,PinSetting> pinSettingMap;

	//Constructor
	public ModelSetting(){

		pinSettingMap = new HashMap<String,PinSetting>();
	}

	/**
	 * Callers get a read-only view; new entries are added only through getPinSetting.
	 */
	public Map<String,PinSetting> getPinSettingMap(){
		return Collections.unmodifiableMap(pinSettingMap);
	}

	//get the desired pinsetting
	public PinSetting getPinSetting(String pinNum){
		if(pinSettingMap.containsKey(pinNum)){
			return pinSettingMap.get(pinNum);
		}else{
			PinSetting pin = new PinSetting(pinNum);
			pinSettingMap.put(pinNum, pin);
			return pin;
		}
	}
}
