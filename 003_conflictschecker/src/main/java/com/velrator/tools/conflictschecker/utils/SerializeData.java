/*
 * JAXB root element RESOURCES holding two separately stored lists of module info; the type
 * attribute makes JAXB read and write each entry as ModuleInfo.
 */
package com.velrator.tools.conflictschecker.utils;

import com.velrator.tools.conflictschecker.model.IModuleInfo;
import com.velrator.tools.conflictschecker.model.ModuleInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RESOURCES")
public class SerializeData {

	@XmlElement(type=ModuleInfo.class)
	public List<IModuleInfo> fitModuleInfos;
	
	@XmlElement(type=ModuleInfo.class)
	public List<IModuleInfo> cgModuleInfos;
}
