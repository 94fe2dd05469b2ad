/*
 * Names component groups and peripheral components, and marks them with a check, error or warning
 * image taken from the current pin configuration settings. For a PeripheralComponent, the checks
 * run in order: pin selections, then component-level configurations with a function conflict, then
 * property errors and duplicated identifiers, and the first hit decides the image. A
 * FuncComponents group recurses through getImage over its members and takes the first error or
 * warning it meets, or a check if any member had one. The three images are loaded once, in the
 * constructor.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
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
import com.velrator.tools.pinconfigurator.util.EnumErrorType;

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
		// getImageForComponents compares the images it gets back against these fields with equals,
		// so members must be marked with these same images.
		checkImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/tick_small.png");
		errorImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/error.png");
		warningImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/warn.png");
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof FuncComponents) {
			FuncComponents components = (FuncComponents) element;
			return getImageForComponents(components);
		}else if (element instanceof PeripheralComponent) {
			PeripheralComponent component = (PeripheralComponent) element;
			boolean hasOkSelected = false;
			PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
					.getPinConfigSet();
			PinfuncModelSetting funcModelSetting = funcConfigSetting.getFuncModelSetting();
			PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);
			ProjectInfo projectInfo= pinConfigurator.getAllocator().getModelInfo().getProjectInfo();
			// Missing project info is treated as a non-TrustZone project.
			boolean isTrustZoneProject = projectInfo != null && pinConfigurator.getAllocator().getModelInfo()
					.getProjectInfo().isTrustZoneProject();
			for (FuncPin pin : component.getPinMap().values()) {
				for (FuncConfiguration configuration : pin.getConfMap().values()) {
					Pair<FuncComboItem, FuncComboItemSetting> selection = funcModelSetting
							.getcurrentSelectionItem(configuration);
					// The first pin selection with a counted problem ends the search. It gives the
					// error image in a TrustZone project, or when any problem other than a
					// modified secure pin is present. A non-TrustZone project whose only problem
					// is SECURE_PIN_IS_MODIFIED gets the warning image instead.
					boolean hasError = hasErrorRelateToPinConflict(funcConfigSetting, selection);
					if (hasError) {
						if (isTrustZoneProject || !hasOnlyErrorRelateToSecurePin(selection)) {
							return errorImage;
						} else {
							return warningImage;
						}
					}

					// A selection whose type is not NONE makes a check possible, but the check is
					// used only if no later error or warning is found.
					if (selection.getKey().getType() != EnumAltType.NONE) {
						hasOkSelected = true;
					}
				}
			}
			for (FuncConfiguration config : component.getConfigMap().values()) {
				
				Pair<FuncComboItem, FuncComboItemSetting> selection = funcModelSetting.getcurrentSelectionItem(config);
				
				// Only configurations whose own setting lists FUN_CONFLICT are examined. Since
				// FUN_CONFLICT is not SECURE_PIN_NOT_USED_BY_DRIVERS, the conflict check then
				// reports an error, so any function conflict here gives the error image.
				if(selection.getValue().getPinProblems().contains(EnumErrorType.FUN_CONFLICT)) {
					boolean hasError = hasErrorRelateToPinConflict(funcConfigSetting, selection);
					if(hasError) {
						return  errorImage;
					}
				}
			}
			// Properties are checked one at a time. A warning for a duplicated value on an earlier
			// property is returned before an error on a later property is reached.
			for (FuncProperty property : component.getPropertyMap().values()) {
				FuncPropertySetting propSetting = funcModelSetting.getPropertySetting(property.getId());
				if (propSetting.isError())
					return errorImage;
				if(IdentifierValidator.isValueDuplicated(propSetting, funcConfigSetting))
					return warningImage;
			}
			// Without any non-NONE pin selection, the method falls through to the LabelProvider
			// default.
			if (hasOkSelected)
				return checkImage;
		}

		return super.getImage(element);
	}

	/**
	 * True only when the problem list holds exactly one entry and that entry is
	 * SECURE_PIN_IS_MODIFIED. For example, [SECURE_PIN_IS_MODIFIED, FUN_CONFLICT] gives false.
	 */
	private boolean hasOnlyErrorRelateToSecurePin(Pair<FuncComboItem, FuncComboItemSetting> selection) {
		boolean hasSecurePinChangedError = selection.getValue().getPinProblems().stream()
		.anyMatch(problem -> problem == EnumErrorType.SECURE_PIN_IS_MODIFIED);
		
		if (hasSecurePinChangedError && selection.getValue().getPinProblems().size() == 1){
			return true;
		}

		return false;
	}
	
	/**
	 * Every problem except SECURE_PIN_NOT_USED_BY_DRIVERS counts, so a list holding only that
	 * problem means no error. A bound combo item counts only if it is itself selected and has a
	 * counted problem; the loop stops at the first such item.
	 */
	private boolean hasErrorRelateToPinConflict(PinConfigurationSetting funcConfigSetting,
			Pair<FuncComboItem, FuncComboItemSetting> selection) {
		boolean hasError = selection.getValue().getPinProblems().stream()
				.anyMatch(problem -> problem != EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS);
		for (FuncComboItem item : selection.getKey().getBindedComboItems()) {
			if (funcConfigSetting.getComboItemSetting(item.getId()).getPinProblems().stream()
					.anyMatch(problem -> problem != EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS)
					&& funcConfigSetting.getComboItemSetting(item.getId()).isSelected()) {
				hasError = true;
				break;
			}

		}
		return hasError;
	}

	/**
	 * Uses the component map, or the children map when that is empty. Calling getImage on each
	 * member lets nested groups resolve recursively.
	 */
	private Image getImageForComponents(FuncComponents components) {
		boolean hasOkSelected = false;
		Collection<?> subComponents = components.getComponentMap().values();
		if (subComponents.isEmpty()) {
			subComponents = components.getChildrenMap().values();
		}
		for (Object subComponent : subComponents) {
			Image image = this.getImage(subComponent);
			// Members are visited in map order and the first error or warning is returned, so a
			// warning member met first wins over a later error member.
			if (checkImage.equals(image)) {
				hasOkSelected = true;
			} else if (errorImage.equals(image) || warningImage.equals(image)) {
				return image;
			}
		}
		if (hasOkSelected) {
			return checkImage;
		}
		// A group with no marked members gets no image.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof FuncComponents) {
			return ((FuncComponents) element).getName();
		} else if (element instanceof PeripheralComponent) {
			return ((PeripheralComponent) element).getName();
		} else {
			// Any other element type throws, so this provider can label only trees made of groups
			// and peripheral components.
			throw unknownElement(element);
		}

	}


	protected RuntimeException unknownElement(Object element) {
		// A null element would fail with a NullPointerException from getClass before this
		// exception could be built.
		return new RuntimeException("Unknown type of element in tree of type " + element.getClass().getName()); //$NON-NLS-1$
	}


}
