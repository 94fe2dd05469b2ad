/*
 * Constants shared by the data model builders and the templates: the regex group numbers of a
 * port-format match and the key strings of the template data maps.
 */
package com.velrator.tools.pinconfigurator.code;

import java.util.Map;

public interface ICodeDataModel {
    /**
     * Group 1 is the optional port prefix, group 2 the port and group 3 the pin; the group readers
     * return null when a pattern has fewer groups.
     */
    public static final int PREFIX_CAPTURE_GROUP = 1;
    public static final int PORT_CAPTURE_GROUP = 2;
    public static final int PIN_CAPTURE_GROUP = 3;

    public static final String CONFIGS = "configs";
    public static final String SYMBOL = "symbol";
    public static final String COMMENT = "comment";
    public static final String PINS = "pins";
    public static final String PORT_PREFIX = "prefix";
    public static final String PORT = "port";
    public static final String PIN = "pin";
    public static final String MASKS = "masks";
    public static final String COMPONENTS = "components";
    public static final String TEMPLATE = "template";
    public static final String CHANNEL = "channel";
    public static final String PORT_NUM = "portnum";
    public static final String REGISTERS = "registers";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String FUNCTION = "function";

    /**
     * Returns the root map that FreeMarker receives as the template data model.
     */
    Map<String, Object> get();
}
