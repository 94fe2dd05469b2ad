/*
 * Adds RTOS-specific behaviour to the module download dialog: a "latest version only" filter, a
 * license confirmation on OK, and an optional background download. Revisions are sorted newest
 * first with the subclass comparator. When the filter box is checked, only the first listed
 * revision without a release-candidate suffix is kept. On OK, a background download happens only
 * if the caller enabled it with setProcessBackground and the user agrees. It then saves the
 * folder, runs the download as a job, closes the dialog, and notifies the registered listeners
 * once the job succeeds.
 */
package com.velrator.tools.rtosdownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IDownloadListener;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.moduledownload.ui.dialogs.AbstractModuleDownloadDialog;
import com.velrator.tools.moduledownload.ui.dialogs.ConfirmModuleDownloadDialog;
import com.velrator.tools.rtosdownload.ui.BundleUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The abstract RTOS download dialog.
 *
 */
public abstract class AbstractRtosModuleDownloadDialog extends AbstractModuleDownloadDialog {

    /**
     * Matches a hyphen or underscore, then "rc" in any case, then optional digits, at the very end
     * of the text: "-rc1", "_RC" and "-rc" all match.
     */
    private static final Pattern REVISION_PATTERN_RC = Pattern.compile("[-_][rR][cC](\\d+)?$"); //$NON-NLS-1$
    private static final String RC_SUFFIX = "rc"; //$NON-NLS-1$

    private Button showLatestVersionCheckBox;

    private boolean isProcessBackground = false;
    /**
     * Set only after the user answers yes to the background question, and never reset afterwards.
     */
    private boolean isRunningBackground = false;
    /**
     * Listeners are notified only from the background path, and the list is emptied after a
     * successful notification.
     */
    private List<IDownloadListener> listenerList = new ArrayList<>();
    private final Set<String> fCheckedRevisions = new HashSet<>();

    protected AbstractRtosModuleDownloadDialog(Shell parentShell, String device,
            IModuleDownloadProvider downloadProvider) {
        super(parentShell, device, downloadProvider);
    }

