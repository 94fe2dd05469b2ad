/*
 * Turns debug-session starts and newly added workspace problem markers into context-help documents
 * shown to the user. When a DSF session starts and news polling is enabled, a delayed background
 * job derives the target family and group from the launch configuration. It builds up to three RSS
 * URLs from a configured root, then reads each feed until it succeeds once. Unseen entries whose
 * URLs are not marked understood go to the front of the shared list, and a popup and the view are
 * updated on the display thread. Added problem markers carrying a code trigger a web genre search,
 * and a hit becomes a search-query context help. Understood URLs are loaded from preferences when
 * the singleton is built and saved at workbench shutdown.
 */
package com.velrator.tools.smartbrowser.internal.contexthelp;

import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.rssreader.FeedDescriptor;
import com.velrator.tools.smartbrowser.internal.rssreader.FeedEntry;
import com.velrator.tools.smartbrowser.internal.rssreader.FeedReader;
import com.velrator.tools.smartbrowser.internal.rssreader.RssDownloader;
import com.velrator.tools.smartbrowser.internal.rssreader.RssReaderManager;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionAm;
import com.velrator.tools.smartbrowser.region.RegionJp;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.ui.popup.ContextHelpPopup;
import com.velrator.tools.smartbrowser.ui.view.SmartBrowserView;
import com.velrator.tools.smartbrowser.utils.UtilUrlInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ContextHelpManager implements DsfSession.SessionStartedListener, IResourceChangeListener {


	/**
	 * One shared rule instance for every polling job, so polling jobs from several session starts
	 * run one after another, never at the same time.
	 */
	private static final ContextHelpPollingJobMutex rule = new ContextHelpPollingJobMutex();
	
    /**
     * Scheduling rule that conflicts with, and contains, only itself, compared by identity.
     */
    static class ContextHelpPollingJobMutex implements ISchedulingRule {
        /**
         * Returns true when scheduling rule is this
         * 
         * @param rule rule returns true when a scheduling rule is this
         * @return boolean
         */
        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }

        /**
         * Returns true when a scheduling rule is this
         * 
         * @param rule rule
         * @return boolean
         */
        public boolean contains( ISchedulingRule rule ) {
            if( rule == this ) {
                return true;
            }
            return false;
        }
    }

	// Family name
    private static final String FAMILY_NAME_RX = "RX"; /* RX family name */
    private static final String FAMILY_NAME_RL78 = "RL78"; /* RL78 family name */
    private static final String FAMILY_NAME_RZ = "RZ"; /* RZ family name */
    private static final String FAMILY_NAME_SYNERGY = "Synergy"; /* Synergy family name */

    /**
     * Charset used by encode for URL-encoding keywords.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Whole-message match: one of E, F, M or W, seven digits, then a colon and a space. Because
     * '.' does not match line terminators by default, a message with a newline after the code does
     * not match.
     */
    private static final String PROBLEM_MESSAGE_FORMAT = "^[EFMW][0-9]{7}: .*";

	/**
	 * Problem key when a compiler is known, e.g. "E1234567 CC-RX".
	 */
	public static final String PROBLEM_KEY_FORMAT = "%s %s";

	/**
	 * Title shown for the same problem, e.g. "E1234567 (CC-RX)".
	 */
	public static final String PROBLEM_TITLE_FORMAT = "%s (%s)";

	private static final String COMPILER_NAME_CCRX = "CC-RX";

	private static final String COMPILER_NAME_CCRL = "CC-RL";

	/**
	 * Total progress units. Collecting URLs takes 25 units and each feed takes 15, so three URLs
	 * use 25 + 45 = 70 of the 100.
	 */
	private static final int PROGRESS_INIT = 100;

	private static final int COLLECT_CONTEXT_HELP_LOCATION_WORKED_PERCENT = (int) (PROGRESS_INIT * 0.25);
	private static final int READ_CONTEXT_HELP_WORKED_PERCENT = (int) (PROGRESS_INIT * 0.15);

	/**
	 * Milliseconds Job.schedule waits before the polling job runs.
	 */
	private static final int CONTEXT_HELP_POLLING_DELAY = 1000;

	/**
	 * Created lazily by getInstance; initialize registers this field as the listener.
	 */
	private static ContextHelpManager instance = null;


	/**
	 * Length of the code prefix cut from a matching message: the letter plus seven digits.
	 */
	private static final int PROBLEM_CODE_LENGTH = 8;


	/**
	 * Newest first; read and written under this object's monitor, including from display-thread
	 * runnables.
	 */
	private List<Document> contextHelps = new ArrayList<Document>();

	/**
	 * Used as a set of feed URLs read successfully; values are always null. A URL is never read
	 * again for the life of the manager, and failed URLs are not stored.
	 */
	private Map<String, Object> oldContextHelpSites = new HashMap<String, Object>();

	/**
	 * Keyword per document, from a bracketed title suffix or from the keyword given to
	 * addContextHelp.
	 */
	private Map<Document, String> keywords = new HashMap<Document, String>();

	private String currentKeyword = "";

	private List<String> currentGenres = new ArrayList<String>();

	private ContextHelpStore contextHelpStore = new ContextHelpStore();

	/**
	 * Problem key to search URL; "" while a search is pending or found nothing. Synchronized
	 * because resource-change callbacks and search jobs both write it.
	 */
	private Map<String, String> problems = Collections.synchronizedMap(new HashMap<String, String>());



	/**
	 * Depends on declaration order: contextHelpStore is initialized above, so it is not null when
	 * this initializer runs.
	 */
	private List<String> understoodItems = contextHelpStore.readUnderstoodItems();

	private ContextHelpManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ContextHelpManager getInstance() {
        if (instance == null) {
        	instance = new ContextHelpManager();
        }
        return instance;
	}

	/**
	 * Registers the singleton for session starts and workspace changes. The shutdown listener
	 * undoes both registrations and persists the understood items.
	 */
	public void initialize() {
		DsfSession.addSessionStartedListener(instance);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(instance);
		if (PlatformUI.getWorkbench() != null) {
			PlatformUI.getWorkbench().addWorkbenchListener(
					new IWorkbenchListener() {
						public boolean preShutdown(IWorkbench workbench, boolean forced) {
							// Never vetoes shutdown.
							return true;
						}

						public void postShutdown(IWorkbench workbench) {
							DsfSession.removeSessionStartedListener(instance);
							ResourcesPlugin.getWorkspace().removeResourceChangeListener(instance);
							saveUnderstoodItems();
						}
					});
		}
	}


	public synchronized List<Document> getCurrentContextHelps() {
		// Copy taken under the lock so callers can iterate it without holding the lock.
		return new ArrayList<Document>(contextHelps);
	}

	public String getKeyword(Document contextHelp) {
		return keywords.get(contextHelp);
	}


	public String getCurrentKeyword() {
		return currentKeyword;
	}

	public void setCurrentKeyword(String keyword) {
		currentKeyword  = keyword;
	}

	public void clearCurrentKeyword() {
		currentKeyword  = "";
	}

	public List<String> getCurrentGenres() {
		return new ArrayList<String>(currentGenres);
	}

	public void setCurrentGenres(List<String> genres) {
		currentGenres = new ArrayList<String>(genres);
	}

	public void clearCurrentGenres() {
		// Clears in place, unlike the setter, which replaces the list with a copy.
		currentGenres.clear();
	}


	/**
	 * Reads each collected URL that has not yet been read successfully. Progress advances for
	 * skipped URLs too, and failed reads are retried on a later session start.
	 */
	public void pollContextHelps(TargetMcuManager.TargetMcuInfo targetMcuInfo, String event, IProgressMonitor monitor) {

	    	SubMonitor progress = SubMonitor.convert(monitor, PROGRESS_INIT);
	    	progress.subTask(Messages.contexthelp_MSG_PROGRESS_COLLECT_CONTEXT_HELP_SITE);


	        List<String> contextHelpURLs = collectContextHelpLocation(targetMcuInfo, event);

	        progress.worked(COLLECT_CONTEXT_HELP_LOCATION_WORKED_PERCENT);
	        for (String contextHelpURL : contextHelpURLs) {

	        	progress.subTask(Messages.ui_view_RSS_STRING_PROGRESS_SUBTASK_NAME+ contextHelpURL);
	        	if (!oldContextHelpSites.containsKey(contextHelpURL)) {
			        if (readContextHelp(contextHelpURL)) {
			        	oldContextHelpSites.put(contextHelpURL, null);
			        }
	        	}
	            progress.worked(READ_CONTEXT_HELP_WORKED_PERCENT);
	        }
	}



    /**
     * Builds URLs from most general to most specific, and adds the group URL only when a family
     * exists. With root R, region locale L, family F, group G and event E, the result is R
     * L/e2s/E/rss.xml, R L/e2s/F/E/rss.xml and R L/e2s/F/G/E/rss.xml, joined with no separators
     * other than those shown.
     */
    private List<String> collectContextHelpLocation(TargetMcuManager.TargetMcuInfo targetMcuInfo, String event) {

        List<String> contextHelpURLs = new ArrayList<String>();
        String root = UtilUrlInfo.get("SmartBrowserContextHelp");
        // With no configured root, nothing is polled.
        if (root == null || root.isEmpty()) {
        	return contextHelpURLs;
        }

        String region = getContextHelpRegion().getLocale();
        contextHelpURLs.add(String.format("%s%s/e2s/%s/rss.xml", root, region, event));

        String familyName = targetMcuInfo.getFamilyName();
        if (!(familyName == null || familyName.isEmpty())) {
        	contextHelpURLs.add(String.format("%s%s/e2s/%s/%s/rss.xml", root, region, familyName, event));

            String groupName = targetMcuInfo.getGroupName();
            if (!(groupName == null || groupName.isEmpty())) {
            	contextHelpURLs.add(String.format("%s%s/e2s/%s/%s/%s/rss.xml", root, region, familyName, groupName, event));
            }
        }

         return contextHelpURLs;
    }


    /**
     * Returns true only when validate yields a URL and download and parsing raise no
     * SBCoreException. The downloader is disconnected in every case, and other runtime exceptions
     * reach the caller.
     */
    public boolean readContextHelp(String rssURL) {

        boolean isSuccess = false;
        try {
            String url = UtilUrlInfo.validate(rssURL,  "SmartBrowserContextHelp", RssReaderManager.getRegionRSS().getLocale());

        	// A null validated URL gives false, so the URL stays eligible for retry.
        	if(url != null) {
    			List<FeedEntry> feedEntries = extractContextHelpItem(RssReaderManager.download(new FeedDescriptor(url, "")));
    	    	final boolean hasNewContextHelp = updateContextHelp(feedEntries);
    			// View updates must run on the display thread; asyncExec keeps the job from
    			// waiting. The view gets a fresh copy of the list when the runnable runs.
    			Display.getDefault().asyncExec(new Runnable() {
    				public void run() {
        			    if(hasNewContextHelp) {
        			        if(SmartBrowserView.isOpened()) {
            			        SmartBrowserView smartBrowserView = SmartBrowserView.getInstance(false);
            			        if(smartBrowserView != null) {
            				        smartBrowserView.updateContextHelp(getCurrentContextHelps());
        			            }
        			        }
        			    }
    				}
    			});

    			isSuccess = true;

        	}

        } catch (SBCoreException e) {
        	Activator.logException(e);
        } finally {
            RssDownloader.getInstance().disconnect();
        }

        return isSuccess;

    }

    /**
     * Parses the whole feed, then closes the stream; a close failure is only logged.
     */
    private List<FeedEntry> extractContextHelpItem(InputStream inputStream) {

        FeedReader reader = new FeedReader();
        List<FeedEntry> feedEntries = reader.readFeed(inputStream);

        try {
        	inputStream.close();
        } catch (IOException e) {
        	Activator.logException(e);
        }

        return feedEntries;

    }

	/**
	 * Synchronized because it reads and prepends to contextHelps. An entry is kept only if it is
	 * not already in the list, not understood, and not repeated earlier in the same feed. Returns
	 * whether anything was added.
	 */
	private synchronized boolean updateContextHelp(List<FeedEntry> feedEntries) {

		final List<Document> newContextHelps = new ArrayList<Document>();

		for (FeedEntry feedEntry : feedEntries) {

			// create context help
			Document contextHelp = new Document(Document.DocumentType.DTYPE_CONTEXT_HELP);
			contextHelp.setTitle(feedEntry.getTitle());
			contextHelp.setDocumentURL(feedEntry.getUrl());

			boolean isExisted = false;
			for (Document currentContextHelp : contextHelps) {
				if (currentContextHelp.equals(contextHelp)) {
					isExisted = true;
				    break;
				}
			}

			boolean isUnderstoodItem = isUnderstoodItem(contextHelp.getDocumentURL());
			if (!isExisted && !isUnderstoodItem && !newContextHelps.contains(contextHelp)) {
				newContextHelps.add(contextHelp);
				// Runs after the duplicate checks, so those checks see the title as the feed gave
				// it.
				extractKeyword(contextHelp);
			}

		}

		// update context helps
		if(!newContextHelps.isEmpty()) {
			// The new batch goes to the front in feed order, and one popup lists the whole batch.
			contextHelps.addAll(0, newContextHelps);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
	        		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	        		Shell shell = null;
	        		if(activeWindow != null) {
	        			shell = activeWindow.getShell();
	        		}
	        		// The popup gets a null shell when there is no active workbench window.
	        		ContextHelpPopup.getInstance(shell, newContextHelps).open();
				}
			});
			return true;
		}
		return false;
	}


	/**
	 * The keyword is stored at once, but the document joins the list only later, on the display
	 * thread, after the popup has opened and the view has shown a temporary copy that includes it.
	 * Malformed URLs are logged and ignored.
	 */
	public synchronized void addContextHelp(String title, String url, String keyword) {

		try {
			// Built only for its MalformedURLException check.
			new URL(url);

			final Document contextHelp = new Document(Document.DocumentType.DTYPE_CONTEXT_HELP);
			contextHelp.setTitle(title);
			contextHelp.setDocumentURL(url);

			boolean isExisted = false;
			for (Document currentContextHelp : contextHelps) {
				if (currentContextHelp.equals(contextHelp)) {
					isExisted = true;
				    break;
				}
			}

			boolean isUnderstoodItem = isUnderstoodItem(url);
			if (!isExisted && !isUnderstoodItem) {
				if (keyword != null && !keyword.isEmpty()) {
					keywords.put(contextHelp, keyword);
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						List<Document> tempContextHelps;
						// Holds the lock only while copying, so polling jobs are not blocked
						// during popup and view work.
						synchronized (ContextHelpManager.this) {
							tempContextHelps = new ArrayList<Document>(contextHelps);
						}
						tempContextHelps.add(0, contextHelp);;

		        		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		        		Shell shell = null;
		        		if(activeWindow != null) {
		        			shell = activeWindow.getShell();
		        		}
		        		ContextHelpPopup.getInstance(shell, contextHelp).open();
		        		if(SmartBrowserView.isOpened()) {
		        		        SmartBrowserView smartBrowserView = SmartBrowserView.getInstance(false);
		        		        if(smartBrowserView != null) {
		        			        smartBrowserView.updateContextHelp(tempContextHelps);
		        		        }
		        		}
		        		synchronized (ContextHelpManager.this) {
		        			contextHelps.add(0, contextHelp);
		        		}
					}
				});
			}

		} catch (MalformedURLException e) {
    		Activator.logException(SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_URL, e));
		}

	}




    /**
     * Uses the "Setting.Region" preference. When no region matches, it falls back to the Japanese
     * region only when the default locale equals Locale.JAPAN, and to the American region
     * otherwise.
     */
    private Region getContextHelpRegion() {

        String selectedRegionType = Activator.getDefault().getPreferenceStore().getString("Setting.Region");

        Region region = RegionManager.getRegionData(selectedRegionType);
        if (region == null) {
            if (Locale.getDefault().equals(Locale.JAPAN)) {
                return new RegionJp();
            } else {
                return new RegionAm();
            }
        } else {
            return region;
        }
    }

	// A title ending in "[keyword]" carries its keyword; it is split off from the title
	private void extractKeyword(Document contextHelp) {

		String title = contextHelp.getTitle();
		if (title.endsWith("]")) {

			int startPosition = title.lastIndexOf('[');
			int endPosition = title.length() - 1;
			// Needs '[' after the first character and at least one character inside the brackets.
			// For "Tips [debug]" (length 12), '[' is at index 5 and the end is 11, giving keyword
			// "debug" and title "Tips " with the space kept. "[x]" and "A[]" stay unchanged.
			if (0 < startPosition && startPosition + 1 < endPosition) {
				String keyword = title.substring(startPosition+1, endPosition);
				contextHelp.setTitle(title.substring(0, startPosition));
				keywords.put(contextHelp, keyword);
			}
		}
	}

	public void sessionStarted(DsfSession session) {

    	// With polling turned off, no job is created.
    	if(!isAutomaticNewsPolling()) {
    		return;
    	}

		Job pollContextHelpJob = new Job(Messages.contexthelp_MSG_POLLING_CONTEXT_HELPS_JOB_NAME) {

			@Override
	        protected IStatus run(IProgressMonitor monitor) {

	    		try {

					// Defaults stay empty when the session, launch, configuration or attribute is
					// missing. A CoreException from getAttribute is caught below.
					String deviceName = "";
					String debuggerType = "";
					if(session != null) {
			            ILaunch launch = (ILaunch)session.getModelAdapter(ILaunch.class);
			            if (launch != null) {
			            	ILaunchConfiguration config = launch.getLaunchConfiguration();
			            	if (config != null) {
			            		deviceName = config.getAttribute("com.velrator.cdt.core.targetDevice", deviceName);
			            		debuggerType = config.getAttribute("com.velrator.cdt.core.jtagDeviceId", debuggerType);
			            	}
			            }
					}
		    		TargetMcuManager.TargetMcuInfo targetMcuInfo = getDebuggingTargetMcuInfo(deviceName);
		    		// Any debugger ID containing "simulator" selects the simulator event; every
		    		// other ID, including an empty one, selects the emulator event.
		    		String event = debuggerType.contains("simulator") ? "StartDebug/Simulator" : "StartDebug/Emulator";

		    		pollContextHelps(targetMcuInfo, event, monitor);

					} catch(Exception e) {
						Activator.logException(e);

					}finally{
						monitor.done();
					}

				// Reports OK even after a failure; failures are only logged.
				return Status.OK_STATUS;
			}
		};

		pollContextHelpJob.setPriority(Job.DECORATE);
		pollContextHelpJob.setRule( rule );
		// Runs at low priority after the delay, serialized by the shared rule.
		pollContextHelpJob.schedule(CONTEXT_HELP_POLLING_DELAY);

	}

	/**
	 * Derives the family from the group prefix. RL78 and RZ groups keep the part after the first
	 * "/" (for example "RL78/G14" becomes "G14"). Synergy keeps the part after the first space,
	 * and RX keeps the whole group. An unknown prefix leaves the family empty, so only the event
	 * URL is polled.
	 */
	private TargetMcuManager.TargetMcuInfo getDebuggingTargetMcuInfo(String deviceName) {

		TargetMcuManager.TargetMcuInfo targetMcuInfo = new TargetMcuManager.TargetMcuInfo();
		targetMcuInfo.setDeviceName(deviceName);

		String groupName = DeviceNameUtils.getDeviceGroup(deviceName);
		if(groupName == null) {
			groupName = "";
		}
		String familyName = "";

		// get family and group name
		if(groupName.startsWith(FAMILY_NAME_RX)) {
			familyName = FAMILY_NAME_RX;

		} else if(groupName.startsWith(FAMILY_NAME_RL78)) {
			String[] groupNameInfo = groupName.split("/");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_RL78;

		} else if(groupName.startsWith(FAMILY_NAME_RZ)) {
			String[] groupNameInfo = groupName.split("/");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_RZ;

        }else if(groupName.startsWith(FAMILY_NAME_SYNERGY)) {
			String[] groupNameInfo = groupName.split(" ");
			if(groupNameInfo.length > 1) {
				groupName = groupNameInfo[1];
			}
			familyName = FAMILY_NAME_SYNERGY;
		}
		targetMcuInfo.setGroupName(groupName);
		targetMcuInfo.setFamilyName(familyName);
		return targetMcuInfo;

	}

	private String getToolifParameter() {
		return "e2studio";
	}

	public String createGenreQuery(Document contextHelp) {
		// Returns null when the document has no stored keyword.
		return createGenreQuery(keywords.get(contextHelp));
	}


	/**
	 * Returns null for a null keyword, a missing format, or an encoding failure. Format arguments:
	 * {0} is the region locale minus its first character, {1} the encoded keyword, {2} an empty
	 * genre, {3} the encoded tool name.
	 */
	public String createGenreQuery(String keyword) {

		try {
			if (keyword == null) {
				return null;
			}

			String genreQueryFormat = UtilUrlInfo.get("VelratorSearchJson");
			if (genreQueryFormat == null || genreQueryFormat.isEmpty()) {
				return null;
			}

			String locale = getContextHelpRegion().getLocale().substring(1);
			String encodedKeyword = encode(keyword);
			String encodedToolif = encode(getToolifParameter());

			return MessageFormat.format(genreQueryFormat, locale, encodedKeyword, "", encodedToolif);

		} catch (UnsupportedEncodingException e) {
			Activator.logException(e);
		}

		return null;
	}

	public String createSearchQuery(String genre) {
		return createSearchQuery(currentKeyword, genre);
	}

	public String createSearchQuery(String keyword, String genre) {

		try {

			String searchQueryFormat = UtilUrlInfo.get("VelratorSearch");
			if (searchQueryFormat == null || searchQueryFormat.isEmpty()) {
				return null;
			}

			String locale = getContextHelpRegion().getLocale().substring(1);
			String encodedKeyword = encode(keyword);
			String encodedToolif = encode(getToolifParameter());

			// The genre is inserted as given, without encoding, unlike the keyword.
			return MessageFormat.format(searchQueryFormat, locale, encodedKeyword, genre, encodedToolif);

		} catch (UnsupportedEncodingException e) {
			Activator.logException(e);
		}

		return null;
	}


	/**
	 * Newest first with no duplicates; the store persists only the first 100.
	 */
	public void addUnderstoodItem(String itemURL) {
		if(!understoodItems.contains(itemURL)) {
			understoodItems.add(0, itemURL);
		}
	}

	public void removeUnderstoodItem(String itemURL) {
		int index = understoodItems.indexOf(itemURL);
		if(index != -1) {
			understoodItems.remove(index);
		}
	}

	public boolean isUnderstoodItem(String itemURL) {
		if(understoodItems.indexOf(itemURL) != -1) {
			return true;
		}
		return false;
	}

	public void saveUnderstoodItems() {
    	try {
    		contextHelpStore.saveUnderstoodItems(understoodItems);
    	}catch (SBCoreException e) {
    		Activator.logException(e);
		}
	}

    public void searche2studioTopic() {
    	// Fixed keyword with an empty genre; addContextHelp skips it if already listed or
    	// understood.
    	String searchQuery = createSearchQuery("e2 studio", "");
    	if (searchQuery != null) {
        	addContextHelp(Messages.contexthelp_E2STUDIO_TOPIC_TITLE, searchQuery, "e2 studio");
    	}
    }

	/**
	 * Handles only ADDED problem markers, subtypes included. A message that is null or lacks a
	 * code gives an empty code and is skipped.
	 */
	public void resourceChanged(IResourceChangeEvent event) {

		IMarkerDelta[] markerDeltas = event.findMarkerDeltas(IMarker.PROBLEM, true);
		for (IMarkerDelta markerDelta : markerDeltas) {
			if(markerDelta.getKind() != IResourceDelta.ADDED) {
				continue;
			}

			String message = (String)markerDelta.getAttribute(IMarker.MESSAGE);
			String problemCode = extractProblemCode(message);
			if (problemCode.isEmpty()) {
				continue;
			}

			String problemKey = problemCode;
			String problemTitle = problemCode;
			// Separates the same code from different compilers: in an RX project the key becomes
			// "E1234567 CC-RX".
			String compilerName = extractCompilerName(markerDelta.getResource());
			if (!compilerName.isEmpty()) {
				problemKey= String.format(PROBLEM_KEY_FORMAT, problemCode,  compilerName);
				problemTitle= String.format(PROBLEM_TITLE_FORMAT, problemCode,  compilerName);
			}

			// registerProblem stores "" before searching, so later markers with the same key start
			// no new search. This holds only while polling is enabled, because otherwise nothing
			// is stored.
			if (!problems.containsKey(problemKey)) {
				registerProblem(problemKey, problemTitle);
			}
		}
	}

	public String extractProblemCode(String problemMessage) {

		String problemCode = "";
		if(problemMessage != null && problemMessage.matches(PROBLEM_MESSAGE_FORMAT)) {
			// For example, "E1234567: text" yields "E1234567".
			problemCode = problemMessage.substring(0, PROBLEM_CODE_LENGTH);
		}
		return problemCode;
	}

	public String extractCompilerName(IResource resource) {

		String compilerName = "";
		// Only the RX and RL78 families map to a compiler name; everything else gives "".
		if(resource != null) {
			String familyName = SelectedResourceManager.getInstance().getResourceDeviceFamily(resource);
			if(FAMILY_NAME_RX.equals(familyName)) {
				compilerName = COMPILER_NAME_CCRX;
			} else if(FAMILY_NAME_RL78.equals(familyName)) {
				compilerName = COMPILER_NAME_CCRL;
			}
		}
		return compilerName;
	}

	public String getProblemSite(String problemKey) {
		// Returns null for an unknown key and "" while a search is pending or found nothing.
		return problems.get(problemKey);
	}

	/**
	 * The search URL is recorded and a context help is added only if the genre search returns at
	 * least one genre and the URL is not understood. The job is a system job at interactive
	 * priority with no rule.
	 */
	public void registerProblem(final String problemKey, final String problemTitle) {

    	if(!isAutomaticNewsPolling()) {
    		return;
    	}

    	problems.put(problemKey, "");

        Job searchJob = new Job("") {

			@Override
            protected IStatus run(IProgressMonitor monitor) {

                // The whole key, including any compiler name, is the search keyword.
                String genreQuery = createGenreQuery(problemKey);
                if (genreQuery != null) {
                    VelratorWebSearcher searcher = new VelratorWebSearcher();
                    List<String> genres = searcher.searchGenre(genreQuery);
                    if (!genres.isEmpty()) {
                    	String searchQuery = createSearchQuery(problemKey, "");
                        if (searchQuery != null && !isUnderstoodItem(searchQuery)) {
                        	problems.put(problemKey, searchQuery);
                			addContextHelp(String.format(Messages.contexthelp_PROBLEM_RESOLUTION_NAME, problemTitle), searchQuery, problemKey);
                        }
                    }
                }
                return Status.OK_STATUS;
            }
        };
        searchJob.setPriority(Job.INTERACTIVE);
        searchJob.setSystem(true);
        searchJob.schedule();

	}

    private boolean isAutomaticNewsPolling() {
    	return Activator.getDefault().getPreferenceStore().getBoolean("Setting.NewsPolling");
    }

    private String encode(String input) throws UnsupportedEncodingException {
    	// Form encoding turns spaces into "+", while a literal "+" is already "%2B", so the
    	// replace changes only spaces: "e2 studio" becomes "e2%20studio".
    	return URLEncoder.encode(input, ENCODING).replace("+", "%20");
    }
}
