/*
 * Supplies the value column's text, foreground colour and status icon for the same tree rows. Each
 * call reads current selections and problem sets from the PinConfigurationSetting exposed by the
 * PinConfigurator instance for funcModelInfo, so every viewer refresh reflects the latest model
 * state. Icons follow a priority: error is checked before warning, and for pins warning comes
 * before secure, which comes before the check mark. When no rule applies, the default image is
 * returned.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinProblemHelper;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Set;

import javafx.util.Pair;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Supplies the value column: text, a dark yellow foreground for rows that cannot be edited, and one
 * status icon per row.
 */
public class ComponentValueLabelProvider extends ColumnLabelProvider {
	/**
	 * These four images are loaded once in the constructor and shared across all rows.
	 */
	private Image checkImage;
	private Image errorImage;
	private Image warningImage;
	private Image secureImage;
	/**
	 * Key for the PinConfigurator instance and the source of the editability and temporary-lock
	 * checks.
	 */
	private FuncModelInfo funcModelInfo;

	public ComponentValueLabelProvider(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;
		checkImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/tick_small.png");
		errorImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/error.png");
		warningImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/warn.png");
		secureImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/secure.png");
	}

	@Override
	public String getText(Object element) {
		String retStr = "";
		// Fetched on every call rather than cached, so the text follows edits made elsewhere in
		// the model.
		PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
				.getPinConfigSet();

		if (element instanceof FuncProperty) {
			FuncProperty prop = (FuncProperty) element;
			if (prop.isEditable()) {
				// Like the name column, a non-editable property gets empty text.
				retStr = funcConfigSetting.getPropertySetting(prop.getId()).getValue();
			}
		} else if (element instanceof FuncConfiguration) {
			FuncConfiguration configuration = (FuncConfiguration) element;
			retStr = funcConfigSetting.getFuncModelSetting().getcurrentSelectionDisplay(configuration);
		} else if (element instanceof FuncPin) {
			FuncPin pin = (FuncPin) element;
			// A pin shows the display text of the current selection of its own configuration,
			// found under the pin's id in its configuration map.
			FuncConfiguration pinConfiguration = pin.getConfMap().get(pin.getId());
			retStr = funcConfigSetting.getFuncModelSetting().getcurrentSelectionDisplay(pinConfiguration);
		} else if (element instanceof String) {
			// A String row shows the string itself, while the name column labels the same row
			// "Module name".
			retStr = element.toString();
		} else if (element instanceof Pair<?, ?>) {
			// Only the Pair's value is shown; its key is not used here.
			Pair<?, String> pair = (Pair<?, String>) element;
			retStr = pair.getValue();
		}
		return retStr;
	}

	@Override
	public Color getForeground(Object element) {
		// getSystemColor returns a shared system colour, so the returned Color needs no disposal
		// by this provider.
		Display display = Display.getCurrent();
		if (element instanceof FuncConfiguration) {
			FuncConfiguration configuration = (FuncConfiguration) element;
			// A configuration is dark yellow when it is not editable or is temporarily locked. A pin
			// is dark yellow only when it is not editable. Returning null keeps the viewer's default
			// color.
			return funcModelInfo.judgeEditableConfiguration(configuration)
					&& !funcModelInfo.isConfigurationtTempLocked(configuration) ? null
							: display.getSystemColor(SWT.COLOR_DARK_YELLOW);
		} else if (element instanceof FuncPin) {
			FuncPin pin = (FuncPin) element;
			FuncConfiguration configuration = pin.getConfMap().get(pin.getId());

			return funcModelInfo.judgeEditableConfiguration(configuration) ? null
					: display.getSystemColor(SWT.COLOR_DARK_YELLOW);
		}
		// Any other element type keeps the viewer's default colour.
		return null;
	}

