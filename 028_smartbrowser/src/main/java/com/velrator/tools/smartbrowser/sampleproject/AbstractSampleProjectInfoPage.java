package com.velrator.tools.smartbrowser.sampleproject;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This is an abstract page for displaying information about a project shown as a part of
 * an project import wizard.
 */
abstract class AbstractSampleProjectInfoPage extends Composite {

    /**
     * The description text field.
     */
    protected Text txtDescription;

    /**
     * The wizard container
     */
    protected IWizardContainer wizardContainer;

    /**
     * The sample project manager
     */
    protected SampleProjectManager sampleProjectManager;

    /**
     * Constructor
     *
     * @param parent The parent composite
     * @param style The SWT style
     * @param wizardContainer The wizard container
     * @param sampleProjectManager The sample project manager
     */
    protected AbstractSampleProjectInfoPage(Composite parent, int style, IWizardContainer wizardContainer,
            SampleProjectManager sampleProjectManager) {
        super(parent, style);
        this.wizardContainer = wizardContainer;
        this.sampleProjectManager = sampleProjectManager;

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        SashForm sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
        sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // Called from the superclass constructor, so an overriding method runs before the
        // subclass's own field initializers. It is created first so that it becomes the upper
        // child of the sash.
        createProjectInfoComposite(sashForm);

        Composite projectDescriptionComposite = new Composite(sashForm, SWT.NONE);
        projectDescriptionComposite.setLayout(new GridLayout(1, false));
        projectDescriptionComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Label lblDescription = new Label(projectDescriptionComposite, SWT.NONE);
        lblDescription.setText(SampleProjectImportMessages.AbstractSampleProjectInfoPage_Label_Description);
        lblDescription.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                true, false));

        txtDescription = new Text(projectDescriptionComposite,
                SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        txtDescription.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // The weights apply to the sash children in the order they were created: 70 for the
        // project info part and 30 for the description. The array length must match the child
        // count, so this line has to stay after both children are created.
        sashForm.setWeights(new int[] { 70, 30 });
    }

    /**
     * Show the given description text
     *
     * @param description The text to be shown
     */
    protected void showProjectDescription(String description) {
        // Callers may be on any thread, so the update is posted to the UI thread. By the time it
        // runs the page may be disposed, which is why the check is needed.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (!txtDescription.isDisposed()) {
                txtDescription.setText(description);
            }
        });
    }

    /**
     * Method to create the project information composite
     *
     * @param parent The parent composite
     * @return The created composite
     */
    protected abstract Composite createProjectInfoComposite(Composite parent);

    /**
     * Method to set the input of the page
     *
     * @param input The input
     */
    protected abstract void setInput(Object input);

    /**
     * Whether the page is completed
     * @return true is page is completed, false otherwise
     */
    protected abstract boolean isPageCompleted();

    /**
     * Called to import the selected project
     * @return true is project is successfully imported, false otherwise
     */
    protected abstract boolean performFinish();
}
