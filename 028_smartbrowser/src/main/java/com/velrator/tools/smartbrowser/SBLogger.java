package com.velrator.tools.smartbrowser;

import com.velrator.logging.VelratorLoggingPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Logger class for SmartBrowser plug-in.
 * 
 */
public class SBLogger {
	
	/**
	 * One entry per exception, covering the exception, its cause and its suppressed exceptions;
	 * each part is N/A when absent.
	 */
	private static final String LOG_MESSAGE_FORMAT = "Exception: %s, Cause: %s, Suppressed exceptions: %s";
	private static final String EXCEPTION_MESSAGE_FORMAT = "{Message: %s, Stack trace: %s}";
	private static final String NOT_AVAILABLE_INFORMATION = "N/A";

	private SBLogger() {
		// Do nothing.
	}
	
	/**
	 * Writes "logItem: url" as a trace message. A null URL logs as "logItem: N/A".
	 */
	public static void logURL(String logItem, URL url) {
		StringBuilder message = new StringBuilder(logItem);
		message.append(": ");
		
		if (url != null) {
			message.append(url.toString());
		} else {
			message.append(NOT_AVAILABLE_INFORMATION);
		}
		VelratorLoggingPlugin.getDefault().getVelratorLogger().logTraceMessage("com.velrator.tools.smartbrowser", message.toString());
	}
	
	/**
	 * Log SmartBrowser exception.
	 * 
	 * @param exception {@link SBCoreException}.
	 */
	public static void logException(SBCoreException exception) {
		// A null exception is skipped silently rather than logged.
		if (exception != null) {
			VelratorLoggingPlugin.getDefault().getVelratorLogger().logTraceMessage("com.velrator.tools.smartbrowser", String.format(LOG_MESSAGE_FORMAT,
						formatException(exception),
						formatException(exception.getCause()),
						formatSuppressedException(exception.getSuppressed())));
		}
	}
	
	/**
	 * Format exception in log.
	 * 
	 * @param throwable {@link Throwable}.
	 * @return Log information of exception.
	 */
	private static String formatException(Throwable throwable) {
		if (throwable == null) {
			return NOT_AVAILABLE_INFORMATION;
		}
		
		// toString gives the class name and message, e.g. "{Message: java.io.IOException: x, Stack
		// trace: [a.B.c(B.java:1), ...]}".
		return String.format(EXCEPTION_MESSAGE_FORMAT,
						throwable.toString(),
						formatStackTrace(throwable.getStackTrace()));
	}
	
	/**
	 * Get stack trace in log.
	 * 
	 * @param stackTrace Array contains {@link StackTraceElement}.
	 * @return Log information of stack trace.
	 */
	private static String formatStackTrace(StackTraceElement[] stackTrace) {
		// Stack traces can be empty when the JVM omits them; that case also logs N/A.
		if (stackTrace == null || stackTrace.length <= 0) {
			return NOT_AVAILABLE_INFORMATION;
		}
		
		return Arrays.toString(stackTrace);
	}
	
	/**
	 * Format suppressed exception in log.
	 * 
	 * @param suppressedExceptions Array contains {@link Throwable}.
	 * @return Log information of suppressed exception.
	 */
	private static String formatSuppressedException(Throwable[] suppressedExceptions) {
		if (suppressedExceptions == null || suppressedExceptions.length <= 0) {
			return NOT_AVAILABLE_INFORMATION;
		}
		
		ArrayList<String> suppressedExceptionsLog = new ArrayList<String>();
		
		for (Throwable throwable : suppressedExceptions) {
			suppressedExceptionsLog.add(formatException(throwable));
		}
		
		// List toString joins the entries as "[{...}, {...}]".
		return suppressedExceptionsLog.toString();
	}
	
	/**
	 * Logging custom message.
	 * 
	 * @param message Message to log.
	 */
	public static void logMessage(String message) {
		VelratorLoggingPlugin.getDefault().getVelratorLogger().logTraceMessage("com.velrator.tools.smartbrowser", message);
	}
}
