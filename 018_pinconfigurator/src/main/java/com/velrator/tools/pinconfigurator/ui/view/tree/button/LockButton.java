/*
 * Puts a lock toggle in column 2 of a pin's tree row and keeps its icon and enabled state in step
 * with the pin's lock flag and current function selection. The constructor creates the button and,
 * for rows holding a pin, reads the secure status, lock flag and selected combo item to choose the
 * icon. A click on a non-secure pin flips the lock flag in the pin setting and swaps the icon. It
 * then runs model listeners, marks the configurator dirty and posts a pin update event for the
 * pins tied to the selection's bound pin function. Secure pins show a fixed icon and get no click
 * handler.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.button;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.ResourceManager;

public class LockButton implements IDisposable {

  private PinfuncModelSetting funcModelSetting;

  private TreeItem treeItem;

  private Button button;

  private final Image secureLockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator",
      "resources/ui/lock_secure.png");

  private final Image lockImage =
      ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/lock.gif");

  private final Image unlockImage =
      ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/unlock.gif");

  /**
   * A null row leaves every field null; dispose copes with that, but updateBtn needs a non-null
   * row.
   */
  public LockButton(TreeItem treeItem, int style, PinfuncModelSetting funcModelSetting) {
    if (treeItem != null) {
      button = new Button(treeItem.getParent(), style);
      // The unlocked icon is the default; showButton replaces it when the pin is secure or already
      // locked.
      button.setImage(unlockImage);
      this.funcModelSetting = funcModelSetting;
      this.treeItem = treeItem;
      showButton();
    }
  }

  /**
   * Disables the button while the pin's selected function has type NONE; rows not holding a pin
   * are left unchanged.
   */
  public void updateBtn() {
    if (treeItem.getData() instanceof FuncPin) {
      FuncPin funcPin = (FuncPin) treeItem.getData();
      FuncConfiguration configuration = funcPin.getConfMap().get(funcPin.getId());
      FuncComboItem selItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();
      button.setEnabled(selItem.getType() != EnumAltType.NONE);
    }
  }

  private void showButton() {
    if (treeItem.getData() instanceof FuncPin) {
      // Pin numbers carried by the update events; the set lives as long as the click handler and
      // only grows, so each event also carries numbers gathered at earlier clicks.
      Set<String> lockedPinNums = new HashSet<>();
      FuncPin funcPin = (FuncPin) treeItem.getData();
      TreeEditor editor = new TreeEditor(treeItem.getParent());
      editor.horizontalAlignment = SWT.LEFT;
      editor.grabHorizontal = true;
      // Secure status comes from this model's configurator instance adapted to ISecurePinSupport.
      ISecurePinSupport secureSupport = Adapters.adapt(
          PinConfigurator.getInstance(funcModelSetting.getFuncModelInfo()), ISecurePinSupport.class);
      FuncPinSetting fpinSetting = funcModelSetting.getFuncPinSetting(funcPin.getId());
      FuncConfiguration configuration = funcPin.getConfMap().get(funcPin.getId());
      FuncComboItem selItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();
      lockedPinNums.addAll(getLockedPinNum(configuration));

      button.setEnabled(selItem.getType() != EnumAltType.NONE);
      // Secure status takes precedence over the locked flag when choosing the icon.
      boolean isSecure = secureSupport.isSecured(configuration.getId());
      if (isSecure) {
        button.setImage(secureLockImage);
      } else if (fpinSetting.isLocked()) {
        button.setImage(lockImage);
      }

      if (!isSecure) {
        button.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            // The flag is toggled first so the icon and the notifications that follow see the new
            // state.
            fpinSetting.setLocked(!fpinSetting.isLocked());
            button.setImage(fpinSetting.isLocked() ? lockImage : unlockImage);
            // Recomputed at click time because the bound pin function may differ from the one at
            // construction.
            lockedPinNums.addAll(getLockedPinNum(configuration));
            // Order: model listeners first, then the dirty notification, then the pin update event
            // for the collected pin numbers.
            funcModelSetting.getFuncModelInfo().runAllListeners();
            PinConfigurator.getInstance(funcModelSetting.getFuncModelInfo()).notifyDirty();
            PinUpdateEvent.postEvent(PinConfigurator.getInstance(funcModelSetting.getFuncModelInfo()), lockedPinNums);
          }
        });
      }
      // Column 2 holds the lock control.
      editor.setEditor(button, treeItem, 2);
    }
  }

  /**
   * Returns the pin numbers of the first bound combo item that has a pin function and stops there;
   * port components give an empty set. Example: a selection binding X (no pin function) and then Y
   * (pin function P) returns all pin numbers of P.
   */
  private Set<String> getLockedPinNum(FuncConfiguration configuration) {
    Set<String> lockedPinNums = new HashSet<>();
    FuncComboItem selItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();

    if (configuration.getComponentType() != EnumComponentType.PORT) {
      for (FuncComboItem item : selItem.getBindedComboItems()) {
        if (item.getConfiguration().getPinFunction() != null) {
          lockedPinNums
              .addAll(funcModelSetting.getFuncModelInfo().getAllPinNums(item.getConfiguration().getPinFunction()));
          break;
        }
      }
    }
    return lockedPinNums;
  }

  @Override
  public void dispose() {
    // Skips a missing or already disposed button, so it also covers an instance built with a null
    // row.
    if (button != null && !button.isDisposed()) {
      button.dispose();
    }
  }

}
