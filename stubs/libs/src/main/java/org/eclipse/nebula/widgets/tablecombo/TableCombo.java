// Stand-in for Nebula's TableCombo (org.eclipse.nebula.widgets.tablecombo): a combo whose drop-down is a table with
// columns and images. A read-only or editable text with an arrow button; the table pops up below it.
// Selection events: picking a row (click, arrow keys) sends Selection; Enter in the table or a double click sends
// DefaultSelection. Key, traverse and focus events of the text are the combo's.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class TableCombo extends Composite {

	private static final int VISIBLE_ROWS = 10;

	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;
	private boolean closePopupAfterSelection = true;

	public TableCombo(Composite parent, int style) {
		super(parent, style & ~(SWT.READ_ONLY | SWT.BORDER) | SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.SINGLE | ((style & SWT.READ_ONLY) != 0 ? SWT.READ_ONLY : SWT.NONE));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);

		arrow.addListener(SWT.Selection, e -> setTableVisible(!popup.isVisible()));
		table.addListener(SWT.MouseUp, e -> pick(SWT.Selection));
		table.addListener(SWT.DefaultSelection, e -> pick(SWT.DefaultSelection));
		table.addListener(SWT.KeyDown, e -> {
			if (e.character == SWT.CR) {
				pick(SWT.DefaultSelection);
			} else if (e.keyCode == SWT.ESC) {
				setTableVisible(false);
				text.setFocus();
			}
		});
		text.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
				int index = getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
				if (index >= 0 && index < table.getItemCount()) {
					select(index);
					notifyListeners(SWT.Selection, new Event());
				}
				e.doit = false;
			}
		});
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp, SWT.Traverse }) {
			text.addListener(type, e -> forward(e));
		}
		text.addListener(SWT.FocusIn, e -> notifyListeners(SWT.FocusIn, new Event()));
		text.addListener(SWT.FocusOut, e -> checkFocusLeft());
		table.addListener(SWT.FocusOut, e -> checkFocusLeft());
		popup.addListener(SWT.Deactivate, e -> getDisplay().asyncExec(() -> {
			if (!popup.isDisposed() && !arrow.isDisposed() && getDisplay().getCursorControl() != arrow) {
				setTableVisible(false);
			}
		}));
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	/** Sends the focus-out of the combo once neither its text nor its drop-down has the focus. */
	private void checkFocusLeft() {
		getDisplay().asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			Control focus = getDisplay().getFocusControl();
			if (focus != text && focus != table && focus != arrow) {
				setTableVisible(false);
				notifyListeners(SWT.FocusOut, new Event());
			}
		});
	}

	private void forward(Event e) {
		Event copy = new Event();
		copy.character = e.character;
		copy.keyCode = e.keyCode;
		copy.stateMask = e.stateMask;
		copy.detail = e.detail;
		copy.doit = e.doit;
		notifyListeners(e.type, copy);
		e.doit = copy.doit;
	}

	private void pick(int eventType) {
		int index = table.getSelectionIndex();
		if (index < 0) {
			return;
		}
		select(index);
		if (closePopupAfterSelection) {
			setTableVisible(false);
			text.setFocus();
		}
		notifyListeners(eventType, new Event());
	}

	/** Creates the columns of the drop-down table. */
	public void defineColumns(String[] columnHeaders) {
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		for (String header : columnHeaders) {
			new TableColumn(table, SWT.LEFT).setText(header);
		}
	}

	public Table getTable() {
		return table;
	}

	public String getText() {
		return text.getText();
	}

	public int getSelectionIndex() {
		return table.getSelectionIndex();
	}

	/** Selects the row and shows its text; -1 clears the selection. */
	public void select(int index) {
		// Any index out of range, not just -1, clears the selection and the text in this stub.
		// Nebula's TableCombo, like CCombo, clears only for -1 and ignores other out-of-range
		// indexes.
		if (index < 0 || index >= table.getItemCount()) {
			table.deselectAll();
			text.setText(""); //$NON-NLS-1$
		} else {
			table.select(index);
			table.showSelection();
			text.setText(table.getItem(index).getText());
		}
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	public void setClosePopupAfterSelection(boolean close) {
		closePopupAfterSelection = close;
	}

	/** Shows or hides the drop-down table below the combo. */
	public void setTableVisible(boolean visible) {
		if (isDisposed() || visible == popup.isVisible()) {
			return;
		}
		if (visible) {
			for (TableColumn column : table.getColumns()) {
				column.pack();
			}
			Rectangle bounds = getDisplay().map(getParent(), null, getBounds());
			int rows = Math.min(Math.max(table.getItemCount(), 1), VISIBLE_ROWS);
			Point size = table.computeSize(SWT.DEFAULT, table.getItemHeight() * rows);
			popup.setBounds(bounds.x, bounds.y + bounds.height, Math.max(bounds.width, size.x), size.y);
			popup.setVisible(true);
			table.setFocus();
		} else {
			popup.setVisible(false);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			setTableVisible(false);
		}
		super.setVisible(visible);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		table.setFont(font);
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}

	public void addSelectionListener(SelectionListener listener) {
		// A null listener is accepted here and fails only when an event arrives. Nebula's
		// TableCombo throws IllegalArgumentException at once.
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}
}
