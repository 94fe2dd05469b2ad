/*
 * Keeps a list of registered RSS feeds (URL plus category), a last-check timestamp and per-feed
 * message history in the plugin's instance-scope preference node. Each list is stored as flat,
 * numbered keys plus a count key. Writes to the site list and the history load the whole current
 * list, delete the old numbered keys using the old count, write the new entries and count, and
 * flush. Reads call sync first so they see what has been committed to the backing store. A single
 * lazily created instance holds the one Preferences node that every method uses.
 */
package com.velrator.tools.smartbrowser.internal.rssreader;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Manage the store of RSS sites
 *
 */
public class RssStore {

	/**
	 * Site i is stored as "RssRegisteredSite.Site" plus a zero-padded index plus a field suffix,
	 * e.g. index 7 gives "RssRegisteredSite.Site007.RssSite" and
	 * "RssRegisteredSite.Site007.CategoryID", while "RssRegisteredSite.Count" holds how many there
	 * are.
	 */
	private static final String PREFIX = "RssRegisteredSite";
	private static final String COUNT = ".Count";
	private static final String RSS_SITE = ".RssSite";
	private static final String CATEGORY_ID = ".CategoryID";
	private static final String LAST_CHECKING = ".LastChecking";
	private static final String SITE = ".Site";
	private static final String EMPTY_STRING = "";
	private static final String NUMBER_FORMAT = "%03d";
	
	private static final String RSS_MESSAGE_HISTORY="RssMessageHistory";
	/**
	 * History keys nest: site 2 is "RssMessageHistory.Site002.RssSite", its message count is
	 * "RssMessageHistory.Site002.RssMessages.Count", and its message 5 is
	 * "RssMessageHistory.Site002.RssMessages.RssMessage005".
	 */
	private static final String FORMAT_KEY_RSS_SITE="%s.Site%03d";
	private static final String FORMAT_KEY_RSS_MESSAGES="%s.RssMessages";
	private static final String FORMAT_KEY_RSS_MESSAGE = "%s.RssMessage%03d";
	
	private static RssStore instance;
	private Preferences prefs;

	private RssStore() {
		prefs = InstanceScope.INSTANCE.getNode("com.velrator.tools.smartbrowser");
	}

	/**
	 * Synchronized so concurrent first calls create only one instance, and so only one Preferences
	 * node is ever bound.
	 */
	public static synchronized RssStore getInstance() {
		if (instance == null) {
			instance = new RssStore();
		}
		return instance;
	}

