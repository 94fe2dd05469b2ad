/*
 * Lets the user choose a pin configuration file (XML, legacy pincfg or C source with pin data),
 * lists the configurations it holds in a checkable table, and on Finish loads the checked ones
 * into the model. Each edit of the path field parses the file and stores the result in
 * importedNode or importedMap, and wasImportedOld records whether the whole document matched the
 * legacy schema. okPressed then picks importPinData for .c paths or importConfig otherwise.
 * importConfig strips unchecked configurations, and symbolic names and comments unless merging is
 * chosen, then loads the pruned DOM and compares the model's configuration sets before and after.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.serialize.PinSerializer;
import com.velrator.tools.pinconfigurator.model.serialize.support.PinDataParser;
import com.velrator.tools.pinconfigurator.model.serialize.support.SerializeConst;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.ui.composite.table.ImportTable;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.File;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class implements the Dialog to import pin configurations
 */
public class ImportDialog extends TitleAreaDialog
{
    /**
     * Target of every import; also supplies the working directory used as the file dialog's first
     * folder.
     */
    private ModelWrapper modelWrapper;

    /**
     * Lists the importable configuration names; its checked rows decide what importConfig keeps
     * and whether Finish is enabled.
     */
    private ImportTable importTable;
    private Text txtPath;
    /**
     * Starts as the working directory, then holds whatever the file dialog last returned.
     */
    private String filePath;

    /**
     * Both schemas are compiled in the constructor; a field stays null if compiling fails, and
     * validateRoot then returns null for it.
     */
    private Schema oldSchema;
    private Schema newSchema;

    /**
     * Set only when a non-.c path parses; importConfig prunes this DOM in place before loading it.
     */
    private Node importedNode;
    /**
     * Result of parsing a .c path, handed unchanged to PinSerializer.load by importPinData.
     */
    private Map<String, List<String>> importedMap;

    /**
     * True when the whole document matched the legacy schema; this switches importConfig to legacy
     * namespaces and skips per-configuration pruning.
     */
    private boolean wasImportedOld;

    /**
     * Mirrors the merge check box; while false, importConfig removes symbolic-name data before
     * loading.
     */
    private boolean mergeSymNames;
    /**
     * Mirrors the merge check box; while false, importConfig removes comment data before loading.
     */
    private boolean mergeComments;
    /**
     * Becomes true only after okPressed gets a successful import.
     */
    private boolean hasChanged;

