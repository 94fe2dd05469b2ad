// Stand-in for the host IDE's configuration editor, which creates the pin configurator (the real one is not
// available). It opens a pin configuration file of a workspace project (*.pincfg: a root element naming the device,
// holding what the pin configurator saves), builds the configurator through PinConfiguratorFacade from the device's
// pin mapping (data/<device>.xml of this bundle) with the information of the file's project, and shows the Pins page
// of the pin configurator UI. Nothing more.
package stubs.pinhost;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.INotifier;
import com.velrator.tools.pinconfigurator.api.IProjectInfoProvider;
import com.velrator.tools.pinconfigurator.api.PinConfiguratorFacade;
import com.velrator.tools.pinconfigurator.ui.api.PinConfiguratorUIFacade;
import com.velrator.tools.pinconfigurator.util.DOMUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PinConfigurationEditor extends EditorPart {

	private IFile file;
	private Document document;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("Not a workspace file: " + input.getName());
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		file = ((IFileEditorInput) input).getFile();
		document = DOMUtil.getDocument(file.getLocation().toFile());
		if (document == null) {
			throw new PartInitException("Not a pin configuration file: " + file.getFullPath());
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		Element root = document.getDocumentElement();
		String device = root.getAttribute("device");
		File mapping = mappingFile(device);
		INotifier notifier = new INotifier() {
			@Override
			public void notifyDirtyChanged(Object source) {
				parent.getDisplay().asyncExec(() -> firePropertyChange(PROP_DIRTY));
			}
		};
		// The file's project stands alone: it is the first project of its solution, and its toolchain takes
		// reference pin configurations (.scfg). Files are exported to and looked up from the project's folder (set after
		// the build, which sets the workspace's).
		IProjectInfoProvider projectInfo = new IProjectInfoProvider() {
			@Override
			public boolean isFirstProject() {
				return true;
			}

			@Override
			public boolean isSupportPincfgRef() {
				return true;
			}
		};
		boolean built = mapping != null && PinConfiguratorFacade.buildPinConfigurator().mapTo(this).associateWith(this)
				.parsing(mapping).notifyVia(notifier).queryProjectInfoFrom(projectInfo).loadConfiguration(root).build();
		if (!built) {
			new Label(parent, SWT.WRAP).setText("No pin configurator for device '" + device + "' of " + file.getFullPath());
			return;
		}
		PinConfigurator.putForEditor(this, PinConfigurator.getInstance(this));
		PinConfiguratorFacade.setWorkingDirectory(this, file.getProject().getLocation());
		PinConfiguratorUIFacade.createContents(this, parent);
	}

	private static File mappingFile(String device) {
		URL entry = FrameworkUtil.getBundle(PinConfigurationEditor.class).getEntry("data/" + device + ".xml");
		try {
			return device.isEmpty() || entry == null ? null : new File(FileLocator.toFileURL(entry).getPath());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		Element root = document.getDocumentElement();
		while (root.hasChildNodes()) {
			root.removeChild(root.getFirstChild());
		}
		PinConfiguratorFacade.doSave(this, root);
		try {
			byte[] text = DOMUtil.documentToString(document).getBytes(StandardCharsets.UTF_8);
			file.setContents(new ByteArrayInputStream(text), true, true, monitor);
		} catch (CoreException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return PinConfiguratorFacade.isDirty(this);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		PinConfigurator.removeForEditor(this);
		PinConfiguratorFacade.removeInstance(this);
		super.dispose();
	}
}
