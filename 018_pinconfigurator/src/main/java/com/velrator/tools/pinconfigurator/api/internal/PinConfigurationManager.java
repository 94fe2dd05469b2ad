/*
 * Manages the named pin configurations in the shared configuration set, and supports export,
 * import and merging between them. Most methods look configurations up through requirePinConfig,
 * which throws IllegalArgumentException for unknown names. Methods that change the model hold the
 * configurator's monitor and call notifyDirty after a change. Export builds a DOM document in a
 * legacy single-configuration form or a namespaced XML form and returns it as a string. Import
 * parses a stream that may not declare a DOCTYPE, checks it against a legacy schema and a newer
 * schema, and prunes configurations, symbolic names and comments from the DOM. It then loads what
 * is left and detects new configurations by comparing the set before and after.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.serialize.PinSerializer;
import com.velrator.tools.pinconfigurator.model.serialize.support.LegacySaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.PinSymbolResolver;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ExportStrategy;
import com.velrator.tools.pinconfigurator.util.DOMUtil;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A facade that exposes pin configuration modeling methods for consumers of the 
 * PinConfigurator.
 */
public class PinConfigurationManager {

	private static final byte[] UTF8_BOM = new byte[]{(byte)0xef, (byte)0xbb, (byte)0xbf};	// UTF-8 BOM marker
	/**
	 * The marker length sizes the pushback buffer that parseInputStream wraps around the caller's
	 * stream.
	 */
	private static final int UTF8_BOM_SIZE = UTF8_BOM.length;

	/**
	 * The configurator is the lock object for every synchronized block here, and it receives the
	 * dirty notifications.
	 */
	private PinConfigurator pincfg;
	private ModelWrapper modelWrapper;
	/**
	 * Captured once in the constructor; some methods instead reread the set through
	 * modelWrapper.getPinConfigSet().
	 */
	private PinConfigurationSetting pinConfigSet;

	/**
	 * The key goes to PinManagerHelper.validatePinConfigurator, and the wrapper and set of the
	 * configurator it returns are cached.
	 */
	public PinConfigurationManager(Object key) {
		this.pincfg = PinManagerHelper.validatePinConfigurator(key);
		this.modelWrapper = pincfg.getModelWrapper();
		this.pinConfigSet = modelWrapper.getPinConfigSet();
	}

	/**
	 * Selecting the configuration that is already selected is an error, not a no-op, so callers
	 * must check isSelected first.
	 */
	public void select(String name) {
		synchronized (pincfg) {
			PinConfig pinCfg = requirePinConfig(name);
			if (pinCfg.isSelected()) {
				throw new IllegalArgumentException("Pin Configuration is already selected");
			}
			pinConfigSet.selectPinConfig(pinCfg);
			pincfg.notifyDirty();
		}
	}

	public void setActive(String name, boolean isActive) {
		synchronized (pincfg) {
			PinConfig pinCfg = requirePinConfig(name);
			// This throws when the requested status equals the current one, so the dirty
			// notification only follows a real change.
			if (pinCfg.getActive() == isActive) {
				throw new IllegalArgumentException("No change on Pin Configuration active status");
			}
			pinCfg.setActive(isActive);
			pincfg.notifyDirty();
		}
	}

	public void setSymbol(String name, String symbol) {
		synchronized (pincfg) {
			PinConfig pinCfg = requirePinConfig(name);
			// The current symbol is the receiver of equals, so a null argument never matches and
			// is treated as a change.
			if (pinCfg.getSymbol().equals(symbol)) {
				throw new IllegalArgumentException("No change on Pin Configuration code symbol");
			}
			pinCfg.setSymbol(symbol);
			pincfg.notifyDirty();
		}
	}

	/**
	 * Name uniqueness is checked before the lock is taken; the new configuration is bound to the
	 * shared model wrapper.
	 */
	public void add(String name) {
		if (pinConfigSet.getPinConfig(name) != null) {
			throw new IllegalArgumentException("Pin Configuration already exists");
		}
		synchronized (pincfg) {
			PinConfig newpinCfg = new PinConfig(name, modelWrapper);
			pinConfigSet.add(newpinCfg);
			pincfg.notifyDirty();
		}
	}