    private static Image importImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui",
            "resources/ui/import_wiz_large.png"); //$NON-NLS-1$

    private static final byte[] UTF8_BOM = { (byte)0xEF, (byte)0xBB, (byte)0xBF };
    /**
     * The pushback buffer in parseDocument is sized by this length, three bytes.
     */
    private static final int UTF8_BOM_SIZE = UTF8_BOM.length;

    /**
     * Create the dialog.
     *
     * @param parentShell
     * @param modelWrapper
     */
    public ImportDialog(Shell parentShell, ModelWrapper modelWrapper)
    {
        super(parentShell);
        // Adds maximize and resize to the dialog's shell style.
        this.setShellStyle(getShellStyle() | 0x100000 | SWT.MAX | SWT.RESIZE);

        this.modelWrapper = modelWrapper;
        this.filePath = PinConfigurator.getInstance(modelWrapper.getPinAllocator()).getWorkingDirectory().toString();

        // The new schema is set first, then the legacy one; a failure is logged and leaves that
        // field null.
        setSchema("/resources/schema/pinconfiguration.xsd", true);
        setSchema("/resources/schema/pinconfiguration_legacy.xsd", false); //$NON-NLS-1$
        hasChanged = false;
    }

    /**
     * Create the dialog and set its title, message and image.
     */
    @Override
    public void create()
    {
        // super.create builds the dialog area and button bar, so title, message and image can only
        // be set afterwards.
        super.create();
        setTitle(Messages.ConfigurationImport_SubTitle);
        setMessage(Messages.ConfigurationImport_Message, IMessageProvider.NONE);
        setTitleImage(importImage);
    }

    /**
     * Create contents of the dialog.
     *
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        getShell().setText(Messages.ConfigurationImport_Title);

        Composite area = (Composite)super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NULL);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Container GridLayout
        GridLayout gdLayout = new GridLayout(3, false);
        // Three columns: label, path field and button; later rows use empty labels as spacers to
        // fill their cells.
        gdLayout.marginWidth = 10;
        container.setLayout(gdLayout);

        // Import File label
        Label lblConfigFile = new Label(container, SWT.NONE);
        lblConfigFile.setText(Messages.ConfigFileImport_Label + " :");

        // Import file path
        txtPath = new Text(container, SWT.BORDER);
        txtPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Browse button
        Button browseBtn = new Button(container, SWT.NONE);
        // This GridData is copied for the select and deselect buttons so all three buttons share a
        // width of 120.
        GridData gdBtn = new GridData(SWT.FILL);
        gdBtn.widthHint = 120;
        gdBtn.horizontalAlignment = GridData.FILL;
        browseBtn.setLayoutData(gdBtn);
        browseBtn.setText(Messages.Browse_Button);
        browseBtn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                String configFileDir = null;
                // Setting the text fires the modify listener installed in createButtonBar, which
                // parses the chosen file; a cancelled dialog returns null and leaves the field as
                // it was.
                configFileDir = openImportFileDialog();

                if (configFileDir != null)
                {
                    txtPath.setText(configFileDir);
                }
            }
        });

        // pin configurations label
        Label lblPinConfigs = new Label(container, SWT.NONE);
        lblPinConfigs.setText(Messages.PinConfigurations_Label);
        // Two empty labels fill the rest of the row so the table starts on a new row.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // pin configuration composite
        importTable = new ImportTable(container);

        // Third column beside the table, holding the select and deselect buttons stacked
        // vertically.
        Composite selectGroup = new Composite(container, SWT.NONE);
        // select/deselect button grid layout
        GridLayout selGl = new GridLayout(1, false);
        selGl.marginHeight = 0;
        selGl.marginWidth = 0;
        selectGroup.setLayout(selGl);
        selectGroup.setLayoutData(new GridData(SWT.TOP, SWT.TOP, false, true, 1, 1));

        // select button
        Button selectBtn = new Button(selectGroup, SWT.NONE);
        selectBtn.setText(Messages.SelectAll_Button);
        selectBtn.setLayoutData(GridDataFactory.copyData(gdBtn));
        selectBtn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                importTable.setSelectForAll(true);
            }
        });

        // deselect button
        Button deselectBtn = new Button(selectGroup, SWT.NONE);
        deselectBtn.setText(Messages.DeselectAll_Button);
        deselectBtn.setLayoutData(GridDataFactory.copyData(gdBtn));
        deselectBtn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                importTable.setSelectForAll(false);
            }
        });

        // merge symbolic name options
        Button mergeSymName = new Button(container, SWT.CHECK);
        mergeSymName.setText(Messages.MergeSymName_Text);
        // The flag follows each toggle and is read only when importConfig runs.
        mergeSymName.addListener(SWT.Selection, event -> mergeSymNames = mergeSymName.getSelection());

        // Spacers that fill the remaining two cells of the check box row.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // merge comments options
        Button mergeComment = new Button(container, SWT.CHECK);
        mergeComment.setText(Messages.MergeComment_Text);

        new Label(container, SWT.NONE);

        mergeComment.addListener(SWT.Selection, event -> mergeComments = mergeComment.getSelection());

        setHelpAvailable(false);

        return area;
    }

    /**
     * Open Import File Dialog
     */
    private String openImportFileDialog()
    {
        FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
        fd.setFilterPath(filePath);
        fd.setText(Messages.ImportFileDialog_Text);
        // Extensions pair by index with the filter names below: new XML, legacy pincfg, C pin
        // data, then all files.
        fd.setFilterExtensions(new String[] { "*.xml", "*.pincfg",
                "*.c", "*.*" });

        fd.setFilterNames(new String[] { Messages.FileDialogFilterNew_Name, Messages.FileDialogFilterOld_Name,
                Messages.FileDialogFilterPinData, Messages.FileDialogFilterAll_Name });

        filePath = fd.open();

        return filePath;
    }

    /**
     * Import configuration file.
     *
     * @param configFileDir Directory of imported file.
     */
    private boolean importConfig(String configFileDir)
    {
        // If reading the XML file failed, there is nothing to import
        if (importedNode == null)
        {
            // Returning false keeps the dialog open in okPressed.
            return false;
        }

        // If no table element was selected then just close the dialog
        if (importTable.notHaveAnySelection())
        {
            // True makes okPressed close the dialog without loading anything.
            return true;
        }

        // A legacy file appears in the table as one entry, so its configurations are not pruned
        // one by one.
        if (!wasImportedOld)
        {
            NodeList configList = null;

            // A null namespace matches only pincfg elements that have no namespace.
            configList = getElement(importedNode, "pincfg");

            // The node list is live: walking it backwards, a removal does not shift the elements
            // still to be checked
            for (int i = configList.getLength() - 1; i >= 0; i--)
            {
                Node childNode = configList.item(i);

                // Search for import candidate of pincfg
                Node attrNode = childNode.getAttributes().getNamedItem("name");

                // Elements without a name attribute are removed as well, so only checked, named
                // configurations remain for the load.
                if ((attrNode == null) || !importTable.isSelected(attrNode.getNodeValue()))
                {
                    childNode.getParentNode().removeChild(childNode);
                }
            }
        }

        // Legacy documents put elements in this namespace and attributes in the legacy attribute
        // namespace; the new format uses no namespace for either.
        String elementNS = (wasImportedOld) ? "http://www.tasking.com/schema/pinsettings/v1.1" : null;
        String attributeNS = (wasImportedOld) ? SerializeConst.Legacy.ATTR_NS : null;

        // Without merging, propertySetting elements whose propertyId SymbolicNameMatcher accepts,
        // and every symbolicName element, are removed from the DOM, so the load never sees them.
        if(!mergeSymNames)
        {
            Predicate<Element> pred = elem -> SymbolicNameMatcher.matches(elem.getAttributeNS(attributeNS, "propertyId"));
            removeImportingElements("propertySetting", elementNS, pred);
            // A null predicate removes every symbolicName element found.
            removeImportingElements("symbolicName", elementNS, null);
        }

        if(!mergeComments)
        {
            // Same pruning as for symbolic names, applied to comment properties and comment
            // elements.
            Predicate<Element> pred = elem -> CommentMatcher.matches(elem.getAttributeNS(attributeNS, "propertyId"));
            removeImportingElements("propertySetting", elementNS, pred);
            removeImportingElements("comment", elementNS, null);
        }

        // Copied into its own set so that the comparison after loading is made against the
        // configurations as they were before it.
        Set<PinConfig> beforePinCfgs = new HashSet<>(modelWrapper.getPinConfigSet().getPinConfigs());

        // Used only for its file name when naming unnamed configurations.
        File configFile = new File(configFileDir);
        // apply only the checked configurations
        PinSerializer.load(importedNode, modelWrapper);

        Set<PinConfig> afterPinCfgs = new HashSet<>(modelWrapper.getPinConfigSet().getPinConfigs());

        // Success needs a configuration that was not there before and a larger set, e.g. {A,B}
        // becoming {A,B,C} gives true; if the load only changed existing configurations the sets
        // match and the result is false.
        boolean loadSuccess = !beforePinCfgs.containsAll(afterPinCfgs) && beforePinCfgs.size() < afterPinCfgs.size();

        // Load was successful, so set the imported configurations as unselected
        if (loadSuccess)
        {
            for (PinConfig pinConfig : modelWrapper.getPinConfigSet().getPinConfigs())
            {
                // A configuration missing from the snapshot is one this import added.
                if (!beforePinCfgs.contains(pinConfig))
                {
                    // If the configuration has no name, name it after the import file
                    if (pinConfig.getName().isEmpty())
                    {
                        // The regex drops the last extension, e.g. "board.v2.xml" gives
                        // "board.v2", and getValidName turns that base into the name assigned.
                        String validName = modelWrapper.getPinConfigSet().getValidName(configFile.getName().replaceFirst("[.][^.]+$", ""));
                        pinConfig.setName(validName);
                    }

                    // New configurations are left unselected.
                    pinConfig.setSelected(false);
                }
            }
        }

        return loadSuccess;
    }

    /**
     * Parses the XML file to a document
     *
     * @param configFile
     * @return Document, Root element
     */
    private Node parseDocument(File configFile)
    {
        Node root = null;

        try
        {
            // try-with-resources closes the stream; the pushback capacity equals the BOM length.
            try (PushbackInputStream stream = new PushbackInputStream(configFile.toURI().toURL().openStream(), UTF8_BOM_SIZE))
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Secure processing is on, and external general entities, external parameter
                // entities and external DTD loading are turned off.
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                // Do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Namespace awareness is needed for the getElementsByTagNameNS lookups and for the
                // legacy namespace matching in importConfig.
                factory.setNamespaceAware(true);
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                // parse returns the Document node, which getElement handles in its DOCUMENT_NODE
                // branch.
                root = documentBuilder.parse(stream);
            }
        }
        catch (IOException | ParserConfigurationException | SAXException e)
        {
            // Any read or parse error is logged and null is returned, which the modify listener
            // treats as an unreadable path.
            PinConfiguratorUIUtil.logException(e);
        }

        return root;
    }

    /**
     * Returns NodeList for the specified tag
     */
    private NodeList getElement(Node parent, String tag)
    {
        // The null namespace restricts matches to elements without a namespace.
        return getElement(parent, null, tag);
    }

    /**
     * Returns NodeList for the specified tag
     */
    private NodeList getElement(Node parent, String namespace, String tag)
    {
        NodeList list = null;

        // Document and Element each declare getElementsByTagNameNS, so the node is cast by its
        // type before the lookup.
        switch (parent.getNodeType())
        {
            case Node.DOCUMENT_NODE:
                list = getElementFromDocument((Document)parent, namespace, tag);
                break;
            case Node.ELEMENT_NODE:
                list = getElementFromElement((Element)parent, namespace, tag);
                break;
            default:
                // Other node types yield an empty list
                list = new NodeList()
                {
                    @Override
                    public Node item(int index)
                    {
                        return null;
                    }

                    @Override
                    public int getLength()
                    {
                        return 0;
                    }

                };
        }
        return list;
    }

    private NodeList getElementFromElement(Element parent, String namespace, String tag)
    {
        // Per DOM, the returned list is live and reflects later removals.
        return parent.getElementsByTagNameNS(namespace, tag);
    }

    private NodeList getElementFromDocument(Document doc, String namespace, String tag)
    {
        return doc.getElementsByTagNameNS(namespace, tag);
    }

    /**
     * If pin configuration imported, return true. Otherwise return false.
     *
     * @return hasChanged
     */
    public boolean hasChanged()
    {
        return hasChanged;
    }

    /**
     * Uses the path text at the moment Finish is pressed together with the data parsed by the last
     * modify event; on failure the dialog stays open, and on success hasChanged is set and the
     * dialog closes with OK.
     */
    @Override
    protected void okPressed()
    {
        // A .c path goes through the pin-data import. importConfig runs only if the path is not .c.
        if (txtPath.getText().endsWith(".c") ? importPinData(importedMap, getParentShell())
                : importConfig(txtPath.getText()))
        {
            hasChanged = true;
            super.okPressed();
        }
    }

    /**
     * PinSerializer.load returns sets keyed "successSet" and "failureSet"; the import counts as
     * successful when anything succeeded, and failures are shown in a dialog either way.
     */
    private boolean importPinData(Map<String, List<String>> importedMap, Shell shell)
    {
        Map<String, Set<String>> importResult = PinSerializer.load(importedMap, modelWrapper);

        Set<String> failureSet = importResult.get("failureSet");

        boolean loaddSuccess = !importResult.get("successSet").isEmpty();
        boolean hasFailureSetting = !failureSet.isEmpty();

        // Nothing succeeded but some settings failed: the dialog explains that no configuration
        // was imported, and the import dialog stays open.
        if (!loaddSuccess && hasFailureSetting)
        {
            PinRestoreFailureDialog importDlg = new PinRestoreFailureDialog(shell, Messages.Pin_Data_NoConfigImport_Message, failureSet);
            importDlg.open();
        }
        else if (loaddSuccess && hasFailureSetting)
        {
            PinRestoreFailureDialog importDlg = new PinRestoreFailureDialog(shell, failureSet);
            importDlg.open();
        }

        return loaddSuccess;
    }

    /**
     * The listeners are added here because they call getButton(OK_ID), which exists only after
     * super.createButtonBar has made the buttons; the checked listener enables Finish while at
     * least one row is checked.
     */
    @Override
    protected Control createButtonBar(Composite parent)
    {
        Control ret = super.createButtonBar(parent);
        /* txtPath modifyListener */
        this.txtPath.addModifyListener(event ->
        {
            // The message is reset on every edit; the error branches below set it again if needed.
            setMessage(Messages.ConfigurationImport_Message, IMessageProvider.NONE);

            File configFile = new File(txtPath.getText());

            List<String> pinCfgNames = new ArrayList<>();

            // A .c path is parsed into importedMap and listed as one entry named after the file
            // with its extension; an empty result clears the table and shows a dialog, and return
            // skips XML parsing.
            if (txtPath.getText().endsWith(".c"))
            {
                this.importedMap = PinDataParser.parseCCode(txtPath.getText());

                if (!this.importedMap.isEmpty())
                {
                    pinCfgNames.add(configFile.getName());

                    this.importTable.updatePinCfgData(pinCfgNames.stream().toArray(String[]::new));
                }
                else
                {
                    this.importTable.updatePinCfgData(pinCfgNames.stream().toArray(String[]::new));
                    PinRestoreFailureDialog importDlg = new PinRestoreFailureDialog(parent.getShell(), Messages.Pin_Data_EmptyImport_Message);
                    importDlg.open();
                }

                return;
            }

            // Runs on every keystroke, so intermediate paths are attempted too and their failures
            // logged.
            Node node = parseDocument(configFile);

            if (node != null)
            {
                this.importedNode = node;

                // Anything other than TRUE, including null when the legacy schema failed to
                // compile, treats the file as the new format.
                if (!Boolean.TRUE.equals(validateRoot(importedNode, oldSchema)))
                {
                    wasImportedOld = false;
                    NodeList configList = null;

                    configList = getElement(importedNode, "pincfg");

                    // A document with no pincfg elements shows an error and disables Finish.
                    if (configList.getLength() == 0)
                    {
                        setMessage(Messages.ConfigurationImport_InvalidFile, IMessageProvider.ERROR);
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                    }

                    for (int i = 0; i < configList.getLength(); i++)
                    {
                        Node childNode = configList.item(i);

                        // Only pincfg elements that validate on their own against the new schema
                        // are listed.
                        if (Boolean.TRUE.equals(validateRoot(childNode, newSchema)))
                        {
                            Node attrNode = childNode.getAttributes().getNamedItem("name");
                            pinCfgNames.add(attrNode.getNodeValue());
                        }
                    }
                }
                else
                {
                    wasImportedOld = true;
                    // A legacy file is listed as one entry named after the file without its last
                    // extension.
                    pinCfgNames.add(configFile.getName().replaceFirst("[.][^.]+$", ""));
                }
            }
            else if (!txtPath.getText().isEmpty())
            {
                setMessage(Messages.IncorrectPathFormat_Text, IMessageProvider.ERROR);
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            }

            // The table is refreshed on every path, so a failed parse leaves it empty.
            importTable.updatePinCfgData(pinCfgNames.stream().toArray(String[]::new));
        });

        /* importTable table selection listener */
        importTable.setCheckedChangeListener(
                (table, item) -> getButton(IDialogConstants.OK_ID).setEnabled(!importTable.notHaveAnySelection()));
        return ret;
    }

    /**
     * Compiles the XSD resource with a W3C XML Schema factory into newSchema or oldSchema as
     * chosen by isForNew; a SAXException is logged and leaves the field null.
     */
    private void setSchema(String url, boolean isForNew)
    {
        try
        {
            if (isForNew)
            {
                newSchema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                        .newSchema(PinConfiguratorUtil.getResourceFile(url));
            }
            else
            {
                oldSchema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                        .newSchema(PinConfiguratorUtil.getResourceFile(url));
            }
        }
        catch (SAXException e)
        {
            PinConfiguratorUIUtil.logException(e);
        }
    }

    /**
     * Three results: null when the schema is missing, true when the subtree validates, and false
     * on any exception, which is also logged.
     */
    private Boolean validateRoot(Node root, Schema schema)
    {
        if (schema == null)
        {
            return null;
        }
        try
        {
            // A new validator is made for each call, checking any DOM node, such as a single
            // pincfg element, as its own subtree.
            schema.newValidator().validate(new DOMSource(root));
            return true;
        }
        catch (Exception e)
        {
            PinConfiguratorUIUtil.logException(e);
            return false;
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Finish starts disabled and is enabled by the table's checked listener.
        createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.FINISH_LABEL, true).setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize()
    {
        // Dialog units scale the initial size with the font in use.
        return new Point(convertHorizontalDLUsToPixels(430), convertVerticalDLUsToPixels(240));
    }

    /**
     * Removes every element with this name and namespace from importedNode, or only those the
     * predicate accepts when one is given.
     */
    private void removeImportingElements(String elementName, String ns, Predicate<Element> predicate)
    {
        NodeList nodes = getElement(importedNode, ns, elementName);

        // The node list is live, so removing an element shifts the following ones down
        for (int index = 0; index != nodes.getLength();)
        {
            Element element = (Element)nodes.item(index);
            if(predicate != null && !predicate.test(element))
                ++index;
            else
                element.getParentNode().removeChild(element);
        }
    }
}
