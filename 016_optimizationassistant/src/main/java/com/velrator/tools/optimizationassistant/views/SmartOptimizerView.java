/*
 * Shows an Eclipse view that compares the build results of several build configurations of the
 * current project. The left pane has one check box per configuration and a combo that picks the
 * base configuration. The right pane shows a ROM-size bar chart, tables of large files, large
 * functions, function stack sizes and time measurements, and a compiler/linker option table. The
 * view registers with the SmartOptimizerController singleton, and dataUpdated drives most
 * refreshes: it rebuilds the check boxes, recomputes configIdColorIndexMap, checkedConfigIdSet and
 * baseConfigurationId, and then redraws each display from those shared fields. Every table is
 * built from getConfigurationDataAndIds, which puts the base configuration first, so column 1
 * holds the base and later columns add a percentage relative to it.
 */
package com.velrator.tools.optimizationassistant.views;

import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.controllers.IDataUpdatedListener;
import com.velrator.tools.optimizationassistant.controllers.SmartOptimizerController;
import com.velrator.tools.optimizationassistant.controllers.TimeMeasurementController;
import com.velrator.tools.optimizationassistant.models.ConfigurationData;
import com.velrator.tools.optimizationassistant.models.FileSizeData;
import com.velrator.tools.optimizationassistant.models.FunctionSizeData;
import com.velrator.tools.optimizationassistant.models.FunctionStackSizeData;
import com.velrator.tools.optimizationassistant.models.OptimizeSettings;
import com.velrator.tools.optimizationassistant.models.PatternListItem;
import com.velrator.tools.optimizationassistant.models.ProjectData;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataManager;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementSettings;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.ui.newui.IConfigManager;
import org.eclipse.cdt.ui.newui.ManageConfigSelector;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the SmartOptimizerView class.
 * It compares the build results of several configurations of the current project.
 *
 */
public class SmartOptimizerView extends ViewPart implements IDataUpdatedListener {

    /**
     * View identifier string, kept public so other code can refer to this view by it.
     */
    public static final String ID = "com.velrator.tools.optimizationassistant.views.SmartOptimizerView";
    /**
     * Format string: the content providers pass it the number of listed rows to build the label of
     * the subtotal row.
     */
    private static final String LABEL_SUB_TOTAL = Messages.SmartOptimizerView_1;
    /**
     * Labels stored as the name of the summary rows that the file and function content providers
     * add below the listed rows.
     */
    private static final String LABEL_OTHERS = Messages.SmartOptimizerView_2;
    private static final String LABEL_TOTAL = Messages.SmartOptimizerView_3;
    /**
     * Message texts handed to showMessage by judgeCondition and by the stack action; the one
     * ending in 45 is a format that receives a comma-separated list of configuration names.
     */
    private static final String MESSAGE_INFORMATION_OLD_DATA = Messages.SmartOptimizerView_4;
    private static final String MESSAGE_WARNING_NOT_FOUND = Messages.SmartOptimizerView_5;
    private static final String MESSAGE_ERROR_NO_PROJECT = Messages.SmartOptimizerView_6;
    private static final String MESSAGE_ERROR_NO_DATA = Messages.SmartOptimizerView_7;
    private static final String MESSAGE_INFORMATION_STACK_NOT_EXIST = Messages.SmartOptimizerView_42;
    private static final String MESSAGE_INFORMATION_CAN_OUTPUT_STACK = Messages.SmartOptimizerView_44;
    private static final String MESSAGE_INFORMATION_CANNOT_OUTPUT_STACK = Messages.SmartOptimizerView_45;
    /**
     * Message kinds for showMessage, which colors a warning blue, an error red, and an information
     * or any other value black.
     */
    private static final int ID_MESSAGE_INFORMATION = 0;
    private static final int ID_MESSAGE_QUESTION = 1;
    private static final int ID_MESSAGE_WARNING = 2;
    private static final int ID_MESSAGE_ERROR = 3;

    /**
     * Actions built in makeActions; all five go on the view toolbar, and only the first and the
     * measure action also go on the pull-down menu.
     */
    private Action createConfigurationAction;
    private Action measureAndCompareAction;
    private Action showSettingsDialogAction;
    private Action generateStackAction;
    private Action showTimeMeasurementSettingDialogAction;

    /**
     * Left pane: a scrolled composite wrapping compositeSettingPart, whose inner
     * compositeSettingPartContent holds the configuration check boxes that updateCheckboxContent
     * disposes and recreates.
     */
    private ScrolledComposite scrolledCompositeSettingPart;
    private Composite compositeSettingPart;
    private Composite compositeSettingPartContent;
    /**
     * Read-only combo of configuration names in getAllConfigurations order; an item index becomes
     * a configuration id only through baseConfigIdComboIndexMap.
     */
    private CCombo comboBaseConfig;
    private Composite compositeDisplayPart;
    /**
     * Right pane: the chart and tables sit in compositeDisplayPartContent inside this scrolled
     * composite, so every update recomputes its minimum size.
     */
    private ScrolledComposite scrolledCompositeDisplayPartContent;
    private Composite compositeDisplayPartContent;
    private BarChart chart;
    /**
     * Each spinner caps the number of rows listed in the table beneath it; a change reruns only
     * that table's update with a null controller, which then falls back to the singleton.
     */
    private Spinner spinnerTableFile;
    private TableViewer viewerTableFile;
    private Spinner spinnerTableFunction;
    private TableViewer viewerTableFunction;
    private Spinner spinnerTableFunctionStack;
    private TableViewer viewerTableFunctionStack;
    private Table tableOption;
    /**
     * Upper and lower labels always show the same message; showMessage hides both by setting the
     * heightHint of these GridData objects to 0.
     */
    private CLabel lblUpperMessage;
    private CLabel lblLowerMessage;
    private GridData gd_lblUpperMessage;
    private GridData gd_lblLowerMessage;
    private Spinner spinnerTableTimeMeasurement;
    private TableViewer viewerTableTimeMeasurementResult;

    /**
     * Configuration id to color index for every configuration that gets a colored check box;
     * updateCheckboxColor numbers them 0, 1, 2 in check-box order, and the chart, the tables and
     * the option table use the same index so their colors match the boxes.
     */
    private HashMap<String, Integer> configIdColorIndexMap = new HashMap<>();
    /**
     * Configuration ids that updateCheckboxColor colored; filled in the same step as
     * configIdColorIndexMap.
     */
    private HashSet<String> checkedConfigIdSet = new HashSet<>();
    /**
     * Combo item index to configuration id; for items A, B and C it holds {0: id of A, 1: id of B,
     * 2: id of C}, and an index of -1 (no selection) is never a key.
     */
    private HashMap<Integer, String> baseConfigIdComboIndexMap = new HashMap<>();
    /**
     * Id of the configuration that the tables compare against; while it is empty,
     * getConfigurationDataAndIds returns nothing and every table stays empty.
     */
    private String baseConfigurationId = "";

    public SmartOptimizerView() {
    }

