package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.sampleprojects.api.ISampleProject;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * The project information page shown for local sample projects
 *
 */
public class LocalSampleProjectInfoPage extends AbstractSampleProjectInfoPage {

    /**
     * The filtered project tree
     */
    private FilteredTree projectTree;

    /**
     * The current family data
     */
    private LocalSampleProjectModel familyData;

    /**
     * The currently selected project or null
     */
    private ISampleProject selectedProject;

    /**
     * The constructor
     *
     * @param parent The parent composite
     * @param style The SWT style
     * @param wizardContainer The wizard container
     * @param sampleProjectManager The sample project manager
     */
    protected LocalSampleProjectInfoPage(Composite parent, int style, IWizardContainer wizardContainer,
            SampleProjectManager sampleProjectManager) {
        super(parent, style, wizardContainer, sampleProjectManager);
    }

    @Override
    protected Composite createProjectInfoComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Label lblProjects = new Label(composite, SWT.NONE);
        lblProjects.setText(SampleProjectImportMessages.LocalSampleProjectInfoPage_Label_SampleProjects);
        lblProjects.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                true, false));

        PatternFilter substringPatternFilter = new PatternFilter();
        // A leading wildcard lets the typed text match anywhere in a label, not just at its start.
        substringPatternFilter.setIncludeLeadingWildcard(true);
        projectTree = new FilteredTree(composite,
                SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, substringPatternFilter,
                true, true);
        projectTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        TreeViewer treeViewer = projectTree.getViewer();
        treeViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof LocalSampleProjectModel) {
                    // getProjects returns a copy, so each call gives a snapshot of the model at
                    // that moment.
                    return ((LocalSampleProjectModel) inputElement).getProjects().toArray();
                }

                return new Object[0];
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof LocalSampleProjectModel) {
                    return ((LocalSampleProjectModel) parentElement).getProjects().toArray();
                } else if (parentElement instanceof ISampleProject) {
                    return ((ISampleProject) parentElement).getProjects().toArray();
                }

                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                // Parents are not tracked. Elements are only reached by expanding down from the
                // input.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                if (element instanceof LocalSampleProjectModel) {
                    return !((LocalSampleProjectModel) element).getProjects().isEmpty();
                } else if (element instanceof ISampleProject) {
                    return !((ISampleProject) element).getProjects().isEmpty();
                }
                return false;
            }
        });
        treeViewer.setLabelProvider(new LabelProvider() {

            //@formatter:off
            @Override
            public String getText(Object element) {
                if (element instanceof ISampleProject) {
                    ISampleProject sampleProject = (ISampleProject) element;
                    // Shows name and location, for example "Blinky (C:/samples/blinky)". A null
                    // location prints as "null". The description fallback reuses this same format.
                    return String.format("%s (%s)", sampleProject.getName(), sampleProject.getLocation()); //$NON-NLS-1$
                }

                // Elements that are not sample projects get no label text.
                return null;
            }
            //@formatter:on
        });
        treeViewer.addSelectionChangedListener(this::projectSelectionChanged);

        // At the start the tree will be empty. No selection possible.
        treeViewer.getTree().setEnabled(false);
        // The filter field is disabled too, since filtering an empty tree has no use.
        projectTree.getFilterControl().setEnabled(false);

        return composite;
    }

    @Override
    protected void setInput(Object input) {
        // Any other input, including null, only disables the tree. The previous familyData and the
        // tree contents remain.
        if (input instanceof LocalSampleProjectModel) {
            // We got a sample project model as input. That is the data shown in this page.
            familyData = (LocalSampleProjectModel) input;
            // This runnable and the one from enableGui are posted in order, so the data is set
            // before the tree is enabled.
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    // We have received the data and are showing it
                    projectTree.getViewer().setInput(familyData);
                }
            });
            enableGui(true);
        } else {
            // We do not have any data so we turn off the GUI
            enableGui(false);
        }
    }

    /**
     * Enable or disable the GUI
     *
     * @param enable Whether to enable the GUI
     */
    private void enableGui(boolean enable) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                projectTree.getFilterControl().setEnabled(enable);
                projectTree.getViewer().getTree().setEnabled(enable);
            }
        });
    }

    @Override
    protected boolean isPageCompleted() {
        // Any selected sample project completes the page, including one that has subprojects.
        if (selectedProject != null) {
            return true;
        }

        return false;
    }

    /**
     * Precondition: isPageCompleted must be true. If selectedProject is null, or its provider ID
     * is missing from familyData, the call throws NullPointerException.
     */
    @Override
    protected boolean performFinish() {
        // We use the provider that provided the project to do the import
        return familyData.getProvider(selectedProject.getProviderId()).importSampleProject(selectedProject).isOK();
    }

    /**
     * Refresh the data shown in the page
     */
    public void refresh() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                // The tree queries the content provider again, so projects added to familyData in
                // place become visible.
                projectTree.getViewer().refresh();
            }
        });
    }

    /**
     * Called when the selection changes
     *
     * @param e The selection change event
     */
    private void projectSelectionChanged(SelectionChangedEvent e) {
        // A selection that is empty or not a project clears both the selected project and the
        // description.
        if (e.getStructuredSelection().getFirstElement() instanceof ISampleProject) {
            selectedProject = (ISampleProject) e.getStructuredSelection().getFirstElement();
            String description = selectedProject.getDescription();
            if (description != null && !description.isEmpty()) {
                showProjectDescription(description);
            } else {
                // With no description available, the same name and location text as the tree label
                // is shown instead.
                showProjectDescription(String.format("%s (%s)", selectedProject.getName(), selectedProject.getLocation())); //$NON-NLS-1$
            }
        } else {
            selectedProject = null;
            showProjectDescription(""); //$NON-NLS-1$
        }
        // Fired on every selection change so that listeners can re-check isPageCompleted.
        notifyListeners(SWT.Modify, null);
    }
}
