/*
 * Shows a lazily filled virtual tree with two fixed roots, one for local sample project families
 * and one for online device support families. Children of each root are loaded only when that root
 * is first expanded. Loading runs through the wizard container in the background, or inline when
 * there is no container. After loading, the matching root is refreshed on the UI thread so the
 * content provider reads the new data. Selection changes are passed on to the parent as SWT.Modify
 * events, and refresh(String) reloads one local family and merges it into the loaded list.
 */
package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModel;
import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelNode;
import com.velrator.tools.smartbrowser.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

/**
 * Composite containing a tree for selection of the target family.
 */
public class FamilySelectionComposite extends Composite {

    /**
     * The root of this tree
     */
    private static final List<String> ROOTS = List.of(SampleProjectImportMessages.SampleProjectImport_Type_Local,
            SampleProjectImportMessages.SampleProjectImport_Type_Online);

    /**
     * The tree viewer
     */
    private TreeViewer familyTree;

    /**
     * The wizard container
     */
    private IWizardContainer wizardContainer;

    /**
     * The sample project manager
     */
    private SampleProjectManager sampleProjectManager;

    /**
     * The device support model
     */
    private IDeviceSupportModel deviceSupportModel;

    /**
     * Whether loading the device support has been requested
     */
    private boolean deviceSupportLoadRequested = false;

    /**
     * The local sample project models
     */
    private List<LocalSampleProjectModel> localSampleProjectModels;

    /**
     * Whether loading the local sample projects has been requested
     */
    private boolean localSampleProjectLoadRequested = false;

