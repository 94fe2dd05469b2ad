/*
 * Holds per-project optimization state and saves and restores it as one DOM element. That state is
 * a project ID, a base configuration ID, an optional base debug configuration, device ROM and RAM
 * sizes, and ConfigurationData entries keyed by configuration ID. createXmlElement nests each
 * ConfigurationData element under a configurationDataMap child. createProjectDataFromXml reads the
 * same names back and rebuilds the map through ConfigurationData.createConfigurationDataFromXml.
 * The map is created lazily, so every access goes through getConfigurationDataMap.
 */
package com.velrator.tools.optimizationassistant.models;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectData
{
    // Element name in xml
    public static final String KEY_ELEMENT_NAME = "ProjectData";
    
    // Key names for XML
    private static final String KEY_PROJECT_ID = "projectId";
    private static final String KEY_BASE_CONFIGURATION_ID = "baseConfigurationId";
    private static final String KEY_DEVICE_ROM_SIZE = "deviceRomSize";
    private static final String KEY_DEVICE_RAM_SIZE = "deviceRamSize";
    private static final String KEY_BASE_DEBUG_CONFIG = "baseDebugConfiguration";
    
    /**
     * This wrapper element holds one ConfigurationData element per map entry.
     */
    private static final String KEY_CONFIGURATION_DATA_MAP = "configurationDataMap";
    
    // project ID
    private String projectId;
    
    // selected configuration ID.
    private String baseConfigurationId;
    
    // selected debug configuration.
    private String baseDebugConfig;

    // key = configuration ID, value = ConfigurationData
    private Map<String, ConfigurationData> configurationDataMap;
    
    // device ROM size
    private long deviceRomSize;
    
    // device RAM size
    private long deviceRamSize;
    
    /**
     * Constructor
     */
    public ProjectData(String projectId, String baseConfigurationId)
    {
        this.projectId = projectId;
        this.baseConfigurationId = baseConfigurationId;
        
        // -1 marks a size that has not been set; the parser uses the same default when the element
        // is absent.
        this.deviceRomSize = -1;
        this.deviceRamSize = -1;
    }

    /**
     * Returns project ID
     */
    public String getProjectId()
    {
        return projectId;
    }
    
    /**
     * Returns base configuration ID
     */
    public String getBaseConfigurationId()
    {
        return baseConfigurationId;
    }
    
    /**
     * Returns device ROM size.
     */
    public long getDeviceRomSize()
    {
    	return deviceRomSize;
    }
    
    public void setDeviceRomSize(long deviceRomSize)
    {
    	this.deviceRomSize = deviceRomSize;
    }

    /**
     * Returns device RAM size.
     */
    public long getDeviceRamSize()
    {
    	return deviceRamSize;
    }
    
    public void setDeviceRamSize(long deviceRamSize)
    {
    	this.deviceRamSize = deviceRamSize;
    }
    
    /**
     * Add new ConfigurationData.
     */
    public void addConfigurationData(String configurationId, ConfigurationData data)
    {
        // An existing entry with the same ID is replaced. The key is taken from the argument, not
        // from data.getConfigurationId(), so the two can differ.
        getConfigurationDataMap().put(configurationId, data);
    }
    
    /**
     * Remove ConfigurationData.
     */
    public void removeConfigurationData(String configurationId)
    {
        getConfigurationDataMap().remove(configurationId);
    }
    
    /**
     * Removes all added ConfigurationData.
     */
    public void clearAllConfigurationData()
    {
        getConfigurationDataMap().clear();
    }
    
    /**
     * Gets ConfigurationData by the configuration ID.
     */
    public ConfigurationData getConfigurationData(String configurationId)
    {
        // Returns null both for an unknown ID and for an ID mapped to a null value.
        if(getConfigurationDataMap().containsKey(configurationId))
        {
            return getConfigurationDataMap().get(configurationId);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Creates XML Element for this class.
     */
    public Element createXmlElement(Document document)
    {
        Element element = document.createElement(KEY_ELEMENT_NAME);
        Element child = null;
        
        child = document.createElement(KEY_PROJECT_ID);
        child.setTextContent(projectId);
        element.appendChild(child);
        
        child = document.createElement(KEY_BASE_CONFIGURATION_ID);
        child.setTextContent(baseConfigurationId);
        element.appendChild(child);
        
        child = document.createElement(KEY_DEVICE_ROM_SIZE);
        child.setTextContent( Long.toString( getDeviceRomSize() ) );
        element.appendChild(child);
        
        child = document.createElement(KEY_DEVICE_RAM_SIZE);
        child.setTextContent( Long.toString( getDeviceRamSize() ) );
        element.appendChild(child);
        
        // The debug configuration element is written only when it is set, and the parser leaves
        // the value null when the element is absent.
        if(baseDebugConfig != null)
        {
            child = document.createElement(KEY_BASE_DEBUG_CONFIG);
            child.setTextContent(baseDebugConfig);
            element.appendChild(child);
        }
        
        child = document.createElement(KEY_CONFIGURATION_DATA_MAP);
        // Sorting the IDs gives the same element order on every save, whatever the HashMap
        // iteration order; for example, "Debug" is written before "Release".
        SortedSet<String> set = new TreeSet<>();
        set.addAll(getConfigurationDataMap().keySet());
        for(String configurationId : set)
        {
            ConfigurationData data = getConfigurationDataMap().get(configurationId);
            // Each map value must be non-null, because its createXmlElement is called directly.
            Element configData = data.createXmlElement(document);
            child.appendChild(configData);
        }
        element.appendChild(child);
        
        return element;
    }
    
    /**
     * Creates ProjectData instance from XML Element.
     */
    public static ProjectData createProjectDataFromXml(Element projectDataElement)
    {
        // Returns null for a null element, a wrong element name, no children, or a missing project
        // or base configuration ID. A non-numeric size value throws NumberFormatException instead.
        if(projectDataElement == null)
        {
            return null;
        }
        
        if(!KEY_ELEMENT_NAME.equals(projectDataElement.getNodeName()))
        {
            return null;
        }
        
        if(!projectDataElement.hasChildNodes())
        {
            return null;
        }
        
        String projectId = null;
        String baseConfigurationId = null;
        long deviceRomSize = -1;
        long deviceRamSize = -1;
        String baseDebugConfig = null;
        Map<String, ConfigurationData> configurationDataMap = new HashMap<>();
        NodeList nl = projectDataElement.getChildNodes();
        
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node node = nl.item(i);
            if(node == null)
            {
                continue;
            }
            
            if(KEY_PROJECT_ID.equals(node.getNodeName()))
            {
                projectId = node.getTextContent();
            }
            else if(KEY_BASE_CONFIGURATION_ID.equals(node.getNodeName()))
            {
                baseConfigurationId = node.getTextContent();
            }
            else if(KEY_DEVICE_ROM_SIZE.equals(node.getNodeName()))
            {
                deviceRomSize = Long.parseLong( node.getTextContent() );
            }
            else if(KEY_DEVICE_RAM_SIZE.equals(node.getNodeName()))
            {
                deviceRamSize = Long.parseLong( node.getTextContent() );
            }
            else if(KEY_BASE_DEBUG_CONFIG.equals(node.getNodeName()))
            {
                baseDebugConfig = node.getTextContent();
            }
            else if(KEY_CONFIGURATION_DATA_MAP.equals(node.getNodeName()))
            {
                NodeList dataMapNodeList = node.getChildNodes();
                for(int j = 0; j < dataMapNodeList.getLength(); j++)
                {
                    Node dataMapNode = dataMapNodeList.item(j);
                    if(dataMapNode == null)
                    {
                        continue;
                    }
                    // This skips whitespace text and unrelated nodes, so the cast below runs only
                    // on nodes named ConfigurationData.
                    if(!"ConfigurationData".equals(dataMapNode.getNodeName()))
                    {
                        continue;
                    }
                    ConfigurationData cd = ConfigurationData.createConfigurationDataFromXml( (Element) dataMapNode );
                    if(cd != null)
                    {
                        // Entries are keyed by the ID each ConfigurationData reports, so two
                        // entries with the same ID leave only the later one.
                        configurationDataMap.put(cd.getConfigurationId(), cd);
                    }
                }
            }
        }
        
        // Only these two IDs are required. The sizes default to -1 and the debug configuration to
        // null.
        if(projectId == null || baseConfigurationId == null)
        {
            return null;
        }
        
        ProjectData data = new ProjectData(projectId, baseConfigurationId);
        data.setDeviceRomSize(deviceRomSize);
        data.setDeviceRamSize(deviceRamSize);
        data.setBaseDebugConfig(baseDebugConfig);
        
        // Entries are copied through addConfigurationData, which keys them the same way they were
        // read.
        for(ConfigurationData d : configurationDataMap.values())
        {
            data.addConfigurationData(d.getConfigurationId(), d);
        }
        
        return data;
    }
    
    private Map<String, ConfigurationData> getConfigurationDataMap()
    {
        // Neither the constructor nor the field initializer creates the map, so code must use this
        // getter rather than the field to avoid a null map.
        if(configurationDataMap == null)
        {
            configurationDataMap = new HashMap<>();
        }
        return configurationDataMap;
    }

    /**
     * Sets selected base debug configuration.
     * @param selectedBaseDebugConfig
     */
    public void setBaseDebugConfig(String selectedBaseDebugConfig)
    {
        this.baseDebugConfig = selectedBaseDebugConfig;
    }
    
    public String getBaseDebugConfig()
    {
        return baseDebugConfig;
    }
}
