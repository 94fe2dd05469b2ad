/*
 * Provides second-column cell editing for the pin function tree: a read-only combo box for
 * configurations and pins, and a text editor for symbolic-name or comment properties. canEdit,
 * getCellEditor, getValue and setValue each branch on the element type, and a pin always stands in
 * for the configuration kept in its conf map under the pin's own id. The combo's items are
 * reloaded in getCellEditor, so that call must come before the combo's index value is read or
 * applied. While text is typed, listener checks show an error or duplicate-warning tooltip under
 * the cell. setValue writes to the model inside a PinSettingUpdateSession, posts a pin redraw
 * event and marks the configurator dirty; a left click on a pin's second column can also open the
 * mode configuration's editor directly.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.PinSettingUpdateSession;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.RotationSets;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTip;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTipInfo;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Editing support (combo box and text) for the second column of the pin function tree view
 */
public class ColumnTwoEditingSupport extends EditingSupport {

    private final TreeViewer viewer;
    private AutoDropComboBoxCellEditor cbeditor;
    private TextCellEditor ctxteditor;
    /**
     * One-element placeholder so the combo can be created before setComboEditorItems loads the
     * real item names.
     */
    private String[] dummyItems = { "" };
    private FuncModelInfo funcModelInfo = null;

    /**
     * Horizontal pixel offset from the cell's left edge at which a tooltip is placed, just below
     * the cell.
     */
    private static final int X_SHIFT = 16;

    public ColumnTwoEditingSupport(final TreeViewer viewer, FuncModelInfo funcModelInfo) {
        super(viewer);
        this.viewer = viewer;
        this.funcModelInfo = funcModelInfo;
        this.cbeditor = new AutoDropComboBoxCellEditor((Composite)viewer.getControl(), dummyItems, SWT.READ_ONLY);
        this.ctxteditor = new TextCellEditor((Composite)viewer.getControl());

        // The two tooltips are shared by the listener below; each branch hides the other one
        // before showing its own, so at most one is visible at a time.
        IdentifierToolTip errorToolTip = new IdentifierToolTip(viewer.getTree(), SWT.ICON_ERROR);
        IdentifierToolTip warningToolTip = new IdentifierToolTip(viewer.getTree(), SWT.ICON_WARNING);
        ctxteditor.addListener(new ICellEditorListener() {
            @Override
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                // The first selected tree item is taken as the row being edited; only FuncProperty
                // rows get this text editor, which the cast relies on.
                TreeItem[] items = viewer.getTree().getSelection();
                if (items.length == 0) {
                    return;
                }

                String id = ((FuncProperty)items[0].getData()).getId();
                String value = ctxteditor.getValue().toString();
                PinConfigurationSetting configSetting =
                        PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
                // The duplicate check runs only if validation is skipped or the name is valid, so
                // an invalid name always shows the error tooltip, and a valid but duplicated one
                // shows only the warning.
                if (IdentifierValidator.skipSymbolicName(funcModelInfo)
                        || IdentifierValidator.validateSymbolicName(id, value)) {
                    if (IdentifierValidator.isValueDuplicated(id, value, configSetting)) {
                        errorToolTip.hide();
                        showToolTip(warningToolTip, IdentifierToolTip.INFO_DUPLICATE);
                    } else {
                        hideToolTips();
                    }
                } else {
                    warningToolTip.hide();
                    showToolTip(errorToolTip, IdentifierToolTip.INFO_INVALID);
                }
            }

            @Override
            public void cancelEditor() {
                hideToolTips();
            }

            @Override
            public void applyEditorValue() {
                hideToolTips();
            }

            private void showToolTip(IdentifierToolTip toolTip, IdentifierToolTipInfo info) {
                TreeItem[] items = viewer.getTree().getSelection();
                if (items.length == 0) {
                    return;
                }

                // Bounds of column index 1; for a cell at x=200, y=40, height=20 the tooltip is
                // placed at (216, 60).
                Rectangle bounds = items[0].getBounds(1);
                toolTip.setLocation(new Point(bounds.x + X_SHIFT, bounds.y + bounds.height));
                toolTip.show(info);
            }

            private void hideToolTips() {
                errorToolTip.hide();
                warningToolTip.hide();
            }
        });

