/*
 * Lets a user pick a device in a device family, search online sample projects for it, choose one
 * from a filtered tree, and on finish either import an existing local copy or download, analyze
 * and import it. setInput enables the controls once a family node arrives. A search runs in the
 * wizard container (or directly with a null monitor) and posts its results to the tree on the UI
 * thread. Selecting a Document sets selectedProject, which decides whether the page is complete.
 * Finish runs path choice, prompts, download, analysis and import in that order; each long step
 * passes its result back through a one-slot blocking queue.
 */
package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelNode;
import com.velrator.cdt.sampleprojects.api.ISampleProject;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.dialogs.DeviceSelectionDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.ui.dialogs.ZipDisclaimerDialog;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Sample project information page for online sample projects.
 */
public class OnlineSampleProjectInfoPage extends AbstractSampleProjectInfoPage {

    /**
     * Holds a typed or browsed device name; pressing Enter here starts a search.
     */
    private Text txtDevice;
    private Button btnBrowse;
    private Button btnSearch;
    private FilteredTree projectTree;
    /**
     * Set by setInput; its name goes to every manager call, so search and finish assume a family
     * node arrived first (the controls stay disabled until then).
     */
    private IDeviceSupportModelNode familyData;
    /**
     * Null whenever the selection is not a Document, for example the "no sample project" message
     * row.
     */
    private Document selectedProject;
    /**
     * A set, so a listener added twice is stored and called once; add and remove are synchronized
     * on the page.
     */
    private Set<IProjectDownloadedListener> projectDownloadedListeners = new HashSet<>();

    /**
     * Creates the UI components.
     * 
     * @param parent Parent component.
     * @param style Style.
     * @param container Wizard container.
     * @param sampleProjectManager The sample project manager.
     */
    public OnlineSampleProjectInfoPage(Composite parent, int style, IWizardContainer container,
            SampleProjectManager sampleProjectManager) {
        super(parent, style, container, sampleProjectManager);
    }

