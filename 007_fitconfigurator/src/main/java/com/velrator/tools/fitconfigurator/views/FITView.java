/*
 * Provides the workbench view where a user picks a workspace project, chooses modules from a
 * package repository and generates code into that project. The constructor stores the most
 * recently built instance in a static field that getInstance returns, init loads the current
 * project's device and the package list, and createPartControl builds the widgets, restores
 * options from a workspace-level file and subscribes to selection, workspace, C project
 * description and conflict events. The generate action reads the selected-modules table held by
 * FilterComponent and compares it with the recorded list of generated modules to find uninstalls.
 * It then asks for confirmation in dialogs and drives FITGenerator, PinGenerator and the
 * build-support helpers. Per-project selections are written to a settings file under the project's
 * .settings folder whenever the view is dirty.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.common.selectionmanager.IResourceSelectionListener;
import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.logging.VelratorLoggingPlugin;
import com.velrator.logging.reporter.IVelratorDataReporter;
import com.velrator.tools.conflictschecker.model.ConflictsListener;
import com.velrator.tools.conflictschecker.model.IConflictsInfo;
import com.velrator.tools.conflictschecker.model.IConflictsListener;
import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.FITPartListener;
import com.velrator.tools.fitconfigurator.MessageCodes;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.controller.AddSectionRX;
import com.velrator.tools.fitconfigurator.controller.BuilderSupportRX;
import com.velrator.tools.fitconfigurator.controller.FITGenerator;
import com.velrator.tools.fitconfigurator.controller.GeneratorRX;
import com.velrator.tools.fitconfigurator.controller.MDFReader;
import com.velrator.tools.fitconfigurator.controller.PinGenerator;
import com.velrator.tools.fitconfigurator.database.LibInfo;
import com.velrator.tools.fitconfigurator.database.RefInfo;
import com.velrator.tools.fitconfigurator.database.SecInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;
import com.velrator.tools.fitconfigurator.settings.SelectedModule;
import com.velrator.tools.fitconfigurator.settings.SerializeData;
import com.velrator.tools.fitconfigurator.settings.SessionManager;
import com.velrator.tools.fitconfigurator.settings.SettingAccess;
import com.velrator.tools.fitconfigurator.utils.BundleUtils;
import com.velrator.tools.fitconfigurator.utils.MessageManager;
import com.velrator.tools.fitconfigurator.utils.PartNumberReader;
import com.velrator.tools.fitdownload.ui.extension.ISwComponentDownloadProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class FITView extends ViewPart implements IResourceSelectionListener,
		 IResourceChangeListener, ISaveablePart, IConflictsListener, ICProjectDescriptionListener {

	/**
	 * Chooses how deselected modules are removed. The int values match the numbers read back from
	 * the third line of the options file, and the generate action sets toTrash only for
	 * REMOVE_TO_TRASH_FOLDER_AND_EXCLUDE.
	 */
	public enum RemoveControl {
		REMOVE_FROM_FILE_SYSTEM(0), REMOVE_TO_TRASH_FOLDER_AND_EXCLUDE(1);
		
		private int value;
		
		private RemoveControl(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * With DO_NOTHING_IF_FOLDER_EXISTS, a selected module whose folder already exists in the
	 * project does not go through the install dialog; the int values match the first line of the
	 * options file.
	 */
	public enum OutputControl {
		DO_NOTHING_IF_FOLDER_EXISTS(0), MOVE_TO_TRASH_FOLDER_AND_EXCLUDE(1);
		
		private int value;
		
		private OutputControl(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * Its int values match the second line of the options file read by restoreOptionSetting.
	 */
	public enum DependencyControl {
		DO_NOT_ADD(0), ADD_NON_RECUR(1);
		
		private int value;
		
		private DependencyControl(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * Its int values match the fourth line of the options file; changing it through the options
	 * dialog refreshes the dependency error indicator.
	 */
	public enum DependencyCheck {
		DO_NOT_CHECK(0), IGNORE_IF_NEWER(1), STRICT_CHECK(2); 

		private int value;
		
		private DependencyCheck(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}	
	
	private final String EMPTY_STRING = ""; //$NON-NLS-1$
	private final String NEW_LINE = "\n"; //$NON-NLS-1$
	/**
	 * View ID whose selection getProjNameFromExplorer reads from the selection service, whichever
	 * part is active.
	 */
	private final String PROJ_SELECTION = "org.eclipse.ui.navigator.ProjectExplorer";
	/**
	 * Compared with the selection's toString() to treat a click on empty space in the explorer as
	 * no selection.
	 */
	private final String EMPTY_SELECTION = "<empty selection>";
	private final String PROJECT_EXTENSION = ".project"; //$NON-NLS-1$
	/**
	 * Projects with these names are never offered in the project combo.
	 */
	private final String ignoreProjects[] = {"RemoteSystemsTempFiles"}; //$NON-NLS-1$
	public final boolean isSupportPinSetting = true;
	public boolean isDeviceSupportPinSetting = true;

	public Composite composite;
	public Composite container;
	/**
	 * Static so that stop() and the conflict callback can reach it without an instance; its items
	 * come from getProjectList and its text is the current project name.
	 */
	public static Combo comboWkspcProjs;
	public MessageManager console;
	/**
	 * Empty string rather than null when no project was selected at init; doSave, getProjLocation
	 * and others test for both.
	 */
	public String curProjName;
	/**
	 * Set from BundleUtils.getFitModulePath at init and again by updateRepository after a
	 * download.
	 */
	public String repositoryLocation;
	public FilterComponent filterComponent;
	public PropertyComponent pGrid;
	
	public Color errColor;
	public Color warnColor;
	public Color normColor;
	public Image dependMismatchImg;
	public Image dependMissingImg;
	public Image conflictDependWarnImg;
	public Image conflictDependErrorImg;
	public Image conflictImg;
	public Image nonexistImg;

	/**
	 * Decoration images that checkProjectSupport puts on the project combo: a hint image when no
	 * project is chosen and an error image for an unsupported project.
	 */
	private Image imageNeedsSelection;
	private Image imageUnsupportedDevice;
	/**
	 * Indexes into filterComponent.packageDB of modules recorded as generated into the current
	 * project; compared with the selected table to find uninstalls and persisted through
	 * SettingAccess as name:version strings.
	 */
	private List<Integer> previousGeneratedModules;
	/**
	 * The library path map last shown by showInstallDialog; sectionMessage lists paths found here
	 * but missing from the new map as removed.
	 */
	private Map<String, ArrayList<String>> recentAddedLib = new HashMap<String, ArrayList<String>>();
	// set when no FIT module is available
	public boolean isNoFITModule = false;
	// enables uninstalling deselected modules on code generation
	public boolean enableUninstall = true;

	/**
	 * Set by settingChanged and cleared at the start of doSave; reported to the workbench through
	 * isDirty.
	 */
	private boolean isdirty = false;
	private IWorkspaceRoot wkspcRoot;
	private Action actionGenerateCode;
	private Action actionOptionSetting;
	private Action actionDownloadSetting;
	/**
	 * Read by the Runnables and static methods; set by the constructor and cleared by stop().
	 */
	private static FITView view;
	public String device;
	/**
	 * Only used to print how long the view took to load.
	 */
	private long startTick;
	private long endTick;
	public OutputControl outputControl;
	public DependencyControl dependencyControl;
	public RemoveControl removeControl;
	public DependencyCheck dependencyCheck;
	/**
	 * Static like the combo it decorates, so stop() can clear it.
	 */
	private static ControlDecoration comboDecoration;
	private SashForm sashForm;
	/**
	 * Tool name matched case-insensitively in getTool.
	 */
	private static final String COMMON = "Common";
	/**
	 * Substring looked for in option IDs by getOption, so any ID containing it matches.
	 */
	private static final String DEVICE_ID = "option.deviceName";
	/**
	 * Rebuilt on each conflict event for the current project; null until the first event arrives.
	 */
	private List<String> conflictPins;
	private List<String> conflictPers;
	/**
	 * Name and version joined with no separator, for example module mod with version 1.2 gives
	 * "mod1.2"; appended by checkInstalledModules and cleared only before an existing-folder
	 * install in the generate action.
	 */
	private List<String> modulesVerList = new ArrayList<String>();
	private final FITPartListener partListener = new FITPartListener();

	/**
	 * Registers for conflict and part events before any widget exists; the conflict callback
	 * therefore checks the view and combo for null before using them.
	 */
	public FITView() {
		view = this;
		console = new MessageManager();
		console.clearMessage();
		ConflictsListener.addListener(this);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
				.addPartListener(partListener);
	}

	/**
	 * Returns the last constructed view, or null after stop().
	 */
	public static FITView getInstance() {
		return view;
	}

	/**
	 * Static teardown that clears the widget references held here, in FilterComponent and in
	 * AvailableTableComponent. Code that checks them for null then treats the view as gone, and
	 * the view is detached from conflict notifications.
	 */
	public static void stop() {
		ConflictsListener.removeListener(view);
		view = null;
		comboWkspcProjs = null;
		FilterComponent.comboTgtBoard = null;
		FilterComponent.tableSelectedModules = null;
		AvailableTableComponent.tableViewer = null;
		comboDecoration = null;
	}

	/**
	 * Runs synchronously on the UI thread because it touches widgets. It clears isNoFITModule only
	 * when the reloaded database is non-empty and never sets it back to true.
	 */
	public void refreshPkgList() {
		if (null == view || null == view.filterComponent) {
			return;
		}
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				view.filterComponent.refreshPkgList();
				if (view.filterComponent.packageDB.size() > 0) {
					view.isNoFITModule = false;
				}
				view.controlVisibility();
			}
		});
	}
	
	/**
	 * Runs before createPartControl, so filterComponent and the package list already exist when
	 * the widgets are built.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		startTick = System.currentTimeMillis();

		initCurrentProjectDetails();
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent) {

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.velrator.tools.fitconfigurator.FITConfiguratorHelp"); //$NON-NLS-1$

		// Defaults come first so that an options file with a missing, empty or unknown value on
		// any line leaves that setting at its default.
		outputControl = OutputControl.DO_NOTHING_IF_FOLDER_EXISTS; 
		dependencyControl = DependencyControl.ADD_NON_RECUR;
		removeControl = RemoveControl.REMOVE_TO_TRASH_FOLDER_AND_EXCLUDE;
		dependencyCheck = DependencyCheck.STRICT_CHECK;

		//read option setting from file
		File ftmp = new File(getOptionsFilename());
		if(ftmp.exists())
			restoreOptionSetting();

		errColor = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
		warnColor = parent.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA);
		normColor = parent.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		//get images
		conflictImg = ResourceManager.getPluginImageDescriptor("com.velrator.tools.fitconfigurator", "icons/conflicts.png").createImage();
		dependMismatchImg = ResourceManager.getPluginImageDescriptor("com.velrator.tools.fitconfigurator", "icons/dependency_mismatch.png").createImage();
		dependMissingImg = ResourceManager.getPluginImageDescriptor("com.velrator.tools.fitconfigurator", "icons/dependency_missing.png").createImage();
		conflictDependWarnImg = ResourceManager.getPluginImageDescriptor("com.velrator.tools.fitconfigurator", "icons/conflict_dependency.png").createImage();
		conflictDependErrorImg = ResourceManager.getPluginImageDescriptor("com.velrator.tools.fitconfigurator", "icons/conflict_dependency2.png").createImage();
		nonexistImg = ResourceManager.getPluginImageDescriptor("com.velrator.tools.fitconfigurator", "icons/delete.gif").createImage();
		// Reuses the standard field-assist images instead of creating new ones, so nothing here
		// needs disposing.
		imageNeedsSelection = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage();
		imageUnsupportedDevice = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();

		parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		parent.setLayout(new GridLayout(1, false));

		// add sash to split property table and target setting
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setSashWidth(3);
		GridData gd_sashForm = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		sashForm.setLayoutData(gd_sashForm);

		// create scrollbar
		ScrolledComposite scrolledComposite = new ScrolledComposite(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// create main composite
		composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout glcomposite = new GridLayout(1, false);
		glcomposite.verticalSpacing = 0;
		glcomposite.marginHeight = 0;
		composite.setLayout(glcomposite);

		// create project combo
		Composite composite1 = new Composite(composite, SWT.NONE);
		GridData gdcomposite1 = new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 2);
		composite1.setLayoutData(gdcomposite1);
		GridLayout glcomposite1 = new GridLayout(2, false);
		glcomposite1.horizontalSpacing = 10;
		composite1.setLayout(glcomposite1);

		Label label = new Label(composite1, SWT.NONE);
		label.setText(Messages.FITView_1);

		comboWkspcProjs = new Combo(composite1, SWT.READ_ONLY);
		GridData gd_comboWkspcProjs = new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1);
		gd_comboWkspcProjs.widthHint = 150;
		comboWkspcProjs.setLayoutData(gd_comboWkspcProjs);
		comboWkspcProjs.setItems(new String[] {});
		// Created before initComboWorkspaces attaches its listener, because that listener ends in
		// checkProjectSupport, which writes to this decoration.
		comboDecoration = new ControlDecoration(comboWkspcProjs, SWT.LEFT | SWT.TOP);
		initComboWorkspaces();

		// add separator
		Label label_1 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label_1 = new GridData(SWT.FILL, SWT.FILL, true, false, 1,
				1);
		label_1.setLayoutData(gd_label_1);

		container = new Composite(composite, SWT.NONE);
		container.setBackground(SWTResourceManager
				.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));
		container.setLayout(new GridLayout(1, false));

		// filterComponent was built and loaded in init. initGeneratedModuleList falls back to the
		// rows of FilterComponent.tableSelectedModules when no list is saved.
		filterComponent.createFilterComboBoxes(container);
		initGeneratedModuleList();
		pGrid = new PropertyComponent(this);
		pGrid.createPropertyGrid(sashForm);

		// Gives the module area three quarters of the width and the property grid one quarter;
		// setPinSettingVisible switches between this and a collapsed grid.
		sashForm.setWeights(new int[] { 3, 1 });

		DetailsComponent.createDetailsField(container);

		scrolledComposite.setContent(composite);
		// Minimum size is computed after every child is added, so scroll bars appear once the view
		// is smaller than the full content.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		filterComponent.filterTable();
		// The only place isNoFITModule becomes true; updatePresentation then stops before any
		// device refresh.
		if (filterComponent.packageDB.size() <= 0) {
			isNoFITModule = true;
		}

		// Actions must exist before controlVisibility, which enables the download action.
		makeActions();
		contributeToActionBars();

		controlVisibility();
		checkProjectSupport();

		// Installed after all widgets are built, because the recursion only reaches children that
		// exist at this point.
		installMouseWheelScrollRecursively(scrolledComposite);
		SelectedResourceManager.getInstance().addResourceListener(this);
		// POST_CHANGE delivers one delta per workspace change, which resourceChanged scans for
		// opened, closed, added or removed projects.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		// LOADED and ABOUT_TO_APPLY events both route to handleEvent, which reacts only for the
		// current project.
		CoreModel.getDefault().addCProjectDescriptionListener(this,
				CProjectDescriptionEvent.LOADED | CProjectDescriptionEvent.ABOUT_TO_APPLY);

		endTick = System.currentTimeMillis();
		System.err.print("FIT loading: " + String.valueOf(endTick - startTick) + "ms\n");
	}

	/**
	 * Adds the wheel handler to the scrolled composite's parent, then to the composite and its
	 * descendants. A wheel turn over most widgets then scrolls the whole view.
	 */
	private void installMouseWheelScrollRecursively(
			ScrolledComposite scrollable) {
		final MouseWheelListener scroller = createMouseWheelScroller(scrollable);
		if (scrollable.getParent() != null) {
			scrollable.getParent().addMouseWheelListener(scroller);
		}
		installMouseWheelScrollRecursively(scroller, scrollable);
	}

	/**
	 * Moves the origin by five pixels per wheel count; with origin.y 100 and a count of 3, the new
	 * y is 100 - 15 = 85.
	 */
	private MouseWheelListener createMouseWheelScroller(
			final ScrolledComposite scrollable) {
		return new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				Point currentScroll = scrollable.getOrigin();
				scrollable
						.setOrigin(currentScroll.x, currentScroll.y - e.count
								* 5);
			}
		};
	}

	private void installMouseWheelScrollRecursively(
			MouseWheelListener scroller, Control c) {
		c.addMouseWheelListener(scroller);
		// Tables and trees, and everything inside them, are skipped so they keep scrolling their
		// own rows.
		if (c instanceof Composite) {
			Composite comp = (Composite) c;
			for (Control child : comp.getChildren()) {

				// Table and Tree components are excluded
				if (!((child instanceof Table) || (child instanceof Tree)))
					installMouseWheelScrollRecursively(scroller, child);
			}
		}
	}
	
	public void setFocus() {
		// DetailsComponent.details is static and must already exist; createPartControl creates it
		// through createDetailsField.
		DetailsComponent.details.setFocus();
	}

	/**
	 * Removes the listeners added in createPartControl and the part listener added in the
	 * constructor; the conflicts listener is removed by stop() instead.
	 */
	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		CoreModel.getDefault().removeCProjectDescriptionListener(this);
		SelectedResourceManager.getInstance().removeResourceListener(this);
		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		super.dispose();
	}

	/**
	 * Builds the three actions. Generate code handles uninstall, install, library paths and
	 * sections in one pass, options opens the settings dialog, and download fetches modules for
	 * the current device.
	 */
	private void makeActions() {
		actionGenerateCode = new Action() {
			public void run() {
				// allowGenCode stops on no project, on any conflict icon and on an unavailable
				// module, each with a console message.
				if (allowGenCode()) {
					// save project details before generating code
					if(isDirty())
						doSave();
					// Returns PinGenerator.analysePinFunctions for the package indexes of the
					// selected rows; the counters it leaves in PinGenerator are read again further
					// down.
					boolean hasPinFunc = checkPinset();
					IProject project = getCurProjHandle();
					BuilderSupportRX builderSupport = new BuilderSupportRX();
					boolean toTrash = false;
					boolean isUninstalled = false;
					boolean isSelectedEmpty = false;

					if(removeControl == RemoveControl.REMOVE_TO_TRASH_FOLDER_AND_EXCLUDE)
						toTrash = true;
					//check selected modules
					if(FilterComponent.tableSelectedModules.getItemCount() == 0)
						isSelectedEmpty = true;
					//check uninstall module
					List<Integer> uninstalledModules = getUninstallModuleList();
					// Uninstall is needed when a recorded module is no longer selected, or when
					// the r_pincfg folder exists but no pin function is in use now.
					if((uninstalledModules != null && uninstalledModules.size() > 0)
						|| (pinsetFolderExists() && !hasPinFunc)
					)
					{
						isUninstalled = true;
					}

					FITGenerator.getInstance().resetTimeStamp();
					Boolean isCCRX = false;
					// Check if current project is using CCRX toolchain
					isCCRX = FITGenerator.getInstance().isCCRXToolchain(
							project);
					
					//Uninstall actions
					if(isUninstalled && enableUninstall)
					{
						Map<String, ArrayList<String>> libPathToRemoveList = null;
						// Collects every library of every module being uninstalled, with family,
						// series and group taken from the filter combos. The final true argument
						// asks getToAddLibPaths for the paths to remove. The map stays null when
						// no library is found or when isCCRX is false.
						if (isCCRX) {
							ArrayList<LibInfo> libToRemoveList = new ArrayList<LibInfo>();
							libPathToRemoveList = new HashMap<String, ArrayList<String>>();
							for (Integer module : uninstalledModules) {
								RefInfo moduleInfo = filterComponent.packageDB
										.getPackageInfo(module);
								for (LibInfo lib : moduleInfo.libs) {
									lib.setCurrSetting(
											filterComponent.pcomboFamily.getText(),
											filterComponent.pcomboSeries.getText(),
											filterComponent.pcomboGroup.getText());

									libToRemoveList.add(lib);
								}
							}
							if(libToRemoveList.size() > 0)
								libPathToRemoveList = builderSupport
										.getToAddLibPaths(project, libToRemoveList, true);
							else
								libPathToRemoveList = null;
						}

						Boolean needsUninstallPinFunc = false;
						needsUninstallPinFunc = !hasPinFunc && PinGenerator.getInstance().pinsetFolderExists(project);

						// Nothing is uninstalled unless the dialog is confirmed; on confirmation
						// the modules leave the recorded list as well.
						if(showUninstallDialog(uninstalledModules, needsUninstallPinFunc, libPathToRemoveList))
						{
							FITGenerator.getInstance().uninstall(project, uninstalledModules, toTrash, isSelectedEmpty);
							PinGenerator.getInstance().uninstall(project, toTrash);
							updateGeneratedModuleList(uninstalledModules, true);
						}
					}

					// With an empty selection the action ends here. The error is shown only when
					// nothing was uninstalled or uninstall is disabled, so a pure uninstall run
					// ends without it.
					if(isSelectedEmpty)//If selected module's list count = 0, don't need to generate code
					{
						if(!isUninstalled || !enableUninstall)
						{
							console.sendMessage(MessageCodes.ERROR_MODULE_NOT_SELECTED, true);
						}
						return;
					}
					else
					{
						//update hasPinSetFunc
						hasPinFunc = PinGenerator.getInstance().pinFunctionCountType2 != 0 ||
								PinGenerator.getInstance().pinFunctionCountType1 != 0;
					}

					//check if any generated module
					List<String> installedModules = checkInstalledModules();
					List<Integer> addedModuleIndex = new ArrayList<Integer>();
					List<Integer> selectedModuleIndex = new ArrayList<Integer>();

					// Splits the selected rows. A module whose folder exists under
					// DO_NOTHING_IF_FOLDER_EXISTS goes to selectedModuleIndex only when its name
					// and version are not in modulesVerList. Every other row goes to
					// addedModuleIndex. Rows not found in the package database (-1) are skipped.
					for (int i = 0; i < FilterComponent.tableSelectedModules
							.getItemCount(); i++) {
						TableItem item = FilterComponent.tableSelectedModules
								.getItem(i);
						int index = filterComponent.packageDB.getPackageIndex(
								item.getText(0), item.getText(1));
						if (index != -1) {
							if(installedModules.contains(item.getText(0)) && outputControl == OutputControl.DO_NOTHING_IF_FOLDER_EXISTS)
							{
								if(!modulesVerList.contains(item.getText(0) + item.getText(1)))
									selectedModuleIndex.add(index);
							}
							else
								addedModuleIndex.add(index);
						}
					}

					// These modules are installed without a dialog, with toTrash false, and before
					// the install dialog below.
					if(!selectedModuleIndex.isEmpty())
					{
						modulesVerList.clear();
						FITGenerator.getInstance().install(project,
								selectedModuleIndex,
								FilterComponent.comboTgtBoard.getText(),
								filterComponent.pcomboGroup.getText(),
								false);
					}

					// No new module and no pin function leaves nothing to show or install, so no
					// dialog opens.
					if (addedModuleIndex.isEmpty() && !hasPinFunc) {
						return;
					}

					Map<String, ArrayList<String>> libPathToAddList = null;
					ArrayList<LibInfo> libToAddList = null;
					ArrayList<String> warningInfoList = null;
					if (isCCRX) {
						libToAddList = new ArrayList<LibInfo>();
						libPathToAddList = new HashMap<String, ArrayList<String>>();
						warningInfoList = new ArrayList<String>();
						// Gathers libraries of the modules being added; the final false argument
						// asks getToAddLibPaths for paths to add. The lists fall back to null when
						// there are no libraries, which hides the library part of the dialog and
						// skips addLibPaths.
						for (int i=0; i<addedModuleIndex.size(); i++) {
							RefInfo moduleInfo = filterComponent.packageDB
									.getPackageInfo(addedModuleIndex.get(i));
							for (LibInfo lib : moduleInfo.libs) {
								lib.setCurrSetting(
										filterComponent.pcomboFamily.getText(),
										filterComponent.pcomboSeries.getText(),
										filterComponent.pcomboGroup.getText());

								libToAddList.add(lib);
							}

							for(String warning : moduleInfo.warnings)
								warningInfoList.add(warning);
						}
						if(libToAddList.size() > 0)
							libPathToAddList = builderSupport.getToAddLibPaths(project,
									libToAddList, false);
						else
						{
							libToAddList = null;
							libPathToAddList = null;
						}
					}

					// Add sections for CCRX projects
					AddSectionRX sectionSupport = new AddSectionRX(project);
					List<SecInfo> listSecInfo = sectionSupport.getSection();
					IManagedBuildInfo buildinfo = ManagedBuildManager
							.getBuildInfo(project);
					IConfiguration[] configs = buildinfo
							.getManagedProject()
							.getConfigurations();
					boolean sectionResult = true;

					if (isCCRX) {
						for (IConfiguration config : configs)// For each configuration
						{
							boolean sectionResult1 = sectionSupport.addSections(listSecInfo, config);
							sectionResult &= sectionResult1;
						}
					}
					// Build info is saved whether or not sections were added, and before the
					// install dialog, so declining the dialog leaves these build settings as
					// saved.
					ManagedBuildManager.saveBuildInfo(project, true);

					if (showInstallDialog(addedModuleIndex, hasPinFunc,
							libPathToAddList,
							sectionSupport.getChangedSectionList(),
							!sectionResult)) {
						// A true result offers a fix and runs initFITProject only if it is
						// accepted; a false result with a message only shows it as a warning.
						GeneratorRX.ResultMessage res = FITGenerator.getInstance().checkFITSettings(project);
						if (res.result) {
							if (showFixTCDialog(res.resultMessage, false)) {
						    	FITGenerator.getInstance().initFITProject(project);
							}
						} else if (!res.resultMessage.isEmpty()) {
							showFixTCDialog(res.resultMessage, true);
						}

						FITGenerator.getInstance().install(project,
								addedModuleIndex,
								FilterComponent.comboTgtBoard.getText(),
								filterComponent.pcomboGroup.getText(),
								toTrash);
						if(hasPinFunc) {
							PinGenerator.getInstance().install(project, device);
						}

						// addLibPaths receives the library list, not the path map that was only
						// shown in the dialog.
						if(isCCRX && libToAddList != null)
							builderSupport.addLibPaths(project, libToAddList);

						// Recording the added modules lets a later run find them as uninstall
						// candidates once they are deselected.
						updateGeneratedModuleList(addedModuleIndex, false);

						// collect modules
						collectFitInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(curProjName), addedModuleIndex);
					}
				}
			}
		};

		ActionContributionItem addContactItm = new ActionContributionItem(
				actionGenerateCode);
		addContactItm
				.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		actionGenerateCode.setText(Messages.FITView_2);
		actionGenerateCode.setToolTipText(Messages.FITView_3);
		actionGenerateCode
				.setImageDescriptor(ResourceManager
						.getPluginImageDescriptor(
								"com.velrator.tools.fitconfigurator", "icons/Icons_GenerateCode.ico")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		actionOptionSetting = new Action() {
			public void run() {
				// The dialog receives the view and may change its option fields; the dependency
				// indicator is refreshed only when dependencyCheck differs afterwards.
				DependencyCheck preDependencyCheck = dependencyCheck;
				OptionsDialog optDlg = new OptionsDialog(container.getShell(),
						view);
				optDlg.open();

				// update Dependency Check indicator
				if (preDependencyCheck != dependencyCheck)
					filterComponent.updateDepErrIndicator();
			}
		};
		actionOptionSetting.setText(Messages.FITView_4); 
		actionOptionSetting.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(
						"com.velrator.tools.fitconfigurator", "icons/configure.gif")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		actionDownloadSetting = new Action() {
			public void run() {
				// Downloading needs a selected project, because openDownloadDialog uses the device
				// read from it.
				if (comboWkspcProjs.getItemCount() == 0 || comboWkspcProjs.getText().equals("")) { //$NON-NLS-1$
					MessageBox mbox = new MessageBox(container.getShell(),
							SWT.ICON_WARNING);
					mbox.setText(Messages.FIT_Download_Warning_Title01);
					mbox.setMessage(Messages.FIT_Download_Warning_Message01);
					mbox.open();
				} else {
					openDownloadDialog();
				}
			}
		};
		actionDownloadSetting.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor(
						"com.velrator.tools.fitconfigurator", "icons/download.png"));
		actionDownloadSetting.setText(Messages.FilterComponent_7);
	}

	/**
	 * Initialize the toolbar.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
		fillLocalPullDown(bars.getMenuManager());
	}

	/**
	 * Toolbar order is options, download, then generate. Mode 0 is the default mode, where an item
	 * with an image shows no text, while the generate item forces its text to show.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		ActionContributionItem action = new ActionContributionItem(
				actionGenerateCode);
		action.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		ActionContributionItem actionDownload = new ActionContributionItem(
				actionDownloadSetting);
		actionDownload.setMode(0);
		ActionContributionItem actionPreferences = new ActionContributionItem(
				actionOptionSetting);
		actionPreferences.setMode(0);

		manager.add(actionPreferences);
		manager.add(new Separator());
		manager.add(actionDownload);
		manager.add(new Separator());
		manager.add(action);
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionOptionSetting);
		manager.add(new Separator());
		manager.add(actionDownloadSetting);
	}

	/**
	 * Returns the open projects minus ignored names, sorted alphabetically. For example, open
	 * projects "b", "a" and RemoteSystemsTempFiles give {"a", "b"}. Before init sets wkspcRoot it
	 * returns an empty array.
	 */
	private String[] getProjectList() {
		List<String> projects = new ArrayList<String>();
		if (wkspcRoot == null) {
			return new String[0];
		}

		IProject[] projs = wkspcRoot.getProjects();
		for (int i = 0; i < projs.length; i++) {
			if (projs[i].isOpen()) {
				boolean ignore = false;
				for (int k = 0; k < ignoreProjects.length; k++) {
					if (projs[i].getName().equals(ignoreProjects[k])) {
						ignore = true;
						break;
					}
				}
				if (ignore)
					continue;
				projects.add(projs[i].getName());
			}
		}

		String[] sortedPrj = new String[projects.size()];
		sortedPrj = projects.toArray(sortedPrj);
		Arrays.sort(sortedPrj);

		return sortedPrj;
	}

	/**
	 * Keeps the previous selection when that name is still listed, otherwise clears it;
	 * curProjName follows the combo text, so closing or deleting the current project turns it into
	 * "".
	 */
	private void updateComboWorkspaces() {
		if (comboWkspcProjs == null)
			return;
		String preSelected = comboWkspcProjs.getText();
		comboWkspcProjs.removeAll();
		comboWkspcProjs.setItems(getProjectList());
		int index = comboWkspcProjs.indexOf(preSelected);
		if (index == -1) {
			comboWkspcProjs.setText(""); //$NON-NLS-1$
		}else {
			comboWkspcProjs.select(index);
		}
		curProjName = comboWkspcProjs.getText();
	}

	private void initComboWorkspaces() {
		updateComboWorkspaces();
		// A project selected in the explorer overrides the combo's previous text when the view
		// opens.
		if (getProjNameFromExplorer() != null) {
			curProjName = getProjNameFromExplorer();
			comboWkspcProjs.setText(curProjName);
		}

		comboWkspcProjs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Saving before curProjName changes writes pending edits to the previous project's
				// settings file, not the new one.
				if(isDirty())
					doSave();
				String preProjName = curProjName;
				curProjName = comboWkspcProjs.getText();

				// when project is changed, reset filter option
				if ((preProjName != null && !preProjName.equals(curProjName))
						|| (preProjName == null && curProjName != null)) {
					console.clearMessage();

					String curDevice = getDeviceName(curProjName);

					// Pin database and filter combos are reloaded only when the new project's
					// device differs; switching between projects for the same device keeps them.
					if ((curDevice != null) && (!curDevice.equals(device))) {
						device = curDevice;
						// update combo-box content when project changed
						filterComponent.updateFilterComboboxOnProjectChanged(curDevice);

						MDFReader.initializePinDatabase(device);
					}
					// clear selected modules table
					filterComponent.initSelectedTable();
					initGeneratedModuleList();

					if(null != pGrid) {
						pGrid.clear();
					}
					checkProjectSupport();
					controlVisibility();
				}
			}
		});
	}

	public void resourceSelectionChanged(IResource selected, String device) {

	}

	/**
	 * The visitor returns false below the root, so only top-level project deltas are examined.
	 * Opening or closing (CHANGED with the OPEN flag), an open add and a removal each count. A
	 * one-element array is used because the anonymous visitor can only capture final locals.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		final boolean[] projectChanges = new boolean[1];
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					if (resource.getType() == IResource.ROOT) {
						return true;
					} else if (resource.getType() == IResource.PROJECT) {
						if ((delta.getKind() == IResourceDelta.CHANGED
								&& (delta.getFlags() & IResourceDelta.OPEN) != 0)
								|| (delta.getKind() == IResourceDelta.ADDED && (delta
										.getFlags() & IResourceDelta.OPEN) != 0)) {
							projectChanges[0] = true;
						} else if (delta.getKind() == IResourceDelta.REMOVED) {
							projectChanges[0] = true;
						}
					}
					return false;
				}
			});
		} catch (CoreException e) {
			Activator.logException(e);
		}
		if (projectChanges[0]) {
			updatePresentation();
		}
	}

	/**
	 * Fires for description loads and applies of any project; only the one shown in the combo
	 * refreshes the view.
	 */
	@Override
	public void handleEvent(CProjectDescriptionEvent event) {
		if (event.getProject().getName().equals(curProjName)) {
			updatePresentation();
		}
	}

	private void updatePresentation() {
		// Posted to the UI thread without waiting, since workspace and description events are not
		// guaranteed to arrive on it.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (null == comboWkspcProjs) {
					return;
				}
				updateComboWorkspaces();

				// Once no module is available, the device refresh below is skipped entirely.
				if (isNoFITModule) {
					return;
				}

				if (comboWkspcProjs.getText() == null || comboWkspcProjs.getText().equals("")) { //$NON-NLS-1$
					checkProjectSupport();
					controlVisibility();
					return;
				}

				String oldDevice = device;
				String curDevice = getDeviceName(curProjName);

				// Unlike the combo listener, this path does not clear the selected table; it only
				// reloads device-dependent data when the device changed.
				if ((curDevice != null) && (!curDevice.equals(oldDevice))) {
					device = curDevice;

					MDFReader.initializePinDatabase(device);
					checkProjectSupport();
					filterComponent.updateFilterComboboxOnProjectChanged(curDevice);
				}
			}
		});
	}

	// Returns the selection resource or null.
	private IResource getSelectionResource(ISelection sel) {
		Object element;
		if (!(sel instanceof IStructuredSelection)) {
			return null;
		}
		IStructuredSelection ss = (IStructuredSelection) sel;
		element = ss.getFirstElement();
		if (element instanceof IResource) {
			return (IResource) element;
		} else if (!(element instanceof IAdaptable)) {
			return null;
		}
		Object adapter = ((IAdaptable) element).getAdapter(IResource.class);
		return (IResource) adapter;
	}

	/**
	 * Returns the enclosing project's name for a selected file or folder, or null when the
	 * explorer has no usable selection.
	 */
	public String getProjNameFromExplorer() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		ISelection selection = window.getSelectionService().getSelection(
				PROJ_SELECTION);

		if (selection == null) {
			return null;
		}

		// To solve if cursor is on an empty space in Project Explorer
		String selectStr = selection.toString();

		if (selectStr.equals(EMPTY_SELECTION)) {
			return null;
		}

		IResource resource = getSelectionResource(selection);
		if (resource == null) {
			return null;
		}

		IProject proj = resource.getProject();
		return proj.getName();
	}

	/**
	 * Returns "" when no project is named, before init sets wkspcRoot, or when the project has no
	 * location, for example because it does not exist.
	 */
	public String getProjLocation() {
		String curProjLocation = EMPTY_STRING;

		if ((curProjName != null) && (!curProjName.isEmpty())) {

			if (wkspcRoot != null) {
				IProject proj = wkspcRoot.getProject(curProjName);
				IPath path = proj.getLocation();

			    if(path != null)
			    curProjLocation = path.toOSString();
			}
		}
		return curProjLocation;
	}

	/**
	 * Download stays enabled at all times; filter controls are enabled only with a project chosen
	 * and a non-empty package database.
	 */
	private void controlVisibility() {
		actionDownloadSetting.setEnabled(true);
		if (comboWkspcProjs.getItemCount() == 0 || comboWkspcProjs.getText().equals("") 
				|| view.filterComponent.packageDB.size() <= 0) {
			filterComponent.controlEnablement(false);
		} else {
			filterComponent.controlEnablement(true);
		}
	}

	/**
	 * Sets wkspcRoot, which getProjectList needs, reads the device only when a project is
	 * selected, and creates filterComponent before createPartControl uses it.
	 */
	private void initCurrentProjectDetails() {
		wkspcRoot = ResourcesPlugin.getWorkspace().getRoot();
		curProjName = getProjNameFromExplorer();

		if (curProjName == null)
			curProjName = EMPTY_STRING;
		else {
			device = getDeviceName(curProjName);

			MDFReader.initializePinDatabase(device);
		}

		repositoryLocation = BundleUtils.getFitModulePath();

		// load package list from repository
		filterComponent = new FilterComponent(this);
		filterComponent.loadPkgList(repositoryLocation);
	}

	/**
	 * Dirty is cleared before the early returns, so with no project the view stops being dirty
	 * without writing anything.
	 */
	private void doSave() {
		String filePath;

		// Mark as not dirty
		setDirty(false);

		// Save the project settings
		if ((curProjName != null) && (!curProjName.isEmpty())) {
			filePath = getSerializeFilename();
		} else {
			return;
		}

		if(filePath.equals("")) return; //$NON-NLS-1$

		SerializeData newData = new SerializeData();
		newData.selectedModules = new ArrayList<SelectedModule>();

		// Fill out new settings
		TableItem row;
		SelectedModule selectedModule;
		for (int i = 0; i < FilterComponent.tableSelectedModules.getItemCount(); i++) {
			row = FilterComponent.tableSelectedModules.getItem(i);

			selectedModule = new SelectedModule();
			selectedModule.name = row.getText(0);
			selectedModule.version = row.getText(1);

			// A module missing from the package database is saved with name and version only.
			RefInfo info = filterComponent.packageDB.getPackageInfo(selectedModule.name, selectedModule.version);
			if(info != null && info.mdfInfo != null){
				selectedModule.moduleInfo = (ModuleInfo) info.mdfInfo.getData();
			}

			newData.selectedModules.add(selectedModule);
		}

		SessionManager current = SessionManager.getInstance();

		// Load and update the settings for existing project
		SerializeData oldData = current.load(filePath);
		// An existing file keeps its fitProject flag and installed list; a new file starts with
		// fitProject true and the modules whose folders exist now.
		if (oldData != null) {
			newData.fitProject = oldData.fitProject;
			newData.installedModules = oldData.installedModules;
		}
		else {
			newData.fitProject = true;
			newData.installedModules = checkInstalledModules();
		}

		// Write new information to the file
		if (current.save(newData, filePath)) {
			console.sendMessage(MessageCodes.MESSAGE_PROJECT_SAVE_SUCCESS, false);
		} else {
			console.sendMessage(MessageCodes.MESSAGE_PROJECT_SAVE_FAILED, true);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		doSave();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return isdirty;
	}

	/**
	 * Firing PROP_DIRTY lets the workbench refresh the dirty marker and its save prompts.
	 */
	protected void setDirty(boolean isdirty) {
		this.isdirty = isdirty;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Together with isDirty, makes the workbench offer to save on close whenever there are unsaved
	 * edits.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		return true;
	}

	/**
	 * Works in two passes per row. First it strips earlier conflict marks, turning the combined
	 * icons back into plain dependency icons. Then it marks rows whose name is listed: no icon
	 * becomes the conflict icon, mismatch becomes conflict-warning and missing becomes
	 * conflict-error. Other icons are left as they are, and rows match by name only, whatever
	 * their version.
	 */
	public void updateConflictOnView(List<String> conflictModudes) {
		Image noneImg = null;

		for (int i = 0; i < FilterComponent.tableSelectedModules
				.getItemCount(); i++) {
			TableItem row = FilterComponent.tableSelectedModules.getItem(i);
			String moduleName = row.getText(0);
			Image curImg = row.getImage();

			// clear previous checking result
			if (curImg != null) {
				if(curImg.equals(conflictImg))
				{
					row.setImage(noneImg);
				}
				else
				{
					if(curImg.equals(conflictDependWarnImg))
					{
						row.setImage(dependMismatchImg);
					}
					else if(curImg.equals(conflictDependErrorImg))
					{
						row.setImage(dependMissingImg);
					}
				}
			}

			curImg = row.getImage();

			if (conflictModudes.contains(moduleName)) {
				if(curImg == null)
					row.setImage(conflictImg);
				else
				{
					if(curImg == dependMismatchImg)
						row.setImage(conflictDependWarnImg);
					else if(curImg == dependMissingImg)
						row.setImage(conflictDependErrorImg);
				}
			}
		}
	}

	private boolean allowGenCode() {
		if (comboWkspcProjs.getText().equals("")) { //$NON-NLS-1$
			console.sendMessage(MessageCodes.ERROR_PROJECT_NOT_SELECTED, true);
			return false;
		}

		// Rows are checked in table order and the first blocking icon ends the check with its own
		// message.
		for (int i = 0; i < FilterComponent.tableSelectedModules
				.getItemCount(); i++) {
			TableItem row = FilterComponent.tableSelectedModules.getItem(i);
			Image img = row.getImage();
			if (img != null) {
				if (img.equals(conflictImg) || img.equals(conflictDependWarnImg)
						|| img.equals(conflictDependErrorImg)) {
					console.sendMessage(MessageCodes.ERROR_MODULE_HAS_CONFLICTS, true);
					return false;
				}

				if (img.equals(nonexistImg)) {
					console.sendMessage(MessageCodes.ERROR_MODULE_UNAVAILABLE, true);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A module counts as installed when a folder with its name exists at the project root. For
	 * selected folders mod and lib the message is "mod, lib\n". The found modules are also added
	 * to the recorded list and to modulesVerList.
	 */
	private List<String> checkInstalledModules() {
		boolean exist = false;
		String message = ""; //$NON-NLS-1$
		List<String> modulesList = new ArrayList<String>();
		List<Integer> modulesIndex = new ArrayList<Integer>();
		
		for (int i = 0; i < FilterComponent.tableSelectedModules
				.getItemCount(); i++) {
			TableItem item = FilterComponent.tableSelectedModules
					.getItem(i);
			String moduleName = item.getText(0);
			String version = item.getText(1);
			File ftmp = new File (getProjLocation() + "/" + moduleName);
			if (ftmp.exists()) {
				if (exist)
                    message += ", ";

                exist = true;
                message += moduleName;
                modulesList.add(moduleName);
                modulesVerList.add(moduleName + version);

                int index = filterComponent.packageDB.getPackageIndex(moduleName, version);
                if (index >= 0)
                	modulesIndex.add(index);
			}
		}
		message += "\n";
		if (exist) {
			console.sendMessage(MessageCodes.MESSAGE_MODULES_INSTALLED, message, false);
			// Update the module list
			updateGeneratedModuleList(modulesIndex, false);
		}
		
		return modulesList;
	}

	/**
	 * Get serialize file name
	 * @return Serialize filename
	 */
	protected String getSerializeFilename() {
		String projectLocation = getProjLocation();
		if (projectLocation != null && !projectLocation.equals("")) { //$NON-NLS-1$
			projectLocation += "/.settings/fitsettings.xml"; //$NON-NLS-1$
		}
		return projectLocation;
	}

	/**
	 * Fixed file name at the workspace location, shared by createPartControl's existence check and
	 * restoreOptionSetting.
	 */
	protected String getOptionsFilename() {
		IWorkspaceRoot wkspc = ResourcesPlugin.getWorkspace().getRoot();
		IPath loc = wkspc.getLocation();

		return loc.toOSString() + "/fitopt.xml"; //$NON-NLS-1$
	}

	/**
	 * Reads the value of the first option whose ID contains option.deviceName, from the tool named
	 * Common in the first configuration. Any failure, such as no C description, no configuration
	 * or a missing tool making getOption throw, is logged and gives null. It also refreshes
	 * wkspcRoot.
	 */
	protected String getDeviceName(String projectName) {
		String device = null;

		// Get the project
		wkspcRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = wkspcRoot.getProject(projectName);

		// Get the tool from CDToolChain
		ICProjectDescription cprojDesc;
		try {
			cprojDesc = CoreModel.getDefault().getProjectDescription(project,
					true);
			ICConfigurationDescription[] configDescs = cprojDesc
					.getConfigurations();

			// Only use the first
			ITool compilerTool = getTool(project, configDescs[0], COMMON);

			IOption deviceOption = getOption(compilerTool, DEVICE_ID);
			if (deviceOption != null) {
				device = deviceOption.getValue().toString();
			}
		} catch (Exception e) {
			// Log and ignore any problems
			Activator.log("Problem when getting device info");
		}

		return device;
	}

	/**
	 * Returns the first option whose ID contains optionID, or null when none does.
	 */
	private IOption getOption(ITool tool, String optionID) {
		IOption retOption = null;

		for (IOption option : tool.getOptions()) {
			if (option != null && option.getId().contains(optionID)) {
				retOption = option;
				break;
			}
		}

		return retOption;
	}

	/**
	 * Searches the filtered tools of the managed configuration matching the given configuration ID
	 * and returns the first whose name equals toolID ignoring case, or null.
	 */
	private ITool getTool(IProject project,
			ICConfigurationDescription configuration, String toolID) {
		ITool retTool = null;

		// Get tool by name
		IManagedBuildInfo buildinfo = ManagedBuildManager
				.getBuildInfo(project);
		IConfiguration configDataTemp = buildinfo.getManagedProject()
				.getConfiguration(configuration.getId());
		ITool[] tools = configDataTemp.getFilteredTools();

		for (ITool tool : tools) {
			if (null != tool && toolID.equalsIgnoreCase(tool.getName())) {
				retTool = tool;
				break;
			}
		}

		return retTool;
	}

	/**
	 * Reads four plain text lines, each a number, in the order output, dependency add, remove and
	 * dependency check. For example, "1", "0", "0", "2" give MOVE_TO_TRASH_FOLDER_AND_EXCLUDE,
	 * DO_NOT_ADD, REMOVE_FROM_FILE_SYSTEM and STRICT_CHECK. A missing line or unknown number keeps
	 * the default set before the call.
	 */
	private void restoreOptionSetting() {
		int index = 0;
		String line;
		String fileName = getOptionsFilename();
		FileReader fReader;
		try {
			fReader = new FileReader(fileName);
			BufferedReader bufReader = new BufferedReader(fReader);
			line = bufReader.readLine();	
			if (line != null && !line.isEmpty()) {
				index = Integer.parseInt(line);			
				switch (index) {		
				case 0:
					outputControl = OutputControl.DO_NOTHING_IF_FOLDER_EXISTS;
					break;
				case 1:
					outputControl = OutputControl.MOVE_TO_TRASH_FOLDER_AND_EXCLUDE;
					break;
				default:
					break;
				}			
			}
			
			line = bufReader.readLine();	
			if (line != null && !line.isEmpty()) {
				index = Integer.parseInt(line);			
				switch (index) {		
				case 0:
					dependencyControl = DependencyControl.DO_NOT_ADD;
					break;
				case 1:
					dependencyControl = DependencyControl.ADD_NON_RECUR;
					break;
				default:
					break;
				}			
			}

			line = bufReader.readLine();	
			if (line != null && !line.isEmpty()) {
				index = Integer.parseInt(line);			
				switch (index) {		
				case 0:
					removeControl = RemoveControl.REMOVE_FROM_FILE_SYSTEM;
					break;
				case 1:
					removeControl = RemoveControl.REMOVE_TO_TRASH_FOLDER_AND_EXCLUDE;
					break;
				default:
					break;
				}			
			}
			
			line = bufReader.readLine();	
			if (line != null && !line.isEmpty()) {
				index = Integer.parseInt(line);			
				switch (index) {		
				case 0:
					dependencyCheck = DependencyCheck.DO_NOT_CHECK;
					break;
				case 1:
					dependencyCheck = DependencyCheck.IGNORE_IF_NEWER;
					break;
				case 2:
					dependencyCheck = DependencyCheck.STRICT_CHECK;
					break;
				default:
					break;
				}			
			}
				
			bufReader.close();
			fReader.close();
		} catch (IOException ex) {
			Activator.logException(ex);
		}
	}
	
	/**
	 * Checks in order: no project shows the selection hint, a project with its own .scfg file
	 * shows unsupported, an unparsed device shows unsupported, and otherwise the decoration is
	 * hidden.
	 */
	private void checkProjectSupport() {
		if (comboWkspcProjs.getItemCount() == 0 || comboWkspcProjs.getText().equals("")) { //$NON-NLS-1$
			comboDecoration.setDescriptionText(Messages.FITView_5);
			comboDecoration.setImage(imageNeedsSelection);
			comboDecoration.show();
		} else if (isSCProject()) {
			comboDecoration.setDescriptionText(Messages.FITView_9);
			comboDecoration.setImage(imageUnsupportedDevice);
			comboDecoration.show();
		} else if (!isSupportedDevice(device)) {
			comboDecoration.setDescriptionText(Messages.FITView_6);
			comboDecoration.setImage(imageUnsupportedDevice);
			comboDecoration.show();
		} else {
			comboDecoration.hide();
		}
	}

	private boolean isSCProject() {
		IProject project = getCurProjHandle();
		if (project != null) {
			// Looks for a file at the project root named after the project; project "demo" is
			// checked for "demo.scfg".
			return project.exists(new Path(project.getName() + ".scfg")); //$NON-NLS-1$
		}
		return false;
	}

	public void setPinSettingVisible(boolean show) {
		if (show) {
			// A weight of 0 collapses the property grid while keeping it in the sash.
			sashForm.setWeights(new int[] { 3, 1 });
		} else {
			sashForm.setWeights(new int[] { 3, 0 });
		}
	}

	/**
	 * The device counts as supported only when PartNumberReader finds non-empty family, series and
	 * group parts.
	 */
	protected Boolean isSupportedDevice(String partNumber) {
		if (PartNumberReader.getFamily(partNumber).equals("") //$NON-NLS-1$
			|| PartNumberReader.getSeries(partNumber).equals("") //$NON-NLS-1$
			|| PartNumberReader.getGroup(partNumber).equals("") //$NON-NLS-1$
		)
		{
			return false;
		}

		return true;
	}

	/**
	 * Builds the confirmation text. Each module appears as "name (vversion)", for example "mod
	 * (v1.10)". Include paths are listed once each with backslashes turned into slashes. r_config
	 * is added when type 1 pin functions exist and r_pincfg for type 2, then sections and library
	 * paths follow. section must not be null. The dialog's answer is returned.
	 */
	private boolean showInstallDialog(List<Integer> addedModuleIndex,
			boolean hasPinSetFunc, Map<String, ArrayList<String>> addedLibPathList,
			Map<String, String> section, boolean needsManualSections) {			
		String pageTitle = Messages.Generator_1;
		String mainMessage = Messages.Generator_2;
		String subMessage = Messages.Generator_3;
		String incdir = ""; //$NON-NLS-1$
		List<String> includedList = new ArrayList<String>();

		// Get on the installing module list
		for (int i=0; i<addedModuleIndex.size(); i++) {
			int index = addedModuleIndex.get(i);
			RefInfo info = filterComponent.packageDB.getPackageInfo(index);
		    mainMessage += String.format("%s (v%s)\n", info.name, info.version); //$NON-NLS-1$
		}

		// Add information of include path
		mainMessage += "\n" + Messages.Generator_4; //$NON-NLS-1$
		for (int i=0; i<addedModuleIndex.size(); i++) {
			int index = addedModuleIndex.get(i);
			RefInfo info = filterComponent.packageDB.getPackageInfo(index);

			// write include path
			for (int j=0; j<info.incdirs.size(); j++) {
				incdir = info.incdirs.get(j);

				if((incdir == null) || incdir.isEmpty())
				{
					continue;
				}
				incdir = incdir.replace('\\', '/');
				if (!includedList.contains(incdir)) {
					mainMessage += "/${ProjName}" + "/" + incdir + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					includedList.add(incdir);
				}
			}
		}
		// If pin settings function are in use, include the needed folders
		if (hasPinSetFunc) {
			if (PinGenerator.getInstance().pinFunctionCountType1 != 0) {
				incdir = "r_config"; //$NON-NLS-1$
				if(!includedList.contains(incdir)) {
					mainMessage += "/${ProjName}" + "/" + incdir + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					includedList.add(incdir);
				}
			}

			if (PinGenerator.getInstance().pinFunctionCountType2 != 0) {
				incdir = "r_pincfg"; //$NON-NLS-1$

				if(!includedList.contains(incdir)) {
					mainMessage += "/${ProjName}" + "/" + incdir + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					includedList.add(incdir);
				}
			}
		}
		if (!section.isEmpty()) {		
			StringBuilder bld = new StringBuilder();
			bld.append("\n"); //$NON-NLS-1$
			if(!needsManualSections)
				bld.append(Messages.Generator_5); 
			else
				bld.append(Messages.Generator_6);
			
			for (Map.Entry<String, String> entry : section.entrySet()) {
			    bld.append("/"); //$NON-NLS-1$
			    bld.append(entry.getKey());
			    bld.append("\t\t"); //$NON-NLS-1$
			    // An address without the prefix gets one, so "1000" is shown as "0x1000".
			    if(!entry.getValue().startsWith("0x")) //$NON-NLS-1$
			    	bld.append("0x"); //$NON-NLS-1$
			    bld.append(entry.getValue());
			    bld.append("\n"); //$NON-NLS-1$
			}
			mainMessage += bld.toString();
		}

		// sectionMessage compares against the previous map, so recentAddedLib is replaced only
		// after every entry has been rendered.
		if (addedLibPathList != null) {
			for (Map.Entry<String, ArrayList<String>> entry : addedLibPathList.entrySet()) {
				mainMessage += sectionMessage(entry);
			}
			recentAddedLib = addedLibPathList;
		}

		// open dialog
		return MessageDialog.displayDialog(view.container.getShell(), pageTitle, 
				mainMessage, subMessage, SWT.ICON_INFORMATION);
	}

	/**
	 * For one key, lists paths that were in the previous map but are absent from the new list as
	 * removed, then the new list as added; a header appears only when either list is non-empty.
	 * The workspace_loc wrapper is stripped: "\"${workspace_loc:/proj/lib}\"" becomes
	 * "/proj/lib}\"" and then "/proj/lib".
	 */
	private String sectionMessage(Map.Entry<String, ArrayList<String>> entry) {
		StringBuilder bld = new StringBuilder();
    	ArrayList<String> tmpList = new ArrayList<String>();
    	String workspaceLoc = "\"${workspace_loc:/"; //$NON-NLS-1$
    	String tmp;

    	if(!recentAddedLib.isEmpty()){
        	ArrayList<String> tmpList2 =  recentAddedLib.get(entry.getKey());
        	if (tmpList2 != null) {
	            for (String value : tmpList2) {
	           	    if(!entry.getValue().contains(value))
	           	    {
	           	    	tmpList.add(value);
	           	    }
	           	}
        	}
    	}

	   	if(!entry.getValue().isEmpty() || !tmpList.isEmpty()){
	   	   bld.append(String.format(Messages.FITView_0, entry.getKey()));

	   	   if(!tmpList.isEmpty())
	   	   {
	   	   	bld.append(Messages.FITView_8);
			bld.append("\n"); //$NON-NLS-1$
	   	   	for (String removedLibPath : tmpList) {
	   	   		tmp = removedLibPath + "\n"; //$NON-NLS-1$
	       	   	tmp = tmp.replace(workspaceLoc, "/"); //$NON-NLS-1$
	       	   	tmp = tmp.replace("}\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
		   	    bld.append(tmp);
	   	 	}
	   	   }

	   	   if(!entry.getValue().isEmpty())
	   	   {
	   	   	bld.append(Messages.FITView_11);
			bld.append("\n"); //$NON-NLS-1$
	   	   	for (String addedLibPath : entry.getValue()) {
	   	   		tmp = addedLibPath + "\n"; //$NON-NLS-1$
	       	   	tmp = tmp.replace(workspaceLoc, "/"); //$NON-NLS-1$
	       	   	tmp = tmp.replace("}\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
		   	    bld.append(tmp);
	   	 	}
	   	   }
	   	}

		return bld.toString();
	}
	
	/**
	 * Same layout as showInstallDialog for removal. Only r_pincfg is listed for pins, and the
	 * library header for a key appears only when it has paths.
	 */
	private boolean showUninstallDialog(List<Integer> uninstallModules, boolean showPinSetUninstall, 
			Map<String, ArrayList<String>> removedLibPathList) {
		String pageTitle = Messages.FITView_14;
		String mainMessage = Messages.FITView_15;
		String subMessage = Messages.FITView_16;
		String incdir = ""; //$NON-NLS-1$
		List<String> includedList = new ArrayList<String>();
		
		for (int i=0; i<uninstallModules.size(); i++) {
			int index = uninstallModules.get(i);
			RefInfo info = filterComponent.packageDB.getPackageInfo(index);
		    mainMessage += String.format("%s (v%s)\n", info.name, info.version); //$NON-NLS-1$
		}
		
		// Add information of include path
		mainMessage += "\n" + Messages.FITView_19; //$NON-NLS-1$
		for (int i=0; i<uninstallModules.size(); i++) {
			int index = uninstallModules.get(i);
			RefInfo info = filterComponent.packageDB.getPackageInfo(index);
		
			// write include path
			for (int j=0; j<info.incdirs.size(); j++) {
				incdir = info.incdirs.get(j);
			
				if((incdir == null) || incdir.isEmpty())
				{
					continue;
				}
				incdir = incdir.replace('\\', '/');
				if (!includedList.contains(incdir)) {
					mainMessage += "/${ProjName}" + "/" + incdir + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					includedList.add(incdir);
				}
			}
		}
		if(showPinSetUninstall)
		{
			incdir = "r_pincfg"; //$NON-NLS-1$

			if(!includedList.contains(incdir))
			{
				mainMessage += "/${ProjName}" + "/" + incdir + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				includedList.add(incdir);
			}
		}
		if (removedLibPathList != null) {	
			for(Map.Entry<String, ArrayList<String>> entry : removedLibPathList.entrySet())
			{
				if(entry.getValue().size() > 0)
					mainMessage += String.format(Messages.FITView_0, entry.getKey());
				
				for (String removedLibPath : entry.getValue()) {
					String tmp = removedLibPath + "\n"; //$NON-NLS-1$
					tmp = tmp.replace("\"${workspace_loc:/", "/"); //$NON-NLS-1$ //$NON-NLS-2$
					tmp = tmp.replace("}\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
				   	mainMessage += tmp;
				 }
			}
		}

		// open dialog
		return MessageDialog.displayDialog(view.container.getShell(), pageTitle, 
				mainMessage, subMessage, SWT.ICON_INFORMATION);
	}

	/**
	 * isWarning selects the sub-message; callers ignore the return value in the warning case.
	 */
	private boolean showFixTCDialog(String messageContent, boolean isWarning) {
		String pageTitle = Messages.FITView_20;
		String mainMessage = Messages.FITView_21;
		mainMessage += messageContent;
		String subMessage;
		if (isWarning) 
			subMessage = Messages.Generator_3;
		else 
			subMessage = Messages.FITView_22;

		// open dialog
		return MessageDialog.displayDialog(view.container.getShell(), pageTitle, 
				mainMessage, subMessage, SWT.ICON_INFORMATION);
	}

	/**
	 * Loads the .project file at the project's location and returns the project named inside it,
	 * so the handle follows the stored name. On failure it logs and returns null.
	 */
	private IProject getCurProjHandle() {
		IProject project = null;

		String eclipseProjDescFile = view.getProjLocation() + "/" + PROJECT_EXTENSION;
		try{
			// Get description of eclipse project
			IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(eclipseProjDescFile));

			// Get eclipse project by name
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
		}
		catch (CoreException err) {
			Activator.logException(err);
			err.printStackTrace();
		}

		return project;
	}

	/**
	 * Any setting change marks the view dirty and asks the filter component to recompute
	 * conflicts.
	 */
	public void settingChanged() {
		setDirty(true);

		// update and show conflicts result
		filterComponent.updateConflicts();
	}

	/**
	 * Rebuilds the recorded list for curProjName. Saved entries are "name:version", so "mod:1.20"
	 * looks up name mod and version 1.20. With no saved list, the rows of the selected table are
	 * taken instead, and names missing from the package database are skipped either way.
	 */
	private void initGeneratedModuleList() {
		if (previousGeneratedModules == null)
			previousGeneratedModules = new ArrayList<Integer>();
		else
			previousGeneratedModules.clear();

		List<String> modules = SettingAccess.getInstalledModules(curProjName);
		if (modules == null || modules.size() <= 0) {
			// no saved module list: use the selected modules
			for (int i = 0; i < FilterComponent.tableSelectedModules
					.getItemCount(); i++) {
				TableItem item = FilterComponent.tableSelectedModules
						.getItem(i);
				int index = filterComponent.packageDB.getPackageIndex(item
						.getText(0), item.getText(1));
				if (index >= 0)
					previousGeneratedModules.add(index);
			}
		}
		else
		{
			for (int k = 0; k < modules.size(); k++) {
				String[] module = modules.get(k).split(":");
				int index = filterComponent.packageDB.getPackageIndex(module[0], module[1]);
				if (index >= 0)
					previousGeneratedModules.add(index);
			}
		}
	}

	/**
	 * Adds or removes each index, then writes the whole list back as name:version strings,
	 * dropping indexes the database no longer knows.
	 */
	private void updateGeneratedModuleList(List<Integer> modules, boolean toRemove)
	{
		for (int i=0; i<modules.size(); i++)
		{
			if (previousGeneratedModules.contains(modules.get(i)))
			{
				if (toRemove)
				{
					// modules.get(i) is an Integer, so List.remove(Object) is chosen and removes
					// the value, not the element at that position.
					previousGeneratedModules.remove(modules.get(i));
				}
			}
			else
			{
				if (!toRemove)
				{
					previousGeneratedModules.add(modules.get(i));
				}
			}
		}

		List<String> newModules = new ArrayList<String>();
		for (int i=0; i<previousGeneratedModules.size(); i++)
		{
			RefInfo info = filterComponent.packageDB.getPackageInfo(previousGeneratedModules.get(i));
			if (info != null)
			newModules.add(info.name + ":" + info.version);
		}

		SettingAccess.setInstalledModules(curProjName, newModules);
	}

	/**
	 * Reports one name:version entry per added module; without the logging plugin or its reporter
	 * nothing is reported.
	 */
	private void collectFitInfo(IProject curProj, List<Integer> addedModuleIndex) {
		if (curProj == null || addedModuleIndex == null) return;

		List<String> modules = new ArrayList<String>();
		for (int i = 0 ; i < addedModuleIndex.size() ; i++) {
			RefInfo info = filterComponent.packageDB.getPackageInfo(addedModuleIndex.get(i));
			modules.add(info.name + ":" + info.version);
		}

		if(VelratorLoggingPlugin.getDefault() != null) {
			IVelratorDataReporter dataReporter = VelratorLoggingPlugin.getDefault().getVelratorDataReporter();
			if(dataReporter == null) return;

			for (String data : modules) {
				dataReporter.setUserSettings("com.velrator.tools.fitconfigurator",
								IVelratorDataReporter.AgreementType.ImproveTool,
								curProj,
								"Proj",
								"FIT",
								"Name", data);
			}		
		}
	}

	/**
	 * A recorded module absent from the selected table, matched by both name and version, becomes
	 * an uninstall candidate if its folder exists or one of its include directories is exactly
	 * "src". Otherwise it is dropped from the record and the change is persisted. For example,
	 * recorded mod 1.0 with mod 1.1 selected makes 1.0 a candidate when the folder mod exists.
	 */
	private List<Integer> getUninstallModuleList()
	{
		List<Integer> uninstalledModules = new ArrayList<Integer>();
		for(int k = 0; k < previousGeneratedModules.size(); k++)
		{
			boolean found = false;
			int index = previousGeneratedModules.get(k);
			RefInfo info = filterComponent.packageDB.getPackageInfo(index);
			if(info != null)
			{
				String moduleName = info.name;
				for(int i = 0; i < FilterComponent.tableSelectedModules.getItemCount(); i++)
				{
					TableItem item = FilterComponent.tableSelectedModules.getItem(i);
					if(moduleName.equals(item.getText(0)) && info.version.equals(item.getText(1)))
					{
						found = true;
						break;
					}
				}
				if(!found)
				{
					File ftmp = new File (getProjLocation() + "/" + moduleName);
					if(ftmp.exists())
						uninstalledModules.add(index);
					else // module folder does not exist: check its include directories
					{
						List<String> includes = info.incdirs;
						for(int j = 0; j < includes.size() ; j++)
						{
							if(includes.get(j).equals("src"))
							{
								uninstalledModules.add(index);
								found = true;
								break;
							}
						}
						if(!found)
						{
							List<Integer> list = new ArrayList<Integer>();
							list.add(index);
							updateGeneratedModuleList(list, true);
							// The record shifted down by one, so slot k now holds the next module.
							k--;
						}
					}

				}
			}
		}
		return uninstalledModules;
	}

    /**
     * Checks the r_pincfg folder at the project root; with no project location the path becomes
     * "/r_pincfg".
     */
    private boolean pinsetFolderExists() {
    	String projLocation = getProjLocation();
	    File ftmp = new File (projLocation + "/" + "r_pincfg");
	    if(ftmp.exists())
	    	return true;
	    return false;
	}

	@Override
	public void conflictsOccured(final List<IConflictsInfo> conflicts, final String projectName) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (null == view) {
					return;
				}

				if (comboWkspcProjs == null || comboWkspcProjs.getText() == null) {
					return;
				}

				if (!comboWkspcProjs.getText().equals("")) {
					if (comboWkspcProjs.getText().equals(projectName)) {
						List<String> conflictModules = new ArrayList<String>();
						conflictPins = new ArrayList<String>();
						conflictPers = new ArrayList<String>();

						for (int k = 0; k < conflicts.size(); k++) {
							conflictModules.add(conflicts.get(k).getConflictsModuleA());
							conflictModules.add(conflicts.get(k).getConflictsModuleB());

							if (conflicts.get(k).getConflictsType().equals(IConflictsInfo.ConflictsType.PIN))
								conflictPins.add(conflicts.get(k).getConflictsPinResource());
							else
								conflictPers.add(conflicts.get(k).getConflictsPerResource());
						}

						view.updateConflictOnView(conflictModules);
						if(null != pGrid) {
							pGrid.refresh();
						}
					}
				}
			}
		});
	}

	/**
	 * Null until the first conflict event for the current project.
	 */
	public List<String> getConflictPins() {
		return conflictPins;
	}

	public List<String> getConflictPers() {
		return conflictPers;
	}

	/**
	 * Collects the package indexes of selected rows found in the database and lets PinGenerator
	 * analyse them, which also updates its pin function counters.
	 */
	private boolean checkPinset() {
		List<Integer> addedPinIndex = new ArrayList<Integer>();
		for (int i = 0; i < FilterComponent.tableSelectedModules
				.getItemCount(); i++) {
			TableItem item = FilterComponent.tableSelectedModules
					.getItem(i);
			int index = filterComponent.packageDB.getPackageIndex(item
					.getText(0), item.getText(1));
			if (index != -1)
				addedPinIndex.add(index);
		}
		return PinGenerator.getInstance().analysePinFunctions(addedPinIndex);
	}

	// handle download module actions
	public void updateRepository() {
		repositoryLocation = BundleUtils.getFitModulePath();
	}
	
	/**
	 * Passes the first eight characters of the device, so device must hold at least eight
	 * characters or substring throws. Extensions are tried in registry order. One that fails to
	 * instantiate is logged and skipped, and the first that instantiates is used whatever it
	 * returns. A true result reloads the repository and package list.
	 */
	public void openDownloadDialog() {
		String deviceShortname = device.substring(0,8);
		
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.velrator.tools.fitdownload.ui.download");
		
		for (IConfigurationElement element : elements) {
			try {
				ISwComponentDownloadProvider provider = (ISwComponentDownloadProvider) element.createExecutableExtension("class");
				
				if (provider.downloadFITModule(deviceShortname)) {
					updateRepository();
					refreshPkgList();
				}
			} catch (CoreException e) {
				Activator.logException(e);
				continue;
			}
			break;
		}
	}
}
