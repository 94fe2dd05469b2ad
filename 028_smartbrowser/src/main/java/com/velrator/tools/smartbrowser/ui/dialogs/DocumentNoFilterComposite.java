/*
 * Provides the document-number page of the filter dialog: one starts-with text field bound to the
 * DocumentNoFilterManager taken from the dialog's filters manager. The field opens with the
 * manager's current value, trimmed. Edits stay in the widget until okPressed writes the trimmed
 * text back to the manager.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.filters.DocumentNoFilterManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DocumentNoFilterComposite extends Composite implements IFilterComposite {
	private static final int NUMBER_OF_COLUMN = 2;
	private Text txtStartWith;
	private DocumentNoFilterManager documentNoFilterManager;

	public DocumentNoFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(parent, style);
		documentNoFilterManager = filterDialog.getFiltersManager().getDocumentNoFilterManager();
		// With zero outer margins, the group's own layout sets the spacing.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		Group docNoGroup = new Group(this, SWT.SHADOW_NONE);
		docNoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		docNoGroup.setText(Messages.ui_dialogs_DocumentNoFilterComposite_STRING_GROUP_NAME);
		docNoGroup.setLayout(new GridLayout(1, false));

		Composite docNoComposite = new Composite(docNoGroup, SWT.NONE);
		docNoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		docNoComposite.setLayout(new GridLayout(NUMBER_OF_COLUMN, false));

		Label lblStartWith = new Label(docNoComposite, SWT.SHADOW_NONE);
		lblStartWith.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		lblStartWith.setText(Messages.ui_dialogs_DocumentNoFilterComposite_STRING_LABEL_STARTWITH);

		txtStartWith = new Text(docNoComposite, SWT.BORDER);
		txtStartWith.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		txtStartWith.setText(documentNoFilterManager.getSelectedDocumentNo().trim());
	}

	@Override
	public String getCompositeName() {
		return Messages.ui_dialogs_DocumentNoFilterComposite_STRING_GROUP_NAME;
	}

	@Override
	public Composite getInstance() {
		return this;
	}

	@Override
	public void okPressed() {
		// Trimming both here and on load keeps surrounding spaces out of the manager; an empty
		// field stores an empty string.
		documentNoFilterManager.setSelectedDocumentNo(txtStartWith.getText().trim());
	}

	@Override
	public void deselectAllPressed() {
		// Clears only the widget; the manager keeps its old value until okPressed copies the empty
		// field to it.
		txtStartWith.setText(""); //$NON-NLS-1$
	}

	@Override
	public boolean isErrorSetting() {
		// This page has no input it rejects, so it never reports an error setting.
		return false;
	}
}
