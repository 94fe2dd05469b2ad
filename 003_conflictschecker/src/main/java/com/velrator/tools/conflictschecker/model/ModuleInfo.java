/*
 * Holds a module name and its peripherals in a form JAXB can bind through its fields.
 * ConflictsController builds these when it saves a copy of its input.
 */
package com.velrator.tools.conflictschecker.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ModuleInfo implements IModuleInfo {
	private String moduleName;
	/**
	 * Names the class JAXB creates for each element, because the list is declared with an
	 * interface type.
	 */
	@XmlElement(type = PeripheralInfo.class)
	private List<IModulePeripheralInfo> peripheralInfo;

	
	/**
	 * JAXB needs this no-argument constructor to create the object before it fills the fields.
	 */
	public ModuleInfo() {}
	public ModuleInfo(String name, List<IModulePeripheralInfo> pinfo) {
		this.moduleName = name;
		this.peripheralInfo = pinfo;
	}
	public void setModuleName(String name) {
		this.moduleName = name;
	}
	public void setPeripheralInfo(List<IModulePeripheralInfo> pinfo) {
		this.peripheralInfo = pinfo;
	}
	@Override
	public String getModuleName() {
		return moduleName;
	}
	@Override
	public List<IModulePeripheralInfo> getPeripheralInfo() {
		return peripheralInfo;
	};

}
