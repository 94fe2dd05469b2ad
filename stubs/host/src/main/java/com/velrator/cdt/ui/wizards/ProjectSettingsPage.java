// Stand-in for the IDE maker's new C project wizard: the page of the toolchain, the target device (from the
// device-support service's list) and the RTOS, with links that open the download dialogs of the plug-ins as the host
// does: with the device, its series as the family, and the FreeRTOS type of the chosen RTOS. The plug-ins' classes are
// loaded from their bundles, as the host finds them at run time.
package com.velrator.cdt.ui.wizards;

import com.velrator.cdt.core.ui.devicesupport.api.DeviceSupportService;
import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelDevice;
import com.velrator.cdt.core.ui.devicesupport.api.IDeviceSupportModelNode;
import com.velrator.cdt.managedbuild.core.rtos.GenericExtensibleRtosProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.osgi.framework.Bundle;

class ProjectSettingsPage extends WizardPage {

	private static final String FREERTOS_DIALOG = "com.velrator.tools.freertosdownload.ui/com.velrator.tools.freertosdownload.ui.dialogs."; //$NON-NLS-1$
	private static final String FREERTOS_PROVIDER = "com.velrator.tools.github.freertos/com.velrator.tools.github.freertos.download.FreeRtosDownloadProvider"; //$NON-NLS-1$
	private static final String RTOS_UI = "com.velrator.tools.rtosdownload.ui/com.velrator.tools.rtosdownload.ui."; //$NON-NLS-1$
	private static final String GITHUB = "com.velrator.tools.github.common/com.velrator.tools.github.common."; //$NON-NLS-1$

	/** RTOS choices: name, download dialog, its provider, the FreeRTOS type that both take (or null). */
	private static final String[][] RTOSES = {
			{ "FreeRTOS (with IoT libraries)", FREERTOS_DIALOG + "FreeRtosDownloadDialog", FREERTOS_PROVIDER, "AmazonFreeRTOS" }, //$NON-NLS-1$
			{ "FreeRTOS (LTS)", FREERTOS_DIALOG + "FreeRtosLtsDownloadDialog", FREERTOS_PROVIDER, "FreeRTOSLTS" }, //$NON-NLS-1$
			{ "FreeRTOS (LTS) for RL78", FREERTOS_DIALOG + "FreeRtosLTSRL78DownloadDialog", FREERTOS_PROVIDER, "FreeRTOSLTSRL78" }, //$NON-NLS-1$
			{ "FreeRTOS Kernel", RTOS_UI + "freertoskernel.FreeRtosKernelDownloadDialog", GITHUB + "freertoskernel.FreeRtosKernelDownloadProvider", null }, //$NON-NLS-1$
			{ "Azure RTOS", RTOS_UI + "azurertos.AzureRtosDownloadDialog", GITHUB + "azurertos.AzureRtosDownloadProvider", null } }; //$NON-NLS-1$

	private Combo toolchainCombo;
	private Combo deviceCombo;
	private Combo rtosCombo;
	private Link rtosLink;
	/** The devices of the device combo, in its order. */
	private final List<IDeviceSupportModelDevice> devices = new ArrayList<>();

	ProjectSettingsPage() {
		super("settings"); //$NON-NLS-1$
		setTitle("Toolchain, device and RTOS"); //$NON-NLS-1$
		setDescription("Select the toolchain, the target device and the RTOS of the project."); //$NON-NLS-1$
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(2, false));

		toolchainCombo = combo(page, "Toolchain:"); //$NON-NLS-1$
		for (String[] toolchain : NewCProjectWizard.TOOLCHAINS) {
			toolchainCombo.add(toolchain[0]);
		}
		deviceCombo = combo(page, "Target device:"); //$NON-NLS-1$
		rtosCombo = combo(page, "RTOS:"); //$NON-NLS-1$
		rtosCombo.add("None"); //$NON-NLS-1$
		for (String[] rtos : RTOSES) {
			rtosCombo.add(rtos[0]);
		}
		new Label(page, SWT.NONE);
		rtosLink = link(page, "<a>Download the RTOS...</a>", this::downloadRtos); //$NON-NLS-1$

