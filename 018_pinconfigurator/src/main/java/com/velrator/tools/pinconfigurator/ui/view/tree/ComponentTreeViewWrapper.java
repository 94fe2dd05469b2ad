/*
 * Shows one peripheral component, or several merged into a CombinedComponent, as a five-column
 * tree of editable properties, configurations and a pin row, with SWT buttons laid over the cells.
 * updateTreeViewOnComponent sets the tree input and then rebuilds the connection-link, lock and
 * driver-link buttons through updateConnectionButtons. Model data changes and interoperator
 * pin-usage changes feed back into the same rebuild and the driver-link refresh. jumpSetting moves
 * the selection in both the parent view and this tree to a connected item. While it does so, the
 * shared updateButtons flag suppresses button rebuilds, which then run once at the end.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IUIController;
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
import com.velrator.tools.pinconfigurator.ui.funcview.PinFuncView;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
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
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Manages the component-based tree view, providing editing capabilities, lock and link buttons, and navigation between pins.
 *
 */
public class ComponentTreeViewWrapper implements IUIController {
	/**
	 * SWT MVC tree view for component items
	 */
	private TreeViewer treeViewer;

	/**
	 * Funcmodeinfo
	 */
	private FuncModelInfo funcModelInfo = null;
	/**
	 * Connection link buttons
	 */
	private List<ConnectionLinkButton> connectionButtons;
	/**
	 * Lock button
	 */
	private List<LockButton> lockButtons;

	/**
	 * Parent view
	 */
	private PinFuncView parentPinFuncView;

	/**
	 * Currently displayed component
	 */
	private PeripheralComponent currentComponent;

	/**
	 * Adapter of the PinConfigurator instance; it supplies the driver link button and the set of
	 * used pin ids, and reports usage changes.
	 */
	private Interoperator interoperator;
    /**
     * Single driver link button placed on the pin row; it is replaced on every button rebuild and
     * is null until the first peripheral component is shown.
     */
    private Button driverLinkButton;
    /**
     * Refreshes the driver link enablement when the selection changes; it is attached only after
     * the tree input has been set.
     */
    private ISelectionChangedListener selectionChangedListener;
    /**
     * Kept as a field so its width can be switched between 0 and 50 depending on the component
     * type.
     */
    private TreeViewerColumn lockColumn;

	/**
	 * Initialize an instance of {@link ComponentTreeViewWrapper}
	 *
	 * @param parent
	 *            Composite parent
	 * @param parentPinFuncView
	 *            PinFuncView
	 * @param funcModelInfo
	 *            Funcmodeinfo
	 */
	public ComponentTreeViewWrapper(Composite parent, PinFuncView parentPinFuncView, FuncModelInfo funcModelInfo) {
		// SWT.SINGLE keeps at most one selected element, so getFirstElement is the whole selection
		// for the driver link logic.
		treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		this.funcModelInfo = funcModelInfo;
		connectionButtons = new ArrayList<>();
		lockButtons = new ArrayList<>();
		// Button rebuilding starts enabled; only jumpSetting turns it off, and only for a while.
		updateButtons = true;
		this.parentPinFuncView = parentPinFuncView;
		interoperator = Adapters.adapt(PinConfigurator.getInstance(funcModelInfo), Interoperator.class);
		Consumer<Set<String>> listener = usedPinIds -> refreshDriverLinkButton();
		interoperator.addUsageChangedListener(listener);
		// The usage listener is removed when the tree is disposed, so the interoperator never
		// calls refreshDriverLinkButton on a disposed widget.
		treeViewer.getTree().addDisposeListener( event -> interoperator.removeUsageChangedListener(listener));
        // Created here but not registered; updateTreeViewOnComponent removes and re-adds it around
        // each input change.
        selectionChangedListener = event -> refreshDriverLinkButton();
	}

	/**
	 * Create view contents
	 */
	public void createContents() {
		Tree tree = treeViewer.getTree();
		GridData gdtree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdtree.heightHint = 120;
		gdtree.widthHint = 500;
		tree.setLayoutData(gdtree);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);

		// Column indices follow creation order: name 0, value 1, lock 2, link button 3, link label
		// 4; updateDriverLinkButton relies on index 3.
		TreeViewerColumn nameColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		nameColumn.getColumn().setWidth(200);
		nameColumn.getColumn().setText(Messages.PinFunctionView_Name);
		nameColumn.setLabelProvider(new ComponentNameLabelProvider(funcModelInfo));

