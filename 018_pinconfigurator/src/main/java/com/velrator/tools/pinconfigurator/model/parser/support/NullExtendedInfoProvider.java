/*
 * Wraps a plain IDeviceInfoProvider as an extended provider. The constructor copies the three name
 * values once, so later changes in the source provider are not seen. Every extended getter returns
 * a fixed placeholder: "x.x" ids, TOP_LEFT mark location, DEFAULT package type, an empty pin list
 * and mapping file name, and "0.0" as the version.
 */
package com.velrator.tools.pinconfigurator.model.parser.support;

import com.velrator.tools.pinconfigurator.api.IDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.model.info.MarkLocation;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;

import java.util.Collections;
import java.util.List;

/**
 * @brief Null value object for IExtendedDeviceInfoProvider
 * 
 *
 */
public class NullExtendedInfoProvider implements IExtendedDeviceInfoProvider {
    private String devName;
    private String devPartNum;
    private String devFamilyName;

    /**
     * Each source getter is called up to twice, once for the null test and once for the copy, and
     * a null result is replaced by "". The infoProvider argument itself must not be null.
     */
    public NullExtendedInfoProvider(IDeviceInfoProvider infoProvider) {
        if (infoProvider.getDeviceName() == null) {
            devName = "";
        } else {
            devName = infoProvider.getDeviceName();
        }
        if (infoProvider.getDeviceFamilyName() == null) {
            devFamilyName = "";
        } else {
            devFamilyName = infoProvider.getDeviceFamilyName();
        }
        if (infoProvider.getDevicePartNumber() == null) {
            devPartNum = "";
        } else {
            devPartNum = infoProvider.getDevicePartNumber();
        }
    }

    @Override
    public String getDeviceName() {
        return devName;
    }

    @Override
    public String getDevicePartNumber() {
        return devPartNum;
    }

    @Override
    public String getDeviceFamilyName() {
        return devFamilyName;
    }

    @Override
    public String getDeviceId() {
        return "x.x";
    }

    @Override
    public String getPackageId() {
        return "x.x";
    }

    @Override
    public MarkLocation getMarkLocation() {
        return MarkLocation.TOP_LEFT;
    }

    @Override
    public List<PackagePin> getPackagePins() {
        // Collections.emptyList gives an immutable list, so callers cannot add pins to it.
        return Collections.emptyList();
    }

    @Override
    public PackageType getPackageType() {
        return PackageType.DEFAULT;
    }

    @Override
    public String getMappingFileName() {
        return "";
    }

    @Override
    public String getMappingFileVersion() {
        return "0.0";
    }

}
