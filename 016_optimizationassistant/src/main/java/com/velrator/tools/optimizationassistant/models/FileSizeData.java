package com.velrator.tools.optimizationassistant.models;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class has the data related to file as below.<br>
 *  -File name<br>
 *  -Binary file name<br>
 *  -File size<br>
 */
public class FileSizeData extends AbstractSizeData {

	/**
	 * This is the element name used by XML.
	 */
	private static final String KEY_ELEMENT_NAME = "FileSizeData";
	
	/**
	 * This is the constructor method with some arguments.
	 * @param fileName File name
	 * @param binaryName Binary file name
	 * @param size File size
	 */
	public FileSizeData(String fileName, String binaryName, long size) {
		super(fileName, binaryName, size);
	}
	
	/**
	 * This method creates XML element with the data.
	 * @param doc XML document
	 * @return FileSizeData element in XML
	 */
	public Element createXmlElement(Document doc) {
		//Create FileSizeData element.
		Element element = doc.createElement(FileSizeData.KEY_ELEMENT_NAME);
		
		//Create file name of the FileSizeData element.
		Element child = doc.createElement("fileName");
		child.setTextContent(this.getFileName());
		element.appendChild(child);

		//Create binary name of the FileSizeData element.
		child = doc.createElement("binaryName");
		// A null binary name is written as an empty element, which loads back as an empty string
		// rather than null.
		child.setTextContent(this.getBinaryFileName());
		element.appendChild(child);
		
		//Create size of the FileSizeData element.
		child = doc.createElement("size");
		child.setTextContent(Long.toString(this.getSize()));
		element.appendChild(child);
		
		return element;
	}
	
	/**
	 * This method creates FileSizeData object that has data from XML.
	 * @param fileSizeDataElement XML object which has the FileSizeData object.
	 * @return FileSizeData object constructed by the data.
	 */
	public static FileSizeData createFileSizeDataFromXml(Element fileSizeDataElement) {
		// Unlike ConfigurationData, a null element returns null instead of throwing.
		if (fileSizeDataElement == null) return null;
		
		//Check whether the element is a FileSizeData element.
		if (!FileSizeData.KEY_ELEMENT_NAME.equals(fileSizeDataElement.getNodeName())) {
			return null;
		}
		
		if (!fileSizeDataElement.hasChildNodes()) return null;
		
		//Initialize the attributes of FileSizeData object.
		String fileName = null;
		String binaryName = null;
		// Size defaults to 0 when its element is missing. Text that is not a number throws
		// NumberFormatException.
		long size = 0;
		
		//Get the attributes of FileSizeData from XML.
		NodeList nl = fileSizeDataElement.getChildNodes();
		for (int i = 0;i < nl.getLength();i++) {
			Node node = nl.item(i);
			if (node == null) continue;
			
			if ("fileName".equals(node.getNodeName())) {
				fileName = node.getTextContent();
			} else if ("binaryName".equals(node.getNodeName())) {
				binaryName = node.getTextContent();
			} else if ("size".equals(node.getNodeName())) {
				size = Long.parseLong(node.getTextContent());
			}
		}
		
		// Only the file name is required; the binary name may stay null.
		if (fileName == null) return null;
		
		//Create a FileSizeData object for finally.
		FileSizeData data = new FileSizeData(fileName, binaryName, size);
		
		return data;
	}

	@Override
	public String getFullNameKey() {
		// Null names become empty strings, and the two parts are joined by |. Example: file main.c
		// with a null binary name gives main.c|. A null name and an empty name therefore give the
		// same key.
		String file = this.getFileName();
		String bin = this.getBinaryFileName();
		if (file == null) file = "";
		if (bin == null) bin = "";
		return file + "|" + bin;
	}

	/**
	 * This method checks whether a file has the file name and binary file name
	 * or not.<br>
	 * Null names match only null names.<br>
	 * @param data FileSizeData object
	 * @param file File name
	 * @param binary Binary file name
	 * @return true: has same file name / false: has different file name
	 */
	public static boolean isSameFile(FileSizeData data, String file, String binary) {
		if (data == null) {
			throw new NullPointerException("data is null.");
		}
		// Names are compared case-sensitively here, while FileSizeComparator ignores case. Size is
		// not compared.
		if (data.getFileName() == null && file != null) return false;
		if (data.getFileName() != null && !data.getFileName().equals(file)) return false;
		if (data.getBinaryFileName() == null && binary != null) return false;
		if (data.getBinaryFileName() != null && !data.getBinaryFileName().equals(binary)) return false;
		
		return true;
	}
	
	/**
	 * This method returns whether two file data objects have the same file or not.
	 * Two null objects are regarded as the same.
	 * @param left File data
	 * @param right File data
	 * @return true: the files are same / false: the files are different.
	 */
	public static boolean isSameFile(FileSizeData left, FileSizeData right) {
		if (left == null && right == null) {
			return true;
		}else if (left == null && right != null) {
			return false;
		}else if (left != null && right == null) {
			return false;
		}
		
		// Only names are compared once both objects are present.
		return FileSizeData.isSameFile(left, right.getFileName(), right.getBinaryFileName());
	}
}
