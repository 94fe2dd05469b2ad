/*
 * Shows the editable properties, configuration combo items and pins of the component or components
 * picked in the parent view as a five-column tree, and lays buttons over its cells. createContents
 * must run before updateTreeViewOnComponent, which sets the input and then calls
 * updateConnectionButtons. That method rebuilds the connection buttons and then the lock,
 * driver-link and contributed action controls, and a model data change runs the same rebuild
 * again. Clicking a connection button calls jumpSetting, which selects the owning component in the
 * parent view's tree and the target pin here. The updateButtons flag pauses the rebuilds and the
 * driver-button refresh while those selections are made.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.api.IUIActionContributor;
import com.velrator.tools.pinconfigurator.ui.api.internal.IUIController;
import com.velrator.tools.pinconfigurator.ui.funcview.PinFuncView;
import com.velrator.tools.pinconfigurator.ui.internal.PinConfiguratorUIFactory;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.tree.button.ConnectionLinkButton;
import com.velrator.tools.pinconfigurator.ui.view.tree.button.LockButton;
import com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport.ColumnTwoEditingSupport;
import com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport.CombinedColumnEditingSupport;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.CombinedComponentValueProvider;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.ComponentContentProvider;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.ComponentLinkLabelProvider;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.ComponentNameLabelProvider;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.ComponentValueLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A wrapper class of {@link TreeViewer} to display information of its selected pins
 */
public class ComponentTreeViewWrapper implements IUIController {

  /**
   * Single-selection, full-row tree; when its Tree is disposed, the usage listener is removed and
   * the action controls and menus are disposed.
   */
  private TreeViewer treeViewer;
  private FuncModelInfo funcModelInfo = null;
  /**
   * Disposed and refilled on every rebuild in updateConnectionButtons.
   */
  private List<ConnectionLinkButton> connectionButtons;
  private List<LockButton> lockButtons;
  /**
   * Owner view; jumpSetting uses its component tree and filter field.
   */
  private PinFuncView parentPinFuncView;
  /**
   * Null until the first updateTreeViewOnComponent call; a CombinedComponent when several
   * components were passed. The value column reads it through a supplier, so it always sees the
   * latest one.
   */
  private PeripheralComponent currentComponent;
  private Interoperator interoperator;
  /**
   * Created only for PERIPHERAL components; after an update for another type it can still point to
   * a disposed button, which refreshDriverLinkButton checks for.
   */
  private Button driverLinkButton;
  /**
   * Attached only in updateTreeViewOnComponent, and detached while the input is being replaced.
   */
  private ISelectionChangedListener selectionChangedListener;
  /**
   * Its width is set per component: 0 for PORT components and 50 otherwise.
   */
  private TreeViewerColumn lockColumn;
  /**
   * Editors that place action controls in cells; the list is cleared on each rebuild.
   */
  private List<TreeEditor> actionEditors = new ArrayList<TreeEditor>();
  private List<Control> actionControls = new ArrayList<Control>();
  private List<Menu> actionMenus = new ArrayList<Menu>();

  /**
   * This flag indicate that if expand the tree and update the connections buttons when select a connection button.
   */
  private boolean updateButtons;

