/*
 * Writes the selected pin configuration of a ModelWrapper as co-design XML under a given DOM node.
 * save builds one pinSetting element per pin of the selected configuration and sorts them by pin
 * number. It then nests them as coDesignConfiguration, then component, then pinAssignments, and
 * appends that root to the node. Each pinSetting carries the pin number, the function and
 * direction that PinCoDesignService reports for the pin allocator, and a symbolic name looked up
 * through the function model's peripheral component and property id. Missing configuration data
 * gives an empty pinAssignments element, and missing symbolic-name data gives an empty attribute.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.PinNameComparator;
import com.velrator.tools.pinconfigurator.api.internal.PinCoDesignService;
import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractSaveStrategy;
import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.info.ModelInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PinCoDesignSaveStrategy extends AbstractSaveStrategy<ModelWrapper> {

    @Override
    public void save(ModelWrapper modelWrapper, Node node) {
        // The target must sit inside a document rather than be the Document itself; when
        // getDocument hands back the node unchanged, save rejects it with
        // IllegalArgumentException.
        Document doc = getDocument(node);
        if (doc == node) {
            throw new IllegalArgumentException();
        }

        // The elements come from the keys of a pin setting map, whose iteration order depends on
        // that map. Sorting on the pinNumber attribute with PinNameComparator.compareLetterNumber2
        // makes the output order the same on every save.
        List<Element> pinSettingElements = createAllPinSettingElements(modelWrapper, doc);
        Collections.sort(pinSettingElements, new Comparator<Element>() {
            @Override
            public int compare(Element pinElem1, Element pinElem2) {
                String pinNumber1 = pinElem1.getAttribute("pinNumber");
                String pinNumber2 = pinElem2.getAttribute("pinNumber");
                return PinNameComparator.compareLetterNumber2(pinNumber1, pinNumber2);
            }
        });

        // Children are appended in sorted order. An empty list still produces an empty
        // pinAssignments element under the component.
        Element pinAssignmentsElement = createPinAssignmentsContainer(doc);
        for (Element pinElement : pinSettingElements) {
            pinAssignmentsElement.appendChild(pinElement);
        }

        Element componentElement = createComponentElement(modelWrapper, doc);
        componentElement.appendChild(pinAssignmentsElement);

        // The tree is built from the bottom up, and the root is attached to the caller's node
        // last. If building fails partway, nothing has been added to that node.
        Element rootElement = createRootElement(doc);
        rootElement.appendChild(componentElement);
        node.appendChild(rootElement);
    }

    private Element createRootElement(Document doc) {
        Element root = doc.createElementNS(SerializeConst.CoDesignConst.ELEMENT_NS, "coDesignConfiguration");
        // The version attribute is fixed at "1.0" and, like every attribute here, is set in the
        // ATTR_NS namespace.
        root.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "version", "1.0");
        return root;
    }

    private Element createComponentElement(ModelWrapper modelWrapper, Document doc) {
        Element component = doc.createElementNS(SerializeConst.CoDesignConst.ELEMENT_NS, "component");
        String partNumber = extractPartNumber(modelWrapper);
        component.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "partNumber", partNumber);
        // The designator attribute is always written as an empty string.
        component.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "designator", "");
        return component;
    }

    private Element createPinAssignmentsContainer(Document doc) {
        return doc.createElementNS(SerializeConst.CoDesignConst.ELEMENT_NS, "pinAssignments");
    }

    /**
     * Returns an empty list when the wrapper has no configuration set, no selected configuration,
     * or a selected configuration with no pin model setting. Only the selected configuration is
     * exported.
     */
    private List<Element> createAllPinSettingElements(ModelWrapper modelWrapper, Document doc) {
        List<Element> pinSettingElements = new ArrayList<>();
        PinConfigurationSetting pinConfigSet = modelWrapper.getPinConfigSet();
        if (pinConfigSet == null) {
            return pinSettingElements;
        }

        PinConfig selectedPinConfig = pinConfigSet.getSelectedPinConfig();
        if (selectedPinConfig == null || selectedPinConfig.getPinModelSetting() == null) {
            return pinSettingElements;
        }

        Map<String, PinSetting> pinSettingMap = selectedPinConfig.getPinModelSetting().getPinSettingMap();
        Set<String> pinNumberSet = pinSettingMap.keySet();
        // Pins for which the element builder returns null are left out of the result.
        for (String pinNumber : pinNumberSet) {
            Element pinElement = createSinglePinSettingElement(modelWrapper, pinNumber, doc);
            if (pinElement != null) {
                pinSettingElements.add(pinElement);
            }
        }
        return pinSettingElements;
    }

    /**
     * Returns null for a null or blank pin number, or for a pin that the allocator's model info
     * does not know. In the unknown-pin case the element is created before the lookup, and it is
     * dropped without being attached anywhere.
     */
    private Element createSinglePinSettingElement(ModelWrapper modelWrapper, String pinNumber, Document doc) {
        if (pinNumber == null || pinNumber.isBlank()) {
            return null;
        }

        Element pinSetting = doc.createElementNS(SerializeConst.CoDesignConst.ELEMENT_NS, "pinSetting");
        pinSetting.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "pinNumber", pinNumber);

        PinAllocator allocator = modelWrapper.getPinAllocator();
        PinInfo pinInfo = allocator.getModelInfo().getPinInfo(pinNumber);
        if (pinInfo == null) {
            return null;
        }

        // Function and direction are both queried from PinCoDesignService using the allocator and
        // the pin number, and they are written as returned.
        fillFunctionAttribute(pinSetting, allocator, pinNumber);
        fillDirectionAttribute(pinSetting, allocator, pinNumber);

        fillSymbolicNameAttribute(modelWrapper, pinSetting, pinNumber);

        return pinSetting;
    }

    private void fillFunctionAttribute(Element pinSetting, PinAllocator allocator, String pinNumber) {
        String function = PinCoDesignService.getCurrentFunction(allocator, pinNumber);
        pinSetting.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "function", function);
    }

    private void fillDirectionAttribute(Element pinSetting, PinAllocator allocator, String pinNumber) {
        String direction = PinCoDesignService.getCurrentDirection(allocator, pinNumber);
        pinSetting.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "direction", direction);
    }

    /**
     * The symbolicName attribute is always set. It is an empty string when the function model info
     * is null, the pin has no FuncPin, the parent component is null, or that component's property
     * map is null or empty.
     */
    private void fillSymbolicNameAttribute(ModelWrapper modelWrapper, Element pinSetting, String pinNumber) {
        String symbolicName = "";
        FuncPin funcPin = getFuncPinByPinNumber(modelWrapper, pinNumber);
        if (funcPin == null) {
            pinSetting.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "symbolicName", symbolicName);
            return;
        }

        PeripheralComponent component = getPeripheralComponent(funcPin);
        if (component != null && isPropertyMapValid(component)) {
            symbolicName = getValidSymbolicName(modelWrapper, component);
            pinSetting.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "symbolicName", symbolicName);
        } else {
            pinSetting.setAttributeNS(SerializeConst.CoDesignConst.ATTR_NS, "symbolicName", symbolicName);
        }
    }

    /**
     * Resolves the name in two stages: first the property id from the component, then that id's
     * value in the configuration set. A blank result at either stage gives "". For example, a
     * blank property id returns "" without any lookup.
     */
    private String getValidSymbolicName(ModelWrapper modelWrapper, PeripheralComponent component) {
        String propertyId = PinCoDesignService.getPropertyId(component);
        if (!isValidString(propertyId)) {
            return "";
        }

        String value = getSymbolicNameValue(modelWrapper, propertyId);
        return isValidString(value) ? value : "";
    }

    private FuncPin getFuncPinByPinNumber(ModelWrapper modelWrapper, String pinNumber) {
        FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
        if (funcModelInfo == null) {
            return null;
        }
        return funcModelInfo.getFuncPinFromPinNum(pinNumber);
    }

    private PeripheralComponent getPeripheralComponent(FuncPin funcPin) {
        return funcPin.getParent();
    }

    private boolean isPropertyMapValid(PeripheralComponent component) {
        Map<String, FuncProperty> propertyMap = component.getPropertyMap();
        return propertyMap != null && !propertyMap.isEmpty();
    }

    private boolean isValidString(String str) {
        return str != null && !str.isBlank();
    }

    /**
     * The value is read from the whole configuration setting through the property id. A null
     * result becomes "", and the caller then treats a blank value the same way.
     */
    private String getSymbolicNameValue(ModelWrapper modelWrapper, String propertyId) {
        PinConfigurationSetting configSet = modelWrapper.getPinConfigSet();
        if (configSet == null) {
            return "";
        }
        String value = PinCoDesignService.getCurrentSymbolicName(configSet, propertyId);
        return value != null ? value : "";
    }

    /**
     * Each map step turns a null link into an empty Optional, whether that link is the wrapper,
     * allocator, model info, device info or part number, so orElse yields "". The return line also
     * turns a whitespace-only part number such as "  " into "".
     */
    private String extractPartNumber(ModelWrapper modelWrapper) {
        String devicePartNumber = Optional.ofNullable(modelWrapper).map(ModelWrapper::getPinAllocator).map(PinAllocator::getModelInfo)
                .map(ModelInfo::getDeviceInfo).map(AbstractDeviceInfo::getDevPartNum).orElse("");
        return devicePartNumber == null || devicePartNumber.isBlank() ? "" : devicePartNumber;
    }
}
