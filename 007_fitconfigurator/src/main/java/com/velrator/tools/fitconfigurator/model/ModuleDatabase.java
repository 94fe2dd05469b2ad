package com.velrator.tools.fitconfigurator.model;

import com.velrator.tools.fitconfigurator.database.RefInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class provides ability to manage a list of remote modules
 */
public class ModuleDatabase {

	/**
	 * Lookups go through hashIndexer, which maps "name_vversion" to a list position, e.g. name
	 * "r_bsp" with version "5.00" gives key "r_bsp_v5.00".
	 */
	List<RefInfo> pkgList = new ArrayList<RefInfo>();

	/** indexer to access pkgList: key: packageName_vversionNumber, value: index */
	Hashtable<String, Integer> hashIndexer = new Hashtable<String, Integer>();

	/**
	 * return a package information
	 * 
	 * @param index
	 *            : index of the package
	 * @return the package, or null if the index is out of range
	 */
	public RefInfo getPackageInfo(int index) {
	    if (index < pkgList.size() && index >= 0) {
    		return pkgList.get(index);
	    }
	    return null;
	}
	public void setPackageInfo(RefInfo module) {
	    if (module != null) {
            this.pkgList.add(module);
            String key = module.name + "_v" + module.version;
            // A second module with the same name and version replaces the key, so a lookup by name
            // and version finds the later one.
            hashIndexer.put(key, pkgList.size() - 1);
	    }
	}
	
	public void removePakageInfo(int index) {
	    if (index >= 0 && index < pkgList.size()) {
	        RefInfo module = getPackageInfo(index);
	        String key = module.name + "_v" + module.version;
	        hashIndexer.remove(key);
	        // Removing shifts every later entry down by one, while their map entries are left as
	        // they were; refreshPackageInfo rebuilds the whole map from the list.
	        pkgList.remove(index);
	    }
	}
	
	public void refreshPackageInfo() {
		hashIndexer.clear();
		for (int i = 0; i < pkgList.size(); i++) {
			RefInfo module = pkgList.get(i);
			String key = module.name + "_v" + module.version;
			hashIndexer.put(key, i);
		}
	}
	
	/**
	 * get size of this storage
	 * 
	 * @return number of packages
	 */
	public int size() {
		return pkgList.size();
	}

	/**
	 * return a package information
	 * 
	 * @param packageName
	 * @param version
	 * @return the package, or null if it is not found
	 */
	public RefInfo getPackageInfo(String packageName, String version) {
		int index = getPackageIndex(packageName, version);
		// The range check keeps a map entry that points past the end of the list from reaching
		// pkgList.get.
		if ((index >= 0) && (index < pkgList.size())) {
			return pkgList.get(index);
		}
		return null;
	}

	/**
	 * return an index of package in the list.
	 * 
	 * @param packageName
	 * @param version
	 * @return the index, or -1 if it is not found
	 */
	public int getPackageIndex(String packageName, String version) {
		if (hashIndexer.containsKey(packageName + "_v" + version)) {
			return (int) hashIndexer.get(packageName + "_v" + version);
		}

		return -1;
	}
}
