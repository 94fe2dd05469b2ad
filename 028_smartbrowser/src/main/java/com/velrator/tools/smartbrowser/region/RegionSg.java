/*
 * Supplies the fixed settings for one region as a final Region subclass. These are a localized
 * display name, a legacy or new-web domain and locale, and English document-type labels. The
 * no-argument constructor takes the mode from RegionManager.isNewWebSystem(), while
 * RegionManager's tables pass it explicitly. RegionManager matches this class by its simple name,
 * "RegionSg".
 */
package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;

public final class RegionSg extends Region {
    private static final String STRING_REGIONNAME = Messages.region_RegionSg_STRING_REGIONNAME;

    /**
     * The legacy domain belongs to this region, while new-web mode uses the shared
     * STRING_N_DOMAIN.
     */
    private static final String STRING_DOMAIN = VelratorCom.STRING_DOMAIN_RegionSg;
    private static final String STRING_N_DOMAIN = VelratorCom.STRING_N_DOMAIN;

    /**
     * Returned only in new-web mode; legacy mode gives "".
     */
    private static final String STRING_N_LOCALE = "/en-sg";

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

    /**
     * With isNewWebSystem() returning true, this constructor yields the shared domain plus
     * "/en-sg".
     */
    public RegionSg() {
        this(RegionManager.isNewWebSystem());
    }

    public RegionSg(boolean bNewWebSyste) {
        super(bNewWebSyste);
    }

    /**
     * Returns "RegionSg", the string RegionManager's getRegionData(String) and getRegionIndex
     * compare against.
     */
    public String getRegionType() {
        return getClass().getSimpleName();
    }

    public boolean isJapaneseLang() {
        return false;
    }

    public String getRegionName() {
        return STRING_REGIONNAME;
    }

    /**
     * The choice uses the mode stored in Region, not a fresh call to RegionManager.
     */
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
