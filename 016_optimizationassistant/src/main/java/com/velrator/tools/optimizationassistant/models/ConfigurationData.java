package com.velrator.tools.optimizationassistant.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class has the data related to a configuration.
 * <br>
 * This has two types of data:<br>
 * 1. Data related to functions and files.<br>
 *   - This data consists of function names, function sizes, file names, file sizes and function's filenames.<br>
 *   - The function data is sorted by function sizes. But when an order of function size is the same,
 *     then function names are sorted. When both orders of function sizes and function names are the same,
 *     then functions' file names are sorted.
 *   - The file data is sorted by file sizes. But when an order of file sizes among files is the same,
 *     then file names are sorted.<br>
 *   - The maximum number of data is designated with the constructor argument.<br>
 *     When function or file data is put into this object, this object
 *     keeps only large size data(specified number of data).<br>
 * 2. Binary size and time consumption.<br>
 *   - This data consists of binary file size and time consumption.<br>
 */
public class ConfigurationData {
	/**
	 * This is the element name adopted by this class for writing XML.
	 */
	public static final String KEY_ELEMENT_NAME = "ConfigurationData";
	
	/**
	 * This is the key name of configuration ID for XML.
	 */
	private static final String KEY_CONFIGURATION_ID = "configurationId";
	
	/**
	 * This is the key name of configuration name for XML.
	 */
	private static final String KEY_CONFIGURATION_NAME = "configurationName";
	
	/**
	 * This is the key name of binary ROM size for XML.
	 */
	private static final String KEY_BINARY_ROM_SIZE = "binaryRomSize";
	
	/**
	 * This is the key name of binary RAM size for XML
	 */
	private static final String KEY_BINARY_RAM_SIZE = "binaryRamSize";
	
	/**
	 * This is the key name of function sets for large size for XML.
	 */
	private static final String KEY_LARGE_SIZE_FUNCTION_SET = "largeSizeFunctionSet";
	
	/**
	 * This is the key name of function sets for large stack size for XML
	 */
	private static final String KEY_LARGE_STACK_SIZE_FUNCTION_SET = "largeStackSizeFunctionSet";
	
	/**
	 * This is the key name of time measurement data set for XML
	 */
	private static final String KEY_TIME_MEASUREMENT_DATA_SET = "timeMeasurementDataSet";
	
	/**
	 * This is the key name of file sets of large size for XML.
	 */
	private static final String KEY_LARGE_SIZE_FILE_SET = "largeSizeFileSet";
	
	/**
	 * This is the key name of maximum data number in lists for XML.
	 */
	private static final String KEY_MAX_DATA_NUMBER = "maxDataNumber";
	
	/**
	 * This is the key name of all compiler options text for XML.
	 */
	private static final String KEY_ALL_COMPILER_OPTION_TEXT = "allCompilerOptionText";
	
	/**
	 * This is the key name of all linker options text for XML.
	 */
	private static final String KEY_ALL_LINKER_OPTION_TEXT = "allLinkerOptionText";
	
	/**
	 * This is the key name of binary last modified time for XML.
	 */
	private static final String KEY_BINARY_LAST_MODIFIED_TIME = "binaryLastModifiedTime";
	
	/**
	 * This is the id of this object.
	 */
	private String configurationId;
	
	/**
	 * This is the full name of configuration.
	 */
	private String configurationName;
	
	/**
	 * This is the function data large size set.
	 */
	private SortedSet<FunctionSizeData> largeSizeFunctionSet;
	
	/**
	 * This is the function data large stack size set.
	 */
	private SortedSet<FunctionStackSizeData> largeStackSizeFunctionSet;
	
	/**
	 * This is the file data of the configuration id.
	 */
	private SortedSet<FileSizeData> largeSizeFileSet;
	
	/**
	 * This is the time measurement data
	 */
	private SortedSet<TimeMeasurementDataNode> timeMeasurementDataSet;
	
	/**
	 * This is the data number of the lists that have large size data.
	 */
	private int maxDataNumber;
	
	/**
	 * This is the size of binary ROM file.
	 */
	private long binaryRomSize;
	
	/**
	 * This is the size of binary RAM file.
	 */
	private long binaryRamSize;
	
	/**
	 * This is the text of all compiler options.
	 */
	private String allCompilerOptionText;
	
	/**
	 * This is the text of all linker options.
	 */
	private String allLinkerOptionText;
	
