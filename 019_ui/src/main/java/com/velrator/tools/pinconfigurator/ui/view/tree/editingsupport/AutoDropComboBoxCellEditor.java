package com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The Class AutoDropComboBoxCellEditor.
 */
class AutoDropComboBoxCellEditor extends ComboBoxCellEditor {

    /**
     * Instantiates a new auto drop combo box cell editor.
     *
     * @param parent the parent
     * @param items the items
     * @param style the style
     */
    public AutoDropComboBoxCellEditor(final Composite parent, String[] items, int style) {
        super(parent, items, style);
        // The list opens on mouse and programmatic activation but not on key or traverse
        // activation.
        setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION | DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createControl(final Composite parent) {
        // ComboBoxCellEditor builds a CCombo, which is what makes this cast hold.
        final Control createControl = super.createControl(parent);
        ((CCombo) createControl).addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                boolean listVisible = ((CCombo) createControl).getListVisible();
                // A choice made with the list closed commits and closes the editor through
                // focusLost, while moves inside an open list do not commit yet.
                if (!listVisible) {
                    focusLost();
                }
            }
        });
        return createControl;
    }
}
