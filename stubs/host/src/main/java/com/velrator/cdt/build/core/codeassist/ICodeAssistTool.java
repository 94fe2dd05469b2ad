// Stand-in for the IDE maker's code-assist API (com.velrator.cdt.build.core): a tool offered by the new-project wizard.
package com.velrator.cdt.build.core.codeassist;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public interface ICodeAssistTool {

	IStatus isSupported(ICodeAssistProjectType projectType, String device, Map<String, Object> attributes);

	/** @return ids of the tools that cannot be used together with this one */
	Set<String> getBlockingTools(ICodeAssistProjectType projectType, String device, Map<String, Object> attributes);

	/** @return ids of the tools that can be used together with this one */
	Set<String> getCompatibleTools(ICodeAssistProjectType projectType, String device, Map<String, Object> attributes);

	ICodeAssistToolSetupRunner createSetupRunner(IProject project, ICodeAssistProjectType projectType, String device,
			Map<String, Object> attributes) throws CoreException;
}
