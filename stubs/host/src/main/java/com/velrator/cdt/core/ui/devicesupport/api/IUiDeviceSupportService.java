// Stand-in for the IDE maker's device-support API: the OSGi service that hands out the device tree.
package com.velrator.cdt.core.ui.devicesupport.api;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IUiDeviceSupportService {

	IDeviceSupportModel getModel(boolean reload, IProgressMonitor monitor);
}
