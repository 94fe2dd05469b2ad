/*
 * Reads the linker sections requested by the modules in the selected-modules table and merges them
 * into a CDT build configuration's linker section option. getSection turns each selected module's
 * XML file into SecInfo name/address pairs. addSections then parses the option string into
 * BuilderSection entries, merges the new pairs by name and by numeric address, writes the string
 * back and sets it on the configuration. Static lists gather duplicate names, used addresses and
 * invalid addresses during one merge; they are reported to the FITView console at its end and then
 * cleared, while sectionMessageMap keeps the name-to-address pairs added by the latest merge.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.MessageCodes;
import com.velrator.tools.fitconfigurator.database.SecInfo;
import com.velrator.tools.fitconfigurator.utils.BundleUtils;
import com.velrator.tools.fitconfigurator.views.FITView;
import com.velrator.tools.fitconfigurator.views.FilterComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddSectionRX {
	IProject project;
	/**
	 * Shared across all instances and cleared at the start of each updateSectionAddress call, so
	 * it describes only the most recent merge.
	 */
	private static Map<String, String> sectionMessageMap  = new HashMap<>();
	private static final String LINKER = "Linker";  //$NON-NLS-1$
	/**
	 * Matched as a substring of option IDs in getOption, so any option whose ID contains this text
	 * qualifies.
	 */
	private static final String SECTION = "option.linkerSection"; //$NON-NLS-1$
	private static final String HEX_PREFIX = "0x"; //$NON-NLS-1$
	private static final String CONFIG_STR = " configuration:\n"; //$NON-NLS-1$
	/**
	 * These four lists collect problems during one updateSectionAddress call and are cleared after
	 * its console messages are sent; invalidName and invalidAddress grow in step, so index i pairs
	 * a name with its address.
	 */
	private static List<String>  existingName= new ArrayList<>();
	private static List<String>  existingAddress= new ArrayList<>();
	private static List<String>  invalidAddress= new ArrayList<>();
	private static List<String>  invalidName= new ArrayList<>();

	public AddSectionRX() {
		this.project = null;
	}

	public AddSectionRX(IProject proj) {
		this.project = proj;
	}

	/**
	 * Returns the live static map, not a copy, so its contents change on the next merge.
	 */
	public Map<String, String> getChangedSectionList(){
		return sectionMessageMap;
	}
	/**
	 * Returns null when the module folder is missing or when any parsed file's root element is not
	 * refinfo, which discards the sections already collected; a file that throws while parsing is
	 * logged and skipped. For each refinfo file it reads the text of the first name and address
	 * children of every section element, so a file with two sections yields two SecInfo entries in
	 * document order.
	 */
	public List<SecInfo> getSection() {
		List<SecInfo> section = new ArrayList<>();
		File folder = new File(BundleUtils.getFitModulePath());
				
		if (folder.exists()) {
			// File names come from the UI table rather than from a directory listing, so only
			// selected modules are read.
			List<String> listFileName = reloadXmlFromDatabase();
			for (String fileName : listFileName) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities in the module files
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(folder.getAbsolutePath() + "/" + fileName); //$NON-NLS-1$
					doc.getDocumentElement().normalize();
					String root = doc.getDocumentElement().getNodeName();
					if (root.equals("refinfo")) { //$NON-NLS-1$
						NodeList projElmntList = doc.getElementsByTagName("package"); //$NON-NLS-1$
						// Runs once: only the first package element is checked, and the section
						// search that follows covers the whole document, not just that element.
						for (int i = 0; i < 1; i++) {
							Node nodeItem = projElmntList.item(i);
							if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
								Element elmnt = (Element) nodeItem;
								NodeList secElmntList = doc.getElementsByTagName("section"); //$NON-NLS-1$
								for (int j = 0; j < secElmntList.getLength(); j++) {
									nodeItem = secElmntList.item(j);
									if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
										elmnt = (Element) nodeItem;
										SecInfo sec = new SecInfo();
										NodeList secnameElmntList = elmnt.getElementsByTagName("name"); //$NON-NLS-1$
										String secnameStr = secnameElmntList.item(0).getTextContent();
										sec.name = secnameStr;
										NodeList secaddrElmntList = elmnt.getElementsByTagName("address"); //$NON-NLS-1$
										String secaddrStr = secaddrElmntList.item(0).getTextContent();
										sec.address = secaddrStr;
										section.add(sec);
									}
								}
							}
						}
					} else {
						return null;
					}
				} catch (Exception e) {
					Activator.logException(e);
					e.printStackTrace();
				}
			}
		} else {
			return null;
		}
		return section;
	}
	
	/**
	 * Builds one file name per row of the selected-modules table from its first two columns; a row
	 * with name mod and version 1.00 yields mod_v1.00.xml. SWT requires the table items to be read
	 * on the display thread.
	 */
	private List<String> reloadXmlFromDatabase() {
		List<String> listXmlname = new ArrayList<>();
		int itemCount = FilterComponent.tableSelectedModules.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			TableItem item = FilterComponent.tableSelectedModules.getItem(i);
			String name = item.getText(0);
			String version = item.getText(1);
			String xmlname = name + "_v" + version + ".xml";
			listXmlname.add(xmlname);
		}
		return listXmlname;
	}

	/**
	 * Returns false and leaves the option unchanged when the option string holds no parsable
	 * entries or when no requested section passes the name and address checks.
	 */
	public boolean addSections(List<SecInfo> secInfos, IConfiguration config) {
		try {
			// Read linker option Section, build list BuilderSection from the option Section
			ITool libTool = getTool(config, LINKER);
			IOption sectionOption = getOption(libTool, SECTION);
			String rawSections = sectionOption.getStringValue();
			List<BuilderSection> builderSections = BuilderSectionRXParser.readSection(rawSections);
			// An empty option string, or one with no slash, yields no entries.
			if (builderSections.isEmpty())
			{
				return false;
			}
			String configName = config.getName();
			boolean isUpdated = updateSectionAddress(builderSections, secInfos,configName);
			if(!isUpdated)
			{
				//Don't update the linker option Section if we don't find a new, valid section to add
				return false;
			}
			// Build Linker Option Section
			rawSections = BuilderSectionRXParser.writeSection(builderSections);

			// Update linker option Section
			config.setOption(libTool, sectionOption, rawSections);
		} catch (BuildException e) {
			Activator.logException(e);
		}
		return true;
	}



	/**
	 *
	 * @param builderSections sections currently in the linker option Section
	 * @param secInfos sections requested by the selected modules
	 * @param configName name of the build configuration, used in the console messages
	 * @return true if we find at least 1 section with a valid address and a new name, false if we don't find any.
	 */
	private static boolean updateSectionAddress(List<BuilderSection> builderSections, List<SecInfo> secInfos, String configName) {
		boolean result = false;
		List<String> recent= new ArrayList<>();
		sectionMessageMap.clear();
	
		for (SecInfo section : secInfos) {
			String address = section.address;
			// Only a lowercase 0x prefix is stripped, and the stripped form is what a newly added
			// entry stores, so 0x100 is written as 100.
			if (address.startsWith(HEX_PREFIX)) {
				address = address.substring(HEX_PREFIX.length());
			}
			// Rejects any letter beyond f: 0x1000 and 1F00 pass, while 0xFFG0 or an empty address
			// is recorded as invalid and skipped.
			if (address.matches(".*[g-zG-Z].*") || address.isEmpty()) {
				//no address or the address is invalid
				invalidAddress.add(section.address);
				invalidName.add(section.name);
				
				continue;
			}
			// A name already present in any entry, compared case-insensitively, is skipped and
			// recorded for the existing-name report.
			if (isSectionNameExist(section.name, builderSections)) {
				continue;
			}
			// Addresses are compared numerically, so 0x100 and 100 match the same entry.
			BuilderSection builderSection = getBuilderSectionByAddress(section.address, builderSections);
			if (builderSection == null) {
				// No entry uses this address yet, so a new one is appended and the address as
				// given goes into recent, letting later requests in this call join it.
				builderSections.add(new BuilderSection(section.name, address));
				recent.add(section.address);
				sectionMessageMap.putIfAbsent(section.name,
						section.address);
			} else if(!recent.contains(section.address)  &&  !recent.contains(section.address.substring( HEX_PREFIX.length())) ){
				//the address is already used in the linker option section and was not added in this run
				addExistingAddress(section.address);
			}
			else{
				// The address matched an entry created earlier in this call, so the name joins
				// that entry's list; for requests SU at 0x100 and then SI at 0x100 on an option
				// holding B/0x200, the first adds SU/100 and the second turns it into SU,SI/100.
				String updateSections = builderSection.getSection() + "," +  section.name; //$NON-NLS-1$
				builderSection.setSection(updateSections);
				sectionMessageMap.putIfAbsent(section.name,
							section.address);
			}
			// Set for every request that passes the address and name checks, including one whose
			// address belongs to an entry that existed before this call.
			result = true; 			
		}
		// Reports are sent only after all requests are processed, and the shared lists are then
		// cleared so the next call starts empty.
		getMessageToDisplay(existingName,existingAddress, configName);
		warningInvalidAddress(invalidName, invalidAddress, configName);
		existingAddress.clear();
		existingName.clear();
		invalidAddress.clear();
		invalidName.clear();
		return result;
	}

	/**
	 * Splits each entry's comma-separated name list; a match also records the name for the console
	 * report, so this check has a side effect.
	 */
	private static boolean isSectionNameExist(String name, List<BuilderSection> builderSections){
		for (BuilderSection builderSection : builderSections) {
			for (String sectionName : builderSection.getSection().split(",")) { //$NON-NLS-1$
				// ignore case
				if (sectionName.equalsIgnoreCase(name)) {
					addExistingName(name);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prefixes both sides with 0x before Long.decode, so both addresses are read as hexadecimal;
	 * text that Long.decode cannot parse throws NumberFormatException out of this method.
	 */
	private static BuilderSection getBuilderSectionByAddress(String address, List<BuilderSection> builderSections) {
		String newAddress = address;
		if (!address.startsWith(HEX_PREFIX)) {
			newAddress = HEX_PREFIX + address;
		}
		for (BuilderSection builderSection : builderSections) {
			String existAddress = builderSection.getAddress();
			if (!existAddress.startsWith(HEX_PREFIX)) {
				existAddress = HEX_PREFIX + existAddress;
			}
			if (Long.decode(newAddress).equals(Long.decode(existAddress))) {
				return builderSection;
			}
		}
		return null;
	}

	/**
	 * Returns the first non-null option whose ID contains optionID, or null if none does.
	 */
	private static IOption getOption(ITool tool, String optionID) {
		IOption retOption = null;
		for (IOption option : tool.getOptions()) {
			if (option != null) {
				if (option.getId().contains(optionID)) {
					retOption = option;
					break;
				}
			}
		}
		return retOption;
	}

	/**
	 * Compares the tool's name, ignoring case, among the configuration's filtered tools; returns
	 * null when none matches.
	 */
	private static ITool getTool(IConfiguration config, String toolID) {
		ITool retTool = null;
		for (ITool tool : config.getFilteredTools()) {
			if (tool != null) {
				if (toolID.equalsIgnoreCase(tool.getName())) {
					retTool = tool;
					break;
				}
			}
		}
		return retTool;
	}
	
	private static void addExistingName(String name) {
		existingName.add(name);
	}
	private static void addExistingAddress(String address) {
		existingAddress.add(address);
	}

	/**
	 * Sends up to two console messages, each headed by the configuration name and "
	 * configuration:" and followed by one item per line; configuration Debug with the duplicate
	 * name SU gives "Debug configuration:" and then SU on the next line.
	 */
	private static void getMessageToDisplay(List<String> names, List<String> addresses, String configName) {

		if (!names.isEmpty()) {
		    StringBuilder bld = new StringBuilder();
		    bld.append(configName);
		    bld.append(CONFIG_STR);
		    for(String name  : names)
		    {
		    	bld.append(name);
		    	bld.append("\n"); //$NON-NLS-1$
		    }
		    String msg = bld.toString();
			FITView.getInstance().console.sendMessage(MessageCodes.MESSAGE_SECTION_EXISTS, msg, false);
		}
		if (!addresses.isEmpty()) {
			StringBuilder bld = new StringBuilder();
			bld.append(configName);
			bld.append(CONFIG_STR);
			for(String address  : addresses)
		    {
		    	bld.append(address);
		    	bld.append("\n"); //$NON-NLS-1$
		    }
		    String msg = bld.toString();
			FITView.getInstance().console.sendMessage(MessageCodes.WARNING_SECTION_ADDRESS_EXISTS, msg, false);
		}
	}
	
	/**
	 * Relies on names and addresses being filled in step, pairing them by index as name/address
	 * lines, such as SX/0xZZ.
	 */
	private static void warningInvalidAddress(List<String> names, List<String> addresses, String configName) {

		if (!addresses.isEmpty()) {
		    StringBuilder bld = new StringBuilder();
		    bld.append(configName);
		    bld.append(CONFIG_STR);
		   
		    for(int i = 0; i < addresses.size(); i++)
		    {
		    	bld.append(names.get(i));
		    	bld.append("/");  //$NON-NLS-1$
		    	bld.append(addresses.get(i));
		    	bld.append("\n"); //$NON-NLS-1$
		    }
		    String msg = bld.toString();
			FITView.getInstance().console.sendMessage(MessageCodes.ERROR_SECTION_WRONG_ADDRESS, msg, false);
		}
	}

}
