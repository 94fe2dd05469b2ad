/*
 * Supplies QFP-specific behavior for a package pin in the JavaFX view: the pin name shows the
 * symbolic name, the default label is the assigned function, and highlight and category colors
 * follow QFP rules. In the pin-status category view, updatePinCategoryColor first applies the
 * category color. It then lets updateCategoryColor replace that color with a conflict, warning,
 * used or not-used color taken from the pin's PinSetting. Name highlighting is separate state, set
 * through setNameIsHighlight, which stores the flag and at once pushes the matching font weight.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

public class QfpPinModel extends AbstractPackagePinModel {

    
    public QfpPinModel(PinAllocator allocator, String pinNum, String disPinNum, CategoryViews.CategoryView defaultView) {
        super(allocator, pinNum, disPinNum, defaultView);
    }
    
    @Override
    protected void updatePinName() {
        // Shows the symbolic name rather than the raw pin number.
        pinName.set(getSymbolicName(pinNum));
    }
    
    @Override
    protected PinLabelView getDefaultView() {
        return PinLabelView.ASSIGNED_FUNCTION;
    }

    @Override
    public void updatePinHighted() {
        Color color = UIPreferenceUtil.getColor("highlightedPin");
        if (allocator.isPinHighlighed(pinNum) || isHighlighted) {
            pinIsHighlightedProperty().set(color);
        } else {
            // The color of an unhighlighted pin follows the theme: white in dark mode, black
            // otherwise.
            if (PackageViewWrapper.isDarkModeOn()) {
                pinIsHighlightedProperty().set(Color.WHITE);
            } else {
                pinIsHighlightedProperty().set(Color.BLACK);
            }
        }
    }
    
    @Override
    public void updatePinCategoryColor() {
        CategoryViews.Category category = categoryView.get().getCurrentCategory(pinNum);
        if (category == null) {
            // READ_ONLY_COLOR is used for uncategorized pins only in the pin-status view; in every
            // other view they get NO_CATEGORY, even when read-only.
            if (!canEdit() && categoryView.get().getName().equals(Messages.Top_Category_PinStatus)) {
                pinCategoryColor.set(Color.web(READ_ONLY_COLOR));
            } else {
                pinCategoryColor.set(Color.web(NO_CATEGORY));
            }
        } else {
            pinCategoryColor.set(UIPreferenceUtil.getColor(category.getColorId()));
            // Only pins with at least one allocated function, shown in the pin-status view, are
            // recolored by status; the rest keep the category's preference color.
            if (categoryView.get().getName().equals(Messages.Top_Category_PinStatus)
                    && !allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
                updateCategoryColor();
            }
        }
    }
    
    public void setNameIsHighlight(boolean isHighlightedName) {
        // Setting the flag and refreshing the font weight together keeps the property in step with
        // the field.
        this.isHighlightedName = isHighlightedName;
        updateNameHighlighted();
    }
    
    public void updateNameHighlighted() {
        if (isHighlightedName) {
            nameIsHighlightedProperty().set(FontWeight.BOLD);
        } else {
            nameIsHighlightedProperty().set(FontWeight.NORMAL);
        }
    }
    
    private void updateCategoryColor() {
        if (canEdit()) {
            PinSetting pinSet = allocator.getPinSetting(pinNum);
            if (pinSet != null) {
                Color color = null;
                boolean isWarningStatus = (pinSet.getStatus() > PinStatus.OK_MAX.value()) 
                        && (pinSet.getStatus() <= PinStatus.WARN_MAX.value())
                        || hasSecureWarning();
                boolean hasSecureError = hasSecureError();
                
                // Conflict outranks warning, which outranks used. A problem-free pin whose
                // function text is empty falls through to NOT_USED_COLOR.
                if ((pinSet.getStatus() > PinStatus.WARN_MAX.value()) || hasSecureError) {
                    color = UIPreferenceUtil.getColor("conflictPin");
                } else if (isWarningStatus) {
                    color = UIPreferenceUtil.getColor("warningPin");
                } else {
                    if (!pinFunc.getValue().isEmpty()) {
                        color = UIPreferenceUtil.getColor("usedPin");
                    }
                }
                if (color != null) {
                    pinCategoryColor.set(color);
                }else {
                    pinCategoryColor.set(Color.web(NOT_USED_COLOR));
                }
            } else {
                pinCategoryColor.set(Color.web(NOT_USED_COLOR));
            }
        }else{
            // Read-only pins get READ_ONLY_COLOR here, whatever their status.
            pinCategoryColor.set(Color.web(READ_ONLY_COLOR));
        }
    }
}