    /**
     * Constructor
     *
     * @param parent The parent composite
     * @param style SWT style
     * @param wizardContainer The wizard container
     * @param sampleProjectManager The sample project manager
     */
    public FamilySelectionComposite(Composite parent, int style, IWizardContainer wizardContainer,
            SampleProjectManager sampleProjectManager) {
        super(parent, style);
        this.wizardContainer = wizardContainer;
        this.sampleProjectManager = sampleProjectManager;

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        // With SWT.VIRTUAL and an ILazyTreeContentProvider, the viewer asks for one child at a
        // time through updateElement and for counts through updateChildCount, so rows are only
        // built when they become visible.
        familyTree = new TreeViewer(this, SWT.VIRTUAL);
        familyTree.setContentProvider(new ILazyTreeContentProvider() {

            @Override
            public void updateElement(Object parentElement, int index) {
                // The identity check works because ROOTS itself is the viewer input set at the end
                // of the constructor; the two root labels are plain strings and are matched with
                // equals below.
                if (parentElement == ROOTS) {
                    // root
                    Object updatedElement = ROOTS.get(index);
                    familyTree.replace(parentElement, index, updatedElement);
                    // Passing -1 as the current count makes updateChildCount compute the real
                    // count, which decides whether the new row gets an expand arrow.
                    updateChildCount(updatedElement, -1);
                } else if (SampleProjectImportMessages.SampleProjectImport_Type_Local.equals(parentElement)) {
                    // The load starts only once the root is expanded, so a collapsed root costs
                    // nothing; the request flag inside loadLocalSampleProjects keeps repeated
                    // calls from loading twice.
                    if (localSampleProjectModels == null && familyTree.getExpandedState(parentElement)) {
                        loadLocalSampleProjects();
                    }
                    // While the list is still null (load running or not finished), no element is
                    // replaced and the row stays empty until the refresh posted by
                    // doLoadLocalSampleProjects asks again.
                    if (localSampleProjectModels != null && index < localSampleProjectModels.size()) {
                        Object updatedElement = localSampleProjectModels.get(index);
                        familyTree.replace(parentElement, index, updatedElement);
                        updateChildCount(updatedElement, -1);
                    }
                } else if (SampleProjectImportMessages.SampleProjectImport_Type_Online.equals(parentElement)) {
                    if (deviceSupportModel == null && familyTree.getExpandedState(parentElement)) {
                        loadDeviceSupport();
                    }
                    // Same guard as for local projects: nothing is filled in until the device
                    // support model is set and the index is in range.
                    if (deviceSupportModel != null && index < deviceSupportModel.getChildNodeCount()) {
                        Object updatedElement = deviceSupportModel.getChildNodes()[index];
                        familyTree.replace(parentElement, index, updatedElement);
                        updateChildCount(updatedElement, -1);
                    }
                }
            }

            @Override
            public void updateChildCount(Object element, int currentChildCount) {
                if (element == ROOTS) {
                    familyTree.setChildCount(element, ROOTS.size());
                } else if (SampleProjectImportMessages.SampleProjectImport_Type_Local.equals(element)) {
                    if (localSampleProjectModels != null) {
                        familyTree.setChildCount(element, localSampleProjectModels.size());
                    } else {
                        // Before loading, the root is only marked as having children so it shows
                        // an expand arrow; expanding it is what triggers the load, and the real
                        // count is set on the later refresh.
                        familyTree.setHasChildren(element, true);
                    }
                } else if (SampleProjectImportMessages.SampleProjectImport_Type_Online.equals(element)) {
                    if (deviceSupportModel != null) {
                        familyTree.setChildCount(element, deviceSupportModel.getChildNodeCount());
                    } else {
                        familyTree.setHasChildren(element, true);
                    }
                } else {
                    // Everything below the two roots (local family models and device support
                    // nodes) is a leaf in this tree.
                    familyTree.setChildCount(element, 0);
                }
            }

            @Override
            public Object getParent(Object element) {
                // The virtual tree needs parents to locate and reveal elements; each child type
                // maps back to its fixed root, and the roots themselves have no parent.
                if (element instanceof LocalSampleProjectModel) {
                    return SampleProjectImportMessages.SampleProjectImport_Type_Local;
                } else if (element instanceof IDeviceSupportModelNode) {
                    return SampleProjectImportMessages.SampleProjectImport_Type_Online;
                }

                return null;
            }
        });

        familyTree.setLabelProvider(new LabelProvider() {
            //@formatter:off
            @Override
            public String getText(Object element) {
                if (element instanceof LocalSampleProjectModel) {
                    return ((LocalSampleProjectModel) element).getFamily();
                } else if (element instanceof IDeviceSupportModelNode) {
                    return ((IDeviceSupportModelNode) element).getName();
                }

                // The root strings fall through to the default label, which shows the message text
                // itself.
                return super.getText(element);
            }
            //@formatter:on
        });

        Tree tree = familyTree.getTree();
        tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        familyTree.addSelectionChangedListener(e -> familyChanged());

        // Hash lookup speeds up mapping elements to tree items and relies on the elements' equals
        // and hashCode.
        familyTree.setUseHashlookup(true);
        // Setting the input makes the viewer call updateChildCount(ROOTS), which gives the tree
        // its two top-level rows.
        familyTree.setInput(ROOTS);
    }

    /**
     * Load the device support
     */
    private void loadDeviceSupport() {
        if (!deviceSupportLoadRequested) {
            // The flag is set before the load runs, so a load that throws is logged and not
            // started again for this composite.
            deviceSupportLoadRequested = true;
            if (wizardContainer != null) {
                try {
                    // With fork set to true the runnable runs on another thread while this call
                    // waits for it to end and the wizard shows cancelable progress.
                    wizardContainer.run(true, true, this::doLoadDeviceSupport);
                } catch (InvocationTargetException | InterruptedException e) {
                    Activator.logException("Error loading device support", e); //$NON-NLS-1$
                }
            } else {
                // we do not have a container that supports background work so we just do it in this thread
                doLoadDeviceSupport(new NullProgressMonitor());
            }
        }
    }

