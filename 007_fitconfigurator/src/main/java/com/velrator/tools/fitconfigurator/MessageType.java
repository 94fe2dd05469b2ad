/*
 * Names the three categories, error, warning and plain message, that MessageCodes entries carry.
 */
package com.velrator.tools.fitconfigurator;

public enum MessageType {
	Error, Warning, Message
}
