/*
 * An immutable pair of a function name and its execution time. It is turned into an XML element
 * with one child element per field and read back from such an element. Reading matches children by
 * name, so their order does not matter and unknown children are ignored.
 */
package com.velrator.tools.optimizationassistant.models;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Measured average execution time of one function; -1 marks a function that was not measured in
 * this configuration. It is written to and read from a TimeMeasurementDataNode XML element.
 */
public class TimeMeasurementDataNode
{
    // Element name in xml
    private static final String KEY_ELEMENT_NAME = "TimeMeasurementDataNode";

    // Key names for XML
    private static final String KEY_FUNCTION_NAME = "functionName";
    private static final String KEY_EXECUTION_TIME = "executionTime";

    private String functionName;
    private long executionTime;

    public TimeMeasurementDataNode(String functionName, long executionTime)
    {
        this.functionName = functionName;
        this.executionTime = executionTime;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public long getExecutionTime()
    {
        return executionTime;
    }

    public Element createXmlElement(Document doc)
    {
        // Builds the element with a functionName child holding the name and an executionTime child
        // holding the time in decimal, e.g. foo and 12.
        Element element = doc.createElement(KEY_ELEMENT_NAME);
        Element child = doc.createElement(KEY_FUNCTION_NAME);
        child.setTextContent(functionName);
        element.appendChild(child);
        child = doc.createElement(KEY_EXECUTION_TIME);
        child.setTextContent(Long.toString(executionTime));
        element.appendChild(child);
        return element;
    }

    /**
     * Returns null when the element is null, has another name or has no functionName child.
     */
    public static TimeMeasurementDataNode createTimeMeasurementDataFromXml(Element element)
    {
        if(element == null || !KEY_ELEMENT_NAME.equals(element.getNodeName()))
        {
            return null;
        }
        String functionName = null;
        // A missing executionTime child leaves -1, the value for not measured.
        long executionTime = -1;
        NodeList nl = element.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node node = nl.item(i);
            // Only direct children are checked, and a repeated child overwrites the value taken
            // from an earlier one.
            if(KEY_FUNCTION_NAME.equals(node.getNodeName()))
            {
                functionName = node.getTextContent();
            }
            else if(KEY_EXECUTION_TIME.equals(node.getNodeName()))
            {
                // Text that is not a decimal long makes parseLong throw NumberFormatException,
                // which propagates to the caller.
                executionTime = Long.parseLong(node.getTextContent());
            }
        }
        if(functionName == null)
        {
            return null;
        }
        return new TimeMeasurementDataNode(functionName, executionTime);
    }
}
