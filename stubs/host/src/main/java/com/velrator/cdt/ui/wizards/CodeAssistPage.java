// Stand-in for the IDE maker's new C project wizard: the page of the code-assist tools contributed to
// com.velrator.cdt.build.core.codeAssistTool (tool: id, name, class). A tool can be checked when its isSupported answers
// OK for the project's toolchain, device and RTOS; tools are checked together only when neither blocks the other and
// each names the other as compatible. "Download FIT modules" runs the download contributed to
// com.velrator.cdt.managedbuild.velrator.ccrx.ui.fitModuleDownload with the checked tool.
package com.velrator.cdt.ui.wizards;

import com.velrator.cdt.build.core.codeassist.ICodeAssistProjectType;
import com.velrator.cdt.build.core.codeassist.ICodeAssistTool;
import com.velrator.cdt.managedbuild.velrator.ccrx.ui.fit.IPGFitModuleDownload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class CodeAssistPage extends WizardPage {

	private static final String TOOLS = "com.velrator.cdt.build.core.codeAssistTool"; //$NON-NLS-1$
	private static final String FIT_DOWNLOAD = "com.velrator.cdt.managedbuild.velrator.ccrx.ui.fitModuleDownload"; //$NON-NLS-1$

	private final ProjectSettingsPage settings;
	private final List<String> ids = new ArrayList<>();
	private final List<ICodeAssistTool> tools = new ArrayList<>();
	private final List<Button> checks = new ArrayList<>();
	private final List<Label> messages = new ArrayList<>();
	private final List<Set<String>> blocking = new ArrayList<>();
	private final List<Set<String>> compatible = new ArrayList<>();
	private final List<Boolean> supported = new ArrayList<>();
	private Button download;

	CodeAssistPage(ProjectSettingsPage settings) {
		super("codeAssist"); //$NON-NLS-1$
		this.settings = settings;
		setTitle("Code assist"); //$NON-NLS-1$
		setDescription("Select the tools that help to write the code of the project."); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(2, false));
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(TOOLS)) {
			try {
				tools.add((ICodeAssistTool) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				ErrorDialog.openError(parent.getShell(), getTitle(), null, e.getStatus());
				continue;
			}
			ids.add(element.getAttribute("id")); //$NON-NLS-1$
			Button check = new Button(page, SWT.CHECK);
			check.setText(element.getAttribute("name")); //$NON-NLS-1$
			check.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateChecks()));
			checks.add(check);
			Label message = new Label(page, SWT.NONE);
			message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			messages.add(message);
		}
		download = new Button(page, SWT.PUSH);
		download.setText("Download FIT modules..."); //$NON-NLS-1$
		download.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> downloadFitModules()));
		setControl(page);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			ask();
		}
		super.setVisible(visible);
	}

	/** Asks each tool about the project as the other pages now set it up. */
	private void ask() {
		ICodeAssistProjectType type = NewCProjectWizard.projectType(settings.getToolchain());
		String device = settings.getDevice();
		Map<String, Object> attributes = settings.getAttributes();
		blocking.clear();
		compatible.clear();
		supported.clear();
		for (int i = 0; i < tools.size(); i++) {
			ICodeAssistTool tool = tools.get(i);
			IStatus status = tool.isSupported(type, device, attributes);
			supported.add(status.isOK());
			messages.get(i).setText(status.isOK() ? "" : status.getMessage()); //$NON-NLS-1$
			blocking.add(tool.getBlockingTools(type, device, attributes));
			compatible.add(tool.getCompatibleTools(type, device, attributes));
			if (!status.isOK()) {
				checks.get(i).setSelection(false);
			}
		}
		updateChecks();
	}

	private boolean together(int i, int j) {
		return !blocking.get(i).contains(ids.get(j)) && !blocking.get(j).contains(ids.get(i))
				&& compatible.get(i).contains(ids.get(j)) && compatible.get(j).contains(ids.get(i));
	}

	/** A tool can be checked when it is supported and goes together with every checked tool. */
	private void updateChecks() {
		for (int i = 0; i < checks.size(); i++) {
			boolean enabled = supported.get(i);
			for (int j = 0; j < checks.size(); j++) {
				enabled &= j == i || !checks.get(j).getSelection() || together(i, j);
			}
			checks.get(i).setEnabled(enabled || checks.get(i).getSelection());
		}
		download.setEnabled(!checked().isEmpty() && settings.getToolchain()[2].contains("ccrx")); //$NON-NLS-1$
	}

	private void downloadFitModules() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(FIT_DOWNLOAD)) {
			try {
				((IPGFitModuleDownload) element.createExecutableExtension("class")).open(getShell(), checked().get(0)); //$NON-NLS-1$
				return;
			} catch (CoreException e) {
				ErrorDialog.openError(getShell(), getTitle(), null, e.getStatus());
			}
		}
	}

	/** The checked tools, asked again about the project as it is now set up. */
	List<ICodeAssistTool> getCheckedTools() {
		if (!supported.isEmpty()) {
			ask();
		}
		return checked();
	}

	private List<ICodeAssistTool> checked() {
		List<ICodeAssistTool> checked = new ArrayList<>();
		for (int i = 0; i < tools.size(); i++) {
			if (checks.get(i).getSelection()) {
				checked.add(tools.get(i));
			}
		}
		return checked;
	}
}
