/*
 * Derives grid rows and columns from pin names once, at construction; columns are the top and
 * bottom counts, rows the left and right ones.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.parser.support.IExtendedDeviceInfoProvider;

public class BgaDeviceInfo extends AbstractDeviceInfo {
    private int rowCount;
    private int columnCount;

    public BgaDeviceInfo(IExtendedDeviceInfoProvider provider) {
        super(provider);
        // Rows are the distinct non-digit prefixes: pins A1, A2, B1, C3 give A, B and C, so 3.
        this.rowCount = (int)provider.getPackagePins().stream().map((pin) -> {
            return pin.getName().replaceAll("\\d", "");
        }).distinct().count();
        // Columns are the largest numeric part, 3 for the same pins; every name needs a digit or
        // parseInt throws, and no pins gives 0.
        this.columnCount = provider.getPackagePins().stream().mapToInt((pin) -> {
            return Integer.parseInt(pin.getName().replaceAll("\\D", ""));
        }).max().orElse(0);
    }

    public int getTruePinCount() {
        return this.rowCount * this.columnCount;
    }

    public int getPinCntTop() {
        return this.columnCount;
    }

    public int getPinCntBottom() {
        return this.getPinCntTop();
    }

    public int getPinCntLeft() {
        return this.rowCount;
    }

    public int getPinCntRight() {
        return this.getPinCntLeft();
    }

    public PackageType getPkgType() {
        return PackageType.BGA;
    }
}
