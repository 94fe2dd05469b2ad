/*
 * Builds the General tab as a two-column grid of five child filter composites and relays the
 * dialog's OK, deselect-all and error checks to each of them. The keyword, document number and
 * issue date filters each span both columns, while subcategory and product sit side by side in one
 * row. Every child receives the FilterDialog, which exposes the filters manager, the document list
 * and control of the OK button. The tab reports an error when any child does, and FilterDialog
 * then refuses to apply settings on OK.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite for General filter Tab.
 */
public class GeneralFilterComposite extends Composite implements IFilterComposite { 

	private static final String STRING_GROUP_NAME = Messages.ui_dialogs_GeneralFilterComposite_STRING_GROUP_NAME;
	private static final int NUMBER_OF_COLUMN = 2;
	private KeywordFilterComposite keywordComposite;
	private DocumentNoFilterComposite documentNoComposite;
	private SubCategoryFilterComposite subcategoryComposite;
	private IssueDateFilterComposite issueComposite;
	private ProductFilterComposite productComposite;

	/**
	 * Create the GeneralFilterComposite.
	 * @param filterDialog the filter dialog.
	 * @param parent the parent composite.
	 * @param style the style of widget.
	 */
	public GeneralFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(NUMBER_OF_COLUMN, false));

		// Creation order sets the grid order: the three full-width rows come first, then the two
		// single-column filters share the last row.
		keywordComposite = new KeywordFilterComposite(filterDialog, this, style);
		keywordComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		documentNoComposite = new DocumentNoFilterComposite(filterDialog, this, style);
		documentNoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		issueComposite = new IssueDateFilterComposite(filterDialog, this, style);
		issueComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		subcategoryComposite = new SubCategoryFilterComposite(filterDialog, this, style);
		subcategoryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		productComposite = new ProductFilterComposite(filterDialog, this, style);
		productComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
	}

	// Get GroupName for filter composite
	@Override
	public String getCompositeName() {
		return STRING_GROUP_NAME;
	}

	/**
	 * get object of this class.
	 */
	@Override
	public Composite getInstance() {	
		return this;
	}

	/**
	 * Call okPressed method of all child composite object. 
	 */
	@Override
	public void okPressed() {
		// Children are applied in a different order from creation, with subcategory before issue
		// date.
		keywordComposite.okPressed();
		documentNoComposite.okPressed();
		subcategoryComposite.okPressed();
		issueComposite.okPressed();
		productComposite.okPressed();
	}

	/**
	 * Call deselectAllPressed method of all child composite object. 
	 */
	@Override
	public void deselectAllPressed() {
		// Same order as okPressed, and every child is cleared, with no error check first.
		keywordComposite.deselectAllPressed();
		documentNoComposite.deselectAllPressed();
		subcategoryComposite.deselectAllPressed();
		issueComposite.deselectAllPressed();
		productComposite.deselectAllPressed();	
	}

	/* (non-Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.IFilterComposite#isErrorSetting()
	 */
	@Override
	public boolean isErrorSetting() {
		// Evaluation short-circuits, so once one child reports an error the later children are not
		// asked.
		boolean isErrorStringSetting = keywordComposite.isErrorSetting() || documentNoComposite.isErrorSetting() || issueComposite.isErrorSetting();
		if (isErrorStringSetting || subcategoryComposite.isErrorSetting() || productComposite.isErrorSetting()) {
			return true;
		}
		return false;
	}
}
