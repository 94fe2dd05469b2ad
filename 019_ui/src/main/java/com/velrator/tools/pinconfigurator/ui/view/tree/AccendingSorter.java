package com.velrator.tools.pinconfigurator.ui.view.tree;

import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;

import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorter that orders tree elements by category: component groups, then components, then the rest.
 */
public class AccendingSorter extends ViewerComparator {

    /**
     * Lower categories sort first, so groups come before components. Within a category,
     * ViewerComparator orders elements by label.
     */
    @Override
    public int category(Object element) {
        if (element instanceof FuncComponents) {
            return 1;
        } else if (element instanceof PeripheralComponent) {
            return 2;
        } else {
            return 3;
        }
    }
}