	public void remove(String name) {
		synchronized (pincfg) {
			PinConfig pinCfg = requirePinConfig(name);
			pinConfigSet.remove(name);
			// The removed object is still held in pinCfg, so its selected flag can still be read
			// after removal from the set.
			if (pinCfg.isSelected()) {
				// Find another pin config and select it
				for (PinConfig pinCon : modelWrapper.getPinConfigSet().getPinConfigs()) {
					if (!pinCon.isSelected()) {
						// This sets the flag directly, not through selectPinConfig; if no
						// configuration remains, none is selected.
						pinCon.setSelected(true);
						break;
					}
				}
			}
			pincfg.notifyDirty();
		}
	}

	/**
	 * The new name is checked first, so renaming to the same name fails: rename("A", "A") finds
	 * "A" and throws "name already exists".
	 */
	public void rename(String oldName, String newName) {
		if (pinConfigSet.getPinConfig(newName) != null) {
			throw new IllegalArgumentException("Pin Configuration name already exists");
		}
		synchronized (pincfg) {
			PinConfig pinCfg = requirePinConfig(oldName);
			pinCfg.setName(newName);
			pincfg.notifyDirty();
		}
	}

	public void duplicate(String name) {
		synchronized (pincfg) {
			PinConfig currentPinCfg = requirePinConfig(name);
			// The duplicate is added to the set before copyFrom runs, so the symbol resolution
			// below sees the set that already holds the copy.
			PinConfig duplicatedPinCfg = new PinConfig(getDuplicateName(currentPinCfg.getName()), modelWrapper);
			pinConfigSet.add(duplicatedPinCfg);
			duplicatedPinCfg.copyFrom(currentPinCfg);
			// copyFrom may carry over the source's selected flag, so it is cleared here, leaving
			// the original selection in place.
			duplicatedPinCfg.setSelected(false);
			duplicatedPinCfg.setSymbol(PinSymbolResolver.resolve(duplicatedPinCfg.getSymbol(), modelWrapper.getPinConfigSet()));
			pincfg.notifyDirty();
		}
	}

	/**
	 * Names become configurations in a LinkedHashSet, which keeps caller order and drops repeated
	 * names; an unknown name throws before any document is built.
	 */
	public String export(List<String> names, String format, boolean exportSymName, boolean exportComment) {
		Set<PinConfig> pinCfgs = names.stream()
				.map(this::requirePinConfig)
				.collect(Collectors.toCollection(LinkedHashSet::new));
		
		Document document = DOMUtil.newDocument();
		if (document == null) {
			throw new IllegalStateException("Failed to create XML document");
		}
		// The ".pincfg" format must match exactly and saves only the first configuration; with an
		// empty names list, iterator().next() throws NoSuchElementException.
		if (".pincfg".equals(format)) {
			new LegacySaveStrategy(exportSymName, exportComment).save(
					pinCfgs.iterator().next(), document);
		} else if (format.endsWith(".xml")) {
			// The root is raConfiguration with version "4", holding one raPinConfiguration element
			// that ExportStrategy fills with every requested configuration.
			Element element = document.createElementNS(SerializeConst.Custom.ELEMENT_NS, "raConfiguration");
			element.setAttributeNS(SerializeConst.Custom.ELEMENT_NS, "version", "4");
			Element pinConfigElement = document.createElementNS(SerializeConst.Custom.ELEMENT_NS, "raPinConfiguration");
			element.appendChild(pinConfigElement);
			document.appendChild(element);
			new ExportStrategy(pinCfgs, exportSymName, exportComment).save(
					modelWrapper, pinConfigElement);
		} else {
			throw new IllegalArgumentException("Unsupported format: " + format);
		}

		return DOMUtil.documentToString(document);
	}

