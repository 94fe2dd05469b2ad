// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.settings.model.CProjectDescription: the
// .cproject document of a C project (the part of CDT's format that the stand-in reads and writes).
package org.eclipse.cdt.internal.core.settings.model;

import static org.eclipse.cdt.managedbuilder.internal.core.BuildObject.child;
import static org.eclipse.cdt.managedbuilder.internal.core.BuildObject.children;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CProjectDescription implements ICProjectDescription {
	private final IProject project;
	final Document document;
	private String activeId;
	private final Map<Element, CConfigurationDescription> views = new HashMap<>();

	CProjectDescription(IProject project, Document document, String activeId) {
		this.project = project;
		this.document = document;
		this.activeId = activeId;
	}

	CProjectDescription copy() {
		return new CProjectDescription(project, (Document) document.cloneNode(true), activeId);
	}

	/** The <storageModule> child with the module id, made when missing. */
	static Element module(Element parent, String moduleId) {
		for (Element e : children(parent, "storageModule")) {
			if (moduleId.equals(e.getAttribute("moduleId"))) {
				return e;
			}
		}
		Element e = (Element) parent.appendChild(parent.getOwnerDocument().createElement("storageModule"));
		e.setAttribute("moduleId", moduleId);
		return e;
	}

	private Element settings() {
		return module(document.getDocumentElement(), "org.eclipse.cdt.core.settings");
	}

	private CConfigurationDescription view(Element e) {
		return views.computeIfAbsent(e, k -> new CConfigurationDescription(this, k));
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return children(settings(), "cconfiguration").stream().map(this::view).toArray(ICConfigurationDescription[]::new);
	}

	/** The configuration made active last, else the first. */
	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		ICConfigurationDescription[] all = getConfigurations();
		ICConfigurationDescription active = getConfigurationById(activeId);
		return active != null ? active : all.length > 0 ? all[0] : null;
	}

	@Override
	public void setActiveConfiguration(ICConfigurationDescription cfg) {
		activeId = cfg.getId();
	}

	@Override
	public ICConfigurationDescription getConfigurationById(String id) {
		for (ICConfigurationDescription c : getConfigurations()) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** A copy of the base configuration (of this or another description) under the new id and name. */
	@Override
	public ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base) {
		// The copy is added without any check; in CDT, a description that was fetched read-only
		// throws WriteAccessException on this and on removeConfiguration.
		Element cc = (Element) settings().appendChild(document.importNode(((CConfigurationDescription) base).element, true));
		cc.setAttribute("id", id);
		Element conf = child(module(cc, "cdtBuildSystem"), "configuration");
		for (Element e : new Element[] { module(cc, "org.eclipse.cdt.core.settings"), conf }) {
			e.setAttribute("id", id);
			e.setAttribute("name", name);
		}
		return view(cc);
	}

	@Override
	public void removeConfiguration(ICConfigurationDescription cfg) {
		CConfigurationDescription c = (CConfigurationDescription) getConfigurationById(cfg.getId());
		if (c != null) {
			settings().removeChild(c.element);
		}
	}
}
