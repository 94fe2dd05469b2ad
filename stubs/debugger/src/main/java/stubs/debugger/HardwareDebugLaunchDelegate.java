// Stand-in for the launch delegate of the host's hardware debugger: a debug launch loads the configuration's
// program (org.eclipse.cdt.launch.PROGRAM_NAME of org.eclipse.cdt.launch.PROJECT_ATTR) on the simulated target.
package stubs.debugger;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class HardwareDebugLaunchDelegate extends LaunchConfigurationDelegate {

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) {
		return new HardwareDebugLaunch(configuration, mode);
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		((HardwareDebugLaunch) launch).start(CDebugUtils.verifyProgramPath(configuration));
	}
}
