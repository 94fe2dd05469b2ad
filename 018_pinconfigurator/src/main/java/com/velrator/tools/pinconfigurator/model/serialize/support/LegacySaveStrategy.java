/*
 * Writes a pin configuration as a pinSettings element in the legacy pinsettings namespace and
 * attaches it under the given node. save reads device and package ids from the configurator found
 * for the function model and builds a pinMappingsRef and a deviceSetting/packageSetting header. It
 * then walks every peripheral component and asks three helpers for property, generic-configuration
 * and pin-configuration elements. The helpers only build detached elements from the owner
 * document; save appends them in component order and attaches the root last. Two flags fixed at
 * construction decide whether symbolic-name and comment properties are written.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractSaveStrategy;
import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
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
 * The LegacySaveStrategy store system setting configuration data to DOM owner node within the legacy XML schema.
 * 
 *
 */
@SuppressWarnings("restriction")
public class LegacySaveStrategy extends AbstractSaveStrategy<PinConfig> {
    /**
     * These flags are set only in the constructor and are read by saveProperty's filter.
     */
    private boolean saveSymName;
    private boolean saveComments;

    /**
     * Constructor.
     */
    public LegacySaveStrategy() {
        // Default is to write both symbolic-name and comment properties.
        this(true, true);
    }

    /**
     * Constructor with indicator flags.
     * 
     * @param saveSymName
     * @param saveComments
     */
    public LegacySaveStrategy(boolean saveSymName, boolean saveComments) {
        this.saveSymName = saveSymName;
        this.saveComments = saveComments;
    }

    @Override
    public void save(PinConfig pinCfg, Node node) {
        // Resolves the owner document from the node. When none can be found, nothing is written.
        Document doc = getDocument(node);
        if (doc == null) {
            return;
        }
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();

        // These values stay empty unless a configurator instance is found for the model. file and
        // devicePattern are written exactly as initialised here.
        String version = "";
        String deviceId = "";
        String packageId = "";
        String file = "";
        String devicePattern = "";
        // With no function model info, no pinSettings element is created and the node is left
        // untouched.
        if (funcModelInfo != null) {
            if (PinConfigurator.getInstance(funcModelInfo) != null) {
                AbstractDeviceInfo deviceInfo =
                        PinConfigurator.getInstance(funcModelInfo).getAllocator().getModelInfo().getDeviceInfo();
                version = deviceInfo.getMappingFileVersion();
                deviceId = deviceInfo.getDevId();
                packageId = deviceInfo.getPackageId();
            }
            // Every element is created in the legacy namespace with prefix v1, and its attributes
            // use the legacy attribute namespace.
            Element root = doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1", "pinSettings");
            root.setPrefix("v1");

            Element pinMapRef =
                    doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1", "pinMappingsRef");
            pinMapRef.setPrefix("v1");
            pinMapRef.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "version", version);
            pinMapRef.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "file", file);
            root.appendChild(pinMapRef);

            Element deviceSet =
                    doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1", "deviceSetting");
            deviceSet.setPrefix("v1");

