// Stand-in for the host configurator's SDM processor of a project. The device model is the project's target device
// with the ports of the project's configuration.xml; the software stack instances are its stack elements:
//   <configuration>
//     <stack id="rtos.freertos.1" name="FreeRTOS" version="10.6.1"/>   (attributes beside id and name: its specification)
//     <port id="P000" functions="GPIO"/>
//   </configuration>
// Change entries edit these elements; save() writes the file. No peripheral is configured, every library component
// is accepted.
package com.velrator.cdt.ddsc.sdm;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetContext;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry.ChangeSetType;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.model.DmPort;
import com.velrator.tools.sc.common.sdm.core.model.DmPortFunction;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmDeviceModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareStackInstance;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SdmProcessor implements ISdmProcessor {

	static final String CONFIGURATION_FILE = "configuration.xml"; //$NON-NLS-1$
	private static final String STACK = "stack"; //$NON-NLS-1$
	private static final String PORT = "port"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String FUNCTIONS = "functions"; //$NON-NLS-1$

	private final IProject fProject;
	private final Document fConfiguration;
	private boolean fChanged;

	SdmProcessor(IProject project) throws CoreException {
		fProject = project;
		try {
			fConfiguration = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(project.getLocation().append(CONFIGURATION_FILE).toFile());
		} catch (IOException | ParserConfigurationException | SAXException e) {
			throw new CoreException(Status.error("Cannot read " + CONFIGURATION_FILE + " of " + project.getName(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// the layout is written anew on save
		Element root = fConfiguration.getDocumentElement();
		for (Node n = root.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().isBlank()) {
				root.removeChild(n);
			}
		}
	}

	@Override
	public SystemSdmDeviceModel generateSdmDeviceModel() {
		SystemSdmDeviceModel device = new SystemSdmDeviceModel();
		device.setMpn(DeviceNameUtils.getProjectDevice(fProject));
		for (Element e : elements(PORT)) {
			DmPort port = new DmPort();
			port.setId(e.getAttribute(ID));
			for (String name : e.getAttribute(FUNCTIONS).split(",")) { //$NON-NLS-1$
				if (!name.isBlank()) {
					DmPortFunction function = new DmPortFunction();
					function.setName(name.trim());
					port.getFunctions().add(function);
				}
			}
			device.getPorts().add(port);
		}
		return device;
	}

	@Override
	public List<SystemSdmSoftwareStackInstance> generateSdmSoftwareStackInstances() {
		return elements(STACK).stream().map(e -> {
			SystemSdmSoftwareStackInstance instance = new SystemSdmSoftwareStackInstance();
			instance.setId(e.getAttribute(ID));
			instance.setName(e.getAttribute(NAME));
			instance.setSpecification(specification(e));
			return instance;
		}).toList();
	}

	/**
	 * An instance is added in the context picked for it: a new instance id, or an instance of the same component that
	 * the project has and no other component holds. An instance without specification stands for a library component
	 * (its id is the component's name).
	 */
	@Override
	public ISdmChangeSetEntry createSdmSoftwareChange(SystemSdmSoftwareStackInstance softwareStackInstance,
			Set<String> selectedContexts, boolean removeSoftwareStack) {
		String id = softwareStackInstance.getId();
		Element existing = find(STACK, id);
		if (removeSoftwareStack) {
			return existing == null ? null
					: new Change(ChangeSetType.REMOVE, label(existing.getAttribute(NAME), id), List.of(), c -> remove(existing));
		}
		boolean fromLibrary = softwareStackInstance.getSpecification() == null;
		String module = fromLibrary || id.lastIndexOf('.') < 0 ? id : id.substring(0, id.lastIndexOf('.'));
		String name = softwareStackInstance.getName() == null ? module : softwareStackInstance.getName();
		Map<String, String> specification = new TreeMap<>();
		if (softwareStackInstance.getSpecification() instanceof Map<?, ?> map) {
			map.forEach((k, v) -> specification.put(String.valueOf(k), String.valueOf(v)));
		}
		if (existing != null) {
			return name.equals(existing.getAttribute(NAME)) && specification.equals(specification(existing)) ? null
					: new Change(ChangeSetType.CHANGE, label(name, id), List.of(), c -> write(id, name, specification));
		}
		List<ISdmChangeSetContext> contexts = new ArrayList<>();
		contexts.add(new Context(fromLibrary ? freeInstanceId(module, selectedContexts) : id));
		elements(STACK).stream().map(e -> e.getAttribute(ID))
				.filter(i -> i.startsWith(module + ".") && !selectedContexts.contains(i)).map(Context::new) //$NON-NLS-1$
				.forEach(contexts::add);
		return new Change(ChangeSetType.ADD, name, contexts, c -> write(c.getDisplay(), name, specification));
	}

	@Override
	public ISdmChangeSetEntry createSdmPortChange(DmPort port, boolean removePortPinSignal) {
		Element existing = find(PORT, port.getId());
		if (removePortPinSignal) {
			return existing == null ? null
					: new Change(ChangeSetType.REMOVE, label("Port " + port.getId(), existing.getAttribute(FUNCTIONS)), List.of(), //$NON-NLS-1$
							c -> remove(existing));
		}
		if (existing != null) {
			return null;
		}
		String functions = port.getFunctions().stream().map(DmPortFunction::getName).collect(Collectors.joining(",")); //$NON-NLS-1$
		return new Change(ChangeSetType.ADD, label("Port " + port.getId(), functions), List.of(), c -> { //$NON-NLS-1$
			Element e = (Element) fConfiguration.getDocumentElement().appendChild(fConfiguration.createElement(PORT));
			e.setAttribute(ID, port.getId());
			e.setAttribute(FUNCTIONS, functions);
		});
	}

	@Override
	public void save() throws CoreException {
		if (!fChanged) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(fConfiguration), new StreamResult(out));
		} catch (TransformerException e) {
			throw new CoreException(Status.error("Cannot write " + CONFIGURATION_FILE, e)); //$NON-NLS-1$
		}
		fProject.getFile(CONFIGURATION_FILE).setContents(new ByteArrayInputStream(out.toByteArray()),
				IResource.FORCE | IResource.KEEP_HISTORY, null);
		fChanged = false;
	}

	/** @return the parameter's name in a peripheral configuration, e.g. "driver" for PERIPHERAL_PARAM_TYPE_DRIVER */
	@Override
	public String getPeripheralParameter(String name) {
		return name.substring(name.lastIndexOf('_') + 1).toLowerCase(Locale.ROOT);
	}

	@Override
	public Predicate<SdmLibraryComponent> getLibrarySoftwareComponentFilter() {
		return component -> true;
	}

	private List<Element> elements(String tag) {
		NodeList nodes = fConfiguration.getDocumentElement().getElementsByTagName(tag);
		List<Element> elements = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	private Element find(String tag, String id) {
		return elements(tag).stream().filter(e -> e.getAttribute(ID).equals(id)).findFirst().orElse(null);
	}

	private static Map<String, String> specification(Element stack) {
		Map<String, String> specification = new TreeMap<>();
		for (int i = 0; i < stack.getAttributes().getLength(); i++) {
			Node a = stack.getAttributes().item(i);
			if (!ID.equals(a.getNodeName()) && !NAME.equals(a.getNodeName())) {
				specification.put(a.getNodeName(), a.getNodeValue());
			}
		}
		return specification;
	}

	private String freeInstanceId(String module, Set<String> taken) {
		for (int n = 1;; n++) {
			String id = module + "." + n; //$NON-NLS-1$
			if (find(STACK, id) == null && !taken.contains(id)) {
				return id;
			}
		}
	}

	private void write(String id, String name, Map<String, String> specification) {
		Element stack = find(STACK, id);
		if (stack == null) {
			stack = (Element) fConfiguration.getDocumentElement().appendChild(fConfiguration.createElement(STACK));
			stack.setAttribute(ID, id);
		}
		for (String attribute : specification(stack).keySet()) {
			stack.removeAttribute(attribute);
		}
		stack.setAttribute(NAME, name);
		specification.forEach(stack::setAttribute);
	}

	private static void remove(Element element) {
		if (element.getParentNode() != null) {
			element.getParentNode().removeChild(element);
		}
	}

	private static String label(String name, String detail) {
		return name + " (" + detail + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private record Context(String getDisplay) implements ISdmChangeSetContext {
	}

	/** A change of the configuration file, made when applied; an ADD entry is made in its selected context. */
	private final class Change implements ISdmChangeSetEntry {
		private final ChangeSetType fType;
		private final String fDisplay;
		private final List<ISdmChangeSetContext> fContexts;
		private final Consumer<ISdmChangeSetContext> fApply;
		private ISdmChangeSetContext fContext;
		private boolean fSelected = true;

		Change(ChangeSetType type, String display, List<ISdmChangeSetContext> contexts, Consumer<ISdmChangeSetContext> apply) {
			fType = type;
			fDisplay = display;
			fContexts = contexts;
			fApply = apply;
			fContext = contexts.isEmpty() ? null : contexts.get(0);
		}

		@Override
		public String getDisplay() {
			return fDisplay;
		}

		@Override
		public boolean isSelected() {
			return fSelected;
		}

		@Override
		public void setSelected(boolean selected) {
			fSelected = selected;
		}

		@Override
		public ChangeSetType getChangeSetType() {
			return fType;
		}

		@Override
		public ISdmChangeSetContext getSelectedContext() {
			return fContext;
		}

		@Override
		public void selectContext(ISdmChangeSetContext selectedContext) {
			fContext = selectedContext;
		}

		@Override
		public String getContextDisplay() {
			return fContext == null ? "" : fContext.getDisplay(); //$NON-NLS-1$
		}

		@Override
		public List<ISdmChangeSetContext> getAvailableContexts() {
			return fContexts;
		}

		@Override
		public void apply() {
			fApply.accept(fContext);
			fChanged = true;
		}
	}
}
