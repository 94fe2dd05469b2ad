/*
 * Gives access to one pin configurator's package details and category views: the constructor looks
 * up the configurator and its model wrapper once, and every later lookup reuses them.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinmodel.CategoryViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackageManager {

	private PinConfigurator pincfg;
	private ModelWrapper modelWrapper;

	public PackageManager(Object key, String cfgName) {
		this.pincfg = PinManagerHelper.validatePinConfigurator(key, cfgName);
		this.modelWrapper = pincfg.getModelWrapper();
	}

	public PinRecordFactory.PackageDetails getPackageDetails() {
		return PinRecordFactory.createPackageDetails(pincfg.getAllocator());
	}

	public List<String> getCategoryViews() {
		List<String> categoryViews = new ArrayList<>();
		CategoryViews.getViews(modelWrapper).forEach(m -> categoryViews.add(m.getName()));
		return categoryViews;
	}

	/**
	 * The name is compared with each view's slug, not with the raw names that getCategoryViews
	 * lists; the loop does not stop early, so if several views share a slug the last one wins.
	 */
	public PinRecordFactory.CategoryViewDetails getCategoryView(String name) {
		CategoryViews.CategoryView result = null;
		for (CategoryViews.CategoryView model : CategoryViews.getViews(modelWrapper)) {
			if (slugify(model.getName()).equals(name)) {
				result = model;
			}
		}
		if (result == null) {
			throw new IllegalArgumentException("Incorrect category view name");
		}
		return PinRecordFactory.createCategoryViewDetails(pincfg, result);
	}

	private String slugify(String str) {
		// Example: " I2C Pins " lowercases to " i2c pins ", each run of other characters becomes
		// one hyphen giving "-i2c-pins-", then the edge hyphens are stripped, leaving "i2c-pins".
		return str.toLowerCase(Locale.ENGLISH)
				.replaceAll("[^a-z0-9]+", "-")
				.replaceAll("(^-|-$)", "");
	}
}
