/*
 * Supplies the fixed settings for one region as a final Region subclass. These are a localized
 * display name, a domain and locale that depend on the new-web flag passed to Region, and English
 * document-type labels. The no-argument constructor takes the flag from
 * RegionManager.isNewWebSystem(), and RegionManager's tables pass it explicitly. RegionManager
 * matches this class by its simple name, "RegionKr".
 */
package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;

public final class RegionKr extends Region {
    private static final String STRING_REGIONNAME = Messages.region_RegionKr_STRING_REGIONNAME;

    /**
     * The legacy domain is specific to this region, while the new-web domain is the shared
     * STRING_N_DOMAIN.
     */
    private static final String STRING_DOMAIN = VelratorCom.STRING_DOMAIN_RegionKr;
    private static final String STRING_N_DOMAIN = VelratorCom.STRING_N_DOMAIN;

    /**
     * Only new-web mode exposes this path; legacy mode returns "".
     */
    private static final String STRING_N_LOCALE = "/ko-kr";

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
     * The default mode follows RegionManager.isNewWebSystem(), which currently always returns
     * true.
     */
    public RegionKr() {
        this(RegionManager.isNewWebSystem());
    }

    public RegionKr(boolean bNewWebSyste) {
        super(bNewWebSyste);
    }

    /**
     * Returns "RegionKr", the key compared by RegionManager's string lookups.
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
     * The example values depend on the mode: true gives the shared new domain plus "/ko-kr", and
     * false gives the Kr domain plus "".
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
