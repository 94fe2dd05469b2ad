// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager:
// keeps the description of each C project (a project with the C or C++ nature) as read from its
// .cproject file, hands out writable copies, applies and writes them back, and tells the listeners.
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;

public class CProjectDescriptionManager implements ICProjectDescriptionManager {
	/** The description of a C project without .cproject: one configuration "Default". */
	private static final String DEFAULT = "<cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
			+ "<cconfiguration id=\"default\"><storageModule moduleId=\"cdtBuildSystem\"><configuration id=\"default\" name=\"Default\">"
			+ "<folderInfo id=\"default.\" resourcePath=\"\"/></configuration></storageModule></cconfiguration></storageModule></cproject>";
	private static final CProjectDescriptionManager INSTANCE = new CProjectDescriptionManager();

	private final Map<IProject, CProjectDescription> stored = new HashMap<>();
	private final Map<IProject, Long> stamps = new HashMap<>();
	private final Map<ICProjectDescriptionListener, Integer> listeners = new ConcurrentHashMap<>();

	public static CProjectDescriptionManager getInstance() {
		return INSTANCE;
	}

	public static boolean isCProject(IProject project) {
		try {
			return project.isOpen() && (project.hasNature(CProjectNature.C_NATURE_ID) || project.hasNature(CProjectNature.CC_NATURE_ID));
		} catch (CoreException e) {
			return false;
		}
	}

	/** The stored description, read again when .cproject changed; null for a project that is no C project. */
	private CProjectDescription stored(IProject project) {
		CProjectDescription d;
		synchronized (this) {
			if (!isCProject(project)) {
				return null;
			}
			IFile file = project.getFile(".cproject");
			d = stored.get(project);
			if (d != null && (!file.exists() || stamps.get(project) == file.getModificationStamp())) {
				return d;
			}
			try (InputStream in = file.exists() ? file.getContents(true) : new ByteArrayInputStream(DEFAULT.getBytes(StandardCharsets.UTF_8))) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				d = new CProjectDescription(project, doc, null);
			} catch (Exception e) {
				return null;
			}
			stored.put(project, d);
			stamps.put(project, file.getModificationStamp());
		}
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, project, null, d));
		return d;
	}

	@Override
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		CProjectDescription d = stored(project);
		// With write false the stored description itself is returned, and its setters change it in
		// place, unlike CDT, whose read-only descriptions throw WriteAccessException when changed.
		return d != null && write ? d.copy() : d;
	}

	@Override
	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		CProjectDescription old = stored(project);
		if (old == null) {
			throw new CoreException(Status.error(project.getName() + " is no C project"));
		}
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.ABOUT_TO_APPLY, project, old, des));
		CProjectDescription now = des == old ? old : ((CProjectDescription) des).copy();
		synchronized (this) {
			stored.put(project, now);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(now.document), new StreamResult(out));
				IFile file = project.getFile(".cproject");
				if (file.exists()) {
					file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
				} else {
					file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
				}
				stamps.put(project, file.getModificationStamp());
			} catch (CoreException e) {
				throw e;
			} catch (Exception e) {
				throw new CoreException(Status.error("Cannot write .cproject of " + project.getName(), e));
			}
		}
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.APPLIED, project, old, now));
	}

	@Override
	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		listeners.put(listener, eventTypes);
	}

	@Override
	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		listeners.remove(listener);
	}

	private void fire(CProjectDescriptionEvent event) {
		listeners.forEach((l, mask) -> {
			if ((mask & event.getEventType()) != 0) {
				l.handleEvent(event);
			}
		});
	}
}
