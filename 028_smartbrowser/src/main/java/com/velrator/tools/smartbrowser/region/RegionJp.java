/*
 * Supplies the fixed settings for one region as a final Region subclass. These are a localized
 * display name, a legacy or new-web domain and locale, and Japanese document-type labels. The
 * no-argument constructor reads the mode from RegionManager.isNewWebSystem(), while
 * RegionManager's two tables pass it explicitly. RegionManager finds this class by its simple
 * name, "RegionJp".
 */
package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;

public final class RegionJp extends Region {
    private static final String STRING_REGIONNAME = Messages.region_RegionJp_STRING_REGIONNAME;

    /**
     * The legacy domain has its own constant; the new-web domain is the shared STRING_N_DOMAIN, so
     * only the locale tells Jp apart in new mode.
     */
    private static final String STRING_DOMAIN = VelratorCom.STRING_DOMAIN_RegionJp;
    private static final String STRING_N_DOMAIN = VelratorCom.STRING_N_DOMAIN;

    /**
     * Path segment returned in new-web mode only; legacy mode gets "".
     */
    private static final String STRING_N_LOCALE = "/ja-jp";

    private static final String STRING_HMACID = "HMAC_ID_PLACEHOLDER";
    private static final String STRING_HMACKEY = "HMAC_KEY_PLACEHOLDER";

    private static final String STRING_DOCTYPE_UM = "ユーザーズマニュアル";
	private static final String STRING_DOCTYPE_TU = "テクニカルアップデート";
	private static final String STRING_DOCTYPE_AN = "アプリケーションノート";
	private static final String STRING_DOCTYPE_UMhw = "ユーザーズマニュアル: ハードウェア";
	private static final String STRING_DOCTYPE_UMsw = "ユーザーズマニュアル: ソフトウェア";
	private static final String STRING_DOCTYPE_UMtool = "ユーザーズマニュアル: 開発環境";
	private static final String STRING_DOCTYPE_TN = "ツールニュース";
	/**
	 * These two labels stay in English even though the other document types are in Japanese.
	 */
	private static final String STRING_DOCTYPE_BOARD_DESCRIPTION = "Board Description File";
	private static final String STRING_APPINFO_FIT = "Firmware Integration Technology";

    public RegionJp() {
        this(RegionManager.isNewWebSystem());
    }

    public RegionJp(boolean bNewWebSyste) {
        super(bNewWebSyste);
    }

    public String getRegionType() {
        return getClass().getSimpleName();
    }

    /**
     * RegionId, RegionKr, RegionRu, RegionSg and RegionTw return false here; this class returns
     * true.
     */
    public boolean isJapaneseLang() {
        return true;
    }

    public String getRegionName() {
        return STRING_REGIONNAME;
    }

    /**
     * Picks the domain by the mode held in Region, so RegionJp(false) in REGION_DATAS and
     * RegionJp(true) in REGION_N_DATAS give different values.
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