	/**
	 * A file that validates against the legacy schema is taken to hold one configuration, named
	 * after the file. Otherwise, the name attribute of each no-namespace "pincfg" element that
	 * passes the newer schema is collected.
	 */
	public List<String> extractPinConfigNames(InputStream xmlStream, String fileName) {
		List<String> pinCfgNames = new ArrayList<>();
		Node node = parseInputStream(xmlStream);
		if (node != null) {
			Schema oldSchema = setSchema("/resources/schema/pinconfiguration_legacy.xsd");
			Schema newSchema = setSchema("/resources/schema/pinconfiguration.xsd");

			if (!validateRoot(node, oldSchema)) {
				NodeList configList = null;
				configList = getElement(node, "pincfg");

				for (int i = 0; i < configList.getLength(); i++) {
					Node childNode = configList.item(i);
					if (validateRoot(childNode, newSchema)) {
						Node attrNode = childNode.getAttributes().getNamedItem("name");
						pinCfgNames.add(attrNode.getNodeValue());
					}
				}
			} else {
				// The regex strips only the last extension: "board.pincfg" gives "board", and
				// "a.b.c" gives "a.b".
				pinCfgNames.add(fileName.replaceFirst("[.][^.]+$", ""));
			}
		}
		return pinCfgNames;
	}

	/**
	 * Returns true only when loading added configurations, and the dirty notification is sent only
	 * in that case.
	 */
	public boolean importSelectedConfigs(InputStream xmlStream, String fileName, List<String> selectedConfigs,
			boolean mergeComment, boolean mergeSymbolicName) {

		synchronized (pincfg) {
			Node node = parseInputStream(xmlStream);
			if (node == null) {
				return false;
			}
			Schema oldSchema = setSchema("/resources/schema/pinconfiguration_legacy.xsd");
			Schema newSchema = setSchema("/resources/schema/pinconfiguration.xsd");

			boolean isImportOld = validateRoot(node, oldSchema);
			if (!isImportOld) {
				NodeList configList = null;
				configList = getElement(node, "pincfg");

				for (int i = 0; i < configList.getLength(); i++) {
					Node childNode = configList.item(i);
					if (validateRoot(childNode, newSchema)) {
						Node attrNode = childNode.getAttributes().getNamedItem("name");
						// A pincfg element is dropped when it has no name attribute or the caller
						// did not select its name; elements that fail the newer schema are left in
						// place.
						if (null == attrNode || !selectedConfigs.contains(attrNode.getNodeValue())) {
							childNode.getParentNode().removeChild(childNode);
							// The node list is live, so the next element moved to this index
							i--;
						}
					}
				}
			}

			// Legacy documents put elements and attributes in namespaces, while the newer format
			// uses none, so null matches un-namespaced nodes in getElementsByTagNameNS and
			// getAttributeNS.
			String elementNS = isImportOld ? "http://www.tasking.com/schema/pinsettings/v1.1" : null;
			String attributeNS = isImportOld ? SerializeConst.Legacy.ATTR_NS : null;
			// Without symbolic-name merging, property settings whose propertyId the matcher
			// accepts and every symbolicName element are removed, so no names from the file are
			// loaded.
			if (!mergeSymbolicName) {
				removeImportingElements(node, "propertySetting", elementNS, 
						element -> SymbolicNameMatcher.matches(element.getAttributeNS(attributeNS, "propertyId")));
				removeImportingElements(node, "symbolicName", elementNS, null);
			}
			// The same pruning as above applies to comment properties and comment elements.
			if (!mergeComment) {
				removeImportingElements(node, "propertySetting", elementNS, 
						element -> CommentMatcher.matches(element.getAttributeNS(attributeNS, "propertyId")));
				removeImportingElements(node, "comment", elementNS, null);
			}
			
			// The snapshot lets new configurations be found by identity in the set after loading.
			Set<PinConfig> beforePinCfgs = new HashSet<>(modelWrapper.getPinConfigSet().getPinConfigs());
			PinSerializer.load(node, modelWrapper);
			Set<PinConfig> afterPinCfgs = new HashSet<>(modelWrapper.getPinConfigSet().getPinConfigs());
			// Success needs at least one new configuration and a larger set: before {A,B} and
			// after {A,B,C} gives true, while a load that only changed A and B gives false.
			boolean loadSuccess = !beforePinCfgs.containsAll(afterPinCfgs) &&
					beforePinCfgs.size() < afterPinCfgs.size();
			if (loadSuccess) {
				for (PinConfig pinConfig : modelWrapper.getPinConfigSet().getPinConfigs()) {
					if (!beforePinCfgs.contains(pinConfig)) {
						// A new configuration with an empty name gets a valid name derived from
						// the file name minus its last extension.
						if (pinConfig.getName().isEmpty()) {
							String validName = modelWrapper.getPinConfigSet().getValidName(
									fileName.replaceFirst("[.][^.]+$", ""));
							pinConfig.setName(validName);
						}
						pinConfig.setSelected(false);
					}
				}
				pincfg.notifyDirty();
			}
			return loadSuccess;
		}
	}
	
