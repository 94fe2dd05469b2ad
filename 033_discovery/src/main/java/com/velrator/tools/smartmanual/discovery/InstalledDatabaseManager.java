/*
 * Keeps a persistent record of installed SmartManual packages as a set keyed by package id. The
 * set is read from an XML file in the SmartManual directory when the manager is created, and the
 * file is rewritten after every add. Entries come either from that file, where each is marked
 * extracted, or from component packages passed to addInstalledSmartManual. The file has one
 * packages root with a package element per entry, carrying the id as an attribute and name,
 * version and language child elements. Parser, I/O and transform failures are logged through the
 * plugin, and the in-memory set keeps whatever was read up to that point.
 */
package com.velrator.tools.smartmanual.discovery;

import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.tools.smartmanual.discovery.SmartManualDiscoveryManager.SmartManualInstallData;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InstalledDatabaseManager
{

  /**
   * The name has no extension; save and load both append ".xml" and resolve it inside the
   * directory given by getSmartManualPath.
   */
  private static final String XML_FILE_NAME = "smart-manual";
  private static final String PACKAGE_ELEMENT_NAME = "package";
  private static final String PACKAGE_ELEMENT_LIST_NAME = "packages";
  private static final String ID_ATTR = "id";
  private static final String NAME_ELEMENT = "name";
  private static final String VERSION_ELEMENT = "version";
  private static final String LANGUAGE_ELEMENT = "language";
  /**
   * Equality of SmartManualInstallData is by id alone, so this set holds at most one record per
   * package id.
   */
  private Set<SmartManualInstallData> installedDatabases = new HashSet<>();

  public InstalledDatabaseManager()
  {
    // Because loading happens here, getInstalledDatabase reflects the file as soon as the manager
    // exists; a missing file leaves the set empty.
    this.load();
  }

  /**
   * Save the installed database to the XML File
   */
  private void save ()
  {
    try
    {
      this.saveToXML();
    }
    catch (ParserConfigurationException e)
    {
      SMDiscoveryPlugin.logException("Cannot save installed database information.", e);
    }
  }

  /**
   * Loads the installed database form the XML File
   */
  private void load ()
  {
    try
    {
      this.loadFromXML();
    }
    catch (ParserConfigurationException e)
    {
      SMDiscoveryPlugin.logException("Cannot load installed database information.", e);
    }
  }

  private void saveToXML () throws ParserConfigurationException
  {
    // With nothing recorded no file is written, so an existing file on disk is left as it was.
    if (this.installedDatabases.isEmpty())
    {
      return;
    }
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    Document doc = docBuilder.newDocument();
    Element packages = doc.createElement(PACKAGE_ELEMENT_LIST_NAME);
    doc.appendChild(packages);

    for (SmartManualInstallData database : this.installedDatabases)
    {
      packages.appendChild(getPackageElement(database, doc));
    }

    // Must resolve to the same path that loadFromXML builds, or saved records would not be found
    // on the next load.
    IPath xmlPath = SmartManualDatabaseManager.getSmartManualPath().append(XML_FILE_NAME).addFileExtension("xml");
    // Try-with-resources closes the stream even when transform fails; opening the stream this way
    // overwrites the previous file instead of appending to it.
    try (FileOutputStream output = new FileOutputStream(xmlPath.toFile()))
    {
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer trans = transformerFactory.newTransformer();
      trans.setOutputProperty(OutputKeys.INDENT, "yes");
      DOMSource source = new DOMSource(doc);
      StreamResult res = new StreamResult(output);
      trans.transform(source, res);
    }
    catch (IOException | TransformerException e)
    {
      SMDiscoveryPlugin.logException("Cannot save installed database information.", e);
    }

  }

  private void loadFromXML () throws ParserConfigurationException
  {
    IPath xmlPath = SmartManualDatabaseManager.getSmartManualPath().append(XML_FILE_NAME).addFileExtension("xml");
    File xml = xmlPath.toFile();
    if (xml.exists())
    {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      // no DOCTYPE, so no external entities are resolved
      docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      try
      {
        Document doc = docBuilder.parse(xml);
        // Normalizing merges adjacent text nodes, so getTextContent returns each value in one
        // piece.
        doc.getDocumentElement().normalize();
        // getElementsByTagName searches all descendants, so package elements are collected at any
        // depth under the root.
        NodeList dbList = doc.getElementsByTagName(PACKAGE_ELEMENT_NAME);

        for (int i = 0; i < dbList.getLength(); i++)
        {
          this.getPackageInformation(dbList.item(i));
        }
      }
      catch (SAXException | IOException e)
      {
        SMDiscoveryPlugin.logException("Cannot load installed database information.", e);
      }
    }

  }

  private void getPackageInformation (Node item)
  {
    // Non-element nodes are skipped without adding a record.
    if (item instanceof Element)
    {
      Element element = (Element) item;
      String id = element.getAttribute(ID_ATTR);
      // Only the first name, version and language child of each package is read; any further ones
      // are ignored.
      String name = element.getElementsByTagName(NAME_ELEMENT).item(0).getTextContent();
      String versionStr = element.getElementsByTagName(VERSION_ELEMENT).item(0).getTextContent();
      // OSGi Version parses strings such as "1.2.3" or "1.2.3.qualifier" into major, minor, micro
      // and qualifier parts.
      Version version = new Version(versionStr);
      String lang = element.getElementsByTagName(LANGUAGE_ELEMENT).item(0).getTextContent();
      // Records from the file are marked extracted. Because HashSet.add keeps an element that is
      // already equal, a repeated id later in the file is dropped and the first occurrence wins.
      this.installedDatabases.add(new SmartManualInstallData(id, name, lang, version, true));
    }
  }

  /**
   * Produces the shape that getPackageInformation reads back: an id attribute plus name, version
   * and language text children, with the version written through Version.toString, e.g. "1.2.0".
   */
  private Node getPackageElement (SmartManualInstallData smData, Document doc)
  {
    Element pack = doc.createElement(PACKAGE_ELEMENT_NAME);
    pack.setAttribute(ID_ATTR, smData.getId());
    Element name = doc.createElement(NAME_ELEMENT);
    name.appendChild(doc.createTextNode(smData.getName()));
    pack.appendChild(name);
    Element ver = doc.createElement(VERSION_ELEMENT);
    ver.appendChild(doc.createTextNode(smData.getVersion().toString()));
    pack.appendChild(ver);
    Element lang = doc.createElement(LANGUAGE_ELEMENT);
    lang.appendChild(doc.createTextNode(smData.getLanguage()));
    pack.appendChild(lang);
    return pack;
  }

  public void addInstalledSmartManual (IComponentPackage newSm)
  {
    SmartManualInstallData newDb = new SmartManualInstallData(newSm);
    // HashSet.add does not replace an equal element, and equality is by id only, so the old record
    // is removed first. Without that, a stored id at 1.0.0 would keep 1.0.0 when a new package
    // with the same id at 1.1.0 arrives; with it, 1.1.0 is stored.
    if (this.installedDatabases.contains(newDb))
    {
      this.installedDatabases.remove(newDb);
    }
    this.installedDatabases.add(newDb);
    this.save();
  }

  /**
   * Applies the same replace-by-id step to each package, but writes the file only once, after the
   * whole list.
   */
  public void addInstalledSmartManual (List<IComponentPackage> newSm)
  {
    for (IComponentPackage p : newSm)
    {
      SmartManualInstallData newDb = new SmartManualInstallData(p);
      if (this.installedDatabases.contains(newDb))
      {
        this.installedDatabases.remove(newDb);
      }
      this.installedDatabases.add(newDb);
    }
    this.save();
  }

  public Set<SmartManualInstallData> getInstalledDatabase ()
  {
    // Returns a copy, so changes by the caller do not reach the recorded set or the file.
    return new HashSet<SmartManualInstallData>(this.installedDatabases);
  }

  /**
   * The installed data for a specifc id
   * 
   * @param id
   *          The package id
   * @return the installed data for the specific id
   */
  public SmartManualInstallData getInstalledDatabase (String id)
  {
    // Linear scan that returns null when no record has this id; id must be non-null because equals
    // is called on it.
    return this.installedDatabases.stream().filter(p -> id.equals(p.getId())).findFirst().orElse(null);
  }
}
