/*
 * Stand-in for the target board behind the host's hardware debugger, with the DSF services of its debug session:
 * command control, processes, run control, disassembly and the analysis (profiling) service.
 * The target is plain: one execution context that starts suspended at address 0. After a resume it stops at the
 * next enabled address breakpoint above its address, or, when none lies above, at the lowest one (the program
 * comes round again); with no breakpoint it runs on until one is set or it is suspended.
 * The profiler records the address ranges run while profiling is enabled. A requested function counts as executed
 * once for each such range that holds its start address, and its average execution time is its size in bytes in
 * the launched ELF: these are a stand-in's values, not timings.
 * The instructions of a range are listed by GNU objdump (the launch's GDB command with "gdb" replaced).
 */
package stubs.debugger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.model.ICAddressBreakpoint;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

import com.velrator.cdt.debug.adm.FunctionProfileData;
import com.velrator.cdt.debug.adm.IAnalysis;
import com.velrator.cdt.debug.adm.IFunctionProfileData;
import com.velrator.cdt.debug.adm.services.IAdmAnalysisService;

public class SimulatedTarget implements ICommandControlService, IProcesses, IRunControl, IDisassembly, IAdmAnalysisService, IAnalysis {

	/** The names the services are registered under. */
	static final String[] SERVICES = { ICommandControlService.class.getName(), IProcesses.class.getName(),
			IRunControl.class.getName(), IDisassembly.class.getName(), IAdmAnalysisService.class.getName() };

	private static final BigInteger TOP = BigInteger.TWO.pow(64).subtract(BigInteger.ONE);
	private static final Pattern INSTRUCTION = Pattern.compile("^\\s*([0-9a-f]+):\\s"); //$NON-NLS-1$

	private final DsfSession session;
	private final Context context;
	private final IBinaryObject binary;
	private final IPath elf;
	private final String objdump;
	private final ScheduledFuture<?> clock;
	private volatile boolean suspended = true;
	private volatile boolean profiling;
	private BigInteger pc = BigInteger.ZERO;
	private final List<BigInteger[]> ranges = new CopyOnWriteArrayList<>();
	private final Map<String, IFunctionProfileData> requested = new ConcurrentHashMap<>();

	private record Context(String getSessionId) implements ICommandControlDMContext, IContainerDMContext, IDisassemblyDMContext {
		@Override
		public IDMContext[] getParents() {
			return new IDMContext[0];
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}

	private record Suspended(IExecutionDMContext getDMContext) implements ISuspendedDMEvent {
	}

	private record Instruction(BigInteger getAdress) implements IInstruction {
	}

	/** The profile of a function as the target reports it. */
	private static final class Profile extends FunctionProfileData {
		private final long count;
		private final long time;

		Profile(IFunctionProfileData function, long count, long time) {
			super(function.getName(), null, null, function.getStartAddress(), function.getEndAddress());
			this.count = count;
			this.time = time;
		}

		@Override
		public long getExecutionCount() {
			return count;
		}

		@Override
		public long getAverageExecutionTime() {
			return time;
		}
	}

	SimulatedTarget(DsfSession session, IBinaryObject binary, IPath elf, String objdump) {
		this.session = session;
		this.context = new Context(session.getId());
		this.binary = binary;
		this.elf = elf;
		this.objdump = objdump;
		clock = session.getExecutor().scheduleWithFixedDelay(this::step, 100, 100, TimeUnit.MILLISECONDS);
	}

	void dispose() {
		clock.cancel(false);
	}

	/** While running: stops at the next breakpoint, if one is set. */
	private void step() {
		BigInteger next = suspended ? null : nextBreakpoint();
		if (next == null) {
			return;
		}
		if (profiling) {
			if (next.compareTo(pc) > 0) {
				ranges.add(new BigInteger[] { pc, next });
			} else {
				ranges.add(new BigInteger[] { pc, TOP });
				ranges.add(new BigInteger[] { BigInteger.ZERO, next });
			}
		}
		pc = next;
		suspended = true;
		session.dispatchEvent(new Suspended(context), null);
	}

