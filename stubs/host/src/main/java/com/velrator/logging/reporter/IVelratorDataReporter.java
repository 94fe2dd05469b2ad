// Stand-in for the IDE maker's logging API: the usage-data reporter (an OSGi service), which reports only with the
// user's agreement.
package com.velrator.logging.reporter;

import org.eclipse.core.resources.IProject;

public interface IVelratorDataReporter {

	/** What the user agreed to when data is reported. */
	enum AgreementType {
		ImproveTool
	}

	boolean isReportingEnabled();

	void setUserSettings(String pluginId, AgreementType agreement, IProject project, String category, String tool,
			String key, String value);
}