        viewer.getTree().addListener(SWT.MouseUp, (event) -> {
            // Reacts only to mouse button 1, the left button.
            if (event.button != 1) {
                return;
            }
            Point coords = new Point(event.x, event.y);
            TreeItem item = viewer.getTree().getItem(coords);
            // Ignore clicks that are not on a pin row or that fall outside its second column.
            if (item == null || !(item.getData() instanceof FuncPin) || !item.getBounds(1).contains(coords)) {
                return;
            }
            Object element = item.getData();
            // The last configuration in the parent's config map whose id ends with ".mode"
            // replaces the pin; if there is none, the element stays a FuncPin and the check below
            // returns.
            for (FuncConfiguration funCfg : ((FuncPin)element).getParent().getConfigMap().values()) {
                if (funCfg.getId().endsWith(".mode")) {
                    element = funCfg;
                }
            }

            PinConfigurationSetting configSetting =
                    PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
            PinfuncModelSetting pinfuncModelSetting =
                    configSetting.getPinConfig(configSetting.getSelectedPinConfig().getName()).getPinfuncModelSetting();

            if (!(element instanceof FuncConfiguration)) {
                return;
            }

            FuncConfiguration funcConfiguration = (FuncConfiguration)element;
            // The editor is opened only while the current selection equals the configuration's
            // default item; otherwise the click does nothing here.
            if (pinfuncModelSetting.getcurrentSelectionItem(funcConfiguration).getKey().getId()
                    .equals(funcConfiguration.getDefaultItem().getId())) {
                viewer.editElement(funcConfiguration, 1);
            }
        });
    }

    /**
     * Judging editable
     */
    @Override
    public boolean canEdit(Object element) {
        // Elements of any other type count as editable.
        boolean editable = true;
        if (element instanceof FuncProperty) {
            FuncProperty property = (FuncProperty)element;
            editable = property.isEditable();
        } else if(element instanceof FuncConfiguration){
            FuncConfiguration configuration = (FuncConfiguration)element;
            // A configuration must be judged editable and also not be temporarily locked.
            editable = funcModelInfo.judgeEditableConfiguration(configuration) &&
                ! funcModelInfo.isConfigurationtTempLocked(configuration);
            
        } else if(element instanceof FuncPin){
            FuncPin pin = (FuncPin)element;
            // A pin is edited through the configuration stored in its conf map under the pin's own
            // id.
            FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
            editable = funcModelInfo.judgeEditableConfiguration(configuration) &&
                ! funcModelInfo.isConfigurationtTempLocked(configuration);
        }
        return editable;
    }

    /**
     * Returns the editor for (to editing) designated element
     */
    @Override
    public CellEditor getCellEditor(Object element) {
        // A null editor means no editor opens for this cell.
        CellEditor editor = null;
        if (element instanceof FuncProperty) {
            FuncProperty property = (FuncProperty)element;
            // Only properties matched as symbolic names, or whose id contains "comment", get the
            // text editor; other properties get none.
            if (SymbolicNameMatcher.matches(property) || property.getId().contains("comment")) {
                editor = ctxteditor;
            }
        } else if (element instanceof FuncConfiguration) {
            FuncConfiguration configuration = (FuncConfiguration)element;
            // Also loads the combo's items; with fewer than two display items no combo is offered.
            if(setComboEditorItems(configuration)){
                editor = cbeditor;
            }
        } else if (element instanceof FuncPin) {
            FuncPin pin = (FuncPin)element;
            FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
            if(setComboEditorItems(configuration)){
                editor = cbeditor;
            }
        }
        return editor;
    }

    /**
     * Retrieve the current value of the designated element and return it
     */
    @Override
    public Object getValue(Object element) {
        if (element instanceof FuncProperty) {
            FuncProperty property = (FuncProperty)element;
            PinConfigurationSetting funcConfigSetting =
                    PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
            // Properties give their stored text; configurations and pins give the selected index
            // that funcModelInfo reports for the UI, which the combo uses as its value.
            return funcConfigSetting.getPropertySetting(property.getId()).getValue();

        } else if(element instanceof FuncConfiguration){
            FuncConfiguration configuration = (FuncConfiguration)element;
            return funcModelInfo.getSelectedIndexForUI(configuration);

        } else if(element instanceof FuncPin){
            FuncPin pin = (FuncPin)element;
            FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
            return funcModelInfo.getSelectedIndexForUI(configuration);
        }
        // Other element types yield an empty string.
        return "";
    }

    /**
     * Reflecting the set value in the model
     */
    @Override
    public void setValue(Object element, Object value) {
        boolean skipSymbolicValidate = IdentifierValidator.skipSymbolicName(funcModelInfo);
        // Stays true unless a property's text is unchanged; it controls the rotation-set reset and
        // dirty notification.
        boolean setDirty = true;
        Set<String> needToUpdatePins = null;
        PinConfigurationSetting funcConfigSetting =
                PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
        PinSettingUpdateSession session = new PinSettingUpdateSession(funcModelInfo);
        // The session stays open across the model writes, listener run and event posting, and is
        // committed after them.
        session.begin();

        if (element instanceof FuncProperty) {
            FuncProperty property = (FuncProperty)element;
            FuncPropertySetting setting = funcConfigSetting.getPropertySetting(property.getId());
            String text = value.toString();
            // Unchanged text writes nothing and posts no pin event, and setDirty is cleared.
            if (!setting.getValue().equals(text)) {
                setting.setValue(text);

                if (skipSymbolicValidate) {
                    setting.setError(false);
                } else {
                    // The error flag marks failed symbolic-name validation, or is forced off when
                    // validation is skipped.
                    setting.setError(!IdentifierValidator.validateSymbolicName(setting));
                }
                // Refreshes the row so it shows the new text and error flag.
                this.viewer.update(element, null);
                // Collects the pin numbers of every pin under the property's parent so they are
                // all redrawn.
                needToUpdatePins = new HashSet<String>();
                for (FuncPin funcPin : property.parent().getPinMap().values()) {
                    needToUpdatePins.addAll(funcModelInfo.getAllPinNums(funcPin));
                }
            } else {
                setDirty = false;
            }
        } else if(element instanceof FuncConfiguration){
            FuncConfiguration configuration = (FuncConfiguration)element;
            PinConfig currentPinCfg =
                    PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet().getSelectedPinConfig();
            // The combo may supply an item or an Integer index; an index is first turned into the
            // item to apply by getTrueSelectedItem, and doSetting returns the pins it affected.
            // Any other value type leaves needToUpdatePins null.
            if(value instanceof FuncComboItem){
                needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
                        .setComboItem((FuncComboItem)value).build().doSetting();
            }else if(value instanceof Integer){
                FuncComboItem realSelectedItem = funcModelInfo.getTrueSelectedItem(Integer.parseInt(value.toString()), configuration);
                needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
                        .setComboItem(realSelectedItem).build().doSetting();
            }
        } else if(element instanceof FuncPin){
            FuncPin pin = (FuncPin)element;
            FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
            PinConfig currentPinCfg =
                    PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet().getSelectedPinConfig();
            if(value instanceof FuncComboItem){
                needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
                        .setComboItem((FuncComboItem)value).build().doSetting();
            }else if(value instanceof Integer){
                FuncComboItem realSelectedItem = funcModelInfo.getTrueSelectedItem(Integer.parseInt(value.toString()), configuration);
                needToUpdatePins = new ConfigurationSetBuilder(currentPinCfg).setConfiguration(configuration)
                        .setComboItem(realSelectedItem).build().doSetting();
            }
        }
        // Listeners run on every call, even when nothing was changed.
        funcModelInfo.runAllListeners();

        // A redraw event is posted only for a non-empty set of pins.
        if (needToUpdatePins != null && !needToUpdatePins.isEmpty()) {
            //graphical update
            PinUpdateEvent.postEvent(PinConfigurator.getInstance(funcModelInfo), needToUpdatePins);
        }

        session.commit();

        // Rotation sets are reset after every configuration or pin edit, since setDirty is only
        // cleared for properties.
        if (!(element instanceof FuncProperty) && setDirty) {
            funcConfigSetting.rotationSets().values().forEach(RotationSets::reset);
        }

        if (setDirty) {
            PinConfigurator pincfg = PinConfigurator.getInstance(funcModelInfo);
            pincfg.notifyDirty();
            pincfg.notifyErrorChanged();
        }
        // Keeps the edited element expanded after the model update.
        this.viewer.setExpandedState(element, true);
    }

    /**
     * Builds each display item's name through the model setting and loads them into the combo only
     * when there are at least two; with zero or one item the combo keeps its previous items and
     * false is returned.
     */
    private boolean setComboEditorItems(FuncConfiguration configuration){
        List<String> comboItemNames = new LinkedList<>();
        List<FuncComboItem> displayComboItems = funcModelInfo.getDisplayComboItemList(configuration);
        PinConfigurationSetting funcConfigSetting =
                PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
        PinfuncModelSetting pinFuncModelSetting = funcConfigSetting.getFuncModelSetting();
        displayComboItems.forEach((comboItem) -> comboItemNames.add(pinFuncModelSetting.getSelectionDisplay(comboItem)));
        if(comboItemNames.size() > 1){
            this.cbeditor.setItems(comboItemNames.toArray(new String[0]));
            return true;
        }
        return false;
    }
}
