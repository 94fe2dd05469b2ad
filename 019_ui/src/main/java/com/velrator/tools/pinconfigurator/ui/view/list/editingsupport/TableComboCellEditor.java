package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;

/**
 * Generic Drop Down CellEditor which provides a combobox(TableCombo) as editor control.
 */
public class TableComboCellEditor extends AbstractComboCellEditor {
	/**
	 * List of items to populate in comboBox
	 */
	private List<Pair<String, Image>> items;

	/**
	 * List of TableItems which represents combo box
	 */
	private List<TableItem> rowItems;

	/**
	 * Currently selected choice in comboBox
	 */
	private int selection;

	/**
	 * Table Combo
	 */
	private TableCombo comboBox;

	/**
	 * The default style for <code>TableComboCellEditor</code>.
	 * The default style is: {@value} (= <code>SWT.NONE</code>)
	 */
	private static final int DEFAULT_STYLE = SWT.NONE;

	/**
	 * Create a new <code>TableComboCellEditor</code> instance with default style.
	 * <p>
	 * This TableComboCellEditor won't be editable, it has to be initialized later,
	 * by a call to its {@link #create(Composite)} method, before it can be used!
	 * Consider to use {@link #TableComboCellEditor(Composite, List)} instead.
	 * </p>
	 *
	 * @see #create(Composite)
	 */
	public TableComboCellEditor() {
		// No control exists yet; create(Composite) must be called before use.
		setStyle(DEFAULT_STYLE);
	}

	/**
	 * Create a new <code>TableComboCellEditor</code> instance with the default style.
	 *
	 * @param parent the parent composite.
	 * @param items  the items.
	 */
	public TableComboCellEditor(Composite parent, List<Pair<String, Image>> items) {
		this(parent, items, DEFAULT_STYLE);
	}

	/**
	 * Create a new <code>TableComboCellEditor</code> instance with a specific style.
	 *
	 * @param parent the parent composite.
	 * @param items  the items.
	 * @param style   the style.
	 */
	public TableComboCellEditor(Composite parent, List<Pair<String, Image>> items, int style) {
		super(parent, style);
		setItems(items);
	}

	public List<Pair<String, Image>> getItems() {
		return Collections.unmodifiableList(items);
	}

	public void setItems(List<Pair<String, Image>> items) {
		Assert.isNotNull(items);
		// Copied so later changes to the caller's list do not reach the combo.
		this.items = new ArrayList<>(items);
		populateComboBoxItems();
	}

	/**
	 * Creates the container with a comboBox in it.
	 *
	 * @param parent parent Widget
	 * @return root parent Control
	 */
	@Override
	protected Control createControl(Composite parent) {

		// The CellEditor(Composite, int) constructor runs this before setItems. Items are still
		// null at this point, so populateComboBoxItems returns early and setItems fills the combo
		// afterwards.
		comboBox = new TableCombo(parent, getStyle());
		comboBox.setFont(parent.getFont());
        comboBox.defineColumns(new String[] { "Id" });
        comboBox.setClosePopupAfterSelection(true);
		comboBox.setEditable(false);

		// Covers the other order: setItems on the no-arg instance, then create.
		populateComboBoxItems();

		comboBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Key presses go to keyReleaseOccured, so Escape and Tab act on press.
				keyReleaseOccured(e);
			}
		});

		comboBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Applies the editor value and deactivate the cell editor
				applyEditorValueAndDeactivate();
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only tracks the highlighted row. Nothing is applied until default selection, Tab
				// or focus loss.
				selection = comboBox.getSelectionIndex();
			}
		});

		comboBox.addTraverseListener(e -> {
			// Stops Escape and Return from moving focus away; the key and selection listeners
			// handle them instead.
			if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});

		comboBox.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				TableComboCellEditor.this.focusLost();
			}
		});

		return comboBox;
	}

	/**
	 * Gets the selected value
	 *
	 * @return selection
	 */
	@Override
	protected Object doGetValue() {
		// The value is a row index into items, where 0 is the first row.
		return this.selection;
	}

	/**
	 * Sets focus to the comboBox
	 *
	 * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
	 */
	@Override
	protected void doSetFocus() {
		comboBox.setFocus();
	}

	/**
	 * Get the layout data of the cell editor
	 *
	 * @return LayoutData
	 */
	@Override
	public LayoutData getLayoutData() {
		LayoutData layoutData = super.getLayoutData();
		if (comboBox == null || comboBox.isDisposed()) {
			// Fallback width in pixels, used before the control exists or after it is disposed.
			layoutData.minimumWidth = 60;
		} else {
			GC gc = new GC(comboBox);
			// About ten average characters plus a margin. An average char width of 7 gives 7 * 10
			// + 10 = 80 pixels. The GC is disposed because it holds a native resource.
			layoutData.minimumWidth = (gc.getFontMetrics().getAverageCharWidth() * 10) + 10;
			gc.dispose();
		}

		return layoutData;
	}

	/**
	 * set a child element selected in list
	 *
	 * @param value
	 */
	@Override
	protected void doSetValue(Object value) {
		// Without a control, or for a non-Integer value, the call is only logged and the selection
		// stays as it was.
		if (comboBox != null && value instanceof Integer) {
			selection = (Integer) value;
			comboBox.select(selection);
		} else {
			PinConfiguratorUIUtil.log("Invalid set value\n");
		}
	}

	/**
	 * Populates the comboBox with the items
	 *
	 */
	private void populateComboBoxItems() {
		// Reset even when there is no control, so getTableItems never sees null after this runs.
		rowItems = new ArrayList<>();
		if (comboBox == null || items == null) {
			return;
		}
		comboBox.getTable().removeAll();
		for (int i = 0; i < items.size(); i++) {
			final TableItem ti = new TableItem(comboBox.getTable(), SWT.NONE);
			ti.setText(0, items.get(i).getKey());
			ti.setImage(0, items.get(i).getValue());
			rowItems.add(ti);
		}

		// By default entry at zero position will be selected
		setValueValid(true);
		selection = 0;
	}

	/**
	 * Applies the editor value and deactivate the cell editor
	 */
	void applyEditorValueAndDeactivate() {
		// must set the selection before getting value
		selection = comboBox.getSelectionIndex();
		Object newValue = doGetValue();
		markDirty();
		boolean isValid = isCorrect(newValue);
		setValueValid(isValid);

		if (!isValid) {
			/*
			 * Only format if the 'index' is valid
			 */
			if (!items.isEmpty() && selection >= 0 && selection < items.size()) {
				setErrorMessage(MessageFormat.format(getErrorMessage(), (items.get(selection))));
			} else {
				setErrorMessage(MessageFormat.format(getErrorMessage(), comboBox.getText()));
			}
		}
		fireApplyEditorValue();
		deactivate();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#focusLost()
	 */
	@Override
	protected void focusLost() {
		// Only while active, so the focus lost during deactivate does not apply the value a second
		// time.
		if (isActivated()) {
			applyEditorValueAndDeactivate();
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#keyReleaseOccured(KeyEvent)
	 */
	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Escape cancels without applying, while Tab applies and closes.
		if (keyEvent.character == '\u001b') { // Escape character
			fireCancelEditor();
		} else if (keyEvent.character == '\t') { // tab key
			applyEditorValueAndDeactivate();
		}
	}

	/**
	 * Get all the items already added
	 *
	 * @return List<TableItem>
	 */
	protected List<TableItem> getTableItems() {
		return Collections.unmodifiableList(rowItems);
	}

	/**
	 * No-op here; subclasses that refresh their list on drop-down override it.
	 */
	@Override
	public void updateItems(Control control) {
	}
}
