/*
 * Lists downloadable module documents for one product in a checkbox table, lets the user choose a
 * destination folder and downloads the checked items through an IModuleDownloadProvider. open()
 * loads the cached document list, fetches a new one when the cache is stale, empty, from another
 * region or not cachable, and then posts updateDocumentList to filter the items and set them as
 * the viewer input. createDialogArea builds the table, its sorting comparator, the selection
 * buttons and the folder group. Each check change runs validateFields, which updates the messages
 * and the Download button. okPressed asks for confirmation, then downloads in a progress dialog,
 * saves the folder in preferences and closes. Subclasses supply the preference key and qualifier,
 * folder, title, message and list name, and may override the filtering, checking, column, message
 * and comparison hooks.
 */
package com.velrator.tools.moduledownload.ui.dialogs;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleDocumentList;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.moduledownload.core.utils.ModuleDownloadPathUtility;
import com.velrator.tools.moduledownload.ui.BundleUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * class dialog to download module
 */
public abstract class AbstractModuleDownloadDialog extends TitleAreaDialog {

	/**
	 * open() compares this value with elapsed milliseconds, so the cache lasts 86,400,000 ms.
	 */
	private static final int DOCUMENT_LIST_CACHE_EXPIRY_TIME = 1000 * 60 * 60 * 24; // 24
																					// Hours

	private static final Integer HEIGH_HINT = 25;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Zero-width, non-resizable layout that getColumnData returns for any column whose weight is
	 * 0, so a subclass can hide a column by returning 0 from getColumnWeight.
	 */
	private static final ColumnLayoutData HIDDEN_COLUMN_LAYOUT = new ColumnPixelData(0, false);
	/**
	 * Relative weights for the title, document number, revision and issue date columns, which are
	 * table columns 1 to 4. getColumnWeight reads them from index 0, and the checkbox column has
	 * its own fixed width.
	 */
	private static final int[] DEFAULT_COLUMN_WEIGHTS = { 29, 12, 8, 10 };

	/**
	 * Parses issue date text into milliseconds for date sorting in getTimestamp; subclasses can
	 * supply another format through getDateFormat.
	 */
	private final DateFormat fDateFormatVelrator = new SimpleDateFormat("yyyy/MM/dd"); //$NON-NLS-1$

	/**
	 * The viewer asks this provider for each row's state when it refreshes. Rows are never grayed,
	 * and the checked state comes from the isModuleChecked hook, which returns false by default,
	 * so rows start unchecked unless a subclass says otherwise.
	 */
	private class ModuleDownloadCheckStateProvider implements ICheckStateProvider {

		/**
		 * this method returns true if the element is grayed.
		 * Otherwise false is returned.
		 * 
		 * @param element
		 * @return boolean
		 */
		@Override
		public boolean isGrayed(Object element) {
			return false;
		}

		/**
		 * this method returns true if the element is checked.
		 * Otherwise false is returned.
		 * Check Element in the list
		 * 
		 * @param element
		 * @return boolean
		 */
		@Override
		public boolean isChecked(Object element) {

			// Elements that are not ModuleItemModel instances are always reported as unchecked.
			if (element instanceof ModuleItemModel) {
				if (isModuleChecked((ModuleItemModel) element)) {
					return true;

				}
			}
			return false;
		}

	}

	/**
	 * Non-editable field holding the destination folder; canWrite, getFolder and
	 * downloadWithProgressDialog all read its text.
	 */
	private Text browseFolder;

	/**
	 * Product ID.
	 */
	protected String device;

	/**
	 * control table selecting one or more items.
	 */
	protected CheckboxTableViewer checkboxTableViewer;

	/**
	 * path to module technical files directory.
	 */
	protected String modulesPath;

	/**
	 * module download provider instance.
	 */
	protected IModuleDownloadProvider fDownloadProvider;
	/**
	 * Cached document list keyed by device and list name; it is loaded in open(), saved after a
	 * successful fetch, and its timestamp and region decide whether a fetch is needed.
	 */
	private ModuleDocumentList fDocuments;

	/**
	 * Instance-scope store under the subclass qualifier; the last download folder is kept under
	 * getModulePathKey.
	 */
	private ScopedPreferenceStore fPreferenceStore;

