/*
 * Sets up NatTable cell editing for the pin matrix: cells labelled "cell_editable" are always
 * editable and open a table-style drop-down listing the functions of that row's pin. The data
 * provider builds the function list with lock or secure icons. The editor puts a "Not assigned"
 * entry in front of that list, preselects the pin's first allocated function and records the
 * chosen index. That index, where 0 means no function and n means the n-th listed function, is
 * what the editor returns as its canonical value.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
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
	/**
	 * Row source shared by the editor and the combo data provider; each is looked up by the edited
	 * row index to reach the pin's allocator and pin number.
	 */
	private CustomDataProvider bodyDataProvider;
	private final Image secureImage = ResourceManager
			.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/secure.png");
	private final Image lockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/lock.gif");
	/**
	 * Key under which each function entry stores its FuncInfo; the "Not assigned" entry has no
	 * data, which is how both the selection listener and activateCell recognise it.
	 */
	private static final String PIN_DATA_KEY = "pin_data_key";

	public MatrixViewEditConfiguration(CustomDataProvider bodyDataProvider) {
		this.bodyDataProvider = bodyDataProvider;
	}

	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// Both registrations use the same label, so only cells whose label stack carries
		// "cell_editable" become editable and get the combo editor, which is registered for EDIT
		// mode only.
		configRegistry.registerConfigAttribute(
				EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.NORMAL,
				"cell_editable");

		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
				new CustomComboBoxCellEditor(new ComboBoxDataProvider()), DisplayMode.EDIT,
				"cell_editable");
	}

	private class CustomComboBoxCellEditor extends AbstractCellEditor {
		private ComboBoxDataProvider dataProvider;
		/**
		 * Index of the chosen entry, counting "Not assigned" as 0; reset on each activation and
		 * returned by getCanonicalValue.
		 */
		private int selection;
		private TableCombo comboBox;
		private static final int DEFAULT_STYLE = SWT.NONE;

		public CustomComboBoxCellEditor(final ComboBoxDataProvider dataProvider) {
			this.dataProvider = dataProvider;
		}

		@Override
		public Object getEditorValue() {
			// Reads the widget's current index directly, whereas getCanonicalValue returns the
			// index kept in selection.
			return comboBox.getSelectionIndex();
		}

		@Override
		public void setEditorValue(final Object value) {

		}

		@Override
		public Control getEditorControl() {
			return comboBox;
		}

		@Override
		public Control createEditorControl(final Composite parent) {
			final TableCombo comboBox = new TableCombo(parent, DEFAULT_STYLE);
			comboBox.setFont(parent.getFont());
			comboBox.defineColumns( new String[] { "Id" } );
			comboBox.setClosePopupAfterSelection(true);
			comboBox.setEditable(false);
			populateComboBoxItems(comboBox);
			comboBox.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(final KeyEvent e) {
					if (e.character == SWT.ESC) {
						comboBox.setVisible(false);
					}
				}
			});
			comboBox.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent event) {
					int sel = comboBox.getSelectionIndex();
					TableItem item =  comboBox.getTable().getItem(sel);
					FuncInfo info = (FuncInfo)item.getData(PIN_DATA_KEY);
					// Picking a locked function leaves selection unchanged, so the index chosen
					// before stays in force; picking "Not assigned" sets it to 0.
					if(info != null) {
						// locked functions (state 2) cannot be selected
						if (PinSecureUtil.isLockedOrSecured(info.getId(),
								bodyDataProvider.getRowObject(getRowIndex()).getAllocator()) != PinSecureUtil.NORMAL_LOCKED) {
							selection = sel;
						}
					}else {
						selection = 0;
					}

					comboBox.setVisible(false);
				}

			});
			// Cancelling traversal for Escape and Return keeps these keys from moving focus out of
			// the combo, so Escape is delivered to the key listener that hides it.
			comboBox.addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			});
			return comboBox;
		}

		private void populateComboBoxItems(final TableCombo comboBox) {
			// The column index is passed on, but the data provider builds the list from the row
			// alone.
			List<Pair<FuncInfo, Image>> items = dataProvider.getValues(getColumnIndex(), getRowIndex());
			if (comboBox != null && items != null) {
				comboBox.getTable().removeAll();
				//Add "Not assign" item at first of combobox.
				TableItem noneItem = new TableItem(comboBox.getTable(), SWT.NONE);
				noneItem.setText(0, Messages.Pins_NotAssigned);
				// Entries follow the provider's order, so entry i+1 holds items.get(i); for
				// functions [A, B] the list is Not assigned, A, B, and choosing B yields index 2.
				items.forEach(item -> {
					TableItem ti = new TableItem(comboBox.getTable(), SWT.NONE);
					ti.setData(PIN_DATA_KEY, item.getKey());
					ti.setText(0, item.getKey().getName());
					ti.setImage(0, item.getValue());
				});
			}
		}

		@Override
		protected Control activateCell(final Composite parent, final Object originalCanonicalValue) {
			comboBox = (TableCombo) createEditorControl(parent);
			comboBox.setFocus();
			PinNumberModelPresenter pinModel = bodyDataProvider.getRowObject(getRowIndex());
			Set<String> allocateds = pinModel.getAllocator().getPinSetting(pinModel.getPinNumber()).getAllocatedFuncsIds();
			// Stays 0 (Not assigned) when none of the listed functions is allocated to the pin;
			// otherwise the first match in list order wins.
			selection = 0;
			for(int i = 0; i<comboBox.getTable().getItemCount(); i++) {
				TableItem item = comboBox.getTable().getItem(i);
				FuncInfo info = (FuncInfo) item.getData(PIN_DATA_KEY);
				if(info != null && allocateds.contains(info.getId())) {
					selection = i;
					break;
				}
			}
			comboBox.select(selection);
			// Opening the popup is deferred with asyncExec, so it runs later on the UI thread,
			// after activation has returned.
			comboBox.getDisplay().asyncExec(() -> comboBox.setTableVisible(true));
			return comboBox;
		}

		@Override
		public Object getCanonicalValue() {
			return selection;
		}
	}

	private class ComboBoxDataProvider implements IComboBoxDataProvider {

		@Override
		public List<Pair<FuncInfo, Image>> getValues(int columnIndex, int rowIndex) {
			// Without a body provider the list is empty, and the editor then offers only the "Not
			// assigned" entry.
			if (bodyDataProvider == null) {
				return Collections.emptyList();
			}
			PinNumberModelPresenter pinModel = bodyDataProvider.getRowObject(rowIndex);

			List<Pair<FuncInfo, Image>> funList = new LinkedList<>();
			pinModel.getAllocator().getPinInfo(pinModel.getPinNumber()).getPinFuns().stream()
					.map(func -> {
						Image icon = null;
						// Lock takes precedence over secure: a normal-locked function gets the
						// lock icon even if it is also secured, and a function that is neither
						// gets a null icon.
						if (PinSecureUtil.isLockedOrSecured(func.getId(), pinModel.getAllocator()) == PinSecureUtil.NORMAL_LOCKED) {
							icon = lockImage;
						}else if(PinSecureUtil.isFuncOrGPIOSecured(func.getId(), pinModel.getAllocator())) {
							icon = secureImage;
						}
						return new Pair<>(func, icon);
					}).forEach(funList::add);
			return funList;
		}

	}
}
