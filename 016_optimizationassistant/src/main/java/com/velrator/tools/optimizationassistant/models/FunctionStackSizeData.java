/*
 * Holds the stack size of one function in an object file, and converts it to and from a DOM
 * element with functionName, objFileName and stackSize children. The stack size is stored as the
 * base class size, so getStackSize and setStackSize read and write the same value as getSize and
 * setSize. A function is identified by its name plus its object file: getFullNameKey joins the
 * pair, and isSameFunction compares it. FunctionStackSizeComparator orders instances by size first
 * and then by these two fields.
 */
package com.velrator.tools.optimizationassistant.models;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FunctionStackSizeData extends AbstractSizeData
{
    // Element name in xml
    private static final String KEY_ELEMENT_NAME = "FunctionStackSizeData";
    
    // Key names for XML
    private static final String KEY_FUNCTION_NAME = "functionName";
    private static final String KEY_OBJ_FILE_NAME = "objFileName";
    private static final String KEY_STACK_SIZE = "stackSize";
    
    // member variables
    private String functionName;
    private String objFileName;

    /**
     * Constructor.
     */
    public FunctionStackSizeData(String name, String objFileName, long stackSize)
    {
        // Both base file names are passed as null; the object file name lives only in this class's
        // own field.
        super(null, null, stackSize);
        this.functionName = name;
        this.objFileName = objFileName;
    }
    
    public String getObjFileName()
    {
        return objFileName;
    }
    
    public long getStackSize()
    {
        return getSize();
    }
    
    public void setStackSize(long stackSize)
    {
        // This changes the same base size that getSize and FunctionStackSizeComparator read.
        setSize(stackSize);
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
        
        child = doc.createElement(KEY_OBJ_FILE_NAME);
        child.setTextContent(getObjFileName());
        element.appendChild(child);
        
        child = doc.createElement(KEY_STACK_SIZE);
        child.setTextContent(Long.toString(getStackSize()));
        element.appendChild(child);
        
        return element;
    }
    
    /**
     * Returns null when the element is null, is not named FunctionStackSizeData, has no children,
     * or lacks a functionName child. A missing objFileName stays null and a missing stackSize
     * stays 0. Unrecognised children, such as whitespace text nodes, are ignored, and a repeated
     * child overwrites the earlier one.
     */
    public static FunctionStackSizeData createFunctionStackSizeDataFromXml(Element functionStackSizeDataElement)
    {
        if(functionStackSizeDataElement == null)
        {
            return null;
        }
        
        if(!KEY_ELEMENT_NAME.equals(functionStackSizeDataElement.getNodeName()))
        {
            return null;
        }
        
        if(!functionStackSizeDataElement.hasChildNodes())
        {
            return null;
        }
        
        String functionName = null;
        String objFileName = null;
        long stackSize = 0;
        NodeList nl = functionStackSizeDataElement.getChildNodes();
        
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
            else if(KEY_OBJ_FILE_NAME.equals(node.getNodeName()))
            {
                objFileName = node.getTextContent();
            }
            else if(KEY_STACK_SIZE.equals(node.getNodeName()))
            {
                // A non-numeric or padded value throws NumberFormatException out of this method
                // instead of producing null.
                stackSize = Long.parseLong(node.getTextContent());
            }
        }
        
        if(functionName == null)
        {
            return null;
        }
        
        FunctionStackSizeData data = new FunctionStackSizeData(functionName, objFileName, stackSize);
        return data;
    }

    @Override
    public String getFullNameKey()
    {
        // Null parts become empty strings. For example, "foo" with object file "main.o" gives
        // "foo|main.o", and with a null object file gives "foo|".
        String funcName = getName();
        String objFileName = getObjFileName();
        
        if(funcName == null)
        {
            funcName = "";
        }
        if(objFileName == null)
        {
            objFileName = "";
        }
        
        return funcName + "|" + objFileName;
    }

    /**
     * Returns data has same values (function name and object file name).
     */
    public static boolean isSameFunction(FunctionStackSizeData data, String func, String objFileName)
    {
        // Null data throws. Matching is case-sensitive, unlike FunctionStackSizeComparator: "Foo"
        // and "foo" with equal size and object file compare as 0 there but are not the same
        // function here.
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
        if(data.getObjFileName() == null && objFileName != null)
        {
            return false;
        }
        if(data.getObjFileName() != null)
        {
            if(!data.getObjFileName().equals(objFileName))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Test whether left and right has same values.
     */
    public static boolean isSameFunction(FunctionStackSizeData left, FunctionStackSizeData right)
    {
        // Two nulls are the same and one null is not; otherwise right's name and object file are
        // checked against left. The size is never compared.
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
        
        return isSameFunction(left, right.getName(), right.getObjFileName());
    }
}