	/**
	 * Created in createDialogArea and disposed by the shell dispose listener added in
	 * configureShell.
	 */
	private Image fTitleImage;
	/**
	 * An empty Optional makes isListed accept every item.
	 */
	private Optional<Pattern> fRevisionFilterPattern;
	protected Collection<String> revisionFilterList = new ArrayList<>();


	/**
	 * constructor module download dialog know type of product and module.
	 * 
	 * @param parent
	 * @param device          Product ID
	 * @param downloadProvider
	 */
	protected AbstractModuleDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider) {
		super(parent);
		this.device = device;
		this.fDownloadProvider = downloadProvider;
		// getModuleListName and getModulePathQualifier are called while the superclass constructor
		// runs, before subclass fields are initialised, so overrides must not depend on subclass
		// instance fields.
		this.fDocuments = new ModuleDocumentList(device, getModuleListName());
		this.fPreferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, getModulePathQualifier());

		// With no pattern set, every item is listed until setRevisionFilter(Pattern) is called.
		fRevisionFilterPattern = Optional.empty();
	}

	/**
	 * module path preference key
	 * 
	 * @return preference key
	 */
	protected abstract String getModulePathKey();

	/**
	 * ScopePreferenceStore Qualifier
	 * 
	 * @return Qualifier name
	 */
	protected abstract String getModulePathQualifier();

	/**
	 * Module download subfolder from common download directory.
	 * 
	 * @return path
	 */
	protected abstract String getModuleFolder();

	/**
	 * dialog title
	 * 
	 * @return dialog title
	 */
	protected abstract String getDialogTitle();

	/**
	 * dialog message
	 * 
	 * @return message
	 */
	protected abstract String getDialogMessage();

	/**
	 * Module list name
	 * 
	 * @return module list name
	 */
	protected abstract String getModuleListName();

	/**
	 * Module Release URL
	 * 
	 * @return module Release URL
	 */
	protected String getReleaseURL() {
		// By default no release link appears, since createDialogArea only calls
		// displayReleaseInformation when this value is non-empty.
		return EMPTY_STRING;
	}

	/**
	 * Display a link to the GitHub information page
	 * 
	 * @param parentComposite
	 */
	private void displayReleaseInformation(Composite parentComposite) {
		Link gitHubInformationLink = new Link(parentComposite, SWT.NONE);
		GridData gitHubLinkGrid = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gitHubLinkGrid.heightHint = HEIGH_HINT;
		gitHubInformationLink.setLayoutData(gitHubLinkGrid);
		gitHubInformationLink.setText(Messages.DownloadDialog_GitHubReleaseInformation);

		gitHubInformationLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// Each workbench step is checked first; if any is missing, the click does
					// nothing. A malformed URL or a browser failure is only logged.
					if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getBrowserSupport() != null
							&& PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser() != null) {
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
								.openURL(new URL(getReleaseURL()));
					}
				} catch (PartInitException | MalformedURLException e) {
					BundleUtils.logException(e);
				}
			}
		});
	}

	/**
	 * this method return is always true.
	 * 
	 * @return resizable
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * return weight for columns.
	 * 
	 * @param column
	 * @return weight (percent)
	 */
	protected int getColumnWeight(int column) {
		// Takes a 0-based index; getColumnData passes the table column minus one, so only indexes
		// 0 to 3 are used.
		return DEFAULT_COLUMN_WEIGHTS[column];
	}

	/**
	 * return HTML fragment to inform user of extra confirmation steps
	 * 
	 * @return html
	 */
	protected String getConfirmationHtml() {
		// A null value is passed to the confirmation dialog's setHtml in okPressed, so no extra
		// confirmation text is added by default.
		return null;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Images made with createImage must be disposed by their creator, so the title image is
		// freed when the shell closes.
		shell.addDisposeListener(e -> {
			if (fTitleImage != null) {
				fTitleImage.dispose();
			}
		});
	}

	/**
	 * This method creates necessary buttons.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Download starts disabled; validateFields enables it once at least one row is checked and
		// no error message is set.
		createButton(parent, IDialogConstants.OK_ID, Messages.DownloadDialog_Down_Btn, true).setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Maps table column 1 to 4 to its layout. For example, column 3 reads getColumnWeight(2) = 8
	 * and gets ColumnWeightData(8), while a weight of 0 gives the hidden zero-width layout.
	 */
	private ColumnLayoutData getColumnData(int column) {
		int columnWeight = getColumnWeight(column - 1);
		if (columnWeight == 0) {
			return HIDDEN_COLUMN_LAYOUT;
		}
		return new ColumnWeightData(columnWeight);
	}

	private void setupColumn(TableColumn column, String text, ColumnLayoutData layoutData) {
		column.setText(text);
		// Only pixel layouts get an explicit width here; TableLayout sizes weighted columns when
		// the table is laid out.
		column.setResizable(layoutData.resizable);
		if (layoutData instanceof ColumnPixelData) {
			column.setWidth(((ColumnPixelData) layoutData).width);
		}

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// In this two-column grid the table spans two rows on the left, and the Select All and
		// Deselect All buttons stack on the right.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		/*
		 * create a table, set the columns and add a listener when the column is
		 * clicked
		 */
		checkboxTableViewer = CheckboxTableViewer.newCheckList(composite,
				SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = checkboxTableViewer.getTable();
		GridData tableGridData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2);
		// Initial height of about ten rows; the grid data lets the table grow with the dialog.
		tableGridData.heightHint = table.getItemHeight() * 10;
		table.setLayoutData(tableGridData);
		table.setLinesVisible(false);
		table.setHeaderVisible(true);

		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		ColumnViewerToolTipSupport.enableFor(checkboxTableViewer, ToolTip.NO_RECREATE);

		/*
		 * create a content provider,
		 */
		checkboxTableViewer.setContentProvider(new ModuleDownloadContentProvider());

		checkboxTableViewer.setCheckStateProvider(new ModuleDownloadCheckStateProvider());

		ModuleDownloadLabelProvider labelProvider = new ModuleDownloadLabelProvider();
		checkboxTableViewer.setLabelProvider(labelProvider);

		// Every user toggle re-runs validation so the messages and the Download button follow the
		// checked set.
		checkboxTableViewer.addCheckStateListener(event -> validateFields());

		checkboxTableViewer.setCellEditors(new CellEditor[] { new CheckboxCellEditor(table) });

		// Column 4 sorts by parsed issue date, and ties fall back to the revision label compared
		// with getRevisionComparator. Column 3 uses the revision comparator, and the other columns
		// compare label text with String.compareTo. Each result is multiplied by getSortDirection
		// to flip the order.
		ColumnSortingViewerComparator comparator = new ColumnSortingViewerComparator() {

			@Override
			public int compare(Viewer viewer, Object element1, Object element2) {
				if (element1 instanceof ModuleItemModel && element2 instanceof ModuleItemModel) {
					ModuleItemModel model1 = (ModuleItemModel) element1;
					ModuleItemModel model2 = (ModuleItemModel) element2;
					if (4 == getSortColumn()) {
						// Empty or unparseable dates become -1, so those rows sort before any
						// dated row in ascending order.
						long item1 = getTimestamp(model1.getIssueDate());
						long item2 = getTimestamp(model2.getIssueDate());
						int comp = Long.compare(item1, item2);
						if (comp != 0) {
							return getSortDirection() * comp;
						} else {
							String rev1 = labelProvider.getText(model1, 3);
							String rev2 = labelProvider.getText(model2, 3);
							return getSortDirection() * getRevisionComparator().compare(rev1, rev2);
						}
					} else {
						String item1 = labelProvider.getText(model1, getSortColumn());
						String item2 = labelProvider.getText(model2, getSortColumn());
						if (3 == getSortColumn()) {
							return getSortDirection() * getRevisionComparator().compare(item1, item2);
						} else {
							return getSortDirection() * item1.compareTo(item2);
						}
					}
				} else {
					// Elements that are not models fall back to the superclass comparison.
					return super.compare(viewer, element1, element2);
				}
			}
		};

		// Starts sorted by issue date, matching the date header arrow set below.
		comparator.setSortColumn(4);
		comparator.setSortColumn(4);
		checkboxTableViewer.setComparator(comparator);

		checkboxTableViewer.addCheckStateListener(event -> validateFields());

		// Add the first dummy column for the checkbox
		ColumnLayoutData downColData = new ColumnPixelData(30, false);
		// The fixed 30 px checkbox column is added first because TableLayout applies column data
		// in the order it was added, which must match the column indexes.
		layout.addColumnData(downColData);
		final TableColumn downcol = new TableColumn(table, SWT.LEFT, 0);
		setupColumn(downcol, "", downColData); //$NON-NLS-1$

		ColumnLayoutData titleColData = getColumnData(1);
		layout.addColumnData(titleColData);
		TableColumn titleCol = new TableColumn(table, SWT.LEFT, 1);
		setupColumn(titleCol, Messages.DownloadDialog_Title, titleColData);
		// Clicking a header re-sorts by that column through selectColumn.
		titleCol.addListener(SWT.Selection, event -> selectColumn(event, 1));

		ColumnLayoutData docColData = getColumnData(2);
		layout.addColumnData(docColData);
		TableColumn docCol = new TableColumn(table, SWT.LEFT, 2);
		setupColumn(docCol, Messages.DownloadDialog_Doc_No, docColData);
		docCol.addListener(SWT.Selection, event -> selectColumn(event, 2));

		ColumnLayoutData revColData = getColumnData(3);
		layout.addColumnData(revColData);
		TableColumn revCol = new TableColumn(table, SWT.LEFT, 3);
		setupColumn(revCol, Messages.DownloadDialog_Rev, revColData);
		revCol.addListener(SWT.Selection, event -> selectColumn(event, 3));

		ColumnLayoutData dateColData = getColumnData(4);
		layout.addColumnData(dateColData);
		TableColumn dateCol = new TableColumn(table, SWT.LEFT, 4);
		setupColumn(dateCol, Messages.DownloadDialog_Issue_Date, dateColData);
		dateCol.addListener(SWT.Selection, event -> selectColumn(event, 4));

		table.setSortColumn(dateCol);
		table.setSortDirection(SWT.DOWN);

		MenuManager menuManager = new MenuManager();
		IMenuService menuService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getService(IMenuService.class);
		// Items contributed to this popup id fill the menu when a menu service exists; otherwise
		// an empty menu is still attached.
		if (menuService != null) {
			menuService.populateContributionManager(menuManager,
					"popup:com.velrator.tools.moduledownload.ui.moduleDownloadMenu"); //$NON-NLS-1$
		}
		table.setMenu(menuManager.createContextMenu(table));

		Button selectAllButton = new Button(composite, SWT.NONE);
		selectAllButton.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
		selectAllButton.setText(Messages.DownloadDialog_Select_All);
		selectAllButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// Setting checks in code does not fire the check state listeners, so validation is
				// called directly.
				checkboxTableViewer.setAllChecked(true);
				validateFields();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		Button deselectAllButton = new Button(composite, SWT.NONE);
		deselectAllButton.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
		deselectAllButton.setText(Messages.DownloadDialog_Deselect_All);
		deselectAllButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				checkboxTableViewer.setAllChecked(false);
				validateFields();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		// Subclass hook for adding filter widgets into the same two-column grid.
		createFilterGroup(composite);

		if (!(getReleaseURL().isEmpty())) {
			displayReleaseInformation(composite);
		}

		Group pathGroup = new Group(composite, SWT.NONE);
		boolean moduleFolderReadOnly = isModuleFolderReadOnly();
		pathGroup.setText(Messages.DownloadDialog_Folder_Path);
		// The grid gets one more column when the Browse button is added.
		GridLayout groupGridPathLayout = new GridLayout(moduleFolderReadOnly ? 2 : 3, false);
		groupGridPathLayout.verticalSpacing = 10;
		groupGridPathLayout.marginLeft = 20;
		pathGroup.setLayout(groupGridPathLayout);
		GridData groupPathGridData = new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1);
		pathGroup.setLayoutData(groupPathGridData);

		browseFolder = new Text(pathGroup, SWT.BORDER);
		// The folder can only change through the Browse dialog; in read-only mode the field is
		// disabled as well.
		browseFolder.setEditable(false);
		browseFolder.setEnabled(!moduleFolderReadOnly);
		GridData dataExePath = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		browseFolder.setLayoutData(dataExePath);

		String confPath = getModulePath();
		// Fallback to the module folder under the download area, created if missing. A failure is
		// only logged, so the folder may still not exist, and canWrite then reports it.
		if (confPath.isEmpty()) {
			confPath = getDownloadAreaPath().resolve(getModuleFolder()).toString();
			try {
				File file = new File(confPath);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				Logger.getGlobal().log(Level.WARNING, e.getMessage(), e);
			}
		}
		browseFolder.setText(confPath);
		// Registered after the first setText, so only later changes such as a Browse choice
		// trigger validation.
		browseFolder.addModifyListener(event -> validateFields());

		// Mirrors the initial folder; it is read from the text again when the download starts.
		modulesPath = browseFolder.getText();

		if (!moduleFolderReadOnly) {
			Button exeBrowseButton = new Button(pathGroup, SWT.NONE);
			exeBrowseButton.setText(Messages.DownloadDialog_Browse_Btn);
			exeBrowseButton.addSelectionListener(new BrowseDownloadFolderButtonHandler());
		}
		Composite rightCombosite = new Composite(composite, SWT.NONE);
		rightCombosite.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData rightGrid = new GridData();
		rightGrid.horizontalSpan = 2;
		rightGrid.horizontalAlignment = SWT.RIGHT;
		rightCombosite.setLayoutData(rightGrid);

		setHelpAvailable(false);

		setTitle(getDialogTitle());
		setMessage(getDialogMessage());

		// Shows the not-writable error straight away when canWrite rejects the initial folder.
		setErrorMessage(canWrite() ? null : Messages.DownloadDialog_Not_Writable);
		try {
			// Kept in a field so the dispose listener can free it; a bad URL is logged and the
			// dialog shows no title image.
			fTitleImage = ImageDescriptor.createFromURL(
					new URL("platform:/plugin/com.velrator.tools.moduledownload.ui/icons/import_wiz.png")) //$NON-NLS-1$
					.createImage();
			if (fTitleImage != null) {
				setTitleImage(fTitleImage);
			}
		} catch (MalformedURLException e) {
			BundleUtils.logException(e);
		}
		return composite;
	}

	/**
	 * Create filter group request by user drawn. can overwride.
	 * 
	 * @param parent
	 */
	protected void createFilterGroup(Composite parent) {
		// Do nothing by default
	}

	protected String getFolder() {
		return this.browseFolder.getText();
	}

	/**
	 * if download folder is writable, this method return true.
	 * Otherwise false is returned.
	 * 
	 * @return boolean
	 */
	private boolean canWrite() {
		// Requires the folder to be writable and not flagged by
		// ModuleDownloadUtils.isWin32Virtualized.
		Path path = Paths.get(browseFolder.getText());
		if (Files.isWritable(path) && !ModuleDownloadUtils.isWin32Virtualized(path)) {
			return true;
		}
		return false;
	}

	/**
	 * validate field dialogs and display error and warning message
	 */
	private void validateFields() {
		// The warning hook may replace the normal message, and the error hook's result replaces
		// the error text, with null clearing it. For example, two checked rows with an unwritable
		// folder give the error text and a disabled button.
		boolean haveSelection = checkboxTableViewer.getCheckedElements().length > 0;

		String warningMessage = getWarningMessage(checkboxTableViewer.getCheckedElements());
		if (warningMessage == null) {
			setMessage(getDialogMessage());
		} else {
			setMessage(warningMessage, IMessageProvider.WARNING);
		}

		String errorMessage = getErrorMessage(checkboxTableViewer.getCheckedElements());
		setErrorMessage(errorMessage);

		// The button may be null when this runs before the button bar is created.
		Button downloadButton = getButton(IDialogConstants.OK_ID);
		if (downloadButton != null) {
			downloadButton.setEnabled(errorMessage == null && haveSelection);
		}
	}

	/**
	 * this method will execute the operation if clicking OK button.
	 */
	@Override
	protected void okPressed() {
		ConfirmModuleDownloadDialog confirmDialog = new ConfirmModuleDownloadDialog(this.getShell());
		confirmDialog.setHtml(getConfirmationHtml());
		// Only a Cancel result aborts, leaving this dialog open with its selection intact; any
		// other result goes on to download.
		if (confirmDialog.open() == IDialogConstants.CANCEL_ID) {
			return;
		}

		downloadWithProgressDialog();
	}

	protected void downloadWithProgressDialog() {
		// Re-read so a folder chosen with Browse is used and later saved.
		modulesPath = browseFolder.getText();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getShell());
		final List<ModuleItemModel> selectedDocuments = new ArrayList<>();
		// The checked models are copied on the UI thread before the work runs on a forked thread,
		// because SWT widgets may only be accessed from the UI thread.
		for (Object object : checkboxTableViewer.getCheckedElements()) {
			if (object instanceof ModuleItemModel) {
				selectedDocuments.add((ModuleItemModel) object);
			}
		}

		try {
			// Runs on a separate thread; the provider decides whether the progress dialog offers
			// cancellation.
			dialog.run(true, fDownloadProvider.isCancelable(), new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					// Total work is one unit per selected document, for example 3 checked rows
					// give 3 units.
					pm.beginTask(Messages.DownloadDialog_Connecting, selectedDocuments.size());
					fDownloadProvider.downloadModules(device, modulesPath, selectedDocuments, pm);
					pm.done();
				}
			});
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof CoreException) {
				CoreException targetException = (CoreException) e.getTargetException();
				// bit 0x10000 of the status code marks an authentication failure
				if ((targetException.getStatus().getCode() & 0x10000) != 0) {
					openAuthenticationErrorDialog(targetException);
				} else {
					openInvocationTargetErrorDialog(e);
				}
			} else {
				openInvocationTargetErrorDialog(e);
			}
		} catch (InterruptedException e) {
			// Cancellation or interruption is only logged; the folder is still saved and the
			// dialog closes.
			Logger.getGlobal().log(Level.WARNING, e.getMessage(), e);
		}

		// The folder is stored whatever the download outcome, then super.okPressed closes the
		// dialog with the OK return code.
		fPreferenceStore.setValue(getModulePathKey(), modulesPath);
		try {
			fPreferenceStore.save();
		} catch (IOException e) {
			BundleUtils.logException(e);
		}

		super.okPressed();

	}

	private class BrowseDownloadFolderButtonHandler implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent e) {
			Button button = (Button) e.getSource();
			DirectoryDialog directPath = new DirectoryDialog(button.getShell());
			directPath.setText(Messages.DownloadDialog_Path_Name);
			String confPath = null;
			// When no path is known yet, the default module folder is used as the start and is
			// also remembered in modulesPath.
			if (modulesPath.isEmpty()) {
				confPath = getDownloadAreaPath().resolve(getModuleFolder()).toString();
				modulesPath = confPath;
			}
			// The directory dialog starts at modulesPath, not at the current text of the field.
			directPath.setFilterPath(modulesPath);
			String dir = directPath.open();
			// A null result means the user cancelled, so the field keeps its value. Setting the
			// text fires the modify listener, which revalidates.
			if (dir != null) {
				browseFolder.setText(dir);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	/**
	 * this method will execute the operation if clicking the module download
	 * button or opening dialog if module information
	 * cannot be obtained.
	 * 
	 * @return int
	 */
	@Override
	public int open() {
		// A preference backing-store failure is only logged, and the staleness test below then
		// decides whether to fetch.
		try {
			fDocuments.load();
		} catch (BackingStoreException e) {
			BundleUtils.logException(e);
		}
		// Fetches if any one of these holds. For example, a list saved 25 hours ago is 90,000,000
		// ms old, which is over 86,400,000 and triggers a fetch.
		if (System.currentTimeMillis() - fDocuments.getTimeStamp() > DOCUMENT_LIST_CACHE_EXPIRY_TIME
				|| fDocuments.getDocuments().isEmpty()
				|| !fDocuments.getRegion().equals(fDownloadProvider.getRegion()) || !fDownloadProvider.isCachable()) {
			fetchDocumentList();
		}

		// The list update is posted with asyncExec, so it runs once super.open() has built the
		// table and the event loop is reading events.
		updateDocumentList();
		ModuleDownloadRefreshHandler.setDialog(this);
		return super.open();
	}

	/**
	 * Downloads the document list in a forked progress dialog with 150 work units and stores the
	 * list and region. The list is saved only when the run succeeds; on failure an error dialog is
	 * shown and the previously loaded list stays in place.
	 */
	private void fetchDocumentList() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getShell());

		try {
			dialog.run(true, fDownloadProvider.isCancelable(), new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					pm.beginTask(Messages.DownloadDialog_GETDOC, 150);
					fDocuments.setDocuments(fDownloadProvider.downloadModulesList(device, pm));
					fDocuments.setRegion(fDownloadProvider.getRegion());
					pm.done();
				}
			});
			fDocuments.save();
		} catch (InvocationTargetException e) {
			openInvocationTargetErrorDialog(e);
		} catch (InterruptedException e) {
			Logger.getGlobal().log(Level.WARNING, e.getMessage(), e);
		} catch (BackingStoreException e) {
			BundleUtils.logException(e);
		}
	}

	/**
	 * get list of filtered items. filter configuration.
	 * 
	 * @param itemModels
	 * @return modules
	 */
	protected List<ModuleItemModel> getFilteredItemModels(List<ModuleItemModel> itemModels) {
		// Returns a new list in the original order, keeping only the items isListed accepts; the
		// input list is not changed.
		List<ModuleItemModel> filterModel = new ArrayList<>();
		for (ModuleItemModel itemModel : itemModels) {
			if (isListed(itemModel)) {
				filterModel.add(itemModel);
			}
		}
		return filterModel;
	}

	/**
	 * Filter based on module revision.
	 * 
	 * @param filterPattern
	 */
	public void setRevisionFilter(Pattern filterPattern) {
		// Optional.of throws NullPointerException for a null pattern. The filter takes effect the
		// next time updateDocumentList runs.
		fRevisionFilterPattern = Optional.of(filterPattern);
	}
	
	public void setRevisionFilter(Collection<String> filter) {
		revisionFilterList = filter;
	}

	/**
	 * check list's items included in module list from option. Can be override.
	 * 
	 * @param itemModel
	 * @return true if the item is checked, otherwise returns false
	 */
	protected boolean isModuleChecked(ModuleItemModel itemModel) {
		return false;
	}
	
	/**
	 * check list's items included in module list. Can be override.
	 * 
	 * @param itemModel
	 * @return true if the item is listed, otherwise returns false
	 */
	protected boolean isListed(ModuleItemModel itemModel) {
		// Uses find, so the pattern may match anywhere in the revision: "^B" accepts "B2" and
		// rejects "AB".
		return fRevisionFilterPattern.map(p -> p.matcher(itemModel.getRev()).find()).orElse(true);
	}

	/**
	 * return true is dialog is read only.
	 * 
	 * @return flag
	 */
	protected boolean isModuleFolderReadOnly() {
		return false;
	}

	/**
	 * return dialog warning message.
	 * 
	 * @param checkedElements
	 * @return warning message
	 */
	protected String getWarningMessage(Object[] checkedElements) {
		return null;
	}

	/**
	 * return dialog error message.
	 * 
	 * @param checkedElements
	 * @return error message
	 */
	protected String getErrorMessage(Object[] checkedElements) {
		// By default the only error is an unwritable or virtualized folder, checked again on every
		// validation.
		return canWrite() ? null : Messages.DownloadDialog_Not_Writable;
	}

	/**
	 * display dialog log in my velrator.
	 */
	public void unLoginMessage() {
		// Posted with asyncExec, so this can be called from any thread; the box opens later on the
		// UI thread, parented to this dialog's shell.
		Display.getDefault().asyncExec(() -> {
			MessageBox messageBox = new MessageBox(getShell());
			messageBox.setMessage(Messages.DownloadDialog_Login_Message);
			messageBox.setText(Messages.DownloadDialog_Login_Title);
			messageBox.open();
		});
	}

	/**
	 * refresh list module event.
	 */
	public void refreshEvent() {
		// Fetches regardless of cache age, then re-filters. The fetch opens a progress dialog, so
		// this must run on the UI thread.
		fetchDocumentList();
		updateDocumentList();
	}

	/**
	 * update document list (technical files).
	 */
	protected void updateDocumentList() {
		// The list is captured now, while filtering and the viewer update run later on the UI
		// thread.
		List<ModuleItemModel> itemModels = fDocuments.getDocuments();
		Display.getDefault().asyncExec(() -> {
			List<ModuleItemModel> filterModels = getFilteredItemModels(itemModels);
			checkboxTableViewer.setInput(filterModels);
			checkboxTableViewer.refresh();
			// Runs after setInput so the error reflects what the table actually shows.
			validateMessageDialog(itemModels, filterModels);

			// Validation runs here only when isModuleChecked has pre-checked some rows; otherwise
			// the button keeps its current state.
			if (checkboxTableViewer.getCheckedElements().length != 0) {
				validateFields();
			}

		});
	}

	/**
	 * validate message dialog for error status.
	 * 
	 * @param rawItemModels - not filtered
	 * @param filteredItemModels - filtered
	 */
	protected void validateMessageDialog(List<ModuleItemModel> rawItemModels, List<ModuleItemModel> filteredItemModels) {
		// Also triggers when the raw list has items but the filter rejects them all. The error is
		// only set here, never cleared.
		if (filteredItemModels.isEmpty()) {
			setErrorMessage(Messages.DownloadDialog_RetrieveDataFromVelratorServerError);
		}
	}

	private Path getDownloadAreaPath() {
		return ModuleDownloadPathUtility.getDownloadAreaPath().toFile().toPath();
	}

	/**
	 * get path to technical files module directory.
	 * 
	 * @return modulePath
	 */
	public String getModulePath() {
		// An unset or empty preference falls back to the default module folder, which is created
		// if missing; a SecurityException is only logged. The default is not written back here;
		// okPressed stores the path after a download.
		String path = fPreferenceStore.getString(getModulePathKey());
		if (path == null || path.isEmpty()) {
			path = getDownloadAreaPath().resolve(getModuleFolder()).toString();
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (SecurityException e) {
					Logger.getGlobal().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		return path;
	}

	protected DateFormat getDateFormat() {
		return fDateFormatVelrator;
	}

	protected Comparator<String> getRevisionComparator() {
		// Plain string order, so "10" sorts before "9"; subclasses can override with
		// revision-aware ordering.
		return Comparator.naturalOrder();
	}

	private void openInvocationTargetErrorDialog(InvocationTargetException e) {
		// The title is null, the message comes from the wrapper, and the status carries the
		// cause's message and throwable for the details area.
		ErrorDialog.openError(this.getShell(), null, e.getMessage(),
				new Status(IStatus.ERROR, "com.velrator.tools.moduledownload.ui", e.getTargetException().getMessage(), //$NON-NLS-1$
						e.getTargetException()));
	}

	private void openAuthenticationErrorDialog(CoreException e) {
		ErrorDialog.openError(this.getShell(), null, Messages.DownloadDialog_MyVelratorAuthenticationError,
				e.getStatus());

	}

	private long getTimestamp(String date) {
		try {
			// Empty dates skip parsing and return -1. Parse failures are logged and also return
			// -1, so both sort the same way.
			return date.isEmpty() ? -1L : getDateFormat().parse(date).getTime();
		} catch (ParseException e) {
			BundleUtils.logException(e);
			return -1L;
		}
	}

	private void selectColumn(Event event, int column) {
		ColumnSortingViewerComparator comparator = (ColumnSortingViewerComparator) checkboxTableViewer.getComparator();
		comparator.setSortColumn(column);
		this.checkboxTableViewer.getTable().setSortColumn((TableColumn) event.widget);
		// A direction of 1 shows the up arrow and anything else the down arrow; the refresh then
		// re-sorts the rows with the comparator.
		this.checkboxTableViewer.getTable().setSortDirection(1 == comparator.getSortDirection() ? SWT.UP : SWT.DOWN);
		this.checkboxTableViewer.refresh();
	}

}
