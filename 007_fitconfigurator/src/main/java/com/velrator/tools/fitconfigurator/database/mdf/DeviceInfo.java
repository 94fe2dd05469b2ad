package com.velrator.tools.fitconfigurator.database.mdf;

/**
 * This class contains an information of devices on each MDF file. This
 * information is one of hierarchical structure in MDF file.
 * <p>
 * Normally, each MDF file contains only one device. Both of the project and MDF
 * file have their own targeted two or three information such as series, group,
 * toolchain. An issue is the project and the MDF must be match. At that time,
 * it requires matching among extracted information from the project and one of
 * in the MDF. If they don't have the same series or another one, we consider
 * them it's not match so that can't use this MDF.
 * <p>
 * The class will be mapping to XML thank to JAXB. At this time, JAXB will choose
 * which field in here will be mapping to XML attributes or element. To define
 * matching class correctly, we need to care about its setting.
 */
public class DeviceInfo {

    /**
     * this will contain a series name of this device
     */
    String series;
    /**
     * this will contain a group name of this device
     */
    String group;
}
