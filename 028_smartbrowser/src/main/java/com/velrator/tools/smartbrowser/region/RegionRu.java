/*
 * Supplies the fixed settings for one region as a final Region subclass. These are a localized
 * display name, a domain and locale chosen by the new-web flag passed to Region, and English
 * document-type labels. The no-argument constructor reads that flag from
 * RegionManager.isNewWebSystem(). RegionManager lists this class only in its legacy table,
 * REGION_DATAS, built with false.
 */
package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;

public final class RegionRu extends Region {
    private static final String STRING_REGIONNAME = Messages.region_RegionRu_STRING_REGIONNAME;

    /**
     * The legacy domain reuses the Eu domain constant rather than one of its own.
     */
    private static final String STRING_DOMAIN = VelratorCom.STRING_DOMAIN_RegionEu;
    /**
     * No new-web domain is set, so getRegionDomain returns null whenever isNewWebSystem() is true.
     */
    private static final String STRING_N_DOMAIN = null;

    /**
     * The locale is empty in both modes, since getRegionLocale returns "" either way.
     */
    private static final String STRING_N_LOCALE = "";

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
     * The default is new-web mode while RegionManager.isNewWebSystem() returns true, which makes
     * getRegionDomain return null.
     */
    public RegionRu() {
        this(RegionManager.isNewWebSystem());
    }

    public RegionRu(boolean bNewWebSyste) {
        super(bNewWebSyste);
    }

    /**
     * "RegionRu" is found by RegionManager only when the legacy table is selected.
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
