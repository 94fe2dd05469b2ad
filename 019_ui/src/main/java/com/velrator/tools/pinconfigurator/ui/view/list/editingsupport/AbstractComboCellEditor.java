/*
 * Provides a base cell editor whose control is a TableCombo and which can open that combo's
 * drop-down list when editing starts. Subclasses supply updateItems to refresh the list.
 * setActivationStyle chooses which kinds of activation open it.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AbstractComboCellEditor extends CellEditor {
	/**
	 * Each flag is a separate bit, so flags can be OR-ed together; for example 1 | 4 = 5 opens the
	 * list on mouse and programmatic activation.
	 */
	public static final int DROP_DOWN_ON_MOUSE_ACTIVATION = 1;
	public static final int DROP_DOWN_ON_KEY_ACTIVATION = 1 << 1;
	public static final int DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION = 1 << 2;
	public static final int DROP_DOWN_ON_TRAVERSE_ACTIVATION = 1 << 3;

	/**
	 * Zero means no activation opens the list.
	 */
	private int activationStyle = 0;

	AbstractComboCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	AbstractComboCellEditor() {
		super();
	}

	public abstract void updateItems(Control control);

	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		super.activate(activationEvent);

		/* Handle the drop down view */
		if (activationStyle != 0) {
			boolean dropDown = false;
			switch (activationEvent.eventType) {
				case ColumnViewerEditorActivationEvent.KEY_PRESSED:
					if ((activationStyle & DROP_DOWN_ON_KEY_ACTIVATION) != 0) {
						dropDown = true;
					}
					break;

				case ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION:
				// Single and double clicks both use the mouse flag.
				case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
					if ((activationStyle & DROP_DOWN_ON_MOUSE_ACTIVATION) != 0) {
						dropDown = true;
					}
					break;

				case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
					if ((activationStyle & DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION) != 0) {
						dropDown = true;
					}
					break;

				case ColumnViewerEditorActivationEvent.TRAVERSAL:
					if ((activationStyle & DROP_DOWN_ON_TRAVERSE_ACTIVATION) != 0) {
						dropDown = true;
					}
					break;

				default:
					break;
			}

			if (dropDown) {
				// Runs after activation returns. The selection index is saved before updateItems
				// replaces the items and restored afterwards, so the current choice stays
				// selected.
				getControl().getDisplay().asyncExec(() -> {
					int selection = ((TableCombo) getControl()).getSelectionIndex();
					updateItems(getControl());
					((TableCombo) getControl()).select(selection);
					((TableCombo) getControl()).setTableVisible(true);
				});
			}
		}
	}

	public void setActivationStyle(int activationStyle) {
		this.activationStyle = activationStyle;
	}
}
