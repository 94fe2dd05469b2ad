package com.velrator.tools.pinconfigurator.api;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Pin codes generator
 */
public interface IPinCodeGenerator {

  // <method name="setDataModel" return="void">
  // <params>
  // <param name="model" type="Object"></param>
  // </params>
  // <description>
  // Update data model for code generation
  // </description>
  // </method>
  void setDataModel(Object model);

  // <method name="setRETemplateData" return="void">
  // <params>
  // <param name="templateData" type="Map<String, List<IPeripheralChannelInfo>>"></param>
  // </params>
  // <description>
  // Update Velrator Template data containing all of usages of peripheral instance in key PeripheralID
  // </description>
  // </method>
  void setRETemplateData(Map<String, List<IPeripheralChannelInfo>> templateData);

  // <method name="addTemplate" return="void">
  // <params>
  // <param name="name" type="String"></param>
  // <param name="template" type="String"></param>
  // </params>
  // <description>
  // Add new template based on the name and the content of the template for generating
  // </description>
  // </method>
  void addTemplate(String name, String template);

  // <method name="addTemplate" return="void">
  // <params>
  // <param name="name" type="String"></param>
  // <param name="url" type="URL"></param>
  // </params>
  // <description>
  // Add new template based on the name and URL of the template for generating
  // </description>
  // </method>
  void addTemplate(String name, URL url);

  // <method name="setTemplatePath" return="void">
  // <params>
  // <param name="path" type="String"></param>
  // </params>
  // <description>
  // Specify the location for looking up the hierarchical resource
  // </description>
  // </method>
  void setTemplatePath(String path) throws IOException;

  // <method name="clearTemplates" return="void">
  // <description>
  // Remove added templates
  // </description>
  // </method>
  void clearTemplates();

  // <method name="generateCode" return="void">
  // <params>
  // <param name="pathToTemplate" type="String"></param>
  // <param name="writer" type="Writer"></param>
  // </params>
  // <description>
  // Return the code generated based on the path in given the template name and the file writer for writing on the file output
  // </description>
  // </method>
  void generateCode(String pathToTemplate, Writer fileWriter) throws IOException;

}
