package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.integration.internal.HtmlFormatter;
import com.velrator.tools.smartmanual.ui.views.SmartManualView;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Register hover with two forms, fixed when the control is created: a table for choosing among
 * several definitions of one register, or a header plus an HTML page for one definition. Picking a
 * row in the table rebuilds the same shell as the HTML form.
 */
public class SmartManualIoRegisterHelpControl extends AbstractInformationControl implements IInformationControlExtension2 {

    private static final String INFORMATION_BACKGROUND_COLOR_KEY = "org.eclipse.ui.workbench.INFORMATION_BACKGROUND"; //$NON-NLS-1$
    private static final String INFORMATION_FOREGROUND_COLOR_KEY = "org.eclipse.ui.workbench.INFORMATION_FOREGROUND"; //$NON-NLS-1$
    private static final String E2STUDIOINTERNAL = "$$E2STUDIOINTERNAL$$/SmartManual"; //$NON-NLS-1$

    /**
     * Sentinel for selectedInfoIndex. Valid values are 0 to getResultsSize() - 1.
     */
    private static final int NOT_SELECTED = -1;
    private Composite contentComp;
    private Label headerTextLabel;
    private Browser htmlViewer;
    private SmartManualIoRegisterHoverInput input = null;
    private int selectedInfoIndex = NOT_SELECTED;
    private boolean isMultipleDefinition = false;
    private Composite tip = null;
    private Table table = null;
    private Label label = null;
    private String deviceGroup;

    /**
     * Size hint used for the HTML form. The content composite is then set to 605 x 189 inside it.
     */
    private static final int DEFAULT_WIDTH_POPUP = 610;
    private static final int DEFAULT_HEIGHT_POPUP = 219;
    private static final int WIDTH_CONTENTPAGE = 605;
    private static final int HEIGHT_CONTENTPAGE = 189;
    /**
     * Padding added to the label height. The result is used as the height of each table row and of
     * each label slot.
     */
    private static final int PLUS_HEIGHT_TABLEITEM = 5;
    private static final int PLUS_WIDTH_LABEL = 5;
    private int multiTooltipWidth = 0;
    private int multipTooltipHeight = 0;
    private static final int STRING_CAPACITY = 500;
    /**
     * Label slots counted in the chooser height. For example, a label 15 px high gives 15 + 5 = 20
     * per slot, and three modes give 20 * 2 + 20 * 3 = 100.
     */
    private static final int NUMBER_OF_LABELS = 2;

    /**Move to {@link  SmartManualIoRegisterHelpControl#SmartManualIoRegisterHelpControl(Shell, String, boolean)}**/
    @Deprecated
    public SmartManualIoRegisterHelpControl(Shell parentShell, String statusFieldText) {
        super(parentShell, statusFieldText);
        create();
    }

    /**Move to {@link  SmartManualIoRegisterHelpControl#SmartManualIoRegisterHelpControl(Shell, String, boolean)}**/
    @Deprecated
    public SmartManualIoRegisterHelpControl(Shell parent, ToolBarManager tbm) {
        super(parent, tbm);
        create();
    }

    /**
     * isMultipleDefinition must be assigned before create(), because create() calls createContent,
     * which branches on it; deviceGroup, the group of the hover's input, too, for the browser's links.
     */
    public SmartManualIoRegisterHelpControl(Shell parentShell, String statusFieldText, boolean isMultipleDefinition) {
        super(parentShell, statusFieldText);
        this.isMultipleDefinition = isMultipleDefinition;
        this.deviceGroup = SmartManualIoRegisterHoverInput.getTargetMcu();
        create();
    }

    /** Move to {@link SmartManualIoRegisterHelpControl#SmartManualIoRegisterHelpControl(Shell,
     *        ToolBarManager, SmartManualIoRegisterHelpControl, String)}
     */
    @Deprecated
    public SmartManualIoRegisterHelpControl(Shell parent, ToolBarManager tbm,
            SmartManualIoRegisterHelpControl instance) {
        super(parent, tbm);
        this.isMultipleDefinition = instance.isMultipleDefinition;
        this.selectedInfoIndex = instance.selectedInfoIndex;
        create();
    }

    /**
     * Copies the chosen mode and input from the previous control so the replacement shows the same
     * definition. deviceGroup is set before create() because createHtmlViewer passes it to the
     * browser. A link clicked in the previous control reaches its browser only after this
     * replacement is made (on the click's mouse up), so this browser follows that browser's links.
     */
    public SmartManualIoRegisterHelpControl(Shell parent, ToolBarManager tbm,
            SmartManualIoRegisterHelpControl instance, String deviceGroup) {
        super(parent, tbm);
        this.isMultipleDefinition = instance.isMultipleDefinition;
        this.selectedInfoIndex = instance.selectedInfoIndex;
        this.deviceGroup = deviceGroup;
        this.input = instance.getInput();
        create();
        if (instance.htmlViewer != null) {
            instance.htmlViewer.addLocationListener(
                    LocationListener.changingAdapter(((LinkSupportedPopupBrowser) htmlViewer)::changing));
        }
    }