	/**
	 * This is the last modified time of binary file.<br>
	 * Null means that no binary file was recorded.
	 */
	private Date binaryLastModifiedTime;
	
	/**
	 * This is the constructor method.
	 * @param configurationId ID of the configuration.
	 * @param configurationName Name of the configuration.
	 * @param maxDataNumber Maxiumum number of having data in this object about function
	 *  sizes, stack size, file sizes and time consumption.<br>
	 */
	public ConfigurationData(String configurationId, String configurationName, int maxDataNumber) {
		// The ID and name are stored as given. Null is not rejected here, but
		// createConfigurationDataFromXml never builds an object with a null ID or name.
		this.configurationId = configurationId;
		this.configurationName = configurationName;
		this.maxDataNumber = maxDataNumber;
		// -1 marks a size that has not been set. It is written to XML unchanged, and parsing uses
		// -1 when the size element is missing, so an unset size survives a save and load.
		this.binaryRomSize = -1;
		this.binaryRamSize = -1;
	}
	
	/**
	 * This method adds function data into this object.
	 * @param data Function size data which will be put
	 */
	public void addFunction(FunctionSizeData data) {
		// Nulls are refused so that every stored entry can later write its own XML element.
		if (data == null) throw new NullPointerException("data is null");
		
		// An entry the comparator finds equal to one already held is not added, so the size does
		// not grow.
		this.getLargeSizeFunctionSet().add(data);
		// The set is ordered largest first, so last() is the smallest entry, and removing it keeps
		// the maxDataNumber largest. Example with a limit of 3: holding 100, 80 and 50, adding 90
		// gives 100, 90, 80, 50, and then 50 is dropped. With a limit of 0 or less, every entry is
		// dropped at once.
		if (this.getLargeSizeFunctionSet().size() > this.maxDataNumber) {
			this.getLargeSizeFunctionSet().remove(this.getLargeSizeFunctionSet().last());
		}
		
	}
	
	/**
	 * This method adds function stack size data into this object.
	 * @param data Function stack size data which will be put
	 */
	public void addFunctionStack(FunctionStackSizeData data) {
		// The same trim-to-limit rule as addFunction applies, in the stack size comparator's
		// order.
		if (data == null) throw new NullPointerException("data is null");
		
		this.getLargeStackSizeFunctionSet().add(data);
		if (this.getLargeStackSizeFunctionSet().size() > this.maxDataNumber) {
			this.getLargeStackSizeFunctionSet().remove(this.getLargeStackSizeFunctionSet().last());
		}
		
	}
	
	/**
	 * This method adds file data into this object.
	 * @param data File size data which will be put
	 */
	public void addFile(FileSizeData data) {
		// The same trim-to-limit rule as addFunction applies, in FileSizeComparator's order.
		if (data == null) throw new NullPointerException("data is null");
		
		this.getLargeSizeFileSet().add(data);
		if (this.getLargeSizeFileSet().size() > this.maxDataNumber) {
			this.getLargeSizeFileSet().remove(this.getLargeSizeFileSet().last());
		}
		
	}
	
	/**
	 * This method adds time measurement data into this object.
	 * @param data Time measurement data which will be put
	 */
	public void addTimeMeasurementData(TimeMeasurementDataNode data) {
		// The same trim-to-limit rule as addFunction applies, in the time measurement comparator's
		// order.
		if (data == null) throw new NullPointerException("data is null"); 
		
		this.getTimeMeasurementDataSet().add(data);
		if (this.getTimeMeasurementDataSet().size() > this.maxDataNumber) {
			this.getTimeMeasurementDataSet().remove(this.getTimeMeasurementDataSet().last());
		}
		
	}
	
	/**
	 * This method returns large size function data.<br>
	 * The order of functions is sorted by size order, function name and file name.<br>
	 * The size order is bigger order.<br>
	 * When an order of function size is the same, then function names are sorted.
	 * @return Function data list.
	 */
	public List<FunctionSizeData> getLargeSizeFunctions() {
		// A new list is built on each call, in the set's largest-first order. Changing the list
		// does not change the stored set.
		List<FunctionSizeData> list = new ArrayList<FunctionSizeData>(this.getLargeSizeFunctionSet());
		return list;
	}
	
