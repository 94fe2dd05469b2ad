/*
 * Narrows the colour and highlight rules of AbstractPackagePinModel and keeps its allocation, text
 * and symbolic-name handling as they are.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.ui.pinmodel.CategoryViews.Category;
import com.velrator.tools.pinconfigurator.ui.pinmodel.CategoryViews.CategoryView;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import javafx.scene.paint.Color;

public class BgaPinModel extends AbstractPackagePinModel {

	public BgaPinModel(final PinAllocator allocator, final String pinNum, final String disPinNum,
			CategoryView defaultView) {
		super(allocator, pinNum, disPinNum, defaultView);
	}

	@Override
	public void updatePinHighted() {
		Color highlightedPin = PreferenceUtil.getColor("highlightedPin");
		// The pin is highlighted when either the allocator marks it or the local flag set through
		// setIsHighlight is true.
		if ((allocator.isPinHighlighed(pinNum) || isHighlighted)) {
			pinIsHighlightedProperty().set(highlightedPin);
		} else {
			pinIsHighlightedProperty().set(Color.web("#f2eeee"));
		}
	}

	@Override
	public void updatePinColor() {

		// Pins that cannot be edited, or that have no allocated function, get the NO_CATEGORY
		// colour; only pins that hold a function go through the base class's status-based
		// colouring.
		if (!canEdit() || allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
			pinColor.set(Color.web(NO_CATEGORY));
		} else {
			super.updatePinColor();
		}
	}

	@Override
	public void updatePinCategoryColor() {
		Category category = categoryView.get().getCurrentCategory(pinNum);
		if (category == null) {
			// Without a category, this class separates read-only pins from unused ones, while the
			// base class uses NO_CATEGORY for both.
			if (!canEdit()) {
				pinCategoryColor.set(Color.web(READ_ONLY_COLOR));
			} else {
				pinCategoryColor.set(Color.web(NOT_USED_COLOR));
			}
		} else {
			pinCategoryColor.set(PreferenceUtil.getColor(category.getColorId()));
		}

	}
}
