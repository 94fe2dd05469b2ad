/*
 * Base for package-specific device descriptions: identity and mapping-file fields are read
 * straight from the extended provider on each call, while subclasses supply the pin count for each
 * package side and the package type. The pin count defaults to the size of the provider's package
 * pin list.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.parser.support.IExtendedDeviceInfoProvider;

public abstract class AbstractDeviceInfo {
    protected IExtendedDeviceInfoProvider provider;

    public AbstractDeviceInfo(IExtendedDeviceInfoProvider provider) {
        this.provider = provider;
    }

    public abstract int getPinCntTop();

    public abstract int getPinCntBottom();

    public abstract int getPinCntLeft();

    public abstract int getPinCntRight();

    public abstract PackageType getPkgType();

    public String getDevName() {
        return this.provider.getDeviceName();
    }

    public String getDevFamilyName() {
        return this.provider.getDeviceFamilyName();
    }

    public String getDevPartNum() {
        return this.provider.getDevicePartNumber();
    }

    public MarkLocation getMarkLocate() {
        return this.provider.getMarkLocation();
    }

    public String getDevId() {
        return this.provider.getDeviceId();
    }

    public String getPackageId() {
        return this.provider.getPackageId();
    }

    public String getMappingFileName() {
        return this.provider.getMappingFileName();
    }

    public String getMappingFileVersion() {
        return this.provider.getMappingFileVersion();
    }

    /**
     * Defaults to the number of package pins; BgaDeviceInfo overrides it to report the full rows
     * times columns grid size instead.
     */
    public int getTruePinCount() {
        return this.getPackagePinCount();
    }

    public int getPackagePinCount() {
        return this.provider.getPackagePins().size();
    }
}
