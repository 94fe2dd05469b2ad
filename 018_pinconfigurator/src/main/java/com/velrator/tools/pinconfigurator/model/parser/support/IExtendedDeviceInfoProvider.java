/*
 * Extends the basic device-name provider with device and package ids, the package mark location,
 * the package pin list, the package type and the mapping file name and version.
 * NullExtendedInfoProvider supplies fixed fallback values for all of them.
 */
package com.velrator.tools.pinconfigurator.model.parser.support;

import com.velrator.tools.pinconfigurator.api.IDeviceInfoProvider;
import com.velrator.tools.pinconfigurator.model.info.MarkLocation;
import com.velrator.tools.pinconfigurator.model.info.PackageType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;

import java.util.List;

/**
 * @brief IDeviceInfoProvider with extended device and package information
 *
 */
public interface IExtendedDeviceInfoProvider extends IDeviceInfoProvider {
    String getDeviceId();

    String getPackageId();

    MarkLocation getMarkLocation();

    List<PackagePin> getPackagePins();

    PackageType getPackageType();

    String getMappingFileName();

    String getMappingFileVersion();
}
