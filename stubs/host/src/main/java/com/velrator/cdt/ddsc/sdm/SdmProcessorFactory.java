// Stand-in for the host configurator's SDM processor provider: supports a project folder that holds the
// configurator's file configuration.xml and creates an SdmProcessor over it.
package com.velrator.cdt.ddsc.sdm;

import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessorFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;

public class SdmProcessorFactory implements ISdmProcessorFactory {

	@Override
	public boolean isSupported(IPath workspacePath) {
		return workspacePath.append(SdmProcessor.CONFIGURATION_FILE).toFile().isFile();
	}

	@Override
	public ISdmProcessor createSdmProcessor(IPath workspacePath) throws CoreException {
		IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot()
				.findContainersForLocationURI(workspacePath.toFile().toURI());
		if (containers.length != 1) {
			throw new CoreException(Status.error("No single workspace project at " + workspacePath)); //$NON-NLS-1$
		}
		return new SdmProcessor(containers[0].getProject());
	}
}
