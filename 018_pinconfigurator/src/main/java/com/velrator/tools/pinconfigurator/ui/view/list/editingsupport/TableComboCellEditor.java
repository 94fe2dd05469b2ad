package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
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

/********************************************************************************
 * Implementation of the editor part of a combo box that allows for the modification of a value that is backed by an
 * index in a list of items.
 *
 */
public class TableComboCellEditor extends AbstractComboCellEditor {
    /**
     * Copy of the label/image pairs. The row index in the combo equals the index in this list.
     */
    private List<Pair<String, Image>> items;
    private List<TableItem> rowItems;
    /**
     * Selected row index. It is reset to 0 whenever the rows are rebuilt.
     */
    private int selection;
    private TableCombo comboBox;
    private static final int DEFAULT_STYLE = SWT.NONE;

    /**
     * Default constructor.
     */
    public TableComboCellEditor() {
        setStyle(DEFAULT_STYLE);
    }

    /**
     * @param parent
     *            the parent control
     * @param items
     *            the label/image pairs for the combo selection
     */
    public TableComboCellEditor(final Composite parent, final List<Pair<String, Image>> items) {
        this(parent, items, DEFAULT_STYLE);
    }

    /**
     * @param parent
     *            the parent control
     * @param items
     *            the label/image pairs for the combo selection
     * @param style
     *            the style bits
     */
    public TableComboCellEditor(final Composite parent, final List<Pair<String, Image>> items, final int style) {
        super(parent, style);
        setItems(items);
    }

    /**
     * @return the items
     */
    public List<Pair<String, Image>> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(final List<Pair<String, Image>> items) {
        Assert.isNotNull(items);
        // Copied, so later changes to the caller's list do not alter the rows.
        this.items = new ArrayList<>(items);
        populateComboBoxItems();
    }

    @Override
    protected Control createControl(final Composite parent) {
        comboBox = new TableCombo(parent, getStyle());
        comboBox.setFont(parent.getFont());
        comboBox.defineColumns(new String[] { "Id" });
        comboBox.setClosePopupAfterSelection(true);
        comboBox.setEditable(false);
        // Fills the rows if items were set before the control existed. Otherwise setItems fills
        // them once it is called.
        populateComboBoxItems();

        comboBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                keyReleaseOccured(e);
            }
        });

        comboBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(final SelectionEvent event) {
                applyEditorValueAndDeactivate();
            }

            @Override
            public void widgetSelected(final SelectionEvent event) {
                selection = comboBox.getSelectionIndex();
            }
        });

        // Return and Escape are kept from traversing out of the cell. Escape is handled by the key
        // listener instead.
        comboBox.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
                e.doit = false;
            }
        });

        comboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                TableComboCellEditor.this.focusLost();
            }
        });

        return comboBox;
    }

    @Override
    protected Object doGetValue() {
        return selection;
    }

    @Override
    protected void doSetFocus() {
        comboBox.setFocus();
    }

    @Override
    public LayoutData getLayoutData() {
        final LayoutData layoutData = super.getLayoutData();
        if ((comboBox == null) || comboBox.isDisposed()) {
            // Set default width
            layoutData.minimumWidth = 60;
        } else {
            // make the comboBox 10 characters wide
            final GC gc = new GC(comboBox);
            // With an average character width of 7 pixels, the minimum width is 7 * 10 + 10 = 80
            // pixels.
            layoutData.minimumWidth = (gc.getFontMetrics().getAverageCharWidth() * 10) + 10;
            // The GC holds a native resource, so it is disposed right after measuring.
            gc.dispose();
        }
        return layoutData;
    }

    @Override
    protected void doSetValue(final Object value) {
        if ((comboBox != null) && (value instanceof Integer)) {
            // This wont work if items are changed during editing.
            selection = (Integer) value;
            comboBox.select(selection);
        } else {
            PinConfiguratorUtil.log("Invalid set value\n");
        }
    }

    private void populateComboBoxItems() {
        // The row list is replaced even when there is no control yet, so earlier rows are dropped.
        rowItems = new ArrayList<>();
        if ((comboBox == null) || (items == null)) {
            return;
        }

        comboBox.getTable().removeAll();
        for (int i = 0; i < items.size(); i++) {
            final TableItem ti = new TableItem(comboBox.getTable(), SWT.NONE);

            ti.setText(0, items.get(i).getKey());
            ti.setImage(0, items.get(i).getValue());
            rowItems.add(ti);
        }
        setValueValid(true);

        // After a rebuild, the first row is selected.
        selection = 0;
    }

    /**
     * Applies the currently selected value and deactivates the cell editor
     */
    void applyEditorValueAndDeactivate() {
        // The index is read from the widget, not from the last widgetSelected event. It is -1 when
        // no row is selected.
        selection = comboBox.getSelectionIndex();
        final Object newValue = doGetValue();
        markDirty();
        final boolean isValid = isCorrect(newValue);
        setValueValid(isValid);

        if (!isValid) {
            // Only format if the 'index' is valid
            if (items.isEmpty() || (selection < 0) || (selection >= items.size())) {
                // try to insert the current value into the error message.
                setErrorMessage(MessageFormat.format(getErrorMessage(), comboBox.getText()));
            } else {
                // Since we don't support dynamic changing of 'items' we can safely
                // index it here.
                setErrorMessage(MessageFormat.format(getErrorMessage(), items.get(selection)));
            }
        }
        // Listeners are notified even when the value is invalid; the error message set above tells
        // them why.
        fireApplyEditorValue();
        deactivate();
    }

    /**
     * Focus lost.
     */
    protected void focusLost() {
        // Applying only while activated prevents a second apply after the editor has already been
        // deactivated.
        if (isActivated()) {
            applyEditorValueAndDeactivate();
        }
    }

    /**
     * Key release occured.
     *
     * @param keyEvent
     *            the key event
     */
    protected void keyReleaseOccured(final KeyEvent keyEvent) {
        // Escape cancels without applying the value; Tab applies it and closes the editor.
        if (keyEvent.character == '\u001b') { // Escape character
            fireCancelEditor();
        } else if (keyEvent.character == '\t') { // tab key
            applyEditorValueAndDeactivate();
        }
    }

    /**
     * @return Returns the items.
     */
    protected List<TableItem> getTableItems() {
        return Collections.unmodifiableList(rowItems);
    }

    /**
     * Does nothing here. Subclasses that rebuild their items override this.
     */
    @Override
    public void updateItems(final Control control) {

    }
}
