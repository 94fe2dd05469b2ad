// Stand-in for the IDE maker's selection manager: follows the workbench selection (a resource selected in a view or the
// file of the active editor) and tells its listeners when the selected resource changes.
package com.velrator.common.selectionmanager;

import com.velrator.cdt.core.ui.devicesupport.api.DeviceSupportService;
import com.velrator.common.utils.DeviceNameUtils;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectedResourceManager implements ISelectionListener {

	private static SelectedResourceManager instance;

	private final ListenerList<IResourceSelectionListener> listeners = new ListenerList<>();
	private IResource lastValidResource;

	public static synchronized SelectedResourceManager getInstance() {
		if (instance == null) {
			instance = new SelectedResourceManager();
			instance.hookWorkbench();
		}
		return instance;
	}

	private void hookWorkbench() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				hookWindow(window);
			}
			PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {
				@Override
				public void windowOpened(IWorkbenchWindow window) {
					hookWindow(window);
				}

				@Override
				public void windowActivated(IWorkbenchWindow window) {
				}

				@Override
				public void windowDeactivated(IWorkbenchWindow window) {
				}

				@Override
				public void windowClosed(IWorkbenchWindow window) {
				}
			});
		});
	}

	private void hookWindow(IWorkbenchWindow window) {
		window.getSelectionService().addPostSelectionListener(this);
		if (window.getActivePage() != null && window.getActivePage().getActivePart() != null) {
			selectionChanged(window.getActivePage().getActivePart(), window.getSelectionService().getSelection());
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		IResource resource = null;
		if (selection instanceof IStructuredSelection structured && !structured.isEmpty()) {
			resource = Adapters.adapt(structured.getFirstElement(), IResource.class);
		} else if (part instanceof IEditorPart editor) {
			resource = Adapters.adapt(editor.getEditorInput(), IResource.class);
		}
		if (resource != null && !resource.equals(lastValidResource)) {
			lastValidResource = resource;
			String device = DeviceNameUtils.getResourceDevice(resource);
			for (IResourceSelectionListener l : listeners) {
				l.resourceSelectionChanged(resource, device);
			}
		}
	}

	public void addResourceListener(IResourceSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeResourceListener(IResourceSelectionListener listener) {
		listeners.remove(listener);
	}

	/** @return the resource selected last, or null when none was selected yet */
	public IResource getLastValidResource() {
		return lastValidResource;
	}

	/** @return the group of the resource's device, e.g. "RX65N", or null */
	public String getResourceDeviceGroup(IResource resource) {
		return DeviceNameUtils.getDeviceGroup(DeviceNameUtils.getResourceDevice(resource));
	}

	/** @return the series of the resource's device, e.g. "RX", or null */
	public String getResourceDeviceFamily(IResource resource) {
		DeviceSupportService.Device device = DeviceSupportService.findDevice(DeviceNameUtils.getResourceDevice(resource));
		return device == null ? null : device.getSeries();
	}

	/** @return the DSF context of the element selected in the Debug view, or null */
	public IDMContext getSelectedDebugContext() {
		return Adapters.adapt(DebugUITools.getDebugContext(), IDMContext.class);
	}
}