    /**
     * Actual loading
     *
     * @param monitor The progress monitor
     */
    private void doLoadDeviceSupport(IProgressMonitor monitor) {
        // All 100 ticks are handed to the manager call through split(100), so its progress fills
        // the whole bar.
        SubMonitor subMonitor = SubMonitor.convert(monitor,
                SampleProjectImportMessages.FamilySelectionComposite_Message_LoadDeviceSupport, 100);
        deviceSupportModel = sampleProjectManager.loadDeviceSupport(subMonitor.split(100));
        // This can run on a worker thread, so the viewer refresh is posted to the UI thread; the
        // disposed check covers the wizard closing before the posted runnable executes.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!familyTree.getTree().isDisposed()) {
                familyTree.refresh(SampleProjectImportMessages.SampleProjectImport_Type_Online);
            }
        });
        monitor.done();
    }

    /**
     * Load the local sample projects
     */
    private void loadLocalSampleProjects() {
        if (!localSampleProjectLoadRequested) {
            localSampleProjectLoadRequested = true;
            if (wizardContainer != null) {
                try {
                    // we have something that can handle background work so we do that
                    wizardContainer.run(true, true, this::doLoadLocalSampleProjects);
                } catch (InvocationTargetException | InterruptedException e) {
                    Activator.logException("Error loading local sample projects", e); //$NON-NLS-1$
                }
            } else {
                // we do not have a container that supports background work so we just do it in this thread
                doLoadLocalSampleProjects(new NullProgressMonitor());
            }
        }
    }

    /**
     * The actual loading of sample projects
     *
     * @param monitor The progress monitor
     */
    private void doLoadLocalSampleProjects(IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor,
                SampleProjectImportMessages.FamilySelectionComposite_Message_LoadLocalSampleProjects, 100);
        // The field is written here, possibly from the worker thread, and read by the content
        // provider only after the refresh below runs on the UI thread.
        localSampleProjectModels = sampleProjectManager.loadLocalSampleProjects(subMonitor.split(100));
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!familyTree.getTree().isDisposed()) {
                familyTree.refresh(SampleProjectImportMessages.SampleProjectImport_Type_Local);
            }
        });
        monitor.done();
    }

    /**
     * Called when the family is changed
     */
    private void familyChanged() {
        // A Modify event with no event data is sent so that listeners added to this composite can
        // react to the new selection, for example by reading getSelection.
        notifyListeners(SWT.Modify, null);
    }

    /**
     * Method to get the selection in the composite
     *
     * @return The selection
     */
    public Object getSelection() {
        // Returns the first selected element, which may be a root string, a
        // LocalSampleProjectModel or an IDeviceSupportModelNode, or null when nothing is selected.
        return familyTree.getStructuredSelection().getFirstElement();
    }

    /**
     * Refresh sample projects for the given family
     *
     * @param family the sample project family to refresh
     */
    public void refresh(String family) {
        // Before the local list has been loaded this does nothing, because the first load will
        // read every family anyway.
        if (localSampleProjectModels != null) {
            LocalSampleProjectModel updatedModel = sampleProjectManager.loadLocalSampleProjects(family,
                    new NullProgressMonitor());

            // A null result from the manager leaves the current tree unchanged.
            if (updatedModel == null) {
                return;
            }

            LocalSampleProjectModel currentModel = null;

            // Families are matched by name and only the first match is updated.
            for (LocalSampleProjectModel model : localSampleProjectModels) {
                if (model.getFamily().equals(family)) {
                    currentModel = model;
                    break;
                }
            }

            if (currentModel != null) {
                // Merging into the existing model keeps the same object in the tree, so its row
                // and any selection of it stay in place; an unknown family is appended instead,
                // which relies on the list from the manager accepting additions.
                currentModel.update(updatedModel);
            } else {
                localSampleProjectModels.add(updatedModel);
            }

            // Posted with asyncExec so refresh(String) may be called from any thread; only the
            // local root is redrawn.
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                if (!familyTree.getTree().isDisposed()) {
                    familyTree.refresh(SampleProjectImportMessages.SampleProjectImport_Type_Local);
                }
            });
        }
    }
}
