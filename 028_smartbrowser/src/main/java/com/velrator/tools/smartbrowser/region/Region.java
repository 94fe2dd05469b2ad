package com.velrator.tools.smartbrowser.region;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.VelratorCom;
import com.velrator.tools.smartbrowser.utils.UtilAlternativeInfo;

import java.util.Locale;

/**
 * [Abstracted] base information class. 
 * Cannot be instantiated directly.
 * For use, inherit this class, create a subclass and utilize it.
 */
public abstract class Region {
	//Common (DO NOT CHANGE!)
	protected static final String STRING_CONTENTS_SCHEMA_VELRATOR			= "https://";	//Contents scheme (except for N-web)
	/**
	 * Scheme prefix for the new web system. Every new-system URL below starts with it, while
	 * old-system URLs use the fixed https prefix above.
	 */
	protected static final String STRING_CONTENTS_SCHEMA_N_VELRATOR			= VelratorCom.STRING_SCHEMA_root;	//Contents scheme (for N-web)

	private static final String STRING_DOMAIN_DOCUMENT						= VelratorCom.STRING_DOMAIN_document;	//documentation domain (global)

	private static final String STRING_PATH_DOCATTENTION_J					= "html/DocAttention_ja.html";	//Notes on using documents (Japanese)
	private static final String STRING_PATH_DOCATTENTION_E					= "html/DocAttention_gl.html";	//Notes on using documents (English)
	private static final String STRING_PATH_ZIPDISCLAIMER_J					= "html/ZipDisclaimer_ja.html";	//Disclaimer for ZIP (Japanese)
	private static final String STRING_PATH_ZIPDISCLAIMER_E					= "html/ZipDisclaimer_gl.html";	//Disclaimer for ZIP (English)

	//Region Data
	/** WebSide new system instruction(true) */
	private boolean bNewWebSystem;
	
	/**
	 * Constructor
	 * @param bNewWebSyste  WebSide new system instruction
	 */
	public Region(boolean bNewWebSyste) {
		// Fixed for the life of the object. It picks the domain and locale in subclasses and the
		// URL shape in every getter below.
		this.bNewWebSystem = bNewWebSyste;
	}
	
	/**
	 * Judgment of WebSide new system.
	 * @return  WebSide new system instruction
	 */
	protected boolean isNewWebSystem() {
		return bNewWebSystem;
	}
	
	/**
	 * Get the region type ID
	 * @return Region Type
	 */
	public abstract String getRegionType();
	
	/**
	 * Japanese language setting
	 * @return true = Region for Japan
	 */
	public abstract boolean isJapaneseLang();
	
	/**
	 * Get region name
	 * @return Region name string
	 */
	public abstract String getRegionName();
	
	/**
	 * Get the domain (web route)
	 * @return Domain String
	 */
	public final String getDomain() {
		String path;
		
		//Check alternative Information
		path = UtilAlternativeInfo.get("VelratorServerDomain");
		// An alternative domain, when present, wins over both the region and the web-system flag
		// and is returned unchanged.
		if(path != null) {
			return path;
		}
		//Standard processing
		return getRegionDomain();
	}
	
	/**
	 * Get the domain (web route)
	 * @return Domain String
	 */
	protected abstract String getRegionDomain();
	
	/**
	 * Get the domain and Locale (web route)
	 * @return Domain String
	 */
	public String getDomainRegion() {
		String domainRegion = getDomain();
		// A null domain gives null, not a string holding only the locale. The locale is appended
		// with no separator, so it carries its own leading slash: domain D plus "/en-us" gives
		// D/en-us.
		if(domainRegion != null) {
			domainRegion += getLocale();
		}
		return domainRegion;
	}
	
	/**
	 * Get the locale(language code)
	 * @return  Language code Information
	 */
	public final String getLocale() {
		String path;
		
		//Check alternative Information
		path = UtilAlternativeInfo.get("RegionLocale");
		// Same override rule as the domain: an alternative locale replaces the region's own.
		if(path != null) {
			return path;
		}
		//Standard processing
		return getRegionLocale();
	}
	
	/**
	 * Get the locale(language code)
	 * @return  Language code Information
	 */
	protected abstract String getRegionLocale();
	
	/**
	 * Get the HMAC ID String
	 * @return HMAC ID　String
	 */
	public abstract String getHmacID();
	
