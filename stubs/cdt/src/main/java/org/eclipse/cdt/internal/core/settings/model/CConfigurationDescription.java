// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription: a
// <cconfiguration> element of the .cproject document; its root folder keeps the language settings.
package org.eclipse.cdt.internal.core.settings.model;

import static org.eclipse.cdt.managedbuilder.internal.core.BuildObject.child;
import static org.eclipse.cdt.managedbuilder.internal.core.BuildObject.children;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;

public class CConfigurationDescription implements ICConfigurationDescription, ICFolderDescription {
	private static final List<String> FLAGS = List.of("BUILTIN", "READONLY", "LOCAL", "VALUE_WORKSPACE_PATH", "RESOLVED");
	private static final List<String> KINDS = List.of("includePath", "macro", "libraryPath", "libraryFile",
			"includeFile", "macroFile", "outputPath", "sourcePath");

	final Element element;
	private final CProjectDescription project;
	private final Configuration configuration;

	CConfigurationDescription(CProjectDescription project, Element element) {
		this.project = project;
		this.element = element;
		Element module = CProjectDescription.module(element, "cdtBuildSystem");
		Element conf = child(module, "configuration");
		if (conf == null) {
			conf = (Element) module.appendChild(element.getOwnerDocument().createElement("configuration"));
			conf.setAttribute("id", getId());
			conf.setAttribute("name", CProjectDescription.module(element, "org.eclipse.cdt.core.settings").getAttribute("name"));
		}
		configuration = new Configuration(conf, this);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public String getId() {
		return element.getAttribute("id");
	}

	@Override
	public String getName() {
		return configuration.getName();
	}

	@Override
	public ICProjectDescription getProjectDescription() {
		return project;
	}

	@Override
	public ICFolderDescription getRootFolderDescription() {
		return this;
	}

	/** The entries of <sourceEntries>; without them the whole project is the source folder. */
	@Override
	public ICSourceEntry[] getSourceEntries() {
		IPath projectPath = project.getProject().getFullPath();
		Element entries = child(conf(), "sourceEntries");
		if (entries == null) {
			return new ICSourceEntry[] { new CSourceEntry(projectPath, null, ICSettingEntry.VALUE_WORKSPACE_PATH | ICSettingEntry.RESOLVED) };
		}
		return children(entries, "entry").stream().map(e -> new CSourceEntry(projectPath.append(e.getAttribute("name")),
				Arrays.stream(e.getAttribute("excluding").split("\\|")).filter(s -> !s.isEmpty()).map(IPath::fromPortableString).toArray(IPath[]::new),
				flags(e))).toArray(ICSourceEntry[]::new);
	}

	/**
	 * No write access is checked here; in CDT, changing a description that was fetched read-only
	 * throws WriteAccessException.
	 */
	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		Element old = child(conf(), "sourceEntries");
		if (old != null) {
			conf().removeChild(old);
		}
		Element list = (Element) conf().appendChild(element.getOwnerDocument().createElement("sourceEntries"));
		IPath projectPath = project.getProject().getFullPath();
		for (ICSourceEntry s : entries) {
			Element e = entry(list, s);
			e.setAttribute("name", s.getFullPath().makeRelativeTo(projectPath).toPortableString());
			e.setAttribute("excluding", String.join("|", Arrays.stream(s.getExclusionPatterns()).map(IPath::toPortableString).toList()));
		}
	}

	/** The <languageSetting> elements of the root <folderInfo>; a configuration without them has one for C. */
	@Override
	public ICLanguageSetting[] getLanguageSettings() {
		Element folder = child(conf(), "folderInfo");
		if (folder == null) {
			folder = (Element) conf().appendChild(element.getOwnerDocument().createElement("folderInfo"));
			folder.setAttribute("resourcePath", "");
		}
		if (children(folder, "languageSetting").isEmpty()) {
			Element c = (Element) folder.appendChild(element.getOwnerDocument().createElement("languageSetting"));
			c.setAttribute("name", "C Source File");
			c.setAttribute("sourceExtensions", "c,h");
		}
		return children(folder, "languageSetting").stream().map(LanguageSetting::new).toArray(ICLanguageSetting[]::new);
	}

	private Element conf() {
		return child(CProjectDescription.module(element, "cdtBuildSystem"), "configuration");
	}

	private static int flags(Element e) {
		int flags = 0;
		for (String f : e.getAttribute("flags").split("\\|")) {
			flags |= FLAGS.contains(f) ? 1 << FLAGS.indexOf(f) : 0;
		}
		return flags;
	}

	private static Element entry(Element parent, ICSettingEntry s) {
		Element e = (Element) parent.appendChild(parent.getOwnerDocument().createElement("entry"));
		e.setAttribute("kind", KINDS.get(Integer.numberOfTrailingZeros(s.getKind())));
		e.setAttribute("name", s.getName());
		List<String> flags = new ArrayList<>();
		for (int i = 0; i < FLAGS.size(); i++) {
			if ((s.getFlags() & 1 << i) != 0) {
				flags.add(FLAGS.get(i));
			}
		}
		e.setAttribute("flags", String.join("|", flags));
		return e;
	}

	/** Stand-in for CDT's language setting: a <languageSetting> element holding its include path <entry> elements. */
	private record LanguageSetting(Element element) implements ICLanguageSetting {
		@Override
		public String getName() {
			return element.getAttribute("name");
		}

		@Override
		public String[] getSourceExtensions() {
			return element.getAttribute("sourceExtensions").split(",");
		}

		/**
		 * Each matching entry comes back as a CIncludePathEntry whatever the kind asked for, while
		 * CDT gives entries of the kind's own class, such as macro entries for macros.
		 */
		@Override
		public List<ICLanguageSettingEntry> getSettingEntriesList(int kind) {
			return children(element, "entry").stream().filter(e -> KINDS.indexOf(e.getAttribute("kind")) == Integer.numberOfTrailingZeros(kind))
					.map(e -> (ICLanguageSettingEntry) new CIncludePathEntry(e.getAttribute("name"), flags(e))).toList();
		}

		@Override
		public void setSettingEntries(int kind, List<ICLanguageSettingEntry> entries) {
			for (Element e : children(element, "entry")) {
				if (KINDS.indexOf(e.getAttribute("kind")) == Integer.numberOfTrailingZeros(kind)) {
					element.removeChild(e);
				}
			}
			entries.forEach(s -> entry(element, s));
		}
	}
}
