/*
 * Holds the size of one function within a given file and binary, and converts it to and from a DOM
 * element. createXmlElement writes four children (functionName, fileName, binaryName, size) and
 * createFunctionSizeDataFromXml reads the same names back, so the two must stay in step. File
 * name, binary name and size go to the AbstractSizeData constructor and are read back through its
 * getters. A function is identified by the triple of function, file and binary name:
 * getFullNameKey joins the triple into one string, and isSameFunction compares it field by field.
 */
package com.velrator.tools.optimizationassistant.models;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FunctionSizeData extends AbstractSizeData
{
    // Element name in xml
    private static final String KEY_ELEMENT_NAME = "FunctionSizeData";
    
    // Key names for XML
    private static final String KEY_FUNCTION_NAME = "functionName";
    
    // member variables
    private String functionName;

    /**
     * Constructor.
     */
    public FunctionSizeData(String name, String fileName, String binaryName, long size)
    {
        super(fileName, binaryName, size);
        this.functionName = name;
    }

    public String getName()
    {
        return functionName;
    }

    public Element createXmlElement(Document doc)
    {
        Element element = doc.createElement(KEY_ELEMENT_NAME);
        Element child = null;
        
        child = doc.createElement(KEY_FUNCTION_NAME);
        child.setTextContent(getName());
        element.appendChild(child);
        
        // These literal element names must match the literals the parser checks below, or a
        // written value is silently dropped on reading.
        child = doc.createElement("fileName");
        child.setTextContent(getFileName());
        element.appendChild(child);
        
        child = doc.createElement("binaryName");
        child.setTextContent(getBinaryFileName());
        element.appendChild(child);
        
        child = doc.createElement("size");
        child.setTextContent(Long.toString(getSize()));
        element.appendChild(child);
        
        return element;
    }
    
    /**
     * Returns null when the element is null, is not named FunctionSizeData, has no children, or
     * has no functionName child. A missing fileName or binaryName stays null and a missing size
     * stays 0. Children with other names, such as whitespace text nodes, are skipped. If a name
     * repeats, the last one wins.
     */
    public static FunctionSizeData createFunctionSizeDataFromXml(Element functionSizeDataElement)
    {
        if(functionSizeDataElement == null)
        {
            return null;
        }
        
        if(!KEY_ELEMENT_NAME.equals(functionSizeDataElement.getNodeName()))
        {
            return null;
        }
        
        if(!functionSizeDataElement.hasChildNodes())
        {
            return null;
        }
        
        String functionName = null;
        String fileName = null;
        String binaryName = null;
        long size = 0;
        NodeList nl = functionSizeDataElement.getChildNodes();
        
        for(int i=0; i<nl.getLength(); i++)
        {
            Node node = nl.item(i);
            if(node == null)
            {
                continue;
            }
            
            if(KEY_FUNCTION_NAME.equals(node.getNodeName()))
            {
                functionName = node.getTextContent();
            }
            else if("fileName".equals(node.getNodeName()))
            {
                fileName = node.getTextContent();
            }
            else if("binaryName".equals(node.getNodeName()))
            {
                binaryName = node.getTextContent();
            }
            else if("size".equals(node.getNodeName()))
            {
                // Long.parseLong throws NumberFormatException on non-numeric text, and also on
                // padded text such as " 42", so a size element may hold digits only.
                size = Long.parseLong(node.getTextContent());
            }
        }
        
        // Only the function name is required; every other field may be absent.
        if(functionName == null)
        {
            return null;
        }
        
        FunctionSizeData data = new FunctionSizeData(functionName, fileName, binaryName, size);
        return data;
    }

    @Override
    public String getFullNameKey()
    {
        // Null parts become empty strings. For example, name "main", file null and binary
        // "app.elf" give "main||app.elf". Null and "" therefore give the same key, although
        // isSameFunction treats them as different.
        String func = getName();
        String file = getFileName();
        String bin = getBinaryFileName();
        
        if(func == null)
        {
            func = "";
        }
        if(file == null)
        {
            file = "";
        }
        if(bin == null)
        {
            bin = "";
        }
        
        return func + "|" + file + "|" + bin;
    }
    
    /**
     * Returns data has same values (function name, file name and binary name).
     */
    public static boolean isSameFunction(FunctionSizeData data, String func, String file, String binary)
    {
        // Null data throws instead of returning false. Each field matches only when both sides are
        // null or String.equals holds, which is case-sensitive, so a stored name "Main" does not
        // match "main".
        if(data == null)
        {
            throw new java.lang.NullPointerException("data is null");
        }
        if(data.getName() == null && func != null)
        {
            return false;
        }
        if(data.getName() != null)
        {
            if(!data.getName().equals(func))
            {
                return false;
            }
        }
        if(data.getFileName() == null && file != null)
        {
            return false;
        }
        if(data.getFileName() != null)
        {
            if(!data.getFileName().equals(file))
            {
                return false;
            }
        }
        if(data.getBinaryFileName() == null && binary != null)
        {
            return false;
        }
        if(data.getBinaryFileName() != null)
        {
            if(!data.getBinaryFileName().equals(binary))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Test whether left and right has same values.
     */
    public static boolean isSameFunction(FunctionSizeData left, FunctionSizeData right)
    {
        // Two nulls count as the same and one null as different; otherwise right's fields are
        // checked against left. Because the per-field rule is symmetric, swapping the arguments
        // gives the same result.
        if(left == null && right == null)
        {
            return true;
        }
        if(left == null && right != null)
        {
            return false;
        }
        if(left != null && right == null)
        {
            return false;
        }
        
        return isSameFunction(left, right.getName(), right.getFileName(), right.getBinaryFileName());
    }

}