    @Override
    protected Composite createProjectInfoComposite(Composite parent) {
        // Create main composite
        Composite composite = new Composite(parent, SWT.NONE);
        // Four columns hold the label, text field, browse button and search button; the projects
        // label and the tree span all four.
        composite.setLayout(new GridLayout(4, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Device
        Label lblDevice = new Label(composite, SWT.NONE);
        lblDevice.setText(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Label_Device);
        lblDevice.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        txtDevice = new Text(composite, SWT.BORDER);
        txtDevice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Both the main and the keypad Enter key trigger the search.
        txtDevice.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    searchSampleProjects();
                }
            }
        });
        // The controls start disabled and are enabled by setInput when it receives a family node.
        txtDevice.setEnabled(false);
        btnBrowse = new Button(composite, SWT.NONE);
        btnBrowse.setText("..."); //$NON-NLS-1$
        btnBrowse.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog lists devices from the current family; on OK the chosen device name
                // replaces the text and a search runs at once.
                DeviceSelectionDialog deviceSelectionDialog = new DeviceSelectionDialog(getShell());
                deviceSelectionDialog.setInput(familyData);
                if (deviceSelectionDialog.open() == Window.OK) {
                    txtDevice.setText(deviceSelectionDialog.getSelectedDevice().getDeviceName());
                    searchSampleProjects();
                }
            }
        });
        btnBrowse.setEnabled(false);

        // Search button
        btnSearch = new Button(composite, SWT.NONE);
        btnSearch.setText(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Button_Search);
        btnSearch.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
        btnSearch.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                searchSampleProjects();
            }
        });
        btnSearch.setEnabled(false);

        // Sample programs
        Label lblProjects = new Label(composite, SWT.NONE);
        lblProjects.setText(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Label_SampleProjects);
        lblProjects.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1));
        PatternFilter substringPatternFilter = new PatternFilter();
        // A leading wildcard lets the filter text match anywhere in a title, not only at its
        // start.
        substringPatternFilter.setIncludeLeadingWildcard(true);
        projectTree = new FilteredTree(composite,
                SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, substringPatternFilter,
                true, true);
        projectTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

        // Tree viewer
        TreeViewer treeViewer = projectTree.getViewer();
        // Input is a List whose items become the root rows; only List elements expand, so
        // Documents and message strings are leaves and the tree is flat.
        treeViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof List<?>) {
                    return ((List<?>) inputElement).toArray();
                }
                return new Object[0];
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof List<?>) {
                    return ((List<?>) parentElement).toArray();
                }
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                if (element instanceof List<?>) {
                    return !((List<?>) element).isEmpty();
                }
                return false;
            }
        });
        // Documents show their title; the message string row falls back to the default text.
        treeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof Document) {
                    return ((Document) element).getTitle();
                }
                return super.getText(element);
            }
        });
        treeViewer.addSelectionChangedListener(this::projectSelectionChanged);
        // Hides Documents not flagged as sample code; non-Document rows such as the message string
        // always pass.
        treeViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof Document) {
                    return ((Document) element).getIsSampleCode();
                }
                return true;
            }
        });
        treeViewer.getTree().setEnabled(false);
        projectTree.getFilterControl().setEnabled(false);

        return composite;
    }

    @Override
    protected void setInput(Object input) {
        // Non-family input only disables the controls; the previous familyData is kept.
        if (input instanceof IDeviceSupportModelNode) {
            familyData = (IDeviceSupportModelNode) input;
            enableGui(true);
        } else {
            enableGui(false);
        }
    }

    /**
     * Enables or disables the GUI components.
     * 
     * @param enable {@code true} if the components are enabled.
     */
    private void enableGui(boolean enable) {
        // Posted to the UI thread so this can be called from any thread; the disposed check skips
        // the update if the page closed before the runnable ran.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                txtDevice.setEnabled(enable);
                btnBrowse.setEnabled(enable);
                btnSearch.setEnabled(enable);
                projectTree.getFilterControl().setEnabled(enable);
                projectTree.getViewer().getTree().setEnabled(enable);
            }
        });
    }

    @Override
    protected boolean isPageCompleted() {
        if (selectedProject != null) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean performFinish() {
        // Fires Modify so the wizard rechecks the page state, and refuses to finish.
        if (selectedProject == null) {
            notifyListeners(SWT.Modify, null);
            return false;
        }

        // If the selected sample project has already been downloaded, prompt user to decide whether to use it.
        ISampleProject downloadedSampleProject = sampleProjectManager.getDownloadedProject(selectedProject,
                familyData.getName());
        // A non-null result means a copy of this document already exists locally for the current
        // family.
        if (downloadedSampleProject != null) {
            int option = MessageDialog.open(MessageDialog.CONFIRM, getShell(),
                    SampleProjectImportMessages.OnlineSampleProjectInfoPage_ConfirmDialog_Title,
                    SampleProjectImportMessages.OnlineSampleProjectInfoPage_ConfirmDialog_Message, SWT.NONE,
                    SampleProjectImportMessages.OnlineSampleProjectInfoPage_ConfirmDialog_Button_Import,
                    SampleProjectImportMessages.OnlineSampleProjectInfoPage_ConfirmDialog_Button_Download,
                    IDialogConstants.CANCEL_LABEL);
            // Button indices follow the label order: 0 import, 1 download, 2 cancel; closing the
            // dialog returns -1 and falls to the default case.
            switch (option) {
                case 0: // Import
                    // A failed import returns false so the wizard stays open.
                    if (sampleProjectManager.importSampleProject(getShell(), downloadedSampleProject).isOK()) {
                        return true;
                    } else {
                        return false;
                    }
                // Breaking out continues into the full download flow below.
                case 1: // Download
                    break;
                default: // Cancel or not handled
                    return false;
            }
        }

        // Prompt user to download and import the sample project
        return doPerformFinish();
    }

    /**
     * Downloads and imports sample project.
     * 
     * @return {@code true} if the sample project is imported.
     */
    private boolean doPerformFinish() {
        // Null means the user cancelled the save dialog, and finish returns false.
        IPath downloadFilePath = getDownloadFilePath();
        if (downloadFilePath != null) {
            IStatus downloadStatus = downloadSampleProject(downloadFilePath);
            if (downloadStatus.isOK()) {
                IPath importPath = analyzeSampleProject(downloadFilePath);
                // Null means the analysis run failed; an empty path means no project was found,
                // which shows an information dialog instead of importing.
                if (importPath != null) {
                    if (!importPath.isEmpty()) {
                        return SampleProjectImporter.importProject(getShell(), importPath.toOSString()).isOK();
                    } else {
                        MessageDialog.openInformation(getShell(),
                                SampleProjectImportMessages.OnlineSampleProjectInfoPage_InfoDialog_Title,
                                SampleProjectImportMessages.OnlineSampleProjectInfoPage_InfoMessage_NoProject);
                    }
                }
            } else if (downloadStatus.getSeverity() == IStatus.ERROR) {
                MessageDialog.openError(getShell(), SampleProjectImportMessages.OnlineSampleProjectInfoPage_ErrorDialog_Title,
                        downloadStatus.getMessage());
            }
        }
        return false;
    }

    /**
     * Adds a listener which is called when a sample project is downloaded.
     * 
     * @param listener The listener.
     */
    public synchronized void addProjectDownloadedListener(IProjectDownloadedListener listener) {
        projectDownloadedListeners.add(listener);
    }

    /**
     * Removes a listener which is called when a sample project is downloaded.
     * 
     * @param listener The listener.
     */
    public synchronized void removeProjectDownloadedListener(IProjectDownloadedListener listener) {
        projectDownloadedListeners.remove(listener);
    }

    /**
     * Notifies the listeners that a sample project is downloaded.
     * 
     * @param family Device family name.
     */
    private void notifyProjectDownloaded(String family) {
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        List<IProjectDownloadedListener> listeners = new ArrayList<>(projectDownloadedListeners);
        for (IProjectDownloadedListener listener : listeners) {
            listener.projectDownloaded(family);
        }
    }

    /**
     * Searches for sample projects.
     */
    private void searchSampleProjects() {
        // The text is read here on the UI thread, because the forked search runs on a worker
        // thread that must not touch SWT widgets.
        String deviceName = txtDevice.getText();

        // Load myVelrator region setting
        new Prompt().promptRegionSetting(getShell());

        if (wizardContainer != null) {
            try {
                // fork and cancelable are both true, so the search runs off the UI thread with a
                // progress bar; a failure is logged and leaves the tree unchanged.
                wizardContainer.run(true, true, monitor -> doSearchSampleProjects(deviceName, monitor));
            } catch (InvocationTargetException | InterruptedException e) {
                Activator.logException("Error searching sample projects", e);
            }
        } else {
            doSearchSampleProjects(deviceName, new NullProgressMonitor());
        }
    }

    /**
     * Searches for sample projects.
     * 
     * @param deviceName Device name.
     * @param monitor Progress monitor.
     */
    private void doSearchSampleProjects(String deviceName, IProgressMonitor monitor) {
        // All 100 ticks go to the manager's search.
        SubMonitor subMonitor = SubMonitor.convert(monitor,
                SampleProjectImportMessages.OnlineSampleProjectInfoPage_Message_SearchSampleProject, 100);
        List<Document> documents = sampleProjectManager.searchSampleProjects(deviceName, familyData.getName(),
                subMonitor.split(100));
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                TreeViewer treeViewer = projectTree.getViewer();
                // Clearing the selection fires projectSelectionChanged, which resets
                // selectedProject and the description before the new input is set.
                treeViewer.setSelection(null);
                if (!documents.isEmpty()) {
                    treeViewer.setInput(documents);
                } else {
                    treeViewer.setInput(
                            List.of(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Message_NoSampleProject));
                }
                treeViewer.refresh();
                // The filter may hide every row even when the list was not empty; for example,
                // three Documents that are all flagged as not sample code leave zero items, so the
                // message row is shown instead.
                if (treeViewer.getTree().getItemCount() == 0) {
                    treeViewer.setInput(
                            List.of(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Message_NoSampleProject));
                    treeViewer.refresh();
                }
            }
        });
        monitor.done();
    }

    /**
     * Called when the project selection is changed.
     * 
     * @param e Event.
     */
    private void projectSelectionChanged(SelectionChangedEvent e) {
        // Only a Document counts as a selection; the message row or an empty selection clears it.
        if (e.getStructuredSelection().getFirstElement() instanceof Document) {
            selectedProject = (Document) e.getStructuredSelection().getFirstElement();
            showProjectDescription(selectedProject.getTitle());
        } else {
            selectedProject = null;
            showProjectDescription(""); //$NON-NLS-1$
        }
        // Modify tells the wizard to recheck isPageCompleted.
        notifyListeners(SWT.Modify, null);
    }

    /**
     * Gets the file path to download the sample project.
     * 
     * @return The file path.
     */
    private IPath getDownloadFilePath() {
        // When the manager gives no path, a save dialog suggests the zip name and asks before
        // overwriting; cancelling it leaves the result null.
        IPath result = sampleProjectManager.getDownloadFilePath(selectedProject, familyData.getName());
        if (result == null) {
            FileDialog dialogFD = new FileDialog(getShell(), SWT.SAVE);
            dialogFD.setFileName(UtilDocInfo.getSampleCodeZipFileName(selectedProject));
            dialogFD.setOverwrite(true);
            String downloadFilePath = dialogFD.open();
            if (downloadFilePath != null) {
                result = new Path(downloadFilePath);
            }
        }
        return result;
    }

    /**
     * Downloads the sample project.
     * 
     * @param downloadFilePath The file path to download the sample project.
     * @return The status.
     */
    private IStatus downloadSampleProject(IPath downloadFilePath) {
        // The region index is prompted for before the consent checks and is passed to the
        // download.
        int regionIndex = new Prompt().promptRegionSetting(getShell());
        if (validateDownloadCondition()) {
            if (wizardContainer == null) {
                return doDownloadSampleProject(downloadFilePath, regionIndex, new NullProgressMonitor());
            } else {
                try {
                    // run blocks until the worker finishes, so the one status put in the queue is
                    // available to take; if the worker throws, run throws first and the catch
                    // skips the take.
                    BlockingQueue<IStatus> resultQueue = new ArrayBlockingQueue<>(1);
                    wizardContainer.run(true, true,
                            monitor -> resultQueue.add(doDownloadSampleProject(downloadFilePath, regionIndex, monitor)));
                    return resultQueue.take();
                } catch (InvocationTargetException | InterruptedException e) {
                    Activator.logException("Error downloading sample project", e);
                }
            }
        }
        // Returned when a prompt is declined or the container run fails.
        return Status.CANCEL_STATUS;
    }

    /**
     * Validates the condition to download sample project.
     * 
     * @return {@code true} if sample project can be downloaded.
     */
    private boolean validateDownloadCondition() {
        try {
            Prompt prompt = new Prompt();
            // The user must pass the setting prompt and then accept the disclaimer with OK; an
            // error while getting the disclaimer URL is logged and counts as declined.
            if (!prompt.promptMyVelratorSetting(getShell())) {
                return false;
            }
            URL htmlURL = UtilDocInfo.getZipDisclaimerUrl(selectedProject);
            ZipDisclaimerDialog dialog = new ZipDisclaimerDialog(getShell(), htmlURL);
            if (dialog.open() == IDialogConstants.OK_ID) {
                return true;
            }
        } catch (SBCoreException e) {
            Activator.logException("Error getting sample project disclaimer content", e);
        }
        return false;
    }

    /**
     * Downloads sample project.
     * 
     * @param downloadFilePath The file path to download the sample project.
     * @param regionIndex The region index.
     * @param monitor Progress monitor.
     * @return The status.
     */
    private IStatus doDownloadSampleProject(IPath downloadFilePath, int regionIndex, IProgressMonitor monitor) {
        // The progress message is a String.format pattern filled with the project title.
        SubMonitor subMonitor = SubMonitor.convert(monitor,
                String.format(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Message_DownloadSampleProject,
                        selectedProject.getTitle()),
                100);
        IStatus status = sampleProjectManager.downloadSampleProject(selectedProject, regionIndex, downloadFilePath,
                subMonitor.split(100));
        monitor.done();
        return status;
    }

    /**
     * Analyzes the downloaded sample project.
     * 
     * @param projectFilePath The file path of the downloaded sample project.
     * @return The folder path which contains the downloaded projects.
     */
    private IPath analyzeSampleProject(IPath projectFilePath) {
        if (wizardContainer != null) {
            try {
                // Same one-slot queue hand-off as the download; a failed run falls through and
                // returns null.
                BlockingQueue<IPath> resultQueue = new ArrayBlockingQueue<>(1);
                wizardContainer
                        .run(true, true, monitor -> resultQueue.add(doAnalyzeSampleProject(projectFilePath, monitor)));
                return resultQueue.take();
            } catch (InvocationTargetException | InterruptedException e) {
                Activator.logException("Error analyzing sample project", e);
            }
        } else {
            return doAnalyzeSampleProject(projectFilePath, new NullProgressMonitor());
        }
        return null;
    }

    /**
     * Analyzes the downloaded sample project.
     * 
     * @param projectFilePath The file path of the downloaded sample project.
     * @param monitor Progress monitor.
     * @return The folder path which contains the downloaded projects.
     */
    private IPath doAnalyzeSampleProject(IPath projectFilePath, IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor,
                String.format(SampleProjectImportMessages.OnlineSampleProjectInfoPage_Message_AnalyzeSampleProject,
                        selectedProject.getTitle()),
                100);
        IPath projectFolder = sampleProjectManager.analyzeSampleProject(selectedProject, projectFilePath,
                familyData.getName(), subMonitor.split(100));
        // Listeners get the family name only when a project folder was found; when forked, this
        // call and the listeners run on the worker thread.
        if (!projectFolder.isEmpty()) {
            notifyProjectDownloaded(familyData.getName());
        }
        monitor.done();
        return projectFolder;
    }

}
