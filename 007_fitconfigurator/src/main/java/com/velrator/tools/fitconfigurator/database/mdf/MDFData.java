package com.velrator.tools.fitconfigurator.database.mdf;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class contains an information read from an MDF file. This
 * information has hierarchical structure on MDF file, So we map it to XML using JAXB.
 * At this time, JAXB will choose
 * which field in here will be mapping to XML attributes or element. To define
 * matching class correctly, we need to care about its setting.
 */
@XmlRootElement(name = "module")
public class MDFData {
    
    /**
     * this value will indicate the file format
     */
    String fileversion;
    /**
     * this value will indicate the compatible version of configurator
     */
    String configuratorversion;
    
}
