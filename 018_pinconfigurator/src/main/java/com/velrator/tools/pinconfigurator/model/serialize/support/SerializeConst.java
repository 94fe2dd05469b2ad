/*
 * String constants for the element names, attribute names, schema paths and namespaces used in the
 * pin configuration XML, grouped by format. The nested classes are Legacy, CoDesignConst, Custom
 * and Common, and Common holds the names shared between formats. Each holder has a private
 * constructor, so it is never instantiated. A null namespace constant passed to the DOM
 * createElementNS or setAttributeNS methods produces names with no namespace.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

public class SerializeConst {
	/**
	 * Only the nested classes are used, so the outer class is never instantiated either.
	 */
	private SerializeConst() {
	}

	/**
	 * Store constant required for the serialize in legacy mode
	 */
	public static class Legacy {
		public static final String ROOT_ELEMENT_PINCFG = "pinSettings";
		public static final String CHILD_ELEMENT_REF = "pinMappingsRef";
		public static final String CHILD_ELEMENT_DEVICE_SET = "deviceSetting";
		public static final String CHILD_ELEMENT_COMPONENT = "componentSetting";
		public static final String SCHEMA_FILE = "/resources/schema/pinconfiguration_legacy.xsd";
		/**
		 * This is the only non-null element namespace among the groups. Legacy attributes still
		 * use the null ATTR_NS, so they stay unqualified.
		 */
		public static final String ELEMENT_NS = "http://www.tasking.com/schema/pinsettings/v1.1";
		public static final String ATTR_NS = null;
		public static final String PREFIX = "v1";
		public static final String CHILD_ELEMENT_PKG = "packageSetting";
		public static final String CHILD_ELEMENT_CONNECTION = "connectionSetting";
		public static final String ATTRIBUTE_PATTERN = "pattern";

		private Legacy() {

		}
	}

	/**
	 * Store constant required for the serialize in co-design mode
	 */
	public static class CoDesignConst {
		public static final String ROOT_ELEMENT = "coDesignConfiguration";
		public static final String ATTR_VERSION = "version";
		public static final String XML_VERSION = "1.0";
		public static final String COMPONENT_ELEMENT = "component";
		public static final String ATTR_PART_NUMBER = "partNumber";
		public static final String ATTR_DESIGNATOR = "designator";
		public static final String DEFAULT_DESIGNATOR = "";
		/**
		 * Both are null, so co-design elements and attributes are written without a namespace.
		 */
		public static final String ELEMENT_NS = null;
		public static final String ATTR_NS = null;
		public static final String PIN_ASSIGNMENTS_ELEMENT = "pinAssignments";
		public static final String PIN_SETTING_ELEMENT = "pinSetting";
		public static final String ATTR_PIN_NUMBER = "pinNumber";
		public static final String ATTR_FUNCTION = "function";
		public static final String ATTR_DIRECTION = "direction";
		public static final String ATTR_SYMBOLIC_NAME = "symbolicName";
		public static final String EMPTY_VALUE = "";

		private CoDesignConst() {

		}
	}

	/**
	 * SaveStrategy writes one pincfg element per PinConfig, carrying the name, selected, symbol
	 * and active attributes. The symbolicName, comment and noDriverPinFunc elements are written as
	 * siblings of pincfg, while pinNumberSetting and lockSetting go inside it.
	 */
	public static class Custom {

		/**
		 * The document version is kept as a string, not a number.
		 */
		public static final String RA_CONFIGURATION_DOCUMENT_VER = "4";

		/** for RA Project **/
		public static final String RA_CONFIGURATION = "raConfiguration";
		public static final String RA_PIN_CONFIGURATION = "raPinConfiguration";
		public static final String RA_SOLUTION = "raSolution";

		public static final String ROOT_ELEMENT_PINCFG = "pincfg";
		public static final String ROOT_ELEMENT_PINCFG_REF = "pincfgRef";
		public static final String SCHEMA_FILE = "/resources/schema/pinconfiguration.xsd";
		public static final String SCHEMA_FILE_REF = "/resources/schema/pinConfigurationRef.xsd";
		/**
		 * SaveStrategy passes these null values to every createElementNS and setAttributeNS call,
		 * so custom-format output has unqualified names.
		 */
		public static final String ELEMENT_NS = null;
		public static final String ATTR_NS = null;
		public static final String PREFIX = "";
		public static final String CHILD_ELEMENT_SYMNAME = "symbolicName";
		public static final String CHILD_ELEMENT_COMMENT = "comment";
		public static final String CHILD_ELEMENT_PINNUM = "pinNumberSetting";
		public static final String CHILD_ELEMENT_PINLOCK = "lockSetting";

		public static final String CHILD_ELEMENT_NODRIVER = "noDriverPinFunc";
		/**
		 * This attribute has the same text as CHILD_ELEMENT_COMMENT, but it sits on
		 * pinNumberSetting, whereas that constant names a separate top-level element.
		 */
		public static final String ATTRIBUTE_COMMENT = "comment";
		public static final String ATTRIBUTE_PINNUM = "pinNumber";
		public static final String ATTRIBUTE_PKG_ID = "packageId";
		public static final String ATTRIBUTE_PERIPHERAL = "peripheral";
		public static final String ATTRIBUTE_NAME = "name";
		public static final String ATTRIBUTE_ACTIVE = "active";
		public static final String ATTRIBUTE_SELECTED = "selected";
		public static final String ATTRIBUTE_SYMBOL = "symbol";
		public static final String ATTRIBUTE_FUNCTIONID = "functionId";
		public static final String ATTRIBUTE_CORE_NAME = "coreName";

		private Custom() {
		}
	}

	/**
	 * Store constant shared in common across multi format
	 */
	public static class Common {
		public static final String CHILD_ELEMENT_PROPERTY = "propertySetting";
		/**
		 * configSetting carries configurationId and altId. propertySetting, symbolicName and
		 * comment carry propertyId and value. noDriverPinFunc carries id, and lockSetting carries
		 * id and lock.
		 */
		public static final String CHILD_ELEMENT_CONFIG = "configSetting";
		public static final String CHILD_ELEMENT_IMPORTED_CONFIG = "importedConfigSetting";
		public static final String ATTRIBUTE_ID = "id";
		public static final String ATTRIBUTE_VERSION = "version";
		public static final String ATTRIBUTE_FILE = "file";
		public static final String ATTRIBUTE_CONFIG_ID = "configurationId";
		public static final String ATTRIBUTE_ALT_ID = "altId";
		public static final String ATTRIBUTE_PROP_ID = "propertyId";
		public static final String ATTRIBUTE_VALUE = "value";
		public static final String ATTRIBUTE_LOCK = "lock";
		public static final String ATTRIBUTE_IS_USED_BY_DRIVER = "isUsedByDriver";
		/**
		 * Set only when a non-empty secure alt id is found. For generic component configs, it is
		 * also set only when the component's port is secured.
		 */
		public static final String ATTRIBUTE_SECURE_ALT_ID = "secureAltId";

		private Common() {

		}
	}
}
