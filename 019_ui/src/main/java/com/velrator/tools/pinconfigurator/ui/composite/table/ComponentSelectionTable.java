/*
 * Builds a checkable SWT tree with two branches, which are filled from the merge configuration
 * compared against a target configuration. One branch lists components that the merge
 * configuration uses and whose settings differ from the target. The other lists pins whose
 * non-blank merge comment differs from the target's. updateSelectionTable rebuilds both branches
 * and checks every item. The selection listener keeps each header's checked and grayed state in
 * line with its children, and passes clicks or check toggles on leaves to optional callbacks
 * chosen by the leaf's data type. The two getters read the checked leaves back.
 */
package com.velrator.tools.pinconfigurator.ui.composite.table;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Checkable tree of the components and pin comments that differ between the merged
 * configuration and the target configuration.
 *
 */
public class ComponentSelectionTable {
	
	/** Tree show merge Pin Assignment information in Merge dialog */
	private Tree tree;
	/**
	 * Optional callbacks, null until their setters are called; the tree listener skips any that is
	 * null.
	 */
	private IComponentSelectedChange componentSelectionChangedListener;
	private IComponentCheckedChange componentCheckChangedListener;
	private ICommentSelectedChange commentSelectionChangedListener;
	private ICommentCheckedChange commentCheckChangedListener;
	/**
	 * Supplies the component map and the pin list that the tree is built from.
	 */
	private ModelWrapper modelWrapper;
	/**
	 * Configuration being merged in; it is compared against the target passed to each
	 * updateSelectionTable call.
	 */
	private PinConfig mergePinCfg;
	/** Tree item holding the list of components to check */
	private TreeItem componentItem;
	/** Tree item holding the list of comments to check */
	private TreeItem commentItem;
	
