// Stand-in for the host's hardware debugger tab: the project, its program (an ELF file, relative to the project),
// the target device and the debug tool of a launch configuration. The launch runs in the foreground: it returns
// once the debug session has started.
package stubs.debugger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.velrator.cdt.core.ui.devicesupport.api.DeviceSupportService;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.hardwaredebug.launch.device.GDBServerContribution;
import com.velrator.hardwaredebug.launch.device.GDBServerContributionFactory;

public class HardwareDebugTab extends AbstractLaunchConfigurationTab {

	static final String PROJECT = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	static final String PROGRAM = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	static final String DEVICE = "com.velrator.cdt.core.targetDevice"; //$NON-NLS-1$
	static final String DEBUG_TOOL = "com.velrator.cdt.core.jtagDeviceId"; //$NON-NLS-1$

	private final List<String> toolIds = new ArrayList<>();
	private Text project;
	private Text program;
	private Text device;
	private Combo tool;

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		project = text(composite, "Project:"); //$NON-NLS-1$
		program = text(composite, "C/C++ Application:"); //$NON-NLS-1$
		device = text(composite, "Target Device:"); //$NON-NLS-1$
		new Label(composite, SWT.NONE).setText("Debug Tool:"); //$NON-NLS-1$
		tool = new Combo(composite, SWT.READ_ONLY);
		for (Map.Entry<String, GDBServerContribution> e : GDBServerContributionFactory.getInstance().getGDBServerContributions().entrySet()) {
			toolIds.add(e.getKey());
			tool.add(e.getValue().getServerName());
		}
		tool.addModifyListener(e -> updateLaunchConfigurationDialog());
		setControl(composite);
	}

	private Text text(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	/** Defaults from the selected project: its first binary, its device, the simulator of the device's series. */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(IDebugUIConstants.ATTR_LAUNCH_IN_BACKGROUND, false);
		IResource resource = DebugUITools.getSelectedResource();
		IProject selected = resource == null ? null : resource.getProject();
		String deviceName = DeviceNameUtils.getProjectDevice(selected);
		DeviceSupportService.Device d = DeviceSupportService.findDevice(deviceName);
		String series = d == null ? "rx" : d.getSeries().toLowerCase(); //$NON-NLS-1$
		configuration.setAttribute(DEBUG_TOOL, "com.velrator.hardwaredebug." + series + ".simulator"); //$NON-NLS-1$ //$NON-NLS-2$
		if (selected == null) {
			return;
		}
		configuration.rename(getLaunchConfigurationDialog().generateName(selected.getName() + " HardwareDebug")); //$NON-NLS-1$
		configuration.setAttribute(PROJECT, selected.getName());
		configuration.setAttribute(DEVICE, deviceName);
		try {
			ICProject cproject = CoreModel.create(ResourcesPlugin.getWorkspace().getRoot()).getCProject(selected.getName());
			IBinary[] binaries = cproject == null ? new IBinary[0] : cproject.getBinaryContainer().getBinaries();
			if (binaries.length > 0) {
				configuration.setAttribute(PROGRAM, binaries[0].getResource().getProjectRelativePath().toString());
			}
		} catch (CModelException e) {
			// no program to offer
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			project.setText(configuration.getAttribute(PROJECT, "")); //$NON-NLS-1$
			program.setText(configuration.getAttribute(PROGRAM, "")); //$NON-NLS-1$
			device.setText(configuration.getAttribute(DEVICE, "")); //$NON-NLS-1$
			tool.select(toolIds.indexOf(configuration.getAttribute(DEBUG_TOOL, ""))); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(PROJECT, project.getText().trim());
		configuration.setAttribute(PROGRAM, program.getText().trim());
		configuration.setAttribute(DEVICE, device.getText().trim());
		configuration.setAttribute(DEBUG_TOOL, tool.getSelectionIndex() < 0 ? null : toolIds.get(tool.getSelectionIndex()));
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		String name = project.getText().trim();
		String message = null;
		if (name.isEmpty() || !ResourcesPlugin.getWorkspace().getRoot().getProject(name).isOpen()) {
			message = "No open project of this name"; //$NON-NLS-1$
		} else if (program.getText().trim().isEmpty()) {
			message = "No C/C++ application"; //$NON-NLS-1$
		} else if (tool.getSelectionIndex() < 0) {
			message = "No debug tool"; //$NON-NLS-1$
		}
		setErrorMessage(message);
		return message == null;
	}

	@Override
	public String getName() {
		return "Debugger"; //$NON-NLS-1$
	}
}
