/*
 * Provides the NatTable editing setup for matrix cells, where the user picks a pin function from a
 * drop-down. Cells labeled "cell_editable" are made always editable and get a TableCombo editor.
 * The editor's rows come from the inner data provider, which lists the row pin's functions and
 * marks each with a lock icon by its PinSecureUtil status. On activation the editor builds the
 * combo and preselects the function already allocated on the pin. A pick is recorded only when the
 * function is neither locked nor secured, and that recorded row index is what the editor hands
 * back as its value.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.IComboBoxDataProvider;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.ResourceManager;

public class MatrixViewEditConfiguration extends AbstractRegistryConfiguration {

	/** data provider */
	private CustomDataProvider bodyDataProvider;

	/** secure lock image */
	private final Image secureLockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/lock_secure.png");

	/** lock image */
	private final Image lockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/lock.gif");

	/**
	 * Key under which each combo row stores its FuncInfo; the "not assigned" row stores nothing,
	 * so reading this key returns null and marks that row.
	 */
	private static final String PIN_DATA_KEY = "pin_data_key";

	/**
	 * constructor
	 * @param bodyDataProvider CustomDataProvider
	 */
	public MatrixViewEditConfiguration(CustomDataProvider bodyDataProvider) {
		// Shared with both inner classes to look up the PinNumberModel of a table row.
		this.bodyDataProvider = bodyDataProvider;
	}

	/**
	 * set Configuration
	 * @param configRegistry config Register
	 */
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// Both registrations use the same "cell_editable" label, so only cells carrying that
		// config label become editable and get the combo editor.
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
				DisplayMode.NORMAL, "cell_editable");

		// One editor instance serves every edit; its comboBox and selection fields are replaced on
		// each activateCell call.
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,

				new CustomComboBoxCellEditor(new ComboBoxDataProvider()), DisplayMode.EDIT, "cell_editable");

	}

	/** CustomComboBoxCellEditor */
	private class CustomComboBoxCellEditor extends AbstractCellEditor {

		/** data provider */
		private ComboBoxDataProvider dataProvider;

		/** selection */
		private int selection;

		/** comboBox */
		private TableCombo comboBox;

		/** DEFAULT_STYLE */
		private static final int DEFAULT_STYLE = SWT.NONE;

		/**
		 * constructor
		 * @param dataProvider data provider
		 */
		public CustomComboBoxCellEditor(ComboBoxDataProvider dataProvider) {
			this.dataProvider = dataProvider;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor#getEditorValue
		 * ()
		 */
		@Override
		public Object getEditorValue() {
			// Returns the combo's live index, which can differ from the index getCanonicalValue
			// returns after a locked or secured row is clicked.
			return comboBox.getSelectionIndex();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor#
		 * setEditorValue(java.lang.Object)
		 */
		@Override
		public void setEditorValue(Object value) {
			// Nothing to set
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor#getEditorControl
		 * ()
		 */
		@Override
		public Control getEditorControl() {
			return comboBox;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor#
		 * createEditorControl(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		public Control createEditorControl(Composite parent) {
			// This local shadows the comboBox field; the listeners below capture it, and
			// activateCell stores the returned control in the field.
			TableCombo comboBox = new TableCombo(parent, DEFAULT_STYLE);
			comboBox.setFont(parent.getFont());
			comboBox.defineColumns(new String[] {"Id"});
			comboBox.setClosePopupAfterSelection(true);
			// Not editable, so the user can only choose one of the listed rows.
			comboBox.setEditable(false);

			populateComboBoxItems(comboBox);
			comboBox.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.character == SWT.ESC) {
						comboBox.setVisible(false);
					}
				}
			});
			comboBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					int sel = comboBox.getSelectionIndex();
					TableItem item = comboBox.getTable().getItem(sel);
					FuncInfo info = (FuncInfo)item.getData(PIN_DATA_KEY);
					// A status of 0 from PinSecureUtil means neither secured nor locked (1 and 2
					// per the data provider), so only such functions update selection; a locked
					// pick keeps the previous index, yet the popup is still hidden.
					if((info != null) && (PinSecureUtil.isLockedOrSecured(info.getId(),
							bodyDataProvider.getRowObject(getRowIndex()).getAllocator()) == 0)) {
						selection = sel;
					}else if (info == null) {
						// The row without data is the "not assigned" row at index 0.
						selection = 0;
					}
					comboBox.setVisible(false);
				}
			});

			// stop the propagation of escape and return traverse events
			comboBox.addTraverseListener(e -> {
				if ((e.detail == SWT.TRAVERSE_ESCAPE) || (e.detail == SWT.TRAVERSE_RETURN)) {
					e.doit = false;
				}
			});
			return comboBox;
		}

		/**
		 * populate combo boxItems
		 * @param comboBox comboBox
		 */
		private void populateComboBoxItems(TableCombo comboBox) {
			// If the provider returns null, the combo keeps its rows unchanged.
			List<Pair<FuncInfo, Image>> items = dataProvider.getValues(getColumnIndex(), getRowIndex());
			if (comboBox != null && items != null) {
				// Rows are cleared before row 0 is added, so the function at list position k lands
				// at row k+1; for a list [A, B], A is row 1 and B is row 2.
				comboBox.getTable().removeAll();
				TableItem item = new TableItem(comboBox.getTable(), SWT.NONE);
				item.setText(0, Messages.Pins_NotAssigned);
				for(Pair<FuncInfo, Image> funcPair : items) {
					TableItem tableItem = new TableItem(comboBox.getTable(), SWT.NONE);
					tableItem.setData(PIN_DATA_KEY, funcPair.getKey());
					tableItem.setText(0, funcPair.getKey().getName());
					// The image is null for functions that are neither secured nor locked, so
					// those rows show no icon.
					tableItem.setImage(0, funcPair.getValue());
				}
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor#
		 * activateCell(org.eclipse.swt.widgets.Composite, java.lang.Object)
		 */
		@Override
		protected Control activateCell(Composite parent, Object originalCanonicalValue) {
			// A new combo is built on every activation, so its rows reflect the pin's current
			// functions.
			comboBox = (TableCombo) createEditorControl(parent);
			comboBox.setFocus();

			PinNumberModel pinModel = bodyDataProvider.getRowObject(getRowIndex());
			// Ids of the functions currently allocated on this cell's pin, matched against each
			// row's FuncInfo below.
			Set<String> allocateds = pinModel.getAllocator().getPinSetting(pinModel.getPinNumber()).getAllocatedFuncsIds();

			// Preselects the first row whose function id is allocated on this pin. If none
			// matches, the "not assigned" row is selected.
			this.selection = 0;
			// Row 0 carries no FuncInfo and is never matched; if B from the list [A, B] is
			// allocated, the loop stops at row 2.
			for (int i = 0; i < comboBox.getTable().getItemCount(); i++) {
				TableItem item = comboBox.getTable().getItem(i);
				FuncInfo info = (FuncInfo)item.getData(PIN_DATA_KEY);
				if (info != null && allocateds.contains(info.getId())) {
					this.selection = i;
					break;
				}
			}
			comboBox.select(this.selection);
			// Opening the drop-down is deferred to a later run of the UI event loop, after
			// activateCell has returned the control.
			comboBox.getDisplay().asyncExec(() -> {
				comboBox.setTableVisible(true);
			});
			return comboBox;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor#
		 * getCanonicalValue()
		 */
		@Override
		public Object getCanonicalValue() {
			// The value is a combo row index, where 0 stands for "not assigned" and k stands for
			// the k-th function from getValues.
			return selection;
		}

	}

	/**
	 * ComboBoxDataProvider
	 */
	private class ComboBoxDataProvider implements IComboBoxDataProvider {

		@Override
		public List<Pair<FuncInfo, Image>> getValues(int columnIndex, int rowIndex) {

			// With no provider the list is empty, and the combo then shows only the "not assigned"
			// row.
			if (bodyDataProvider == null) {
				return Collections.emptyList();
			}
			PinNumberModel pinModel = bodyDataProvider.getRowObject(rowIndex);
			List<Pair<FuncInfo, Image>> funList = new LinkedList<>();
			// Builds one pair per pin function in the order getPinFuns gives them, which fixes the
			// combo row order.
			pinModel.getAllocator().getPinInfo(pinModel.getPinNumber()).getPinFuns().stream()
			.map(func -> {
				Image icon = null;
				int secure = PinSecureUtil.isLockedOrSecured(func.getId(), pinModel.getAllocator());
				// 1: secured, 2: locked
				switch(secure) {
				case 1:
					icon = secureLockImage;
					break;
				case 2:
					icon = lockImage;
					break;
				// Any other status leaves the icon null.
				default:
					break;
				}
				return new Pair<>(func, icon);
			}).forEach(funList::add);
			return funList;
		}

	};

}