		TreeViewerColumn valueColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		valueColumn.getColumn().setWidth(150);
		valueColumn.getColumn().setText(Messages.PinFunctionView_Value);
		// The supplier reads currentComponent at render time, so the provider always sees the
		// component most recently passed to updateTreeViewOnComponent.
		valueColumn.setLabelProvider(new CombinedComponentValueProvider(() -> currentComponent, funcModelInfo,
				new ComponentValueLabelProvider(funcModelInfo)));
		valueColumn.setEditingSupport(new CombinedColumnEditingSupport(treeViewer, funcModelInfo,
				new ColumnTwoEditingSupport(treeViewer, funcModelInfo)));
		ColumnViewerToolTipSupport.enableFor(treeViewer);

		lockColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		lockColumn.getColumn().setToolTipText(Messages.Pins_FunctionLockColumnTooltip);
		lockColumn.getColumn().setResizable(false);
		lockColumn.getColumn().setText(Messages.PinFunctionView_Lock);
		// Empty text because this cell only hosts the lock buttons drawn over it.
		lockColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ""; //$NON-NLS-1$
			}
		});

		TreeViewerColumn linkbuttonColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		linkbuttonColumn.getColumn().setWidth(50);
		linkbuttonColumn.getColumn().setResizable(false);
		linkbuttonColumn.getColumn().setText(Messages.PinFunctionView_Link);
		// Empty text for the same reason; this cell hosts the driver link button.
		linkbuttonColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ""; //$NON-NLS-1$
			}
		});

		TreeViewerColumn linkLabelColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
		linkLabelColumn.getColumn().setWidth(260);
		linkLabelColumn.setLabelProvider(new ComponentLinkLabelProvider(funcModelInfo));

		treeViewer.setContentProvider(new ComponentContentProvider(funcModelInfo));

		// Any model data change triggers a refresh and a full button rebuild, unless the tree has
		// already been disposed.
		funcModelInfo.addDataChangeListener(modeInfo -> {
			if (!treeViewer.getTree().isDisposed()) {
				updateExistConnectionButtons();
			}
		});

	}

	/**
	 * Get the current tree view
	 *
	 * @return TreeViewer
	 */
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Update current displayed tree view on component
	 *
	 * @param components List<PeripheralComponent>
	 */
	public void updateTreeViewOnComponent(List<PeripheralComponent> components) {
	    treeViewer.removeSelectionChangedListener(selectionChangedListener);
		// Precondition: the list must be non-empty, since get(0) throws on an empty list; a single
		// entry is shown as is, and two or more are merged.
		PeripheralComponent component = components.get(0);
		if (components.size() > 1) {
			component = new CombinedComponent(components);
		}
		currentComponent = component;
		Collection<FuncProperty> properties = component.getPropertyMap().values().stream().collect(Collectors.toList());
		// Non-editable properties are dropped from the display only; the removal acts on a copied
		// list, not on the component's map.
		properties.removeIf(property -> !property.isEditable());
		Object[] inputs = properties.stream().toArray();
		// Top-level input order is editable properties, then configurations, then one element
		// holding the whole pin collection; for example, 2 editable properties and 3
		// configurations give 6 rows, with the pin collection last.
		inputs = Stream.concat(Arrays.stream(inputs), component.getConfigMap().values().stream()).toArray();
		Object[] tempMapArray = new Object[]{component.getPinMap().values()};
		inputs = Stream.concat(Arrays.stream(inputs), Arrays.stream(tempMapArray)).toArray();

		// The selection listener is detached during setInput and refresh, so selection changes
		// caused by the rebuild do not refresh the driver link button.
		treeViewer.setInput(inputs);
		treeViewer.refresh();
		treeViewer.expandAll();
		updateConnectionButtons();
		treeViewer.addSelectionChangedListener(selectionChangedListener);
        // A width of 0 hides the lock column for PORT components; lock buttons themselves are
        // created only for PERIPHERAL components.
        if (EnumComponentType.PORT.equals(component.getType())) {
            lockColumn.getColumn().setWidth(0);
        } else {
            lockColumn.getColumn().setWidth(50);
        }
	}

	/**
	 * Hook listeners on tree view
	 *
	 * @param itemClickedListener IItemClickedListener
	 */
	public void hookListeners(IItemClickedListener itemClickedListener) {
		// On mouse-up, the clicked row is found by hit-testing the point; clicks below the last
		// row give null and are ignored.
		treeViewer.getTree().addListener(SWT.MouseUp, (event) -> {
			Point coords = new Point(event.x, event.y);
			TreeItem item = treeViewer.getTree().getItem(coords);
			if (item != null) {
				int columns = treeViewer.getTree().getColumnCount();
				for (int i = 0; i < columns; i++) {
					// Each column whose cell bounds contain the point reports the row data with
					// that column index to the listener.
					if (item.getBounds(i).contains(coords)) {
						itemClickedListener.itemClicked(item.getData(), i);
					}
				}
			}
		});
	}

	@Override
	public void navigateToFunctionalPin(String pinId) {
		PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
		FuncConfiguration config = funcModelInfo.getConfiguration(pinId);
		// Pins without a configuration are ignored; otherwise navigation goes to the combo item
		// currently selected for that pin.
		if (config !=null) {
			jumpSetting(funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(config)
					.getKey());
		}

	}

	/**
	 * Get the current displayed component
	 *
	 * @return PeripheralComponent
	 */
	public PeripheralComponent getCurrentComponent() {
		return currentComponent;
	}
	/**
	 * Precondition: currentComponent is non-null; the only caller runs after
	 * updateConnectionButtons has returned on null.
	 */
	private void updateDriverLinkButton() {
	    if (driverLinkButton != null) {
	        driverLinkButton.dispose();
	    }
	    // For non-peripheral components, the old button is only disposed and no new one is
	    // created.
	    if (EnumComponentType.PERIPHERAL.equals(currentComponent.getType())) {
            // The supplier reports the id of the selected pin, or null when the selection is not a
            // FuncPin.
            driverLinkButton = interoperator.getDriverLinkButton(treeViewer.getTree(), () -> {
                Object obj = treeViewer.getStructuredSelection().getFirstElement();
                if (obj instanceof FuncPin) {
                    FuncPin pin = (FuncPin) obj;
                    return pin.getId();
                }
                return null;
            });
            refreshDriverLinkButton();
            TreeEditor editor = new TreeEditor(treeViewer.getTree());
            editor.horizontalAlignment = SWT.LEFT;
            editor.grabHorizontal = true;
            // The button is attached in column 3 of the first top-level row whose data is a
            // Collection, which is the pin row that updateTreeViewOnComponent appends last.
            for (int i = 0; i < treeViewer.getTree().getItemCount(); i++) {
                TreeItem treeItem = treeViewer.getTree().getItem(i);
                if(treeItem.getData() instanceof Collection) {
                    editor.setEditor(driverLinkButton, treeItem, 3);
                    break;
                }
            }
	    } //else driver -> button already disposed
	}
	
	/**
	 * Lock buttons are disposed and rebuilt on each call, so no button outlives the rows it was
	 * created for.
	 */
	private void updateLockButtons() {
	    lockButtons.forEach(button -> button.dispose());
	    lockButtons.clear();
	    if (EnumComponentType.PERIPHERAL.equals(currentComponent.getType())) {
	        PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet();
	        for (TreeItem treeItem : treeViewer.getTree().getItems()) {
	            if(treeItem.getData() instanceof Collection) {
	                for (TreeItem subTreeItem : treeItem.getItems()) {
	                    FuncPin funcPin =  subTreeItem.getData() instanceof FuncPin ? (FuncPin)subTreeItem.getData() :  null;
	                    // Pins whose own configuration is locked always get no lock button; all
	                    // other pins under the pin row get one.
	                    if (funcPin != null && !funcPin.getConfMap().get(funcPin.getId()).isLockedAlways()) {
	                        lockButtons.add(new LockButton(subTreeItem,0, funcConfigSetting.getFuncModelSetting()));
	                    }
	                }
	            }
	        }
	    }
	    
	}
	/**
	 * Cleared only inside jumpSetting; while false, updateConnectionButtons,
	 * updateExistConnectionButtons and refreshDriverLinkButton do nothing.
	 */
	private boolean updateButtons;
	/**
	 * Update current connection link buttons
	 */
	private void updateConnectionButtons() {
		if (!updateButtons) {
			return;
		}
		// Expanding first makes JFace create the child TreeItems of the pin row, which
		// updateLockButtons iterates.
		treeViewer.expandAll();
		connectionButtons.forEach(button -> button.dispose());
		connectionButtons.clear();
		if (currentComponent == null) {
			return;
		}
		// Each pin's currently selected combo item decides how many connection buttons that pin
		// gets.
		currentComponent.getPinMap().values().forEach(funcPin -> {
			PinConfigurationSetting funcConfigSetting = PinConfigurator
					.getInstance(funcModelInfo).getModelWrapper()
					.getPinConfigSet();
			FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
			FuncComboItem selectedItem = funcConfigSetting
					.getFuncModelSetting().getcurrentSelectionItem(config).getKey();
			// Example: a selected item bound to 3 combo items, none of them shared, gives 3
			// buttons; if there is 1 bound item, or any bound item is shared, the pin gets a
			// single button.
			if (selectedItem.getBindedComboItems().size() > 1 && selectedItem
					.getBindedComboItems().stream()
					.noneMatch(FuncSharedComboItem.class::isInstance)) {
				selectedItem.getBindedComboItems().forEach(comboItem -> {
					ConnectionLinkButton linkBtn = new ConnectionLinkButton(treeViewer.getTree(), 0, comboItem,
							funcConfigSetting.getFuncModelSetting());
					linkBtn.addClickListener(connectedItem -> jumpSetting(connectedItem));
					connectionButtons.add(linkBtn);
				});

			} else {
				ConnectionLinkButton linkBtn = new ConnectionLinkButton(treeViewer.getTree(), 0, funcPin,
						funcConfigSetting.getFuncModelSetting());
				linkBtn.addClickListener(connectedItem -> jumpSetting(connectedItem));
				connectionButtons.add(linkBtn);
			}
		});
		// Lock and driver link buttons are rebuilt after the connection buttons, against the same
		// expanded tree.
		updateLockButtons();
		updateDriverLinkButton();
	}

	/**
	 * Refresh existing connection buttons
	 */
	private void updateExistConnectionButtons() {
		if (!updateButtons) {
			return;
		}
		treeViewer.expandAll();
		if (currentComponent == null) {
			return;
		}
		// update current alt-function display
		treeViewer.refresh();

		updateConnectionButtons();
	}

	/**
	 * Navigates only when the item's setting is selected; the first component whose configuration
	 * map or pin map holds the connected configuration id is chosen.
	 */
	private void jumpSetting(FuncComboItem connectedItem) {
		// navigate to connected item in the pinfunction view
		PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
				.getPinConfigSet();
		if (funcConfigSetting.getComboItemSetting(connectedItem.getId()).isSelected()) {
			// navigate to the connected item
			FuncConfiguration connectedConfiguration = connectedItem.getConfiguration();

			for (PeripheralComponent component : funcModelInfo.getComponentMap().values()) {
				//find the component that contains the connected pin or property
				if (component.getConfigMap().containsKey(connectedConfiguration.getId())
						|| component.getPinMap().containsKey(connectedConfiguration.getId())) {
					//if pin function view contain text filter, clear the text contains, and navigate after filter is cleared
					if(!parentPinFuncView.getTreeView().getFilteredTree().getFilterControl().getText().isEmpty()) {
						parentPinFuncView.getTreeView().getFilteredTree().setFilterRefreshListener(isClear -> {
							//jump after only when the text is cleared
							if(Boolean.TRUE.equals(isClear)) {
								jumpSetting(connectedItem);
							}
						});
						parentPinFuncView.getTreeView().getFilteredTree().clearText();
						return; //do not execute below code now, execute later
					}

					StructuredSelection selectionComponent = new StructuredSelection(component);
					//expand parent
					FuncComponents components = component.getParent();
					// Ancestors are expanded in the parent view before selecting, so the component
					// item exists and can be revealed.
					expandTo(components);

					// Both selection changes below may trigger button updates; suppressing them
					// avoids rebuilding against an intermediate state.
					updateButtons = false;//disable button updating while changing the selection

					parentPinFuncView.getTreeView().getTreeViewer().setSelection(selectionComponent, true);
					//select the pin or property in the function controller
					treeViewer.setSelection(new StructuredSelection(connectedConfiguration.getPinFunction()));

					updateButtons = true; //enable button updating
					// A single rebuild runs once both selections have been applied.
					updateConnectionButtons();
					return;
				}
			}
		}
	}
    private void refreshDriverLinkButton() {
        // Enablement changes only when updates are allowed and a live button exists.
        if (updateButtons && driverLinkButton != null && !driverLinkButton.isDisposed()) {
            IStructuredSelection selection = treeViewer.getStructuredSelection();
            Object element = selection.getFirstElement();
            if (FuncPin.class.isInstance(element)) {
                FuncPin pin = (FuncPin) element;
                // Enabled only for a selected pin whose id is in the interoperator's used pin ids;
                // any other selection disables the button.
                driverLinkButton.setEnabled(interoperator.getUsedPinIds().contains(pin.getId()));
            } else {
                driverLinkButton.setEnabled(false);
            }
        }
    }
	/**
	 * Expand parent
	 *
	 * @param components FuncComponents
	 */
	private void expandTo(FuncComponents components) {
		// Recursing before expanding opens the outermost ancestor first, so each level is expanded
		// before its child.
		FuncComponents parent = components.getParent();
		if (parent != null) {
			expandTo(parent);
		}
		parentPinFuncView.getTreeView().getTreeViewer().setExpandedState(components, true);
	}

}
