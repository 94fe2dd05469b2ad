/*
 * Places an arrow button into column 3 of the tree row showing a given pin or combo item, and
 * reports clicks to registered listeners with the combo items to jump to. Each constructor creates
 * the button and searches the whole tree recursively for the row whose data equals the target. It
 * binds the button to that row through a TreeEditor and stores the row as the button's data, which
 * isEnable reads back later. On a pin row a click walks the combo items bound to the pin's current
 * selection; on a combo item row it passes that item itself. The enabled state follows whether any
 * such linked item is selected, and updateBtn reapplies it.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.button;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.ResourceManager;

public class ConnectionLinkButton implements IDisposable {

  private PinfuncModelSetting funcModelSetting;

  private Tree currentTree;

  private Button connectionButton;

  /**
   * Arrow icon that both constructors set on the button.
   */
  private final Image arrowImage =
      ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/navigate_next.gif");

  /**
   * Click listeners; each one receives one connectionButtonClick call per target combo item, in
   * registration order.
   */
  private List<IConnectionButtonListener> listeners;

  public ConnectionLinkButton(Tree tree, int style, FuncPin funcPin, PinfuncModelSetting funcModelSetting) {
    connectionButton = new Button(tree, style);
    connectionButton.setImage(arrowImage);
    this.funcModelSetting = funcModelSetting;
    this.currentTree = tree;
    // Placement runs before the listener list exists, which works because the list is only read
    // when a click fires, after construction has finished.
    showButton(tree.getItems(), funcPin);
    listeners = new ArrayList<>();
  }

  /**
   * Variant for a row that holds a combo item rather than a pin; a click then reports that combo
   * item alone.
   */
  public ConnectionLinkButton(Tree tree, int style, FuncComboItem comboItem, PinfuncModelSetting funcModelSetting) {
    connectionButton = new Button(tree, style);
    connectionButton.setImage(arrowImage);
    this.funcModelSetting = funcModelSetting;
    this.currentTree = tree;
    showButtonAtSpecialCase(tree.getItems(), comboItem);
    listeners = new ArrayList<>();
  }

  /**
   * Recomputes enablement from the current model selection; call it after the selection or linked
   * settings change, otherwise the button keeps the state set when it was placed.
   */
  public void updateBtn() {
    connectionButton.setEnabled(isEnable());
  }

  /**
   * Depth-first search from the given rows for the row whose data equals the pin; the button is
   * attached to the first match.
   */
  private void showButton(TreeItem[] treeItems, FuncPin funcPin) {
    TreeEditor editor = new TreeEditor(currentTree);
    editor.horizontalAlignment = SWT.LEFT;
    editor.grabHorizontal = true;
    // Configuration of the pin's own function, looked up by the pin id and captured by the click
    // handler below.
    FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());

    for (int i = 0; i < treeItems.length; i++) {
      TreeItem treeItem = treeItems[i];
      if (funcPin.equals(treeItem.getData())) {
        // Storing the row as button data is what isEnable relies on to find the pin, so it must
        // come before the isEnable call.
        connectionButton.setData(treeItem);
        connectionButton.setEnabled(isEnable());
        connectionButton.addListener(SWT.Selection, event -> {
          // The bound items are read at click time, so the handler follows the selection current
          // then, not the one at placement.
          Iterator<FuncComboItem> itr =
              funcModelSetting.getcurrentSelectionItem(config).getKey().getBindedComboItems().iterator();
          while (itr.hasNext()) {
            FuncComboItem connectedItem = itr.next();
            runAction(connectedItem);
          }
        });
        // Column 3 is the link column; grabHorizontal stretches the button across that cell.
        editor.setEditor(connectionButton, treeItem, 3);
        return;

      } else {
        // Rows that do not match are searched through their children, so the target may sit at any
        // depth.
        if (treeItem.getItems().length > 0) {
          showButton(treeItem.getItems(), funcPin);
        }
      }
    }
  }

  private void showButtonAtSpecialCase(TreeItem[] treeItems, FuncComboItem comboItem) {

    for (int i = 0; i < treeItems.length; i++) {
      TreeItem treeItem = treeItems[i];
      if (comboItem.equals(treeItem.getData())) {
        TreeEditor editor = new TreeEditor(currentTree);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        connectionButton.setData(treeItem);
        connectionButton.setEnabled(isEnable());
        connectionButton.addListener(SWT.Selection, event -> {
          runAction((FuncComboItem) treeItem.getData());
        });
        editor.setEditor(connectionButton, treeItem, 3);
        return;
      } else {
        if (treeItem.getItems().length > 0) {
          showButtonAtSpecialCase(treeItem.getItems(), comboItem);
        }
      }
    }
  }

  /**
   * Hands one target item to every listener in registration order.
   */
  private void runAction(FuncComboItem connectionItem) {
    listeners.stream().forEach(listener -> {
      listener.connectionButtonClick(connectionItem);
    });
  }

  /**
   * Example: a pin whose current choice binds items A and B is enabled if the setting of A or of B
   * is selected, while a combo item row is enabled only when its own setting is selected. The
   * result is false if the button was never placed on a row.
   */
  public boolean isEnable() {
    if (connectionButton.getData() instanceof TreeItem) {
      TreeItem treeItem = (TreeItem) connectionButton.getData();
      if (treeItem.getData() instanceof FuncPin) {
        FuncPin funcPin = (FuncPin) treeItem.getData();
        FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
        FuncComboItem selectedItem = funcModelSetting.getcurrentSelectionItem(config).getKey();
        Iterator<FuncComboItem> itr = selectedItem.getBindedComboItems().iterator();
        while (itr.hasNext()) {
          FuncComboItem connectedItem = itr.next();
          if (funcModelSetting.getSetting(connectedItem.getId()).isSelected()) {
            return true;
          }
        }
      } else if (treeItem.getData() instanceof FuncComboItem) {
        FuncComboItem connectedComboItem = (FuncComboItem) treeItem.getData();
        if (funcModelSetting.getSetting(connectedComboItem.getId()).isSelected()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void dispose() {
    // Skips a button that is already disposed, for example one the tree disposed together with its
    // children.
    if (connectionButton != null && !connectionButton.isDisposed()) {
      connectionButton.dispose();
    }
  }

  public Button getButton() {
    return connectionButton;
  }

  public void addClickListener(IConnectionButtonListener listener) {
    listeners.add(listener);
  }
}
