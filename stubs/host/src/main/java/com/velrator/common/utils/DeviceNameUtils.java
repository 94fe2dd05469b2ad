// Stand-in for the IDE maker's device name helpers. A project's target device is its project setting
// com.velrator.cdt.core/targetDevice (.settings/com.velrator.cdt.core.prefs); a debug session's device is the
// launch attribute com.velrator.cdt.core.targetDevice; device groups come from the device-support service.
package com.velrator.common.utils;

import com.velrator.cdt.core.ui.devicesupport.api.DeviceSupportService;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;

public class DeviceNameUtils {

	private static final String QUALIFIER = "com.velrator.cdt.core"; //$NON-NLS-1$
	private static final String TARGET_DEVICE = "targetDevice"; //$NON-NLS-1$

	private DeviceNameUtils() {
	}

	/** @return the target device of the project, or null */
	public static String getProjectDevice(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		return new ProjectScope(project).getNode(QUALIFIER).get(TARGET_DEVICE, null);
	}

	/** @return the target device of the resource's project, or null */
	public static String getResourceDevice(IResource resource) {
		return resource == null ? null : getProjectDevice(resource.getProject());
	}

	/** @return the target device of the resource's project, or null */
	public static String getResourceDevice(IResource resource, boolean useLaunch, boolean useBuild) {
		return getResourceDevice(resource);
	}

	/** @return the group of the device, e.g. "RX65N" for "R5F565NEDxFB", or null for an unknown device */
	public static String getDeviceGroup(String device) {
		DeviceSupportService.Device d = DeviceSupportService.findDevice(device);
		return d == null ? null : d.getFamily();
	}

	/** @return the target device of the debug session of the context, or null */
	public static String getDebugContextDevice(IDMContext context) {
		DsfSession session = context == null ? null : DsfSession.getSession(context.getSessionId());
		ILaunch launch = session == null ? null : (ILaunch) session.getModelAdapter(ILaunch.class);
		if (launch == null || launch.getLaunchConfiguration() == null) {
			return null;
		}
		try {
			return launch.getLaunchConfiguration().getAttribute(QUALIFIER + "." + TARGET_DEVICE, (String) null); //$NON-NLS-1$
		} catch (CoreException e) {
			return null;
		}
	}
}
