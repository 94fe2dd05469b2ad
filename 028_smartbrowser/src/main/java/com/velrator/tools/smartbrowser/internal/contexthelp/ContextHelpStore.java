/*
 * Persists understood-item URLs in the plugin's instance-scope preferences as numbered keys
 * prefix0, prefix1, and so on, with no gaps. Saving writes at most 100 items, removes leftover
 * higher keys, and flushes; reading stops at the first missing index.
 */
package com.velrator.tools.smartbrowser.internal.contexthelp;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ContextHelpStore {

	/**
	 * Items after the first 100 of the given list are not saved.
	 */
	private static final int MAXIMUM_OF_UNDERSTOOD_ITEMS = 100;

	private static final String UNDERSTOOD_ITEM_KEY_PREFIX = "CONTEXT_HELP.UnderstoodItem";

	private Preferences prefs;

	public ContextHelpStore() {

		prefs = InstanceScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
	}


	/**
	 * Throws SBCoreException only when flush fails; the puts and removes above are still applied
	 * in memory.
	 */
	public void saveUnderstoodItems(List<String> understoodItems) throws SBCoreException {

		int count = 0;
		for(String itemURL : understoodItems) {
			prefs.put(UNDERSTOOD_ITEM_KEY_PREFIX + count, itemURL);

			count++;
			if(count == MAXIMUM_OF_UNDERSTOOD_ITEMS) {
				break;
			}
		}

		// drop entries left over from an earlier, longer list
		while(prefs.get(UNDERSTOOD_ITEM_KEY_PREFIX + count, null) != null) {
			prefs.remove(UNDERSTOOD_ITEM_KEY_PREFIX + count);
			count++;
		}


		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	public List<String> readUnderstoodItems() {

		try {
			// A failed sync is only logged, and reading continues from the in-memory node.
			prefs.sync();
		} catch (BackingStoreException e) {
			Activator.logException(e);
		}

		List<String> understoodItems = new ArrayList<String>();

		int count = 0;
		// Stops at the first gap: stored keys 0, 1 and 3 yield two items.
		for(String itemURL = prefs.get(UNDERSTOOD_ITEM_KEY_PREFIX + count, null); itemURL != null; ) {
			understoodItems.add(itemURL);
			itemURL = prefs.get(UNDERSTOOD_ITEM_KEY_PREFIX + ++count, null);
		}

		return understoodItems;
	}
}
