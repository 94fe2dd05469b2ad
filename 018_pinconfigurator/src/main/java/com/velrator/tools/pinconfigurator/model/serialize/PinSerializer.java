package com.velrator.tools.pinconfigurator.model.serialize;

import com.velrator.tools.pinconfigurator.api.internal.serialize.ILoadStrategy;
import com.velrator.tools.pinconfigurator.api.internal.serialize.ISaveStrategy;
import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.serialize.support.LegacyLoadStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.LoadStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.PinDataLoadStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.serialize.support.SkipLoadStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SkipLoadStrategyRA0;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.util.OperationDelegate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The PinSerializer supply API for loading and saving pin configuration data.
 * 
 *
 */
public class PinSerializer {
    
    /**
     * Disallow instance creation.
     */
    private PinSerializer() {

    }

    /**
     * The Save method serializes the setting data of the model wrapper into the given owner node.
     *
     */
    public static void save(ModelWrapper modelWrapper, Node ownerNode) {
        // Parameter check.
        if (modelWrapper == null || ownerNode == null) {
            // Null arguments are ignored silently, and nothing is written.
            return;
        }

        // The lambda supplies the default SaveStrategy to OperationDelegate.
        ISaveStrategy<ModelWrapper> saveStrategy = 
                OperationDelegate.createInstance().get(() -> {
                    //Default save strategy
                    return new SaveStrategy();
                });
        saveStrategy.save(modelWrapper, ownerNode);
    }

    /**
     * The Load method load the system setting data from the particular store. The ownerDoc data shall contain pin
     * allocation data.
     *
     * @param ownerNode
     */
    public static Set<String> load(Node ownerNode, ModelWrapper modelWrapper) {
        // Parameter check.
        if (ownerNode == null || modelWrapper == null) {
            return Collections.emptySet();
        }

        ILoadStrategy<ModelWrapper, Set<String>> loadStrategy = getLoadStrategy(ownerNode);
        // Null when the document holds both legacy and current roots, or when the node is neither
        // an element nor a document.
        if (loadStrategy == null) {
            return Collections.emptySet();
        }

        return loadStrategy.load(ownerNode, modelWrapper);
    }

    /**
     * Unlike load, the strategy here depends on the device ID prefix, not on the document content.
     */
    public static Set<String> loadAndSkip(Node ownerNode, ModelWrapper modelWrapper) {
        // Parameter check.
        if (ownerNode == null || modelWrapper == null) {
            return Collections.emptySet();
        }

        ILoadStrategy<ModelWrapper, Set<String>> loadStrategy = null;
        // getPinAllocator() and getModelInfo() must not return null; only the device info is
        // checked. A non-null device info must also have a non-null ID.
        AbstractDeviceInfo deviceInfo = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo();
        if ((deviceInfo != null && deviceInfo.getDevId().startsWith("velrator.ra0"))) {
            loadStrategy = new SkipLoadStrategyRA0();
        } else {
            loadStrategy = new SkipLoadStrategy();
        }

        return loadStrategy.load(ownerNode, modelWrapper);
    }

    /**
     * Only legacy pinSettings gives the legacy strategy. Finding both pinSettings and pincfg is
     * ambiguous and gives null. Anything else, including finding neither, gives the current
     * LoadStrategy.
     */
    private static ILoadStrategy<ModelWrapper, Set<String>> getLoadStrategy(Node ownerNode) {
        LoadStrategy loadStrategy;
        // Select LoadStrategy by pin setting configuration version
        switch (ownerNode.getNodeType()) {
        case Node.ELEMENT_NODE: {
            // Element.getElementsByTagNameNS searches only descendants, so the owner element must
            // contain the root rather than be it.
            Element elem = (Element) ownerNode;
            // Contain both legacy & simple pin setting configuration->Error
            if (elem.getElementsByTagNameNS("http://www.tasking.com/schema/pinsettings/v1.1",
                    "pinSettings").getLength() > 0
                    && elem.getElementsByTagNameNS(
                            SerializeConst.Custom.ELEMENT_NS, "pincfg").getLength() > 0) {
                loadStrategy = null;
            } else if (elem.getElementsByTagNameNS("http://www.tasking.com/schema/pinsettings/v1.1",
                    "pinSettings").getLength() > 0) {
                loadStrategy = new LegacyLoadStrategy();
            } else {
                loadStrategy = new LoadStrategy();
            }
            break;
        }
        case Node.DOCUMENT_NODE: {
            Document doc = (Document) ownerNode;
            // Contain both legacy & simple pin setting configuration->Error
            if (doc.getElementsByTagNameNS("http://www.tasking.com/schema/pinsettings/v1.1",
                    "pinSettings").getLength() > 0
                    && doc.getElementsByTagNameNS(
                            SerializeConst.Custom.ELEMENT_NS, "pincfg").getLength() > 0) {
                loadStrategy = null;
            } else if (doc.getElementsByTagNameNS("http://www.tasking.com/schema/pinsettings/v1.1",
                    "pinSettings").getLength() > 0) {
                loadStrategy = new LegacyLoadStrategy();
            } else {
                loadStrategy = new LoadStrategy();
            }
            break;
        }
        // Other node types, such as a document fragment, get no strategy.
        default:
            loadStrategy = null;
        }
        // Copied into an effectively final local so the lambda can capture it.
        ILoadStrategy<ModelWrapper, Set<String>> returnVal = loadStrategy;
        return OperationDelegate.createInstance().get(() -> {
            return returnVal;
        });
    }
    /**
     * The Load method load the pin data from the particular store. The importedMap data shall contain user setting info
     * and pin data to import like PinName -> PinPinoPairs, SymbolName 
     *
     * @param importedMap
     */
    @SuppressWarnings("restriction")
    public static Map<String, Set<String>> load(Map<String, List<String>> importedMap, ModelWrapper modelWrapper) {
        // Parameter check.
        if (importedMap == null || importedMap.isEmpty()
                || modelWrapper == null) {
            // Returns a new mutable map for empty or null input, unlike the immutable empty sets
            // returned by the other loads.
            return new HashMap<String, Set<String>>();
        }

        PinDataLoadStrategy pinDataLoadStrategy = new PinDataLoadStrategy();
        return pinDataLoadStrategy.load(importedMap, modelWrapper);
    }

}
