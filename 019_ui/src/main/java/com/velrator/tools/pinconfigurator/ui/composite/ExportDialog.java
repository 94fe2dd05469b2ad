/*
 * Exports pin configurations to a file the user picks. The file is legacy .pincfg or .xml, with
 * optional symbol names and comments. The constructor removes duplicate configs by copying them
 * into a set, and it takes the tool's working directory as the default folder. createDialogArea
 * fills the path field with that folder plus a derived file name before the modify listener
 * exists. That is why create() calls validate() once the button bar has been built. On Finish,
 * exportConfig chooses a serializer by extension, builds a DOM document, asks before creating
 * folders or overwriting files, and saves. The dialog closes only when saving succeeds.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.serialize.support.LegacySaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ExportStrategy;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.DOMUtil;
import com.velrator.tools.pinconfigurator.util.PathValidator;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportDialog extends TitleAreaDialog {
	private ModelWrapper modelWrapper;
	private Set<PinConfig> pinCfgs;
	private Text txtPath;
	private String filePath;
	private boolean exportSymName;
	private boolean exportComment;
	private static Image exportImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/export_wiz_large.png");

	public ExportDialog(Shell parentShell, ModelWrapper modelWrapper, List<PinConfig> pinCfgs) {
        super(parentShell);
        setShellStyle(getShellStyle() | 0x100000 | SWT.MAX | SWT.RESIZE);
        this.modelWrapper = modelWrapper;
		// A null or empty list is stored as null rather than as an empty set.
		if (pinCfgs == null || pinCfgs.isEmpty()) {
			this.pinCfgs = null;
        } else {
			this.pinCfgs = new HashSet<>(pinCfgs);
        }
		filePath = PinConfigurator.getInstance(modelWrapper.getPinAllocator()).getWorkingDirectory().toString();
    }
	
	public void create() {
        super.create();
        setTitle(Messages.ConfigurationExport_SubTitle);
        setTitleImage(exportImage);
        // Runs after super.create() so that the OK button exists and the prefilled path gets its
        // first check.
        validate();
    }
	
	/**
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText(Messages.ConfigurationExport_Title);
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gdLayout = new GridLayout(3, false);
        gdLayout.marginWidth = 10;
        container.setLayout(gdLayout);

        Label lblConfigFile = new Label(container, SWT.NONE);
        lblConfigFile.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        lblConfigFile.setText(Messages.ConfigFileExport_Label + " :");
		
		txtPath = new Text(container, SWT.BORDER);
		txtPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button browseBtn = new Button(container, SWT.NONE);
		GridData gdBtn = new GridData(SWT.FILL);
		gdBtn.widthHint = 120;
		gdBtn.horizontalAlignment = SWT.FILL;
		browseBtn.setLayoutData(gdBtn);
		browseBtn.setText(Messages.Browse_Button);
		browseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String configFileDir = null;
				configFileDir = openExportFileDialog();
				if (configFileDir != null)
				{
					txtPath.setText(configFileDir);
				}
			}
		});
		
        // The trailing separator makes the folder and the file name join cleanly, for example
        // "C:\work" plus "Cfg.xml" gives "C:\work\Cfg.xml".
        IPath path = Path.fromOSString(filePath).addTrailingSeparator();
        txtPath.setText(path.toOSString() + getExportFileName());

        
        Button exportSymNameBtn = new Button(container, SWT.CHECK);
		exportSymNameBtn.setText(Messages.ExportSymName_Text);
		// Both check boxes only record flags. The flags are read when exportConfig builds the
		// serializer.
		exportSymNameBtn.addListener(SWT.Selection, (event) -> {
			exportSymName = exportSymNameBtn.getSelection();
		});
        // Two empty labels fill the rest of the three-column row, so the comment check box starts
        // on a new row.
        new Label(container, SWT.NORMAL);
        new Label(container, SWT.NORMAL);
        Button exportCommentBtn = new Button(container, SWT.CHECK);
		exportCommentBtn.setText(Messages.ExportComment_Text);
		exportCommentBtn.addListener(SWT.Selection, (event) -> {
			exportComment = exportCommentBtn.getSelection();
		});
        
        setHelpAvailable(false);
        return area;
    }

    private String openExportFileDialog() {
        FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
        fd.setFilterPath(filePath);
        fd.setText(Messages.ExportFileDialog_Text);
        String filterName = "*.xml";
        fd.setFilterExtensions(new String[] { filterName, "*.pincfg" });
        fd.setFilterNames(new String[] { Messages.FileDialogFilterNew_Name, Messages.FileDialogFilterOld_Name });
        fd.setFileName(getExportFileName());
        // Keeps the chosen path as the next filter path. FileDialog.open returns null on cancel,
        // and the caller then leaves the text field unchanged.
        filePath = fd.open();
        return filePath;
    }
	
	private boolean exportConfig(String configFileDir) {
        Document document = DOMUtil.newDocument();
        if (document == null) {
            return false;
        }

        // The file extension alone picks the format. The legacy format saves only the first config
        // yielded by the set's iterator.
        if (configFileDir.endsWith(".pincfg")) {
            new LegacySaveStrategy(exportSymName, exportComment).save(pinCfgs.iterator().next(), document);
        } else  if (configFileDir.endsWith(".xml")) {
            // XML layout: a raConfiguration root with version "4", wrapping a raPinConfiguration
            // element that ExportStrategy fills.
            Element element = document.createElementNS(SerializeConst.Custom.ELEMENT_NS, "raConfiguration");
			element.setAttributeNS(SerializeConst.Custom.ELEMENT_NS, "version", "4");
            Element pinConfigElement = document.createElementNS(SerializeConst.Custom.ELEMENT_NS, "raPinConfiguration");
            element.appendChild(pinConfigElement);
            document.appendChild(element);
            new ExportStrategy(pinCfgs, exportSymName, exportComment).save(modelWrapper, pinConfigElement);
        } else {
            MessageDialog.openError(getShell(), Messages.IncorrectExtension_Title, Messages.IncorrectExtension_Text);
            return false;
        }

        File file = null;
        // null here means the path has no parent folder, or the user declined to create the folder
        // or overwrite the file.
        if ((file = getFile(configFileDir)) == null) {
            return false;
        } else {
            return DOMUtil.saveDocument(document, file);
        }
    }
	
	private File getFile(String configFileDir) {
        File configFile = new File(configFileDir);

        // A bare name with no folder part is rejected with a warning.
        if (configFile.getParentFile() == null) {
            MessageDialog.openWarning(getShell(), Messages.IncorrectPathFormat_Title, Messages.IncorrectPathFormat_Text);
            return null;
        }

        if (!configFile.getParentFile().exists()) {
            // Yes/No question with "No" (index 1) as the default. Only Yes (index 0) goes on to
            // create the missing folders.
            MessageDialog warnTargetFolder = new MessageDialog(getShell(), Messages.DirectoryNotExist_Title, null, Messages.DirectoryNotExist_Text,
                                                               MessageDialog.QUESTION,
                                                               new String[] {"Yes", "No"}, 1);
            if (warnTargetFolder.open() != 0) {
                return null;
            }
            configFile.getParentFile().mkdirs();
        } else {
            // Overwrite is asked only when the folder already existed, because a freshly created
            // folder cannot hold the file.
            if (configFile.exists()) {
                MessageDialog warnOverwrite = new MessageDialog(getShell(), Messages.FileExist_Title, null, String.format(Messages.FileExist_Text, configFileDir), MessageDialog.QUESTION,
                                                                new String[] {"Yes", "No"}, 1);
                if (warnOverwrite.open() != 0) {
                    return null;
                }
            }
        }
        return configFile;
    }
	
	private String getExportFileName() {
        String baseName;
        // Several configs take the device name. A single config takes its own name.
        if (pinCfgs.size() > 1) {
            baseName = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();
        } else {
            baseName = pinCfgs.iterator().next().getName();
        }
        IPath name = new Path(baseName);
        String extension = name.getFileExtension();
        // A name ending in a dot has an empty extension, so the dot is cut first. "Cfg." gives
        // "Cfg" and then "Cfg.xml", and "Cfg.v2" gives "Cfg.xml".
        if (extension != null && extension.isEmpty()) {
            name = new Path(baseName.substring(0, baseName.length() - 1));
        }
        return name.removeFileExtension().addFileExtension("xml").toString();
    }
	
    @Override
    protected void okPressed() {
		// On a failed or declined export the dialog stays open, so the user can change the path.
		if (exportConfig(txtPath.getText()))
		{
			super.okPressed();
		}
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control ret = super.createButtonBar(parent);
        txtPath.addModifyListener((event) -> {
			getButton(IDialogConstants.OK_ID).setEnabled(!txtPath.getText().isEmpty());
            // validate runs second, so its result decides the final enabled state of the OK
            // button.
            validate();
        });

        return ret;
    }

    /**
     * Create contents of the button bar.
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        // Fixed 440 by 130 dialog units, converted to pixels for the current font.
        return new Point(convertHorizontalDLUsToPixels(440), convertVerticalDLUsToPixels(130));
    }
    
    private void validate() {
        IPath path = Path.fromOSString(txtPath.getText());
        // PathValidator reports a valid path as null. Any error's message replaces the normal
        // prompt, and Finish is disabled.
        PathValidator.PathError error = PathValidator.validatePath(path);

        if (error == null) {
            setMessage(Messages.ConfigurationExport_Message, IMessageProvider.NONE);
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        } else {
            setMessage(error.getMessage(), IMessageProvider.ERROR);
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
    }
}