	/**
	 * The result has two root nodes in fixed order: the component tree first, then the comment
	 * tree.
	 */
	public List<PinRecordFactory.TreeNode> getMergePinConfigTree(String mergePinConfig, String mergeToPinConfig) {
		PinConfig mergePinCfg = requirePinConfig(mergePinConfig);
		PinConfig mergeToPinCfg = requirePinConfig(mergeToPinConfig);

		List<PinRecordFactory.TreeNode> rootChildren = new ArrayList<>();
		rootChildren.add(PinRecordFactory.createComponentTreeNode(
				mergePinCfg, mergeToPinCfg, modelWrapper));
		rootChildren.add(PinRecordFactory.createCommentTreeNode(
				mergePinCfg, mergeToPinCfg, modelWrapper));
		return rootChildren;
	}

	/**
	 * Each configuration directly on the chosen component yields one item, followed by one item
	 * for each configuration on each of the component's pins.
	 */
	public List<PinRecordFactory.CompareItem> getPinConfigCompareDetails(
			String mergePinConfig, String mergeToPinConfig, String selectedComponent) {
		PinConfig mergePinCfg = requirePinConfig(mergePinConfig);
		PinConfig mergeToPinCfg = requirePinConfig(mergeToPinConfig);

		List<PinRecordFactory.CompareItem> items = new ArrayList<>();
		PeripheralComponent component = modelWrapper.getFuncModelInfo().getComponentMap().get(selectedComponent);
		for (FuncConfiguration conf : component.getConfigMap().values()) {
			items.add(PinRecordFactory.createCompareItem(mergePinCfg, mergeToPinCfg, conf));
		}
		for (FuncConfiguration conf : component.getPinMap().values().stream()
				.flatMap(funcPin -> funcPin.getConfMap().values().stream())
				.toList()) {
			items.add(PinRecordFactory.createCompareItem(mergePinCfg, mergeToPinCfg, conf));
		}
		return items;
	}

	/**
	 * The pin setting comes from the merge source only, and it yields a single comparison item.
	 */
	public List<PinRecordFactory.CompareItem> getPinSettingCompareDetails(String mergePinConfig, String mergeToPinConfig, String pinNum) {
		PinConfig mergePinCfg = requirePinConfig(mergePinConfig);
		PinConfig mergeToPinCfg = requirePinConfig(mergeToPinConfig);

		List<PinRecordFactory.CompareItem> items = new ArrayList<>();
		PinSetting setting = mergePinCfg.getPinModelSetting().getPinSetting(pinNum);
		items.add(PinRecordFactory.createCompareItem(mergePinCfg, mergeToPinCfg,
				modelWrapper, setting));
		return items;
	}

	/**
	 * Unknown component names and pin numbers are dropped silently by the nonNull filters. The
	 * dirty notification is sent only when merge returns true.
	 */
	public boolean mergePinConfig(String mergePinConfig, String mergeToPinConfig,
			List<String> selectedComponents, List<String> selectedPinNums) {

		synchronized (pincfg) {
			PinConfig mergePinCfg = requirePinConfig(mergePinConfig);
			PinConfig mergeToPinCfg = requirePinConfig(mergeToPinConfig);

			Map<String, PeripheralComponent> componentMap = modelWrapper.getFuncModelInfo().getComponentMap();
			List<PeripheralComponent> selectedComps = selectedComponents.stream()
					.map(componentMap::get)
					.filter(Objects::nonNull)
					.toList();
			List<PinSetting> selectedPinSets = selectedPinNums.stream()
					.map(pinNum -> mergePinCfg.getPinModelSetting().getPinSetting(pinNum))
					.filter(Objects::nonNull)
					.toList();

			boolean result = mergeToPinCfg.merge(mergePinCfg, selectedComps, selectedPinSets);
			if (result) {
				pincfg.notifyDirty();
			}
			return result;
		}
	}

