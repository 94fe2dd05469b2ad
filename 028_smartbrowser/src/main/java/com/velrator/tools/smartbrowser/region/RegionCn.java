/*
 * Holds the China region's values for the base Region class. Region builds every URL from
 * getDomain and getLocale, and each of those prefers an alternative-info value over the
 * getRegionDomain and getRegionLocale defined here. The new-web-system flag picks between a domain
 * shared with other regions plus "/zh-cn", and a China-only domain with no locale. Labels and key
 * strings are returned unchanged for either flag.
 */
package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;

/**
 * This is Area Information Data for China
 */
public final class RegionCn extends Region {
	private static final String STRING_REGIONNAME			= Messages.region_RegionCn_STRING_REGIONNAME;
	/**
	 * Used only when the flag is false.
	 */
	private static final String STRING_DOMAIN				= VelratorCom.STRING_DOMAIN_RegionCn;
	private static final String STRING_N_DOMAIN				= VelratorCom.STRING_N_DOMAIN;	//this system is global(s)!
	/**
	 * With the new system, getDomainRegion gives the shared domain + "/zh-cn" and the
	 * keyword-search URL gives scheme + domain + "/zh-cn/search/keyword-search.html".
	 */
	private static final String STRING_N_LOCALE				= "/zh-cn";	//Chinese

	private static final String STRING_HMACID				= "HMAC_ID_PLACEHOLDER";
	private static final String STRING_HMACKEY				= "HMAC_KEY_PLACEHOLDER";

	private static final String STRING_DOCTYPE_UM			= "User's Manual";
	private static final String STRING_DOCTYPE_TU			= "Technical Update";
	private static final String STRING_DOCTYPE_AN			= "Application Notes";
	private static final String STRING_DOCTYPE_UMhw			= "User's Manual: Hardware";
	private static final String STRING_DOCTYPE_UMsw			= "User's Manual: Software";
	private static final String STRING_DOCTYPE_UMtool		= "User's Manual: Development Tools";
	private static final String STRING_DOCTYPE_TN			= "Tool News";
	private static final String STRING_DOCTYPE_BOARD_DESCRIPTION			= "Board Description File";

	private static final String STRING_APPINFO_FIT			= "Firmware Integration Technology";

	
	/**
	 * Constructor
	 */
	public RegionCn() {
		// The flag comes from RegionManager at construction and stays fixed for this object.
		this(RegionManager.isNewWebSystem());
	}
	
	/**
	 * Constructor
	 * @param bNewWebSyste  Instructions for New Web Server
	 */
	public RegionCn(boolean bNewWebSyste) {
		super(bNewWebSyste);
	}

	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getRegionType()
	 */
	@Override
	public String getRegionType() {
		// Gives "RegionCn", the simple class name.
		return this.getClass().getSimpleName();
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#isJapaneseLang()
	 */
	@Override
	public boolean isJapaneseLang() {
		// False, so the English "_gl" notice pages are chosen.
		return false;
	}

	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getRegionName()
	 */
	@Override
	public String getRegionName() {
		return STRING_REGIONNAME;
	}

	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getRegionDomain()
	 */
	@Override
	protected String getRegionDomain() {
		String s;
		
		// Only this branch depends on the flag; the old-system domain below is China-specific.
		if (isNewWebSystem()) {
			s = STRING_N_DOMAIN;
		}
		else {
			// In the old system getUrlDocumentRoot ignores this domain except as a null check and
			// returns the document domain instead.
			s = STRING_DOMAIN;
		}
		return s;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getRegionLocale()
	 */
	@Override
	protected String getRegionLocale() {
		String s;
		
		if (isNewWebSystem()) {
			s = STRING_N_LOCALE;
		}
		else {
			// In the old system getUrlMyVelratorRoot ignores the locale anyway and appends
			// "/myrenesas" to the domain.
			s = "";
		}
		return s;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getHmacID()
	 */
	@Override
	public String getHmacID() {
		// Same value for both flags, with no override lookup.
		return STRING_HMACID;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getHmacKey()
	 */
	@Override
	public String getHmacKey() {
		return STRING_HMACKEY;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeUM()
	 */
	@Override
	public String getDocTypeUM() {
		return STRING_DOCTYPE_UM;
	}

	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeTU()
	 */
	@Override
	public String getDocTypeTU() {
		return STRING_DOCTYPE_TU;
	}

	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeAN()
	 */
	@Override
	public String getDocTypeAN() {
		return STRING_DOCTYPE_AN;
	}


	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeUMhw()
	 */
	@Override
	public String getDocTypeUMhw() {
		return STRING_DOCTYPE_UMhw;
	}

	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeUMsw()
	 */
	@Override
	public String getDocTypeUMsw() {
		return STRING_DOCTYPE_UMsw;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeUMtool()
	 */
	@Override
	public String getDocTypeUMtool() {
		return STRING_DOCTYPE_UMtool;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeTN()
	 */
	@Override
	public String getDocTypeTN() {
		return STRING_DOCTYPE_TN;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getDocTypeBoardDescription()
	 */
	@Override
	public String getDocTypeBoardDescription() {
		return STRING_DOCTYPE_BOARD_DESCRIPTION;
	}
	
	/**
	 * @see com.velrator.tools.smartbrowser.region.Region#getAppInfoFIT()
	 */
	@Override
	public String getAppInfoFIT() {
		// Independent of the flag.
		return STRING_APPINFO_FIT;
	}

}