            deviceSet.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "id", deviceId);
            deviceSet.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "pattern", devicePattern);
            Element pkgSet =
                    doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1", "packageSetting");
            pkgSet.setPrefix("v1");
            pkgSet.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "id", packageId);
            deviceSet.appendChild(pkgSet);
            root.appendChild(deviceSet);

            // Collected in order: for each component, its property settings, then its generic
            // config settings, then its pin config settings. They land after pinMappingsRef and
            // deviceSetting.
            final List<Element> rootChildren = new ArrayList<Element>();
            // Store the allocation data.
            funcModelInfo.getComponentMap().values().forEach(component -> {
                rootChildren.addAll(saveProperty(component, pinCfg.getPinfuncModelSetting(), root));
                rootChildren.addAll(saveGenericConfiguration(component, pinCfg.getPinfuncModelSetting(), root));
                rootChildren.addAll(savePinConfiguration(component, pinCfg.getPinfuncModelSetting(), root));
            });

            // All data shall append after created.
            rootChildren.forEach(item -> {
                root.appendChild(item);
            });
            // The root is attached only after it is complete, so the node never holds a partial
            // pinSettings tree.
            node.appendChild(root);
        }
    }

    private List<Element> saveProperty(PeripheralComponent component, PinfuncModelSetting funcModelSetting,
            Element setting) {
        List<Element> children = new ArrayList<Element>();
        Document doc = setting.getOwnerDocument();
        // A property matched by SymbolicNameMatcher passes only when saveSymName is true, and one
        // matched by CommentMatcher only when saveComments is true. Every other property always
        // passes this filter. For example, with saveComments false, a comment property is dropped
        // even if it has a value.
        component.getPropertyMap().values().stream()
                .filter(property -> (!SymbolicNameMatcher.matches(property) || this.saveSymName)
                        && (!CommentMatcher.matches(property) || this.saveComments))
                .forEach(property -> {
                    FuncPropertySetting propSet = funcModelSetting.getPropertySetting(property.getId());
                    // Only editable properties with a non-empty value are written, so null or ""
                    // values produce no propertySetting.
                    if (property.isEditable() && propSet.getValue() != null && !propSet.getValue().isEmpty()) {
                        Element propSetting = doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1",
                                "propertySetting");
                        propSetting.setPrefix("v1");
                        propSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "propertyId",
                                property.getId());
                        propSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "value",
                                propSet.getValue());
                        children.add(propSetting);
                    }
                });
        return children;
    }

    private List<Element> saveGenericConfiguration(PeripheralComponent component, PinfuncModelSetting modelSetting,
            Element setting) {
        List<Element> children = new ArrayList<Element>();
        Document doc = setting.getOwnerDocument();

        component.getConfigMap().values().forEach(config -> {
            // A generic configuration is written only when its current selection differs from the
            // configuration's default item and PinSecureUtil does not report it as a secured
            // generic peripheral. This means unchanged defaults are left out of the file.
            if (!modelSetting.getcurrentSelectionItem(config).getKey().equals(config.getDefaultItem())
                    && !PinSecureUtil.isSecuredGenericPeripheral(config, modelSetting)) {
                Element configSetting = doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1",
                        "configSetting");
                configSetting.setPrefix("v1");
                configSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "configurationId",
                        config.getId());
                configSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "altId",
                        modelSetting.getcurrentSelectionItem(config).getKey().getId());
                children.add(configSetting);
            }
        });
        return children;
    }

    private List<Element> savePinConfiguration(PeripheralComponent component, PinfuncModelSetting modelSetting,
            Element setting) {
        List<Element> children = new ArrayList<Element>();

        Document doc = setting.getOwnerDocument();

        // Adapts the configurator instance to the secure-pin support and uses it for every
        // security check below.
        ISecurePinSupport secureSupport = Adapters.adapt(
                PinConfigurator.getInstance(modelSetting.getFuncModelInfo()),
                ISecurePinSupport.class);
        component.getPinMap().values().forEach(pin -> {
            pin.getConfMap().values().forEach(pinConfig -> {
                FuncComboItem selectedItem = modelSetting.getcurrentSelectionItem(pinConfig).getKey();
                // Skip the pin configuration when any of its bound items is secured.
                for (FuncComboItem bindedItem : selectedItem.getBindedComboItems()) {
                    if (secureSupport.isSecured(bindedItem.getId())) {
                        return;
                    }
                }
                // A pin configuration is written only when an alternative other than NONE is
                // selected, the configuration id is not secured, and the selected item's
                // configuration is not always locked.
                if (selectedItem.getType() != EnumAltType.NONE && !secureSupport.isSecured(pinConfig.getId())
                        && !selectedItem.getConfiguration().isLockedAlways()) {
                    Element configSetting = doc.createElementNS("http://www.tasking.com/schema/pinsettings/v1.1",
                            "configSetting");
                    configSetting.setPrefix("v1");
                    configSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "configurationId",
                            pinConfig.getId());
                    configSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "altId",
                            modelSetting.getcurrentSelectionItem(pinConfig).getKey().getId());
                    // Each bound combo item whose own setting is selected becomes a nested
                    // connectionSetting. For example, if two items are bound and one is selected,
                    // exactly one child is written.
                    selectedItem.getBindedComboItems().forEach(combo -> {
                        if (modelSetting.getSetting(combo.getId()).isSelected()) {
                            Element connSetting = doc.createElementNS(
                                    "http://www.tasking.com/schema/pinsettings/v1.1", "connectionSetting");
                            connSetting.setPrefix("v1");
                            connSetting.setAttributeNS(SerializeConst.Legacy.ATTR_NS, "altId",
                                    combo.getId());
                            configSetting.appendChild(connSetting);
                        }
                    });

                    children.add(configSetting);
                }
            });
        });
        return children;
    }

}
