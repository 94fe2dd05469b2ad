package com.velrator.tools.fitconfigurator.settings;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class contains an information of settings from R_Configurator to be used to save and reload settings 
 * between sessions
 */
@XmlRootElement(name = "FITMODULE")
public class SerializeData {
	public List<SelectedModule> selectedModules; 
	public List<String> installedModules;
	/**
	 * This is a Boolean, so an absent element reads back as null, which getFitProject treats as
	 * false.
	 */
	public Boolean fitProject; //determine whether current configurator session is opened for a FIT project or not
}