	/**
	 * This method returns large stack size function data.<br>
	 * The order of functions is sorted by size order, function name and file name.<br>
	 * The size order is bigger order.<br>
	 * When an order of function size is the same, then function names are sorted.
	 * @return Function stack size data list.
	 */
	public List<FunctionStackSizeData> getLargeStackSizeFunctions() {
		List<FunctionStackSizeData> list = new ArrayList<FunctionStackSizeData>(this.getLargeStackSizeFunctionSet());
		return list;
	}
	
	/**
	 * This method returns large size file data.<br>
	 * The order of files is sorted by size order and file name.<br>
	 * The size order is bigger order.
	 * @return File data list.
	 */
	public List<FileSizeData> getLargeSizeFiles() {
		List<FileSizeData> list = new ArrayList<FileSizeData>(this.getLargeSizeFileSet());
		return list;
	}
	
	/**
	 * This method returns time measurement data
	 * @return Time measurement data
	 */
	public List<TimeMeasurementDataNode> getTimeMeasurementData() {
		List<TimeMeasurementDataNode> list = new ArrayList<TimeMeasurementDataNode>(this.getTimeMeasurementDataSet());
		return list;
	}
	
	/**
	 * This method returns configuration name.
	 * @return  Configuration name
	 */
	public String getConfigurationName() {
		return this.configurationName;
	}
	
	/**
	 * This method returns configuration id.
	 * @return configuration id.
	 */
	public String getConfigurationId() {
		return this.configurationId;
	}
	
	/**
	 * This method returns function data set.<br>
	 * When the set does not have constructed an object, this method constructs an object.
	 * @return Function data set
	 */
	private SortedSet<FunctionSizeData> getLargeSizeFunctionSet() {
		// The set is created on first use. isStackSizeInfoExist reads the stack field directly, so
		// that asking does not create an empty set.
		if (this.largeSizeFunctionSet == null) {
			this.largeSizeFunctionSet = new TreeSet<FunctionSizeData>(new FunctionSizeComparator(true));
		}
		return this.largeSizeFunctionSet;
	}
	
	/**
	 * This method returns function data set for stack size.<br>
	 * When the set does not have constructed an object, this method constructs an object.
	 * @return Function data set
	 */
	private SortedSet<FunctionStackSizeData> getLargeStackSizeFunctionSet() {
		if (this.largeStackSizeFunctionSet == null) {
			this.largeStackSizeFunctionSet = new TreeSet<FunctionStackSizeData>(
					new FunctionStackSizeComparator(true));
		}
		return this.largeStackSizeFunctionSet;
	}
	
	/**
	 * This method returns time measurement data set.<br>
	 * When the set does not have constructed an object, this method constructs an object.
	 * @return  Time measurement data set
	 */
	private SortedSet<TimeMeasurementDataNode> getTimeMeasurementDataSet() {
		if (this.timeMeasurementDataSet == null) {
			this.timeMeasurementDataSet = new TreeSet<TimeMeasurementDataNode>(new TimeMeasurementDataNodeComparator(true));
		}
		return this.timeMeasurementDataSet;
	}
	
	/**
	 * This method returns file data.<br>
	 * When the set does not have constructed an object, this method constructs an object.
	 * @return File data
	 */
	private SortedSet<FileSizeData> getLargeSizeFileSet() {
		if (this.largeSizeFileSet == null) {
			this.largeSizeFileSet = new TreeSet<FileSizeData>(new FileSizeComparator(true));
		}
		return this.largeSizeFileSet;
	}
	
	/**
	 * This method gets size of ROM binary file.
	 * @return Size of ROM binary file.
	 */
	public long getBinaryRomSize() {
		return this.binaryRomSize;
	}
	
	/**
	 * This method sets size of ROM binary file.
	 * @param binaryRomSize Size of ROM binary file.
	 */
	public void setBinaryRomSize(long binaryRomSize) {
		this.binaryRomSize = binaryRomSize;
	}
	
	/**
	 * This method gets size of RAM binary file.
	 * @return Size of RAM binary file.
	 */
	public long getBinaryRamSize() {
		return this.binaryRamSize;
	}
	
	/**
	 * This method sets size of RAM binary file.
	 * @param binaryRamSize Size of RAM binary file
	 */
	public void setBinaryRamSize(long binaryRamSize) {
		this.binaryRamSize = binaryRamSize;
	}
	
	/**
	 * This method returns binary file's last modified time.
	 * @return Binary file's last modified time, or null if none was recorded.
	 */
	public Date getBinaryLastModifiedTime() {
		return this.binaryLastModifiedTime;
	}
	
