/*
 * Implements IDeviceInfoProvider with no state, so the name, part-number and family getters all
 * return an empty string and never return null.
 */
package com.velrator.tools.pinconfigurator.model.parser.support;

import com.velrator.tools.pinconfigurator.api.IDeviceInfoProvider;

/**
 * @brief Null value object for IDeviceInfoProvider
 * 
 *
 */
public class NullDeviceInfoProvider implements IDeviceInfoProvider {

    public NullDeviceInfoProvider() {
        //Do not anything.
    }

    @Override
    public String getDeviceName() {
        return "";
    }

    @Override
    public String getDevicePartNumber() {
        return "";
    }

    @Override
    public String getDeviceFamilyName() {
        return "";
    }

}
