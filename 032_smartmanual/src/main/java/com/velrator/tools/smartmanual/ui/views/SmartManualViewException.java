package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Messages;

/**
 * Checked exception that carries an ErrorType. The Exception message is the enum name, while the
 * user-facing text is kept separately in errorMessage.
 */
public class SmartManualViewException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public enum ErrorType {
		/** Internal error */
		INTERNAL_ERROR,
		/**  Database is none */
		DB_NONE,
		/**  Database disconnect error */
		DB_DISCONNECT,
		/**  SQL error */
		SQL_ERROR,
		/**  Target MCU is none */
		TARGET_MCU_NONE,
		/**  PDF application is none */
		PDF_APPLICATION_NONE,
		/**  Search keyword is empty */
		KEYWORD_EMPTY
	}
	
	/** Database is none */
	private static final String ERR_MESSAGE_DB_NONE = Messages.SmartManualViewException_ERR_MESSAGE_DB_NONE;
	/** Database disconnect error */
	private static final String ERR_MESSAGE_DB_DISCONNECT = Messages.SmartManualViewException_ERR_MESSAGE_DB_DISCONNECT;
	/** SQL error */
	private static final String ERR_MESSAGE_SQL_ERROR = Messages.SmartManualViewException_ERR_MESSAGE_SQL_ERROR;
	/**  Target MCU is none */
	private static final String ERR_MESSAGE_TARGET_MCU_NONE = Messages.SmartManualViewException_ERR_MESSAGE_TARGET_MCU_NONE;
	/**  PDF application is none */
	private static final String ERR_MESSAGE_PDF_APPICATION_NONE = Messages.SmartManualViewException_ERR_MESSAGE_PDF_APPICATION_NONE;
	/**  Search keyword is empty */
	private static final String ERR_MESSAGE_KEYWORD_EMPTY = Messages.SmartManualViewException_ERR_MESSAGE_KEYWORD_EMPTY;
	
	/** Error message */
	protected String errorMessage = "";

	/** Internal Error?
	 *   true  : Internal error
	 *   false : None
	 */
	protected boolean bInternalError = false;

	/**
	 * The base message is the constant's name, for example "DB_NONE". The localized text is set
	 * below.
	 */
	public SmartManualViewException(ErrorType type) {
		super(type.toString());
		// Set message
		setErrorMessage(type);
	}
	
	/**
	 * Set error message
	 * 
	 * @param type the error type
	 */
	private void setErrorMessage(ErrorType type) {

		// Reset first so that only the default branch marks the error as internal.
		bInternalError = false;

		switch (type) {
		case DB_NONE:
			errorMessage = ERR_MESSAGE_DB_NONE;
			break;
		case DB_DISCONNECT:
			errorMessage = ERR_MESSAGE_DB_DISCONNECT;
			break;
		case SQL_ERROR:
			errorMessage = ERR_MESSAGE_SQL_ERROR;
			break;
		case TARGET_MCU_NONE:
			errorMessage = ERR_MESSAGE_TARGET_MCU_NONE;
			break;
		case PDF_APPLICATION_NONE:
			errorMessage = ERR_MESSAGE_PDF_APPICATION_NONE;
			break;
		case KEYWORD_EMPTY:
			errorMessage = ERR_MESSAGE_KEYWORD_EMPTY;
			break;
		// Reached by INTERNAL_ERROR and by any constant without a case. Such errors get an empty
		// message and are never shown in a dialog.
		default:
			bInternalError = true;
			errorMessage = "";
			break;
		}

	}

	/**
	 * Get error message
	 * 
	 * @return Error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Internal Error?  
	 * 
	 * @retval true  : Internal error 
	 * @retval false : None 
	 */
	public boolean isInternalError() {
		return bInternalError;
	}
}
