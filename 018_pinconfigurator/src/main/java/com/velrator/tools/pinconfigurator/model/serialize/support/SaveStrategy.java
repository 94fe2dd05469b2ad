package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.ref.RefSaveStrategy;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractSaveStrategy;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class for saving the setting data into configuration file
 * 
 *
 */
@SuppressWarnings("restriction")
public class SaveStrategy extends AbstractSaveStrategy<ModelWrapper> {

	/**
	 * Save custom format
	 * 
	 * @param modelWrapper object to be saved
	 * @param node         object of saving file
	 */

	@Override
	public void save(ModelWrapper modelWrapper, Node node) {
		// The node must be an element inside a document. Passing the document itself is rejected.
		Document doc = getDocument(node);
		if (doc == node) {
			throw new IllegalArgumentException();
		}
		// Children are gathered first and then sorted, so the order of the calls below does not
		// fix their order in the file.
		List<Element> childNodes = new ArrayList<>();
		childNodes.addAll(saveSymbolicName(modelWrapper.getPinConfigSet(), doc));
		childNodes.addAll(saveComment(modelWrapper.getPinConfigSet(), doc));
		childNodes.addAll(saveNoDriverPinFunc(modelWrapper.getPinConfigSet(), doc));
		// save PinConfig (symbol list)
		modelWrapper.getPinConfigSet().getPinConfigs().forEach(pinCfg -> {
			Element element = saveConfig(pinCfg, doc);
			if (element != null) {
				childNodes.add(element);
			}
		});
		childNodes.sort(new PinConfigRootComparator());
		childNodes.forEach(node::appendChild);
		// The reference data is written only for the first project and only after the pin
		// configuration children are attached.
		ProjectInfo projectInfo = modelWrapper.getPinAllocator().getModelInfo().getProjectInfo();
		boolean toBeSaved = projectInfo != null && projectInfo.isFirstProject();
		if (toBeSaved) {
			new RefSaveStrategy().save(modelWrapper, node);
		}
	}

