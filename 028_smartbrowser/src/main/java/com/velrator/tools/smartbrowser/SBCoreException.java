/*
 * Defines a CoreException that carries one of a fixed set of error kinds, each paired with a
 * localized message taken from Messages. SBCoreExceptionManager builds the IStatus from a kind's
 * code and message and passes both here. The constructor stores the kind and writes the exception
 * to the trace log at once. Callers can branch on getExceptionType instead of parsing the status
 * message.
 */
package com.velrator.tools.smartbrowser;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class SBCoreException extends CoreException {
	private static final long serialVersionUID = 1L;

	/**
	 * Each kind's error code is its position in this list, so TARGET_MCU_NONE is 0 and
	 * INVALID_LICENSE_URL, the 32nd, is 31. Inserting or reordering constants changes the code put
	 * into every status, while appending at the end keeps the existing codes.
	 */
	public enum SBCoreExceptionType {
		TARGET_MCU_NONE(MSG_TARGET_MCU_NONE), 
		REGION_NONE(MSG_REGION_NONE), 
		CANT_GET_TARGET_MCU(MSG_CANT_GET_TARGET_MCU),
		CANT_GET_INFO(MSG_CANT_GET_INFO), 
		CANT_SAVE_INFO(MSG_CANT_SAVE_INFO),
		CANT_LOAD_INFO(MSG_CANT_LOAD_INFO),
		CANT_REMOVE_INFO(MSG_CANT_REMOVE_INFO), 
		INVALID_URL(MSG_INVALID_URL),
		INVALID_PATH(MSG_INVALID_PATH),
		CANT_DOWNLOAD_FILE(MSG_CANT_DOWNLOAD_FILE),
		CANT_DISPLAY_URL(MSG_CANT_DISPLAY_URL),
		PDFAPP_NOT_EXIST(MSG_PDFAPP_NOT_EXIST),
		INVALID_MYRENESAS_ACCOUNT(MSG_INVALID_MYRENESAS_ACCOUNT),
		CANT_GET_CREDENTIAL_INFO(MSG_CANT_GET_CREDENTIAL_INFO),
		INVALID_CREDENTIAL_INFO(MSG_INVALID_CREDENTIAL_INFO),
		CANT_GET_ERROR_CAUSE(MSG_CANT_GET_ERROR_CAUSE),
		CANT_CONNECT_HTTP(MSG_CANT_CONNECT_HTTP),
		HTTP_STATUS_ERR(MSG_HTTP_STATUS_ERR),
		CANT_CREATE_HMAC(MSG_CANT_CREATE_HMAC),
		CANT_HASH_PASSWORD(MSG_CANT_HASH_PASSWORD),
		DATE_COMPLETE_ERR(MSG_DATE_COMPLETE_ERR),
		CANT_READ_DATA(MSG_CANT_READ_DATA),
		CANCELED(MSG_CANCELED),
		INVALID_ARGUMENT(MSG_INVALID_ARGUMENT),
		UNKNOWN_MYRENESAS_ACCOUNT(MSG_UNKNOWN_MYRENESAS_ACCOUNT),
		CANT_IMPORT_PROJECT(MSG_CANT_IMPORT_PROJECT),
		CANT_SEARCH_PROJECT(MSG_CANT_SEARCH_PROJECT),
		NO_PROJECT_IN_ZIPFILE(MSG_NO_PROJECT_IN_ZIPFILE),
		PROJECT_ALREADY_EXIST_IN_WORKSPACE(MSG_PROJECT_ALREADY_EXIST_IN_WORKSPACE),
		CANT_COPY_FILE(MSG_CANT_COPY_FILE),
		INVALID_OLD_INTERNAL_DIRECTORY(MSG_INVALID_OLD_INTERNAL_DIRECTORY),
		INVALID_LICENSE_URL(MSG_INVALID_LICENSE_URL);
		
		private String errMessage;
		
		/**
		 * Runs once per constant when the enum is initialized, storing the message read from the
		 * outer class at that moment.
		 */
		private SBCoreExceptionType(String msg) {
			errMessage = msg;
		}
		
		public int getErrorCode() {
			return ordinal();
		}
		
		public String getErrorMessage() {
			return errMessage;
		}
	}

	/**
	 * Message texts are read from Messages when this class is initialized, and each enum constant
	 * above takes one of them. Adding a kind therefore needs both a field here and a matching
	 * Messages entry.
	 */
	private static final String MSG_TARGET_MCU_NONE = Messages.SBCoreException_MSG_TARGET_MCU_NONE;
	private static final String MSG_REGION_NONE = Messages.SBCoreException_MSG_REGION_NONE;
	private static final String MSG_CANT_GET_TARGET_MCU = Messages.SBCoreException_MSG_CANT_GET_TARGET_MCU;

	private static final String MSG_CANT_GET_INFO = Messages.SBCoreException_MSG_CANT_GET_INFO;
	private static final String MSG_CANT_SAVE_INFO = Messages.SBCoreException_MSG_CANT_SAVE_INFO;
	private static final String MSG_CANT_LOAD_INFO = Messages.SBCoreException_MSG_CANT_LOAD_INFO;
	private static final String MSG_CANT_REMOVE_INFO = Messages.SBCoreException_MSG_CANT_REMOVE_INFO;

	private static final String MSG_INVALID_URL = Messages.SBCoreException_MSG_INVALID_URL;
	private static final String MSG_INVALID_PATH = Messages.SBCoreException_MSG_INVALID_PATH;
	private static final String MSG_CANT_DOWNLOAD_FILE = Messages.SBCoreException_MSG_CANT_DOWNLOAD_FILE;
	private static final String MSG_CANT_DISPLAY_URL = Messages.SBCoreException_MSG_CANT_DISPLAY_URL;
	private static final String MSG_PDFAPP_NOT_EXIST = Messages.SBCoreException_MSG_PDFAPP_NOT_EXIST;

	private static final String MSG_INVALID_MYRENESAS_ACCOUNT = Messages.SBCoreException_MSG_INVALID_MYRENESAS_ACCOUNT;
	private static final String MSG_CANT_GET_CREDENTIAL_INFO = Messages.SBCoreException_MSG_CANT_GET_CREDENTIAL_INFO;
	private static final String MSG_INVALID_CREDENTIAL_INFO = Messages.SBCoreException_MSG_INVALID_CREDENTIAL_INFO;

	private static final String MSG_CANT_GET_ERROR_CAUSE = Messages.SBCoreException_MSG_CANT_GET_ERROR_CAUSE;
	private static final String MSG_CANT_CONNECT_HTTP = Messages.SBCoreException_MSG_CANT_CONNECT_HTTP;
	private static final String MSG_HTTP_STATUS_ERR = Messages.SBCoreException_MSG_HTTP_STATUS_ERR;
	private static final String MSG_CANT_CREATE_HMAC = Messages.SBCoreException_MSG_CANT_CREATE_HMAC;
	private static final String MSG_CANT_HASH_PASSWORD = Messages.SBCoreException_MSG_CANT_HASH_PASSWORD;
	private static final String MSG_DATE_COMPLETE_ERR = Messages.SBCoreException_MSG_DATE_COMPLETE_ERR;

	private static final String MSG_CANT_READ_DATA = Messages.SBCoreException_MSG_CANT_READ_DATA;
	private static final String MSG_CANCELED = Messages.SBCoreException_MSG_CANCELED;
	private static final String MSG_INVALID_ARGUMENT = Messages.SBCoreException_MSG_INVALID_ARGUMENT;

	private static final String MSG_UNKNOWN_MYRENESAS_ACCOUNT = Messages.SBCoreException_MSG_UNKNOWN_MYRENESAS_ACCOUNT;
	private static final String MSG_CANT_IMPORT_PROJECT = Messages.SBCoreException_MSG_CANT_IMPORT_PROJECT;
	private static final String MSG_CANT_SEARCH_PROJECT = Messages.SBCoreException_MSG_CANT_SEARCH_PROJECT;
	private static final String MSG_NO_PROJECT_IN_ZIPFILE = Messages.SBCoreException_MSG_NO_PROJECT_IN_ZIPFILE;
	private static final String MSG_PROJECT_ALREADY_EXIST_IN_WORKSPACE = Messages.SBCoreException_MSG_PROJECT_ALREADY_EXIST_IN_WORKSPACE;
	private static final String MSG_CANT_COPY_FILE = Messages.SBCoreException_MSG_CANT_COPY_FILE;
	private static final String MSG_INVALID_OLD_INTERNAL_DIRECTORY = Messages.SBCoreException_MSG_INVALID_OLD_INTERNAL_DIRECTORY;
	
	private static final String MSG_INVALID_LICENSE_URL = Messages.SBCoreException_MSG_INVALID_LICENSE_URL;

	/**
	 * Set once at construction, never changed afterward and not checked for null.
	 */
	private SBCoreExceptionType sbCEType;

	/**
	 * Usually reached through SBCoreExceptionManager, which builds a status whose code and message
	 * come from the same kind passed here.
	 */
	public SBCoreException(IStatus status, SBCoreExceptionType sbCEType) {
		super(status);
		this.sbCEType = sbCEType;
		// Logging happens during construction, so every exception created is logged even if it is
		// never thrown. Suppressed exceptions added later never reach the log, and the cause shown
		// is whatever getCause returns at this point.
		SBLogger.logException(this);
	}
	
	/**
	 * Returns the kind exactly as given to the constructor, null included.
	 */
	public SBCoreExceptionType getExceptionType() {
		return sbCEType;
	}
}
