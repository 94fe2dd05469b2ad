package com.velrator.tools.pinconfigurator.api;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Migrates RA Pins configuration file.
 */
public interface IPinMigrator {

  // <method name="parsing" return="IPinMigrator">
  // <params>
  // <param name="file" type="File"></param>
  // </params>
  // <description>
  // set old pin configuration file to migrator.
  // </description>
  // </method>
  IPinMigrator parsing(File file);

  // <method name="addConfigurations" return="IPinMigrator">
  // <params>
  // <param name="settings" type="Node"></param>
  // </params>
  // <description>
  // set old custom pin config for migrating (should run only when change to custom from other option)
  // </description>
  // </method>
  IPinMigrator addConfigurations(Node settings);

  // <method name="defaultConfiguration" return="IPinMigrator">
  // <params>
  // <param name="settings" type="Node"></param>
  // </params>
  // <description>
  // set old default pin configuration for migrating
  // </description>
  // </method>
  IPinMigrator defaultConfiguration(Node settings);

  // <method name="migrate" return="void">
  // <description>
  // executes migrating to current pin file configuration.
  // </description>
  // </method>
  void migrate();

  // <method name="isChangingToNonCustom" return="IPinMigrator">
  // <params>
  // <param name="isChanging" type="boolean"></param>
  // </params>
  // <description>
  // indicate whether migrating a custom pin configuration to default pin configuration.
  // </description>
  // </method>
  IPinMigrator isChangingToNonCustom(boolean isChanging);

}