	/**
	 * Save pinfunc settings
	 * 
	 * @param pinCfg pin function setting information to be written to xml file
	 * @param doc    saving file object
	 */
	protected Element saveConfig(PinConfig pinCfg, Document doc) {
		Element root = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS, SerializeConst.Custom.ROOT_ELEMENT_PINCFG);
		root.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Custom.ATTRIBUTE_NAME, pinCfg.getName());
		root.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Custom.ATTRIBUTE_SELECTED,
				Boolean.toString(pinCfg.isSelected()));
		root.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Custom.ATTRIBUTE_SYMBOL,
				pinCfg.getSymbol());
		root.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Custom.ATTRIBUTE_ACTIVE,
				Boolean.toString(pinCfg.getActive()));
		// Children from the pin settings and every component are sorted together before being
		// attached, so the file order does not depend on map iteration order.
		List<Element> rootChildren = new ArrayList<>();
		// 1. Pin Number Setting
		pinCfg.getPinModelSetting().getPinSettingMap().values().forEach(pinSetting -> {
			Element pinNumberElement = savePinNumberSetting(pinSetting, root);
			if (pinNumberElement != null) {
				rootChildren.add(pinNumberElement);
			}
		});
		// 2. Peripheral Model Setting
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		funcModelInfo.getComponentMap().values().forEach(component -> {
			rootChildren.addAll(saveProperty(component, pinCfg.getPinfuncModelSetting(), root));
			rootChildren.addAll(saveGenericConfiguration(component, pinCfg, root));
			rootChildren.addAll(savePinConfiguration(component, pinCfg, root));
			rootChildren.addAll(savePinLock(component, pinCfg.getPinfuncModelSetting(), root));
		});
		rootChildren.sort(new PinConfigChildComparator());
		rootChildren.forEach(root::appendChild);
		return root;
	}

	/**
	 * Save symbolic name
	 * 
	 * @param setting setting information to be written to xml file
	 * @param doc     saving file object
	 */
	protected List<Element> saveSymbolicName(PinConfigurationSetting setting, Document doc) {
		List<Element> symNames = new ArrayList<>();
		setting.globalProperties().values().forEach(globalProperty -> {
			// Empty values are not written, so on reload an empty name and a missing one look the
			// same.
			if (SymbolicNameMatcher.matches(globalProperty) && !globalProperty.getValue().isEmpty()) {
				Element symNameNode = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
						SerializeConst.Custom.CHILD_ELEMENT_SYMNAME);
				symNameNode.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_PROP_ID,
						globalProperty.getId());
				symNameNode.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_VALUE,
						globalProperty.getValue());
				symNames.add(symNameNode);
			}
		});
		return symNames;
	}

	/**
	 * Save comment memo
	 * 
	 * @param setting setting information to be written to xml file
	 * @param doc     saving file object
	 */
	protected List<Element> saveComment(PinConfigurationSetting setting, Document doc) {
		List<Element> comments = new ArrayList<>();
		setting.globalProperties().values().forEach(globalProperty -> {
			if (CommentMatcher.matches(globalProperty) && !globalProperty.getValue().isEmpty()) {
				Element commentNode = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
						SerializeConst.Custom.CHILD_ELEMENT_COMMENT);
				commentNode.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_PROP_ID,
						globalProperty.getId());
				commentNode.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_VALUE,
						globalProperty.getValue());
				comments.add(commentNode);
			}
		});
		return comments;
	}

	/**
	 * Save pin functions not used by a driver
	 * 
	 * @param setting setting information to be written to xml file
	 * @param doc     saving file object
	 */
	protected List<Element> saveNoDriverPinFunc(PinConfigurationSetting setting, Document doc) {
		List<Element> noDrivers = new ArrayList<>();
		setting.getNoDriverFuncPin().forEach(funcPin -> {
			Element noDriverNode = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
					SerializeConst.Custom.CHILD_ELEMENT_NODRIVER);
			noDriverNode.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_ID,
					funcPin.getId());
			noDrivers.add(noDriverNode);
		});
		return noDrivers;
	}

	/**
	 * Save pin number setting information
	 * 
	 * @param pinSetting setting information on pin number to be written to xml file
	 * @param setting    saving file object
	 */
	protected Element savePinNumberSetting(PinSetting pinSetting, Element setting) {
		// Pins without a comment produce no element. Callers must skip null.
		if (pinSetting.getComments().isEmpty()) {
			return null;
		}
		Element pinNumberSetting = setting.getOwnerDocument().createElementNS(SerializeConst.Custom.ELEMENT_NS,
				SerializeConst.Custom.CHILD_ELEMENT_PINNUM);
		pinNumberSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Custom.ATTRIBUTE_PINNUM,
				pinSetting.getPinNum());
		pinNumberSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Custom.ATTRIBUTE_COMMENT,
				pinSetting.getComments());
		return pinNumberSetting;
	}

	/**
	 * Save peripheral property information
	 * 
	 * @param component        peripheral component to be written to xml file
	 * @param funcModelSetting pin function model setting to be written to xml file
	 * @param setting          saving file object
	 */
	protected List<Element> saveProperty(PeripheralComponent component, PinfuncModelSetting funcModelSetting,
			Element setting) {
		List<Element> children = new ArrayList<>();
		Document doc = setting.getOwnerDocument();
		component.getPropertyMap().values().forEach(property -> {
			FuncPropertySetting propSet = funcModelSetting.getPropertySetting(property.getId());
			// Symbolic names and comments are written once at the top level by saveSymbolicName
			// and saveComment. They are left out here so they are not also written per component.
			boolean isNotGlobalProperty = !SymbolicNameMatcher.matches(property)
					&& !CommentMatcher.matches(property);
			// Only editable properties with a non-empty value are written. propSet is dereferenced
			// without a check, so every property must have a setting.
			if (property.isEditable() && isNotGlobalProperty && propSet.getValue() != null
					&& !propSet.getValue().isEmpty()) {
				Element propSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
						SerializeConst.Common.CHILD_ELEMENT_PROPERTY);
				propSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
						SerializeConst.Common.ATTRIBUTE_PROP_ID, property.getId());
				propSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_VALUE,
						propSet.getValue());
				children.add(propSetting);
			}
		});
		return children;
	}

	protected List<Element> saveGenericConfiguration(PeripheralComponent component, PinConfig pinCfg,
			Element setting) {
		List<Element> children = new ArrayList<>();
		Document doc = setting.getOwnerDocument();
		PinfuncModelSetting modelSetting = pinCfg.getPinfuncModelSetting();
		// A component counts as secure when a secure setting exists for its id.
		boolean isSecureComponent = PinSecureUtil.getSecureItemSetting(component.getId(), modelSetting) != null;
		boolean isSecureModified = isSecureComponent
				&& !PinSecureUtil.isSecureComponentAndUnmodified(component, modelSetting);
		PinConfigurator pinConfigurator = PinConfigurator.getInstance(modelSetting.getFuncModelInfo());
		ISecurePinSupport secureSupport = Adapters.adapt(pinConfigurator, ISecurePinSupport.class);
		// The adapter result is used without a null check.
		boolean isSecurePort = secureSupport.isSecuredPort(component.getId());
		component.getConfigMap().values().forEach(config -> {
			FuncComboItem fComboItem = modelSetting.getcurrentSelectionItem(config).getKey();

			boolean isExplicitOf1stSecureProject = PinSecureUtil.isExplicitOf1stSecureProject(
					pinConfigurator.getModelWrapper(), pinCfg, fComboItem);
			// logic to set secure setting only when secure setting is changed
			if (!isExplicitOf1stSecureProject && (fComboItem.equals(config.getDefaultItem())
					|| (!isSecureModified && isSecureComponent))) {
				// Inside forEach, return skips only this config.
				return;
			}
			Element configSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
					SerializeConst.Common.CHILD_ELEMENT_CONFIG);
			configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
					SerializeConst.Common.ATTRIBUTE_CONFIG_ID, config.getId());
			configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
					SerializeConst.Common.ATTRIBUTE_ALT_ID, fComboItem.getId());
			String secureAltId = getSecureAltIdFromGeneric(fComboItem, modelSetting);
			// The secure alt id is written only for ports the secure support reports as secured.
			if (isSecurePort && secureAltId != null && !secureAltId.isEmpty()) {
				configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
						SerializeConst.Common.ATTRIBUTE_SECURE_ALT_ID, secureAltId);
			}
			children.add(configSetting);
		});
		return children;
	}

	/**
	 * Save pin configuration information
	 * 
	 * @param component peripheral component to be written to xml file
	 * @param pinCfg    pin function setting information to be written to xml file
	 * @param setting   saving file object
	 */
	protected List<Element> savePinConfiguration(PeripheralComponent component, PinConfig pinCfg, Element setting) {
		List<Element> children = new ArrayList<>();
		Document doc = setting.getOwnerDocument();
		PinfuncModelSetting modelSetting = pinCfg.getPinfuncModelSetting();
		PinConfigurator pinConfigurator = PinConfigurator.getInstance(modelSetting.getFuncModelInfo());
		ISecurePinSupport secureSupport = Adapters.adapt(pinConfigurator, ISecurePinSupport.class);

		component.getPinMap().values().forEach(pin -> {
			pin.getConfMap().values().forEach(pinConfig -> {

				FuncComboItem selectedItem = modelSetting.getcurrentSelectionItem(pinConfig)
						.getKey();

				boolean isExplicitOf1stSecureProject = PinSecureUtil.isExplicitOf1stSecureProject(
						pinConfigurator.getModelWrapper(), pinCfg, selectedItem);

				// If any bound item is a secure pin setting, the whole pin config is skipped
				// unless it is explicit in the first secure project. The return acts as continue
				// for this pin config only.
				for (FuncComboItem bindedItem : selectedItem.getBindedComboItems()) {
					if (secureSupport.getSecurePinSettings().containsValue(bindedItem.getId())
							&& !isExplicitOf1stSecureProject) {
						return;
					}
				}
				// Unselected functions and always-locked pin configs are never written.
				if (selectedItem.getType() == EnumAltType.NONE || pinConfig.isLockedAlways()) {
					return;
				}
				if (secureSupport.getSecurePinSettings().containsValue(selectedItem.getId())
						&& !isExplicitOf1stSecureProject) {
					return;
				}
				Element configSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
						SerializeConst.Common.CHILD_ELEMENT_CONFIG);

				configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
						SerializeConst.Common.ATTRIBUTE_CONFIG_ID, pinConfig.getId());
				configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
						SerializeConst.Common.ATTRIBUTE_ALT_ID, selectedItem.getId());
				String secureAltId = getSecureAltId(selectedItem, modelSetting);
				if (secureAltId != null && !secureAltId.isEmpty()) {
					configSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS,
							SerializeConst.Common.ATTRIBUTE_SECURE_ALT_ID, secureAltId);
				}
				children.add(configSetting);
			});
		});
		return children;
	}

	/**
	 * 
	 * This method returns the secure alternate Id of the combo item.
	 * 
	 * @param comboItem
	 * @param modelSetting
	 * @return secure alt id
	 */
	private String getSecureAltId(FuncComboItem comboItem, PinfuncModelSetting modelSetting) {
		// The item's own configuration is looked up first. Only when that gives no value are the
		// bound items consulted.
		String secureAltId = PinSecureUtil.getSecureItemSetting(comboItem.getConfiguration().getId(),
				modelSetting);
		if (secureAltId == null || secureAltId.isEmpty()) {
			// The value found for the first bound item that has one is returned.
			for (FuncComboItem binded : comboItem.getBindedComboItems()) {
				secureAltId = PinSecureUtil.getSecureItemSetting(binded.getConfiguration().getId(), modelSetting);
				if (secureAltId != null && !secureAltId.isEmpty()) {
					return secureAltId;
				}
			}
		} else {
			return secureAltId;
		}
		return secureAltId;
	}

	/**
	 * This method returns secure alt Id from generic.
	 * 
	 * @param comboItem
	 * @param modelSetting
	 * @return secure alt id
	 */
	private String getSecureAltIdFromGeneric(FuncComboItem comboItem, PinfuncModelSetting modelSetting) {
		// This is looked up by the parent component's id, not by the configuration id used in
		// getSecureAltId.
		return PinSecureUtil.getSecureItemSetting(comboItem.getConfiguration().getParentComponent().getId(),
				modelSetting);
	}

	/**
	 * Save pin lock information
	 * 
	 * @param component        peripheral component to be written to xml file
	 * @param funcModelSetting pin function model setting to be written to xml file
	 * @param setting          saving file object
	 */
	protected List<Element> savePinLock(PeripheralComponent component, PinfuncModelSetting funcModelSetting,
			Element setting) {
		List<Element> children = new ArrayList<>();
		Document doc = setting.getOwnerDocument();
		component.getPinMap().values().forEach(pin -> {
			FuncPinSetting fPinSetting = funcModelSetting.getFuncPinSetting(pin.getId());
			// Only locked pins are written, so the lock attribute written below is always "true".
			if (fPinSetting.isLocked()) {
				Element pinSetting = doc.createElementNS(SerializeConst.Custom.ELEMENT_NS,
						SerializeConst.Custom.CHILD_ELEMENT_PINLOCK);
				pinSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_ID,
						pin.getId());
				pinSetting.setAttributeNS(SerializeConst.Custom.ATTR_NS, SerializeConst.Common.ATTRIBUTE_LOCK,
						String.valueOf(fPinSetting.isLocked()));
				children.add(pinSetting);
			}
		});
		return children;
	}
}