	@Override
	public Image getImage(Object element) {
		// Read afresh on every call, as in getText.
		PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
				.getPinConfigSet();
		PinfuncModelSetting funModelSetting = funcConfigSetting.getFuncModelSetting();

		if (element instanceof FuncConfiguration) {
			FuncConfiguration config = (FuncConfiguration) element;
			// Only configurations whose id ends in ".mode" are checked. For each pin of the parent
			// component, the current selection of the pin's own configuration is taken, pins with
			// no selection are skipped, and the result is true if any selected item's setting
			// carries INCORRECT_SETTING or UNCONNECTED_SETTING; anyMatch stops at the first such
			// pin.
			boolean hasOpModeProblem = config.getId().endsWith(".mode")
					&& config.getParentComponent().getPinMap().values().stream()
							.map(pin -> pin.getConfMap().get(pin.getId()))
							.map(conf -> funModelSetting.getcurrentSelectionItem(conf)).filter(item -> item != null)
							.map(item -> item.getKey()).anyMatch(item -> {
								Set<EnumErrorType> problems = funcConfigSetting.getComboItemSetting(item.getId())
										.getPinProblems();
								if (problems.contains(EnumErrorType.INCORRECT_SETTING)
										|| problems.contains(EnumErrorType.UNCONNECTED_SETTING)) {
									return true;
								}
								return false;
							});

			FuncComboItemSetting selectedSetting = funModelSetting.getcurrentSelectionItem(config).getValue();
			// A function conflict on this configuration's own selected item also yields the error
			// icon; either problem alone is enough.
			boolean hasFunConlict = selectedSetting.getPinProblems().contains(EnumErrorType.FUN_CONFLICT);

			if (hasOpModeProblem || hasFunConlict) {
				return errorImage;
			}

			// A warning is possible only for GENERIC configurations whose parent component
			// PinSecureUtil reports as assigned a secure setting, and then only when the secure
			// generic configuration has changed. Otherwise the default image is used.
			boolean isGenericConfig = (config.getConfigurationType() == EnumConfigurationType.GENERIC);
			boolean shouldShowGenericProb = isGenericConfig && PinSecureUtil.isPortAssignedSecureSetting(funcModelInfo,
					funModelSetting, config.getParentComponent().getId());

			if (shouldShowGenericProb) {
				if (PinSecureUtil.isSecureGenericConfigChanged(funModelSetting, config)) {
					return warningImage;
				}
			}
		} else if (element instanceof FuncPin) {
			FuncPin pin = (FuncPin) element;
			FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
			// The selection is a pair whose key is the selected item; a pin with no selection gets
			// the default image.
			FuncComboItem selectedItem = funModelSetting.getcurrentSelectionItem(configuration) == null ? null
					: funModelSetting.getcurrentSelectionItem(configuration).getKey();

			if (selectedItem == null) {
				return super.getImage(element);
			}

			FuncComboItemSetting selectedSetting = funcConfigSetting.getComboItemSetting(selectedItem.getId());
			PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);
			PinAllocator pinAllocator = pinConfigurator.getAllocator();
			ProjectInfo projectInfo = pinAllocator.getModelInfo().getProjectInfo();
			// A missing ProjectInfo is treated as a project without TrustZone.
			boolean isTrustZoneProject = projectInfo == null ? false
					: pinConfigurator.getAllocator().getModelInfo().getProjectInfo().isTrustZoneProject();
			boolean hasErrorIcon = PinProblemHelper.hasErrorIcon(funcModelInfo, isTrustZoneProject,
					configuration);
			if (hasErrorIcon) {
				return errorImage;
			}

			// Any problem left on the selected item's setting gives a warning, since error cases
			// have already returned.
			if (!selectedSetting.getPinProblems().isEmpty()) {
				return warningImage;
			}

			boolean isPortComponent = EnumComponentType.PORT.equals(selectedItem.getConfiguration().getComponentType());
			String itemId = selectedItem.getId();

			// The secure icon here is limited to items whose configuration is not of PORT
			// component type; the name column's secure icon covers port pins instead.
			if (!isPortComponent && PinSecureUtil.isFuncIdSecured(itemId, pinAllocator)) {
				return secureImage;
			}

			// A problem-free selection whose alternate type is NONE gets the default image rather
			// than the check mark.
			if (selectedItem.getType() != EnumAltType.NONE) {
				return checkImage;
			}
		} else if (element instanceof FuncProperty) {
			FuncProperty funProp = (FuncProperty) element;
			FuncPropertySetting setting = funcConfigSetting.getPropertySetting(funProp.getId());
			// The property's error flag outranks a duplicated value; IdentifierValidator compares
			// the setting against all settings in funcConfigSetting.
			if (setting.isError()) {
				return errorImage;
			} else if (IdentifierValidator.isValueDuplicated(setting, funcConfigSetting)) {
				return warningImage;
			}
		}
		return super.getImage(element);
	}
}
