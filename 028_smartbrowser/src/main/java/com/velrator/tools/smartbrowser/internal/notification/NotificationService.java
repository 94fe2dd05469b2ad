package com.velrator.tools.smartbrowser.internal.notification;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.internal.contexthelp.ContextHelpManager;
import com.velrator.tools.smartbrowser.internal.rssreader.FeedDescriptor;
import com.velrator.tools.smartbrowser.internal.rssreader.RssReaderManager;
import com.velrator.tools.smartbrowser.internal.rssreader.RssStore;
import com.velrator.tools.smartbrowser.notification.api.INotificationMessage;
import com.velrator.tools.smartbrowser.notification.api.INotificationService;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.service.component.annotations.Component;

/**
 * This class provides methods for sharing notification messages from external programs.
 */
@Component(service = INotificationService.class, immediate = true)
public class NotificationService implements INotificationService {
    /**
     * One rule instance is shared by every job this service schedules, so those jobs run one at a
     * time.
     */
    private static final RssPollingJobMutex rule = new RssPollingJobMutex();

    /**
     * Conflicts with and contains only itself. It therefore serializes jobs that use this same
     * instance and does not block any other job.
     */
    static class RssPollingJobMutex implements ISchedulingRule {
        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }

        @Override
        public boolean contains(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }
    }

    /**
     * Instantiates a new notification service.
     */
    public NotificationService() {
    }

    /**
     * Pop up messages to user from the partner that has its own provider ID.
     *
     * @param messages
     *            the list of messages that partner want to notify to the tool.
     */
    @Override
    public void sendMessages(List<INotificationMessage> messages) {
        // Messages are dropped without notice when the list is null or empty or automatic news
        // polling is off.
        if (messages != null && !messages.isEmpty() && isAutomaticNewsPolling()) {
            NotificationManager.getInstance().notifyMessages(messages);
        }
    }

    /**
     * Registers RSS site information.
     *
     * @param rssUrl
     *            the URL of RSS site for polling RSS.
     * @param categoryId
     *            the ID of category of RSS site registered.
     */
    @Override
    public void addRssSite(final String rssUrl, final String categoryId) {
        final FeedDescriptor feedDescriptor = new FeedDescriptor(rssUrl, categoryId);
        boolean isNewSite = RssStore.getInstance().registerNewSite(feedDescriptor);
        /*
         * just storing if automatic news polling is OFF
         * do not storing if been registered
         */
        if (isNewSite && isAutomaticNewsPolling() && RssReaderManager.isAllowedForRssReading(categoryId)) {
            /*
             * issue of polling new RSS feeds immediately after registration
             * when automatic news polling is ON
             */
            Job pollNewsJob = new Job(Messages.ui_view_RSS_STRING_PROGRESS_SUBTASK_NAME + rssUrl) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    RssReaderManager.pollNews(feedDescriptor);
                    return Status.OK_STATUS;
                }
            };
            // DECORATE gives the poll low priority. The shared rule keeps it from overlapping the
            // context help jobs.
            pollNewsJob.setPriority(Job.DECORATE);
            pollNewsJob.setRule(rule);
            pollNewsJob.schedule();
        }
    }

    /**
     * Remove RSS site information already registered.
     *
     * @param rssUrl
     *            the URL of RSS site registered.
     */
    @Override
    public void removeRssSite(String rssUrl) {
        RssStore.getInstance().removeSite(rssUrl);
    }

    /**
     * Sends Context Help information from external program via website.<br>
     *
     * @param rssUrl
     *            the URL of website which sends Context Help information.
     */
    @Override
    public void notifyContextHelp(String rssUrl) {
        // Ignored for a null or empty URL or when polling is off. Reading happens in a background
        // job.
        if (rssUrl != null && !rssUrl.isEmpty() && isAutomaticNewsPolling()) {
            Job pollContextHelpJob = new Job(Messages.ui_view_RSS_STRING_PROGRESS_SUBTASK_NAME + rssUrl) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    ContextHelpManager.getInstance().readContextHelp(rssUrl);
                    return Status.OK_STATUS;
                }
            };
            pollContextHelpJob.setPriority(Job.DECORATE);
            pollContextHelpJob.setRule(rule); // to avoid concurrent execution
            pollContextHelpJob.schedule();
        }
    }

    /**
     * Sends Context Help information from external program via MCU name.<br>
     *
     * @param familyName
     *            family name of the target MCU.
     * @param groupName
     *            group name of the target MCU.
     * @param deviceName
     *            device name of the target MCU.
     * @param event
     *            event information.
     */
    @Override
    public void notifyContextHelp(final String familyName, final String groupName, final String deviceName,
            final String event) {
        // Only the event must be non-empty; family, group and device names are passed on as given.
        // The job's monitor is handed to the poll.
        if (event != null && !event.isEmpty() && isAutomaticNewsPolling()) {
            Job pollContextHelpJob = new Job(Messages.contexthelp_MSG_POLLING_CONTEXT_HELPS_JOB_NAME) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    TargetMcuManager.TargetMcuInfo targetMcuInfo = new TargetMcuManager.TargetMcuInfo();
                    targetMcuInfo.setFamilyName(familyName);
                    targetMcuInfo.setGroupName(groupName);
                    targetMcuInfo.setDeviceName(deviceName);

                    ContextHelpManager.getInstance().pollContextHelps(targetMcuInfo, event, monitor);
                    return Status.OK_STATUS;
                }
            };
            pollContextHelpJob.setPriority(Job.DECORATE);
            pollContextHelpJob.setRule(rule); // to avoid concurrent execution
            pollContextHelpJob.schedule();
        }
    }

    /**
     * Sends Context Help information from external program via keywords.<br>
     *
     * @param title
     *            context help displayed on a browser view
     * @param keyword
     *            context help for which context help information is acquired
     */
    @Override
    public void notifyContextHelp(String title, String keyword) {
        // Unlike the job-based overloads, this runs on the caller's thread. Nothing is added when
        // no search query can be built.
        if (!isAutomaticNewsPolling()) {
            return;
        }
        if (title == null || title.isEmpty() || keyword == null || keyword.isEmpty()) {
            return;
        }
        String searchQuery = ContextHelpManager.getInstance().createSearchQuery(keyword, ""); //$NON-NLS-1$
        if (searchQuery == null) {
            return;
        }
        ContextHelpManager.getInstance().addContextHelp(title, searchQuery, keyword);
    }

    /**
     * Sends Context Help information from external program.<br>
     *
     * @param title
     *            context help displayed on a browser view
     * @param url
     *            URL of a condext help
     * @param keyword
     *            context help for which context help information is acquired
     */
    @Override
    public void notifyContextHelp(String title, String url, String keyword) {
        // An empty URL falls back to the keyword-search overload and its checks; with a URL, the
        // keyword is passed on unchecked.
        if (url == null || url.isEmpty()) {
            notifyContextHelp(title, keyword);
            return;
        }
        if (title == null || title.isEmpty() || !isAutomaticNewsPolling()) {
            return;
        }
        ContextHelpManager.getInstance().addContextHelp(title, url, keyword);
    }

    /**
     * Checked only when a call is made. Turning the setting off blocks new work but does not
     * cancel jobs already scheduled.
     */
    private boolean isAutomaticNewsPolling() {
        return Activator.getDefault().getPreferenceStore().getBoolean("Setting.NewsPolling"); //$NON-NLS-1$
    }
}
