/*
 * Extends the Eclipse FilteredTree with a read-only combo placed next to the filter text and hands
 * that combo to a PinListFilter. The layout is a two-column grid: the filter text and the combo
 * share the first row, and the tree spans both columns below them. Choosing a combo entry
 * re-applies the current filter text.
 */
package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class FilteredTreeWithCombo extends FilteredTree {
	private Combo columnSelector;

	public FilteredTreeWithCombo(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook) {
		super(parent, treeStyle, filter, useNewLook);
		// columnSelector was assigned in createControl while the super constructor ran. The field
		// has no initializer, so that value survives to this point. It is null when filter
		// controls are hidden.
		if (filter instanceof PinListFilter) {
			((PinListFilter) filter).setParentTree(columnSelector);
		}
		setInitialText(Messages.Search_Text_hint + Messages.Wildcard_Hint);
	}

	@Override
	protected void createControl(Composite parent, int treeStyle) {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		layout.numColumns = 2;
		setLayout(layout);
		// GridData is set only when the parent uses a GridLayout, because other layouts expect
		// their own layout data types.
		if (parent.getLayout() instanceof GridLayout) {
			setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		}

		if (showFilterControls) {
			filterComposite = new Composite(this, SWT.NONE);
			GridLayout filterLayout = new GridLayout(2, false);
			filterLayout.marginHeight = 0;
			filterLayout.marginWidth = 0;
			filterLayout.horizontalSpacing = 0;
			filterComposite.setLayout(filterLayout);
			filterComposite.setFont(parent.getFont());

			createFilterControls(filterComposite);
			// The filter text grabs extra width and the combo does not, so the combo keeps its
			// 15-character width hint.
			filterComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			// add column selector for filtering
			columnSelector = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
			GridData comboLayoutData = new GridData(GridData.FILL, GridData.FILL, false, false);
			comboLayoutData.widthHint = new PixelConverter(columnSelector).convertWidthInCharsToPixels(15);
			columnSelector.setLayoutData(comboLayoutData);
			columnSelector.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// textChanged is the FilteredTree hook for new filter text; calling it here
					// re-filters with the unchanged text after the combo selection changes.
					textChanged();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}

		treeComposite = new Composite(this, SWT.NONE);
		GridLayout treeCompositeLayout = new GridLayout();
		treeCompositeLayout.marginHeight = 0;
		treeCompositeLayout.marginWidth = 0;
		treeComposite.setLayout(treeCompositeLayout);
		// A horizontal span of 2 makes the tree fill the full width under both the filter text and
		// the combo.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		treeComposite.setLayoutData(data);

		createTreeControl(treeComposite, treeStyle);
	}

	public Combo getColumnSelector() {
		return columnSelector;
	}
}
