/*
 * Supplies the QFP-package behaviour for a pin model whose JavaFX properties (pin name, highlight
 * colour, category fill colour, name font weight) and state are held by the base class. Each
 * update method recomputes one of these properties from the allocator and the current category
 * view. Colours come from the preference store through PreferenceUtil, under the keys whose
 * defaults PinCfgPreferenceInitializer sets, plus a few fixed web colours.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.PinStatus;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

/**
 * Pin model of a QFP package.
 * 
 */
public class QfpPinModel extends AbstractPackagePinModel {

    /**
     * The constructor
     * 
     * @param allocator Allocator
     * @param pinNum Pin number 
     * @param disPinNum Display pin number
     * @param defaultView Default View
     */
    public QfpPinModel(PinAllocator allocator, String pinNum, String disPinNum, CategoryViews.CategoryView defaultView) {
        super(allocator, pinNum, disPinNum, defaultView);
    }

    @Override
    protected void updatePinName() {
        pinName.set(getSymbolicName(pinNum));
    }

    @Override
    protected PinLabelView getDefaultView() {
        return PinLabelView.ASSIGNED_FUNCTION;
    }

    @Override
    public void updatePinHighted() {
        Color color = PreferenceUtil.getColor("highlightedPin"); //$NON-NLS-1$
        // A pin is drawn in the preference colour if either the allocator or this model's own flag
        // marks it as highlighted; otherwise the property is reset to black.
        if(allocator.isPinHighlighed(pinNum) || isHighlighted) {
            pinIsHighlightedProperty().set(color);
        } else {
            pinIsHighlightedProperty().set(Color.BLACK);
        }
    }
    
    @Override
    public void updatePinCategoryColor() {
        CategoryViews.Category category = ((CategoryViews.CategoryView) categoryView.get()).getCurrentCategory(pinNum);
        // No category applies to this pin in the current view. A non-editable pin in the
        // pin-status view gets the light blue, which matches the "nonEditable" default; any other
        // pin gets light grey.
        if (category == null) {
            if (!canEdit() && ((CategoryViews.CategoryView) categoryView.get()).getName().equals(Messages.Top_Category_PinStatus)) {
                pinCategoryColor.set(Color.web("#c1d8e6")); //$NON-NLS-1$
            } else {
                pinCategoryColor.set(Color.web("#f2f2f2")); //$NON-NLS-1$
            }
        } else {
            pinCategoryColor.set(PreferenceUtil.getColor(category.getColorId()));
            // In the pin-status view, a pin with allocated functions has its category colour
            // replaced by the status-based colour.
            if (((CategoryViews.CategoryView) categoryView.get()).getName().equals(Messages.Top_Category_PinStatus) && !allocator.getAllocatedFuncIds(pinNum).isEmpty()) {
                updateCategoryColor();
            } 
        }
    }
    
    public void setNameIsHighlight(boolean isHighlightedName) {
        this.isHighlightedName = isHighlightedName;
        // The font weight property is refreshed on every set, so the flag and the displayed weight
        // stay in step.
        updaNametePinHighted();
    }
    
    public void updaNametePinHighted() {
        if(isHighlightedName) {
            nameIsHighlightedProperty().set(FontWeight.BOLD);
        } else {
            nameIsHighlightedProperty().set(FontWeight.NORMAL);
        }
    }
    
    private void updateCategoryColor() {
        if (canEdit()) {
            PinSetting pinSet = this.allocator.getPinSetting(pinNum);
            if(pinSet != null) {
                Color color = null;
                // A status above WARN_MAX counts as a conflict unless the pin is secured. A status
                // in the range from just above OK_MAX up to WARN_MAX counts as a warning. Any
                // lower status gets the used colour only when a function name is shown.
                if (pinSet.getStatus() > PinStatus.WARN_MAX.value() && !isSecured()) {
                    color = PreferenceUtil.getColor("conflictPin"); //$NON-NLS-1$
                } else if (pinSet.getStatus() > PinStatus.OK_MAX.value() && pinSet.getStatus() <= PinStatus.WARN_MAX.value()) {
                    color = PreferenceUtil.getColor("warningPin"); //$NON-NLS-1$
                } else {
                    if (!pinFunc.getValue().isEmpty()) {
                        color = PreferenceUtil.getColor("usedPin"); //$NON-NLS-1$
                    }
                }
                if (color != null) {
                    pinCategoryColor.set(color);
                    return;
                }
            }
            // Reached when the pin has no setting, or when no status colour applied.
            pinCategoryColor.set(Color.web("#8ab6d0")); //$NON-NLS-1$
        } else {
            pinCategoryColor.set(Color.web("#c1d8e6")); //$NON-NLS-1$
        }
    }
}