	/**
	 * A null schema or any exception from validation, including a schema mismatch, gives false. A
	 * new Validator is created on each call.
	 */
	private boolean validateRoot(Node root, Schema schema) {
		if (schema == null) {
			return false;
		}
		try {
			schema.newValidator().validate(new DOMSource(root));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private Node parseInputStream(InputStream xmlStream) {
		// Closing the pushback stream at the end of try-with-resources also closes the caller's
		// stream.
		try (PushbackInputStream stream = new PushbackInputStream(xmlStream, UTF8_BOM_SIZE)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// DOCTYPE declarations, external entities, external DTD loading and XInclude are all
			// turned off. Namespace awareness is needed for the NS-based lookups used later.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(stream);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			throw new IllegalArgumentException("Failed to parse XML input stream", e);
		}
	}

	/**
	 * The suffix is always added to the original name, not stacked: if "cfg" and "cfg_0" exist,
	 * the result is "cfg_1".
	 */
	private String getDuplicateName(String originName) {
		int i = 0;
		String retName = originName;
		while (isExistingName(retName)) {
			retName = originName + "_" + i++;
		}
		return retName;
	}

	/**
	 * A linear scan with exact, case-sensitive comparison; when modelWrapper is null, every name
	 * counts as free.
	 */
	private boolean isExistingName(String name) {
		if (modelWrapper != null) {
			for (PinConfig pinConfig : modelWrapper.getPinConfigSet().getPinConfigs()) {
				if (name.equals(pinConfig.getName())) {
					return true;
				}
			}
		}
		return false;
	}
	
	private PinConfig requirePinConfig(String name) {
		PinConfig config = pinConfigSet.getPinConfig(name);
		if (config == null) {
			throw new IllegalArgumentException("No Pin Configuration found for " + name);
		} else {
			return config;
		}
	}

	private NodeList getElement(Node parent, String name) {
		return getElement(parent, null, name);
	}

	/**
	 * Only Element and Document nodes can be searched. Any other node type gets an empty list, so
	 * callers' loops simply do nothing.
	 */
	private NodeList getElement(Node parent, String ns, String name) {
		NodeList list;
		switch (parent.getNodeType()) {
		case Node.ELEMENT_NODE:
			list = getElementFromElement((Element)parent, ns, name);
			break;
		case Node.DOCUMENT_NODE:
			list = getElementFromDocument((Document)parent, ns, name);
			break;
		default:
			list = new NodeList() {
				public Node item(int index) {
					return null;
				}

				public int getLength() {
					return 0;
				}
			};
		}
		return list;
	}

	private NodeList getElementFromElement(Element parent, String ns, String name) {
		return parent.getElementsByTagNameNS(ns, name);
	}

	private NodeList getElementFromDocument(Document doc, String ns, String name) {
		return doc.getElementsByTagNameNS(ns, name);
	}

	/**
	 * The NodeList is live, so removing an element shifts the next one into the same index. The
	 * index advances only past kept elements. For [x match, y keep, z match], x is removed, y is
	 * kept at 0, z is removed at 1, and the loop stops at length 1. A null predicate removes every
	 * match.
	 */
	private void removeImportingElements(Node node, String elementName, String ns, Predicate<Element> predicate) {
		NodeList nodes = getElement(node, ns, elementName);
		int index = 0;
		while (index != nodes.getLength()) {
			Element element = (Element) nodes.item(index);
			if (predicate == null || predicate.test(element)) {
				element.getParentNode().removeChild(element);
			} else {
				index++;
			}
		}
	}

	/**
	 * The schema is built from a resource file, and the factory refuses external DTD and schema
	 * access. A schema parse error is rethrown as IllegalArgumentException instead of returning
	 * null.
	 */
	private Schema setSchema(String url) {
		Schema schema = null;

		try {
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			schemaFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			schema = schemaFactory.newSchema(PinConfiguratorUtil.getResourceFile(url));
		} catch (SAXException ignore) {
			throw new IllegalArgumentException("Schema initialization failed", ignore);
		}

		return schema;
	}
	
}
