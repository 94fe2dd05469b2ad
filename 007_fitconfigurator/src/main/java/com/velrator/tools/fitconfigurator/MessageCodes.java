package com.velrator.tools.fitconfigurator;

/**
 * This enum represents the values and details of different messages like Message/Warning/Error
 * that are pushed to the message console
 *
 */
public enum MessageCodes {
	/**
	 * An id is unique only within its MessageType. For example, ERROR_MODULE_UNAVAILABLE and
	 * MESSAGE_SELECTED_MODULE_EXISTS both use 6, so identify an entry by type and id together.
	 */
	ERROR_DEPENDENCY_MISSING(MessageType.Error, 1, Messages.MessageCodes_0),
	ERROR_MODULE_HAS_CONFLICTS(MessageType.Error, 2, Messages.MessageCodes_1),
	ERROR_MODULE_NOT_SELECTED(MessageType.Error, 3, Messages.MessageCodes_2),
	ERROR_PLATFORM_CONFIGURE_FAILED(MessageType.Error, 4, Messages.MessageCodes_3),
	ERROR_PROJECT_NOT_SELECTED(MessageType.Error, 5, Messages.MessageCodes_4),
	ERROR_MODULE_UNAVAILABLE(MessageType.Error, 6, Messages.MessageCodes_5),
	ERROR_SECTION_WRONG_ADDRESS(MessageType.Error, 7, Messages.MessageCodes_14), // 7

	MESSAGE_DEPENDENCY_OK(MessageType.Message, 1, Messages.MessageCodes_6),
	MESSAGE_MODULES_INSTALLED(MessageType.Message, 2, Messages.MessageCodes_7),
	MESSAGE_PLATFORM_CONFIGURED(MessageType.Message, 3, Messages.MessageCodes_8), // 3
	MESSAGE_PROJECT_SAVE_SUCCESS(MessageType.Message, 4, Messages.MessageCodes_9),
	MESSAGE_PROJECT_SAVE_FAILED(MessageType.Message, 5, Messages.MessageCodes_10),
	MESSAGE_SELECTED_MODULE_EXISTS(MessageType.Message, 6, Messages.MessageCodes_11), // 6
	MESSAGE_SECTION_EXISTS(MessageType.Message, 7, Messages.MessageCodes_13), // 7

	WARNING_DEPENDENCY_MISMATCH(MessageType.Warning, 1, Messages.MessageCodes_12),
	WARNING_NOT_CCRX_TC(MessageType.Warning, 2, Messages.ProjectSetupRX_6),
	WARNING_SECTION_ADDRESS_EXISTS(MessageType.Warning, 4, Messages.MessageCodes_15);

	private final int id;
	/**
	 * Not final. Each enum constant is one shared instance, so setMsg changes the text every later
	 * getMsg caller sees.
	 */
	private String msg;
	private final MessageType type;

	/**
	 * Initial construction of the enum for each message entry
	 * @param type Message or error or warning messages
	 * @param id   unique id for the messages in the respective category
	 * @param msg  plain text message at the time of enum construction
	 */
	private MessageCodes(MessageType type, int id, String msg) {
		this.type = type;
		this.id = id;
		this.msg = msg;
	}

	/**
	 * Gets the ID number
	 * @return ID number
	 */
	public int getId() {
		return id;
	}



	/**
	 * Set the message after evaluating the parameters passed formatted to pre-defined constant string
	 * @param msg The message to be set with formatted string
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Gets the message
	 * @return message with formatted string if string requires any parameters to be inculcated
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * Get the type of message
	 * @return type of message: error/warning/message
	 */
	public MessageType getType() {
		return type;
	}
}
