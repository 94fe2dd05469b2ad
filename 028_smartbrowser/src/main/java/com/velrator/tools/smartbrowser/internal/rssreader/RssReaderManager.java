/*
 * Gathers news feeds, downloads and parses each one, and turns the entries into notification
 * messages. getDefaultRssFeeds builds the feed list from a configured root, the region and the
 * target device family. Sites the user registered are added to that list when the preferences
 * allow their category. Every URL passes through UtilUrlInfo.validate before it is downloaded.
 * pollNews sends only entries missing from each site's stored history to the notification service
 * on the SWT display thread, while getNotificationMessages returns every entry to its caller; both
 * replace each site's history with its current entry URLs and disconnect the shared downloader
 * after each feed.
 */
package com.velrator.tools.smartbrowser.internal.rssreader;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.internal.notification.SBAction;
import com.velrator.tools.smartbrowser.internal.notification.SBMessage;
import com.velrator.tools.smartbrowser.notification.api.INotificationMessage;
import com.velrator.tools.smartbrowser.notification.api.INotificationService;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayStore;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionAm;
import com.velrator.tools.smartbrowser.region.RegionCn;
import com.velrator.tools.smartbrowser.region.RegionJp;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.region.RegionTw;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager.TargetMcuInfo;
import com.velrator.tools.smartbrowser.utils.UtilUrlInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Manager for RSS Feed reader
 *
 */
public class RssReaderManager {

	/**
	 * Entity strings that createMessages and createNewMessages replace in titles with the
	 * angle-bracket characters declared below.
	 */
	private static final String LESS_THAN_ENTITY_NAME= "&lt;"; //$NON-NLS-1$
	private static final String GREATER_THAN_ENTITY_NAME= "&gt;"; //$NON-NLS-1$
	private static final String LESS_THAN_CHARACTER= "<"; //$NON-NLS-1$
	private static final String GREATER_THAN_CHARACTER= ">"; //$NON-NLS-1$

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private RssReaderManager() {
	}

