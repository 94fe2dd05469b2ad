package com.velrator.tools.smartmanual.localDBManager;

import java.lang.reflect.Field;

/**
 * Exception of the local search database.
 */
public class SearchManualException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * getMessage finds the text by the name ERROR_<code>_MESSAGE, so each new code needs a
	 * matching constant.
	 */
	public static final int ERROR_500 = 500;
	public static final String ERROR_500_MESSAGE = "DB not found."; //$NON-NLS-1$

	public static final int ERROR_501 = 501;
	public static final String ERROR_501_MESSAGE = "DB disconnect."; //$NON-NLS-1$

	public static final int ERROR_502 = 502;
	public static final String ERROR_502_MESSAGE = "SQL error."; //$NON-NLS-1$

	public static final int ERROR_503 = 503;
	public static final String ERROR_503_MESSAGE = "Parameter error."; //$NON-NLS-1$

	public static final int ERROR_504 = 504;
	public static final String ERROR_504_MESSAGE = "Internal system error."; //$NON-NLS-1$

	
	protected int errorCode;

	/** Additional error message. */
	protected String errorMessage = ""; //$NON-NLS-1$

	protected Exception e;

	/**
	 * Initialize error code.
	 *
	 */
	public SearchManualException(int errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * Initialize error code and error message.
	 *
	 */
	public SearchManualException(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * The cause is kept only by super. getMessage still builds its text from the code.
	 */
	public SearchManualException(int errorCode, Exception e)
	{
		super(e);
		this.errorCode = errorCode;
	}

	/**
	 * Get error code.
	 * @return  error.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Implementation of Exception#getMessage().
	 * @see java.lang.Throwable#getMessage()
	 * @return error message of this class.
	 */
	@Override
	public String getMessage()
	{
		if (this.e != null)
		{
			return this.e.getMessage();
		}

		/* Get error message. */
		Field field = null;
		try
		{
			// Looked up by reflection, so renaming a message constant breaks the lookup without
			// any compile error.
			field = getClass().getDeclaredField("ERROR_" + errorCode + "_MESSAGE"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (NoSuchFieldException | SecurityException e)
		{

		}

		try
		{
			// The field is static, so the instance argument is ignored. For example code 503 with
			// "x" gives "Parameter error. x", and without extra text the message ends in a space.
			return (String)field.get(this) + " " + errorMessage; //$NON-NLS-1$
		}
		catch (IllegalArgumentException | IllegalAccessException e)
		{
			return ""; //$NON-NLS-1$
		}
	}

}