    @Override
    protected void createFilterGroup(Composite parent) {
        showLatestVersionCheckBox = new Button(parent, SWT.CHECK);
        showLatestVersionCheckBox.setText(Messages.RtosDownloadDialog_ShowLatestVersion);
        showLatestVersionCheckBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
        // Starts checked, so the first list shows only the newest release; toggling the box
        // rebuilds the list through updateDocumentList.
        showLatestVersionCheckBox.setSelection(true);
        showLatestVersionCheckBox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                updateDocumentList();
            }
        });
    }

    @Override
    protected List<ModuleItemModel> getFilteredItemModels(List<ModuleItemModel> itemModels) {
        // Sorts the caller's list in place, in descending order, by negating the subclass's
        // revision comparator.
        itemModels.sort(new Comparator<ModuleItemModel>() {

            @Override
            public int compare(ModuleItemModel o1, ModuleItemModel o2) {
                return -1 * getRevisionComparator().compare(o1.getRev(), o2.getRev());
            }
        });

        List<ModuleItemModel> filterModel = new ArrayList<>();
        boolean isReleaseTag = false;
        // With the box checked, release candidates are skipped and the loop stops at the first
        // release, so the result holds one item, or none if every listed revision is a candidate.
        // With the box unchecked, every listed item is kept in sorted order.
        for (ModuleItemModel itemModel : itemModels) {
            // check latest option
            if (isListed(itemModel) && showLatestVersionCheckBox.getSelection()) {

                // Takes the last "rc" in lower case so the suffix test below looks only at the
                // tail of the revision string.
                int indexOfRC = itemModel.getRev().toLowerCase(Locale.ENGLISH).lastIndexOf(RC_SUFFIX);

                // For "6.2.0-rc1" the index is 6, the tail from index 5 is "-rc1" and it matches,
                // so the item is skipped. For "6.2.0" there is no "rc", so it counts as a release.
                // An index of 0 starts the tail at 0 to avoid a negative substring start.
                if (indexOfRC != -1
                        && !REVISION_PATTERN_RC.matcher(itemModel.getRev().substring(
                                indexOfRC == 0 ? (indexOfRC) : (indexOfRC - 1), itemModel.getRev().length())).find()
                        || indexOfRC == -1) {
                    isReleaseTag = true;
                }

                if (isReleaseTag) {
                    filterModel.add(itemModel);
                    break;
                }

            } else if (isListed(itemModel)) {
                filterModel.add(itemModel);
            }
        }
        return filterModel;
    }

    @Override
    protected void okPressed() {
        ConfirmModuleDownloadDialog confirmDialog = new ConfirmModuleDownloadDialog(getShell());
        confirmDialog.setHtml(getConfirmationHtml());
        // Cancelling the license confirmation returns without closing, so the user stays in the
        // download dialog.
        if (confirmDialog.open() == Dialog.CANCEL) {
            return;
        }

        // Must run before the branch below, because the question it asks is what sets
        // isRunningBackground.
        showConfirmRunningBackground();
        if (isRunningBackground) {
            proceedBackgroundDownloadProcess();
        } else {
            super.downloadWithProgressDialog();
        }
    }

    /**
     * Shows the given revision pre-checked (exact match with ModuleItemModel.getRev()).
     */
    public void addCheckedRevision(String checkedRevision) {
        fCheckedRevisions.add(checkedRevision);
    }

    @Override
    protected boolean isModuleChecked(ModuleItemModel itemModel) {
        return fCheckedRevisions.contains(itemModel.getRev());
    }

    /**
     * Must be called before OK is pressed; otherwise the background question is never shown and
     * the download always uses the progress dialog.
     */
    public void setProcessBackground(boolean isProcessBackground) {
        this.isProcessBackground = isProcessBackground;
    }

    public boolean isDownloadRunningBackground() {
        return isRunningBackground;
    }

    private void showConfirmRunningBackground() {
        if (!isProcessBackground) {
            return;
        }

        openRunningBackgroundDialog();
    }

    private void openRunningBackgroundDialog() {
        // syncExec runs the question on the UI thread and waits for it, so the flag is already set
        // when okPressed reads it.
        Display.getDefault().syncExec(() -> {
            boolean dialog = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                    Messages.RtosDownloadDialog_Title, Messages.msgDownloadRtosPackageBackground);
            if (dialog) {
                isRunningBackground = true;
            }
        });

    }

    private void proceedBackgroundDownloadProcess() {
        // The folder may have been changed with Browse since the dialog area was built; it is
        // kept for the next time, as in the foreground download.
        modulesPath = getFolder();
        // Stored in instance-scope preferences under the subclass's qualifier and key, so the next
        // dialog can start in this folder. A failed save is only logged, and the download still
        // goes ahead.
        ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, getModulePathQualifier());
        store.setValue(getModulePathKey(), modulesPath);
        try {
            store.save();
        } catch (IOException e) {
            BundleUtils.logException(e);
        }
        List<ModuleItemModel> selectedDocuments = new ArrayList<>();
        // Collect Selected documents
        Object[] checkedElements = checkboxTableViewer.getCheckedElements();
        for (Object object : checkedElements) {
            if (object instanceof ModuleItemModel) {
                ModuleItemModel itemModel = (ModuleItemModel) object;
                selectedDocuments.add(itemModel);
            }
        }

        // Cancellation is checked both before and after the provider call. A failing download is
        // logged and reported as an error status, which keeps the listeners from being notified.
        Job updateJob = Job.create(Messages.msgDownloadingRtosBackground, monitor -> {
            try {
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                fDownloadProvider.downloadModules(device, modulesPath, selectedDocuments, monitor);
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
            } catch (InvocationTargetException e) {
                BundleUtils.logException(e);
                return new Status(IStatus.ERROR, BundleUtils.PLUGIN_ID,
                        "There is error when downloading RTOS package in background"); //$NON-NLS-1$
            }
            return Status.OK_STATUS;
        });

        // A long-running, user-visible job, so its progress is shown to the user while the dialog
        // itself is already closed.
        updateJob.setPriority(Job.LONG);
        updateJob.setUser(true);
        updateJob.schedule();

        // Captured while the dialog's widgets still exist; the done callback runs later, after
        // close.
        String downloadedPath = getFolder();

        updateJob.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                IStatus result = event.getResult();
                // Listeners hear only about a fully OK result, get the list of rows selected at OK
                // time, and are then dropped so that each one is notified once.
                if (result.getSeverity() != IStatus.CANCEL && result.getSeverity() != IStatus.ERROR
                        && result.isOK()) {
                    listenerList.forEach(listener -> {
                        listener.processDownloaded(selectedDocuments, downloadedPath);
                    });
                    listenerList.clear();
                }
            }

        });
        // Closes the dialog straight away while the job continues on its own.
        super.close();

    }

    /**
     * Listeners must be added before OK, and they fire only for background downloads.
     */
    public void addDownloadUpdateListener(IDownloadListener listener) {
        listenerList.add(listener);
    }

}
