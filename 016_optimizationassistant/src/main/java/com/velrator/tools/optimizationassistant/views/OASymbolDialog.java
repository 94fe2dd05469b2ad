/*
 * Shows a modal table of debug symbols with their names and hexadecimal addresses. The user can
 * narrow the table with a substring filter, sort it by clicking a column header and choose one
 * row. The sort column and direction live in two fields: the header listeners change them, and the
 * comparator reads them on every refresh. The filter likewise reads the text box on each refresh,
 * which a key release triggers. Pressing OK or double-clicking a row stores the selected symbol,
 * and callers read it with getSymbol or getSymbolDisplayName after open returns.
 */
package com.velrator.tools.optimizationassistant.views;

import java.util.List;

import org.eclipse.cdt.utils.debug.tools.DebugSym;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class OASymbolDialog extends TrayDialog {
	
	private enum ColumnToSort {
		SYMBOL_COLUMN, ADDRESS_COLUMN
	};
	private enum DirectionToSort {
		ASCENDING, DESCENDING
	};

	private Text txtfilter;
	private TableViewer symbolViewer;

	private List<DebugSym> symbols;
	private DebugSym selectedSymbol;
	/**
	 * The table starts sorted by symbol name, ascending.
	 */
	private ColumnToSort sortColumn = ColumnToSort.SYMBOL_COLUMN;
	private DirectionToSort sortDirection = DirectionToSort.ASCENDING;
	
	class FilterKeyAdapter extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Refreshing re-runs the filter and comparator over all symbols, so the table follows
			// the text after every key release.
			symbolViewer.refresh();
		}
	}
	
	class SymbolColumnLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			return getDisplayName((DebugSym)element);
		}
		@Override
		public String getToolTipText(Object element) {
			return getDisplayName((DebugSym)element);
		}
		@Override
		public boolean useNativeToolTip(Object object) {
			return true;
		}
	}
	
	class AddressColumnLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			return "0x" + fromLongToHex(((DebugSym)element).addr); //$NON-NLS-1$
		}
	}

	class SymbolDoubleClickListener implements IDoubleClickListener {
		@Override
		public void doubleClick(DoubleClickEvent event) {
			okPressed();
		}
	}

	class SymbolFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Case-sensitive substring match on the name; an empty filter text matches every
			// symbol.
			return (getDisplayName((DebugSym)element).contains(txtfilter.getText()));
		}
	}
	
	class SymbolViewerComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Maps the sort state back to the column indices used by the header listeners, then
			// flips the sign of the comparison for descending order.
			int column = (sortColumn == ColumnToSort.SYMBOL_COLUMN) ? 0 : 1;
			int direction = (sortDirection == DirectionToSort.ASCENDING) ? 1 : -1;
			if (column == 0) {
				return ((DebugSym)e1).name.compareTo(((DebugSym)e2).name) * direction;
			} else if (column == 1) {
				return Long.compare(((DebugSym)e1).addr, ((DebugSym)e2).addr) * direction;
			}
			return 0;
		}
	}

	/**
	 * Constructor.
	 * @param shell Shell object.
	 */
	public OASymbolDialog(Shell shell) {
		// Leaves the symbol list null, so the table is given a null input and shows no rows.
		super(shell);
	}

	/**
	 * Constructor.
	 * @param shell shell object
	 * @param symbols symbols list to show
	 */
	public OASymbolDialog(Shell shell, List<DebugSym> symbols) {
		super(shell);
		this.symbols = symbols;
	}

	/**
	 * Null until OK has been pressed with a row selected.
	 */
	public DebugSym getSymbol() {
		return selectedSymbol;
	}

	public String getSymbolDisplayName() {
		return (selectedSymbol == null) ? null : getDisplayName(selectedSymbol);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.OASymbolDialog_DialogTitle);
	}

	@Override
	protected void okPressed() {
		// Stores the first selected row, or null when nothing is selected; the dialog still closes
		// with OK in that case.
		selectedSymbol = (DebugSym)((IStructuredSelection)symbolViewer.getSelection()).getFirstElement();
		super.okPressed();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		// Filter group
		Composite filterComposite = new Composite(composite, SWT.NONE);
		GridLayout filterCompositeLayout = new GridLayout(2, false);
		filterCompositeLayout.marginHeight = 0;
		filterCompositeLayout.marginWidth = 0;
		filterComposite.setLayout(filterCompositeLayout);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label filterLabel = new Label(filterComposite, SWT.NONE);
		filterLabel.setText(Messages.OASymbolDialog_FilterLabel);
		
		txtfilter = new Text(filterComposite, SWT.BORDER);
		txtfilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtfilter.addKeyListener(new FilterKeyAdapter());

		symbolViewer = new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		symbolViewer.getTable().setLinesVisible(true);
		symbolViewer.getTable().setHeaderVisible(true);
		
		GridData gridData = new GridData();
		gridData.widthHint = 300;
		gridData.heightHint = 200;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		symbolViewer.getControl().setLayoutData(gridData);
		
		// Enables the per-cell tooltips supplied by SymbolColumnLabelProvider, so a name cut off
		// by the column width can still be read.
		ColumnViewerToolTipSupport.enableFor(symbolViewer, ToolTip.NO_RECREATE);
		
		TableViewerColumn tbcSymbol = new TableViewerColumn(symbolViewer, SWT.NONE);
		tbcSymbol.getColumn().setText(Messages.OASymbolDialog_SymbolColumnHeader);
		tbcSymbol.getColumn().setWidth(220);
		// Index 0 here, and 1 for the address column, must match the mapping used in
		// SymbolViewerComparator and in getSelectionAdapter.
		tbcSymbol.getColumn().addSelectionListener(getSelectionAdapter(tbcSymbol.getColumn(), 0));
		tbcSymbol.setLabelProvider(new SymbolColumnLabelProvider());
		
		TableViewerColumn tbcAddress = new TableViewerColumn(symbolViewer, SWT.NONE);
		tbcAddress.getColumn().setText(Messages.OASymbolDialog_AddressColumnHeader);
		tbcAddress.getColumn().setWidth(80);
		tbcAddress.getColumn().addSelectionListener(getSelectionAdapter(tbcAddress.getColumn(), 1));
		tbcAddress.setLabelProvider(new AddressColumnLabelProvider());
		
		symbolViewer.addDoubleClickListener(new SymbolDoubleClickListener());
		symbolViewer.addFilter(new SymbolFilter());
		symbolViewer.setComparator(new SymbolViewerComparator());
		symbolViewer.setContentProvider(new ArrayContentProvider());
		// The input is set last, after the filter, comparator and content provider are in place,
		// so the first display is already filtered and sorted.
		symbolViewer.setInput(symbols);

		setHelpAvailable(false);
		return composite;
	}

	/**
	 * Get SelectionAdapter object.
	 * @param tbColumn columns used by SelectionAdapter.
	 * @param index index of tbColumn
	 * @return SelectionAdapter object.
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn tbColumn, 
			final int index) {

		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int column = (sortColumn == ColumnToSort.SYMBOL_COLUMN) ? 0 : 1;
				int direction = (sortDirection == DirectionToSort.ASCENDING) ? 1 : -1;
				// Clicking the column already sorted on reverses its direction, while clicking the
				// other column always starts ascending. Example: when sorted by name ascending
				// (column 0, direction 1), a click on the name header gives -1, descending, while
				// a click on the address header gives address ascending.
				direction = (index == column) ? -direction : 1;
				sortColumn = (index == 0) ? ColumnToSort.SYMBOL_COLUMN : ColumnToSort.ADDRESS_COLUMN;
				sortDirection = (direction == 1) ? DirectionToSort.ASCENDING : DirectionToSort.DESCENDING;
				// Sets the header arrow to match, then refresh re-sorts the rows through the
				// comparator.
				symbolViewer.getTable().setSortDirection((direction > 0) ? SWT.UP : SWT.DOWN);
				symbolViewer.getTable().setSortColumn(tbColumn);
				symbolViewer.refresh();
			}
		};
		return selectionAdapter;
	}

	private static String getDisplayName(DebugSym symbol) {
		return symbol.name;
	}

	private String fromLongToHex(Long longValue) {
		String hexValue = Long.toHexString(longValue).toUpperCase();
		// Keeps only the lowest eight hex digits. Example: 0x123456789A gives 123456789A, of
		// length 10, so substring(2, 10) returns 3456789A; a negative value, which toHexString
		// writes as sixteen two's-complement digits, is cut the same way.
		if(hexValue.length() > 8){
			hexValue = hexValue.substring(hexValue.length() - 8, hexValue.length());
		}
		return hexValue;
	}
}
