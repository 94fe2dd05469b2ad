/*
 * The workbench creates the wizard, calls init, and then calls addPages. Finishing hands all the
 * work to the single page, and the page's result decides whether the dialog closes.
 */
package com.velrator.tools.smartbrowser.sampleproject;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The import wizard (File &gt; Import) that hosts the {@link SampleProjectImportWizardPage}.
 */
public class SampleProjectImportWizard extends Wizard implements IImportWizard {

	private SampleProjectImportWizardPage page;

	public SampleProjectImportWizard() {
		setWindowTitle(SampleProjectImportMessages.SampleProjectImportWizard_Title);
		// the pages load the device families, search and download in the wizard's progress part
		setNeedsProgressMonitor(true);
		// Shows the help button in the wizard dialog.
		setHelpAvailable(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// nothing is taken from the selection
	}

	@Override
	public void addPages() {
		page = new SampleProjectImportWizardPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		// page is set in addPages, which the wizard framework runs before the dialog can reach
		// Finish.
		return page.performFinish();
	}
}
