/*
 * Shows a lock toggle in column 2 of a pin's tree row and keeps the pin's locked flag in the model
 * setting in step with it. The constructor creates the button and attaches it to the row only when
 * the row holds a FuncPin. The button is enabled unless the pin's current selection has type NONE,
 * and it shows the lock image when the pin is already locked. A click flips the flag, swaps the
 * image, runs the model's listeners, marks the configurator dirty and posts a PinUpdateEvent
 * carrying the pin numbers gathered by getLockedPinNum.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.button;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The Class LockButton.
 */
public class LockButton implements IDisposable {
    
    /** The func model setting. */
    private PinfuncModelSetting funcModelSetting;
    
    /** The tree item. */
    private TreeItem treeItem;
    
    /** The button. */
    private Button button;
    
    /** The lock image. */
    private final Image lockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/lock.gif");
    
    /** The unlock image. */
    private final Image unlockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/unlock.gif");

    /**
     * Instantiates a new lock button.
     *
     * @param treeItem the tree item
     * @param style the style
     * @param funcModelSetting the func model setting
     */
    public LockButton(TreeItem treeItem, int style, PinfuncModelSetting funcModelSetting) {
        // With a null row nothing is created and the button stays null, which dispose allows for.
        if (treeItem != null) {
            this.button = new Button(treeItem.getParent(), style);
            // The button starts with the unlock image; showButton switches to the lock image if
            // the pin's setting is already locked.
            button.setImage(unlockImage);
            this.funcModelSetting = funcModelSetting;
            this.treeItem = treeItem;
            showButton();
        }

    }

    /**
     * Update btn.
     */
    public void updateBtn() {
        // Rows not holding a FuncPin are left alone, in line with showButton, which never places a
        // button on them.
        if (treeItem.getData() instanceof FuncPin) {
            FuncPin funcPin = (FuncPin) treeItem.getData();
            FuncConfiguration configuration = funcPin.getConfMap().get(funcPin.getId());

            FuncComboItem selItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();

            // A pin whose current selection has type NONE cannot be locked, so the button is
            // greyed out.
            this.button.setEnabled(selItem.getType() != EnumAltType.NONE);

        }
    }

    /**
     * Show button.
     */
    private void showButton() {

        if (treeItem.getData() instanceof FuncPin) {
            // The click handler captures this set and only ever adds to it, so each posted event
            // carries every pin number collected since construction, including those gathered
            // here.
            Set<String> lockedPinNums = new HashSet<>();
            FuncPin funcPin = (FuncPin) treeItem.getData();
            TreeEditor editor = new TreeEditor(this.treeItem.getParent());
            editor.horizontalAlignment = SWT.LEFT;
            editor.grabHorizontal = true;

            // The pin setting is fetched once and shared with the handler, so every click toggles
            // the same setting object.
            FuncPinSetting fpinSetting = this.funcModelSetting.getFuncPinSetting(funcPin.getId());
            FuncConfiguration configuration = funcPin.getConfMap().get(funcPin.getId());
            FuncComboItem selItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();

            lockedPinNums.addAll(getLockedPinNum(configuration));

            this.button.setEnabled(selItem.getType() != EnumAltType.NONE);

            if (fpinSetting.isLocked()) {
                this.button.setImage(lockImage);
            }
            this.button.addSelectionListener(new SelectionAdapter() {
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetSelected(SelectionEvent e) {

                    // The flag is toggled before the image is chosen, so the picture shows the new
                    // state.
                    fpinSetting.setLocked(!fpinSetting.isLocked());
                    button.setImage(fpinSetting.isLocked() ? lockImage : unlockImage);
                    // getLockedPinNum reads the selection again, so pins bound to a selection made
                    // after construction are added too.
                    lockedPinNums.addAll(getLockedPinNum(configuration));

                    // Model listeners run first, then the configurator is marked dirty, then the
                    // event names the affected pins.
                    funcModelSetting.getFuncModelInfo().runAllListeners();
                    PinConfigurator.getInstance(funcModelSetting.getFuncModelInfo()).notifyDirty();
                    PinUpdateEvent.postEvent(PinConfigurator.getInstance(funcModelSetting.getFuncModelInfo()), lockedPinNums);

                }
            });
            editor.setEditor(button, this.treeItem, 2);
        }

    }

    /**
     * Gets the locked pin num.
     *
     * @param configuration the configuration
     * @return the pin numbers of the first bound item that has a pin function
     */
    private Set<String> getLockedPinNum(FuncConfiguration configuration) {
        Set<String> lockedPinNums = new HashSet<>();
        FuncComboItem selItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();
        // Port configurations add no pin numbers, so the result is empty for them.
        if (configuration.getComponentType() != EnumComponentType.PORT) {
            for (FuncComboItem item : selItem.getBindedComboItems()) {
                // Bound items without a pin function are skipped, and the first one with a
                // function supplies all its pin numbers before the loop stops. For bound items A
                // without a function followed by B and C with functions, only B's pin numbers are
                // returned.
                if (item.getConfiguration().getPinFunction() == null) {
                    continue;
                }
                lockedPinNums.addAll(this.funcModelSetting.getFuncModelInfo().getAllPinNums(item.getConfiguration().getPinFunction()));
                break;
            }
        }
        return lockedPinNums;
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.pinconfigurator.IDisposable#dispose()
     */
    @Override
    public void dispose() {
        // Covers a button never created because the row was null, and a second call to dispose.
        if (this.button != null && !this.button.isDisposed()) {
            this.button.dispose();
        }
    }

}
