/*
 * Parses one module package XML file into a RefInfo and registers it with the ModuleDatabase.
 * readRefInfoXmlFile builds a DOM and walks the direct children of the first package element,
 * choosing what to fill by each child's tag. The children helper skips text and comment nodes, and
 * texts collects repeated nested values such as version. Any exception is logged and reported as
 * false, so db only receives a package once name, version and zip are all present.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.database.DepInfo;
import com.velrator.tools.fitconfigurator.database.LibInfo;
import com.velrator.tools.fitconfigurator.database.RefInfo;
import com.velrator.tools.fitconfigurator.database.SecInfo;
import com.velrator.tools.fitconfigurator.database.TCInfo;
import com.velrator.tools.fitconfigurator.model.ModuleDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the package description of a FIT module (<name>_v<version>.xml in the module folder):
 * root refinfo, first package element, one child element per value. family, series and group
 * take omit="true" to accept any series, group or board under them.
 */
public class RefInfoReader {

	/**
	 * The private constructor keeps the class to its static methods.
	 */
	private RefInfoReader() {
	}

	/**
	 * Adds the package to db. Returns false, adding nothing, when the file can't be parsed, is no
	 * refinfo, or lacks the package's name, version or zip.
	 */
	public static boolean readRefInfoXmlFile(ModuleDatabase db, String path) {
		try {
			// Both features must be set on the factory before newDocumentBuilder is called,
			// because the builder takes the settings the factory holds when it is created.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the module files
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			Document doc = dbf.newDocumentBuilder().parse(new File(path));
			Element root = doc.getDocumentElement();
			// getElementsByTagName searches all descendants, so a package element nested at any
			// depth counts. Only the first one found is read; any further ones are ignored.
			NodeList packages = root.getElementsByTagName("package"); //$NON-NLS-1$
			if (!"refinfo".equals(root.getNodeName()) || packages.getLength() == 0) { //$NON-NLS-1$
				return false;
			}
			Element pkg = (Element) packages.item(0);
			RefInfo info = new RefInfo();
			info.pkgType = pkg.getAttribute("type"); //$NON-NLS-1$
			// desc and detail start empty so a package without them shows empty text rather than
			// null. name, version and zip stay null until seen, and the check after the loop
			// relies on that.
			info.desc = ""; //$NON-NLS-1$
			info.detail = ""; //$NON-NLS-1$
			// Only direct children of package are read. A repeated single-value tag such as name
			// overwrites, so the last one wins, while list tags append in file order.
			for (Element e : children(pkg)) {
				String text = e.getTextContent().trim();
				// The absent attribute comes back from getAttribute as an empty string, which is
				// not "true", so omit defaults to false. Only family, series and group use the
				// flag.
				boolean omit = "true".equalsIgnoreCase(e.getAttribute("omit")); //$NON-NLS-1$ //$NON-NLS-2$
				switch (e.getNodeName()) {
				case "name": info.name = text; break; //$NON-NLS-1$
				case "version": info.version = text; break; //$NON-NLS-1$
				case "zip": info.srcZip = text; break; //$NON-NLS-1$
				case "desc": info.desc = text; break; //$NON-NLS-1$
				case "detail": info.detail = text; break; //$NON-NLS-1$
				// Each value list and its flag list grow together, so the flag at index i belongs
				// to the family at index i; series and groups work the same way.
				case "family": info.family.add(text); info.familyOmitSeries.add(omit); break; //$NON-NLS-1$
				case "series": info.series.add(text); info.seriesOmitGroup.add(omit); break; //$NON-NLS-1$
				case "group": info.groups.add(text); info.addToGroupOmitBoard(omit); break; //$NON-NLS-1$
				case "board": info.boards.add(text); break; //$NON-NLS-1$
				case "apptype": info.appType.add(text); break; //$NON-NLS-1$
				case "peripheral": info.peripherals.add(text); break; //$NON-NLS-1$
				case "incdir": info.incdirs.add(text); break; //$NON-NLS-1$
				case "warning": info.warnings.add(text); break; //$NON-NLS-1$
				case "toolchain": //$NON-NLS-1$
					TCInfo tc = new TCInfo();
					tc.brand = e.getAttribute("brand"); //$NON-NLS-1$
					tc.product = e.getAttribute("product"); //$NON-NLS-1$
					tc.versions = texts(e, "version"); //$NON-NLS-1$
					info.tc.add(tc);
					break;
				case "dependency": //$NON-NLS-1$
					DepInfo dep = new DepInfo();
					dep.module = e.getAttribute("module"); //$NON-NLS-1$
					dep.versions = texts(e, "version"); //$NON-NLS-1$
					info.dep.add(dep);
					break;
				case "section": //$NON-NLS-1$
					SecInfo sec = new SecInfo();
					// get(0) takes the first nested name and address. A section missing either
					// throws IndexOutOfBoundsException, which the catch below turns into false for
					// the whole file.
					sec.name = texts(e, "name").get(0); //$NON-NLS-1$
					sec.address = texts(e, "address").get(0); //$NON-NLS-1$
					info.sec.add(sec);
					break;
				case "lib": //$NON-NLS-1$
					LibInfo lib = new LibInfo();
					// hasAttribute separates an absent ccrx, kept as null, from a present one,
					// which may be empty.
					lib.ccrx = e.hasAttribute("ccrx") ? e.getAttribute("ccrx") : null; //$NON-NLS-1$ //$NON-NLS-2$
					for (Element file : children(e)) {
						// Every child not named big goes to littleDir. Absent family, series or
						// group attributes arrive as empty strings, which LibDir treats as
						// matching any device.
						LibInfo.LibDir dir = "big".equals(file.getNodeName()) ? lib.bigDir : lib.littleDir; //$NON-NLS-1$
						dir.addPath(file.getAttribute("family"), file.getAttribute("series"), //$NON-NLS-1$ //$NON-NLS-2$
								file.getAttribute("group"), file.getTextContent().trim()); //$NON-NLS-1$
					}
					info.libs.add(lib);
					break;
				default:
					break;
				}
			}
			// This is the only completeness check. A package without desc or detail is still
			// accepted.
			if (info.name == null || info.version == null || info.srcZip == null) {
				return false;
			}
			db.setPackageInfo(info);
			return true;
		} catch (Exception e) {
			Activator.logException(e);
			return false;
		}
	}

	/**
	 * Returns element children in document order, dropping whitespace text and comments so callers
	 * can cast safely.
	 */
	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/**
	 * Returns the trimmed text of each direct child with the given tag, in order. The result is an
	 * empty list when there are none.
	 */
	private static List<String> texts(Element parent, String tag) {
		List<String> result = new ArrayList<>();
		for (Element e : children(parent)) {
			if (tag.equals(e.getNodeName())) {
				result.add(e.getTextContent().trim());
			}
		}
		return result;
	}
}