		Label downloads = new Label(page, SWT.NONE);
		downloads.setText("Downloads:"); //$NON-NLS-1$
		downloads.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 4));
		link(page, "<a>Board descriptions...</a>", () -> { //$NON-NLS-1$
			Object boards = make("com.velrator.tools.boarddownload.ui/com.velrator.tools.boarddownload.ui.dialogs.BoardDownload"); //$NON-NLS-1$
			boards.getClass().getMethod("downloadBoards", String.class, String.class).invoke(boards, getDevice(), getFamily()); //$NON-NLS-1$
		});
		link(page, "<a>Core packages...</a>", () -> open( //$NON-NLS-1$
				"com.velrator.tools.corepackagedownload.ui/com.velrator.tools.corepackagedownload.ui.dialogs.CorePackageDownloadDialog", //$NON-NLS-1$
				make("com.velrator.tools.corepackagedownload.e2studio/com.velrator.tools.corepackagedownload.e2studio.download.E2StudioCorePackageDownloadProvider", //$NON-NLS-1$
						getFamily()), null, null));
		link(page, "<a>RTOS sample code...</a>", () -> open(RTOS_UI + "dialogs.RtosDownloadDialog", //$NON-NLS-1$ //$NON-NLS-2$
				make("com.velrator.tools.rtosdownload.e2studio/com.velrator.tools.rtosdownload.e2studio.download.E2StudioRtosDownloadProvider", //$NON-NLS-1$
						getFamily()), null, null));
		link(page, "<a>RL78/RISC-V software components...</a>", () -> open( //$NON-NLS-1$
				"com.velrator.tools.fitdownload.ui/com.velrator.tools.fitdownload.ui.dialogs.GenericDownloadDialog", //$NON-NLS-1$
				new ComponentDownloadProvider(), "setFamilyName", getFamily())); //$NON-NLS-1$

		toolchainCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> fillDevices()));
		deviceCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> update()));
		rtosCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> update()));
		toolchainCombo.select(0);
		rtosCombo.select(0);
		fillDevices();
		setControl(page);
	}

	private static Combo combo(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return combo;
	}

	/** The opening of a download, which may fail to find a plug-in's class. */
	private interface Download {
		void run() throws ReflectiveOperationException;
	}

	private Link link(Composite parent, String text, Download download) {
		Link link = new Link(parent, SWT.NONE);
		link.setText(text);
		link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			try {
				download.run();
			} catch (ReflectiveOperationException ex) {
				Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
				MessageDialog.openError(getShell(), getTitle(), "The download cannot be opened: " + cause); //$NON-NLS-1$
			}
		}));
		return link;
	}

	/** An object of a plug-in's class ("bundle/class"), made by its constructor that takes these arguments. */
	private static Object make(String type, Object... args) throws ReflectiveOperationException {
		int slash = type.indexOf('/');
		Bundle bundle = Platform.getBundle(type.substring(0, slash));
		if (bundle == null) {
			throw new ClassNotFoundException(type);
		}
		for (Constructor<?> constructor : bundle.loadClass(type.substring(slash + 1)).getConstructors()) {
			if (constructor.getParameterCount() == args.length) {
				return constructor.newInstance(args);
			}
		}
		throw new NoSuchMethodException(type);
	}

	/** Opens a download dialog for the device with its provider, after calling its setter (if any) with the value. */
	private void open(String dialog, Object provider, String setter, String value) throws ReflectiveOperationException {
		Window window = (Window) make(dialog, getShell(), getDevice(), provider);
		if (setter != null) {
			window.getClass().getMethod(setter, String.class).invoke(window, value);
		}
		window.open();
	}

	private void downloadRtos() throws ReflectiveOperationException {
		String[] rtos = RTOSES[rtosCombo.getSelectionIndex() - 1];
		Object provider = rtos[3] == null ? make(rtos[2]) : make(rtos[2], rtos[3]);
		open(rtos[1], provider, rtos[3] == null ? null : "addFreeRtosType", rtos[3]); //$NON-NLS-1$
	}

	/** Lists the devices of the toolchain's series. */
	private void fillDevices() {
		devices.clear();
		deviceCombo.removeAll();
		collect(new DeviceSupportService().getModel(false, null).getChildNodes());
		for (IDeviceSupportModelDevice device : devices) {
			deviceCombo.add(device.getName() + " (" + device.getFamily() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		deviceCombo.select(0);
		update();
	}

	private void collect(IDeviceSupportModelNode[] nodes) {
		for (IDeviceSupportModelNode node : nodes) {
			if (node instanceof IDeviceSupportModelDevice device) {
				if (device.getSeries().startsWith(getToolchain()[1])) {
					devices.add(device);
				}
			} else {
				collect(node.getChildNodes());
			}
		}
	}

	private void update() {
		rtosLink.setEnabled(rtosCombo.getSelectionIndex() > 0);
		setPageComplete(deviceCombo.getSelectionIndex() >= 0);
	}

	String[] getToolchain() {
		return NewCProjectWizard.TOOLCHAINS[toolchainCombo.getSelectionIndex()];
	}

	String getDevice() {
		return deviceCombo.getSelectionIndex() < 0 ? null : devices.get(deviceCombo.getSelectionIndex()).getName();
	}

	/** The device's family as the host names it: its series, e.g. "RX". */
	String getFamily() {
		return deviceCombo.getSelectionIndex() < 0 ? null : devices.get(deviceCombo.getSelectionIndex()).getSeries();
	}

	/** The attributes of the project creation that the code-assist tools are asked with. */
	Map<String, Object> getAttributes() {
		int rtos = rtosCombo.getSelectionIndex();
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("isCPPProject", Boolean.FALSE); //$NON-NLS-1$
		attributes.put("isRTOSSelected", rtos > 0); //$NON-NLS-1$
		attributes.put("rtosInstance", rtos > 0 ? RTOSES[rtos - 1][0] : new GenericExtensibleRtosProvider.NullRtosInstance()); //$NON-NLS-1$
		return attributes;
	}
}