    /**
     * Builds the widget tree, then the actions and the action bars, and finally registers as a
     * listener and runs one PROJECT_CHANGED update so that the view shows the current project at
     * once.
     */
    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout(SWT.HORIZONTAL));

        // The sash splits the settings pane from the display pane; its weights can only be set at
        // the end, once both children exist.
        final SashForm sashForm = new SashForm(parent, SWT.NONE);
        sashForm.setSashWidth(2);
        {
            // Setting section
            {
                // Expanding both ways makes the content fill the viewport, and the minimum size
                // set below makes scroll bars appear once the content grows past it.
                scrolledCompositeSettingPart = new ScrolledComposite(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
                scrolledCompositeSettingPart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
                scrolledCompositeSettingPart.setExpandHorizontal(true);
                scrolledCompositeSettingPart.setExpandVertical(true);
                {
                    compositeSettingPart = new Composite(scrolledCompositeSettingPart, SWT.NONE);
                    GridLayout gl_compositeSettingPart = new GridLayout(1, true);
                    {
                        gl_compositeSettingPart.verticalSpacing = 2;
                        gl_compositeSettingPart.marginWidth = 2;
                        gl_compositeSettingPart.marginHeight = 0;
                    }
                    compositeSettingPart.setLayout(gl_compositeSettingPart);

                    {
                        CLabel lblBaseConfig = new CLabel(compositeSettingPart, SWT.NONE);
                        lblBaseConfig.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
                        lblBaseConfig.setText(Messages.SmartOptimizerView_9);

                        // Read-only, so only the configuration names that updateCheckboxContent
                        // adds can be chosen as base.
                        comboBaseConfig = new CCombo(compositeSettingPart, SWT.BORDER | SWT.READ_ONLY);
                        comboBaseConfig.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
                    }
                    {
                        CLabel lblTargetConfig = new CLabel(compositeSettingPart, SWT.NONE);
                        lblTargetConfig.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
                        lblTargetConfig.setText(Messages.SmartOptimizerView_10);
                    }
                    {
                        compositeSettingPartContent = new Composite(compositeSettingPart, SWT.NONE);
                        {
                            // A vertical RowLayout with fill set stacks the check boxes in one
                            // column and gives them equal width.
                            RowLayout rl_compositeSettingPartContent = new RowLayout(SWT.VERTICAL);
                            rl_compositeSettingPartContent.fill = true;
                            compositeSettingPartContent.setLayout(rl_compositeSettingPartContent);
                        }
                        compositeSettingPartContent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
                    }
                }
                scrolledCompositeSettingPart.setContent(compositeSettingPart);
                // This size is computed while there are no check boxes yet; updateCheckboxContent
                // recomputes it after adding them.
                scrolledCompositeSettingPart.setMinSize(compositeSettingPart.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
            }

            // Display section
            {
                compositeDisplayPart = new Composite(sashForm, SWT.NONE);
                GridLayout gl_compositeDisplayPart = new GridLayout(1, true);
                {
                    gl_compositeDisplayPart.marginWidth = 2;
                    gl_compositeDisplayPart.verticalSpacing = 2;
                    gl_compositeDisplayPart.marginHeight = 0;
                }
                compositeDisplayPart.setLayout(gl_compositeDisplayPart);
                {
                    // The placeholder text is replaced by the showMessage call made before
                    // createPartControl returns.
                    lblUpperMessage = new CLabel(compositeDisplayPart, SWT.NONE);
                    gd_lblUpperMessage = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
                    lblUpperMessage.setLayoutData(gd_lblUpperMessage);
                    lblUpperMessage.setSize(198, 469);
                    lblUpperMessage.setText("New Label"); //$NON-NLS-1$
                }
                {
                    scrolledCompositeDisplayPartContent = new ScrolledComposite(compositeDisplayPart, SWT.H_SCROLL | SWT.V_SCROLL);
                    scrolledCompositeDisplayPartContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
                    scrolledCompositeDisplayPartContent.setExpandHorizontal(true);
                    scrolledCompositeDisplayPartContent.setExpandVertical(true);
                    {
                        compositeDisplayPartContent = new Composite(scrolledCompositeDisplayPartContent, SWT.NONE);
                        {
                            RowLayout rl_compositeDisplayPartContent = new RowLayout(SWT.VERTICAL);
                            rl_compositeDisplayPartContent.fill = true;
                            compositeDisplayPartContent.setLayout(rl_compositeDisplayPartContent);
                        }

                        scrolledCompositeDisplayPartContent.setContent(compositeDisplayPartContent);
                        {
                            // Total size section (bar chart)
                            {
                                CLabel lblTotalSize = new CLabel(compositeDisplayPartContent, SWT.NONE);
                                lblTotalSize.setText(Messages.SmartOptimizerView_12);
                            }
                            {
                                chart = new BarChart(compositeDisplayPartContent, SWT.BORDER);
                                // The chart's width hint is the preferred width of the scrolled
                                // composite at creation time; the height is left to the chart.
                                chart.setLayoutData(new RowData(scrolledCompositeDisplayPartContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.DEFAULT));
                            }

                            // Listing of large file section (table)
                            {
                                Composite compositeTableFile = new Composite(compositeDisplayPartContent, SWT.NONE);
                                GridLayout gl_compositeTableFile = new GridLayout(3, false);
                                compositeTableFile.setLayout(gl_compositeTableFile);
                                {
                                    CLabel lblTableFileTitle = new CLabel(compositeTableFile, SWT.NONE);
                                    lblTableFileTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
                                    lblTableFileTitle.setText(Messages.SmartOptimizerView_38);
                                    CLabel lblTableFile = new CLabel(compositeTableFile, SWT.NONE);
                                    lblTableFile.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    lblTableFile.setText(Messages.SmartOptimizerView_13);
                                    spinnerTableFile = new Spinner(compositeTableFile, SWT.BORDER);
                                    // Rows shown start at 10 and the spinner cannot go lower; the
                                    // content provider reads the value each time it rebuilds rows.
                                    spinnerTableFile.setMinimum(10);
                                    spinnerTableFile.setSelection(10);
                                    spinnerTableFile.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    spinnerTableFile.setBounds(0, 0, 46, 24);
                                    spinnerTableFile.addModifyListener(new ModifyListener() {
                                        @Override
                                        public void modifyText(ModifyEvent e) {
                                            // A null controller makes getConfigurationDataAndIds
                                            // use the singleton.
                                            updateTableFile(null);
                                        }
                                    });
                                }
                                viewerTableFile = new TableViewer(compositeDisplayPartContent, SWT.BORDER | SWT.FULL_SELECTION);
                                // Only the large-file table reacts to double clicks; it opens the
                                // source file of the clicked row as found in the base
                                // configuration.
                                viewerTableFile.addDoubleClickListener(new IDoubleClickListener()  {
                                    /**
                                     * Open the file of the selected row in an editor.
                                     */
                                    @Override
                                    public void doubleClick(DoubleClickEvent event) {
                                        // Get selection
                                        ISelection is = event.getSelection();
                                        if (!(is instanceof IStructuredSelection)) {
                                            return;
                                        }
                                        IStructuredSelection iss = (IStructuredSelection) is;
                                        Object element = iss.getFirstElement();
                                        // Rows of this table are RowDataFile maps; anything else,
                                        // or an empty selection, is ignored.
                                        if (element == null || (!(element instanceof RowDataFile))) {
                                            return;
                                        }
                                        RowDataFile rowData = (RowDataFile) element;
                                        // Get selected row's configuration base data
                                        FileSizeData fsData = rowData.get(baseConfigurationId);
                                        if (fsData == null) {
                                            return;
                                        }
                                        // Get the file
                                        SmartOptimizerController controller = SmartOptimizerController.getInstance();
                                        IProject prj = controller.getCurrentProject();
                                        if (prj == null) {
                                            return;
                                        }
                                        ProjectData pData = controller.getCurrentData();
                                        if (pData == null) {
                                            return;
                                        }
                                        ConfigurationData cData = pData.getConfigurationData(baseConfigurationId);
                                        if (cData == null) {
                                            return;
                                        }
                                        // The controller resolves the workspace file from the
                                        // project, the base configuration's data and the row's
                                        // FileSizeData; null means it found none and nothing
                                        // opens.
                                        IFile fData = controller.findFile(prj, cData, fsData);
                                        if (fData == null) {
                                            return;
                                        }
                                        // Open the file if exist
                                        try {
                                            // Opens the file in the active page of the active
                                            // window; a PartInitException is only printed, and the
                                            // view stays as it is.
                                            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                                    .getActivePage(), fData);
                                        } catch (PartInitException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                Table tableFile = viewerTableFile.getTable();
                                tableFile.setLinesVisible(true);
                                tableFile.setHeaderVisible(true);
                                viewerTableFile.setContentProvider(new ViewerTableFileContentProvider());
                                viewerTableFile.setLabelProvider(new ViewerTableFileLabelProvider());
                                // The content providers ignore the input object, so the view site
                                // only serves as a non-null input that makes the viewer ask for
                                // its elements.
                                viewerTableFile.setInput(getViewSite());
                            }

                            // Listing of large function section (table)
                            {
                                Composite compositeTableFunction = new Composite(compositeDisplayPartContent, SWT.NONE);
                                GridLayout gl_compositeTableFunction = new GridLayout(3, false);
                                compositeTableFunction.setLayout(gl_compositeTableFunction);
                                {
                                    CLabel lblTableFunctionTitle = new CLabel(compositeTableFunction, SWT.NONE);
                                    lblTableFunctionTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
                                    lblTableFunctionTitle.setText(Messages.SmartOptimizerView_39);
                                    CLabel lblTableFunction = new CLabel(compositeTableFunction, SWT.NONE);
                                    lblTableFunction.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    lblTableFunction.setText(Messages.SmartOptimizerView_14);
                                    spinnerTableFunction = new Spinner(compositeTableFunction, SWT.BORDER);
                                    spinnerTableFunction.setMinimum(10);
                                    spinnerTableFunction.setSelection(10);
                                    spinnerTableFunction.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    spinnerTableFunction.setBounds(0, 0, 46, 24);
                                    spinnerTableFunction.addModifyListener(new ModifyListener() {
                                        @Override
                                        public void modifyText(ModifyEvent e) {
                                            updateTableFunction(null);
                                        }
                                    });
                                }
                                // Same layout as the file table, but without a double-click
                                // listener.
                                viewerTableFunction = new TableViewer(compositeDisplayPartContent, SWT.BORDER | SWT.FULL_SELECTION);
                                Table tableFunction = viewerTableFunction.getTable();
                                tableFunction.setLinesVisible(true);
                                tableFunction.setHeaderVisible(true);
                                viewerTableFunction.setContentProvider(new ViewerTableFunctionContentProvider());
                                viewerTableFunction.setLabelProvider(new ViewerTableFunctionLabelProvider());
                                viewerTableFunction.setInput(getViewSite());
                            }

                            // Listing of function stack size section (table)
                            {
                                Composite compositeTableFunctionStack = new Composite(compositeDisplayPartContent, SWT.NONE);
                                GridLayout gl_compositeTableFunctionStack = new GridLayout(3, false);
                                compositeTableFunctionStack.setLayout(gl_compositeTableFunctionStack);
                                {
                                    CLabel lblTableFunctionStackTitle = new CLabel(compositeTableFunctionStack, SWT.NONE);
                                    lblTableFunctionStackTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
                                    lblTableFunctionStackTitle.setText(Messages.SmartOptimizerView_40);
                                    CLabel lblTableFunctionStack = new CLabel(compositeTableFunctionStack, SWT.NONE);
                                    lblTableFunctionStack.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    lblTableFunctionStack.setText(Messages.SmartOptimizerView_15);
                                    spinnerTableFunctionStack = new Spinner(compositeTableFunctionStack, SWT.BORDER);
                                    spinnerTableFunctionStack.setMinimum(10);
                                    spinnerTableFunctionStack.setSelection(10);
                                    spinnerTableFunctionStack.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    spinnerTableFunctionStack.setBounds(0, 0, 46, 24);
                                    spinnerTableFunctionStack.addModifyListener(new ModifyListener() {
                                        @Override
                                        public void modifyText(ModifyEvent e) {
                                            updateTableFunctionStack(null);
                                        }
                                    });
                                }
                                // Third table for stack sizes; its content provider adds only a
                                // subtotal row below the listed functions.
                                viewerTableFunctionStack = new TableViewer(compositeDisplayPartContent, SWT.BORDER | SWT.FULL_SELECTION);
                                Table tableFunctionStack = viewerTableFunctionStack.getTable();
                                tableFunctionStack.setLinesVisible(true);
                                tableFunctionStack.setHeaderVisible(true);
                                viewerTableFunctionStack.setContentProvider(new ViewerTableFunctionStackContentProvider());
                                viewerTableFunctionStack.setLabelProvider(new ViewerTableFunctionStackLabelProvider());
                                viewerTableFunctionStack.setInput(getViewSite());
                            }

                            // Listing of time measurement table
                            {
                                Composite composite = new Composite(compositeDisplayPartContent, SWT.NONE);
                                GridLayout gl_compositeTableTimeMeasurement = new GridLayout(3, false);
                                composite.setLayout(gl_compositeTableTimeMeasurement);

                                {
                                    // Assigned here, though the field is declared near the end of
                                    // the class; updateTableTimeMeasurement fills in its text.
                                    lblTableTimeMeasurementTitle = new CLabel(composite, SWT.NONE);
                                    lblTableTimeMeasurementTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
                                    CLabel lblTableTimeMeasurement = new CLabel(composite, SWT.NONE);
                                    lblTableTimeMeasurement.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    lblTableTimeMeasurement.setText(Messages.SmartOptimizerView_TimeMeasurementResultSpinnerLabel);

                                    spinnerTableTimeMeasurement = new Spinner(composite, SWT.BORDER);
                                    spinnerTableTimeMeasurement.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
                                    spinnerTableTimeMeasurement.setMinimum(10);
                                    // This spinner's range is 10 to 100; the time-measurement
                                    // providers read its value through
                                    // getMaxItemTableTimeMeasurement.
                                    spinnerTableTimeMeasurement.setMaximum(100);
                                    spinnerTableTimeMeasurement.setLocation(0, 0);
                                    // Packed to its preferred size before the initial selection of
                                    // 10 is applied.
                                    spinnerTableTimeMeasurement.pack();
                                    spinnerTableTimeMeasurement.setSelection(10);
                                    spinnerTableTimeMeasurement.addModifyListener(new ModifyListener() {
                                        @Override
                                        public void modifyText(ModifyEvent e) {
                                            updateTableTimeMeasurement(null);
                                        }
                                    });
                                }

                                {
                                    viewerTableTimeMeasurementResult = new TableViewer(compositeDisplayPartContent, SWT.BORDER | SWT.FULL_SELECTION);
                                    Table tableTimeMeasurementResult = viewerTableTimeMeasurementResult.getTable();
                                    tableTimeMeasurementResult.setLinesVisible(true);
                                    tableTimeMeasurementResult.setHeaderVisible(true);
                                    // Both providers get a reference to this view, which offers
                                    // getMaxItemTableTimeMeasurement and getColorMap; the label
                                    // provider also gets the viewer.
                                    viewerTableTimeMeasurementResult.setContentProvider(new ViewerTableTimeMeasurementContentProvider(this));
                                    viewerTableTimeMeasurementResult.setLabelProvider(new ViewerTableTimeMeasurementLabelProvider(this, viewerTableTimeMeasurementResult));
                                    viewerTableTimeMeasurementResult.setInput(getViewSite());
                                }
                            }

                            // Listing of compiler option and linker option
                            {
                                CLabel lblTableOptionTitle = new CLabel(compositeDisplayPartContent, SWT.NONE);
                                lblTableOptionTitle.setText(Messages.SmartOptimizerView_41);
                                // A plain Table rather than a viewer; updateTableOption disposes
                                // and recreates its columns and items directly.
                                tableOption = new Table(compositeDisplayPartContent, SWT.BORDER | SWT.FULL_SELECTION);
                                tableOption.setLinesVisible(true);
                                tableOption.setHeaderVisible(true);
                            }
                        }
                        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                    }
                    {
                        lblLowerMessage = new CLabel(compositeDisplayPart, SWT.NONE);
                        gd_lblLowerMessage = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1);
                        lblLowerMessage.setLayoutData(gd_lblLowerMessage);
                        lblLowerMessage.setBounds(0, 0, 67, 24);
                        lblLowerMessage.setText("New Label");
                    }
                }
            }
        }
        // Gives the settings pane a quarter of the width and the display pane three quarters.
        sashForm.setWeights(new int[] {25, 75});

        // Links the display area to a help context id of the workbench help system.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(scrolledCompositeDisplayPartContent, "com.velrator.tools.optimizationassistant.viewer");

        // The actions must exist before the first dataUpdated call below, because it enables or
        // disables generateStackAction.
        makeActions();
        contributeToActionBars();

        // Initialize fields
        showMessage(MESSAGE_ERROR_NO_PROJECT, ID_MESSAGE_ERROR);
        // Registration is undone in dispose, so the controller does not call back into disposed
        // widgets.
        SmartOptimizerController.getInstance().addDataUpdatedListener(this);
        // Runs the same path as a real project change: boxes rebuilt from scratch, colors
        // recomputed and all displays redrawn.
        dataUpdated(SmartOptimizerController.getInstance(), PROJECT_CHANGED);
    }

    /**
     * Unregisters from the controller first, then releases the colors held by ColorManager and
     * disposes the TimeMeasurementController singleton before the part itself is disposed.
     */
    @Override
    public void dispose() {
        SmartOptimizerController.getInstance().removeDataUpdatedListener(this);
        ColorManager.getInstance().disposeColors();
        TimeMeasurementController.getInstance().dispose();
        super.dispose();
    }

    /**
     * Create an image descriptor for a path relative to the bundle root.
     * @param path
     * @return
     * @throws MalformedURLException
     */
    static public ImageDescriptor getImageDescriptor(String path) throws MalformedURLException {
        // getEntry with an empty path gives the bundle root URL, and the relative path is resolved
        // against it; "icons/tb_button1.png" points into the bundle's icons folder.
        URL url = Activator.getDefault().getBundle().getEntry("");
        return ImageDescriptor.createFromURL(new URL(url, path));
    }

    /**
     * Puts the actions into the view's pull-down menu and toolbar; makeActions must have run
     * first.
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(createConfigurationAction);
        manager.add(new Separator());
        manager.add(measureAndCompareAction);
        manager.add(new Separator());
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(createConfigurationAction);
        manager.add(generateStackAction);
        manager.add(measureAndCompareAction);
        manager.add(showSettingsDialogAction);
        manager.add(showTimeMeasurementSettingDialogAction);
    }

    private void makeActions() {
        {
            // With optimize settings available, it asks in a dialog for a base configuration and a
            // pattern list and creates one configuration per pattern; without them, it opens the
            // Manage Configurations dialog for the project.
            createConfigurationAction = new Action() {
                @Override
                public void run() {
                    IProject selectedProject = SmartOptimizerController.getInstance().getCurrentProject();
                    if (selectedProject == null) {
                        return;
                    }
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    Shell shell = window.getShell();
                    // Without a shell no dialog can open, so the action does nothing.
                    if (shell == null) {
                        return;
                    }
                    // Retrieve setting information from selected configuration
                    OptimizeSettings settings = SmartOptimizerController.getInstance().getOptimizedSettings();
                    if (settings != null) {
                        // Query the target configurations (base configuration
                        // and pattern list)
                        CreateOptimizedConfigurationsDialog dlg = new CreateOptimizedConfigurationsDialog(shell, settings);
                        // Configurations are created only when the dialog closes with OK;
                        // cancelling changes nothing.
                        if (dlg.open() == Window.OK) {
                            // Create configurations
                            for (PatternListItem item : dlg.getOptimizeSettings().getPatternList()) {
                                // Each pattern item yields one new build configuration derived
                                // from the base chosen in the dialog, named by the item and
                                // configured by its pattern.
                                SmartOptimizerController.getInstance().createOptimizedBuildConfiguration(
                                        dlg.getOptimizeSettings().getSelectedBaseConfiguration(), item.getName(),
                                        item.getPattern());
                            }
                        }
                    } else {
                        // Open "Manage Configurations" dialog
                        ArrayList<IProject> lst = new ArrayList<>();
                        lst.add(selectedProject);
                        // ManageConfigSelector works on an array of projects, so the single
                        // selected project is wrapped in a one-element array.
                        IProject[] obs = lst.toArray(new IProject[lst.size()]);
                        IConfigManager cm = ManageConfigSelector.getManager(obs);
                        if (cm != null && obs != null) {
                            cm.manage(obs, true);
                        }
                    }
                }
            };
            createConfigurationAction.setText(Messages.SmartOptimizerView_18);
            createConfigurationAction.setToolTipText(Messages.SmartOptimizerView_18);
            try {
                // A MalformedURLException for the icon is only printed, and the action then has no
                // image.
                createConfigurationAction.setImageDescriptor(getImageDescriptor("icons/tb_button1.png"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        {
            // Inside the anonymous Action, this refers to the action, so the view is captured here
            // to activate it after the run.
            final SmartOptimizerView thisObj = this;
            // Builds the checked configurations in a progress dialog, optionally measures
            // execution time, then asks the controller to analyze the results against the base
            // chosen in the combo.
            measureAndCompareAction = new Action() {
                @Override
                public void run() {
                    SmartOptimizerController controller = SmartOptimizerController.getInstance();
                    if (controller.getCurrentProject() == null) {
                        return;
                    }
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    Shell shell = window.getShell();
                    final TimeMeasurementSettings settings = TimeMeasurementSettings.getInstance();
                    // When time measurement is on but the selected base debug configuration is not
                    // among the known ones, an error dialog is shown and nothing is built.
                    if (settings.isTimeMeasurementEnabled()
                            && !settings.isContainDebugConfig(settings.getSelectedBaseDebugConfig())) {
                        MessageDialog messageDialog = new MessageDialog(shell, Messages.ErrorDialogTitle, null,
                                Messages.ErrorDialogContent_UndefinedDebugConfig, MessageDialog.ERROR,
                                new String[] { "OK" }, 0);
                        messageDialog.open();
                        return;
                    }
                    ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
                    try {
                        // Widgets may only be read on the UI thread, and dialog.run with fork true
                        // executes the runnable on another thread, so the checked ids and the base
                        // id are captured here first.
                        setupCheckedConfigIds();
                        final String baseConfigID = getBaseConfigId();
                        // Forked and cancelable; the monitor is passed to the build and to the
                        // time measurement so both can report progress.
                        dialog.run(true, true, new IRunnableWithProgress() {
                            @Override
                            public void run(IProgressMonitor monitor) {
                                try {
                                    SmartOptimizerController controller = SmartOptimizerController.getInstance();
                                    List<ICConfigurationDescription> configs = controller
                                            .getAllConfigurations(controller.getCurrentProject());
                                    // No configuration list means nothing is built and no
                                    // measurement data is cleared.
                                    if (configs == null) {
                                        return;
                                    }
                                    // Omit configurations excluded
                                    List<ICConfigurationDescription> checkedConfigs = new ArrayList<>();
                                    for (ICConfigurationDescription config : configs) {
                                        if (config == null) {
                                            continue;
                                        }
                                        String id = config.getId();
                                        if (checkedConfigIds.contains(id)) {
                                            checkedConfigs.add(config);
                                        }
                                    }
                                    controller.buildConfigurations(monitor, checkedConfigs);
                                    // The previous time-measurement error and data are cleared
                                    // after the build and before any new measurement, so results
                                    // from an earlier run do not stay visible.
                                    TimeMeasurementController.getInstance().clearErrorMessage();
                                    TimeMeasurementDataManager.getInstance().clearAllData();
                                    if (TimeMeasurementSettings.getInstance().isTimeMeasurementEnabled()) {
                                        // Measurement runs only when enabled in
                                        // TimeMeasurementSettings and uses the base id captured
                                        // before the fork.
                                        TimeMeasurementController.getInstance().measureExecutionTime(monitor, baseConfigID, checkedConfigs);
                                    }
                                } catch (CoreException e) {
                                    // A CoreException is only printed; the code after the dialog
                                    // still runs and analyzes whatever data exists.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The base id is read from the combo again after the dialog; with no selection
                    // (index -1) baseConfigurationId stays empty and updateCurrentData is not
                    // called.
                    int key = comboBaseConfig.getSelectionIndex();
                    baseConfigurationId = "";
                    if (baseConfigIdComboIndexMap.containsKey(key)) {
                        baseConfigurationId = baseConfigIdComboIndexMap.get(key);
                        // Hands the base id and the checked ids to the controller, which updates
                        // its current data.
                        controller.updateCurrentData(baseConfigurationId, checkedConfigIds);
                    }

                    // Brings this view to the front after the dialog, through the captured view
                    // reference.
                    thisObj.getViewSite().getPage().activate(thisObj.getViewSite().getPart());
                }

                // Belongs to this action instance and is cleared and refilled by
                // setupCheckedConfigIds at the start of each run.
                private List<String> checkedConfigIds = new ArrayList<>();

                // Returns the id mapped to the selected combo index, or an empty string when
                // nothing is selected.
                private String getBaseConfigId() {
                    int baseKey = comboBaseConfig.getSelectionIndex();
                    if (baseConfigIdComboIndexMap.containsKey(baseKey)) {
                        return baseConfigIdComboIndexMap.get(baseKey);
                    } else {
                        return "";
                    }
                }

                // Collects the ids stored as data on the selected check boxes, skipping boxes
                // without data or with an empty id.
                private void setupCheckedConfigIds() {
                    checkedConfigIds.clear();
                    for (Control c : compositeSettingPartContent.getChildren()) {
                        if (c instanceof Button) {
                            Button b = (Button) c;
                            Object idData = b.getData();
                            if ((b.getSelection()) && (idData != null)) {
                                String id = idData.toString();
                                if (!id.isEmpty()) {
                                    checkedConfigIds.add(id);
                                }
                            }
                        }
                    }
                }
            };

            measureAndCompareAction.setText(Messages.SmartOptimizerView_22);
            measureAndCompareAction.setToolTipText(Messages.SmartOptimizerView_22);

            try {
                measureAndCompareAction.setImageDescriptor(getImageDescriptor("icons/tb_button2.png"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        {
            // Opens the project's property dialog at the build preference page that the controller
            // names; nothing opens if there is no project or no page id.
            showSettingsDialogAction = new Action() {
                @Override
                public void run() {
                    IProject prj = SmartOptimizerController.getInstance().getCurrentProject();
                    if (prj == null) {
                        return;
                    }
                    String pageId = SmartOptimizerController.getInstance().getBuildPreferencePageId(prj);
                    if (pageId == null) {
                        return;
                    }
                    PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(Display.getDefault()
                            .getActiveShell(), prj, pageId, null, null);
                    if (dialog != null) {
                        dialog.open();
                    }
                }
            };
            showSettingsDialogAction.setText(Messages.SmartOptimizerView_25);
            showSettingsDialogAction.setToolTipText(Messages.SmartOptimizerView_25);

            try {
                showSettingsDialogAction.setImageDescriptor(getImageDescriptor("icons/tb_button3.png"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        {
            // Calls setStackOption on every configuration of the project and then reports which
            // ones failed, or that all succeeded.
            generateStackAction = new Action() {
                @Override
                public void run() {
                    SmartOptimizerController controller = SmartOptimizerController.getInstance();
                    IProject prj = controller.getCurrentProject();
                    if (prj == null) {
                        return;
                    }
                    List<ICConfigurationDescription> configs = controller.getAllConfigurations(prj);
                    if (configs == null) {
                        return;
                    }
                    String errorConfig = "";
                    for (ICConfigurationDescription ccd : configs) {
                        if (ccd == null) {
                            continue;
                        }
                        // A failure does not stop the loop; the quoted name of the failing
                        // configuration is appended together with a trailing comma and space.
                        boolean success = controller.setStackOption(ccd);
                        if (!(success)) {
                            errorConfig += "\"" + ccd.getName() + "\", ";
                        }
                    }
                    if (errorConfig != "") {
                        // Cuts the list at its last comma: failures A and B give "\"A\", \"B\", ",
                        // which becomes "\"A\", \"B\"" before it is put into the message format.
                        errorConfig = errorConfig.substring(0, errorConfig.lastIndexOf(","));
                        showMessage(String.format(MESSAGE_INFORMATION_CANNOT_OUTPUT_STACK, errorConfig), ID_MESSAGE_INFORMATION);

                    } else {
                        showMessage(MESSAGE_INFORMATION_CAN_OUTPUT_STACK, ID_MESSAGE_INFORMATION);
                    }
                }
            };
            generateStackAction.setText(Messages.SmartOptimizerView_43);
            generateStackAction.setToolTipText(Messages.SmartOptimizerView_43);

            try {
                generateStackAction.setImageDescriptor(getImageDescriptor("icons/tb_button4.png"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        {
            // Opens the time measurement setting dialog on the active shell, but only while a
            // project is selected.
            showTimeMeasurementSettingDialogAction = new Action() {
                @Override
                public void run() {
                    IProject prj = SmartOptimizerController.getInstance().getCurrentProject();
                    if (prj == null) {
                        return;
                    }
                    TimeMeasurementSettingDialog dialog = new TimeMeasurementSettingDialog(Display.getDefault().getActiveShell());
                    if (dialog != null) {
                        dialog.open();
                    }
                }
            };
            showTimeMeasurementSettingDialogAction.setText(Messages.SmartOptimizerView_TimeMeasurementSettingDialogActionText);
            showTimeMeasurementSettingDialogAction.setToolTipText(Messages.SmartOptimizerView_TimeMeasurementSettingDialogActionText);

            try {
                showTimeMeasurementSettingDialogAction.setImageDescriptor(getImageDescriptor("icons/tb_button5.gif"));
            } catch (MalformedURLException e) {
                // Unlike the other icon failures, this one is logged through Activator rather than
                // printed.
                Activator.logException(e);
            }
        }
    }

    @Override
    public void setFocus() {
        // Focus goes to the scrolled display area.
        scrolledCompositeDisplayPartContent.setFocus();
    }

    /**
     * Handles controller notifications: CONFIGURATION_CHANGED rebuilds the check boxes keeping
     * their state and stops there; PROJECT_CHANGED rebuilds them from scratch and then redraws;
     * any other cause only redraws. With ANALYZE_COMPLETE the colors follow the check boxes and
     * the base id set by the measure action is kept.
     */
    @Override
    public void dataUpdated(SmartOptimizerController controller, int cause) {
        if (cause == CONFIGURATION_CHANGED) {
            updateCheckboxContent(controller, true);
            return;
        } else if (cause == PROJECT_CHANGED) {
            updateCheckboxContent(controller, false);
        }
        // Colors go first. The chart, the tables and judgeCondition all filter by
        // configIdColorIndexMap, checkedConfigIdSet and baseConfigurationId, which this call
        // rebuilds.
        updateCheckboxColor(cause == ANALYZE_COMPLETE);
        updateBarChart(controller);
        updateTableFile(controller);
        updateTableFunction(controller);
        updateTableFunctionStack(controller);
        updateTableTimeMeasurement(controller);
        updateTableOption(controller);
        judgeCondition(controller);

        // The stack action is enabled only when a project is selected and the controller returns
        // optimize settings.
        IProject prj = controller.getCurrentProject();

        if (prj != null) {
            if (controller.getOptimizedSettings() != null) {
                generateStackAction.setEnabled(true);
            } else {
                generateStackAction.setEnabled(false);
            }
        } else {
            generateStackAction.setEnabled(false);
        }
    }

    /**
     * Check the conditions and show message if it is not met.
     */
    private void judgeCondition(SmartOptimizerController controller) {
        // Shows at most one message, chosen in this order: no project, no data, no selected
        // configuration with data, missing binary, old data, time-measurement error, missing stack
        // information; when none applies, the message labels are hidden.
        if (controller == null) {
            controller = SmartOptimizerController.getInstance();
        }
        if (controller.getCurrentProject() == null) {
            showMessage(MESSAGE_ERROR_NO_PROJECT, ID_MESSAGE_ERROR);
            return;
        }
        ProjectData pData = controller.getCurrentData();
        if (pData == null) {
            showMessage(MESSAGE_ERROR_NO_DATA, ID_MESSAGE_ERROR);
            return;
        }
        List<ICConfigurationDescription> configs = controller.getAllConfigurations(controller.getCurrentProject());
        if (configs == null) {
            showMessage(MESSAGE_ERROR_NO_DATA, ID_MESSAGE_ERROR);
            return;
        }

        boolean fileNotFound = false;
        boolean isOldData = false;
        boolean existedConfigData = false;
        for (ICConfigurationDescription config : configs) {
            if (config == null) {
                continue;
            }
            String id = config.getId();
            // Only configurations colored by updateCheckboxColor are checked here.
            if (configIdColorIndexMap.containsKey(id)) {
                // configuration is selected
                ConfigurationData cData = pData.getConfigurationData(id);
                if (cData != null) {
                    // A single selected configuration whose binary was missing is enough to show
                    // the not-found warning.
                    fileNotFound |= (!cData.wasBinaryExist());
                    existedConfigData = true;
                }
                // Asked for every colored configuration, even one without stored data.
                isOldData |= controller.isBinaryUpdated(config);
            }
        }
        // With selected configurations A and B where only A has data, existedConfigData is true
        // and the later checks decide; with neither, the no-data error wins over every other
        // message.
        if (!existedConfigData) {
            showMessage(MESSAGE_ERROR_NO_DATA, ID_MESSAGE_ERROR);
        } else if (fileNotFound) {
            showMessage(MESSAGE_WARNING_NOT_FOUND, ID_MESSAGE_WARNING);
        } else if (isOldData) {
            showMessage(MESSAGE_INFORMATION_OLD_DATA, ID_MESSAGE_INFORMATION);
        } else {
            String timeMeasurementError = TimeMeasurementController.getInstance().getErrorMessage();
            if (!timeMeasurementError.isEmpty()) {
                showMessage(
                        String.format(
                                Messages.SmartOptimizerView_TimeMeasurementErrorMessage,
                                timeMeasurementError),
                        ID_MESSAGE_ERROR);
                // The error is cleared once shown, so the next update goes on to the stack
                // information check instead of repeating it.
                TimeMeasurementController.getInstance().clearErrorMessage();
                return;
            }

            //Case that stack size information does not exist
            ConfigurationData baseConfiguration = pData.getConfigurationData(baseConfigurationId);
            // The stack-information hint is shown only when optimize settings exist and the base
            // configuration has data without stack size information.
            if ((baseConfiguration != null)
                    && (controller.getOptimizedSettings() != null)
                    && (!baseConfiguration.isStackSizeInfoExist())) {
                showMessage(MESSAGE_INFORMATION_STACK_NOT_EXIST, ID_MESSAGE_INFORMATION);
            } else {
                showMessage(null);
            }
        }
    }

    /**
     * Rebuild the configuration check boxes and the base configuration combo.
     */
    private void updateCheckboxContent(SmartOptimizerController controller, boolean keepState) {

        // Store current state
        HashSet<String> existedConfig = new HashSet<>();
        // With keepState true it records which configurations had boxes, which were checked and
        // which base was selected; with false it clears the color map and starts empty. It then
        // disposes the boxes and rebuilds one box and one combo item per configuration. Boxes for
        // configurations not seen before are checked until 100 boxes are checked in all.
        HashSet<String> checkedConfig = new HashSet<>();
        String selectedConfig = "";
        int selectedComboIndex = 0;
        if (keepState) {
            for (Control c : compositeSettingPartContent.getChildren()) {
                if (c instanceof Button) {
                    Button b = (Button) c;
                    if (!b.getData().equals(null)) {
                        String id = b.getData().toString();
                        existedConfig.add(id);
                        if (b.getSelection()) {
                            checkedConfig.add(id);
                        }
                        // The combo is read inside the loop, but the selection does not change
                        // between iterations, so every pass stores the same base id.
                        int key = comboBaseConfig.getSelectionIndex();
                        if (baseConfigIdComboIndexMap.containsKey(key)) {
                            selectedConfig = baseConfigIdComboIndexMap.get(key);
                        }
                    }
                }
            }
        } else {
            configIdColorIndexMap.clear();
        }

        // Remove existing configuration information
        for (Control c : compositeSettingPartContent.getChildren()) {
            if (c instanceof Button) {
                c.dispose();
                c = null;
            }
        }
        // The index map is cleared together with the combo items because the indexes are handed
        // out again from 0 below.
        baseConfigIdComboIndexMap.clear();
        comboBaseConfig.clearSelection();
        comboBaseConfig.removeAll();

        // Get configuration information
        if (controller == null) {
            controller = SmartOptimizerController.getInstance();
        }
        List<ICConfigurationDescription> configs = controller.getAllConfigurations(controller.getCurrentProject());
        ProjectData storedData = controller.getCurrentData();
        // After a project change, the base of the stored analysis is selected again when data
        // exists; with keepState the base selected before the rebuild is kept.
        if (!keepState && storedData != null) {
            // the base configuration of the stored analysis is selected again
            selectedConfig = storedData.getBaseConfigurationId();
        }
        if (configs != null) {
            int checkCount = 0;
            HashSet<Button> newCreateConfig = new HashSet<>();
            // Create new configuration information
            for (ICConfigurationDescription config : configs) {
                if (config == null) {
                    continue;
                }
                Button b = new Button(compositeSettingPartContent, SWT.CHECK);
                b.setText(config.getName());
                String id = config.getId();
                b.setData(id);
                // A configuration that already had a box keeps its checked state; with keepState
                // false existedConfig is empty, so every box goes down the new path.
                if (existedConfig.contains(id)) {
                    if (checkedConfig.contains(id)) {
                        b.setSelection(true);
                        checkCount++;
                    } else {
                        b.setSelection(false);
                    }
                    // The color of a kept box comes back from configIdColorIndexMap, which
                    // keepState leaves untouched.
                    if (this.configIdColorIndexMap.containsKey(id)) {
                        b.setBackground(ColorManager.getInstance().getColor(b.getDisplay(), this.configIdColorIndexMap.get(id)));
                    }
                } else {
                    newCreateConfig.add(b);
                }

                int itemCount = comboBaseConfig.getItemCount();
                comboBaseConfig.add(config.getName());
                baseConfigIdComboIndexMap.put(itemCount, id);
                // If the previous (or stored) base is gone, or there is none, selectedComboIndex
                // stays 0 and the first configuration becomes the base.
                if (selectedConfig.equals(id)) {
                    selectedComboIndex = itemCount;
                }
            }
            // When the total number of checked configurations (including new configurations) is less than 100
            if (checkCount < 100) {
                for (Button b : newCreateConfig) {
                    b.setSelection(true);
                    checkCount++;
                    if (checkCount >= 100) {
                        break;
                    }
                }
            }
            // Selects the remembered base index, or index 0 when it was not found; an empty combo
            // stays without selection.
            if (comboBaseConfig.getItemCount() > 0) {
                comboBaseConfig.select(selectedComboIndex);
            }
        }
        // Lays out again and recomputes the minimum size so the scroll bars fit the new number of
        // check boxes.
        compositeSettingPartContent.layout();
        compositeSettingPartContent.update();
        compositeSettingPart.layout();
        compositeSettingPart.update();
        scrolledCompositeSettingPart.setMinSize(compositeSettingPart.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Update colors of check boxes
     */
    private void updateCheckboxColor(boolean isAnalyzed) {
        // Unless called after an analysis, the base id is taken from the combo selection and left
        // empty when nothing is selected.
        if (!isAnalyzed) {
            int key = comboBaseConfig.getSelectionIndex();
            baseConfigurationId = "";
            if (baseConfigIdComboIndexMap.containsKey(key)) {
                baseConfigurationId = baseConfigIdComboIndexMap.get(key);
            }
        }
        // Build a list of configurations which have build data
        SmartOptimizerController controller = SmartOptimizerController.getInstance();
        IProject prj = controller.getCurrentProject();
        List<String> configurationIds = new ArrayList<>();
        // Ids whose configuration has stored data in the current ProjectData; used for coloring
        // when the call does not follow an analysis.
        if (prj != null) {
            List<String> ids = controller.getAllConfigurationIds(prj);
            ProjectData pData = controller.getCurrentData();
            if (pData != null) {
                for (String id : ids) {
                    ConfigurationData cData = pData.getConfigurationData(id);
                    if (cData == null) {
                        continue;
                    }
                    configurationIds.add(id);
                }
            }
        }

        // Both maps are rebuilt from nothing, so a configuration no longer colored disappears from
        // the chart and the tables.
        this.configIdColorIndexMap.clear();
        this.checkedConfigIdSet.clear();
        int index = 0;
        // Update color of checkboxes
        for (Control c : this.compositeSettingPartContent.getChildren()) {
            if (c instanceof Button) {
                Button b = (Button) c;
                Object idData = b.getData();
                boolean noColor = false;
                // After an analysis the checked boxes get colors; otherwise the boxes of
                // configurations with stored data get them, whether checked or not.
                if (isAnalyzed) {
                    noColor = !b.getSelection();
                } else {
                    // Does not have build data (build was not performed for the build configuration)
                    noColor = !configurationIds.contains(idData);
                }
                if (noColor) {
                    // Uncolored boxes go back to the default widget background.
                    b.setBackground(b.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                } else {
                    // configIdColorIndexMap and checkedConfigIdSet are always filled together, so
                    // they hold the same ids.
                    String id = idData.toString();
                    // Colors are numbered in box order: boxes A (colored), B (not colored) and C
                    // (colored) give A index 0 and C index 1.
                    b.setBackground(ColorManager.getInstance().getColor(b.getDisplay(), index));
                    this.configIdColorIndexMap.put(id, index);
                    this.checkedConfigIdSet.add(id);
                    index++;
                }
            }
        }
    }

    /**
     * Update bar chart
     */
    private void updateBarChart(SmartOptimizerController controller) {
        // Draws one bar per colored configuration with stored data, using the same color index as
        // its check box.
        if (controller == null) {
            controller = SmartOptimizerController.getInstance();
        }
        chart.clear();
        // ROM sizes and the device ROM size are divided by 1024 before charting, so 20480 is drawn
        // as 20.0.
        double SIZE = 1024.0;
        ProjectData pData = controller.getCurrentData();
        List<String> ids = controller.getAllConfigurationIds(controller.getCurrentProject());
        // Without data or a configuration list the chart is only cleared and redrawn empty.
        if ((pData != null) && (ids != null)) {
            chart.setDeviceRomSize(pData.getDeviceRomSize() / SIZE);
            for (String id : ids) {
                ConfigurationData cData = pData.getConfigurationData(id);
                if (cData == null) {
                    continue;
                }
                if (configIdColorIndexMap.containsKey(id) && checkedConfigIdSet.contains(id)) {
                    int index = configIdColorIndexMap.get(id);
                    chart.add(index, cData.getConfigurationName(), cData.getBinaryRomSize() / SIZE);
                }
            }
        }
        chart.redraw();

        // The chart may change its preferred size, so the content is laid out again and the scroll
        // minimum recomputed.
        compositeDisplayPartContent.layout();
        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Fills data with ConfigurationData and returns the matching ids in the same order, base first
     * and then the other colored configurations in getAllConfigurationIds order; for ids [A, B, C]
     * with base B and all colored, it returns [B, A, C]. It returns an empty list with no project,
     * an empty base id, no ProjectData, or a base without data.
     */
    private List<String> getConfigurationDataAndIds(SmartOptimizerController controller, List<ConfigurationData> data) {
        if (controller == null) {
            controller = SmartOptimizerController.getInstance();
        }
        IProject prj = controller.getCurrentProject();
        List<String> configurationIds = new ArrayList<>();
        if (prj == null || baseConfigurationId.isEmpty()) {
            return configurationIds;
        }
        List<String> ids = controller.getAllConfigurationIds(prj);
        ProjectData pData = controller.getCurrentData();
        if (pData != null) {
            ConfigurationData cData = pData.getConfigurationData(baseConfigurationId);
            // A base without data ends the method, so the tables show nothing instead of columns
            // without a base.
            if (cData != null) {
                configurationIds.add(baseConfigurationId);
                data.add(cData);
            } else {
                return configurationIds;
            }
            for (String id : ids) {
                if (baseConfigurationId.equals(id)) {
                    continue;
                }
                if ((configIdColorIndexMap.containsKey(id)) && (checkedConfigIdSet.contains(id))) {
                    cData = pData.getConfigurationData(id);
                    if (cData == null) {
                        continue;
                    }
                    configurationIds.add(id);
                    data.add(cData);
                }
            }
        }
        return configurationIds;
    }

    /**
     * Update data of table of large files
     */
    private void updateTableFile(SmartOptimizerController controller) {
        // Rebuilds rows, columns and labels of the large-file table from
        // getConfigurationDataAndIds: one name column, then one column per configuration with the
        // base first.
        List<ConfigurationData> data = new ArrayList<>();
        List<String> configurationIds = getConfigurationDataAndIds(controller, data);

        ViewerTableFileContentProvider content = (ViewerTableFileContentProvider) viewerTableFile.getContentProvider();
        // Rows are built before the columns are recreated; both come from the same data list, so
        // columns and row keys stay in step.
        content.setElements(data);

        // Build table header
        Table table = viewerTableFile.getTable();
        // The number of configurations varies between updates, so all columns are disposed and
        // recreated each time.
        for (TableColumn col : table.getColumns()) {
            col.dispose();
        }
        table.setHeaderVisible(true);
        {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(Messages.SmartOptimizerView_30);
            tableColumn.setWidth(250);
        }
        for (ConfigurationData cf : data) {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(cf.getConfigurationName());
            tableColumn.setWidth(100);
            tableColumn.setMoveable(true);
        }
        ViewerTableFileLabelProvider labelProvider = (ViewerTableFileLabelProvider) viewerTableFile.getLabelProvider();
        // The label provider maps column i + 1 to configurationIds entry i, matching the order of
        // the columns created above.
        labelProvider.setConfigurationIds(configurationIds);

        viewerTableFile.setLabelProvider(labelProvider);
        viewerTableFile.setContentProvider(content);
        viewerTableFile.refresh();
        // Width formula: a base plus two other configurations make 4 columns, so the table is set
        // to (4 + 1) * 100 + 50 = 550 pixels wide.
        table.setSize((table.getColumnCount() + 1) * 100 + 50, SWT.DEFAULT);
        compositeDisplayPartContent.layout();
        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Row data for the large file table
     *
     */
    private class RowDataFile extends HashMap<String, FileSizeData> {
        /**
         * One table row: configuration id to that configuration's FileSizeData for the file, or
         * null when that configuration has no matching file.
         */
        private static final long serialVersionUID = 72125168318L;

        public RowDataFile() {
        }
    }

    /**
     * Create data of table of large files
     *
     */
    private class ViewerTableFileContentProvider implements IStructuredContentProvider {
        /**
         * Rows shown by the viewer; setElements clears and refills this same list.
         */
        private List<RowDataFile> tableDataFile = new ArrayList<>();

        public ViewerTableFileContentProvider() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object parent) {
            if (tableDataFile == null) {
                return new Object[0];
            }
            return tableDataFile.toArray();
        }

        /**
         * Set data (configuration data list)
         *
         */
        public void setElements(List<ConfigurationData> list) {
            // Takes the base's large files up to the spinner count as rows, then looks up each
            // configuration's file with the same full name key, and adds subtotal, others and
            // total rows per configuration. Given a subtotal of 3000 and a ROM size of 10000,
            // others is 7000 and total 10000; with a ROM size of 2000 the total becomes 3000 and
            // others 0.
            tableDataFile.clear();
            if (list.size() == 0) {
                return;
            }
            RowDataFile tmpMap = null;
            // Get file from base configuration data
            ConfigurationData base = list.get(0);
            // With the spinner at 10 and 25 large files in the base, only the first 10 in the
            // order getLargeSizeFiles returns become rows.
            int maxCount = spinnerTableFile.getSelection();
            for (FileSizeData d : base.getLargeSizeFiles()) {
                tmpMap = new RowDataFile();
                tmpMap.put(base.getConfigurationId(), d);
                tableDataFile.add(tmpMap);
                if (tableDataFile.size() >= maxCount) {
                    break;
                }
            }
            // File of each configuration
            long size = 0;
            HashMap<String, Long> totalDataEveryConfig = new HashMap<>();
            for (ConfigurationData configData : list) {
                size = 0;
                // Store file data to temporary map for fast search (key is full name key)
                tmpMap = new RowDataFile();
                for (FileSizeData d : configData.getLargeSizeFiles()) {
                    tmpMap.put(d.getFullNameKey(), d);
                }
                // Search files corresponding to files of base configuration and add them to table data
                for (RowDataFile td : tableDataFile) {
                    FileSizeData baseData = td.get(base.getConfigurationId());
                    FileSizeData fsd = tmpMap.get(baseData.getFullNameKey());
                    // A missing match is stored as null, which the label provider shows as an
                    // empty cell and which adds nothing to the subtotal.
                    td.put(configData.getConfigurationId(), fsd);
                    if (fsd != null) {
                        size += fsd.getSize();
                    }
                }
                totalDataEveryConfig.put(configData.getConfigurationId(), size);
            }
            // Without listed rows no summary rows are added, so the table stays empty.
            if (tableDataFile.size() == 0) {
                return;
            }
            // Build summary rows
            RowDataFile rowSubTotal = new RowDataFile();
            RowDataFile rowOthers = new RowDataFile();
            RowDataFile rowTotal = new RowDataFile();
            // The subtotal label names the number of listed rows, for example 10 when the spinner
            // allowed 10.
            String textSubTotal = String.format(LABEL_SUB_TOTAL, tableDataFile.size());
            for (ConfigurationData configData : list) {
                String key = configData.getConfigurationId();
                size = totalDataEveryConfig.get(key);
                // Others is never negative: when the listed files sum to more than the binary ROM
                // size, the total is raised to that sum.
                long totalSize = Math.max(configData.getBinaryRomSize(), size);
                rowSubTotal.put(key, new FileSizeData(textSubTotal, textSubTotal, size));
                rowOthers.put(key, new FileSizeData(LABEL_OTHERS, LABEL_OTHERS, totalSize
                        - size));
                rowTotal.put(key, new FileSizeData(LABEL_TOTAL, LABEL_TOTAL, totalSize));
            }
            tableDataFile.add(rowSubTotal);
            tableDataFile.add(rowOthers);
            tableDataFile.add(rowTotal);
        }
    }

    /**
     * Create labels of table of large files
     *
     */
    private class ViewerTableFileLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
        /**
         * Column 0 shows the file name and column 1 the base configuration; higher columns show
         * other configurations.
         */
        private static final int INDEX_COLUMN_NAME = 0;
        private static final int INDEX_COLUMN_BASE_CONFIG = 1;

        /**
         * Column index to configuration id, with 0 mapped to null for the name column; null until
         * setConfigurationIds first runs.
         */
        private Map<Integer, String> configIdMap;

        public ViewerTableFileLabelProvider() {
        }

        /**
         * For ids [B, A, C] the map becomes {0: null, 1: B, 2: A, 3: C}.
         */
        public void setConfigurationIds(List<String> configIdList) {
            configIdMap = new HashMap<>();
            configIdMap.put(0, null);
            for (int i = 0; i < configIdList.size(); i++) {
                configIdMap.put(i + 1, configIdList.get(i));
            }
        }

        @Override
        public String getColumnText(Object obj, int index) {
            if (configIdMap == null) {
                return null;
            }
            if (!(obj instanceof RowDataFile)) {
                return null;
            }
            RowDataFile map = (RowDataFile) obj;
            // An empty id list leaves no column 1 entry, and every cell stays blank.
            if (!configIdMap.containsKey(INDEX_COLUMN_BASE_CONFIG)) {
                return null;
            }

            FileSizeData baseData = map.get(configIdMap.get(INDEX_COLUMN_BASE_CONFIG));
            switch (index) {
            case INDEX_COLUMN_NAME:
                if (baseData != null) {
                    String text = baseData.getFileName();
                    // Drops everything up to the last forward slash: "src/app/main.c" shows as
                    // "main.c".
                    return text.replaceFirst(".+[\\/]", ""); //$NON-NLS-1$
                }
                break;
            case INDEX_COLUMN_BASE_CONFIG:
                if (baseData != null) {
                    // LabelProvider.getText turns the boxed long into its decimal string.
                    return getText(baseData.getSize());
                }
                break;
            default:
                String column = configIdMap.get(index);
                FileSizeData data = map.get(column);
                if (data != null) {
                    long size = data.getSize();
                    String text = getText(size);
                    if (baseData == null) {
                        return text;
                    }
                    long baseSize = baseData.getSize();
                    if (baseSize == 0) {
                        return text;
                    }
                    // The percentage is relative to the base row: size 600 against a base of 800
                    // gives 75.0, passed into the format; a base size of 0 shows the size alone.
                    double rate = (double) size / baseSize * 100;
                    return text + String.format(Messages.SmartOptimizerView_37, rate);
                }
                break;
            }
            return null;
        }

        @Override
        public Image getColumnImage(Object obj, int index) {
            return null;
        }

        @Override
        public Image getImage(Object obj) {
            // Same shared workbench element icon for every element.
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Color getBackground(Object element, int columnIndex) {
            // The name column stays uncolored; each configuration column takes its configuration's
            // color, summary rows included.
            if (configIdMap == null || columnIndex == INDEX_COLUMN_NAME) {
                return null;
            }
            String column = configIdMap.get(columnIndex);
            if (configIdColorIndexMap.containsKey(column)) {
                return ColorManager.getInstance().getColor(viewerTableFile.getTable().getDisplay(), configIdColorIndexMap.get(column));
            } else {
                return null;
            }
        }
    }

    /**
     * Update data of table of large functions
     */
    private void updateTableFunction(SmartOptimizerController controller) {
        // Same steps as updateTableFile, but for the large-function table.
        List<ConfigurationData> data = new ArrayList<>();
        List<String> configurationIds = getConfigurationDataAndIds(controller, data);

        ViewerTableFunctionContentProvider content = (ViewerTableFunctionContentProvider) viewerTableFunction.getContentProvider();
        content.setElements(data);

        // Build table header
        Table table = viewerTableFunction.getTable();
        for (TableColumn col : table.getColumns()) {
            col.dispose();
        }
        table.setHeaderVisible(true);
        {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(Messages.SmartOptimizerView_31);
            tableColumn.setWidth(250);
        }
        for (ConfigurationData cf : data) {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(cf.getConfigurationName());
            tableColumn.setWidth(100);
            tableColumn.setMoveable(true);
        }
        ViewerTableFunctionLabelProvider labelProvider = (ViewerTableFunctionLabelProvider) viewerTableFunction.getLabelProvider();
        labelProvider.setConfigurationIds(configurationIds);

        viewerTableFunction.setLabelProvider(labelProvider);
        viewerTableFunction.setContentProvider(content);
        viewerTableFunction.refresh();
        table.setSize((table.getColumnCount() + 1) * 100 + 50, SWT.DEFAULT);
        compositeDisplayPartContent.layout();
        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent
                .computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Row data for the large function table
     *
     */
    private class RowDataFunction extends HashMap<String, FunctionSizeData> {
        /**
         * One row of the function table: configuration id to that configuration's FunctionSizeData
         * for the function, or null when it has none.
         */
        private static final long serialVersionUID = 140844645054L;

        public RowDataFunction() {
        }
    }

    /**
     * Create data of table of large functions
     *
     */
    private class ViewerTableFunctionContentProvider implements IStructuredContentProvider {
        private List<RowDataFunction> tableDataFunction = new ArrayList<>();

        public ViewerTableFunctionContentProvider() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object parent) {
            if (tableDataFunction == null) {
                return new Object[0];
            }
            return tableDataFunction.toArray();
        }

        /**
         * Set data (configuration data list)
         *
         */
        public void setElements(List<ConfigurationData> list) {
            // Same algorithm as the file table: rows from the base's large functions up to the
            // spinner count, matched by full name key in every configuration, followed by
            // subtotal, others and total rows.
            tableDataFunction.clear();
            if (list.size() == 0) {
                return;
            }
            RowDataFunction tmpMap = null;
            // Get functions from base configuration data
            ConfigurationData base = list.get(0);
            int maxCount = spinnerTableFunction.getSelection();
            for (FunctionSizeData d : base.getLargeSizeFunctions()) {
                tmpMap = new RowDataFunction();
                tmpMap.put(base.getConfigurationId(), d);
                tableDataFunction.add(tmpMap);
                if (tableDataFunction.size() >= maxCount) {
                    break;
                }
            }
            // Function of each configuration
            long size = 0;
            HashMap<String, Long> totalDataEveryConfig = new HashMap<>();
            for (ConfigurationData configData : list) {
                size = 0;
                // Store function data to temporary map for fast search (key is full name key)
                tmpMap = new RowDataFunction();
                for (FunctionSizeData d : configData.getLargeSizeFunctions()) {
                    tmpMap.put(d.getFullNameKey(), d);
                }
                // Search functions corresponding to functions of base configuration and add them to table data
                for (RowDataFunction td : tableDataFunction) {
                    FunctionSizeData baseData = td.get(base.getConfigurationId());
                    // The row's base entry is used as the key for every configuration, so a
                    // function is matched only when its full name key is equal.
                    FunctionSizeData fsd = tmpMap.get(baseData.getFullNameKey());
                    td.put(configData.getConfigurationId(), fsd);
                    if (fsd != null) {
                        size = size + fsd.getSize();
                    }
                }
                totalDataEveryConfig.put(configData.getConfigurationId(), size);
            }
            if (tableDataFunction.size() == 0) {
                return;
            }
            // Build summary rows
            RowDataFunction rowSubTotal = new RowDataFunction();
            RowDataFunction rowOthers = new RowDataFunction();
            RowDataFunction rowTotal = new RowDataFunction();
            String textSubTotal = String.format(LABEL_SUB_TOTAL, tableDataFunction.size());
            for (ConfigurationData configData : list) {
                String key = configData.getConfigurationId();
                size = totalDataEveryConfig.get(key);
                // As in the file table, total is the larger of the binary ROM size and the
                // subtotal, so others never drops below zero.
                long totalSize = Math.max(configData.getBinaryRomSize(), size);
                rowSubTotal.put(key, new FunctionSizeData(textSubTotal, textSubTotal,
                        textSubTotal, size));
                rowOthers.put(key, new FunctionSizeData(LABEL_OTHERS, LABEL_OTHERS, LABEL_OTHERS,
                        totalSize - size));
                rowTotal.put(key, new FunctionSizeData(LABEL_TOTAL, LABEL_TOTAL, LABEL_TOTAL,
                        totalSize));
            }
            tableDataFunction.add(rowSubTotal);
            tableDataFunction.add(rowOthers);
            tableDataFunction.add(rowTotal);
        }
    }

    /**
     * Create labels of table of large functions
     *
     */
    private class ViewerTableFunctionLabelProvider extends LabelProvider implements
            ITableLabelProvider, ITableColorProvider {
        /**
         * Same column scheme as the file table; column 0 shows the function name as returned, with
         * no path stripping.
         */
        private static final int INDEX_COLUMN_NAME = 0;
        private static final int INDEX_COLUMN_BASE_CONFIG = 1;

        private Map<Integer, String> configIdMap;

        public ViewerTableFunctionLabelProvider() {
        }

        /**
         * Column i + 1 maps to entry i of the id list, with column 0 mapped to null.
         */
        public void setConfigurationIds(List<String> configIdList) {
            configIdMap = new HashMap<>();
            configIdMap.put(0, null);
            for (int i = 0; i < configIdList.size(); i++) {
                configIdMap.put(i + 1, configIdList.get(i));
            }
        }

        @Override
        public String getColumnText(Object obj, int index) {
            if (configIdMap == null) {
                return null;
            }
            if (!(obj instanceof RowDataFunction)) {
                return null;
            }
            RowDataFunction map = (RowDataFunction) obj;
            if (!configIdMap.containsKey(INDEX_COLUMN_BASE_CONFIG)) {
                return null;
            }

            FunctionSizeData baseData = map.get(configIdMap.get(INDEX_COLUMN_BASE_CONFIG));
            switch (index) {
            case INDEX_COLUMN_NAME:
                if (baseData != null) {
                    return baseData.getName();
                }
                break;
            case INDEX_COLUMN_BASE_CONFIG:
                if (baseData != null) {
                    return getText(baseData.getSize());
                }
                break;
            default:
                String column = configIdMap.get(index);
                FunctionSizeData data = map.get(column);
                if (data != null) {
                    long size = data.getSize();
                    String text = getText(size);
                    if (baseData == null) {
                        return text;
                    }
                    long baseSize = baseData.getSize();
                    if (baseSize == 0) {
                        return text;
                    }
                    // Percentage of the base function's size, left out when the base size is 0.
                    double rate = (double) size / baseSize * 100;
                    return text + String.format(Messages.SmartOptimizerView_37, rate);
                }
                break;
            }
            return null;
        }

        @Override
        public Image getColumnImage(Object obj, int index) {
            return null;
        }

        @Override
        public Image getImage(Object obj) {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Color getBackground(Object element, int columnIndex) {
            // Name column uncolored; each configuration column takes the color index of its
            // configuration.
            if ((configIdMap == null) || (columnIndex == INDEX_COLUMN_NAME)) {
                return null;
            }
            String column = configIdMap.get(columnIndex);
            if (configIdColorIndexMap.containsKey(column)) {
                return ColorManager.getInstance().getColor(viewerTableFunction.getTable().getDisplay(),
                        configIdColorIndexMap.get(column));
            } else {
                return null;
            }
        }
    }

    /**
     * Update data of table of function stack sizes
     */
    private void updateTableFunctionStack(SmartOptimizerController controller) {
        // Same steps as the other size tables, for the stack size table; the first column title
        // uses the same message as the function table.
        List<ConfigurationData> data = new ArrayList<>();
        List<String> configurationIds = getConfigurationDataAndIds(controller, data);

        ViewerTableFunctionStackContentProvider content = (ViewerTableFunctionStackContentProvider) viewerTableFunctionStack.getContentProvider();
        content.setElements(data);

        // Build table header
        Table table = viewerTableFunctionStack.getTable();
        for (TableColumn col : table.getColumns()) {
            col.dispose();
        }
        table.setHeaderVisible(true);
        {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(Messages.SmartOptimizerView_31);
            tableColumn.setWidth(250);
        }
        for (ConfigurationData cf : data) {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(cf.getConfigurationName());
            tableColumn.setWidth(100);
            tableColumn.setMoveable(true);
        }
        ViewerTableFunctionStackLabelProvider labelProvider = (ViewerTableFunctionStackLabelProvider) viewerTableFunctionStack.getLabelProvider();
        labelProvider.setConfigurationIds(configurationIds);

        viewerTableFunctionStack.setLabelProvider(labelProvider);
        viewerTableFunctionStack.setContentProvider(content);
        viewerTableFunctionStack.refresh();
        table.setSize((table.getColumnCount() + 1) * 100 + 50, SWT.DEFAULT);
        compositeDisplayPartContent.layout();
        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Row data for the stack size table
     *
     */
    private class RowDataFunctionStack extends HashMap<String, FunctionStackSizeData> {
        /**
         * One row of the stack table: configuration id to that configuration's
         * FunctionStackSizeData, or null when it has none.
         */
        private static final long serialVersionUID = 514506799806L;

        public RowDataFunctionStack() {
        }
    }

    /**
     * Create data of table of function stack sizes
     *
     */
    private class ViewerTableFunctionStackContentProvider implements IStructuredContentProvider {
        private List<RowDataFunctionStack> tableDataFunctionStack = new ArrayList<>();

        public ViewerTableFunctionStackContentProvider() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object parent) {
            if (tableDataFunctionStack == null) {
                return new Object[0];
            }
            return tableDataFunctionStack.toArray();
        }

        /**
         * Set data (configuration data list)
         *
         */
        public void setElements(List<ConfigurationData> list) {
            // Rows come from the base's large stack size functions up to the spinner count and are
            // matched by full name key; only a subtotal row is added, with no others or total row.
            tableDataFunctionStack.clear();
            if (list.size() == 0) {
                return;
            }
            RowDataFunctionStack tmpMap = null;
            // Obtain functions from base configuration data
            ConfigurationData base = list.get(0);
            int maxCount = spinnerTableFunctionStack.getSelection();
            for (FunctionStackSizeData d : base.getLargeStackSizeFunctions()) {
                tmpMap = new RowDataFunctionStack();
                tmpMap.put(base.getConfigurationId(), d);
                tableDataFunctionStack.add(tmpMap);
                if (tableDataFunctionStack.size() >= maxCount) {
                    break;
                }
            }
            // Stack of each configuration

            long size = 0;
            HashMap<String, Long> totalDataEveryConfig = new HashMap<>();
            for (ConfigurationData configData : list) {
                size = 0;
                // Store stack data to temporary map for fast search (key is full name key)
                tmpMap = new RowDataFunctionStack();
                for (FunctionStackSizeData d : configData.getLargeStackSizeFunctions()) {
                    tmpMap.put(d.getFullNameKey(), d);
                }
                // Search functions corresponding to functions of base configuration and add them to table data
                for (RowDataFunctionStack td : tableDataFunctionStack) {
                    FunctionStackSizeData baseData = td.get(base.getConfigurationId());
                    FunctionStackSizeData fsd = tmpMap.get(baseData.getFullNameKey());
                    td.put(configData.getConfigurationId(), fsd);
                    if (fsd != null) {
                        size = size + fsd.getSize();
                    }
                }
                totalDataEveryConfig.put(configData.getConfigurationId(), size);
            }
            if (tableDataFunctionStack.size() == 0) {
                return;
            }
            // Build summary rows
            RowDataFunctionStack rowSubTotal = new RowDataFunctionStack();
            // Subtotal row label formatted with the number of listed functions.
            String textSubTotal = String.format(LABEL_SUB_TOTAL, tableDataFunctionStack.size());
            for (ConfigurationData configData : list) {
                String key = configData.getConfigurationId();
                size = totalDataEveryConfig.get(key);
                rowSubTotal.put(key, new FunctionStackSizeData(textSubTotal, textSubTotal, size));
            }
            tableDataFunctionStack.add(rowSubTotal);
        }
    }

    /**
     * Create labels of table of function stack sizes
     *
     */
    private class ViewerTableFunctionStackLabelProvider extends LabelProvider implements
            ITableLabelProvider, ITableColorProvider {
        /**
         * Same column scheme as the other size tables.
         */
        private static final int INDEX_COLUMN_NAME = 0;
        private static final int INDEX_COLUMN_BASE_CONFIG = 1;

        private Map<Integer, String> configIdMap;

        public ViewerTableFunctionStackLabelProvider() {
        }

        /**
         * Maps column i + 1 to entry i and column 0 to null.
         */
        public void setConfigurationIds(List<String> configIdList) {
            configIdMap = new HashMap<>();
            configIdMap.put(0, null);
            for (int i = 0; i < configIdList.size(); i++) {
                configIdMap.put(i + 1, configIdList.get(i));
            }
        }

        @Override
        public String getColumnText(Object obj, int index) {
            if (configIdMap == null) {
                return null;
            }
            if (!(obj instanceof RowDataFunctionStack)) {
                return null;
            }
            RowDataFunctionStack map = (RowDataFunctionStack) obj;
            if (!configIdMap.containsKey(INDEX_COLUMN_BASE_CONFIG)) {
                return null;
            }

            FunctionStackSizeData baseData = map.get(configIdMap.get(INDEX_COLUMN_BASE_CONFIG));
            switch (index) {
            case INDEX_COLUMN_NAME:
                if (baseData != null) {
                    return baseData.getName();
                }
                break;
            case INDEX_COLUMN_BASE_CONFIG:
                if (baseData != null) {
                    return getText(baseData.getSize());
                }
                break;
            default:
                String column = configIdMap.get(index);
                FunctionStackSizeData data = map.get(column);
                if (data != null) {
                    long size = data.getSize();
                    String text = getText(size);
                    if (baseData == null) {
                        return text;
                    }
                    long baseSize = baseData.getSize();
                    if (baseSize == 0) {
                        return text;
                    }
                    // Percentage of the base function's stack size, left out when the base size is
                    // 0.
                    double rate = (double) size / baseSize * 100;
                    return text + String.format(Messages.SmartOptimizerView_37, rate);
                }
                break;
            }
            return null;
        }

        @Override
        public Image getColumnImage(Object obj, int index) {
            return null;
        }

        @Override
        public Image getImage(Object obj) {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Color getBackground(Object element, int columnIndex) {
            if (configIdMap != null) {
            }
            // Column 0 maps to a null id, and configIdColorIndexMap never holds a null key, so the
            // name column gets no color.
            String column = configIdMap.get(columnIndex);
            if (configIdColorIndexMap.containsKey(column)) {
                return ColorManager.getInstance().getColor(viewerTableFunctionStack.getTable().getDisplay(),
                        configIdColorIndexMap.get(column));
            } else {
                return null;
            }
        }
    }


    /**
     * Update data of time measurement table
     */
    private void updateTableTimeMeasurement(SmartOptimizerController controller) {
        // Same widths as the other tables (250 name column, 100 per configuration, 50 extra), held
        // in local variables here.
        int headerColumnWidth = 250;
        int dataColumnWidth = 100;
        int marginWidth = 50;

        List<ConfigurationData> data = new ArrayList<>();
        List<String> configurationIds = getConfigurationDataAndIds(controller, data);

        // The title is updated only when a controller is passed; spinner changes pass null and
        // leave the title as it was.
        if (controller != null) {
            ProjectData pData = controller.getCurrentData();
            // The base debug configuration name goes into the title only when the stored data
            // holds a non-empty one; otherwise an empty string fills the format.
            if(pData != null && pData.getBaseDebugConfig() != null
                    && !pData.getBaseDebugConfig().isEmpty())
            {
                lblTableTimeMeasurementTitle.setText(String.format(
                        Messages.SmartOptimizerView_TimeMeasurementResultLabel,
                        String.format(
                                Messages.SmartOptimizerView_DebugConfigNotify,
                                pData.getBaseDebugConfig())));
            }
            else
            {
                // If debug configuration doesn't exist, not display a debug configuration name.
                lblTableTimeMeasurementTitle.setText(
                        String.format(
                                Messages.SmartOptimizerView_TimeMeasurementResultLabel, ""));
            }
            // Packed so the label resizes to the new title text.
            lblTableTimeMeasurementTitle.pack();
        }

        ViewerTableTimeMeasurementContentProvider content = (ViewerTableTimeMeasurementContentProvider) viewerTableTimeMeasurementResult.getContentProvider();
        // Its content provider was created with this view and can read the row limit through
        // getMaxItemTableTimeMeasurement.
        content.setElements(data);

        // Build table header
        Table table = viewerTableTimeMeasurementResult.getTable();
        for (TableColumn col : table.getColumns()) {
            col.dispose();
        }
        table.setHeaderVisible(true);
        {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(Messages.SmartOptimizerView_31); // 31: for function
            tableColumn.setWidth(headerColumnWidth);
        }
        for (ConfigurationData cf : data) {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(cf.getConfigurationName());
            tableColumn.setWidth(dataColumnWidth);
            tableColumn.setMoveable(true);
        }
        ViewerTableTimeMeasurementLabelProvider labelProvider = (ViewerTableTimeMeasurementLabelProvider) viewerTableTimeMeasurementResult.getLabelProvider();
        labelProvider.setConfigurationIds(configurationIds);

        viewerTableTimeMeasurementResult.setLabelProvider(labelProvider);
        viewerTableTimeMeasurementResult.setContentProvider(content);
        viewerTableTimeMeasurementResult.refresh();
        // Same width formula as the other tables: three columns give (3 + 1) * 100 + 50 = 450
        // pixels.
        table.setSize((table.getColumnCount() + 1) * dataColumnWidth + marginWidth, SWT.DEFAULT);
        compositeDisplayPartContent.layout();
        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Update compiler/linker option table
     */
    private void updateTableOption(SmartOptimizerController controller) {
        // Builds a two-column table: a compiler heading row, one row per configuration, a linker
        // heading row and again one row per configuration, so two configurations give six rows.
        int COLUMN1_WIDTH = 160;
        int COLUMN2_WIDTH = 480;

        List<ConfigurationData> data = new ArrayList<>();
        // Only the data list is used; the returned ids are not needed because each row carries its
        // own ConfigurationData.
        getConfigurationDataAndIds(controller, data);

        // Build table header
        for (TableColumn col : tableOption.getColumns()) {
            col.dispose();
        }
        tableOption.setHeaderVisible(true);
        // The option column is at least 480 wide, or wider to line up with the file table: a file
        // table 550 wide gives 390, so 480 is used.
        int columnWidth = Math.max(viewerTableFile.getTable().getSize().x - COLUMN1_WIDTH,
                COLUMN2_WIDTH);
        {
            TableColumn tableColumn = new TableColumn(tableOption, SWT.LEFT);
            tableColumn.setText(Messages.SmartOptimizerView_36);
            tableColumn.setWidth(COLUMN1_WIDTH);
        }
        {
            TableColumn tableColumn = new TableColumn(tableOption, SWT.LEFT);
            tableColumn.setText(Messages.SmartOptimizerView_32);
            tableColumn.setWidth(columnWidth);
        }

        // Write command parameter
        TableItem tableItem;
        // Items from the previous update are removed before new rows are written.
        tableOption.deselectAll();
        tableOption.removeAll();
        tableOption.clearAll();
        // No data, for example without a base, leaves the table with headings only.
        if (data.size() > 0) {
            {
                tableItem = new TableItem(tableOption, SWT.LEFT);
                tableItem.setText(1, Messages.SmartOptimizerView_33);
                // Heading rows keep the default background so they stand apart from the colored
                // configuration rows.
                tableItem.setBackground(tableOption.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

                for (int i = 0; i < data.size(); i++) {
                    tableItem = new TableItem(tableOption, SWT.LEFT);
                    ConfigurationData cd = data.get(i);
                    String option = cd.getAllCompilerOptionText();
                    if (option == null || option.isEmpty()) {
                        // Empty or missing option text shows a fixed message in place of the
                        // options.
                        option = Messages.SmartOptimizerView_8;
                    } else {
                        // Removes -include="…" and -define=… options that end in a space:
                        // -include="a.h" -define=X=1 -O2 becomes -O2, while a final option without
                        // a trailing space stays.
                        option = option.replaceAll("-include=\".+?\" ", "");
                        option = option.replaceAll("-define=.+? ", "");
                    }
                    tableItem.setText(0, cd.getConfigurationName());
                    tableItem.setText(1, option);

                    String id = cd.getConfigurationId();
                    // Configuration rows take the color of their check box; an uncolored
                    // configuration keeps the default row background.
                    if (configIdColorIndexMap.containsKey(id)) {
                        Color c = ColorManager.getInstance().getColor(tableItem.getDisplay(), configIdColorIndexMap.get(id));
                        tableItem.setBackground(c);
                    }
                }
            }
            {
                tableItem = new TableItem(tableOption, SWT.LEFT);
                tableItem.setText(1, Messages.SmartOptimizerView_35);
                tableItem.setBackground(tableOption.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                for (int i = 0; i < data.size(); i++) {
                    tableItem = new TableItem(tableOption, SWT.LEFT);
                    ConfigurationData cd = data.get(i);
                    // Linker options are shown as returned, without the filtering applied to
                    // compiler options.
                    String option = cd.getAllLinkerOptionText();
                    if (option == null || option.isEmpty()) {
                        option = Messages.SmartOptimizerView_8;
                    }
                    tableItem.setText(0, cd.getConfigurationName());
                    tableItem.setText(1, option);
                    String id = cd.getConfigurationId();
                    if (configIdColorIndexMap.containsKey(id)) {
                        Color c = ColorManager.getInstance().getColor(tableItem.getDisplay(), configIdColorIndexMap.get(id));
                        tableItem.setBackground(c);
                    }
                }
            }
        }
        tableOption.setSize(SWT.DEFAULT, SWT.DEFAULT);
        compositeDisplayPartContent.layout();
        scrolledCompositeDisplayPartContent.setMinSize(compositeDisplayPartContent
                .computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Display a message
     * @param msg Message
     */
    private void showMessage(String msg) {
        // Shorthand that shows the message as information in black.
        showMessage(msg, ID_MESSAGE_INFORMATION);
    }

    /**
     * Display a message
     * @param msg Message
     * @param kind Information, warning, error
     */
    private void showMessage(String msg, int kind) {
        // The info background is set on the first call only, which happens before
        // createPartControl returns.
        if (!this.isChangedBackgroundColor) {
            this.lblUpperMessage.setBackground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            this.lblLowerMessage.setBackground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            this.isChangedBackgroundColor = true;
        }
        // A null message hides both labels and sets their height hints to 0, so the layout gives
        // them no space.
        if (msg == null) {
            lblUpperMessage.setVisible(false);
            lblLowerMessage.setVisible(false);
            gd_lblUpperMessage.heightHint = 0;
            gd_lblLowerMessage.heightHint = 0;
            compositeDisplayPart.layout();
        } else {
            switch(kind) {
            case ID_MESSAGE_WARNING:
                this.lblUpperMessage.setForeground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                this.lblLowerMessage.setForeground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                break;
            case ID_MESSAGE_ERROR:
                this.lblUpperMessage.setForeground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_RED));
                this.lblLowerMessage.setForeground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_RED));
                break;
            case ID_MESSAGE_INFORMATION:
            default:
                this.lblUpperMessage.setForeground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                this.lblLowerMessage.setForeground(this.lblUpperMessage.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                break;
            }
            lblUpperMessage.setText(msg);
            lblLowerMessage.setText(msg);
            lblUpperMessage.setVisible(true);
            lblLowerMessage.setVisible(true);
            // SWT.DEFAULT restores the labels' preferred height after they were collapsed.
            gd_lblUpperMessage.heightHint = SWT.DEFAULT;
            gd_lblLowerMessage.heightHint = SWT.DEFAULT;
            compositeDisplayPart.layout();
        }

    }

    /**
     * Set by the first showMessage call so the background is assigned once.
     */
    private boolean isChangedBackgroundColor = false;

    private CLabel lblTableTimeMeasurementTitle;

    /**
     * Spinner value from 10 to 100 that caps the rows of the time-measurement table.
     */
    public int getMaxItemTableTimeMeasurement() {
        return spinnerTableTimeMeasurement.getSelection();
    }

    /**
     * Returns the view's own map rather than a copy, so callers see each rebuild made by
     * updateCheckboxColor.
     */
    public HashMap<String, Integer> getColorMap() {
        return configIdColorIndexMap;
    }
}