  /**
   * Constructor
   * 
   * @param parent The parent composite object
   * @param parentPinFuncView The parent object
   * @param funcModelInfo the instance of {@link FuncModelInfo}
   */
  public ComponentTreeViewWrapper(Composite parent, PinFuncView parentPinFuncView, FuncModelInfo funcModelInfo) {
    // SWT.SINGLE means getFirstElement of the selection is the only selected row.
    this.treeViewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
    this.funcModelInfo = funcModelInfo;
    this.connectionButtons = new ArrayList<ConnectionLinkButton>();
    this.lockButtons = new ArrayList<LockButton>();
    this.updateButtons = true;
    this.parentPinFuncView = parentPinFuncView;
    // attach for listening change event
    this.interoperator = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo), Interoperator.class);
    // Kept in a local variable so the same listener instance can be removed when the tree is
    // disposed.
    Consumer<Set<String>> listener = (u) -> refreshDriverLinkButton();
    this.interoperator.addUsageChangedListener(listener);
    this.treeViewer.getTree().addDisposeListener(event -> {
      this.interoperator.removeUsageChangedListener(listener);
      //dispose all action controls and menus
      this.actionControls.forEach(Widget::dispose);
      this.actionMenus.forEach(Widget::dispose);
    });
    // A selection change only re-evaluates whether the driver link button is enabled.
    this.selectionChangedListener = (e) -> refreshDriverLinkButton();
  }

  /**
   * Create tree viewer's contents
   */
  public void createContents() {
    Tree tree = treeViewer.getTree();
    // Fills the parent and takes extra space; the hints give a preferred size of 500 by 120.
    GridData gdtree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gdtree.heightHint = 120;
    gdtree.widthHint = 500;
    tree.setLayoutData(gdtree);
    tree.setLinesVisible(true);
    tree.setHeaderVisible(true);

    //Create Column one
    TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    nameColumn.getColumn().setWidth(200);
    nameColumn.getColumn().setText(Messages.PinFunctionView_Name);
    nameColumn.setLabelProvider(new ComponentNameLabelProvider(funcModelInfo));

    //Create Column two
    TreeViewerColumn valueColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    valueColumn.getColumn().setWidth(150);
    valueColumn.getColumn().setText(Messages.PinFunctionView_Value);
    // The provider gets a supplier rather than a value, so it resolves currentComponent each time
    // it is called, and it is built around a plain ComponentValueLabelProvider.
    valueColumn.setLabelProvider(new CombinedComponentValueProvider(() -> this.currentComponent, this.funcModelInfo, new ComponentValueLabelProvider(this.funcModelInfo)));
    valueColumn.setEditingSupport(new CombinedColumnEditingSupport(treeViewer, funcModelInfo, new ColumnTwoEditingSupport(treeViewer, funcModelInfo)));
    // Needed for the tooltips that the column label providers return to be shown.
    ColumnViewerToolTipSupport.enableFor(treeViewer);

    //create Column Three - column for lock cell - 0
    this.lockColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    lockColumn.getColumn().setToolTipText(Messages.Pins_FunctionLockColumnTooltip);
    lockColumn.getColumn().setResizable(false);
    lockColumn.getColumn().setText(Messages.PinFunctionView_Lock);
    lockColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        // Empty text leaves the cell blank.
        return "";
      }
    });

    //create Column Four - column for connection button - 1 
    TreeViewerColumn linkbuttonColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    linkbuttonColumn.getColumn().setWidth(50);
    linkbuttonColumn.getColumn().setResizable(false);
    linkbuttonColumn.getColumn().setText(Messages.PinFunctionView_Link);
    linkbuttonColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return "";
      }
    });

    //create Column Five - column for connection Label - 2
    TreeViewerColumn linkLabelColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
    linkLabelColumn.getColumn().setWidth(260);
    linkLabelColumn.setLabelProvider(new ComponentLinkLabelProvider(funcModelInfo));

    // The input is set later, in updateTreeViewOnComponent.
    treeViewer.setContentProvider(new ComponentContentProvider(funcModelInfo));

    //refresh connection buttons when the model data changes
    this.funcModelInfo.addDataChangeListener(((modeInfo) -> {
      // The tree can already be disposed when the model fires, so the rebuild is skipped then.
      if (!treeViewer.getTree().isDisposed()) {
        updateExistConnectionButtons();
      }
    }));
  }

  /**
   * Returns the tree viewer
   * 
   * @return the treeViewer
   */
  public TreeViewer getTreeViewer() {
    return treeViewer;
  }

  /**
   * Display functional pin information on the tree in according with its peripheral component
   * 
   * @param components contains information of peripheral component.
   */
  public void updateTreeViewOnComponent(List<PeripheralComponent> components) {
    // Removed while the input is replaced, then added back near the end. components must not be
    // empty, because get(0) throws on an empty list.
    treeViewer.removeSelectionChangedListener(selectionChangedListener);
    PeripheralComponent target = components.get(0);
    // One component is shown as it is; two or more are wrapped into a single CombinedComponent.
    if (components.size() > 1) {
      target = new CombinedComponent(components);
    }
    this.currentComponent = target;
    // Collected into a new list so removeIf drops the non-editable properties without changing the
    // component's own map.
    Collection<FuncProperty> properties = target.getPropertyMap().values().stream().collect(Collectors.toList());
    properties.removeIf(property -> !property.isEditable());
    Object[] inputs = properties.stream().toArray();

    Object[] tempMapArray;

    // Objects with FuncComboItem (Config map)
    inputs = Stream.concat(Arrays.stream(inputs), target.getConfigMap().values().stream()).toArray();

    // Runtime Input map values
    tempMapArray = new Object[] { target.getPinMap().values() };
    // Root order: editable properties, then each config value, then the pin collection. For
    // example, 2 editable properties, 3 configs and 4 pins give 6 roots.
    inputs = Stream.concat(Arrays.stream(inputs), Arrays.stream(tempMapArray)).toArray();

    treeViewer.setInput(inputs);

    // apply filter for combo items
    treeViewer.setFilters(Collections.emptyList().toArray(new ViewerFilter[0]));
    // Hides a combo item under a PORT pin when it is bound to any FuncSharedComboItem and its own
    // setting is not selected. Every other element is shown.
    treeViewer.addFilter(new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {

        if (parentElement instanceof FuncPin) {
          FuncPin pin = (FuncPin) parentElement;
          if (EnumComponentType.PORT.equals(pin.getType())) {
            if (element instanceof FuncComboItem) {
              FuncComboItem comboItem = (FuncComboItem) element;
              if (comboItem.getBindedComboItems().stream().anyMatch(FuncSharedComboItem.class::isInstance)) {
                PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
                return funcConfigSetting.getFuncModelSetting().getSetting(comboItem.getId()).isSelected();
              }
            }
          }
        }

        return true;
      }
    });

    // Refreshing and expanding first creates every TreeItem, which the in-cell controls built next
    // are placed on.
    treeViewer.refresh();
    treeViewer.expandAll();
    updateConnectionButtons();
    treeViewer.addSelectionChangedListener(selectionChangedListener);
    // For PORT components the lock column is hidden by giving it zero width.
    if (EnumComponentType.PORT.equals(target.getType())) {
      lockColumn.getColumn().setWidth(0);
    } else {
      lockColumn.getColumn().setWidth(50);
    }

  }

  /**
   * Hook listeners
   * 
   * @param itemClickedListener
   */
  public void hookListeners(IItemClickedListener itemClickedListener) {
    // On mouse-up, finds the row under the pointer and reports that row's data with the index of
    // each column whose cell bounds contain the point. Clicks below the last row report nothing.
    treeViewer.getTree().addListener(SWT.MouseUp, event -> {
      Point coords = new Point(event.x, event.y);

      TreeItem item = treeViewer.getTree().getItem(coords);
      if (item != null) {
        int columns = treeViewer.getTree().getColumnCount();
        for (int i = 0; i < columns; i++) {
          if (item.getBounds(i).contains(coords)) {
            itemClickedListener.itemClicked(item.getData(), i);
          }
        }
      } else {
        return;
      }

    });
  }

  @Override
  public void navigateToFunctionalPin(String pinId) {

    // An unknown pinId has no configuration and is ignored; otherwise the view jumps to the combo
    // item currently selected for that configuration.
    PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(this.funcModelInfo).getModelWrapper().getPinConfigSet();

    FuncConfiguration config = funcModelInfo.getConfiguration(pinId);
    if (config != null) {
      jumpSetting(funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(config).getKey());
    }
  }

  /**
   * @return the currentComponent
   */
  public PeripheralComponent getCurrentComponent() {
    return currentComponent;
  }

  /**
   * The previous button is disposed on every rebuild, and a new one is made only for PERIPHERAL
   * components. Its supplier returns the id of the selected FuncPin, or null when the selection is
   * anything else.
   */
  private void updateDriverLinkButton() {
    if (driverLinkButton != null) {
      driverLinkButton.dispose();
    }
    if (EnumComponentType.PERIPHERAL.equals(currentComponent.getType())) {
      driverLinkButton = PinConfiguratorUIFactory.getInstance().createDriverLinkButton(treeViewer.getTree(), () -> {
        Object obj = treeViewer.getStructuredSelection().getFirstElement();
        if (obj instanceof FuncPin) {
          return ((FuncPin) obj).getId();
        }
        return null;
      }, interoperator);
      // Sets the enabled state at once from the current selection and pin usage.
      refreshDriverLinkButton();

      TreeEditor editor = new TreeEditor(treeViewer.getTree());
      editor.horizontalAlignment = SWT.LEFT;
      editor.grabHorizontal = true;
      // Only the first top-level row holding a Collection, the pin group, gets the button in
      // column 3.
      for (int i = 0; i < treeViewer.getTree().getItemCount(); i++) {
        TreeItem treeItem = treeViewer.getTree().getItem(i);
        if (treeItem.getData() instanceof Collection) {
          editor.setEditor(driverLinkButton, treeItem, 3);
          break;
        }
      }
    }
  }

  /**
   * Lock buttons exist only for PERIPHERAL components. One is made for each FuncPin under the
   * pin-group rows unless its configuration is always locked. Each pin's configuration map must
   * contain its own id.
   */
  private void updateLockButtons() {
    this.lockButtons.forEach(button -> button.dispose());
    this.lockButtons.clear();

    if (!EnumComponentType.PERIPHERAL.equals(currentComponent.getType())) {
      return;
    }

    PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();

    for (TreeItem treeItem : treeViewer.getTree().getItems()) {
      if (treeItem.getData() instanceof Collection) {
        for (TreeItem subTreeItem : treeItem.getItems()) {
          FuncPin funcPin = subTreeItem.getData() instanceof FuncPin ? (FuncPin) subTreeItem.getData() : null;
          if (funcPin != null) {
            FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
            if (!config.isLockedAlways()) {
              this.lockButtons.add(new LockButton(subTreeItem, 0, funcConfigSetting.getFuncModelSetting()));
            }
          }
        }
      }
    }

  }

  /**
   * Update status of buttons.
   */
  private void updateConnectionButtons() {
    // Skipped while jumpSetting is making its selections. A pin gets one button per bound item
    // when its selected item binds more than one item and none of them is a FuncSharedComboItem;
    // otherwise it gets one button. For example, 3 plain bound items give 3 buttons, and a single
    // item or any shared item gives 1.
    if (!updateButtons) {
      return;
    }
    // Expanding first ensures the sub-items the buttons are placed on exist.
    treeViewer.expandAll();

    this.connectionButtons.forEach(button -> button.dispose());
    this.connectionButtons.clear();
    // Null before the first updateTreeViewOnComponent call; the old buttons are still cleared.
    if (this.currentComponent == null) {
      return;
    }

    this.currentComponent.getPinMap().values().forEach(funcPin -> {
      PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();

      FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
      FuncComboItem selectedItem = funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(config).getKey();

      if (selectedItem.getBindedComboItems().size() > 1 && selectedItem.getBindedComboItems().stream().noneMatch(FuncSharedComboItem.class::isInstance)) {
        selectedItem.getBindedComboItems().forEach(comboItem -> {

          // Create connection button for each bound combo item
          ConnectionLinkButton comboLinkBtn = new ConnectionLinkButton(this.treeViewer.getTree(), 0, comboItem, funcConfigSetting.getFuncModelSetting());
          comboLinkBtn.addClickListener(connectedItem -> jumpSetting(connectedItem));
          connectionButtons.add(comboLinkBtn);
        });
      } else {
        ConnectionLinkButton linkBtn = new ConnectionLinkButton(this.treeViewer.getTree(), 0, funcPin, funcConfigSetting.getFuncModelSetting());
        linkBtn.addClickListener(connectedItem -> jumpSetting(connectedItem));
        connectionButtons.add(linkBtn);
      }
    });

    // Lock, driver-link and action controls are rebuilt only after the connection buttons, on the
    // same expanded items.
    updateLockButtons();
    updateDriverLinkButton();
    updateCellActions();
  }

  /**
   * Used by the model change path: refreshes labels and the filter for the new data, then runs the
   * full button rebuild.
   */
  private void updateExistConnectionButtons() {
    if (!updateButtons) {
      return;
    }
    treeViewer.expandAll();
    if (this.currentComponent == null) {
      return;
    }
    this.treeViewer.refresh();

    updateConnectionButtons();
  }

  /**
   * Does nothing unless the connected combo item is selected. It finds the first component whose
   * config map or pin map contains the connected configuration's id.
   */
  private void jumpSetting(FuncComboItem connectedItem) {
    PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(this.funcModelInfo).getModelWrapper().getPinConfigSet();

    if (!funcConfigSetting.getComboItemSetting(connectedItem.getId()).isSelected()) {
      return;
    }

    FuncConfiguration connectedConfiguration = connectedItem.getConfiguration();
    for (PeripheralComponent component : this.funcModelInfo.getComponentMap().values()) {
      if (component.getConfigMap().containsKey(connectedConfiguration.getId()) || component.getPinMap().containsKey(connectedConfiguration.getId())) {
        
        //Clear the filter when the new selected IO is not inside of current filter
        if (!parentPinFuncView.getTreeView().getFilteredTree().getFilterControl().getText().isEmpty()) {
          parentPinFuncView.getTreeView().getFilteredTree().setFilterRefreshListener(isClear -> {
            // Boolean.TRUE.equals also treats a null argument as not cleared.
            if (Boolean.TRUE.equals(isClear))
              jumpSetting(connectedItem);
          });
          parentPinFuncView.getTreeView().getFilteredTree().clearText();
          return;
        } else {

          StructuredSelection selectionComponent = new StructuredSelection(component);
          FuncComponents components = component.getParent();
          // Expands every ancestor group in the parent tree so the component row can be revealed.
          expandTo(components);
          //The selected component will get the focus 
          updateButtons = false;
          parentPinFuncView.getTreeView().getTreeViewer().setSelection(selectionComponent, true);
          //Get the target pin in connectedConfiguration.getPinFunction() then highlight that row in fucnPinView table
          treeViewer.setSelection(new StructuredSelection(connectedConfiguration.getPinFunction()));
          updateButtons = true;
          updateConnectionButtons();
          return;
        }
      }
    }
  }

  /**
   * Update actions on the cells. Supported actions are given via Extension point
   * <code>com.velrator.tools.pinconfigurator.ui.uiActionContributors</code>
   */
  private void updateCellActions() {

    // Drops the previous action controls and menus; the editors are only forgotten.
    this.actionControls.forEach(Widget::dispose);
    this.actionControls.clear();

    this.actionMenus.forEach(Widget::dispose);
    this.actionMenus.clear();


    this.actionEditors.clear();

    if (this.currentComponent == null) {
      return;
    }
    // Actions are offered only for non-PERIPHERAL components, and only on the first pin-group row.
    if (EnumComponentType.PERIPHERAL.equals(currentComponent.getType())) {
      return;
    }
    TreeItem targetItem = null;
    for (TreeItem item : this.treeViewer.getTree().getItems()) {
      if (item.getData() instanceof Collection) {
        targetItem = item;
        break;
      }
    }
    if (targetItem == null) {
      return;
    }

    // Contributors receive the interoperator key and the current component's id under these keys.
    Map<String, Object> context = new HashMap<>();
    context.put("com.velrator.tools.pinconfigurator.ui.uiActionContributors.editor", interoperator.getKey());
    context.put("com.velrator.tools.pinconfigurator.ui.uiActionContributors.pinId", currentComponent.getId());

    Menu actionMenu = new Menu(this.treeViewer.getControl().getShell(), SWT.POP_UP);
    this.populateMenu(actionMenu, context);

    Control actionControl = null;
    int itemCount = actionMenu.getItemCount();
    // One entry becomes a push button that copies the entry's text, image and stored action.
    // Several entries become an arrow button that opens the menu. No entries means the menu is
    // disposed and no control is made.
    if (itemCount == 1) {
      MenuItem singleItem = actionMenu.getItem(0);
      // The single entry must carry a Boolean enablement and a Runnable action; a missing
      // enablement value fails when it is unboxed.
      boolean isEnabled = (boolean) singleItem.getData("com.velrator.tools.pinconfigurator.ui.uiActionContributors.enablement");
      Runnable action = (Runnable) singleItem.getData("com.velrator.tools.pinconfigurator.ui.uiActionContributors.action");
      // A single action is shown as a plain button instead of a menu
      Button simpleButton = new Button(this.treeViewer.getTree(), SWT.PUSH);
      simpleButton.setToolTipText(singleItem.getText());
      simpleButton.setImage(singleItem.getImage());
      simpleButton.setEnabled(isEnabled);
      simpleButton.addListener(SWT.Selection, e -> action.run());
      actionControl = simpleButton;
      // The menu is not attached to any widget here, so it is tracked and disposed on the next
      // rebuild or when the tree is disposed.
      this.actionMenus.add(actionMenu);
    }
    else if (itemCount > 1) {
      Button dropdownButton = new Button(this.treeViewer.getTree(), SWT.ARROW | SWT.DOWN);
      dropdownButton.setToolTipText("Available Actions");
      dropdownButton.setMenu(actionMenu);
      dropdownButton.addListener(SWT.Selection, event -> {
        Rectangle rect = dropdownButton.getBounds();
        // Converts the button's bottom-left corner to display coordinates so the menu opens just
        // below it.
        Point pt = dropdownButton.getParent().toDisplay(new Point(rect.x, rect.y + rect.height));
        actionMenu.setLocation(pt);
        actionMenu.setVisible(true);
      });
      actionControl = dropdownButton;
    }
    else {
      actionMenu.dispose();
    }

    if (actionControl != null) {
      // Column 3 is the link-button column.
      placeControlInCell(actionControl, targetItem, 3);
      this.actionControls.add(actionControl);
    }
  }

  /**
   * Enables the driver link button only when the selected pin is in use.
   */
  private void refreshDriverLinkButton() {
    // Skipped while updateButtons is false or when there is no live button. The button is enabled
    // only when the selected element is a FuncPin whose id the interoperator reports as used.
    if (updateButtons && driverLinkButton != null && !driverLinkButton.isDisposed()) {
      IStructuredSelection selection = treeViewer.getStructuredSelection();
      Object element = selection.getFirstElement();

      if (FuncPin.class.isInstance(element)) {
        FuncPin pin = (FuncPin) element;
        this.driverLinkButton.setEnabled(this.interoperator.getUsedPinIds().contains(pin.getId()));
      } else {
        this.driverLinkButton.setEnabled(false);
      }
    }
  }


  private void expandTo(FuncComponents components) {
    // Recurses up to the group with no parent first, so groups are expanded from the top down.
    FuncComponents parent = components.getParent();

    if (parent != null) {
      expandTo(parent);
    }
    parentPinFuncView.getTreeView().getTreeViewer().setExpandedState(components, true);
  }

  /**
   * find and populate menu entries for the given UI context
   * 
   * @param parentMenu
   * @param context
   */
  private void populateMenu(Menu parentMenu, Map<String, Object> context) {
    // Each contributor class is instantiated again on every call. A CoreException from one
    // contributor is logged and the remaining contributors are still asked.
    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.velrator.tools.pinconfigurator.ui.uiActionContributors");
    for (IConfigurationElement element : elements) {
      try {
        IUIActionContributor contributor = (IUIActionContributor) element.createExecutableExtension("class");
        contributor.contributeToMenu(parentMenu, context);
      } catch (CoreException e) {
        PinConfiguratorUIUtil.logException(e);
      }
    }
  }

  private void placeControlInCell(Control control, TreeItem item, int columnIndex) {
    // The control is left-aligned and stretched to the cell width; the editor is recorded in
    // actionEditors.
    TreeEditor editor = new TreeEditor(this.treeViewer.getTree());
    editor.horizontalAlignment = SWT.LEFT;
    editor.grabHorizontal = true;
    editor.setEditor(control, item, columnIndex);
    this.actionEditors.add(editor);
  }
}
