package com.velrator.tools.pinconfigurator.api;

import com.velrator.tools.pinconfigurator.international.Messages;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The interface for adapting this {@link IPinCSVReport} easily into GridTableViewer and csv report purposes
 */
public interface IPinCSVReport {
  // <field type="String" name="NAME_COLUMN">
  // <description>
  // Name column title
  // </description>
  // </field>
  public static final String NAME_COLUMN= Messages.PinReport_Name;

  // <field type="String" name="PIN_COLUMN">
  // <description>
  // Pin column title
  // </description>
  // </field>
  public static final String PIN_COLUMN= Messages.PinReport_Pin;

  // <field type="String" name="FUNCTION_COLUMN">
  // <description>
  // Pin function column title
  // </description>
  // </field>
  public static final String FUNCTION_COLUMN= Messages.PinReport_Function;

  // <field type="String" name="SYMNAME_COLUMN">
  // <description>
  // Symbolic name column title
  // </description>
  // </field>
  public static final String SYMNAME_COLUMN= Messages.PinReport_SymName;

  // <field type="String" name="IRQ_COLUMN">
  // <description>
  // IRQ column title
  // </description>
  // </field>
  public static final String IRQ_COLUMN= Messages.PinReport_IRQ;

  // <field type="String" name="MODE_COLUMN">
  // <description>
  // Pin mode column title
  // </description>
  // </field>
  public static final String MODE_COLUMN= Messages.PinReport_Mode;

  // <field type="String" name="PORT_CAP_COLUMN">
  // <description>
  // Port capacity column title
  // </description>
  // </field>
  public static final String PORT_CAP_COLUMN= Messages.PinReport_PortCap;

  // <field type="String" name="PINFUNC_COMMENT_COLUMN">
  // <description>
  // Pin function comment column title
  // </description>
  // </field>
  public static final String PINFUNC_COMMENT_COLUMN= Messages.PinReport_PinFunction_Comment;

  // <field type="String" name="PIN_DIRECTION_COLUMN">
  // <description>
  // Pin direction column title
  // </description>
  // </field>
  public static final String PIN_DIRECTION_COLUMN= Messages.PinReport_Direction;

  // <field type="String" name="PIN_REMARKS_COLUMN">
  // <description>
  // Board mapping remarks column title
  // </description>
  // </field>
  public static final String PIN_REMARKS_COLUMN= Messages.PinReport_Remarks;

  // <field type="String" name="PINNUM_COMMENT_COLUMN">
  // <description>
  // Pin number comment column title
  // </description>
  // </field>
  public static final String PINNUM_COMMENT_COLUMN= Messages.PinReport_PinNumber_Comment;


  // <method name="getFieldValue" return="String">
  // <params>
  // <param name="fieldName" type="String"></param>
  // </params>
  // <description>
  // return the field value based on the name of column
  // </description>
  // </method>
  String getFieldValue(String fieldName);

  /**
   * Retrieve a separated array of column
   * 
   * @return the all of columns title in csv pin config report.
   */
  static String[] getFixedColumns() {
    // Should be the order in interface
    Field[] fields= Arrays.stream(IPinCSVReport.class.getFields()).filter(field -> field.getType() == String.class).toArray(Field[]::new);
    // Columns come from every public String constant of this interface, found by reflection.
    // Adding a String constant adds a column, 11 at present. Column order is whatever
    // Class.getFields() returns.
    String[] columns= new String[fields.length];
    try {
      for (int i= 0; i < columns.length; i++) {
        // The fields are static, so they are read with a null instance.
        columns[i]= (String) fields[i].get(null);
      }
      return columns;
    } catch (IllegalArgumentException | IllegalAccessException e) {
      // On a reflection failure the error is logged and the partly filled array is returned, with
      // the missing titles left null.
      PinConfiguratorUtil.logException(e);
    }
    return columns;
  }
}
