/*
 * Holds two fixed tables of Region instances, one for the legacy web system and one for the new
 * one, and answers index and name lookups against whichever table isNewWebSystem selects. Since
 * isNewWebSystem returns true unconditionally, every lookup runs against REGION_N_DATAS (9
 * entries), not REGION_DATAS (10 entries). Regions are matched by getRegionType, the simple class
 * name, and misses give null or -1.
 */
package com.velrator.tools.smartbrowser.region;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.service.prefs.Preferences;

/**
 * @brief リージョンの定義クラス。<br>
 */
public class RegionManager {

    /**
     * The region classes' no-argument constructors call this too, so changing it switches both the
     * table choice and their default mode.
     */
    public static boolean isNewWebSystem() {
    	return true;
    }

	public static boolean isNewWebSystem_OLD() {
		// Reads the IsNewWebSystem boolean from the configuration-scope preference node,
		// defaulting to true when the key is absent.
		Preferences prefs = ConfigurationScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
		boolean isNewWeb = prefs.getBoolean("IsNewWebSystem", true);
		return isNewWeb;
	}


	/**
	 * Each entry gets an explicit false, so its domain and locale come from the legacy values
	 * regardless of isNewWebSystem.
	 */
	private static final Region[] REGION_DATAS = {
	    new RegionAm(false),
	    new RegionEu(false),
	    new RegionJp(false),
	    new RegionGl(false),
	    new RegionCn(false),
	    new RegionHk(false),
	    new RegionRu(false),
	    new RegionSg(false),
	    new RegionKr(false),
	    new RegionTw(false),
	    };
	private static final Region[] REGION_N_DATAS = {
	    new RegionAm(true),
	    new RegionBr(true),
	    new RegionEu(true),
	    new RegionId(true),
	    new RegionJp(true),
	    new RegionCn(true),
	    new RegionSg(true),
	    new RegionKr(true),
	    new RegionTw(true),
	    };

	/**
	 * リージョンに対応したリージョンオブジェクトの配列を取得する。
	 * @return リージョンオブジェクトの配列
	 */
	private static Region[] getRegionDATAS() {
	    return isNewWebSystem() ? REGION_N_DATAS : REGION_DATAS;
	}

	/**
	 * リージョン定義個数を取得する。
	 * @return 個数
	 */
	public static int getRegionSize() {
		Region[] regionDATAS = getRegionDATAS();
	    return regionDATAS.length;
	}

	/**
	 * インデックスに対応するリージョンデータのオブジェクトを取得する。
	 * @param i (i)インデックス
	 * @return リージョンデータのオブジェクト
	 */
	public static Region getRegionData(int i) {
	    Region[] regionDATAS = getRegionDATAS();
		// The new table has 9 entries, so index 4 yields RegionJp while 9 or -1 yields null.
		if (i >= 0 && i < getRegionSize()) {
			return regionDATAS[i];
		}
		return null;
	}

	/**
	 * リージョン名に対応するリージョンデータのオブジェクトを取得する。
	 * @param regionType (i)リージョン名
	 * @return リージョンデータのオブジェクト
	 */
	public static Region getRegionData(String regionType) {
	    Region[] regionDATAS = getRegionDATAS();
	    if (regionType != null) {
			for (int i = 0; i < getRegionSize(); i++) {
				// For example, "RegionRu" gives null under the new table because it is listed only
				// in REGION_DATAS.
				if (regionType.equals(regionDATAS[i].getRegionType())) {
					return regionDATAS[i];
				}
			}
			return null;
	    }
		return null;
	}

	/**
	 * インデックスに対応するリージョン名を取得する。
	 * @param i (i)インデックス
	 * @return リージョン名
	 */
	public static String getRegionType(int i) {
		Region region = getRegionData(i);
		if (region != null) {
			return region.getRegionType();
		}
		return null;
	}

	/**
	 * リージョンデータに対応するインデックスを取得する。
	 * @param region (i)リージョンデータのオブジェクト
	 * @return インデックス
	 */
	public static int getRegionIndex(Region region) {
		// This looks up by type name, not by identity, so a RegionJp(false) instance still maps to
		// index 4 of the new table.
		if (region != null) {
			String regionType = region.getRegionType();
			return getRegionIndex(regionType);
		}
		return -1;
	}

	/**
	 * リージョンデータに対応するインデックスを取得する。
	 * @param regionType (i)リージョン名
	 * @return インデックス
	 */
	public static int getRegionIndex(String regionType) {
	    Region[] regionDATAS = getRegionDATAS();
	    if (regionType != null) {
			for (int i = 0; i < getRegionSize(); i++) {
				if (regionType.equals(regionDATAS[i].getRegionType())) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

}
