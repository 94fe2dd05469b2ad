/*
 * Provides the pin-function chooser for each row of the pin tree, as a combo whose items are
 * rebuilt per row. Index 0 is the "not assigned" entry and index i+1 stands for the pin's i-th
 * function, each with an icon for its lock state. JFace calls getValue when editing starts and
 * setValue when it ends. getValue turns the allocated function IDs into an index and caches it in
 * value, and setValue compares the choice against that cache. Only a real change reaches
 * setPinFunction, which releases clashing allocations, allocates, updates affected pins, notifies
 * listeners, posts an event and marks the model dirty.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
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
 * Function Combobox cell editor
 *
 * @see org.eclipse.jface.viewers.EditingSupport
 * @see org.eclipse.jface.viewers.ComboBoxCellEditor
 */
public class FunctionEditingSupport extends EditingSupport {
    private AutoDropComboBoxCellEditor cellEditor;
    /**
     * Index last read or written for the edited row; 0 means "not assigned".
     */
    protected int value = 0;

    /**
     * Icons shown beside functions for which PinSecureUtil.isLockedOrSecured returns 1 (this one)
     * or 2 (lockImage).
     */
    private final Image secureLockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator",
            "resources/ui/lock_secure.png");
    private final Image lockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator",
            "resources/ui/lock.gif");

    /**
     * Instantiates a new pin function editing support.
     *
     * @param viewer the viewer
     */
    public FunctionEditingSupport(TreeViewer viewer) {
        super(viewer);
        // Starts with only the "not assigned" entry; the real list is loaded per row in
        // getCellEditor.
        cellEditor = new AutoDropComboBoxCellEditor((Composite) viewer.getControl(), Arrays.asList(new Pair<>(Messages.Pins_NotAssigned, null)), SWT.READ_ONLY);
    }

    /**
     * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(Object)
     */
    @Override
    protected CellEditor getCellEditor(Object element) {
        // Each pin has its own function list, so the items are rebuilt for this row before the
        // editor is shown.
        cellEditor.setModel(element);

        return cellEditor;
    }

    /**
     * @see org.eclipse.jface.viewers.EditingSupport#canEdit(Object)
     */
    @Override
    public boolean canEdit(Object element) {
        PinNumberModel model = (PinNumberModel) element;
        // Only rows that are editable and carry no lock of any kind can be changed.
        if (model.isEditable() && model.isLocked()==EnumLockType.NOLOCK){
            return true;
        }
        return false;
    }

    /**
     * @see org.eclipse.jface.viewers.EditingSupport#getValue(Object)
     */
    @Override
    protected Object getValue(Object element) {
        String pinNum = ((PinNumberModel) element).getPinNumber();
        PinAllocator allocator = ((PinNumberModel) element).getAllocator();
        Set<String> allocatedIds = allocator.getPinSetting(pinNum)
                .getAllocatedFuncsIds();

        List<FuncInfo> funcInfos = allocator.getPinInfo(pinNum)
                                            .getPinFuns();

        // The first function in list order that is allocated wins: with functions [A, B, C] and B
        // allocated, the result is 2.
        for (int i = 0; i < funcInfos.size(); i++) {
            if (allocatedIds.contains(funcInfos.get(i).getId())) {
                value = i + 1; // first item is not assigned
                return value;
            }
        }

        // No function of this pin is allocated, so the "not assigned" entry is selected.
        value = 0;
        return value;
    }

    /**
     * @see org.eclipse.jface.viewers.EditingSupport#setValue(Object, Object)
     */
    @Override
    protected void setValue(Object element, Object value) {
        // Set pin function on Pin Function Model
        Integer choice = (Integer) value;
        // The choice is compared with the index cached by getValue; an equal choice skips
        // reallocation and leaves the dirty flag untouched.
        if ( this.value != choice.intValue()) {
            setPinFunction(choice, (PinNumberModel) element);
            this.value = choice;

            // Update Pin list (update combobox content)
            getViewer().update(element, null);
        }
    }

    /**
     * Update selected function to Pin Function Model
     *
     * @param choice the choice
     * @param model the model
     */
    private void setPinFunction(int choice, PinNumberModel model) {

        PinAllocator allocator = model.getAllocator();
        PinInfo pinInfo = allocator.getPinInfo(model.getPinNumber());

        // Index 0 gives a null target; choice 2 maps to getPinFuns().get(1).
        String targetFuncId = choice > 0 ? pinInfo.getPinFuns().get(choice - 1).getId() : null;

        // Locked or secured functions cannot be changed
        if ( PinSecureUtil.isLockedOrSecured(targetFuncId, allocator) != 0 ) {
            return;

        }

        // Collects every pin number touched by the releases and the allocation below, so all of
        // them are refreshed together.
        Set<String> pinSet = new HashSet<>();

        // Any other pin already holding the target function gives it up first.
        allocator.getPinModelSetting().getPinSettingMap().forEach((pinNumber, setting) -> {
            if (setting.getAllocatedFuncsIds().contains(targetFuncId)) {
                // Release all pins which assigned targetFuncId.
                pinSet.addAll(allocator.releaseAllocatedFunc(pinNumber, targetFuncId));
            }
        });

        // Unless the function may share this pin, every function currently on the pin is released
        // before the new allocation.
        if (!allocator.isShare(targetFuncId, model.getPinNumber())) {
            pinSet.addAll(allocator.releaseAllAllocatedFuncs(model.getPinNumber()));
        }

        // Allocation comes after both release steps, so it sees the freed pins.
        pinSet.addAll(allocator.allocate(model.getPinNumber(), targetFuncId));

        // Works out, against the selected pin config, which pins need updating; that set is what
        // the posted event carries.
        Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
                PinConfigurator.getInstance(allocator).getModelWrapper()
                .getPinConfigSet().getSelectedPinConfig())
                        .doUpdate();

        // Runs all listener when model data have been changed
        PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();

        // Post a event to update the Pin Function part after clicking the peripheral
        PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);

        // Marked dirty only after the model and views have been updated.
        PinConfigurator.getInstance(allocator).notifyDirty();
    }

    /**
     * Combo editor bound to one pin row; setModel must run before any item refresh, because
     * updateItemsFromModel reads the model.
     */
    private class AutoDropComboBoxCellEditor extends TableComboCellEditor {
        private PinNumberModel model;

        public AutoDropComboBoxCellEditor(Composite parent, List<Pair<String, Image>> items, int style) {
            super(parent, items, style);

            // Show combobox even if next or previous cell active
            setActivationStyle(1);
        }

        /**
         * (non-Javadoc)
         * Method declared on AbstractCellEditor
         * @see org.eclipse.jface.viewers.CellEditor#createControl(Composite)
         */
        @Override
        protected Control createControl(Composite parent) {
            // The added listener hides the combo as soon as an item is picked.
            Control control = super.createControl(parent);
            // Hide the combo box once an item is selected
            ((TableCombo) control).addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if( control != null ) {
                        ((TableCombo)control).setVisible(false);
                    }
                }
            });
            return control;
        }

        /**
         * Refreshes the items from the current model.
         */
        @Override
        public void updateItems(Control control) {
            // The control argument is ignored; the items always come from the current model.
            updateItemsFromModel();
        }

        /**
         * Set model, and update list
         *
         * @param model Pin model
         */
        public void setModel(Object model) {
            this.model = (PinNumberModel) model;
            updateItemsFromModel();
        }

        /**
         * Update list from model to combobox
         */
        public void updateItemsFromModel() {
            List<Pair<String, Image>> funList = new ArrayList<>();
            funList.add(new Pair<>(Messages.Pins_NotAssigned, null));
            model.getAllocator().getPinInfo(model.getPinNumber())
            .getPinFuns().stream()
            .map(func -> {
                // Items keep the order of getPinFuns, so the indices match both getValue and
                // setPinFunction.
                switch (PinSecureUtil.isLockedOrSecured(func.getId(), model.getAllocator())) {
                    case 1: return new Pair<>(func.getName(), secureLockImage);
                    case 2: return new Pair<>(func.getName(), lockImage);
                    default: return new Pair<>(func.getName(), (Image) null);
                }
            })
            .forEach(funList::add);

            // setItems copies the list and rebuilds the table rows; once the combo exists, this
            // also resets the selection to 0.
            setItems(funList);
        }
    }
}
