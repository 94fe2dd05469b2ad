package com.velrator.tools.pinconfigurator.api;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * This interface describes the interface for building pin configurator instance
 */
public interface IPinConfiguratorBuilder {

  // <method name="mapTo" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="instance" type="Object"></param>
  // </params>
  // <description>
  // map the builder to current instance; call this before all other functions. Notice that this a required call to initialize the library builder.
  // </description>
  // </method>
  IPinConfiguratorBuilder mapTo(Object instance);

  // <method name="associateWith" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="instance" type="Object"></param>
  // </params>
  // <description>
  // associate the builder with the peripherals perspective
  // </description>
  // </method>
  IPinConfiguratorBuilder associateWith(Object instance);

  /**
   * Associate the builder with the peripherals perspective
   * 
   * @param instance an extra instance/object for association.
   * @param association the association name
   */
  // <method name="associateWith" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="instance" type="Object"></param>
  // <param name="association" type="String"></param>
  // </params>
  // <description>
  // Associate the builder with the peripherals perspective with extra information
  // </description>
  // </method>
  IPinConfiguratorBuilder associateWith(Object instance, String association);

  // <method name="parsing" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="file" type="File"></param>
  // </params>
  // <description>
  // the request pin configurations file need to parser
  // </description>
  // </method>
  IPinConfiguratorBuilder parsing(File in);

  // <method name="queryDeviceInfoFrom" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="serviceImpl" type="IDeviceInfoProvider"></param>
  // </params>
  // <description>
  // set the implementation for IDeviceInfoProvider, which is used to extract necessary device information for pin configuration
  // </description>
  // </method>
  IPinConfiguratorBuilder queryDeviceInfoFrom(IDeviceInfoProvider serviceImpl);

  // <method name="notifyVia" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="generalNotification" type="INotifier"></param>
  // </params>
  // <description>
  // set the implementation to return general notification purpose like setting isDirty, errorStatus, etc.
  // </description>
  // </method>
  IPinConfiguratorBuilder notifyVia(INotifier generalNotification);

  // <method name="loadConfiguration" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="settings" type="Node"></param>
  // </params>
  // <description>
  // set the previous pin configuration settings for initialization; could be called multiple time to load per file
  // </description>
  // </method>
  IPinConfiguratorBuilder loadConfiguration(Node settings);

  // <method name="loadSecureConfiguration" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="settings" type="Node"></param>
  // </params>
  // <description>
  // set the previous secure pin configuration settings for initialization; could be called multiple time to load per file
  // </description>
  // </method>
  IPinConfiguratorBuilder loadSecureConfiguration(Node settings);

  // <method name="queryEditorInfoFrom" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="serviceImpl" type="IEditorInfoProvider"></param>
  // </params>
  // <description>
  // set the implementation for IEditorInfoProvider, which is used to extract necessary parents, children pages for pin configuration
  // </description>
  // </method>
  IPinConfiguratorBuilder queryEditorInfoFrom(IEditorInfoProvider serviceImpl);

  /**
   * Pass {@link IProjectInfoProvider} to the pin configurator to determine the peripheral's display name and the core selection(for secure related project).
   * 
   * @param provider the implementation for {@link IProjectInfoProvider} which is used to extract project related settings.
   */
  // <method name="queryProjectInfoFrom" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="provider" type="IProjectInfoProvider"></param>
  // </params>
  // <description>
  // Pass IProjectInfoProvider to pin configurator to determine the peripheral's display name and the core selection(for secure related project).
  // </description>
  // </method>
  default IPinConfiguratorBuilder queryProjectInfoFrom(IProjectInfoProvider provider) {
    // The provider is ignored and the same builder is returned, so the call can sit anywhere in a
    // builder chain. Without an override the configurator receives no core display name and no
    // core selection. Implementations that need project information must override this method.
    return this;
  }

  // <method name="defaultConfiguration" return="IPinConfiguratorBuilder">
  // <params>
  // <param name="settings" type="Node"></param>
  // </params>
  // <description>
  // set the default pin configuration.
  // </description>
  // </method>
  IPinConfiguratorBuilder defaultConfiguration(Node settings);

  // <method name="setSecurePinMap" return="void">
  // <params>
  // <param name="securePinMap" type="Map<String, String>"></param>
  // </params>
  // <description>
  // set all secure and non-secure pins in map. Deprecated, use {@link #setSecurePinInfos(List)} instead.
  // format : <Pin name, core name which pin belongs to>
  // </description>
  // </method>
  @Deprecated(since= "2.1")
  void setSecurePinMap(Map<String, String> securePinMap);

  // <method name="setSecurePinInfos" return="void">
  // <params>
  // <param name="securePinInfoList" type="List<ISecurePinInfo>"></param>
  // </params>
  // <description>
  // set all secure and non-secure pins in secure pin info list, it should be used for none CPU project included the pin configuration editor.
  // format : <Pin name, core name which pin belongs to>
  // </description>
  // </method>
  void setSecurePinInfos(List<ISecurePinInfo> securePinInfoList);

  // <method name="setCoreNameList" return="void">
  // <params>
  // <param name="coreNameList" type="List<String>"></param>
  // </params>
  // <description>
  // set all secure and non-secure core name list in string.
  // </description>
  // </method>
  /**
   * set all secure and non-secure core name list in string.
   * 
   * @deprecated use {@link #setSecurePinInfos(List)} instead.
   */
  @Deprecated(since= "1.5")
  void setCoreNameList(List<String> coreNameList);

  /**
   * set the working directory similar to getActiveProject().getProjectLocation().toOSString();
   * 
   * @param workingDir working directory as a path instance.
   * @return instance of the builder
   */
  IPinConfiguratorBuilder setWorkingDirectory(Path workingDir);

  // <method name="build" return="boolean">
  // <description>
  // construct the pin configurator instance, returning boolean to verify whether initialization is successful or not
  // </description>
  // </method>
  boolean build();

}
