/*
 * Holds the state a package view binds to: the pin allocator, a pin-id-to-model map that
 * subclasses fill, the category views, and observable properties for two colours and for the
 * active category and pin-label views. Listeners registered in the constructor push each new
 * active view into every pin model in the map. Search and clear change highlights through the
 * allocator. They then report the affected pin ids by posting PinHighlightEvent or PinUpdateEvent
 * to the PinConfigurator instance for that allocator.
 */
package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.StringMatcher;
import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.MarkLocation;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;
import com.velrator.tools.pinconfigurator.ui.event.PinHighlightEvent;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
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
 * パッケージ表示用ViewModel
 */
public class PackageViewModel {
	protected PinAllocator allocator;
	/**
	 * Keyed by pin id; it stays empty after this constructor until a subclass adds models.
	 */
	protected Map<String, AbstractPackagePinModel> pkgPinModels;
	protected CategoryViews categoryViews;

	private SimpleObjectProperty<Paint> deviceNumberColor;
	private SimpleObjectProperty<Paint> partNumberColor;
	private SimpleObjectProperty<CategoryViews.CategoryView> activeCategoryView;
	protected SimpleObjectProperty<PinLabelView> activePinLabelView;

	public PackageViewModel(ModelWrapper modelWrapper) {
		allocator = modelWrapper.getPinAllocator();
		deviceNumberColor = new SimpleObjectProperty<Paint>();
		partNumberColor = new SimpleObjectProperty<Paint>();
		pkgPinModels = new HashMap<String, AbstractPackagePinModel>();
		categoryViews = CategoryViews.getViews(modelWrapper);
		activeCategoryView = new SimpleObjectProperty<CategoryViews.CategoryView>(categoryViews.getDefaultView());
		// Only models already in the map when the value changes are updated; the listener does not
		// run for the initial value.
		activeCategoryView.addListener((observable, oldValue, newValue) -> {
			pkgPinModels.values().stream().forEach(pinModel -> pinModel.categoryViewProperty().set(newValue));
		});
		activePinLabelView = new SimpleObjectProperty<PinLabelView>(PinLabelView.getDefaultView());
		activePinLabelView.addListener((observable, oldValue, newValue) -> {
			pkgPinModels.values().stream().forEach(pinModel -> pinModel.pinLabelViewProperty().set(newValue));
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

	public AbstractPackagePinModel getPinModel(String pinNum) {
		// A null or unknown id gives null rather than an exception.
		if (pinNum == null || !pkgPinModels.containsKey(pinNum)) {
			return null;
		}
		return pkgPinModels.get(pinNum);
	}

	public Map<String, AbstractPackagePinModel> getPinModelMap() {
		return Collections.unmodifiableMap(pkgPinModels);
	}

	public CategoryViews getCategoryViews() {
		return categoryViews;
	}

	public SimpleObjectProperty<CategoryViews.CategoryView> activeCategoryViewProperty() {
		return activeCategoryView;
	}

	public SimpleObjectProperty<PinLabelView> activePinLabelViewProperty() {
		return activePinLabelView;
	}

	protected void updatePackage() {
		// Both colours are reset to GAINSBORO; subclasses call this after building their pin
		// models.
		partNumberColor.set(Color.GAINSBORO);
		deviceNumberColor.set(Color.GAINSBORO);
	}

	public boolean update(String pinNum) {
		// A null or unknown id returns false with no work done; otherwise that pin model refreshes
		// itself and true is returned.
		if (pinNum == null || !pkgPinModels.containsKey(pinNum)) {
			return false;
		}
		pkgPinModels.get(pinNum).updateAll();

		return true;
	}

	/**
	 * 一致するピンのハイライト処理を呼び出す
	 *
	 * @param funName フィルタ文字列
	 */
	public void searchtoHighlightPins(String funName) {
		if (funName == null) {
			return;
		}
		StringMatcher matcher = new StringMatcher(funName);
		// Earlier highlights are cleared first and their ids kept, so the posted event covers pins
		// losing as well as gaining highlight.
		Set<String> pinSet = new HashSet<>(allocator.clearHightlightedPins());

		// ピンのfunctionNameを、入力文字からmatcher.match()で判定しながら
		for (PinInfo pinInfo : allocator.getModelInfo().getPinInfoMap().values()) {
			// A pin with no functions is matched on its package label, and other pins on each
			// function name. A pin matching several names may be highlighted more than once, but
			// the set holds its id only once.
			if (pinInfo.getPinFuns().isEmpty()) {
				if (matcher.match(pinInfo.getPackageLbl())) {
					allocator.highlightPin(pinInfo.getId());
					pinSet.add(pinInfo.getId());
				}
			} else {
				for (FuncInfo funcInfo : pinInfo.getPinFuns()) {
					if (matcher.match(funcInfo.getName())) {
						allocator.highlightPin(pinInfo.getId());
						pinSet.add(pinInfo.getId());
					}
				}
			}
		}
		PinHighlightEvent.postEvent(PinConfigurator.getInstance(allocator), pinSet);
	}

	public void clearHightligtedPins() {
		// Clearing posts a PinUpdateEvent for the formerly highlighted pins rather than a
		// highlight event.
		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator),
				new HashSet<>(allocator.clearHightlightedPins()));
	}

	public PinAllocator getAllocator() {
		return allocator;
	}

	public void updateCategoryViews(ModelWrapper modelWrapper) {
		categoryViews = CategoryViews.getViews(modelWrapper);
		// Setting the new default view triggers the listener, which pushes it into every pin model
		// when it differs from the current view.
		activeCategoryView.set(categoryViews.getDefaultView());
		clearHightligtedPins();
	}

}
