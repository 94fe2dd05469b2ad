// Stand-in for the IDE maker's new C project wizard (File > New > C Project): project name, toolchain, target device and
// RTOS, the download dialogs of the plug-ins, the code-assist tools contributed to com.velrator.cdt.build.core.codeAssistTool.
// On finish: the project with the C nature, its target-device setting (com.velrator.cdt.core/targetDevice), its
// .cproject (a HardwareDebug configuration of the toolchain, the device in its Common tool's deviceName option, and a
// Release copy made through the CDT stand-in), then each chosen tool's setup runner and the files it asks to open.
package com.velrator.cdt.ui.wizards;

import com.velrator.cdt.build.core.codeassist.ICodeAssistProjectType;
import com.velrator.cdt.build.core.codeassist.ICodeAssistTool;
import com.velrator.cdt.build.core.codeassist.ICodeAssistToolSetupRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.osgi.service.prefs.BackingStoreException;

public class NewCProjectWizard extends Wizard implements INewWizard {

	/** Toolchains: name, series of its devices, id prefix of its build objects, its tools. */
	static final String[][] TOOLCHAINS = {
			{ "CC-RX", "RX", "com.velrator.cdt.managedbuild.velrator.ccrx", "Common,Compiler,Assembler,Linker,Library Generator,Converter" }, //$NON-NLS-1$
			{ "GCC for RX", "RX", "com.velrator.cdt.managedbuild.gcc.rx", "Common,Compiler,Assembler,Linker" }, //$NON-NLS-1$
			{ "CC-RL", "RL78", "com.velrator.cdt.managedbuild.velrator.ccrl", "Common,Compiler,Assembler,Linker,Library Generator,Converter" }, //$NON-NLS-1$
			{ "GCC for RL78", "RL78", "com.velrator.cdt.managedbuild.gcc.rl78", "Common,Compiler,Assembler,Linker" }, //$NON-NLS-1$
			{ "GCC for RZ", "RZ", "com.velrator.cdt.managedbuild.gcc.rz", "Common,Compiler,Assembler,Linker" } }; //$NON-NLS-1$

	private IWorkbench workbench;
	private WizardNewProjectCreationPage namePage;
	private ProjectSettingsPage settingsPage;
	private CodeAssistPage codeAssistPage;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		setWindowTitle("New C Project"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		namePage = new WizardNewProjectCreationPage("name"); //$NON-NLS-1$
		namePage.setTitle("C Project"); //$NON-NLS-1$
		namePage.setDescription("Create a C project."); //$NON-NLS-1$
		addPage(namePage);
		addPage(settingsPage = new ProjectSettingsPage());
		addPage(codeAssistPage = new CodeAssistPage(settingsPage));
	}

	/** The project type the code-assist tools are asked about: its id is the toolchain's id. */
	static ICodeAssistProjectType projectType(String[] toolchain) {
		return () -> toolchain[2] + ".toolchain"; //$NON-NLS-1$
	}

	@Override
	public boolean performFinish() {
		IProject project = namePage.getProjectHandle();
		URI location = namePage.useDefaults() ? null : namePage.getLocationURI();
		String[] toolchain = settingsPage.getToolchain();
		String device = settingsPage.getDevice();
		Map<String, Object> attributes = settingsPage.getAttributes();
		List<ICodeAssistTool> tools = codeAssistPage.getCheckedTools();
		List<IFile> toOpen = new ArrayList<>();
		try {
			getContainer().run(true, false, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException {
					create(project, location, toolchain, device, monitor);
					for (ICodeAssistTool tool : tools) {
						ICodeAssistToolSetupRunner runner = tool.createSetupRunner(project, projectType(toolchain), device, attributes);
						runner.doProjectSetup(monitor);
						toOpen.addAll(Arrays.asList(runner.getFilesToOpen()));
					}
				}
			});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), getWindowTitle(), String.valueOf(e.getCause().getMessage()));
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		BasicNewResourceWizard.selectAndReveal(project, window);
		for (IFile file : toOpen) {
			try {
				IDE.openEditor(window.getActivePage(), file);
			} catch (PartInitException e) {
				MessageDialog.openError(getShell(), getWindowTitle(), e.getMessage());
			}
		}
		return true;
	}

	private static void create(IProject project, URI location, String[] toolchain, String device, IProgressMonitor monitor)
			throws CoreException {
		IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
		description.setLocationURI(location);
		description.setNatureIds(new String[] { CProjectNature.C_NATURE_ID });
		project.create(description, monitor);
		project.open(monitor);

		IEclipsePreferences settings = new ProjectScope(project).getNode("com.velrator.cdt.core"); //$NON-NLS-1$
		settings.put("targetDevice", device); //$NON-NLS-1$
		try {
			settings.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}

		project.getFile(".cproject").create( //$NON-NLS-1$
				new ByteArrayInputStream(cproject(toolchain, device).getBytes(StandardCharsets.UTF_8)), true, monitor);
		ICProjectDescription cdt = CoreModel.getDefault().getProjectDescription(project, true);
		ICConfigurationDescription debug = cdt.getConfigurations()[0];
		cdt.createConfiguration(toolchain[2] + ".configuration.release.1", "Release", debug); //$NON-NLS-1$ //$NON-NLS-2$
		cdt.setActiveConfiguration(debug);
		CoreModel.getDefault().setProjectDescription(project, cdt);
	}

	/** The .cproject of a new project: one configuration, HardwareDebug, with the toolchain, its builder and tools. */
	private static String cproject(String[] toolchain, String device) {
		String p = toolchain[2];
		StringBuilder tools = new StringBuilder();
		for (String tool : toolchain[3].split(",")) { //$NON-NLS-1$
			String id = p + ".tool." + tool.replace(" ", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			tools.append("<tool id=\"" + id + ".1\" name=\"" + tool + "\" superClass=\"" + id + "\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if ("Common".equals(tool)) { //$NON-NLS-1$
				tools.append("<option id=\"" + p + ".common.option.deviceName.1\" superClass=\"" + p //$NON-NLS-1$ //$NON-NLS-2$
						+ ".common.option.deviceName\" valueType=\"string\" value=\"" + device + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			tools.append("</tool>"); //$NON-NLS-1$
		}
		String cfg = p + ".configuration.hardwaredebug.1"; //$NON-NLS-1$
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\">" //$NON-NLS-1$
				+ "<cconfiguration id=\"" + cfg + "\"><storageModule moduleId=\"org.eclipse.cdt.core.settings\" id=\"" + cfg //$NON-NLS-1$ //$NON-NLS-2$
				+ "\" name=\"HardwareDebug\"/><storageModule moduleId=\"cdtBuildSystem\"><configuration id=\"" + cfg //$NON-NLS-1$
				+ "\" name=\"HardwareDebug\" parent=\"" + p + ".configuration.hardwaredebug\"><folderInfo id=\"" + cfg //$NON-NLS-1$ //$NON-NLS-2$
				+ ".\" resourcePath=\"\"><toolChain id=\"" + p + ".toolchain.1\" name=\"" + toolchain[0] + "\" superClass=\"" + p //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ".toolchain\"><builder id=\"" + p + ".builder.1\" superClass=\"" + p + ".builder\"/>" + tools //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</toolChain></folderInfo></configuration></storageModule></cconfiguration></storageModule></cproject>"; //$NON-NLS-1$
	}
}
