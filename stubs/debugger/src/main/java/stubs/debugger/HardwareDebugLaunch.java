// Stand-in for the launch of the host's hardware debugger: holds the DSF session that the launch starts, with the
// services of the simulated target registered for it, and ends the session on terminate.
package stubs.debugger;

import java.io.IOException;
import java.util.Hashtable;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.cdt.utils.elf.parser.GNUElfParser;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

public class HardwareDebugLaunch extends Launch {

	private DsfSession session;
	private SimulatedTarget target;
	private ServiceRegistration<?> services;
	private volatile boolean terminated;

	public HardwareDebugLaunch(ILaunchConfiguration configuration, String mode) {
		super(configuration, mode, null);
	}

	/** Loads the program on the target and starts the session. */
	void start(IPath program) throws CoreException {
		IBinaryObject binary;
		try {
			binary = (IBinaryObject) new GNUElfParser().getBinary(program);
		} catch (IOException e) {
			throw new CoreException(Status.error("Not an ELF file: " + program, e)); //$NON-NLS-1$
		}
		IPath gdb = LaunchUtils.getGDBPath(getLaunchConfiguration());
		String objdump = gdb.removeLastSegments(1).append(gdb.lastSegment().replace("gdb", "objdump")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		session = DsfSession.startSession(new DefaultDsfExecutor("Hardware debug " + getLaunchConfiguration().getName()), //$NON-NLS-1$
				FrameworkUtil.getBundle(getClass()).getSymbolicName());
		session.registerModelAdapter(ILaunch.class, this);
		target = new SimulatedTarget(session, binary, program, objdump);
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put(IDsfService.PROP_SESSION_ID, session.getId());
		services = FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(SimulatedTarget.SERVICES, target, properties);
	}

	/**
	 * Unlike Eclipse's Launch, whose termination state comes from its processes and debug targets,
	 * these overrides go by the terminated flag alone, and terminate below ends the DSF session
	 * rather than terminating any process or debug target.
	 */
	@Override
	public boolean canTerminate() {
		return !terminated;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public synchronized void terminate() {
		if (terminated) {
			return;
		}
		terminated = true;
		if (session != null) {
			services.unregister();
			target.dispose();
			DsfSession.endSession(session);
			session.getExecutor().shutdown();
		}
		fireTerminate();
	}
}
