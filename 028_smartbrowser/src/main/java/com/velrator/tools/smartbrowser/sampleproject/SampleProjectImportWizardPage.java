/*
 * Builds a wizard page split into a family selector on the left and a page book of sample-project
 * information pages on the right. Each selection change creates a local or online information
 * page, or reuses one cached under the selection object, and shows it. Completion and finish are
 * delegated to whichever information page is current. A download reported by an online page
 * refreshes the selector and every cached local page of the same family.
 */
package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelNode;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBook;

public class SampleProjectImportWizardPage extends WizardPage
{
    /**
     * Help context ID
     */
    private static final String HELP_CONTEXT = "com.velrator.tools.smartbrowser.SampleProjectImportWizard";

    /**
     * Family selection composite
     */
    private FamilySelectionComposite familySelectionComposite;

    /**
     * Page book for the sample project information pages
     */
    private PageBook sampleProjectInfoPageBook;

    /**
     * Sample project manager
     */
    private SampleProjectManager sampleProjectManager;

    /**
     * Family sample project information page map
     */
    private Map<Object, AbstractSampleProjectInfoPage> familyPageMap;

    /**
     * Current sample project information page
     */
    private AbstractSampleProjectInfoPage currentSampleProjectInfoPage;

    /**
     * Constructor
     */
    protected SampleProjectImportWizardPage()
    {
        // Page name used by the wizard framework to identify this page.
        super("sampleProjectImportWizardPage"); // $NON-NLS-1$
        setTitle(SampleProjectImportMessages.SampleProjectImportWizardPage_Title);
        setDescription(SampleProjectImportMessages.SampleProjectImportWizardPage_Description);
        // Cache of information pages keyed by the selection object, so equal selections share one
        // page instance and keep its state.
        familyPageMap = new HashMap<Object, AbstractSampleProjectInfoPage>();
        sampleProjectManager = new SampleProjectManager();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(final Composite parent)
    {
        SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
        setControl(sashForm);
        sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // The same manager instance goes to the selector and to every information page created
        // later.
        familySelectionComposite = new FamilySelectionComposite(sashForm, SWT.BORDER, getContainer(),
                sampleProjectManager);
        familySelectionComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // Modify events from the selector are the only trigger that creates or switches
        // information pages.
        familySelectionComposite.addListener(SWT.Modify, e -> familyChanged());

        sampleProjectInfoPageBook = new PageBook(sashForm, SWT.BORDER);
        sampleProjectInfoPageBook.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // Gives the selector a fifth of the width and the information pages the rest.
        sashForm.setWeights(new int[] { 20, 80 });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(sashForm, HELP_CONTEXT);
    }

    /**
     * Called when the selection in the family selection composite changed.
     */
    private void familyChanged()
    {
        // On a null selection the page book keeps showing the previous page, but the message is
        // still cleared and completeness rechecked below.
        Object familyData = familySelectionComposite.getSelection();

        if (familyData != null)
        {
            // Revisiting a family shows the cached page rather than building a new one.
            if (familyPageMap.containsKey(familyData))
            {
                currentSampleProjectInfoPage = familyPageMap.get(familyData);
                sampleProjectInfoPageBook.showPage(currentSampleProjectInfoPage);
            }
            else
            {
                AbstractSampleProjectInfoPage sampleProjectInfoPage = null;

                // Both the root label and a concrete local model open a local page; for example,
                // selecting the local root label creates a LocalSampleProjectInfoPage whose input
                // is that label.
                if (SampleProjectImportMessages.SampleProjectImport_Type_Local.equals(familyData)
                        || (familyData instanceof LocalSampleProjectModel))
                {
                    sampleProjectInfoPage = new LocalSampleProjectInfoPage(sampleProjectInfoPageBook, SWT.NULL,
                            getContainer(), sampleProjectManager);
                }
                else if (SampleProjectImportMessages.SampleProjectImport_Type_Online.equals(familyData)
                        || (familyData instanceof IDeviceSupportModelNode))
                {
                    sampleProjectInfoPage = new OnlineSampleProjectInfoPage(sampleProjectInfoPageBook, SWT.NULL,
                            getContainer(), sampleProjectManager);
                    ((OnlineSampleProjectInfoPage) sampleProjectInfoPage)
                            .addProjectDownloadedListener(this::projectDownloaded);
                }

                // A selection matching neither type creates no page, and the current page stays as
                // it was.
                if (sampleProjectInfoPage != null)
                {
                    sampleProjectInfoPage.setInput(familyData);
                    // Each new page rechecks completeness whenever its own project selection
                    // changes.
                    sampleProjectInfoPage.addListener(SWT.Modify, e -> projectChanged());
                    familyPageMap.put(familyData, sampleProjectInfoPage);
                    currentSampleProjectInfoPage = sampleProjectInfoPage;
                    sampleProjectInfoPageBook.showPage(currentSampleProjectInfoPage);
                }
            }
        }

        // Runs for every selection, including null, which falls through to clearing the message.
        updateMessage(familyData);
        validate();
    }

    /**
     * Update the message based on the given family data.
     * 
     * @param familyData
     *            the current family data
     */
    private void updateMessage(Object familyData)
    {
        // The root labels are tested first, so a root selection always gets the root prompt.
        if (SampleProjectImportMessages.SampleProjectImport_Type_Local.equals(familyData)
                || SampleProjectImportMessages.SampleProjectImport_Type_Online.equals(familyData))
        {
            setMessage(SampleProjectImportMessages.SampleProjectImportWizardPage_Message_SelectRoot);
        }
        else if (familyData instanceof LocalSampleProjectModel)
        {
            setMessage(SampleProjectImportMessages.SampleProjectImportWizardPage_Message_SelectLocal);
        }
        else if (familyData instanceof IDeviceSupportModelNode)
        {
            setMessage(SampleProjectImportMessages.SampleProjectImportWizardPage_Message_SelectOnline);
        }
        else
        {
            setMessage(null);
        }
    }

    /**
     * Called when the project has been downloaded
     * 
     * @param family
     *            family name of the downloaded project
     */
    private void projectDownloaded(String family)
    {
        familySelectionComposite.refresh(family);

        // Only model keys are cast to LocalSampleProjectModel, and familyChanged only ever pairs
        // such keys with LocalSampleProjectInfoPage values, so the cast of the page below holds.
        for (Map.Entry<Object, AbstractSampleProjectInfoPage> entry : familyPageMap.entrySet())
        {
            if (entry.getKey() instanceof LocalSampleProjectModel)
            {
                LocalSampleProjectModel model = (LocalSampleProjectModel) entry.getKey();
                if (model.getFamily().equals(family))
                {
                    ((LocalSampleProjectInfoPage) entry.getValue()).refresh();
                }
            }
        }
    }

    /**
     * Called when the project changed in the sample project information page
     */
    private void projectChanged()
    {
        validate();
    }

    private void validate()
    {
        // Pushes the overridden result into the wizard so the Finish button state follows it.
        setPageComplete(isPageComplete());
    }

    @Override
    public boolean isPageComplete()
    {
        // False while no information page has been shown yet, which keeps Finish disabled until a
        // family is chosen.
        if (currentSampleProjectInfoPage != null && currentSampleProjectInfoPage.isPageCompleted())
        {
            return true;
        }

        return false;
    }

    public boolean performFinish()
    {
        // Finishing is entirely the current information page's work; with no page shown it reports
        // failure.
        if (currentSampleProjectInfoPage != null && currentSampleProjectInfoPage.performFinish())
        {
            return true;
        }

        return false;
    }

    @Override
    public void performHelp()
    {
        // Same help context that createControl attaches to the sash form.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(HELP_CONTEXT);
    }
}