	private BigInteger nextBreakpoint() {
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		BigInteger above = null;
		BigInteger lowest = null;
		for (IBreakpoint b : manager.isEnabled() ? manager.getBreakpoints(CDIDebugModel.getPluginIdentifier()) : new IBreakpoint[0]) {
			try {
				if (b instanceof ICAddressBreakpoint breakpoint && breakpoint.isEnabled() && breakpoint.getAddress() != null) {
					BigInteger address = new BigInteger(breakpoint.getAddress().replaceFirst("^0[xX]", ""), 16); //$NON-NLS-1$ //$NON-NLS-2$
					lowest = lowest == null ? address : lowest.min(address);
					if (address.compareTo(pc) > 0) {
						above = above == null ? address : above.min(address);
					}
				}
			} catch (CoreException | NumberFormatException e) {
				// no breakpoint of this target
			}
		}
		return above != null ? above : lowest;
	}

	@Override
	public DsfExecutor getExecutor() {
		return session.getExecutor();
	}

	@Override
	public ICommandControlDMContext getContext() {
		return context;
	}

	@Override
	public void getProcessesBeingDebugged(IDMContext dmc, DataRequestMonitor<IDMContext[]> rm) {
		rm.setData(new IDMContext[] { context });
		rm.done();
	}

	@Override
	public boolean isSuspended(IExecutionDMContext ctx) {
		return suspended;
	}

	@Override
	public void suspend(IExecutionDMContext ctx, RequestMonitor rm) {
		if (!suspended) {
			suspended = true;
			session.dispatchEvent(new Suspended(context), null);
		}
		rm.done();
	}

	@Override
	public void resume(IExecutionDMContext ctx, RequestMonitor rm) {
		suspended = false;
		rm.done();
	}

	@Override
	public void getInstructions(IDisassemblyDMContext ctx, BigInteger startAddress, BigInteger endAddress,
			DataRequestMonitor<IInstruction[]> drm) {
		List<IInstruction> instructions = new ArrayList<>();
		try {
			Process p = new ProcessBuilder(objdump, "-d", "--start-address=0x" + startAddress.toString(16), //$NON-NLS-1$ //$NON-NLS-2$
					"--stop-address=0x" + endAddress.add(BigInteger.ONE).toString(16), elf.toOSString()).start(); //$NON-NLS-1$
			try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line = out.readLine(); line != null; line = out.readLine()) {
					Matcher m = INSTRUCTION.matcher(line);
					if (m.find()) {
						instructions.add(new Instruction(new BigInteger(m.group(1), 16)));
					}
				}
			}
			if (p.waitFor() != 0) {
				drm.setStatus(Status.error(objdump + " failed on " + elf)); //$NON-NLS-1$
			}
		} catch (IOException e) {
			drm.setStatus(Status.error(objdump + " failed on " + elf, e)); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			drm.setStatus(Status.CANCEL_STATUS);
		}
		drm.setData(instructions.toArray(new IInstruction[0]));
		drm.done();
	}

	@Override
	public IAnalysis getInterface(Object ctx) {
		return this;
	}

	@Override
	public void profileEnable(boolean enabled) {
		if (enabled && !profiling) {
			ranges.clear();
		}
		profiling = enabled;
	}

	/** Without keepResults the requested functions are forgotten. */
	@Override
	public void clearFunctions(boolean keepResults) {
		if (!keepResults) {
			requested.clear();
		}
	}

	@Override
	public void setFunctions(List<IFunctionProfileData> functions) {
		functions.forEach(f -> requested.put(f.getName(), f));
	}

	@Override
	public IFunctionProfileData getFunction(IFunctionProfileData function) {
		if (!requested.containsKey(function.getName())) {
			return null;
		}
		for (ISymbol symbol : binary.getSymbols()) {
			if (symbol.getType() == ISymbol.FUNCTION && symbol.getName().equals(function.getName())) {
				BigInteger start = symbol.getAddress().getValue();
				long count = ranges.stream().filter(r -> r[0].compareTo(start) <= 0 && start.compareTo(r[1]) <= 0).count();
				return new Profile(function, count, count > 0 ? symbol.getSize() : 0);
			}
		}
		return null;
	}
}
