// Stand-in for the IDE maker's logging API: the trace logger.
package com.velrator.logging.logger;

public interface IVelratorLogger {

	void logTraceMessage(String pluginId, String message);
}