	/**
	 * Add new site, if the site is already registered, won't register
	 * 
	 * @param newSite the site to register
	 * @return true if the site was registered and stored
	 */
	public boolean registerNewSite(FeedDescriptor newSite) {
		List<FeedDescriptor> registeredSites;

		try {
			registeredSites = getRegisteredSite();
		} catch (SBCoreException e) {
			Activator.logException(e);
			return false;
		}

		// Check if site is already in stored in registry
		for (FeedDescriptor registeredSite : registeredSites) {
			// Duplicates are matched by exact URL string only, so the same URL with a different
			// category is still refused and returns false.
			if (registeredSite.getUrl().equals(newSite.getUrl()))
				return false;
		}
		// The new site goes at the end, and storeRegisteredSite then renumbers every entry from 0.
		registeredSites.add(newSite);
		try {
			storeRegisteredSite(registeredSites);
		} catch (SBCoreException e) {
			Activator.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * Removes every entry whose URL equals feedUrl and rewrites the list; load and store failures
	 * are logged, not thrown.
	 */
	public void removeSite(String feedUrl) {

		List<FeedDescriptor> registeredSites = null;
		try {
			registeredSites = getRegisteredSite();
		} catch (SBCoreException e) {
			Activator.logException(e);
			return;
		}
		// With nothing stored there is nothing to remove, so no rewrite or flush happens.
		if (registeredSites.isEmpty())
			return;

		try {
			registeredSites.removeIf(registeredSite -> {
				return registeredSite.getUrl().equals(feedUrl);
			});

			storeRegisteredSite(registeredSites);
		} catch (Exception e) {
			Activator.logException(e);
		}
	}

	/**
	 * Old keys are cleared first using the previously stored count, so with 5 stored and 4 new the
	 * stale index 004 does not linger. A null URL or category is written as an empty string, which
	 * getRegisteredSite then skips.
	 */
	private void storeRegisteredSite(List<FeedDescriptor> registeredSites)
			throws SBCoreException {

		int count, i;
		String commonPrefix, tmp;

		removeAllSite();

		count = registeredSites.size();
		// The count is stored as a string, and getInt on the read side parses it back.
		prefs.put(PREFIX + COUNT, String.valueOf(count));

		for (i = 0; i < count; i++) {
			commonPrefix = PREFIX + SITE + String.format(NUMBER_FORMAT, i);
			tmp = registeredSites.get(i).getUrl();
			prefs.put(commonPrefix + RSS_SITE, tmp == null ? EMPTY_STRING : tmp);
			tmp = registeredSites.get(i).getCategoryId();
			prefs.put(commonPrefix + CATEGORY_ID, tmp == null ? EMPTY_STRING : tmp);
		}

		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	/**
	 * Reads the stored count and each numbered entry. Entries with an empty URL or category are
	 * skipped, so the result can be shorter than the count. The returned list is new and mutable;
	 * registerNewSite and removeSite edit it in place.
	 */
	public List<FeedDescriptor> getRegisteredSite() throws SBCoreException {

		int count, i;
		String category, commonPrefix;
		String rssSite;
		List<FeedDescriptor> registerdSites;
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_LOAD_INFO, e);
		}

		// A missing count defaults to 0 and yields an empty list.
		count = prefs.getInt(PREFIX + COUNT, 0);

		registerdSites = new ArrayList<FeedDescriptor>(count);
		for (i = 0; i < count; i++) {
			commonPrefix = PREFIX + SITE + String.format(NUMBER_FORMAT, i);
			rssSite = prefs.get(commonPrefix + RSS_SITE, EMPTY_STRING);
			category = prefs.get(commonPrefix + CATEGORY_ID, EMPTY_STRING);

			if (rssSite.isEmpty() || category.isEmpty())
				continue;
			registerdSites.add(new FeedDescriptor(rssSite, category));
		}
		return registerdSites;
	}

	/**
	 * A null date is reported as an SBCoreException wrapping NullArgumentException. The date is
	 * saved as epoch milliseconds.
	 */
	public void storeLastChecking(Date lastChecking) throws SBCoreException {
		if (lastChecking == null) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_SAVE_INFO, new NullArgumentException("lastChecking"));
		}
		prefs.putLong(PREFIX + LAST_CHECKING, lastChecking.getTime());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}

	public Date getLastChecking() {
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			Activator.logException(e);
			// A sync failure returns the epoch, the same value as when nothing was ever stored.
			return new Date(0);
		}
		long lastChecking = prefs.getLong(PREFIX + LAST_CHECKING, 0);
		return new Date(lastChecking);
	}

	/**
	 * Deletes only indexes 0 to count-1 from the stored count, then the count itself, and flushes.
	 */
	private void removeAllSite() throws SBCoreException {
		int count, i;
		String commonPrefix;

		count = prefs.getInt(PREFIX + COUNT, 0);
		for (i = 0; i < count; i++) {
			commonPrefix = PREFIX + SITE + String.format(NUMBER_FORMAT, i);
			prefs.remove(commonPrefix + RSS_SITE);
			prefs.remove(commonPrefix + CATEGORY_ID);
		}
		prefs.remove(PREFIX + COUNT);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_REMOVE_INFO, e);
		}
	}
	/**
	 * Merges one site's messages into the full stored map, wipes all old history keys and rewrites
	 * the map. Indexes follow HashMap iteration order, so a site's index can change between saves.
	 * messages must not be null; null items are saved as empty strings and dropped on load.
	 */
	public void saveRssMessageHistory(String rssSite, List<String> messages) throws SBCoreException{
		
		Map<String,List<String>> rssMessageHistory=loadRssMessageHistory();
		rssMessageHistory.put(rssSite, messages);

		// This must come after loading, because the removal deletes exactly the keys the load
		// reads.
		removeRssMessageHistory();

		String preferenceKey;
		List<String> rssMessages;
		int count,i,index=0;
		prefs.putInt(RSS_MESSAGE_HISTORY+COUNT, rssMessageHistory.size());
		for(Map.Entry<String, List<String>> rssEntry:rssMessageHistory.entrySet()) {			
			preferenceKey=String.format(FORMAT_KEY_RSS_SITE,RSS_MESSAGE_HISTORY,index);
			prefs.put(preferenceKey+RSS_SITE,rssEntry.getKey());
			rssMessages=rssEntry.getValue();
			count=rssMessages.size();
			preferenceKey=String.format(FORMAT_KEY_RSS_MESSAGES,preferenceKey);
			prefs.putInt(preferenceKey+COUNT,count);
			String message;
			for(i=0;i<count;i++) {
				message=rssMessages.get(i);
				prefs.put(String.format(FORMAT_KEY_RSS_MESSAGE, preferenceKey, i),message!=null?message:EMPTY_STRING);
			}
			index++;
		}
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
		
	}
	/**
	 * Rebuilds the site-to-messages map from the numbered keys. Sites with an empty URL and empty
	 * messages are skipped, so the lists can be shorter than the stored counts.
	 */
	public Map<String,List<String>> loadRssMessageHistory() throws SBCoreException{
		
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_LOAD_INFO, e);
		}
		
		int rssSiteCount=prefs.getInt(RSS_MESSAGE_HISTORY+COUNT,0);
		String preferenceKey;
		String rssSite;
		Map<String,List<String>> rssMessageHistory=new HashMap<String,List<String>>();
		int messageCount,i,j;
		List<String> rssMessages;
		for(i=0;i<rssSiteCount;i++) {
			preferenceKey=String.format(FORMAT_KEY_RSS_SITE, RSS_MESSAGE_HISTORY,i);
			rssSite=prefs.get(preferenceKey+RSS_SITE,EMPTY_STRING);
			if(rssSite.isEmpty())
				continue;

			preferenceKey=String.format(FORMAT_KEY_RSS_MESSAGES,preferenceKey);
			messageCount=prefs.getInt(preferenceKey+COUNT, 0);
			rssMessages=new ArrayList<String>();
			String message;
			for(j=0;j<messageCount;j++) {
				message=prefs.get(String.format(FORMAT_KEY_RSS_MESSAGE, preferenceKey, j), EMPTY_STRING);
				if(!message.isEmpty())
					rssMessages.add(message);
			}
			rssMessageHistory.put(rssSite, rssMessages);
		}
		return rssMessageHistory;
	}
	
	private void removeRssMessageHistory() throws SBCoreException {
		
		// Counts are read before their keys are removed, so the loops still know how many numbered
		// keys to delete.
		int rssSiteCount=prefs.getInt(RSS_MESSAGE_HISTORY+COUNT,0);
		int messageCount,i,j;
		String preferenceKey;
		
		prefs.remove(RSS_MESSAGE_HISTORY+COUNT);
		
		for(i=0;i<rssSiteCount;i++) {
			preferenceKey=String.format(FORMAT_KEY_RSS_SITE,RSS_MESSAGE_HISTORY,i);
			prefs.remove(preferenceKey+RSS_SITE);
			preferenceKey=String.format(FORMAT_KEY_RSS_MESSAGES, preferenceKey);
			// The message count is read here, before the next line deletes it.
			messageCount=prefs.getInt(preferenceKey+COUNT, 0);
			prefs.remove(preferenceKey+COUNT);
			for(j=0;j<messageCount;j++) {
				prefs.remove(String.format(FORMAT_KEY_RSS_MESSAGE, preferenceKey, j));
			}
		}	
		
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreExceptionType.CANT_SAVE_INFO, e);
		}
	}
}