    @Override
    protected void createContent(Composite parent) {
        if (isMultipleDefinition) {
            createContentMultipleDefinition(parent);
        } else {
            createContentHtmlViewer(parent);
        }
    }

    /**Create content for multiple definition popup*/
    private void createContentMultipleDefinition(Composite parent) {
        // Kept so the HTML viewer can later be built into this same parent once a mode is picked.
        tip = parent;
        tip.setLayout(new GridLayout());
        this.label = new Label(tip, SWT.CENTER);
        Display display = parent.getDisplay();
        final FontData fD = JFaceResources.getDialogFont().getFontData()[0];
        fD.setStyle(SWT.BOLD);
        final Font labelFont = new Font(display, fD);
        label.setFont(labelFont);
        label.addDisposeListener(e -> labelFont.dispose());
        this.table = new Table(tip, 16);
        table.setLinesVisible(true);
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The table switches to the HTML form only when the clicked text matches a known
                // mode. Empty rows and unmatched text leave it in place.
                TableItem item = (TableItem) e.item;
                String mode = item.getText();
                if (mode != null && !mode.isEmpty()) {
                    if (findAndSetSelectedInfo(mode) != NOT_SELECTED) {
                        disposeTooltipOfMultiDefinition();
                        setupForSelectedInfoPopup();
                    }
                }
            }
        });
        // One column, packed in setupMultiDefinitionsDialog to the widest mode text.
        new TableColumn(table, SWT.CENTER);
    }

    /** Find association mode in result list and set mode to field selectedInfoIndex
     * @param mode the mode that user choose
     * @return the index of selected mode, if found, equals or greater than 0, otherwise -1
     */
    private int findAndSetSelectedInfo(String mode) {
        // The loop does not stop at a match, so if several modes match ignoring case, the last one
        // wins. With no match the previous index is kept. input is always set here, because rows
        // exist only after setInput.
        for (int i = 0; i < input.getRegisterInfo().getResultsSize(); i++) {
            if (input.getRegisterInfo().getMode(i).equalsIgnoreCase(mode)) {
                this.selectedInfoIndex = i;
            }
        }
        return this.selectedInfoIndex;
    }

    /**Clear TOOltip of multiple definition*/
    private void disposeTooltipOfMultiDefinition() {
        if (label != null) {
            label.dispose();
        }
        if (table != null) {
            table.dispose();
        }
    }

    /**Update ToolBar and set input html of which mode selected*/
    private void setupForSelectedInfoPopup() {
        // Cleared first so computeSizeHint below returns the default popup size instead of the
        // table size.
        isMultipleDefinition = false;
        if (getToolBarManager() != null && tip != null) {
            getToolBarManager().update(true);
            createContentHtmlViewer(tip);
            setInputHtmlBasedWithSelectedInfo();
        }
        // The shell is resized after the table is disposed and the viewer is built, so the popup
        // grows from the chooser size to the page size.
        Point popupSize = computeSizeHint();
        setSize(popupSize.x, popupSize.y);
        if (contentComp != null) {
            contentComp.setSize(WIDTH_CONTENTPAGE, HEIGHT_CONTENTPAGE);
        }
    }

    /**Create composite for the html content*/
    private void createContentHtmlViewer(Composite parent) {
        contentComp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        contentComp.setLayout(gridLayout);

        // GridData is attached only when the parent lays out with GridLayout. Other layouts would
        // not accept it.
        if (parent.getLayout() instanceof GridLayout) {
            contentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        contentComp.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));

        createHeader(contentComp);
        createHtmlViewer(contentComp);
    }

    /**
     * Creates the header contents of the hover and adds it to the given parent.
     *
     * @param parent
     *            the parent pane
     */
    protected void createHeader(Composite parent) {
        Composite headerComp = new Composite(parent, SWT.NONE);
        // Two columns: the register icon, then the bold title that fills the remaining width.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        headerComp.setLayout(gridLayout);

        Label headerImageLabel = new Label(headerComp, SWT.NONE);
        final Image headerImage =
                Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/genericregister_obj.gif") //$NON-NLS-1$ //$NON-NLS-2$
                .createImage();
        headerImageLabel.setImage(headerImage);
        headerImageLabel.addDisposeListener(e -> headerImage.dispose());

        headerTextLabel = new Label(headerComp, SWT.LEFT);
        headerTextLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        headerTextLabel.setFont(JFaceResources.getDialogFont());

        Display display = parent.getDisplay();
        FontData[] fD = JFaceResources.getDialogFont().getFontData();
        fD[0].setStyle(SWT.BOLD);
        final Font headerFont = new Font(display, fD[0]);
        headerTextLabel.setFont(headerFont);
        headerTextLabel.addDisposeListener(e -> headerFont.dispose());

        headerImageLabel.setForeground(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY));
        headerImageLabel.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
        headerTextLabel.setForeground(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY));
        headerTextLabel.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
        headerComp.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));

        // Added to parent, not headerComp, so the line spans the whole content below the header.
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Creates the HTML part of the hover and adds it to the given parent.
     *
     * @param parent
     *            the parent pane
     */
    protected void createHtmlViewer(Composite parent) {
        // deviceGroup is null when the control came from a deprecated constructor.
        htmlViewer = new LinkSupportedPopupBrowser(parent, SWT.NONE, getToolBarManager(), deviceGroup);
        htmlViewer.setMenu(new Menu(getShell(), SWT.NONE));
        htmlViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
        htmlViewer.setForeground(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY));
        htmlViewer.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
    }

    @Override
    public boolean hasContents() {
        // Always true, so the hover is shown even before any input has arrived.
        return true;
    }

    @Override
    public void setInput(Object input) {
        // Input of any other type, and input without register info, is ignored and leaves the
        // current content.
        if (input instanceof SmartManualIoRegisterHoverInput) {
            this.input = (SmartManualIoRegisterHoverInput) input;
            if (this.input.getRegisterInfo() != null) {
                // Several results with nothing chosen fill the chooser table, which exists only if
                // the control was created in multiple-definition form. A chosen index shows that
                // mode. Otherwise the single-definition page is shown.
                if (this.input.getRegisterInfo().getResultsSize() > 1 && selectedInfoIndex == NOT_SELECTED) {
                    setInputForMultipleDefinitionsPopup(this.input);
                } else if (selectedInfoIndex != NOT_SELECTED) {
                    setInputHtmlBasedWithSelectedInfo();
                } else {
                    setInputHtmlBasedSingleDefinition(this.input);
                }
            }
        }
    }

    /**Set html to SMHoverControl*/
    private void setInputHtmlBasedSingleDefinition(SmartManualIoRegisterHoverInput input) {
        // Update Smart Manual browser with the register being hovered.
        SmartManualView.displayRegister(SmartManualIoRegisterHoverInput.getTargetMcu(),
                this.input.getSearchString(-1));
        // Set the header label and html content
        headerTextLabel.setText(input.getDisplayString());
        // The page is the formatter's header, then the register's raw HTML, then the footer. The
        // formatter gets the inverse of isResizable().
        StringBuilder htmlBuilder = new StringBuilder(STRING_CAPACITY);
        String device = SmartManualIoRegisterHoverInput.getTargetMcu();
        HtmlFormatter formatter = new HtmlFormatter(!isResizable());
        formatter.addHeaders(htmlBuilder, htmlViewer.getBackground(), JFaceResources.getDialogFont(), device);
        htmlBuilder.append(input.getRawHtml());
        formatter.addFooters(htmlBuilder);
        String htmlString = htmlBuilder.toString();
        // If the html being displayed references the smart manual, replace the e2studio specific path with
        // the location.
        if (htmlString.contains(E2STUDIOINTERNAL)) {
            String internalRoot = "";
            IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
            if (smPath != null) {
                internalRoot = smPath.toOSString();
            }
            htmlString = htmlString.replace(E2STUDIOINTERNAL, internalRoot);
        }
        htmlViewer.setText(htmlString);
    }

    /**Set html to SMHoverControl which user selected mode in multiple-definitions popup*/
    private void setInputHtmlBasedWithSelectedInfo() {
        // Update Smart Manual browser with the register being hovered.
        SmartManualView.displayRegister(SmartManualIoRegisterHoverInput.getTargetMcu(),
                this.input.getSearchString(selectedInfoIndex));
        // Set the header label and html content
        headerTextLabel.setText(input.getDisplayString(selectedInfoIndex));
        // Same steps as the single-definition page, but for selectedInfoIndex. An out-of-range
        // index makes the header text and raw HTML null.
        String device = SmartManualIoRegisterHoverInput.getTargetMcu();
        StringBuilder htmlBuilder = new StringBuilder(STRING_CAPACITY);
        HtmlFormatter formatter = new HtmlFormatter(!isResizable());
        formatter.addHeaders(htmlBuilder, htmlViewer.getBackground(), JFaceResources.getDialogFont(), device);
        htmlBuilder.append(input.getRawHtml(selectedInfoIndex));
        formatter.addFooters(htmlBuilder);
        String htmlString = htmlBuilder.toString();
        // If the html being displayed references the smart manual, replace the e2studio specific path with
        // the location.
        if (htmlString.contains(E2STUDIOINTERNAL)) {
            String internalRoot = "";
            IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
            if (smPath != null) {
                internalRoot = smPath.toOSString();
            }
            htmlString = htmlString.replace(E2STUDIOINTERNAL, internalRoot);
        }
        htmlViewer.setText(htmlString);
    }

    /**
     * Set HoverInput to Multiple-Definitions popup, the function is called when Tooltip is Multiple definitions
     *
     * @param input
     *            the information of multiple definitions
     */
    private void setInputForMultipleDefinitionsPopup(SmartManualIoRegisterHoverInput input) {
        ISmartManualIoRegisterInfo infoList = input.getRegisterInfo();
        int size = infoList.getResultsSize();
        String labelText = "";
        addTableItems(infoList, size);
        // The chooser title is the register name. Each row holds one mode.
        labelText = infoList.getName().toString();
        setupMultiDefinitionsDialog(size, labelText);
    }

    /**
     * Add mode information to Table
     *
     * @param infoList
     *            the information of multiple definitions
     * @param size
     *            the number of modes
     */
    private void addTableItems(ISmartManualIoRegisterInfo infoList, int size) {
        for (int i = 0; i < size; i++) {
            TableItem tableItem = new TableItem(table, SWT.NONE);
            tableItem.setText(infoList.getMode(i));
        }
    }

    /**
     * Setting data and property
     *
     * @param size
     *            the number of modes
     * @param labelText
     *            the title of popup
     */
    private void setupMultiDefinitionsDialog(int size, String labelText) {
        // The label and column are packed before their bounds are read. Without packing, the
        // widths and heights below would not reflect the text.
        this.label.setText(labelText);
        this.label.pack();
        this.table.getColumn(0).pack();
        int widthOfTable = table.getColumn(0).getWidth();
        int widthOfLabel = label.getBounds().width;
        int heightOfLabel = label.getBounds().height + PLUS_HEIGHT_TABLEITEM;
        // One row per mode, each as tall as the padded label. For example, 20 px * 4 modes = 80.
        int heightOfTable = heightOfLabel * size;
        setMultiTooltipWidth(widthOfLabel, widthOfTable);
        setMultipTooltipHeight(heightOfLabel, heightOfTable);
    }

    /**
     * @param widthOfLabel
     *            the width of the title label
     * @param widthOfTable
     *            the width of the mode column
     */
    private void setMultiTooltipWidth(final int widthOfLabel, final int widthOfTable) {
        // The wider of title and column, plus 5. For example, label 120 and column 90 give 125.
        this.multiTooltipWidth = Math.max(widthOfLabel, widthOfTable) + PLUS_WIDTH_LABEL;
    }

    /**
     * @param heightOfLabel
     *            the height of the title label including padding
     * @param heightOfTable
     *            the height of all table rows
     */
    private void setMultipTooltipHeight(final int heightOfLabel, final int heightOfTable) {
        this.multipTooltipHeight = heightOfLabel * NUMBER_OF_LABELS + heightOfTable;
    }

    public SmartManualIoRegisterHoverInput getInput() {
        return input;
    }

    @Override
    public void dispose() {
        // Widget references are dropped after the shell is disposed so they are not reused.
        super.dispose();
        if (this.htmlViewer != null) {
            this.htmlViewer = null;
        }
        if (this.tip != null) {
            this.tip = null;
        }
    }

    @Override
    public Point computeSizeHint() {
        if (isMultipleDefinition) {
            // Uses the sizes from setupMultiDefinitionsDialog. These stay 0 until input with
            // several results has been set.
            return getShell().computeSize(this.multiTooltipWidth, this.multipTooltipHeight, true);
        } else {
            // Same default 610 x 219 whichever input is shown.
            return getShell().computeSize(DEFAULT_WIDTH_POPUP, DEFAULT_HEIGHT_POPUP);
        }
    }

    /**Check whether popup is an multiple-definitions popup*/
    protected boolean isMultipleDefinitionInfo() {
        return this.isMultipleDefinition;
    }

    /**Get index of selected mode*/
    protected int getSelectedInfoIndex() {
        return this.selectedInfoIndex;
    }

    protected Browser getBrowser() {
        return this.htmlViewer;
    }

}
