/*
 * Loads a device's PIOR pin database into static state and parses module description XML files
 * into a ModuleInfo tree of peripherals, channels, pins and macros, returned inside a NodeModel.
 * initializePinDatabase must run first: it stores the parsed pin document and the current device,
 * and readMDFXmlFile returns null while no pin document is loaded. While walking a module file,
 * each channel is kept or dropped by isSupportedDevice against the current device's family, series
 * or group. Pins configured as AUTO get their options from XPath lookups in the pin document
 * through findRelevantPins. That method passes back a second result through the static
 * displayedPin field, which getPinInfo reads immediately afterwards. All state is static, so
 * loading another device replaces the pin database and current device for every caller.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.tools.conflictschecker.model.IModulePeripheralChannelInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralPinInfo;
import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.database.Macro;
import com.velrator.tools.fitconfigurator.database.NodeModel;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PeripheralInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PinInfo;
import com.velrator.tools.fitconfigurator.utils.PartNumberReader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MDFReader
{
    /**
     * Directory inside the bundle's own tree under which each device group has a folder;
     * getDatabaseLocation resolves it to a file-system path.
     */
    private static final String CG_DIRNAME = "/CodeGenerator/CommonPart2/Addins/Devices/";
    /**
     * Placeholder put first in both option lists of an AUTO pin, so the real choices start at
     * index 1 in each list.
     */
    private static final String OPTION_UNUSED = "Unused";
    /**
     * Separates alternative pin names inside one MDF pin name, and is also used to rejoin the ones
     * that exist in the pin database.
     */
    private static final String PIN_SEPARATOR = "/";
    /**
     * Attribute of a PIORItem whose value becomes a selectable option for an AUTO pin; items
     * without it are ignored.
     */
    private static final String ATTRIBUTE_REDIRECT = "redirectionpinname";

    /**
     * Pin database parsed by initializePinDatabase and queried by findRelevantPins; null means no
     * database is loaded, which makes readMDFXmlFile return null.
     */
    private static Document xmlpindoc;

    /**
     * Part number given to the last initializePinDatabase call, set even when loading fails;
     * isSupportedDevice derives family, series and group from it.
     */
    private static String currentDevice;

    /**
     * Channel attributes checked in this order by isSupportedDevice, each holding a
     * comma-separated list of allowed values.
     */
    private static String[] filterList = {"family", "series", "group"};

    /**
     * Second result of findRelevantPins: the input pin names that exist in the pin database,
     * joined by the separator; getPinInfo may rename the pin element to it.
     */
    private static String displayedPin;

    /**
     * Returns the PIOR directory for the device's group, or null when device is null. Returns an
     * empty string when the com.velrator.cg bundle, its device folder or a file URL can't be
     * obtained.
     */
    public static String getDatabaseLocation(String device)
    {
        if (device != null)
        {
            String fullPath = "";
            String group;

            // A few part-number prefixes are mapped to fixed group folder names here; any other
            // device falls back to the group that PartNumberReader derives.
            if (device.startsWith("R5F5110"))
            {
                group = "RX111";
            }
            else if (device.startsWith("R5F5230"))
            {
                group = "RX231";
            }
            else if (device.startsWith("R5F524U"))
            {
                group = "RX24T";
            }
            else if (device.startsWith("R5F5631"))
            {
                group = "RX63N";
            }
            else if (device.startsWith("R5F565N") || device.startsWith("R5F5651"))
            {
                group = "RX651";
            }
            else
            {
                group = PartNumberReader.getGroup(device);
            }

            // If the bundle or its device directory is missing, fullPath stays empty and the
            // caller ends up with only the PIOR file name, a relative path.
            Bundle bundle = Platform.getBundle("com.velrator.cg");

            try
            {
                if (bundle != null)
                {
                    URL url = bundle.getEntry(CG_DIRNAME);
                    if (url != null)
                    {
                        URL locatedURL = null;
                        // FileLocator.toFileURL turns a bundle entry URL into a file: URL,
                        // extracting the content when the bundle is not unpacked, so a plain File
                        // can open it.
                        locatedURL = FileLocator.toFileURL(url);

                        fullPath = new Path(locatedURL.getPath()).toOSString();
                        // The trailing separator lets initializePinDatabase append the PIOR file
                        // name directly.
                        fullPath += group + "/DeviceInformations/PIORInformation/";
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return fullPath;
        }
        else
        {
            return null;
        }
    }

    /**
     * Parses the PIOR file for device into xmlpindoc and returns true on success; a missing file
     * clears xmlpindoc and returns false, while a parse error is logged and returns false.
     */
    public static boolean initializePinDatabase(String device)
    {
        // This runs outside the try block, so a part number too short for getPiorFile's substrings
        // throws to the caller instead of returning false.
        String filename = (getDatabaseLocation(device) + getPiorFile(device));
        // Stored before loading, so isSupportedDevice uses this device even when the pin database
        // could not be read.
        currentDevice = device;

        try
        {
            File file = new File(filename);
            if (!file.exists())
            {
                // Clearing the previous document here makes later readMDFXmlFile calls return null
                // rather than resolve pins against another device's database.
                xmlpindoc = null;
                System.out.format("Could not find pin database file: %s\n", filename);
                return false;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Disable external entity resolution
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            xmlpindoc = db.parse(file);
            // optional, but recommended
            xmlpindoc.getDocumentElement().normalize();
            return true;
        }
        catch (Exception e)
        {
            Activator.logException(e);
            e.printStackTrace();
        }

        return false;
    }

    public static NodeModel readMDFJAXB(String filename)
    {
        return null;
    }

    /**
     * Builds a ModuleInfo named modulename from the MDF file and wraps it in a NodeModel with a
     * null first argument. It returns null when the file is missing, no pin database is loaded,
     * the root element isn't "module", or any exception is thrown.
     */
    public static NodeModel readMDFXmlFile(String modulename, String filename)
    {
        ModuleInfo modInfo = new ModuleInfo();
        modInfo.setModuleName(modulename);

        try
        {
            File file = new File(filename);

            // Both checks are needed: AUTO pins are resolved against xmlpindoc, so without it the
            // whole file is rejected.
            if (file.exists() && xmlpindoc != null)
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Disable external entity resolution
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                // optional, but recommended
                doc.getDocumentElement().normalize();

                String root = doc.getDocumentElement().getNodeName();
                if (!root.equals("module"))
                {
                    return null;
                }

                // getElementsByTagName searches every descendant, so nested module elements are
                // also visited, each passing its own version and template values to the setters in
                // turn.
                NodeList mNameList = doc.getElementsByTagName("module");
                for (int temp = 0; temp < mNameList.getLength(); temp++)
                {
                    Node nNode = mNameList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;
                        // getElementNameByID returns null for a missing child, so any of these
                        // four values may be null.
                        String fileVer = getElementNameByID(eElement, "fileVersion");
                        String formatVer = getElementNameByID(eElement, "formatVersion");
                        String cTemplate = getElementNameByID(eElement, "fileTemplate");
                        String cTemplatePath = getElementNameByID(eElement, "fileTemplatePath");

                        modInfo.setFileVersion(fileVer);
                        modInfo.setFormatVersion(formatVer);
                        modInfo.setFileTemplate(cTemplate);
                        modInfo.setFileTemplatePath(cTemplatePath);
                    }
                }

                // Each resourceInfo element builds a fresh peripheral list and passes it to
                // setPeripheralInfo.
                NodeList resourceList = doc.getElementsByTagName("resourceInfo");
                for (int i = 0; i < resourceList.getLength(); i++)
                {
                    Element resourceElement = (Element) resourceList.item(i);
                    // Descendant search: the peripheral, channel and pin lists below include
                    // nested elements, not only direct children.
                    NodeList peripheralList = resourceElement.getElementsByTagName("peripheral");

                    List<IModulePeripheralInfo> perInfos = new ArrayList<IModulePeripheralInfo>();

                    for (int j = 0; j < peripheralList.getLength(); j++)
                    {
                        Element pElement = (Element) peripheralList.item(j);
                        PeripheralInfo currPeriInfo = new PeripheralInfo();
                        currPeriInfo.setPeripheralName(pElement.getAttribute("name"));

                        NodeList channelList = pElement.getElementsByTagName("channel");
                        List<IModulePeripheralChannelInfo> channels = new ArrayList<IModulePeripheralChannelInfo>();

                        for (int k = 0; k < channelList.getLength(); k++)
                        {
                            Element cElement = (Element) channelList.item(k);
                            String channelInt = cElement.getAttribute("number");

                            // A channel whose family, series or group filter excludes the current
                            // device is only reported on the console and left out of the model.
                            if (isSupportedDevice(cElement))
                            {
                                IModulePeripheralInfo.ConfigOption chanConfigOption = getChannelConfiguration(cElement);

                                // All pins under the peripheral are passed, and getPinInfo keeps
                                // only those whose direct parent is this channel.
                                List<IModulePeripheralPinInfo> pinInfoList
                                    = getPinInfo(cElement, pElement.getElementsByTagName("pin"));

                                // Channels that end up with no usable pin are dropped, so every
                                // ChannelInfo has at least one pin.
                                if (!pinInfoList.isEmpty())
                                {
                                    channels.add(new ChannelInfo(channelInt, chanConfigOption, pinInfoList));
                                }
                            }
                            else
                            {
                                System.out.printf(
                                    "The element <%s %s> is excluded because it does not support current device\n",
                                    cElement.getNodeName(),
                                    channelInt);
                            }
                        }

                        currPeriInfo.setChannelInfo(channels);
                        // Called with the peripheral itself as parent, this collects only pins
                        // placed directly under the peripheral, outside any channel.
                        currPeriInfo.setPinInfo(getPinInfo(pElement, pElement.getElementsByTagName("pin")));

                        perInfos.add(currPeriInfo);
                    }

                    modInfo.setPeripheralInfo(perInfos);
                }
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            Activator.logException(e);
            e.printStackTrace();
            return null;
        }

        return new NodeModel(null, modInfo);
    }

    /**
     * Returns true when the channel has no family, series or group attribute, or when any
     * non-empty one lists the matching part of currentDevice. For example, family="A,B" and an
     * empty series, with the device's family "B", returns true on the first filter.
     */
    private static boolean isSupportedDevice(Element cElement)
    {
        if (cElement == null)
        {
            return false;
        }

        boolean isSupported = true;

        for (String filterItem : filterList)
        {
            // DOM getAttribute returns an empty string for an absent attribute, and an empty value
            // counts as no restriction.
            String allowedDevices = cElement.getAttribute(filterItem);

            if (!allowedDevices.isEmpty())
            {
                // A non-empty filter that does not match only sets false; a later filter in
                // filterList can still match and return true.
                isSupported = false;

                String currentPartNum = "";

                if (filterItem.equals("family"))
                {
                    currentPartNum = PartNumberReader.getFamily(currentDevice);
                }
                else if (filterItem.equals("series"))
                {
                    currentPartNum = PartNumberReader.getSeries(currentDevice);
                }
                else
                {
                    currentPartNum = PartNumberReader.getGroup(currentDevice);
                }

                // Entries are compared exactly, so a space after a comma ("A, B") makes " B" fail
                // to match "B".
                String[] allowedList = allowedDevices.split(",");

                for (String item : allowedList)
                {
                    if (item.equals(currentPartNum))
                    {
                        isSupported = true;
                        return isSupported;
                    }
                }
            }
        }

        return isSupported;
    }

    /**
     * Looks up PIORItem elements for a pin name and returns one "redirect$mpc" string per item
     * that has the redirect attribute, with "-" when mpc is absent. For a name with alternatives
     * such as "PA/PB/PC", each alternative is tested for existence and only the first existing one
     * is queried. The existing alternatives, rejoined, are left in displayedPin.
     */
    private static ArrayList<String> findRelevantPins(String pinName)
    {
        ArrayList<String> foundPins = new ArrayList<String>();

        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xPath = xpathFactory.newXPath();
        String actualpin;

        if (pinName.contains(PIN_SEPARATOR))
        {
            // The added trailing separator makes the last alternative end in a separator too, so
            // the loop handles it like the others and stops once actualpin is empty.
            actualpin = pinName + PIN_SEPARATOR;
            pinName = "";

            // Sorts out which pin location to search for
            while (actualpin.contains(PIN_SEPARATOR))
            {
                String tmpActualPin = actualpin
                    .substring(0, actualpin.indexOf(PIN_SEPARATOR))
                    .trim();

                String expression = String.format(
                    "/PIORInformation/PIORKey/PIORValue/PIORItem[@pinname=\"%s\"]",
                    tmpActualPin);

                try
                {
                    // This BOOLEAN evaluation only tests whether any PIORItem carries this pin
                    // name; the items themselves are fetched after the loop.
                    Boolean nodeList = (Boolean)xPath
                        .compile(expression)
                        .evaluate(xmlpindoc, XPathConstants.BOOLEAN);

                    if (nodeList)
                    {
                        // Builds a string with a leading separator, e.g. "/PA/PC" when PB is
                        // absent; the leading separator is removed after the loop.
                        pinName = pinName + PIN_SEPARATOR + tmpActualPin;
                        pinName.trim();
                    }
                }
                catch (XPathExpressionException e)
                {
                    e.printStackTrace();
                }

                // Drops the tested alternative: "PA/PB/" becomes "PB/", then "" after the last
                // one, which ends the loop.
                actualpin = actualpin
                    .substring(actualpin.indexOf(PIN_SEPARATOR) + 1, actualpin.length())
                    .trim();
            }

            // When no alternative exists, pinName is still the empty literal and actualpin is ""
            // from the loop, so the query below looks for an empty pin name.
            if (pinName != "")
            {
                // From "/PA/PC" this gives "PA/PC" for display, and actualpin becomes "PA", the
                // first existing alternative.
                pinName = pinName.substring(1, pinName.length());

                if (pinName.contains(PIN_SEPARATOR))
                {
                    actualpin = pinName
                        .substring(0, pinName.indexOf(PIN_SEPARATOR))
                        .trim();
                }
                else
                {
                    actualpin = pinName.trim();
                }
            }
        }
        else
        {
            actualpin = pinName.trim();
        }

        // The same XPath as in the loop, now evaluated as a node set so every matching item is
        // read.
        String expression = String.format(
            "/PIORInformation/PIORKey/PIORValue/PIORItem[@pinname=\"%s\"]",
            actualpin);

        try
        {
            NodeList nodeList = (NodeList)xPath
                .compile(expression)
                .evaluate(xmlpindoc, XPathConstants.NODESET);

            // Checks for results.
            // If there are no results, there is a typo in the MDF and it is skipped.
            if (nodeList != null)
            {
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    Node nod = nodeList.item(i);

                    Element element = (Element)nod;
                    if ((nod.getNodeType() == Node.ELEMENT_NODE)
                        && (element.hasAttribute(ATTRIBUTE_REDIRECT)))
                    {
                        // The "$" marker lets getPinInfo split off the mpc part with lastIndexOf,
                        // so a redirect value containing "$" still splits at the final one.
                        String foundpin = element
                            .getAttributeNode(ATTRIBUTE_REDIRECT)
                            .getNodeValue()
                            .toString()
                            + "$";

                        if (element.hasAttribute("mpc"))
                        {
                            foundpin += element.getAttributeNode("mpc")
                                .getNodeValue()
                                .toString();
                        }
                        else
                        {
                            foundpin += "-";
                        }

                        foundPins.add(foundpin);
                    }
                }
            }
            else
            {
                System.out.println(actualpin + ": Not found!");
            }
        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }

        // Set on every call, including names without a separator, where it is the untrimmed input
        // name.
        MDFReader.displayedPin = pinName;
        return foundPins;
    }

    /**
     * Returns OPTIONAL unless any channelConfiguration descendant's first config element has text
     * other than "API" (case-insensitive), which makes it FIXED. A channelConfiguration without a
     * config child throws, and readMDFXmlFile turns that into null.
     */
    private static IModulePeripheralInfo.ConfigOption getChannelConfiguration(Element cElement)
    {
        IModulePeripheralInfo.ConfigOption chanConfigOption = IModulePeripheralInfo.ConfigOption.OPTIONAL;

        NodeList chanConfigList = cElement.getElementsByTagName("channelConfiguration");
        for (int configIndex = 0; configIndex < chanConfigList.getLength(); configIndex++)
        {
            Element configElement = (Element) chanConfigList.item(configIndex);

            String optmp = configElement.getElementsByTagName("config")
                .item(0)
                .getTextContent();

            if (!optmp.equalsIgnoreCase("API"))
            {
                chanConfigOption = IModulePeripheralInfo.ConfigOption.FIXED;
            }
        }

        return chanConfigOption;
    }

    /**
     * Returns the text of the first descendant element named id, searching at any depth; if there
     * is none it prints a message and returns null.
     */
    private static String getElementNameByID(Element eElement, String id)
    {
        if (eElement.getElementsByTagName(id).getLength() > 0)
        {
            return eElement.getElementsByTagName(id).item(0).getTextContent();
        }
        else
        {
            System.out.printf("Could not find the element %s\n", id);
            return null;
        }
    }

    /**
     * Builds a PinInfo for each pin element in pinList whose direct parent is cElement. Options
     * are collected from its pinConfiguration children and macros from its macro descendants. Pins
     * that collect no config option are left out. Every PinInfo is built with option OPTIONAL and
     * index 0.
     */
    private static List<IModulePeripheralPinInfo> getPinInfo(Element cElement, NodeList pinList)
    {
        List<IModulePeripheralPinInfo> pinInfos = new ArrayList<IModulePeripheralPinInfo>();

        for (int pinIndex = 0; pinIndex < pinList.getLength(); pinIndex++)
        {
            List<String> pinConfigOptions = new ArrayList<String>(); 
            List<String> pinMpcOptions = new ArrayList<String>();

            List<Macro> listMacro= new ArrayList<Macro>();

            Element pinElement = (Element)pinList.item(pinIndex);

            // pinList is a descendant list of the peripheral, so this parent check is what
            // separates channel pins from peripheral-level pins.
            if (pinElement.getParentNode().equals(cElement))
            {
                IModulePeripheralInfo.ConfigOption option = IModulePeripheralInfo.ConfigOption.OPTIONAL;
                int actualIndex = 0;

                NodeList configList = pinElement.getElementsByTagName("pinConfiguration");

                for (int configIndex = 0; configIndex < configList.getLength(); configIndex++)
                {
                    Element configElement = (Element)configList.item(configIndex);
                    String pinConfigOption = configElement.getAttribute("config");

                    // AUTO options come from the pin database: the config list gets each redirect
                    // pin name and the mpc list the matching mpc value or "-". Both lists start
                    // with "Unused", so an entry at index i in one belongs to the entry at index i
                    // in the other.
                    if (pinConfigOption.equalsIgnoreCase("AUTO"))
                    {
                        List<String> tmpPinList = findRelevantPins(pinElement.getAttribute("name"));

                        // displayedPin was just set by findRelevantPins; when it is shorter, the
                        // element is renamed to only the alternatives found in the database, and
                        // the PinInfo below takes that name.
                        if (pinElement.getAttribute("name").length() > displayedPin.length())
                        {
                            pinElement.setAttribute("name", displayedPin);
                        }

                        // With no database matches nothing is added, and unless another
                        // configuration supplies options, the pin is dropped below.
                        if (!tmpPinList.isEmpty())
                        {
                            pinConfigOptions.add(OPTION_UNUSED);
                            pinMpcOptions.add(OPTION_UNUSED);
                        }

                        for (String relevantPin : tmpPinList)
                        {
                            int pos = relevantPin.lastIndexOf("$");

                            pinConfigOptions.add(relevantPin.substring(0, pos));
                            pinMpcOptions.add(relevantPin.substring(pos + 1));
                        }
                    }
                    else if (pinConfigOption.equalsIgnoreCase("OPTION")
                            || pinConfigOption.equalsIgnoreCase("FIXED"))
                    {
                        NodeList optionList = configElement.getElementsByTagName("options");

                        for (int optionIndex = 0; optionIndex < optionList.getLength(); optionIndex++)
                        {
                            Element optionElement = (Element)optionList.item(optionIndex);
                            pinConfigOptions.add(optionElement.getTextContent());
                        }
                    }
                    else
                    {
                        System.out.println("Unknown config option found: " + pinConfigOption);
                    }
                }
                
                // Macro descendants are collected whatever the config type; absent name or value
                // attributes give empty strings.
                NodeList macroList = pinElement.getElementsByTagName("macro");
            	for(int macroIndex = 0; macroIndex < macroList.getLength(); macroIndex++)
            	{
            		Macro tmpMacro = new Macro(null, null);
            		Element macroElement = (Element)macroList.item(macroIndex);
            		String macroElementName = macroElement.getAttribute("name");
            		tmpMacro.setName(macroElementName);

            		String macroElementValue = macroElement.getAttribute("value");
            		tmpMacro.setValue(macroElementValue);
            		
            		listMacro.add(tmpMacro);
            	}

                // Only pins with at least one option are kept; macros alone do not keep a pin.
                if (!pinConfigOptions.isEmpty())
                {
                    pinInfos.add(new PinInfo(
                        pinElement.getAttribute("name"),
                        option,
                        pinConfigOptions.toArray(new String[pinConfigOptions.size()]),
                        pinMpcOptions.toArray(new String[pinMpcOptions.size()]),
                        actualIndex,
                    	listMacro.toArray( new Macro[listMacro.size()])
                        ));
                }
            }
        }

        return pinInfos;
    }

    /**
     * Maps a part number to its PIOR XML file name, returning null for null or empty input and ""
     * when its shortname or package isn't listed. For example, a 13-character number ending in
     * "xFP" gives packageType "xFP" and deviceShortname its first seven characters.
     */
    private static String getPiorFile(String device)
    {
        if ((device == null) || device.equals(""))
        {
            return null;
        }

        String partNumber = device;

        // A "_DUAL" suffix (five characters) is dropped so that the package code is read from the
        // real part number.
        if (device.endsWith("_DUAL"))
        {
            partNumber = device.substring(0, device.length() - 5);
        }

        String filename = "";
        // The package code is the last three characters; input shorter than seven characters makes
        // the substrings below throw.
        String packageType = partNumber.substring(partNumber.length() - 3, partNumber.length());
        String deviceShortname = partNumber.substring(0, 7);
        // ROM size code from PartNumberReader; only some shortnames use it to choose between files
        // of the same package.
        String deviceROMsize = PartNumberReader.getDeviceROMSize(partNumber);

        // Cases without an inner match leave filename empty, and two shortnames in a case list
        // share one set of files.
        switch (deviceShortname)
        {
            case "R5F5210":
                switch (packageType)
                {
                    case "xBM":
                    case "xLH":
                    case "xFK":
                    case "xFM":
                        filename = "PIORInfo_RX210_69pin.xml";
                        break;
                    case "xLK":
                    case "xFB":
                        filename = "PIORInfo_RX210_145pin.xml";
                        break;
                    case "xLJ":
                    case "xFP":
                    case "xLA":
                        filename = "PIORInfo_RX210_100pin.xml";
                        break;
                    case "xFF":
                        filename = "PIORInfo_RX210_80pin.xml";
                        break;
                    case "xFL":
                        filename = "PIORInfo_RX210_48pin.xml";
                        break;
                    case "xFN":
                        filename = "PIORInfo_RX210_80pin.xml";
                        break;
                }
                break;
            case "R5F5231":
                switch (packageType)
                {
                    case "xLJ":
                    case "xLA":
                    case "xFP":
                        filename = "PIORInfo_RX231_100pin.xml";
                        break;
                    case "xFK":
                    case "xFM":
                    case "xND":
                        filename = "PIORInfo_RX231_64pin.xml";
                        break;
                    case "xFL":
                    case "xNE":
                        filename = "PIORInfo_RX231_48pin.xml";
                        break;
                }
                break;
            case "R5F5230":
                switch (packageType)
                {
                    case "xLJ":
                    case "xLA":
                    case "xFP":
                        filename = "PIORInfo_RX230_100pin.xml";
                        break;
                    case "xFK":
                    case "xFM":
                    case "xND":
                        filename = "PIORInfo_RX230_64pin.xml";
                        break;
                    case "xFL":
                    case "xNE":
                        filename = "PIORInfo_RX230_48pin.xml";
                        break;
                }
                break;
            case "R5F524T":
                switch (packageType)
                {
                    case "xFM":
                        filename = "PIORInfo_RX24T_64pin.xml";
                        break;
                    case "xFN":
                    case "xFF":
                        filename = "PIORInfo_RX24T_80pin.xml";
                        break;
                    case "xFP":
                        // ROM size codes B, C and E select the 512KB variant of the 100-pin file;
                        // any other code selects the standard one.
                        if ("B".equals(deviceROMsize) || "C".equals(deviceROMsize) || "E".equals(deviceROMsize))
                        {
                            filename = "PIORInfo_RX24T_512KB_100pin.xml";
                        }
                        else
                        {
                            filename = "PIORInfo_RX24T_100pin.xml";
                        }
                        break;
                }
                break;
            case "R5F523T":
                switch (packageType)
                {
                    case "xFL":
                        filename = "PIORInfo_RX23T_48pin.xml";
                        break;
                    case "xFM":
                        filename = "PIORInfo_RX23T_64pin.xml";
                        break;
                    case "xFD":
                        filename = "PIORInfo_RX23T_52pin.xml";
                        break;
                }
                break;
            case "R5F524U":
                switch (packageType)
                {
                	case "xFB":
                        filename = "PIORInfo_RX24U_144pin.xml";
                		break;
                	case "xFP":
                        filename = "PIORInfo_RX24U_100pin.xml";
                		break;
                }
                break;
            case "R5F564M":
                switch (packageType)
                {
                    case "xLC":
                    case "xBG":
                    case "xFC":
                        filename = "PIORInfo_R5F564MLDxFC.xml";
                        break;
                    case "xLK":
                    case "xFB":
                        filename = "PIORInfo_R5F564MLDxFB.xml";
                        break;
                    case "xFP":
                    case "xLJ":
                        filename = "PIORInfo_R5F564MLDxFP.xml";
                        break;
                }
                break;
            case "R5F565N":
            case "R5F5651":	//	R5F5651 Share PIORInfo with R5F565N.
                switch (packageType)
                {
                    case "xLK":
                    case "xFB":
                        filename = "PIORInfo_RX651_144pin.xml";
                        // In each package group here, ROM size codes C and E replace the default
                        // file with its 2MB variant.
                        if ("C".equals(deviceROMsize) || "E".equals(deviceROMsize))
                        {
                            filename = "PIORInfo_RX651_2MB_144pin.xml";
                        }
                        break;
                    case "xLJ":
                    case "xFP":
                        filename = "PIORInfo_RX651_100pin.xml";
                        if ("C".equals(deviceROMsize) || "E".equals(deviceROMsize))
                        {
                            filename = "PIORInfo_RX651_2MB_100pin.xml";
                        }
                        break;
                    case "xLC":
                    case "xBG":
                    case "xFC":
                        filename = "PIORInfo_RX651_176pin.xml";
                        if ("C".equals(deviceROMsize) || "E".equals(deviceROMsize))
                        {
                            filename = "PIORInfo_RX651_2MB_176pin.xml";
                        }
                        break;
                }
                break;
            case "R5F562N":
            case "R5F5621":
                switch (packageType)
                {
                    case "xFB":
                        filename = "PIORInfo_RX62N_145pin.xml";
                        break;
                    case "xFP":
                        filename = "PIORInfo_RX62N_100pin.xml";
                        break;
                    case "xBG":
                        filename = "PIORInfo_RX62N_176pin.xml";
                        break;
                    case "xLD":
                        filename = "PIORInfo_RX62N_85pin.xml";
                        break;
                    case "xLE":
                        filename = "PIORInfo_RX62N_145pin.xml";
                        break;
                }
                break;
            case "R5F5631":
            case "R5F563N":
                switch (packageType)
                {
                    case "xLC":
                    case "xBG":
                    case "xFC":
                        filename = "PIORInfo_RX63N_177pin.xml";
                        break;
                    case "xLK":
                    case "xFB":
                        filename = "PIORInfo_RX63N_145pin.xml";
                        break;
                    case "xLJ":
                    case "xFP":
                        filename = "PIORInfo_RX63N_100pin.xml";
                        break;
                    case "xFM":
                        filename = "PIORInfo_RX63N_64pin_LQFP.xml";
                        break;
                    case "xFL":
                        filename = "PIORInfo_RX63N_48pin.xml";
                        break;
                    case "xLH":
                        filename = "PIORInfo_RX63N_64pin_TFLGA.xml";
                        break;
                }
                break;
            case "R5F5110":
                switch (packageType)
                {
                    case "xLM":
                        filename = "PIORInfo_R5F51103AxLM.xml";
                        break;
                    case "xLF":
                    case "xFK":
                    case "xFM":
                        filename = "PIORInfo_R5F51105AxFM.xml";
                        break;
                    case "xFL":
                    case "xNE":
                        filename = "PIORInfo_R5F51105AxFL.xml";
                        break;
                    case "xNF":
                        filename = "PIORInfo_R5F51103AxNF.xml";
                        break;
                }
                break;
            case "R5F5111":
                switch (packageType)
                {
                    case "xLM":
                        filename = "PIORInfo_R5F51113AxLM.xml";
                        break;
                    case "xLF":
                    case "xFK":
                    case "xFM":
                        filename = "PIORInfo_R5F51115AxFM.xml";
                        break;
                    case "xFL":
                    case "xNE":
                        filename = "PIORInfo_R5F51115AxFL.xml";
                        break;
                    case "xNF":
                        filename = "PIORInfo_R5F51113AxNF.xml";
                        break;
                }
                break;
            case "R5F571M":
                switch (packageType)
                {
                    case "xLC":
                    case "xBG":
                    case "xFC":
                        filename = "PIORInfo_RX71M_176pin.xml";
                        break;
                    case "xLK":
                    case "xFB":
                        filename = "PIORInfo_RX71M_144pin.xml";
                        break;
                    case "xLJ":
                    case "xFP":
                        filename = "PIORInfo_RX71M_100pin.xml";
                        break;
                }
                break;
            case "R5F5113":
                switch (packageType)
                {
                    case "xLJ":
                    case "xFP":
                        filename = "PIORInfo_RX113_100pin.xml";
                        break;
                    case "xFM":
                        filename = "PIORInfo_RX113_64pin.xml";
                        break;
                }
                break;
            case "R5F5130":
                switch (packageType)
                {
                    case "xFP":
                        filename = "PIORInfo_RX130_100pin.xml";
                        break;
                    case "xFN":
                        filename = "PIORInfo_RX130_80pin.xml";
                        break;
                    case "xFK":
                    case "xFM":
                        filename = "PIORInfo_RX130_64pin.xml";
                        break;
                    case "xFL":
                    case "xNE":
                        filename = "PIORInfo_RX130_48pin.xml";
                        break;
                }
                break;
        }
        // Callers append this to the database directory, so an empty result points the path at the
        // directory itself.
        return filename;
    }
}
