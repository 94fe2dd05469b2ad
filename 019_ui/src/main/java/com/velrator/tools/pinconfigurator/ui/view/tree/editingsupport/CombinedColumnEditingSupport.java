/*
 * Adds editing of combined rows, each standing for several linked configurations or properties, on
 * top of ColumnTwoEditingSupport, to which every other element is passed unchanged. Combined
 * configurations use a read-only combo listing the options shared by all linked configurations,
 * and combined properties use a text editor. Reads and writes go through a CombinedFuncSetting
 * built from the same funcModelInfo. After a change the model listeners run, a pin update event is
 * posted, and dirty and error state are notified.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent.CombinedFuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent.CombinedFuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.CombinedFuncSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This class used to editing combined setting item.
 *
 */
public class CombinedColumnEditingSupport extends EditingSupport {

    private FuncModelInfo funcModelInfo;
    /**
     * Handles every non-combined element and decides whether each linked configuration may be
     * edited.
     */
    private ColumnTwoEditingSupport baseEditingSupport;
    private CombinedFuncSetting combinedSettings;
    private AutoDropComboBoxCellEditor cbeditor;
    private TextCellEditor ctxteditor;

    public CombinedColumnEditingSupport(TreeViewer viewer, FuncModelInfo funcModelInfo, ColumnTwoEditingSupport baseEditingSupport) {
        super(viewer);
        this.funcModelInfo = funcModelInfo;
        this.baseEditingSupport = baseEditingSupport;
        this.combinedSettings = new CombinedFuncSetting(funcModelInfo);
        // Starts with no items; getCellEditor fills it for each combined configuration.
        this.cbeditor = new AutoDropComboBoxCellEditor((Composite) viewer.getControl(), new String[0], SWT.READ_ONLY);
        this.ctxteditor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (element instanceof CombinedFuncConfiguration) {
            // Refilled on each call so getValue and setValue index into this element's options.
            var options = this.combinedSettings.getCommonOptions((CombinedFuncConfiguration) element);
            this.cbeditor.setItems(options.toArray(String[]::new));

            return this.cbeditor;
        } else if (element instanceof CombinedFuncProperty) {
            return this.ctxteditor;
        } else {
            return this.baseEditingSupport.getCellEditor(element);
        }
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof CombinedFuncConfiguration) {
            var configuration = (CombinedFuncConfiguration) element;
            var allConfigurable = 
                configuration.getLinkedConfigurations().stream().allMatch((config) -> this.baseEditingSupport.canEdit(config));
            // A combined configuration with no common options is not editable even when every
            // linked one is.
            var optionNoneEmpty = !this.combinedSettings.getCommonOptions(configuration).isEmpty();
            if (allConfigurable && optionNoneEmpty) {
                return true;
            }

            return false;
        } else if (element instanceof CombinedFuncProperty) {
            // Editable only when every linked property is; with no linked properties, orElse gives
            // false.
            return ((CombinedFuncProperty) element).getLinkedProperties().stream().map(FuncProperty::isEditable)
            .reduce((result1, result2) -> result1 && result2).orElse(false);
        } else {
            return this.baseEditingSupport.canEdit(element);
        }
    }

    @Override
    protected Object getValue(Object element) {
        if (element instanceof CombinedFuncConfiguration) {
            var combinedConfiguration = (CombinedFuncConfiguration) element;
            // Finds the current combined text among the combo items: with items ["A", "B"] and
            // text "B" the result is 1; text not in the list gives -1.
            String text = this.combinedSettings.getConfiguration(combinedConfiguration);
            var names = this.cbeditor.getItems();
            for (int i = 0; i < names.length; ++i) {
                if (text.equals(names[i])) {
                    return i;
                }
            }

            return -1;
        } else if (element instanceof CombinedFuncProperty) {
            return this.combinedSettings.getPropertyValue((CombinedFuncProperty)element);
        } else {
            return this.baseEditingSupport.getValue(element);
        }
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof CombinedFuncConfiguration == false
                && element instanceof CombinedFuncProperty == false) {
            this.baseEditingSupport.setValue(element, value);
            return;
        }

        Set<String> pins = Collections.emptySet();
        boolean changed = false;
        if (CombinedFuncConfiguration.class.isInstance(element)) {
            // An index of -1 selects nothing, so the model is left unchanged.
            if (Integer.parseInt(value.toString()) == -1) {
                return;
            }

            var configuration = (CombinedFuncConfiguration) element;
            // Turns the index back into the option text from the combo's current items.
            var item = this.cbeditor.getItems()[Integer.parseInt(value.toString())];
            pins = new HashSet<>();
            pins.addAll(this.combinedSettings.setConfiguration(configuration, item));
        } else {
            // The "<...>" value is ignored, leaving the linked properties unchanged.
            if ("<...>".equals(value)) {
                return;
            }
            
            changed = this.combinedSettings.setPropertyValue(CombinedFuncProperty.class.cast(element), value.toString());
        }

        // Notifications happen only when pins were affected or a property changed; a property
        // change posts the event with an empty pin set.
        if (!pins.isEmpty() || changed) {
            this.funcModelInfo.runAllListeners();
            PinUpdateEvent.postEvent(PinConfigurator.getInstance(this.funcModelInfo), pins);
            final var pincfg = PinConfigurator.getInstance(this.funcModelInfo);
            pincfg.notifyDirty();
            pincfg.notifyErrorChanged();
        }
    }    
}
