package com.velrator.tools.fitconfigurator.settings;

import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class contains an information of selected modules on RConfigurator
 */
@XmlRootElement(namespace = "com.velrator.tools.fitconfigurator.settings.SerializeData")
public class SelectedModule {
	public String name;
	public String version;
	/**
	 * moduleInfo is written into the settings file together with the module, so its type must be
	 * mappable by JAXB.
	 */
	public ModuleInfo moduleInfo;  //should serialize conflict parsing result into fitsettings.xml file
}
