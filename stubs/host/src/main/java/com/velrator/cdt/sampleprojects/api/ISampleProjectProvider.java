// Stand-in for the IDE maker's sample-project API: a provider of sample projects of one device family, contributed
// through the extension point com.velrator.cdt.sampleprojects.api.sampleProjectProvider.
package com.velrator.cdt.sampleprojects.api;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ISampleProjectProvider {

	String getFamily();

	List<ISampleProject> getSampleProjects(IProgressMonitor monitor);

	IStatus importSampleProject(ISampleProject project);
}
