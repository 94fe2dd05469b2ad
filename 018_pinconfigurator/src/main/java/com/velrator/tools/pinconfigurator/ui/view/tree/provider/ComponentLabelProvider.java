/*
 * Chooses the icon and the name for component nodes in the tree. A peripheral gets an error,
 * warning or tick image from the state of its pins' selections and its properties. A group node
 * takes its image from its children by calling getImage on each one recursively. All checks read
 * the current PinConfigurationSetting through the PinConfigurator for the shared FuncModelInfo.
 * The three images are loaded once from the plugin and compared with equals to pass results up the
 * hierarchy.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collection;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class ComponentLabelProvider extends LabelProvider {
	private FuncModelInfo funcModelInfo;
	private Image checkImage;
	private Image errorImage;
	private Image warningImage;

	public ComponentLabelProvider(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;

		checkImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/tick_small.png");
		errorImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/error.png");
		warningImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", "resources/ui/warn.png");
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof FuncComponents) {
			return getImageForComponents((FuncComponents) element);
		}else if(element instanceof PeripheralComponent) {

			PeripheralComponent target = (PeripheralComponent) element;
			// This is set when any configuration has a selection other than NONE. It only matters
			// after every error and warning check has passed.
			boolean hasOkSelected = false;

			PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
					.getPinConfigSet();
			PinfuncModelSetting funcModelSetting = funcConfigSetting.getFuncModelSetting();

			// Pin Conflictを検査する
			for (FuncPin pin : target.getPinMap().values()) {
				for(FuncConfiguration configuration : pin.getConfMap().values()) {
					Pair<FuncComboItem, FuncComboItemSetting> selection = funcModelSetting.getcurrentSelectionItem(configuration);
					boolean hasError = hasErrorRelateToPinConflict(funcConfigSetting, selection);

					//セキュア属性を持つピンに対して他のcoreのセキュア属性を持つピンに設定されていないかを検査
					if(funcModelInfo.checkNotSecure(selection.getKey()) && hasError) {
						return errorImage;
					}

					// NONE以外が選択されていれば設定済みとみなす
					if (((FuncComboItem) funcModelSetting.getcurrentSelectionItem(configuration).getKey()).getType() != EnumAltType.NONE) {
						hasOkSelected = true;
					}
				}
			}

			// Properties are checked in map order, and the first one with an error or a duplicated
			// identifier decides the image. A warning on an earlier property is returned even if a
			// later property has an error.
			for(FuncProperty property : target.getPropertyMap().values()) {
				FuncPropertySetting propSetting = funcModelSetting.getPropertySetting(property.getId());

				if(propSetting.isError()) {
					return errorImage;
				}else if(IdentifierValidator.isValueDuplicated(propSetting, funcConfigSetting)) {
					return warningImage;
				}
			}

			if (hasOkSelected) {
				return checkImage;
			}

		}

		// Without a tick, LabelProvider's default applies, and it gives no image.
		return super.getImage(element);
	}

	private boolean hasErrorRelateToPinConflict(PinConfigurationSetting funcConfigSetting,
			Pair<FuncComboItem, FuncComboItemSetting> selection) {
		// The selection is an error if its own setting is in error, if the selected item is a
		// reference port, or if any bound item is both selected and in error. The loop stops at
		// the first such bound item.
		boolean hasError = selection.getValue().isError();

		IPincfgRefSupport pincfgRefSupport = PinConfigurator.getInstance(funcModelInfo).getAdapter(IPincfgRefSupport.class);
		if(pincfgRefSupport.isRefPort(selection.getKey())) {
			hasError = true;
		}
		for(FuncComboItem item : selection.getKey().getBindedComboItems()) {
			if(funcConfigSetting.getComboItemSetting(item.getId()).isError()
				&& funcConfigSetting.getComboItemSetting(item.getId()).isSelected()) {
				hasError = true;
				break;
			}
		}
		return hasError;
	}

	private Image getImageForComponents(FuncComponents target) {
		boolean hasOkSelected = false;

		Collection<?> subComponents = target.getComponentMap().values();

		// Groups without components fall back to their children map, so those groups still
		// aggregate their children's state.
		if (subComponents.isEmpty()) {
			subComponents = target.getChildrenMap().values();
		}

		for (Object subComponent : subComponents) {
			Image image = getImage(subComponent);

			// The first child with an error or a warning decides at once, so a warning can win
			// over a later child's error. Ticks count only when no child has either.
			if (checkImage.equals(image)) {
				hasOkSelected = true;

			} else if (errorImage.equals(image) || warningImage.equals(image) ) {
				// check error first
				return image;
			}
		}

		if (hasOkSelected) {
			return checkImage;
		}

		// The result is null when no child is set or the group has no children.
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FuncComponents) {
			return ((FuncComponents) element).getName();

		} else if (element instanceof PeripheralComponent) {
			return ((PeripheralComponent) element).getName();
		}

		// Any element that is neither a group nor a peripheral throws, so the tree must hold only
		// these two kinds here.
		throw unknownElement(element);
	}

	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException("Unknown type of element in tree of type " + element.getClass().getName());
	}
}