	/**
	 * This method sets a binary file's last modified time.
	 * @param lastModifiedTime Time when binary file was last modified.
	 *  Null is set to indicate that file did not exist last time.
	 */
	public void setBinaryLastModifiedTime(Date lastModifiedTime) {
		this.binaryLastModifiedTime = lastModifiedTime;
	}
	
	/**
	 * This method returns whether a binary file was exist when a latest compilation has
	 * been finished or not.
	 * @return true: Binary file was exist last time. / false: was not exist.
	 */
	public boolean wasBinaryExist() {
		//A missing last modified time means that no binary file existed.
		if (this.binaryLastModifiedTime != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This method returns whether stack size information can be got for this configuration or not.<br>
	 * If no information of stack size in configuration data, this method returns false.
	 * @return true: stack size information can be got / false: cannot be got.
	 */
	public boolean isStackSizeInfoExist() {
		// Null means no stack data has ever been added, and an empty set counts the same.
		if (this.largeStackSizeFunctionSet == null || this.largeStackSizeFunctionSet.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * This method gets text of all compiler options.
	 * @return Text of all compiler options.
	 */
	public String getAllCompilerOptionText() {
		return this.allCompilerOptionText;
	}
	
	/**
	 * This method sets text of all compiler options.
	 * @param text Text of all compiler options.
	 */
	public void setAllCompilerOptionText(String text) {
		this.allCompilerOptionText = text;
	}
	
	/**
	 * This method gets text of all linker options.
	 * @return Text of all linker options.
	 */
	public String getAllLinkerOptionText() {
		return this.allLinkerOptionText;
	}
	
	/**
	 * This method sets text of all linker options.
	 * @param text   Text of all linker options.
	 */
	public void setAllLinkerOptionText(String text) {
		this.allLinkerOptionText = text;
	}
	
	/**
	 * This method creates XML object of class attribute data.
	 * @param doc XML Document objects for DOM object.
	 * @return  XML object that has whole class attribute data.
	 */
	public Element createXmlElement(Document doc) {
		// A null document is an error rather than an empty result.
		if (doc == null) throw new NullPointerException("doc is null");

		//Create ConfigurationData element.
		Element element = doc.createElement(KEY_ELEMENT_NAME);
		
		//Create configuration ID element.
		Element child = doc.createElement(KEY_CONFIGURATION_ID);
		child.setTextContent(this.configurationId);
		element.appendChild(child);

		//Create configuration name element.
		child = doc.createElement(KEY_CONFIGURATION_NAME);
		child.setTextContent(this.getConfigurationName());
		element.appendChild(child);
		
		//Create maximum data number element.
		child = doc.createElement(KEY_MAX_DATA_NUMBER);
		child.setTextContent(Integer.toString(this.maxDataNumber));
		element.appendChild(child);
		
		//Create binary ROM size element.
		child = doc.createElement(KEY_BINARY_ROM_SIZE);
		// The size is written as -1 when it was never set.
		child.setTextContent(Long.toString(this.getBinaryRomSize()));
		element.appendChild(child);
		
		//Create binary RAM size element.
		child = doc.createElement(KEY_BINARY_RAM_SIZE);
		child.setTextContent(Long.toString(this.getBinaryRamSize()));
		element.appendChild(child);
		
		//Create all compiler option text element.
		if (this.getAllCompilerOptionText() != null) {
			child = doc.createElement(KEY_ALL_COMPILER_OPTION_TEXT);
			child.setTextContent(this.getAllCompilerOptionText());
			element.appendChild(child);
		}
		
		//Create all linker option text element.
		if (this.getAllLinkerOptionText() != null) {
			child = doc.createElement(KEY_ALL_LINKER_OPTION_TEXT);
			child.setTextContent(this.getAllLinkerOptionText());
			element.appendChild(child);
		}
		
		//Create large function(have large size) data elements.
		child = doc.createElement(KEY_LARGE_SIZE_FUNCTION_SET);
		// Each list element is always written, even when empty, with entries in largest-first
		// order.
		for (FunctionSizeData fsd: this.getLargeSizeFunctions()) {
			Element funcElement = fsd.createXmlElement(doc);
			child.appendChild(funcElement);
		}
		element.appendChild(child);
		
		//Create large function stack size element.
		child = doc.createElement(KEY_LARGE_STACK_SIZE_FUNCTION_SET);
		for (FunctionStackSizeData fsd: this.getLargeStackSizeFunctions()) {
			Element funcElement = fsd.createXmlElement(doc);
			child.appendChild(funcElement);
		}
		element.appendChild(child);
		
		//Create large file data elements.
		child = doc.createElement(KEY_LARGE_SIZE_FILE_SET);
		for (FileSizeData fsd: this.getLargeSizeFiles()) {
			Element fileElement = fsd.createXmlElement(doc);
			child.appendChild(fileElement);
		}
		element.appendChild(child);
		
		//Create time measurement element
		child = doc.createElement(KEY_TIME_MEASUREMENT_DATA_SET);
		for(TimeMeasurementDataNode tmd: this.getTimeMeasurementData()) {
			Element timeMeasurementElement = tmd.createXmlElement(doc);
			child.appendChild(timeMeasurementElement);
		}
		element.appendChild(child);
		
		//Create binary last modified time (file date) element.
		if (this.getBinaryLastModifiedTime() != null) {
			child = doc.createElement(KEY_BINARY_LAST_MODIFIED_TIME);
			// The time is saved as milliseconds since the epoch, and the parser rebuilds it with
			// new Date(long). When no time is set, the element is left out and loading yields
			// null, meaning no binary existed.
			child.setTextContent(Long.toString(this.getBinaryLastModifiedTime().getTime()));
			element.appendChild(child);
		}
		
		return element;
	}
	
	/**
	 * This method creates a ConfigurationData object which has data from XML file.
	 * @param configurationDataElement Element object which has the ConfigurationData object
	 * @return  ConfigurationData object that is constructed with data of XML element.
	 */
	public static ConfigurationData createConfigurationDataFromXml(Element configurationDataElement) {
		// A null element is an error. An element that is not a valid ConfigurationData returns
		// null instead, so callers must check for null.
		if (configurationDataElement == null) throw new NullPointerException();
		
		if (!ConfigurationData.KEY_ELEMENT_NAME.equals(configurationDataElement.getNodeName())) {
			//This element was not ConfigurationData element
			return null;
		}
		
		// An element with no children carries no ID or name, so it cannot form an object.
		if (!configurationDataElement.hasChildNodes()) return null;
		
		//Initialize the attributes to create ConfigurationData object.
		String configurationId = null;
		String configurationName = null;
		// These defaults apply when an element is missing. A missing maxDataNumber leaves 0, and
		// then every entry re-added below is trimmed away, so the lists load empty.
		long binaryRomSize = -1;
		long binaryRamSize = -1;
		int maxDataNumber = 0;
		String allCompilerOption = null;
		String allLinkerOption = null;
		List<FunctionSizeData> largeSizeFunctionList = new ArrayList<FunctionSizeData>();
		List<FunctionStackSizeData> largeStackSizeFunctionList = new ArrayList<FunctionStackSizeData>();
		List<FileSizeData> largeSizeFileList = new ArrayList<FileSizeData>();
		List<TimeMeasurementDataNode> timeMeasurementDataList = new ArrayList<TimeMeasurementDataNode>();
		Date lastModifiedTime = null;
		
		//Get attributes of ConfigurationData from XML.
		NodeList nl = configurationDataElement.getChildNodes();
		for (int i = 0;i < nl.getLength();i++) {
			Node node = nl.item(i);
			if (node == null) continue;
			
			if (KEY_CONFIGURATION_ID.equals(node.getNodeName())) {
				configurationId = node.getTextContent();
			} else if (KEY_CONFIGURATION_NAME.equals(node.getNodeName())) {
				configurationName = node.getTextContent();
			} else if (KEY_MAX_DATA_NUMBER.equals(node.getNodeName())) {
				// Non-numeric text throws NumberFormatException, which is not caught here. The
				// same holds for the sizes and the time.
				maxDataNumber = Integer.parseInt(node.getTextContent());
			} else if (KEY_BINARY_ROM_SIZE.equals(node.getNodeName())) {
				binaryRomSize = Long.parseLong(node.getTextContent());
			} else if (KEY_BINARY_RAM_SIZE.equals(node.getNodeName())) {
				binaryRamSize = Long.parseLong(node.getTextContent());
			} else if (KEY_ALL_COMPILER_OPTION_TEXT.equals(node.getNodeName())) {
				allCompilerOption = node.getTextContent();
			} else if (KEY_ALL_LINKER_OPTION_TEXT.equals(node.getNodeName())) {
				allLinkerOption = node.getTextContent();
			} else if (KEY_LARGE_SIZE_FUNCTION_SET.equals(node.getNodeName())) {
				Element ele = (Element) node;
				if (ele.hasChildNodes()) {
					NodeList funcNodes = ele.getChildNodes();
					for (int j = 0;j < funcNodes.getLength();j++) {
						Node funcNode = funcNodes.item(j);
						// Whitespace text between entries is skipped by this check, and entries
						// the factory rejects with null are left out.
						if (funcNode instanceof Element) {
							Element funcElement = (Element) funcNode;
							FunctionSizeData functionSizeData =
									FunctionSizeData.createFunctionSizeDataFromXml(funcElement);
							if (functionSizeData != null) {
								largeSizeFunctionList.add(functionSizeData);
							}
						}
					}
				}
			} else if (KEY_LARGE_STACK_SIZE_FUNCTION_SET.equals(node.getNodeName())) {
				Element ele = (Element) node;
				if (ele.hasChildNodes()) {
					NodeList funcNodes = ele.getChildNodes();
					for (int j = 0;j < funcNodes.getLength();j++) {
						Node funcNode = funcNodes.item(j);
						if (funcNode instanceof Element) {
							Element funcElement = (Element) funcNode;
							FunctionStackSizeData functionStackSizeData =
									FunctionStackSizeData.createFunctionStackSizeDataFromXml(funcElement);
							if (functionStackSizeData != null) {
								largeStackSizeFunctionList.add(functionStackSizeData);
							}
						}
					}
				}
			} else if (KEY_LARGE_SIZE_FILE_SET.equals(node.getNodeName())) {
				Element ele = (Element) node;
				if (ele.hasChildNodes()) {
					NodeList fileNodes = ele.getChildNodes();
					for (int j = 0;j < fileNodes.getLength();j++) {
						Node fileNode = fileNodes.item(j);
						if (fileNode instanceof Element) {
							Element fileElement = (Element) fileNode;
							FileSizeData fileSizeData = FileSizeData.createFileSizeDataFromXml(fileElement);
							if (fileSizeData != null) {
								largeSizeFileList.add(fileSizeData);
							}
						}
					}
				}
			} else if (KEY_TIME_MEASUREMENT_DATA_SET.equals(node.getNodeName())) {
				Element ele = (Element) node;
				if (ele.hasChildNodes()) {
					NodeList timeMeasurementNodes = ele.getChildNodes();
					for (int j = 0; j < timeMeasurementNodes.getLength(); j++) {
						Node timeMeasurementNode = timeMeasurementNodes.item(j);
						if (timeMeasurementNode instanceof Element) {
							Element timeMeasurementElement = (Element) timeMeasurementNode;
							TimeMeasurementDataNode timeMeasurementData =
									TimeMeasurementDataNode.createTimeMeasurementDataFromXml(timeMeasurementElement);
							if (timeMeasurementData != null) {
								timeMeasurementDataList.add(timeMeasurementData);
							}
						}
					}
				}
			} else if (KEY_BINARY_LAST_MODIFIED_TIME.equals(node.getNodeName())) {
				lastModifiedTime = new Date(Long.parseLong(node.getTextContent()));
			}
		}
		
		// ID and name are required. Without either, null is returned and all other parsed values
		// are discarded.
		if (configurationId == null || configurationName == null) {
			return null;
		}
		
		//Create the ConfigurationData object which has the data in this time.
		ConfigurationData data = new ConfigurationData(configurationId, configurationName, maxDataNumber);
		data.setBinaryRomSize(binaryRomSize);
		data.setBinaryRamSize(binaryRamSize);
		data.setAllCompilerOptionText(allCompilerOption);
		data.setAllLinkerOptionText(allLinkerOption);
		data.setBinaryLastModifiedTime(lastModifiedTime);
		// Entries go through the add methods, so the size limit and comparator order are applied
		// again, and entries that compare equal to one already added are dropped.
		for (FunctionSizeData d: largeSizeFunctionList) {
			data.addFunction(d);
		}
		for (FunctionStackSizeData d: largeStackSizeFunctionList) {
			data.addFunctionStack(d);
		}
		for (FileSizeData d: largeSizeFileList) {
			data.addFile(d);
		}
		for (TimeMeasurementDataNode d: timeMeasurementDataList) {
			data.addTimeMeasurementData(d);
		}
		
		return data;
	}
	
}