	/**
	 * Fills the tree once for the given target. The target is not kept, so any later rebuild must
	 * be passed it again.
	 */
	public ComponentSelectionTable(Composite parent, ModelWrapper modelWrapper, PinConfig mergePinCfg, PinConfig mergeToPinCfg) {
		this.modelWrapper = modelWrapper;
		this.mergePinCfg = mergePinCfg;
		tree = new Tree(parent, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tree.setHeaderVisible(true);
		updateSelectionTable(mergeToPinCfg);
		for (int i = 0; i < tree.getColumnCount(); i++) {
			tree.getColumn(i).pack();
		}
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = (TreeItem) e.item;
				// Items without data are the two branch headers. A check toggle on a header copies
				// its state to every child, and the header's own state is then recomputed from
				// them, which clears any grayed mark.
				if (item.getData() == null && e.detail == SWT.CHECK) {
					for (TreeItem subitem : item.getItems()) {
						subitem.setChecked(item.getChecked());
					}
					resetParentComponentStatus(item);
				} else if (item.getData() != null) {
					// A plain selection on a leaf goes to the matching selection callback, and a
					// checkbox toggle goes to the matching check callback.
					if (e.detail != SWT.CHECK) {
						if (item.getData() instanceof PeripheralComponent
								&& componentSelectionChangedListener != null) {
							componentSelectionChangedListener.selectionChanged(tree, item,
									(PeripheralComponent) item.getData());
						} else if (item.getData() instanceof PinSetting
								&& commentSelectionChangedListener != null) {
							commentSelectionChangedListener.selectionChanged(tree, item,
									(PinSetting) item.getData());
						}
					} else {
						if (item.getData() instanceof PeripheralComponent
								&& componentCheckChangedListener != null) {
							componentCheckChangedListener.checkChanged(tree, item, (PeripheralComponent) item.getData());
						} else if (item.getData() instanceof PinSetting
								&& commentCheckChangedListener != null) {
							commentCheckChangedListener.checkChanged(tree, item, (PinSetting) item.getData());
						}
					}
					
					// Every leaf sits directly under one of the two headers, so this refreshes
					// that header after the leaf changed.
					resetParentComponentStatus(item.getParentItem());
				}
			}
		});
	}
	
	/**
	 * Derives a header's state from its children: no child checked leaves it unchecked, some
	 * checked makes it checked and grayed, and all checked makes it checked. For example, 2 of 5
	 * checked gives checked and grayed. A header without children is left unchanged.
	 */
	private void resetParentComponentStatus(TreeItem parentItem) {
		if (parentItem.getItems().length == 0) {
			return;
		}
		
		// Both flags are cleared first so that only the matching case below sets them.
		parentItem.setChecked(false);
		parentItem.setGrayed(false);
		int selectedCount = 0;
		for (TreeItem subitem : parentItem.getItems()) {
			selectedCount += subitem.getChecked() ? 1 : 0;
		}
		if (selectedCount > 0 && selectedCount < parentItem.getItemCount()) {
			parentItem.setChecked(true);
			parentItem.setGrayed(true);
		} else if (selectedCount == parentItem.getItemCount()) {
			parentItem.setChecked(true);
		}
	}
	
	/**
	 * Removes every item and rebuilds both branches, so earlier user checks are lost and every new
	 * item starts checked.
	 */
	public void updateSelectionTable(PinConfig mergeToPinCfg) {
		tree.removeAll();
		
		componentItem = new TreeItem(tree, SWT.NONE);
		componentItem.setText(Messages.Pins_Components);
		componentItem.setChecked(true);
		commentItem = new TreeItem(tree, SWT.NONE);
		commentItem.setText(Messages.Pins_PinNum_Comment);
		commentItem.setChecked(true);
		
		modelWrapper.getFuncModelInfo().getComponentMap().values()
		.forEach(comp -> {
			// A component is listed only if the merge configuration uses it and its setting
			// differs from the target's.
			if (mergePinCfg.getPinfuncModelSetting().isUsingComponent(comp, true)
			  && mergePinCfg.isNotSameSetting(comp, mergeToPinCfg)) {
				// Finds the first non-NONE combo item that is selected in the merge configuration,
				// searching all of the component's pins and configurations; null if there is none.
				FuncComboItem pinSelected = comp.getPinMap().values().stream()
				.flatMap(funcPin -> funcPin.getConfMap().values().stream())
				.flatMap(funcConf -> funcConf.getComboItemMap().values().stream())
				.filter(item -> !EnumAltType.NONE.equals(item.getType())
						&& mergePinCfg.getPinfuncModelSetting().getSetting(item.getId()).isSelected())
				.findFirst()
				.orElse(null);
				// Skip if this component is port, don't have any GPIO item config
				if (comp.getType() == EnumComponentType.PORT
				  && (Objects.isNull(pinSelected) || pinSelected.getType() != EnumAltType.GPIO)) {
					// Returning here only skips this component; forEach carries on with the next
					// one.
					return;
				}
				
				TreeItem item = new TreeItem(componentItem, SWT.NONE);
				item.setText(comp.getName());
				// The component stored as data marks this item as a component leaf for the
				// listener and for getSelectedComponent.
				item.setData(comp);
				item.setChecked(true);
			}
		});

		// Visits every pin known to the allocator, identified by its pin number.
		modelWrapper.getPinAllocator().getModelInfo().getPinInfoMap().values()
		.stream()
		.map(info -> new PinNumberModelPresenter(modelWrapper.getPinAllocator(), info).getPinNumber())
		.forEach(pinNum -> {
			PinSetting setting = mergePinCfg.getPinModelSetting().getPinSetting(pinNum);
			// A pin comment is listed only when the merge comment is non-blank and differs from
			// the target's. A null target comment counts as different.
			if (setting.getComments() != null
			 && !setting.getComments().equals(mergeToPinCfg.getPinModelSetting().getPinSetting(pinNum).getComments())
			 && !setting.getComments().isEmpty() && !setting.getComments().isBlank()) {
				TreeItem item = new TreeItem(commentItem, SWT.NONE);
				item.setText(Messages.Pins_Pin + " " + pinNum);
				// The merge-side PinSetting is stored so that getSelectedCommentSettings can
				// return it as it is.
				item.setData(setting);
				item.setChecked(true);
			}
		});

		// Both headers are expanded so the user sees every difference without opening them.
		componentItem.setExpanded(true);
		commentItem.setExpanded(true);
	}
	
	/**
	 * Returns the checked component leaves. For each checked PERIPHERAL it also adds the PORT
	 * components that own combo items bound to that peripheral's selected non-NONE items in the
	 * merge configuration, whether or not those ports are checked. The set drops duplicates: two
	 * peripherals bound to the same port give that port once. The order of the returned list is
	 * not defined.
	 */
	public List<PeripheralComponent> getSelectedComponent() {
		// Returns an empty list when the tree has not been built.
		if (componentItem == null) {
			return Collections.emptyList();
		}
		Set<PeripheralComponent> retList = new HashSet<PeripheralComponent>();
		for (TreeItem item : componentItem.getItems()) {
			if (item.getChecked() && item.getData() != null && item.getData() instanceof PeripheralComponent) {
				PeripheralComponent component = (PeripheralComponent) item.getData();
				if (component.getType() == EnumComponentType.PERIPHERAL) {
					component.getPinMap().values().stream()
					.flatMap(pin -> pin.getConfMap().values().stream())
					.map(config -> mergePinCfg.getPinfuncModelSetting().getcurrentSelectionItem(config).getKey())
					.filter(selectedItem -> !EnumAltType.NONE.equals(selectedItem.getType()))
					.flatMap(selectedItem -> selectedItem.getBindedComboItems().stream())
					.map(bindedItem -> bindedItem.getConfiguration().getParentComponent())
					.filter(bindedComponent -> bindedComponent.getType() == EnumComponentType.PORT)
					.forEach(retList::add);
				}
				retList.add(component);
			}
		}
		return new ArrayList<PeripheralComponent>(retList);
	}
	
	/**
	 * Returns the merge-side PinSettings of the checked comment leaves, in tree order.
	 */
	public List<PinSetting> getSelectedCommentSettings() {
		List<PinSetting> retList = new LinkedList<PinSetting>();
		if (commentItem == null) {
			return retList;
		}
		for (TreeItem item : commentItem.getItems()) {
			if (item.getChecked() && item.getData() != null && item.getData() instanceof PinSetting) {
				retList.add((PinSetting) item.getData());
			}
		}
		return retList;
	}
	
	/**
	 * Passing null turns this callback off.
	 */
	public void setComponentSelectionChangedListener(IComponentSelectedChange selectionChangedListener) {
		this.componentSelectionChangedListener = selectionChangedListener;
	}
	
	public void setComponentcheckChangedListener(IComponentCheckedChange checkChangedListener) {
		this.componentCheckChangedListener = checkChangedListener;
	}
	
	public void setCommentSelectionChangedListener(ICommentSelectedChange selectionChangedListener) {
		this.commentSelectionChangedListener = selectionChangedListener;
	}
	
	public void setCommentcheckChangedListener(ICommentCheckedChange checkChangedListener) {
		this.commentCheckChangedListener = checkChangedListener;
	}
	
	/**
	 * Called when a component leaf is selected without toggling its checkbox.
	 */
	public static interface IComponentSelectedChange {
		public void selectionChanged(Tree table, TreeItem item, PeripheralComponent component);
	}
	
	public static interface ICommentSelectedChange {
		public void selectionChanged(Tree table, TreeItem item, PinSetting pinSetting);
	}
	
	/**
	 * Called when a component leaf's checkbox is toggled.
	 */
	public static interface IComponentCheckedChange {
		public void checkChanged(Tree table, TreeItem item, PeripheralComponent component);
	}
	
	public static interface ICommentCheckedChange {
		public void checkChanged(Tree table, TreeItem item, PinSetting pinSetting);
	}
}