	/**
	 * Poll the news from anonymous RSS site with NotificationService.
	 */
	public static void pollNews(IProgressMonitor progressMonitor, TargetMcuInfo mcuInfo) {
		// Default feeds come first, so they are downloaded before registered sites; the returned
		// list is a new mutable list, which lets registered sites be appended to it.
		List<FeedDescriptor> requests = getDefaultRssFeeds(mcuInfo);

		final List<FeedDescriptor> registeredSites = new ArrayList<FeedDescriptor>();
		// A failure to read registered sites is only logged, and polling goes on with the default
		// feeds alone.
		try {
			registeredSites.addAll(RssStore.getInstance().getRegisteredSite());
		} catch (SBCoreException e) {
			Activator.logException(e);
		}

		// Registered sites whose category is switched off in the preferences are skipped;
		// isAllowedForRssReading passes any category other than the two it checks.
		for (FeedDescriptor registeredSite : registeredSites) {
			if (isAllowedForRssReading(registeredSite.getCategoryId())) {
				requests.add(registeredSite);
			}
		}

		// One work unit per feed. Each child is completed with done() whether its feed is skipped,
		// fails or succeeds, so the progress reaches its end.
		SubMonitor subs = SubMonitor.convert(progressMonitor, requests.size());
		progressMonitor.setTaskName(Messages.ui_view_RSS_STRING_PROGRESS_TASK_NAME);
		for (FeedDescriptor request : requests) {
			SubMonitor sub = subs.newChild(1);

			String validatedUrl = UtilUrlInfo.validate(request.getUrl(), "SmartBrowserNews", getRegionRSS().getLocale()); //$NON-NLS-1$
			// A null result means the URL failed validation, so the feed is skipped without a
			// download.
			if (validatedUrl == null) {
				sub.done();
				continue;
			}

			// The request is rebuilt around the validated URL, which also becomes the history key
			// in createMessages.
			final FeedDescriptor newRequest = new FeedDescriptor(validatedUrl, request.getCategoryId());

			sub.setTaskName(Messages.ui_view_RSS_STRING_PROGRESS_SUBTASK_NAME + newRequest.getUrl());
			try {
				// Download, parsing and history comparison run on the calling thread;
				// createMessages also overwrites the site's history before the notifications are
				// delivered.
				List<FeedEntry> entries = getNewsItem(download(newRequest));
				final List<INotificationMessage> messages = createMessages(newRequest, entries);
				// Delivery is posted asynchronously to the SWT display thread, so this method does
				// not wait for it; if the bundle context or the service reference is absent, the
				// messages are dropped.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						final BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
						if (ctx != null) {
							final ServiceReference<INotificationService> sRef = ctx.getServiceReference(INotificationService.class);
							if (sRef != null) {
								final INotificationService service = ctx.getService(sRef);
								service.sendMessages(messages);
							}
						}
					}
				});
			} catch (SBCoreException e) {
				// A failing feed is logged, and the loop moves on to the next one.
				Activator.logException(e);
			} finally {
				sub.done();
				// Runs for every attempted feed, so the shared downloader is disconnected before
				// the next download starts.
				RssDownloader.getInstance().disconnect();
			}
		}
		try {
			// The check time is stored after the loop even if some feeds failed.
			RssStore.getInstance().storeLastChecking(new Date());
		} catch (SBCoreException e) {
			Activator.logException(e);
		}
	}

	/**
	 * Polls one feed the same way as the batch overload, but without progress reporting, category
	 * filtering or storing the check time.
	 */
	public static void pollNews(FeedDescriptor request) {
		String validatedUrl = UtilUrlInfo.validate(request.getUrl(), "SmartBrowserNews", getRegionRSS().getLocale()); //$NON-NLS-1$
		if (validatedUrl == null) {
			return;
		}

		try {
			final FeedDescriptor newRequest = new FeedDescriptor(validatedUrl, request.getCategoryId());

			List<FeedEntry> entries = getNewsItem(download(newRequest));
			final List<INotificationMessage> messages = createMessages(newRequest, entries);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					final BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
					if (ctx != null) {
						final ServiceReference<INotificationService> sRef = ctx.getServiceReference(INotificationService.class);
						if (sRef != null) {
							final INotificationService service = ctx.getService(sRef);
							service.sendMessages(messages);
						}
					}
				}
			});
		} catch (SBCoreException e) {
			Activator.logException(e);
		} finally {
			RssDownloader.getInstance().disconnect();
		}
	}

	/**
	 * Builds the same feed list as pollNews but returns a message for every entry instead of
	 * sending only unseen ones, and still overwrites each site's history. On cancellation it
	 * returns the messages gathered so far without storing the check time.
	 */
	public static List<INotificationMessage> getNotificationMessages(TargetMcuInfo mcuInfo, IProgressMonitor monitor) {
		List<INotificationMessage> messageList = new ArrayList<INotificationMessage>();
		List<FeedDescriptor> requests = getDefaultRssFeeds(mcuInfo);

		final List<FeedDescriptor> registeredSites = new ArrayList<FeedDescriptor>();
		try {
			registeredSites.addAll(RssStore.getInstance().getRegisteredSite());
		} catch (SBCoreException e) {
			Activator.logException(e);
		}

		for (FeedDescriptor registeredSite : registeredSites) {
			if (isAllowedForRssReading(registeredSite.getCategoryId())) {
				requests.add(registeredSite);
			}
		}

		for (FeedDescriptor request : requests) {
			// Cancellation is checked before validation and again before the download, and the
			// downloader is disconnected each time before returning.
			if (monitor.isCanceled()) {
				RssDownloader.getInstance().disconnect();
				return messageList;
			}
			String validatedUrl = UtilUrlInfo.validate(request.getUrl(), "SmartBrowserNews", getRegionRSS().getLocale()); //$NON-NLS-1$
			if (validatedUrl == null) {
				continue;
			}
			try {
				final FeedDescriptor newRequest = new FeedDescriptor(validatedUrl, request.getCategoryId());
				if (monitor.isCanceled()) {
					RssDownloader.getInstance().disconnect();
					return messageList;
				}

				List<FeedEntry> entries = getNewsItem(download(newRequest));
				// createNewMessages does not consult the history, so entries seen on earlier polls
				// appear again.
				messageList.addAll(createNewMessages(newRequest, entries));

			} catch (SBCoreException e) {
				Activator.logException(e);
			} finally {
				RssDownloader.getInstance().disconnect();
			}
		}

		try {
			RssStore.getInstance().storeLastChecking(new Date());
		} catch (SBCoreException e) {
			Activator.logException(e);
		}
		return messageList;
	}

	/**
	 * Wraps URL construction and the download. A downloader failure is rethrown with its type kept
	 * and the feed URL attached, and a malformed URL becomes an INVALID_URL error. The caller must
	 * close the returned stream.
	 */
	public static InputStream download(FeedDescriptor feed) throws SBCoreException {
		try {
			return RssDownloader.getInstance().downloadRssFile(new URL(feed.getUrl()));
		} catch (SBCoreException e) {
			throw SBCoreExceptionManager.createSBCoreException(e.getExceptionType(), e, feed.getUrl());
		} catch (MalformedURLException e1) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e1);
		}
	}

	/**
	 * Parses the whole stream before closing it; a close failure is only logged, so the parsed
	 * entries are still returned.
	 */
	private static List<FeedEntry> getNewsItem(InputStream rssFileStream) {
		FeedReader reader= new FeedReader();
		List<FeedEntry> entries= reader.readFeed(rssFileStream);

		try {
			rssFileStream.close();
		} catch (IOException e) {
			Activator.logException(e);
		}

		return entries;
	}

	/**
	 * Makes messages only for entries whose URL is not in this site's stored history, or for all
	 * entries when the site has none, and then replaces the history with exactly the current entry
	 * URLs. Example: history [a, b] and feed [b, c] give one message for c and the new history [b,
	 * c], so a, having left the feed, is forgotten.
	 */
	private static List<INotificationMessage> createMessages(FeedDescriptor feedDescriptor, List<FeedEntry> feedEntries) throws SBCoreException {
		List<INotificationMessage> newMessages= new ArrayList<INotificationMessage>();
		// The history maps each site URL to the entry URLs seen at its last download.
		Map<String, List<String>> rssMessageHistory= RssStore.getInstance().loadRssMessageHistory();
		List<String> newMessageIds= new ArrayList<String>();

		String rssSite= feedDescriptor.getUrl();
		List<String> currentMessageIds= rssMessageHistory.get(rssSite);
		for (FeedEntry feedEntry : feedEntries) {
			String newsUrl= feedEntry.getUrl();

			// Every current entry is recorded, whether it is new or not.
			newMessageIds.add(newsUrl);
			if ((currentMessageIds == null) || (! currentMessageIds.contains(newsUrl))) {
				SBMessage message= new SBMessage();
				message.setCategoryId(feedDescriptor.getCategoryId());
				message.setMessage(feedEntry.getTitle());
				message.setMessageId(newsUrl);
				message.setNotifiedDate(new Date());
				message.setIssuedDate(feedEntry.getDate());
				message.setProviderId("com.velrator.tools.smartbrowser"); //$NON-NLS-1$

				SBAction action= new SBAction();
				action.setActionId("com.velrator.tools.smartbrowser.action.open"); //$NON-NLS-1$
				action.setActionName(Messages.ui_view_RSS_STRING_ACTION_OPEN);
				// The entry URL serves both as the message ID and as the open action's parameter.
				action.setActionParams(newsUrl);
				List<SBAction> actions= new ArrayList<SBAction>();
				actions.add(action);
				message.setActions(actions);

				// replaceAll takes a regex, but these entity strings hold no metacharacters, so
				// they match literally. Titles arrive with escaped angle brackets; "a &lt;b&gt;"
				// becomes "a <b>".
				message.setMessage(message.getMessage().replaceAll(LESS_THAN_ENTITY_NAME, LESS_THAN_CHARACTER).replaceAll(GREATER_THAN_ENTITY_NAME, GREATER_THAN_CHARACTER));

				newMessages.add(message);
			}
		}
		// An empty feed saves an empty list for the site.
		RssStore.getInstance().saveRssMessageHistory(rssSite, newMessageIds);
		return newMessages;
	}

	/**
	 * Like createMessages, but without reading the history: every entry becomes a message, and the
	 * history is still replaced with the current entry URLs.
	 */
	private static List<INotificationMessage> createNewMessages(FeedDescriptor feedDescriptor, List<FeedEntry> feedEntries) throws SBCoreException {
		List<INotificationMessage> newMessages= new ArrayList<INotificationMessage>();
		List<String> newMessageIds= new ArrayList<String>();

		String rssSite= feedDescriptor.getUrl();
		for (FeedEntry feedEntry : feedEntries) {
			String newsUrl= feedEntry.getUrl();

			newMessageIds.add(newsUrl);

			SBMessage message = createNewMessage(feedDescriptor, newsUrl, feedEntry);

			newMessages.add(message);
		}
		RssStore.getInstance().saveRssMessageHistory(rssSite, newMessageIds);
		return newMessages;
	}

	/**
	 * Builds one message with the same fields, single open action and entity replacement that
	 * createMessages sets up inline.
	 */
	private static SBMessage createNewMessage(FeedDescriptor feedDescriptor,
			String newsUrl, FeedEntry feedEntry) {
		SBMessage message= new SBMessage();
		message.setCategoryId(feedDescriptor.getCategoryId());
		message.setMessage(feedEntry.getTitle());
		message.setMessageId(newsUrl);
		message.setNotifiedDate(new Date());
		message.setIssuedDate(feedEntry.getDate());
		message.setProviderId("com.velrator.tools.smartbrowser"); //$NON-NLS-1$

		SBAction action= new SBAction();
		action.setActionId("com.velrator.tools.smartbrowser.action.open"); //$NON-NLS-1$
		action.setActionName(Messages.ui_view_RSS_STRING_ACTION_OPEN);
		action.setActionParams(newsUrl);
		List<SBAction> actions= new ArrayList<SBAction>();
		actions.add(action);
		message.setActions(actions);

		message.setMessage(message.getMessage().replaceAll(LESS_THAN_ENTITY_NAME, LESS_THAN_CHARACTER).replaceAll(GREATER_THAN_ENTITY_NAME, GREATER_THAN_CHARACTER));
		return message;
	}

	/**
	 * Get default of RSS Feed entry.
	 * @return list of FeedDescriptor
	 */
	@SuppressWarnings("null")
	private static List<FeedDescriptor> getDefaultRssFeeds(TargetMcuInfo mcuInfo) {
		List<FeedDescriptor> requests= new ArrayList<FeedDescriptor>();

		String root = UtilUrlInfo.get("SmartBrowserNews"); //$NON-NLS-1$
		// With no configured root, no default feeds are built; callers still append registered
		// sites to the empty list.
		if (root == null || root.isEmpty()) {
			return requests;
		}

		// The region locale goes straight after the root in every default feed path.
		String region= getRegionRSS().getLocale();

		if (isAllowedForRssReading("com.velrator.tools.smartbrowser.category.renesasnews")) { //$NON-NLS-1$
			// The root is joined without a separator, so it must end with one. For root ROOT and
			// region locale LOC this gives ROOTLOC/VelratorNews/rss.xml.
			requests.add(new FeedDescriptor(String.format("%s%s/VelratorNews/rss.xml", root, region), "com.velrator.tools.smartbrowser.category.renesasnews")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String deviceFamily;
		// Explicit MCU info takes precedence; otherwise the family comes from the current
		// selection, or from the stored display state as a fallback.
		if (mcuInfo != null) {
			deviceFamily = mcuInfo.getFamilyName();
		} else {
			deviceFamily = getCurrentDeviceFamily();
		}
		// The community feed needs a non-empty family and its category enabled. With family FAM it
		// becomes ROOTLOC/CommunityNews/FAM/rss.xml.
		if ((deviceFamily != null) && (! deviceFamily.isEmpty()) && isAllowedForRssReading("com.velrator.tools.smartbrowser.category.communitynews")) { //$NON-NLS-1$
			requests.add(new FeedDescriptor(String.format("%s%s/CommunityNews/%s/rss.xml", root, region, deviceFamily), "com.velrator.tools.smartbrowser.category.communitynews")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The two common tool feeds are added unconditionally, with no root-level category check.
		requests.add(new FeedDescriptor(String.format("%s%s/ToolNews/Common/rss.xml", root, region), "com.velrator.tools.smartbrowser.category.tooltopics")); //$NON-NLS-1$ //$NON-NLS-2$

		requests.add(new FeedDescriptor(String.format("%s%s/ToolNews/e2s/Common/rss.xml", root, region), "com.velrator.tools.smartbrowser.category.tooltopics")); //$NON-NLS-1$ //$NON-NLS-2$

		// The family-specific tool feed is added only when a non-empty family is known.
		if ((deviceFamily != null) && (! deviceFamily.isEmpty())) {
			requests.add(new FeedDescriptor(String.format("%s%s/ToolNews/e2s/%s/rss.xml", root, region, deviceFamily), "com.velrator.tools.smartbrowser.category.tooltopics")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return requests;
	}

	/**
	 * Get current RSS Reader Region using to get RSS Feed.
	 *
	 * @return current RSS Reader Region
	 */
	public static Region getRegionRSS() {
		// The result is always a new instance of one of these four region classes.
		Region regionAm= new RegionAm();
		Region regionJp= new RegionJp();
		Region regionCn= new RegionCn();
		Region regionTw= new RegionTw();

		// RegionManager resolves the region stored in the preferences; a null result falls back to
		// the JVM locale.
		String selectedRegionType= Activator.getDefault().getPreferenceStore().getString("Setting.Region"); //$NON-NLS-1$

		Region region= RegionManager.getRegionData(selectedRegionType);

		// Only an exact match with one of the four country locales counts, so a locale with no
		// country, such as Locale.ENGLISH or Locale.JAPANESE, falls back to regionAm.
		if (region == null) {
			Locale defaultRegion= Locale.getDefault();
			if (defaultRegion.equals(Locale.US)) {
				return regionAm;
			} else if (defaultRegion.equals(Locale.JAPAN)) {
				return regionJp;
			} else if (defaultRegion.equals(Locale.CHINA)) {
				return regionCn;
			} else if (defaultRegion.equals(Locale.TAIWAN)) {
				return regionTw;
			} else {
				// return assuming English-speaking region is default
				return regionAm;
			}
		}
		// The resolved region is matched to a fresh instance by comparing locale strings; an
		// unmatched locale gives regionAm.
		String regionInfo= region.getLocale();

		if (regionInfo.equals(regionAm.getLocale())) {
			return regionAm;
		} else if (regionInfo.equals(regionJp.getLocale())) {
			return regionJp;
		} else if (regionInfo.equals(regionCn.getLocale())) {
			return regionCn;
		} else if (regionInfo.equals(regionTw.getLocale())) {
			return regionTw;
		} else {
			// return assuming English-speaking region is default
			return regionAm;
		}
	}

	/**
	 * Get Current Selected Device Family if it is available or try to get Current Device Family from Display Store.
	 * @return Device family of current target MCU.
	 */
	public static String getCurrentDeviceFamily() {
		// The live target selection is preferred; the stored display state is used only when the
		// selection yields no family.
		String deviceFamily= getCurrentSelectedDeviceFamily();
		if (deviceFamily == null) {
			deviceFamily= getCurrentStoredDeviceFamily();
		}
		return deviceFamily;
	}

	private static String getCurrentSelectedDeviceFamily() {
		TargetMcuManager targetMcuManager= new TargetMcuManager();
		TargetMcuInfo targetMcu= targetMcuManager.getTargetMcuInfo();
		String deviceFamily= targetMcu.getFamilyName();
		// An empty family is turned into null, so getCurrentDeviceFamily falls back to the stored
		// family.
		if (! deviceFamily.isEmpty()) {
			return deviceFamily;
		}
		return null;
	}

	/**
	 *
	 * @return device family name of currently selected target device
	 */
	public static String getCurrentStoredDeviceFamily() {
		// A load failure is logged, and null is returned, as it is for an empty family.
		CurrentDisplayStore currentDisplayStore= new CurrentDisplayStore();
		try {
			TargetMcuInfo targetMcu= currentDisplayStore.loadCurrentTargetMcu();
			String deviceFamily= targetMcu.getFamilyName();
			if (deviceFamily.isEmpty()) {
				return null;
			}
			return deviceFamily;
		} catch (SBCoreException e) {
			Activator.logException(e);
		}
		return null;
	}

	/**
	 * Identify if RSS Reading is allowed for particular RSS feeds
	 *
	 * @param categoryId
	 *            category ID of feeds that is going to be process
	 *
	 * @return true if RSS Reading is allowed or not true otherwise
	 */
	public static boolean isAllowedForRssReading(String categoryId) {
		// Preferences govern only these two categories; any other ID, null included, is allowed.
		if ("com.velrator.tools.smartbrowser.category.renesasnews".equals(categoryId)) { //$NON-NLS-1$
			return Activator.getDefault().getPreferenceStore().getBoolean("Setting.Notifications.AvailableCategories.VelratorNews"); //$NON-NLS-1$
		} else if ("com.velrator.tools.smartbrowser.category.communitynews".equals(categoryId)) { //$NON-NLS-1$
			return Activator.getDefault().getPreferenceStore().getBoolean("Setting.Notifications.AvailableCategories.CommunityNews"); //$NON-NLS-1$
		} else {
			return true;
		}
	}
}
