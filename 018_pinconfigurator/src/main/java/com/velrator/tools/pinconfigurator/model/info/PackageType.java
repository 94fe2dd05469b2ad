/*
 * Package kinds carry a layout code: 0 for QFP through SSOP, 1 for BGA, LGA, TFLGA, LFBGA and CSP,
 * and 2 for QFN_CUSTOM.
 */
package com.velrator.tools.pinconfigurator.model.info;

public enum PackageType {
    QFP(0),
    DEFAULT(0),
    QFN(0),
    WQFN(0),
    LQFP(0),
    DIP(0),
    SOP(0),
    SSOP(0),
    BGA(1),
    LGA(1),
    TFLGA(1),
    LFBGA(1),
    CSP(1),
    QFN_CUSTOM(2);

    private int value;

    private PackageType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Case-insensitive match on constant names: "lfbga" gives 1, "QFN_CUSTOM" gives 2, anything
     * else 0; type must not be null.
     */
    public static int getPackageType(String type) {
        return !type.equalsIgnoreCase(BGA.toString()) && !type.equalsIgnoreCase(LGA.toString()) && !type.equalsIgnoreCase(TFLGA.toString()) && !type.equalsIgnoreCase(LFBGA.toString()) && !type.equalsIgnoreCase(CSP.toString()) ? (type.equalsIgnoreCase(QFN_CUSTOM.toString()) ? QFN_CUSTOM.value : DEFAULT.value) : BGA.value;
    }
}
