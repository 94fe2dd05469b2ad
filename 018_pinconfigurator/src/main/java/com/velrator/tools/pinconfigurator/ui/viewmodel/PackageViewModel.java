package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.StringMatcher;
import com.velrator.tools.pinconfigurator.event.PinHighlightEvent;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.MarkLocation;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinLabelView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * View model for a package drawing: holds pin models keyed by pin number and pushes the active
 * category and label views to every one of them.
 */
public class PackageViewModel {

  /** Allocator */
  protected PinAllocator allocator;

  /** Pin models */
  protected Map<String, AbstractPackagePinModel> pkgPinModels;

  /** Category views */
  protected CategoryViews categoryViews;

  /**
   * Colours for the device and part number labels; updatePackage sets both.
   */
  private SimpleObjectProperty<Paint> deviceNumberColor;

  private SimpleObjectProperty<Paint> partNumberColor;

  /** Observable active category view */
  private SimpleObjectProperty<CategoryViews.CategoryView> activeCategoryView;

  /** Observable active pin label view */
  protected SimpleObjectProperty<PinLabelView> activePinLabelView;

  public PackageViewModel(final ModelWrapper modelWrapper) {
    this.allocator = modelWrapper.getPinAllocator();
    this.deviceNumberColor = new SimpleObjectProperty<Paint>();
    this.partNumberColor = new SimpleObjectProperty<Paint>();
    this.pkgPinModels = new HashMap<String, AbstractPackagePinModel>();
    this.categoryViews = CategoryViews.getViews(modelWrapper);
    this.activeCategoryView = new SimpleObjectProperty<CategoryViews.CategoryView>(categoryViews.getDefaultView());
    // Only models already in the map are updated; models created later must be given the current
    // view themselves.
    this.activeCategoryView.addListener((observable, oldVal, newVal) -> {
      pkgPinModels.values().forEach(pinModel -> pinModel.categoryViewProperty().set(newVal));
    });
    this.activePinLabelView = new SimpleObjectProperty<PinLabelView>(PinLabelView.getDefaultView());
    // Subclasses that replace this property must register an equivalent listener on the new one,
    // or label view changes stop reaching the pins.
    this.activePinLabelView.addListener((observable, oldVal, newVal) -> {
      pkgPinModels.values().forEach(pinModel -> pinModel.pinLabelViewProperty().set(newVal));
    });
  }

  public SimpleObjectProperty<Paint> deviceNumberColorProperty() {
    return deviceNumberColor;
  }

  public SimpleObjectProperty<Paint> partNumberColorProperty() {
    return partNumberColor;
  }

  public AbstractDeviceInfo getDeviceInfo() {
    return allocator.getModelInfo().getDeviceInfo();
  }

  public MarkLocation getMarkerLayout() {
    return getDeviceInfo().getMarkLocate();
  }

  /**
   * Get pin model
   */
  public AbstractPackagePinModel getPinModel(final String pinNum) {
    // Returns null for a null or unknown pin number.
    if (pinNum != null && pkgPinModels.containsKey(pinNum)) {
      return this.pkgPinModels.get(pinNum);
    }
    return null;
  }

  public Map<String, AbstractPackagePinModel> getPinModelMap() {
    // Read-only view of the live map; later additions are still visible through it.
    return Collections.unmodifiableMap(pkgPinModels);
  }

  /**
   * Get category views
   */
  public CategoryViews getCategoryViews() {
    return this.categoryViews;
  }

  /**
   * Get active category view
   */
  public SimpleObjectProperty<CategoryViews.CategoryView> activeCategoryViewProperty() {
    return this.activeCategoryView;
  }

  /**
   * Get active pin label view
   */
  public SimpleObjectProperty<PinLabelView> activePinLabelViewProperty() {
    return this.activePinLabelView;
  }

  protected void updatePackage() {
    partNumberColor.set(Color.GAINSBORO);
    deviceNumberColor.set(Color.GAINSBORO);
  }

  /**
   * Update pin model status (function name, pin weight, pin color, ...)
   *
   * @param pinNum the pin number
   * @return true if a pin model was updated
   */
  public boolean update(final String pinNum) {
    if (pinNum == null) {
      return false;
    }
    if (pkgPinModels.containsKey(pinNum)) {
      pkgPinModels.get(pinNum).updateAll();
      return true;
    }
    return false;
  }

  /**
   * This methods searches for pins matching with the given string,
   * it searches the pin functions, or the package label of pins without functions.
   * It clears the previous highlighting, highlights the matching pins
   * and posts a highlight event for them.
   * @param funName the text to search for
   */
  public void searchtoHighlightPins(final String funName) {

    if (funName == null) {
      return;
    }

    final StringMatcher matcher = new StringMatcher(funName);

    // Previously highlighted pins are included so that the event also updates them
    final Set<String> pinSet = new HashSet<>(allocator.clearHightlightedPins());

    // Pins without functions are matched on their package label; pins with functions are matched
    // on function names only.
    for(final PinInfo pinInfo : allocator.getModelInfo().getPinInfoMap().values()) {

      if (pinInfo.getPinFuns().isEmpty()) {
        if(matcher.match(pinInfo.getPackageLbl())) {
          allocator.highlightPin(pinInfo.getId());
          pinSet.add(pinInfo.getId());
        }
      } else {
        for (final FuncInfo funcInfo : pinInfo.getPinFuns()) {
          // Several matching functions highlight the same pin again, but the set keeps one entry.
          if (matcher.match(funcInfo.getName())) {
            allocator.highlightPin(pinInfo.getId());
            pinSet.add(pinInfo.getId());
          }
        }
      }
    }

    // Trigger event
    PinHighlightEvent.postEvent(PinConfigurator.getInstance(allocator), pinSet);

  }

  /**
   * Clears the highlighting of pins in schematic view
   * package view using event
   */
  public void clearHightligtedPins() {
    // The cleared pins are passed on so that views can redraw them unhighlighted.
    PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), new HashSet<>(allocator.clearHightlightedPins()));
  }

  /**
   * Get Allocator
   *
   * @return the pin allocator
   */
  public PinAllocator getAllocator() {
    return allocator;
  }

  /**
   * Update the Category View from the given model
   * @param modelWrapper the model wrapper
   */
  public void updateCategoryViews(final ModelWrapper modelWrapper) {
    // Order matters: the new default view is taken from the new views, and setting it notifies the
    // pin models only if it differs from the current one.
    this.categoryViews = CategoryViews.getViews(modelWrapper);
    this.activeCategoryView.set(categoryViews.getDefaultView());
    this.clearHightligtedPins();
  }

}