	/**
	 * Get the HMAC key String
	 * @return HMAC key String
	 */
	public abstract String getHmacKey();
	
	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeUM();

	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeTU();

	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeAN();

	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeUMhw();

	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeUMsw();
	
	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeUMtool();

	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeTN();

	/**
	 * Get the DocType String
	 * @return DocType String
	 */
	public abstract String getDocTypeBoardDescription();

	/**
	 * Get the ApplicationNote.Information String
	 * @return ApplicationNote.Information String
	 */
	public abstract String getAppInfoFIT();
	
	/**
	 * Get the URL route(Velrator.com)
	 * @return URL String
	 */
	public String getUrlVelratorRoot() {
		String domain = getDomain();
		String path = null;

		// The new-system path is built first and replaced when the old system is in use. A null
		// domain gives null either way.
		if(domain != null) {
			path = STRING_CONTENTS_SCHEMA_N_VELRATOR + domain;
			if(!isNewWebSystem()) {
				path = STRING_CONTENTS_SCHEMA_VELRATOR + domain;
			}
		}
		return path;
	}
	
	/**
	 * Get the URL route(MyVelrator.com)
	 * @return URL String
	 */
	public String getUrlMyVelratorRoot() {
		String domain = getDomain();
		String path = null;

		if(domain != null) {
			// Only the new-system form carries the locale. The old form ends in /myrenesas with no
			// locale.
			path = STRING_CONTENTS_SCHEMA_N_VELRATOR + domain + getLocale()+ "/common/myrenesas.html";
			if(!isNewWebSystem()) {
				path = STRING_CONTENTS_SCHEMA_VELRATOR + domain + "/myrenesas";
			}
		}
		return path;
	}

	/**
	 * Get the URL route(Document.Velrator.com)
	 * @return URL String
	 */
	public String getUrlDocumentRoot() {
		String path = getDomain();

		if(path != null) {
			path = STRING_CONTENTS_SCHEMA_N_VELRATOR + path;
			// The old system ignores the region domain here and uses the fixed document domain,
			// yet a null region domain still gives null.
			if(!isNewWebSystem()) {
				path = STRING_CONTENTS_SCHEMA_VELRATOR + STRING_DOMAIN_DOCUMENT;
			}
		}
		return path;
	}

	/**
	 * Get the URL route(Velrator web search)
	 * @return URL String
	 */
	public String getUrlVelratorWebSerachRoot() {
		String path = getDomain();

		if(path != null) {
			path = STRING_CONTENTS_SCHEMA_N_VELRATOR + path + getLocale()+ "/search/keyword-search.html";
			// The old system has no keyword search URL, so callers receive null there.
			if(!isNewWebSystem()) {
				path = null;
			}
		}
		return path;
	}

	/**
	 * Get the route of the "Notes on use of Documentations HTML".
	 * @return URL String
	 */
	public String getPathDocAttention() {
		String path;

		if(isJapaneseLang()) {
			// Setting the notes of document Japanese
			path = STRING_PATH_DOCATTENTION_J;
		}
		else {
			// Setting the notes of document English
			path = STRING_PATH_DOCATTENTION_E;
		}
		return path;
	}

	/**
	 * Get the route of the "Attention of ZIP".
	 * @return URL String
	 */
	public String getPathZipDisclaimer() {
		String path;

		if(isJapaneseLang()) {
			// Setting the notes of ZIP Japanese
			path = STRING_PATH_ZIPDISCLAIMER_J;
		}
		else {
			// Setting the notes of ZIP English
			path = STRING_PATH_ZIPDISCLAIMER_E;
		}
		return path;
	}

	/**
	 * Get the default Region Data
	 * @return current Basic Data.
	 */
	public static Region getDefault() {
		String prefKey = "Setting.Region";
		String regionKey = Activator.getDefault().getPreferenceStore().getString(prefKey);
		Region region = null;
		
		region = RegionManager.getRegionData(regionKey);
		// When RegionManager returns no region for the stored key, the JVM default locale decides.
		// Only ja_JP matches, since Locale.equals compares more than the language, and it picks
		// RegionJp. Plain ja or any other locale picks RegionAm.
		if( null == region) {
			if(Locale.getDefault().equals(Locale.JAPAN)) {
				region = new RegionJp();
			}
			else {
				region = new RegionAm();
			}
		}
		return region;
	}
}
