/*
 * Keeps a list of module items together with a timestamp and a region, and persists them in
 * instance-scope preferences under the plug-in id, then the list name, then the device name.
 * setDocuments stamps the current time. save rewrites the whole node with one child node per item,
 * keyed by the item's id, and then flushes it. load clears the in-memory list and rebuilds it from
 * those child nodes. Only an instance built with the same name and device reads back what another
 * saved.
 */
package com.velrator.tools.moduledownload.core.model;

import com.velrator.tools.moduledownload.core.BundleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Cache of {@link ModuleItemModel}.
 */
public class ModuleDocumentList {
	private static final String PREF_TITLE = "title";
	private static final String PREF_NUMBER = "number";
	private static final String PREF_REVISION = "revision";
	private static final String PREF_DATE = "date";
	private static final String PREF_SAMPLE_CODE_ZIP_URL = "sampleCodeZipUrl";
	private static final String PREF_DESCRIPTION = "description";
	private static final String PREF_TIMESTAMP = "timestamp";
	private static final String PREF_REGION = "region";
	private static final String PREF_FUNCTION_INFO = "functionInfo";
	
	/**
	 * Returned by getDocuments as is, so callers share it; load clears and refills whichever list
	 * was last given to setDocuments.
	 */
	private List<ModuleItemModel> fDocuments;
	/**
	 * Stays 0 until setDocuments runs or load finds a stored value.
	 */
	private long fTimeStamp;
	private String fRegion;
	private String fDevice;
	private String fName;

	public ModuleDocumentList(String deviceName, String name) {
		fDevice = deviceName;
		fName = name;
		fDocuments = new ArrayList<>();
		fTimeStamp = 0L;
		fRegion = "";
	}

	public List<ModuleItemModel> getDocuments() {
		return fDocuments;
	}
	
	public void setDocuments(List<ModuleItemModel> documents) {
		fDocuments = documents;
		// Replacing the list marks it fresh; save stores this time and load restores it.
		fTimeStamp = System.currentTimeMillis();
	}
	
	public void setRegion(String region) {
		fRegion = region;
	}

	public void save() throws BackingStoreException {
		Preferences devNode = getPreferencesNode();
		// clear removes only this node's own keys, such as timestamp and region; the child nodes
		// are removed by the loop below.
		devNode.clear();
		// The item nodes of the earlier list go too, so no stale rows or values are loaded back.
		for (String child : devNode.childrenNames()) {
			devNode.node(child).removeNode();
		}
		for(ModuleItemModel model : fDocuments) {
			// Two items with the same id share one child node, so the later item's values
			// overwrite the earlier one's.
			Preferences itemNode = devNode.node(Integer.toString(model.getId()));
			itemNode.put(PREF_TITLE, model.getTitle());
			itemNode.put(PREF_NUMBER, model.getDocumentNo());
			itemNode.put(PREF_REVISION, model.getRev());
			itemNode.put(PREF_DATE, model.getIssueDate());
			String url = model.getSampleCodeZipUrl();
			// Optional fields are written only when present, so load reads them back as null.
			if(url != null) {
				itemNode.put(PREF_SAMPLE_CODE_ZIP_URL, url);
			}
			if(!model.getFunctionInfo().isEmpty()) {
				// Entries are joined with '|', so [a, b] is stored as "a|b"; load splits on the
				// same character, so an entry that itself contains '|' comes back as several.
				itemNode.put(PREF_FUNCTION_INFO, String.join("|", model.getFunctionInfo()));
			}
			String description = model.getDescription();
			if(description != null) {
				itemNode.put(PREF_DESCRIPTION, description);
			}
		}
		devNode.putLong(PREF_TIMESTAMP, fTimeStamp);
		devNode.put(PREF_REGION, fRegion);
		// flush pushes the changes to the backing store; until then they are held only in memory.
		devNode.flush();
	}

	public void load() throws BackingStoreException {
		Preferences devNode = getPreferencesNode();

		fDocuments.clear();
		fTimeStamp = devNode.getLong(PREF_TIMESTAMP, 0L);
		fRegion = devNode.get(PREF_REGION, "");

		// Child names are item ids; Integer.valueOf throws NumberFormatException for a non-numeric
		// name. The result follows the order of childrenNames, not necessarily the saved order.
		for (String key : devNode.childrenNames()) {
			Preferences node = devNode.node(key);
			String title = node.get(PREF_TITLE, null);
			String number = node.get(PREF_NUMBER, null);
			String revision = node.get(PREF_REVISION, null);
			String date = node.get(PREF_DATE, null);
			String sampleCodeZipUrl = node.get(PREF_SAMPLE_CODE_ZIP_URL, null);
			String functionInfo = node.get(PREF_FUNCTION_INFO, null);
			String description = node.get(PREF_DESCRIPTION, null);
			// With no stored function string, this constructor gives the item an empty function
			// list.
			if (functionInfo == null) {
				fDocuments.add(new ModuleItemModel(title, number, revision, date,
						sampleCodeZipUrl, description, Integer.valueOf(key)));
			} else {
				fDocuments.add(new ModuleItemModel(title, number, revision, date,
						sampleCodeZipUrl, description, Arrays.asList(functionInfo.split("\\|")), Integer.valueOf(key)));
			}
		}
	}

	/**
	 * @return timestamp.
	 */
	public long getTimeStamp() {
		return fTimeStamp;
	}
	
	/**
	 * @return region name.
	 */
	public String getRegion() {
		return fRegion;
	}

	private Preferences getPreferencesNode() {
		// The node path is plug-in id / list name / device name.
		return InstanceScope.INSTANCE.getNode(BundleUtils.PLUGIN_ID).node(fName).node(fDevice);
	}
}
