/*
 * Supplies the fixed settings for one region as a final Region subclass. These are a localized
 * display name, a domain and locale path that depend on the new-web flag handed to Region, and
 * English document-type labels. The no-argument constructor takes that flag from
 * RegionManager.isNewWebSystem(), while RegionManager builds its tables with an explicit flag.
 * getRegionType returns the simple class name, "RegionId", which RegionManager uses as the lookup
 * key.
 */
package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;

public final class RegionId extends Region {

    private static final String STRING_REGIONNAME = Messages.region_RegionId_STRING_REGIONNAME;

    /**
     * No legacy domain is set, so getRegionDomain returns null whenever isNewWebSystem() is false;
     * RegionManager lists this class only in REGION_N_DATAS, built with true.
     */
    private static final String STRING_DOMAIN = null;
    private static final String STRING_N_DOMAIN = VelratorCom.STRING_N_DOMAIN;

    /**
     * Used only in new-web mode; getRegionLocale returns "" otherwise.
     */
    private static final String STRING_N_LOCALE = "/en-in";

    private static final String STRING_HMACID = "HMAC_ID_PLACEHOLDER";
    private static final String STRING_HMACKEY = "HMAC_KEY_PLACEHOLDER";

    private static final String STRING_DOCTYPE_UM = "User's Manual";
	private static final String STRING_DOCTYPE_TU = "Technical Update";
	private static final String STRING_DOCTYPE_AN = "Application Notes";
	private static final String STRING_DOCTYPE_UMhw = "User's Manual: Hardware";
	private static final String STRING_DOCTYPE_UMsw = "User's Manual: Software";
	private static final String STRING_DOCTYPE_UMtool = "User's Manual: Development Tools";
	private static final String STRING_DOCTYPE_TN = "Tool News";
	private static final String STRING_DOCTYPE_BOARD_DESCRIPTION = "Board Description File";
	private static final String STRING_APPINFO_FIT = "Firmware Integration Technology";

    public RegionId() {
        this(RegionManager.isNewWebSystem());
    }

    public RegionId(boolean bNewWebSyste) {
        super(bNewWebSyste);
    }

    /**
     * Yields "RegionId"; renaming the class changes the key RegionManager matches in
     * getRegionData(String) and getRegionIndex.
     */
    public String getRegionType() {
        return getClass().getSimpleName();
    }

    /**
     * English labels are used here, so this reports false.
     */
    public boolean isJapaneseLang() {
        return false;
    }

    public String getRegionName() {
        return STRING_REGIONNAME;
    }

    protected String getRegionDomain() {
        return isNewWebSystem() ? STRING_N_DOMAIN : STRING_DOMAIN;
    }

    protected String getRegionLocale() {
        return isNewWebSystem() ? STRING_N_LOCALE : "";
    }

    public String getHmacID() {
        return STRING_HMACID;
    }

    public String getHmacKey() {
        return STRING_HMACKEY;
    }

    public String getDocTypeUM() {
        return STRING_DOCTYPE_UM;
    }

    public String getDocTypeTU() {
        return STRING_DOCTYPE_TU;
    }

    public String getDocTypeAN() {
        return STRING_DOCTYPE_AN;
    }

    public String getDocTypeUMhw() {
        return STRING_DOCTYPE_UMhw;
    }

    public String getDocTypeUMsw() {
        return STRING_DOCTYPE_UMsw;
    }

    public String getDocTypeUMtool() {
        return STRING_DOCTYPE_UMtool;
    }

    public String getDocTypeTN() {
        return STRING_DOCTYPE_TN;
    }

    public String getDocTypeBoardDescription() {
        return STRING_DOCTYPE_BOARD_DESCRIPTION;
    }

    public String getAppInfoFIT() {
        return STRING_APPINFO_FIT;
    }

}
