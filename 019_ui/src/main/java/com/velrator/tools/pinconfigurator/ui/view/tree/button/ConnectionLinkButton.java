/*
 * Places an arrow push button into column 3 of the tree row holding a given pin or combo item, and
 * passes its clicks to registered IConnectionButtonListener objects as FuncComboItem values. Each
 * constructor searches the tree depth-first for the matching row, stores that TreeItem as the
 * button's data and attaches the button with a TreeEditor. isEnable later reads that stored
 * TreeItem, so the enabled state depends on the search having found a row, and updateBtn refreshes
 * it after selections change. A click on a pin row reports each item bound to the pin's current
 * selection, while a click on a combo item row reports that item itself.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.button;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The Class ConnectionLinkButton.
 */
public class ConnectionLinkButton implements IDisposable {
    
    /** The func model setting. */
    private PinfuncModelSetting funcModelSetting;
    
    /** The current tree. */
    private Tree currentTree;
    
    /** The connection button. */
    private Button connectionButton;
    
    /** The arrow image. */
    private final Image arrowImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/navigate_next.gif");
    
    /** The listeners. */
    private List<IConnectionButtonListener> listeners;

    /**
     * Instantiates a new connection link button.
     *
     * @param tree the tree
     * @param style the style
     * @param funcPin the func pin
     * @param funcModelSetting the func model setting
     */
    public ConnectionLinkButton(Tree tree, int style, FuncPin funcPin, PinfuncModelSetting funcModelSetting) {
        // The button is a child of the tree itself so the TreeEditor can lay it over a cell; the
        // style goes straight to SWT.
        this.connectionButton = new Button(tree, style);
        connectionButton.setImage(arrowImage);
        this.funcModelSetting = funcModelSetting;
        this.currentTree = tree;

        // Only top-level items are fetched here; showButton descends into children on its own.
        TreeItem[] items = tree.getItems();

        showButton(items, funcPin);
        // Creating the list after the search works because the selection handler reaches it only
        // through runAction at click time, so listeners added later are included.
        listeners = new ArrayList<>();
    }

    /**
     * Instantiates a new connection link button.
     *
     * @param tree the tree
     * @param style the style
     * @param comboItem the combo item
     * @param funcModelSetting the func model setting
     */
    public ConnectionLinkButton(Tree tree, int style, FuncComboItem comboItem, PinfuncModelSetting funcModelSetting) {
        this.connectionButton = new Button(tree, style);
        connectionButton.setImage(arrowImage);
        this.funcModelSetting = funcModelSetting;
        this.currentTree = tree;
        TreeItem[] items = tree.getItems();
        showButtonAtSpecialCase(items, comboItem);
        listeners = new ArrayList<>();
    }

    /**
     * Update btn.
     */
    public void updateBtn() {
        // The enabled state set while placing the button does not follow model changes by itself,
        // so this recomputes it from the current settings.
        connectionButton.setEnabled(isEnable());
    }

    /**
     * Show button.
     *
     * @param treeItems the tree items
     * @param funcPin the func pin
     */
    private void showButton(TreeItem[] treeItems, FuncPin funcPin) {
        // The editor makes the button fill its cell, left aligned and stretched to the column
        // width.
        TreeEditor editor = new TreeEditor(this.currentTree);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        // The pin's configuration is looked up under the pin's own id and captured by the click
        // handler, but the selection for it is still read at click time.
        FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());

