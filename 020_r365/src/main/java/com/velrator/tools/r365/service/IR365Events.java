/*
 * Shared string constants for publishing and subscribing to events. The topic names are
 * slash-separated paths that end in topic/ followed by the event name, and the property keys name
 * the data carried with those events. Publishers and handlers must use the same constants for an
 * event to reach its handlers.
 */
package com.velrator.tools.r365.service;

/**
 * Event topic and property names. Topics are slash-separated paths under
 * com/velrator/tools/r365/topic.
 */
public interface IR365Events {
	public static final String R365_EVENT_TOPIC_LOGIN_STATUS_CHANGED = "com/renesas/tools/r365/topic/loginStatusChanged";

	public static final String R365_EVENT_TOPIC_R365_SOFTWARE_PROJECT_OPENED = "com/renesas/tools/r365/topic/r365SoftwareProjectOpened";
	public static final String R365_EVENT_TOPIC_R365_SOFTWARE_PROJECT_CLOSED = "com/renesas/tools/r365/topic/r365SoftwareProjectClosed";
	public static final String R365_EVENT_TOPIC_R365_SOFTWARE_PROJECTS_CLOSED = "com/renesas/tools/r365/topic/r365SoftwareProjectsClosed";
	public static final String R365_EVENT_TOPIC_CO_DESIGN_PIN_CONFIG_CHANGED = "com/renesas/tools/r365/topic/coDesignPinConfigChanged";
	/**
	 * Property keys for event data, such as the affected project and the pin-mapping domain.
	 */
	public static final String R365_EVENT_PROPERTY_E2_PROJECT = "e2Project";
	public static final String R365_EVENT_PROPERTY_R365_SOFTWARE_PROJECT = "r365SoftwareProject";
	public static final String R365_EVENT_PROPERTY_CO_DESIGN_PIN_MAPPING_DOMAIN = "coDesignPinMappingDomain";

	/**
	 * Despite PROPERTY in their names, these two values are topic paths.
	 */
	public static final String R365_EVENT_TOPIC_PROPERTY_UPDATE_WORKSPACE = "com/renesas/tools/r365/topic/updateWorkspace";
	public static final String R365_EVENT_TOPIC_PROPERTY_UPDATE_COMPLETE = "com/renesas/tools/r365/topic/workspaceUpdated";

	public static final String R365_EVENT_TOPIC_R365_PROJECT_SETTINGS_CHANGING = "com/renesas/tools/r365/topic/r365ProjectSettingsChanging";
}
