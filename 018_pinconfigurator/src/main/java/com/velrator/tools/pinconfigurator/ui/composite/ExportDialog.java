/*
 * Shows a JFace title-area dialog where the user picks a target path and two check-box options,
 * then writes pin configurations to an XML document on Finish. The constructor keeps the model and
 * the chosen configurations and seeds filePath from the working directory. createDialogArea fills
 * the path field with that directory plus a default name from getExportFileName. Each edit of the
 * path field re-runs validate, which enables or disables Finish from PathValidator's verdict.
 * okPressed calls exportConfig, which picks the legacy or the new format by extension and asks
 * getFile to confirm folder creation and overwrites.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.serialize.support.LegacySaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SaveStrategy;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.DOMUtil;
import com.velrator.tools.pinconfigurator.util.PathValidator;

import java.io.File;
import java.util.Collections;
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

public class ExportDialog extends TitleAreaDialog
{
  private ModelWrapper modelWrapper;
  /**
   * Configurations chosen for export, held as a set so ExportStrategy can test membership; null
   * when the caller passed none.
   */
  private Set<PinConfig> pinCfgs;
  private Text txtPath;

  /**
   * Seeds both the path field and the file dialog's filter path; replaced by whatever the file
   * dialog returns, which is null on cancel.
   */
  private String filePath;
  /**
   * Both flags mirror their check boxes and start false, matching the unchecked boxes; the save
   * strategies read them only at export time.
   */
  private boolean exportSymName;
  private boolean exportComment;

  /**
   * Loaded once when the class initializes and shared by every dialog instance.
   */
  private static Image exportImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator",
      "resources/ui/export_wiz_large.png");

  public ExportDialog(Shell parentShell, ModelWrapper modelWrapper, List<PinConfig> pinCfgs)
  {
    super(parentShell);
    // Adds maximize and resize to the inherited shell style, so the dialog can grow beyond its
    // initial size.
    setShellStyle(getShellStyle() | 0x100000 | SWT.MAX | SWT.RESIZE);
    this.modelWrapper = modelWrapper;

    if (pinCfgs != null && !pinCfgs.isEmpty())
    {
      // The HashSet collapses duplicates and gives ExportStrategy.saveConfig a constant-time
      // contains check.
      this.pinCfgs = new HashSet<>(pinCfgs);
    }
    else
    {
      this.pinCfgs = null;
    }

    // The working directory comes from the PinConfigurator bound to this model's pin allocator.
    filePath = PinConfigurator.getInstance(modelWrapper.getPinAllocator()).getWorkingDirectory().toString();
  }

  @Override
  public void create()
  {
    super.create();

    setTitle(Messages.ConfigurationExport_SubTitle);
    setTitleImage(exportImage);

    // Needed here because the default path is set in createDialogArea before the modify listener
    // exists, and the OK button that validate toggles only exists after super.create.
    validate();
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    // Dialog title
    getShell().setText(Messages.ConfigurationExport_Title);

    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Three columns: label, path field, browse button; the check boxes below take one cell each,
    // padded out by empty labels.
    GridLayout gdLayout = new GridLayout(3, false);
    gdLayout.marginWidth = 10;
    container.setLayout(gdLayout);

    // ---- Path ----
    Label lblConfigFile = new Label(container, SWT.NONE);
    lblConfigFile.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    lblConfigFile.setText(Messages.ConfigFileExport_Label + " :");

    txtPath = new Text(container, SWT.BORDER);
    txtPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    Button browseBtn = new Button(container, SWT.NONE);
    GridData gdBtn = new GridData(SWT.FILL);
    gdBtn.widthHint = 120;
    gdBtn.horizontalAlignment = GridData.FILL;
    browseBtn.setLayoutData(gdBtn);
    browseBtn.setText(Messages.Browse_Button);
    browseBtn.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        String configFileDir = null;

        configFileDir = openExportFileDialog();

        // A null result means the user cancelled, so the field keeps its current text.
        if (configFileDir != null)
        {
          txtPath.setText(configFileDir);
        }
      };
    });

    // ---- Symbolic Name ----
    IPath path = Path.fromOSString(filePath).addTrailingSeparator();
    // For example, a working directory of C:\work and a configuration named board give
    // C:\work\board.xml; addTrailingSeparator guarantees the separator between the two.
    txtPath.setText(path.toOSString() + getExportFileName());
    Button exportSymNameBtn = new Button(container, SWT.CHECK);
    exportSymNameBtn.setText(Messages.ExportSymName_Text);
    exportSymNameBtn.addListener(SWT.Selection, (event) -> {
      exportSymName = exportSymNameBtn.getSelection();
    });
    // These two empty labels fill the rest of the symbolic-name row, so the comment check box
    // starts a new row.
    new Label(container, SWT.NONE);
    new Label(container, SWT.NONE);
    // ---- Comment ----
    Button exportCommentBtn = new Button(container, SWT.CHECK);
    exportCommentBtn.setText(Messages.ExportComment_Text);
    exportCommentBtn.addListener(SWT.Selection, (event) -> {
      exportComment = exportCommentBtn.getSelection();
    });

    setHelpAvailable(false);

    return area;
  }

  private String openExportFileDialog()
  {
    FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
    fd.setFilterPath(filePath);
    fd.setText(Messages.ExportFileDialog_Text);
    fd.setFilterExtensions(new String[]{"*.xml", "*.pincfg"});
    fd.setFilterNames(new String[]{Messages.FileDialogFilterNew_Name, Messages.FileDialogFilterOld_Name});
    fd.setFileName(getExportFileName());
    // The chosen path is stored in filePath, so it seeds the next browse; a cancel leaves filePath
    // null.
    filePath = fd.open();

    return filePath;
  }

  private boolean exportConfig(String configFileDir)
  {
    // Create the DOM document to save it

    Document document = DOMUtil.newDocument();
    if (document == null)
    {
      return false;
    }

    // Convert the model into a DOM document

    if (configFileDir.endsWith(".pincfg"))
    {
      LegacySaveStrategy strategy = new LegacySaveStrategy(exportSymName, exportComment);
      // The legacy format holds one configuration, so only the first one the set's iterator yields
      // is saved.
      strategy.save(pinCfgs.iterator().next(), document);
    }
    else if (configFileDir.endsWith(".xml"))
    {
      // Root element
      Element element = document.createElementNS(SerializeConst.Custom.ELEMENT_NS,
          "raConfiguration");
      // The version attribute tags the layout of the new format; the configurations go under the
      // raPinConfiguration child.
      element.setAttributeNS(SerializeConst.Custom.ELEMENT_NS, "version", "4");
      // Pin configuration root element
      Element pinConfigElement = document.createElementNS(SerializeConst.Custom.ELEMENT_NS,
          "raPinConfiguration");
      element.appendChild(pinConfigElement);
      document.appendChild(element);
      // ExportStrategy walks the whole model but filters configurations, symbolic names and
      // comments through its overrides below.
      SaveStrategy strategy = new ExportStrategy();
      strategy.save(modelWrapper, pinConfigElement);
    }
    else
    {
      // The extension test is case-sensitive, so a name such as out.XML lands here.
      MessageDialog.openError(getShell(), Messages.IncorrectExtension_Title, Messages.IncorrectExtension_Text);

      return false;
    }

    // Save the document in a file

    File file = null;
    // Null means the path has no parent or the user declined; nothing is written and okPressed
    // keeps the dialog open.
    if ((file = getFile(configFileDir)) == null)
    {
      return false;
    }

    return DOMUtil.saveDocument(document, file);
  }

  private File getFile(String configFileDir)
  {
    File configFile = new File(configFileDir);

    // A bare name such as out.xml has no parent directory and is rejected rather than resolved
    // against the current directory.
    if (configFile.getParentFile() == null)
    {
      MessageDialog.openWarning(getShell(), Messages.IncorrectPathFormat_Title, Messages.IncorrectPathFormat_Text);
      return null;
    }

    // Check if all the directories exist, otherwise ask user
    // to create them

    if (!configFile.getParentFile().exists())
    {
      // Yes is index 0 and No, index 1, is the default; any other result, including closing the
      // box, aborts the export.
      MessageDialog warnTargetFolder = new MessageDialog(getShell(), Messages.DirectoryNotExist_Title, null,
          Messages.DirectoryNotExist_Text,
          MessageDialog.QUESTION, new String[] { "Yes", "No" }, 1);

      if (warnTargetFolder.open() != 0)
      {
        return null;
      }

      // Creates every missing ancestor; the overwrite check is skipped on this branch since no
      // file can exist in a folder that did not exist.
      configFile.getParentFile().mkdirs();
    }
    else if (configFile.exists())
    {
      MessageDialog warnOverwrite = new MessageDialog(getShell(), Messages.FileExist_Title, null,
          String.format(Messages.FileExist_Text, configFileDir),
          MessageDialog.QUESTION, new String[] { "Yes", "No" }, 1);

      if (warnOverwrite.open() != 0)
      {
        return null;
      }
    }

    // The file is ready for XML file creation
    return configFile;
  }

  /**
   * Get default file name for export
   * 
   * @return the file name
   */
  private String getExportFileName()
  {
    String baseName;
    // More than one configuration takes the device name; exactly one takes that configuration's
    // name.
    if (pinCfgs.size() > 1)
    {
      // Exporting several configurations, use device name
      baseName = modelWrapper.getPinAllocator().getModelInfo().getDeviceInfo().getDevName();
    }
    else
    {
      // Exporting a single configuration, use configuration name
      baseName = pinCfgs.iterator().next().getName();
    }

    // Change the file extension to XML
    IPath name = new Path(baseName);
    String extension = name.getFileExtension();
    // For example, cfg. yields an empty extension, becomes cfg, and ends as cfg.xml; board.pincfg
    // becomes board.xml.
    if (extension != null && extension.isEmpty())
    {
      // A trailing dot gives an empty extension, drop the last character
      name = new Path(baseName.substring(0, baseName.length() - 1));
    }

    return name.removeFileExtension().addFileExtension("xml").toString();
  }

  @Override
  protected void okPressed()
  {
    // The dialog closes only when the export succeeds, so any failure leaves it open for another
    // attempt.
    if (exportConfig(txtPath.getText()))
    {
      super.okPressed();
    }
  }

  @Override
  protected Control createButtonBar(Composite parent)
  {
    Control ret = super.createButtonBar(parent);

    // Attached here because the OK button exists only after the button bar is created; validate
    // runs right after and sets the final enabled state.
    txtPath.addModifyListener((event) -> {
      getButton(IDialogConstants.OK_ID).setEnabled(!txtPath.getText().isEmpty());
      validate();
    });

    return ret;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // Create Finish and Cancel buttons
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
  }

  @Override
  protected Point getInitialSize()
  {
    // Dialog units scale with the dialog font, so the size follows the system font.
    return new Point(convertHorizontalDLUsToPixels(440), convertVerticalDLUsToPixels(130));
  }

  private void validate()
  {
    IPath path = Path.fromOSString(txtPath.getText());
    // A null error means the path is valid, which enables Finish and restores the default message.
    PathValidator.PathError error = PathValidator.validatePath(path);

    if (error == null)
    {
      setMessage(Messages.ConfigurationExport_Message, IMessageProvider.NONE);
      getButton(IDialogConstants.OK_ID).setEnabled(true);
    }
    else
    {
      setMessage(error.getMessage(), IMessageProvider.ERROR);
      getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
  }

  private class ExportStrategy extends SaveStrategy
  {

    /**
     * Save only the configurations selected for export
     */
    @Override
    protected Element saveConfig(PinConfig pinCfg, Document doc)
    {
      // Configurations not chosen for export yield null instead of being serialized.
      if (pinCfgs.contains(pinCfg))
      {
        return super.saveConfig(pinCfg, doc);
      }

      return null;
    }

    @Override
    protected List<Element> saveSymbolicName(PinConfigurationSetting setting, Document doc)
    {
      // An empty list adds no symbolic-name elements when the box is unchecked.
      if (exportSymName)
      {
        return super.saveSymbolicName(setting, doc);
      }

      return Collections.emptyList();
    }

    @Override
    protected List<Element> saveComment(PinConfigurationSetting setting, Document doc)
    {
      // Likewise, an unchecked comment box yields no comment elements.
      if (exportComment)
      {
        return super.saveComment(setting, doc);
      }

      return Collections.emptyList();
    }
  }
}
