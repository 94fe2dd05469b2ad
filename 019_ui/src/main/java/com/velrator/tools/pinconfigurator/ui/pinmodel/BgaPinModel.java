/*
 * Supplies BGA-specific coloring for a package pin in the JavaFX view. It overrides three update
 * hooks of AbstractPackagePinModel, each of which sets an observable color property from allocator
 * state and the current category view.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;

import javafx.scene.paint.Color;

public class BgaPinModel extends AbstractPackagePinModel {
    
    public BgaPinModel(PinAllocator allocator, String pinNum, String disPinNum, CategoryViews.CategoryView defaultView) {
        super(allocator, pinNum, disPinNum, defaultView);
    }
    
    @Override
    public void updatePinHighted() {
        Color color = UIPreferenceUtil.getColor("highlightedPin");
        // A pin counts as highlighted when the allocator marks it or the local isHighlighted flag
        // is set. Otherwise it falls back to a fixed web background color.
        if (allocator.isPinHighlighed(pinNum) || isHighlighted) {
            pinIsHighlightedProperty().set(color);
        } else {
            pinIsHighlightedProperty().set(Color.web("#f2eeee"));
        }
    }
    
    @Override
    public void updatePinColor() {
        // Read-only pins and pins with no allocated function both get NO_CATEGORY; only the
        // remaining pins use the base class coloring.
        if (!canEdit() || allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
                    pinColor.set(Color.web(NO_CATEGORY));
        } else {
            super.updatePinColor();
        }
        
    }
    
    @Override
    public void updatePinCategoryColor() {
        CategoryViews.Category category = categoryView.get().getCurrentCategory(pinNum);
        if (category == null) {
            // Without a category, editable pins show NOT_USED_COLOR and read-only pins show
            // READ_ONLY_COLOR.
            pinCategoryColor.set(canEdit() ?Color.web(NOT_USED_COLOR):Color.web(READ_ONLY_COLOR));
        } else {
            pinCategoryColor.set(UIPreferenceUtil.getColor(category.getColorId()));
        }
    }
}
