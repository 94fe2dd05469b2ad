/*
 * Feeds the component tree. getChildren picks an element's children by its type, and both
 * getElements and hasChildren delegate to it. A FuncModelInfo yields its model map values. A
 * FuncComponents group yields its child groups, or its components when it has no child groups.
 * Collections and arrays are expanded as they stand, and a linked FuncPin yields the combo items
 * bound to its current selection. Any other element has no children.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

public class ComponentContentProvider implements ITreeContentProvider {
	private FuncModelInfo funcModelInfo;
	/**
	 * A zero-length array has no slots to write, so one static instance serves as the leaf result
	 * for every provider.
	 */
	private static Object[] emptyArray = new Object[0];

	protected TreeViewer viewer;

	public ComponentContentProvider(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] retArray;
		retArray = emptyArray;
		if (parentElement instanceof FuncModelInfo) {
			retArray = ((FuncModelInfo) parentElement).getModelMap().values().toArray();
		} else if (parentElement instanceof FuncComponents) {
			FuncComponents comps = (FuncComponents) parentElement;
			// Child groups take precedence over components; when both maps are empty, the group is
			// a leaf.
			if (!comps.getChildrenMap().isEmpty()) {
				retArray = comps.getChildrenMap().values().toArray();
			} else if (!comps.getComponentMap().isEmpty()) {
				retArray = comps.getComponentMap().values().toArray();
			}
		} else if (parentElement instanceof Collection) {
			Collection<?> pins = (Collection<?>) parentElement;
			retArray = pins.toArray();
		} else if (parentElement instanceof Object[]) {
			// The array itself is returned as the children, with no copy made.
			retArray = (Object[]) parentElement;
		} else if (parentElement instanceof FuncPin) {
			FuncPin pin = (FuncPin) parentElement;
			FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
			PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
					.getPinConfigSet();
			PinfuncModelSetting funcModelSetting = funcConfigSetting.getFuncModelSetting(); 

			// A pin with no current selection is a leaf.
			if (funcModelSetting.getcurrentSelectionItem(configuration)!= null) {
				FuncComboItem selectedItem = funcModelSetting.getcurrentSelectionItem(configuration).getKey();
				// A pin counts as linked when its selection is bound to more than one item and
				// none of them is a FuncSharedComboItem. For example, two plain bound items become
				// two children, while one item or any shared item leaves the pin a leaf.
				// ComponentLinkLabelProvider.getText applies the same rule.
				if (selectedItem.getBindedComboItems().size() > 1 && selectedItem.getBindedComboItems().stream().noneMatch(FuncSharedComboItem.class::isInstance)) {
					// A linked pin shows the combo items bound to its selection as children.
					return selectedItem.getBindedComboItems().toArray();
				}
			}

		}
		return retArray;
	}

	@Override
	public Object getParent(Object element) {
		// Returns null for every element, so the viewer cannot find an element's parent through
		// this provider.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Computes the full child array on each call, including the settings lookup for pins.
		if (getChildren(element).length > 0)
			return true;
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input is treated like any parent, so the top-level rows are its children; for
		// example, a FuncModelInfo input shows its model map values.
		return getChildren(inputElement);
	}
}
