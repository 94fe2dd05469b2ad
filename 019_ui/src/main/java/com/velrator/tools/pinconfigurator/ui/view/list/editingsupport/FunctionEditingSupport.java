package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Pin Function column editing support
 *
 */
public class FunctionEditingSupport extends EditingSupport {
	/** The editor */
	private AutoDropComboBoxCellEditor cellEditor;

	/** variable to store the value entered */
	protected int value = 0;

	private final Image secureImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/secure.png");
	private final Image lockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/lock.gif");

	/**
	 * The constructor
	 *
	 * @param viewer
	 */
	public FunctionEditingSupport(final TreeViewer viewer) {
		super(viewer);
		// Starts with only the "not assigned" entry. Each row's real functions are loaded by
		// setModel in getCellEditor.
		this.cellEditor = new AutoDropComboBoxCellEditor((Composite) viewer.getControl(),
				Arrays.asList(new Pair<String, Image>(Messages.Pins_NotAssigned, null)),
				SWT.READ_ONLY);
	}

	/**
	 * Get the cell editor
	 *
	 * @param element
	 * @return cellEditor
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		// The editor is shared by all rows, so its items are rebuilt for the row being edited each
		// time.
		cellEditor.setModel(element);
		return cellEditor;
	}

	/**
	 * Verify edit capability
	 *
	 * @param element
	 * @return true if the pin is editable and not locked
	 */
	@Override
	public boolean canEdit(Object element) {
		PinNumberModelPresenter model = (PinNumberModelPresenter) element;
		// Any lock type other than NOLOCK makes the pin read-only.
		if (model.isEditable() && model.isLocked() == EnumLockType.NOLOCK) {
			return true;
		}
		return false;
	}


	/**
	 * Get the value of editor as an Object
	 *
	 * @param element
	 * @return value
	 */
	@Override
	protected Object getValue(Object element) {
		//Get pin number
		String pinNum = ((PinNumberModelPresenter) element).getPinNumber();
		//Get pin allocator
		PinAllocator allocator = ((PinNumberModelPresenter) element).getAllocator();

		// Value encoding: 0 = not assigned, i + 1 = the pin's i-th function. For functions [A, B,
		// C] with B allocated, the value is 2. If several are allocated, the first one in list
		// order wins.
		Set<String> allocatedIds = allocator.getPinSetting(pinNum).getAllocatedFuncsIds();
		List<FuncInfo> funcInfos = allocator.getPinInfo(pinNum).getPinFuns();

		for (int i = 0; i < funcInfos.size(); i++) {
			if (allocatedIds.contains(funcInfos.get(i).getId())) {
				// Cached so setValue can skip a commit that keeps the same choice. This relies on
				// getValue having run for the same row first.
				value = i + 1;
				return value;
			}
		}

		value = 0;

		return value;
	}


	/**
	 * Set the value of editor as an Object
	 *
	 * @param element
	 * @param value
	 */
	@Override
	protected void setValue(Object element, Object value) {
		//value get from cellEditor
		Integer choice = (Integer) value;

		//Compare value
		if (this.value != choice) {
			//Set new value
			setPinFunction(choice, (PinNumberModelPresenter) element);
			//Set save value
			this.value = choice;

			//Refresh information of module
			getViewer().update(element, null);
		}
	}

	/**
	 * choice - 1 maps the combo index back to the pin's function list, matching the encoding in
	 * getValue.
	 */
	private void setPinFunction(final int choice, final PinNumberModelPresenter model) {
		PinAllocator allocator = model.getAllocator();
		PinInfo pinInfo = allocator.getPinInfo(model.getPinNumber());

		// choice: 0 = not assigned, 1 = function 1, 2 = function 2 etc.
		String targetFuncId = choice > 0 ? pinInfo.getPinFuns().get(choice - 1).getId() : null;

		// cancel operation if pin function is locked (2 = locked)
		if (PinSecureUtil.isLockedOrSecured(targetFuncId, allocator) == PinSecureUtil.NORMAL_LOCKED) {
			// Nothing is released or allocated when the target function is locked.
			return;
		}

		// release old function and allocate new one
		Set<String> pinSet = allocator.releaseAndAllocateFunc(model.getPinNumber(), targetFuncId);

		//update pin status & e-warning
	    Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
	    		PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig()).doUpdate();

		// run listeners
		PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();

		//update name pin in package view
		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);

		//update modify flag of project
		PinConfigurator.getInstance(allocator).notifyDirty();
	}

	/**
	 * Inner class for AutoDropComboBoxCellEditor for automatically displaying the list on mouse activation
	 * @see TableComboCellEditor
	 *
	 */
	private class AutoDropComboBoxCellEditor extends TableComboCellEditor {

		/**Pin model being edited*/
		private PinNumberModelPresenter model;

		/**
		 * The Constructor of AutoDropComboBoxCellEditor
		 *
		 * @param parent parent Widget
		 * @param items List of label and icon pairs which will be used to show list items.
		 * @param style the style.
		 */
		public AutoDropComboBoxCellEditor(final Composite parent, final List<Pair<String, Image>> items, int style) {
			super(parent, items, style);

			// The list drops open on mouse activation only.
			setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION);
		}

		/**
		 * Creates the container with a combobox in it.
		 * Also, adds a selection listener that hides the combo box
		 * once an item is selected.
		 *
		 * @param parent parent Widget
		 * @return Control
		 */
		@Override
		protected Control createControl(final Composite parent) {
			Control control = super.createControl(parent);

			((TableCombo) control).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Hides the combo as soon as an item is chosen.
					if (control != null) {
						((TableCombo) control).setVisible(false);
					}
				}
			});

			return control;
		}

		@Override
		public void updateItems(Control control) {
			// Called from the deferred drop-down in activate, so the list reflects the current
			// lock and secure state.
			updateItemsFromModel();
		}

		public void setModel(Object model) {
			this.model = (PinNumberModelPresenter) model;

			updateItemsFromModel();
		}

		/**
		 * Row 0 is "not assigned" and row i + 1 is function i, which keeps the same encoding as
		 * getValue. The lock icon takes priority over the secure icon.
		 */
		public void updateItemsFromModel() {
			List<Pair<String, Image>> funList = new ArrayList<Pair<String, Image>>();
			funList.add(new Pair<String, Image>((Messages.Pins_NotAssigned), null));

			// locked functions (2) get the lock icon, secured ones the secure icon
			model.getAllocator().getPinInfo(model.getPinNumber()).getPinFuns()
					.stream().map(func -> new Pair<String, Image>(func.getName(),
							PinSecureUtil.isLockedOrSecured(func.getId(), model.getAllocator()) == PinSecureUtil.NORMAL_LOCKED
									? lockImage : (PinSecureUtil.isFuncOrGPIOSecured(func.getId(), model.getAllocator())
											? secureImage : null)))
					.forEach(funList::add);
			// setItems resets the selection to row 0.
			this.setItems(funList);
		}
	}
}