        for (int i = 0; i < treeItems.length; i++) {
            TreeItem treeItem = treeItems[i];
            // Rows match by equals on the data object they carry; a match returns from the current
            // level, otherwise any row with children is searched recursively before the next
            // sibling is tried.
            if (funcPin.equals(treeItem.getData())) {
                // Storing the row on the button lets isEnable find the pin again, and it must come
                // before the isEnable call on the next line or the button would always start
                // disabled.
                connectionButton.setData(treeItem);
                connectionButton.setEnabled(isEnable());
                // The selection current at click time decides which bound items are reported; with
                // three bound items each listener is called three times, once per item.
                connectionButton.addListener(SWT.Selection, event -> {
                    funcModelSetting.getcurrentSelectionItem(config).getKey()
                        .getBindedComboItems().forEach(connectedItem -> {
                            runAction(connectedItem);
                        });
                });
                editor.setEditor(connectionButton, treeItem, 3);
                return;
            }

            if (treeItem.getItems().length > 0) {
                TreeItem[] children = treeItem.getItems();

                showButton(children, funcPin);
            }
        }
    }

    /**
     * Show button at special case.
     *
     * @param treeItems the tree items
     * @param comboItem the combo item
     */
    private void showButtonAtSpecialCase(TreeItem[] treeItems, FuncComboItem comboItem) {
        for (int i = 0; i < treeItems.length; i++) {
            TreeItem treeItem = treeItems[i];
            // Same depth-first search as showButton, but matching the combo item and creating the
            // editor only once its row is found.
            if (comboItem.equals(treeItem.getData())) {
                TreeEditor editor = new TreeEditor(this.currentTree);
                editor.horizontalAlignment = SWT.LEFT;
                editor.grabHorizontal = true;

                connectionButton.setData(treeItem);
                connectionButton.setEnabled(isEnable());
                connectionButton.addListener(SWT.Selection, event -> {
                    // The reported item is the row's own data, which equals the comboItem given to
                    // the constructor.
                    runAction((FuncComboItem)treeItem.getData());
                });
                editor.setEditor(connectionButton, treeItem, 3);
                return;
            }

            if (treeItem.getItems().length > 0) {
                TreeItem[] children = treeItem.getItems();

                showButtonAtSpecialCase(children, comboItem);
            }
        }
    }

    /**
     * Run action.
     *
     * @param connectionItem the connection item
     */
    private void runAction(FuncComboItem connectionItem) {
        // Listeners are called in registration order; with none registered a click does nothing.
        listeners.forEach(listener -> listener.connectionButtonClick(connectionItem));
    }

    /**
     * Checks if is enable.
     *
     * @return true, if is enable
     */
    public boolean isEnable() {
        // Anything other than a TreeItem in the button data, such as null when no row matched,
        // gives false.
        if (connectionButton.getData() instanceof TreeItem) {
            TreeItem treeItem = (TreeItem) connectionButton.getData();
            if (treeItem.getData() instanceof FuncPin) {
                FuncPin funcPin = (FuncPin) treeItem.getData();
                FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
                // A pin row is enabled when at least one item bound to the pin's current selection
                // has its own setting selected; if the selection binds X and Y and only Y is
                // selected, the result is true.
                FuncComboItem selectedItem = funcModelSetting.getcurrentSelectionItem(config).getKey();
                for (FuncComboItem connectedItem : selectedItem.getBindedComboItems()) {
                    if (funcModelSetting.getSetting(connectedItem.getId()).isSelected()) {
                        return true;
                    }
                }
            } else if (treeItem.getData() instanceof FuncComboItem) {
                // A combo item row is enabled only when that item's own setting is selected.
                FuncComboItem connectedComboItem = (FuncComboItem) treeItem.getData();
                if (funcModelSetting.getSetting(connectedComboItem.getId()).isSelected()) {
                    return true;
                }
            }

        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.velrator.tools.pinconfigurator.IDisposable#dispose()
     */
    @Override
    public void dispose() {
        // Calling dispose twice does nothing the second time.
        if (connectionButton != null && !connectionButton.isDisposed()) {
            connectionButton.dispose();
        }
    }

    /**
     * Gets the button.
     *
     * @return the button
     */
    public Button getButton() {
        return this.connectionButton;
    }

    /**
     * Adds the click listener.
     *
     * @param listener the listener
     */
    public void addClickListener(IConnectionButtonListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per click.
        this.listeners.add(listener);
    }
}
