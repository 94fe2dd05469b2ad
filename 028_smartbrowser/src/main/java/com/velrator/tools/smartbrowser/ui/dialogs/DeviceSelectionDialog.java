/*
 * Lets the user pick one device from a tree built from the device support service's model and
 * returns it as a TargetMcuInfo. If no model was set beforehand with setInput, creating the dialog
 * area starts a background job. That job fetches the model and pushes it, or a one-line loading or
 * error message, into the tree through setViewerInput on the UI thread. The selection listener
 * stores the chosen node and enables OK only for device leaves. okPressed relies on that to cast
 * the node and derive the name, group and family. Callers read the result with getSelectedDevice
 * after the dialog closes.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModel;
import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelDevice;
import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelNode;
import com.velrator.cdt.core.ui.devicesupport.api.IUiDeviceSupportService;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class DeviceSelectionDialog extends Dialog {
    /**
     * The initial size is 300 by 400 pixels, and the single column is set slightly narrower than
     * that width.
     */
    private static final int DIALOG_INITIAL_WIDTH = 300;
    private static final int DIALOG_INITIAL_HEIGHT = 400;
    private static final int DEVICE_COLUMN_WIDTH = 270;
    private Button btnOK;
    /**
     * The dialog's result; it stays null unless OK was pressed with a device selected.
     */
    private TargetMcuManager.TargetMcuInfo selectedDevice;
    private Object selectedNode;
    private TreeViewer treeViewer;
    /**
     * isLoading is read and written only under loadLock, and it stops a second load job from being
     * scheduled while one is still running.
     */
    private boolean isLoading = false;
    private Object loadLock = new Object();
    /**
     * A model supplied through setInput; when it is non-null it replaces the background load.
     */
    private Object input;

    /**
     * Renders the single column, with columnIndex ignored. Plain strings (the loading and error
     * messages) and model nodes get the MULTICHIP image, and devices get SINGLECHIP. Any other
     * element gets neither text nor image.
     */
    private static class TreeLabelProvider implements ITableLabelProvider {

        @Override
        public void addListener(ILabelProviderListener listener) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            if (element instanceof IDeviceSupportModelDevice) {
                return Activator.getDefault().getImageRegistry().get("SINGLECHIP");
            } else if ((element instanceof String) || (element instanceof IDeviceSupportModelNode)) {
                return Activator.getDefault().getImageRegistry().get("MULTICHIP");
            }
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            String columnText = null;
            if (element instanceof String) {
                columnText = (String) element;
            } else if (element instanceof IDeviceSupportModelDevice) {
                columnText = ((IDeviceSupportModelDevice) element).getName();
            } else if (element instanceof IDeviceSupportModelNode) {
                columnText = ((IDeviceSupportModelNode) element).getName();
            }
            return columnText;
        }
    }

    /**
     * Maps the viewer input to rows. A String[] becomes a flat list of message rows, and the model
     * and its nodes yield their child nodes. Anything else has no children, and parents are not
     * tracked.
     */
    private static class TreeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            return getChildren(inputElement);
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof String[]) {
                return (String[]) parentElement;
            } else if (parentElement instanceof IDeviceSupportModel) {
                return ((IDeviceSupportModel) parentElement).getChildNodes();
            } else if (parentElement instanceof IDeviceSupportModelNode) {
                return ((IDeviceSupportModelNode) parentElement).getChildNodes();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof IDeviceSupportModel) {
                if (((IDeviceSupportModel) element).getChildNodeCount() > 0) {
                    return true;
                }
                return false;
            }
            if (element instanceof IDeviceSupportModelNode) {
                if (element instanceof IDeviceSupportModelDevice) {
                    return false;
                }
                if (((IDeviceSupportModelNode) element).getChildNodeCount() > 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    public DeviceSelectionDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ui_dialogs_DeviceSelectionDialog_STRING_TITLEBAR_DIALOG);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        treeViewer = new TreeViewer(container, SWT.BORDER);
        Tree tree = treeViewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        TreeViewerColumn treeViewerDeviceColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        TreeColumn deviceColumn = treeViewerDeviceColumn.getColumn();
        deviceColumn.setWidth(DEVICE_COLUMN_WIDTH);
        deviceColumn.setText(Messages.ui_dialogs_DeviceSelectionDialog_STRING_COLUMN_DEVICE);

        treeViewer.setLabelProvider(new TreeLabelProvider());
        treeViewer.setContentProvider(new TreeContentProvider());
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first element counts; the tree is single-select because SWT.MULTI is
                // not set.
                selectedNode = event.getStructuredSelection().getFirstElement();
                // Group nodes, message strings and an empty selection all disable OK, and
                // okPressed depends on this.
                btnOK.setEnabled(selectedNode != null && selectedNode instanceof IDeviceSupportModelDevice);
            }
        });

        // setInput must be called before the dialog is opened for its model to be used; the field
        // is not read again after this point.
        if (input == null) {
            loadDeviceList();
        } else {
            treeViewer.setInput(input);
        }

        return container;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    private void loadDeviceList() {
        // The isLoading check and the later set both happen under one lock. The job's reset also
        // takes that lock, so even a job that finishes at once cannot clear the flag before it is
        // raised here.
        synchronized (this.loadLock) {
            if (!isLoading) {
                Job loadDeviceListJob = new Job(Messages.ui_dialogs_DeviceSelectionDialog_JOB_NAME) {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            // A placeholder row fills the tree while the service builds the model.
                            setViewerInput(new String[] { Messages.ui_dialogs_DeviceSelectionDialog_STRING_MESSAGE_LOADING });
                            BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
                            ServiceReference<IUiDeviceSupportService> sRef = null;
                            // A null context or a missing service reference leads to the error
                            // message. Any exception thrown on the way is logged and also shown as
                            // that message.
                            if (ctx != null) {
                                sRef = ctx.getServiceReference(IUiDeviceSupportService.class);
                            }
                            if (sRef != null) {
                                IUiDeviceSupportService service = ctx.getService(sRef);
                                if (service != null) {
                                    setViewerInput(service.getModel(false, monitor));
                                } else {
                                    setViewerInput(new String[] { Messages.ui_dialogs_DeviceSelectionDialog_STRING_MESSAGE_ERROR });
                                }
                                // The reference is released once the lookup is done, whether or
                                // not getService returned a service.
                                ctx.ungetService(sRef);
                            } else {
                                setViewerInput(new String[] { Messages.ui_dialogs_DeviceSelectionDialog_STRING_MESSAGE_ERROR });
                            }
                        } catch (Exception ex) {
                            Activator.logException(ex);
                            setViewerInput(new String[] { Messages.ui_dialogs_DeviceSelectionDialog_STRING_MESSAGE_ERROR });
                        }
                        // The flag is reset and OK_STATUS returned even after a failure; errors
                        // show up only as the message row in the tree.
                        synchronized (loadLock) {
                            isLoading = false;
                        }
                        return Status.OK_STATUS;
                    }
                };
                loadDeviceListJob.setPriority(Job.INTERACTIVE);
                loadDeviceListJob.schedule();
                this.isLoading = true;
            }
        }
    }

    /**
     * Called from the job thread; syncExec runs the update on the UI thread and waits for it. If
     * the dialog was closed while the job ran, the tree is disposed and the input is dropped.
     */
    private synchronized void setViewerInput(Object input) {
        Display.getDefault().syncExec(() -> {
            if (!treeViewer.getTree().isDisposed()) {
                treeViewer.setInput(input);
            }
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK starts disabled until the selection listener sees a device.
        btnOK = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        btnOK.setEnabled(false);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(DIALOG_INITIAL_WIDTH, DIALOG_INITIAL_HEIGHT);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        // The cast relies on OK being enabled only when selectedNode is a device.
        IDeviceSupportModelDevice device = (IDeviceSupportModelDevice) selectedNode;
        selectedDevice = new TargetMcuManager.TargetMcuInfo();
        selectedDevice.setDeviceName(removeDeviceSuffix(device.getName()));
        selectedDevice.setGroupName(getDeviceGroup(device));
        selectedDevice.setFamilyName(device.getSeries());

        super.okPressed();
    }

    /**
     * Cuts the name at the first lowercase 'x', then at the first '_'. For example, "AB12x34_Z"
     * becomes "AB12" and "AB12_Z" also becomes "AB12". A name with neither character comes back
     * unchanged, and a leading 'x' yields an empty string.
     */
    private String removeDeviceSuffix(String fullDeviceName) {
        String deviceName = fullDeviceName;
        if (deviceName.contains("x")) {
            deviceName = deviceName.substring(0, deviceName.indexOf('x'));
        }
        if (deviceName.contains("_")) {
            deviceName = deviceName.substring(0, deviceName.indexOf('_'));
        }
        return deviceName;
    }

    /**
     * Uses the group that DeviceNameUtils derives from the full name when there is one. Only when
     * that is null is the group built from series and family: series "S" with family "F" gives
     * "S/F", and series "S" with no family gives "S Other".
     */
    private String getDeviceGroup(IDeviceSupportModelDevice device) {
        String deviceGroup = DeviceNameUtils.getDeviceGroup(device.getName());
        if (deviceGroup == null) {
            if (device.getFamily() == null) {
                deviceGroup = device.getSeries() + " " + "Other";
            } else {
                deviceGroup = device.getSeries() + "/" + device.getFamily();
            }
        }
        return deviceGroup;
    }

    /**
     * Returns null if the dialog was cancelled or closed without OK.
     */
    public TargetMcuManager.TargetMcuInfo getSelectedDevice() {
        return selectedDevice;
    }
}
