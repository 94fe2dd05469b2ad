// Stand-in for the IDE maker's logging plug-in: trace messages and usage data go to the Eclipse error log (standard
// error outside Eclipse). Usage data is reported only when the user agreed (user preference
// com.velrator.logging/reportingEnabled, off by default).
package com.velrator.logging;

import com.velrator.cdt.core.preferences.VelratorUserScope;
import com.velrator.logging.logger.IVelratorLogger;
import com.velrator.logging.reporter.IVelratorDataReporter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;

public class VelratorLoggingPlugin {

	public static final String PLUGIN_ID = "com.velrator.logging"; //$NON-NLS-1$

	private static final VelratorLoggingPlugin DEFAULT = new VelratorLoggingPlugin();

	private final IVelratorLogger logger = (pluginId, message) -> log(new Status(IStatus.INFO, pluginId, message));
	private final IVelratorDataReporter reporter = new DataReporter();

	public static VelratorLoggingPlugin getDefault() {
		return DEFAULT;
	}

	public IVelratorLogger getVelratorLogger() {
		return logger;
	}

	public IVelratorDataReporter getVelratorDataReporter() {
		return reporter;
	}

	private static void log(IStatus status) {
		if (Platform.isRunning()) {
			ILog.of(VelratorLoggingPlugin.class).log(status);
		} else {
			System.err.println(status); // no Eclipse log outside the platform (plain JVM tests)
		}
	}

	/** The usage-data reporter, also registered as an OSGi service. */
	@Component(service = IVelratorDataReporter.class)
	public static class DataReporter implements IVelratorDataReporter {

		@Override
		public boolean isReportingEnabled() {
			return VelratorUserScope.INSTANCE.getNode(PLUGIN_ID).getBoolean("reportingEnabled", false); //$NON-NLS-1$
		}

		@Override
		public void setUserSettings(String pluginId, AgreementType agreement, IProject project, String category,
				String tool, String key, String value) {
			if (isReportingEnabled()) {
				log(new Status(IStatus.INFO, pluginId, String.format("%s [%s] %s/%s %s=%s", agreement, //$NON-NLS-1$
						project == null ? "" : project.getName(), category, tool, key, value))); //$NON-NLS-1$
			}
		}
	}
}
