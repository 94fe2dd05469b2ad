/*
 * Drives the module picker of the view. It loads module description files from the repository
 * folder into a ModuleDatabase, fills the filter value lists and the target-board combo from them,
 * and lists in the available table each module that passes the filters. The user moves modules
 * into the selected table, which is restored from the session. Dependencies can be added
 * automatically, dependency problems appear as row images and console messages, and conflict
 * checking reruns after each change. Filter choices persist in a small line file under the project
 * settings folder. packageDB and moduleList are shared state: loadPkgList or reloadPkgList should
 * fill the database before createFilterComboBoxes or refreshPkgList read it, or the available
 * table shows only a placeholder row.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.tools.conflictschecker.model.ConflictsController;
import com.velrator.tools.conflictschecker.model.IModuleInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralChannelInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitconfigurator.MessageCodes;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.controller.MDFReader;
import com.velrator.tools.fitconfigurator.controller.RefInfoReader;
import com.velrator.tools.fitconfigurator.database.DepInfo;
import com.velrator.tools.fitconfigurator.database.DisplayModuleInfo;
import com.velrator.tools.fitconfigurator.database.FilterNode;
import com.velrator.tools.fitconfigurator.database.NodeModel;
import com.velrator.tools.fitconfigurator.database.PseudoCombo;
import com.velrator.tools.fitconfigurator.database.RefInfo;
import com.velrator.tools.fitconfigurator.database.TCInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PeripheralInfo;
import com.velrator.tools.fitconfigurator.model.ModuleDatabase;
import com.velrator.tools.fitconfigurator.settings.SelectedModule;
import com.velrator.tools.fitconfigurator.settings.SerializeData;
import com.velrator.tools.fitconfigurator.settings.SessionManager;
import com.velrator.tools.fitconfigurator.utils.PartNumberReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class FilterComponent {

	public enum FilterLevel {FAMILY, GROUP, SERIES};

	/**
	 * STR_ANY is the first item of every filter list and matches every module in the foundMatch
	 * checks. STR_USER is the board entry that, when selected, lets filterTable accept modules
	 * whatever their board list says.
	 */
	public final String STR_ANY = Messages.Common_Any;
	public final String STR_USER = "User";
	public final String COMMA = ", ";
	public final String NEW_LINE = "\n";
	public final String EMPTY_STRING = "";
	/**
	 * TAB, VERSIONS, COMMA and NEW_LINE build the dependency lines sent to the console, in the
	 * form "<module>:\t<dependency> version(s) <v1>, <v2>\n".
	 */
	private final String TAB = ":\t";
	private final String VERSIONS = " version(s) ";
	private final String SPACE = " ";
	/**
	 * Prefix lengths of a family and of a series, used by checkCondition2, checkCondition3 and
	 * createFilterData.
	 */
	public final int FAMILY_FILTER_SIZE = 2;
	public final int SERIES_FILTER_SIZE = 3;

	/**
	 * Name and source zip of the module last shown by updateDetailsField; both stay null until a
	 * row has been shown.
	 */
	public String pkgName = null;
	public String srcZipName = null;

	/**
	 * packageDB holds one RefInfo per loaded description file, so one module name can appear once
	 * per version. moduleList holds one DisplayModuleInfo per module name, and filterTable
	 * rebuilds it each time the filters change.
	 */
	public ModuleDatabase packageDB;
	public List<DisplayModuleInfo> moduleList;
	/**
	 * Tree built by createFilterData: root, then families, then the series whose prefix matches
	 * their family, then the groups whose prefix matches their series. Each level ends with an Any
	 * node.
	 */
	public FilterNode rootNode;
	/**
	 * These widgets are static, so all instances share one set. Each call to
	 * createFilterComboBoxes replaces the widgets that every instance uses.
	 */
	public static Table tableSelectedModules;
	public static Combo comboTgtBoard; // populated from database

	// filter values
	public PseudoCombo pcomboFamily;
	/**
	 * Each filter list starts with STR_ANY. resetComboItems adds the sorted values found in the
	 * database, and the getText values of these lists feed every check in filterTable.
	 */
	public PseudoCombo pcomboSeries;
	public PseudoCombo pcomboGroup;
	public PseudoCombo pcomboToolchain;
	public PseudoCombo pcomboPeripheral;
	public PseudoCombo pcomboAppType;

	private static Button btnAddModule;
	private static Button btnRemoveModule;

	private Menu selectedPopup;
	private MenuItem resetSelected;

	private static Link link;
	/**
	 * Full board list captured by initComboData after resetComboItems. filterTargetBoard rebuilds
	 * the visible board combo from this copy, so it must be set before that method runs.
	 */
	private String targetBoard[];

	private FITView view;

	private AvailableTableComponent availableTable;

	/**
	 * Create the component.
	 * @param view owning view
	 */
	public FilterComponent(FITView view) {
		// The database starts empty; loadPkgList or reloadPkgList fills it from the repository
		// folder.
		this.view = view;
		packageDB = new ModuleDatabase();
	}

	public void controlEnablement ( boolean enable )
	{
		// Needs the widgets from createFilterComboBoxes. When the view reports no FIT module,
		// every control is disabled whatever the caller asks. The pin grid is toggled only when
		// the view has one.
		if(view.isNoFITModule) {
			enable = false;
		}
		comboTgtBoard.setEnabled ( enable );
		link.setEnabled ( enable );
		availableTable.getTable().setEnabled ( enable );
		tableSelectedModules.setEnabled ( enable );
		btnAddModule.setEnabled ( enable );
		btnRemoveModule.setEnabled ( enable );
	    if ( view.pGrid != null ) {
	    	view.pGrid.enable(enable);
	    }
	}

	public void createFilterComboBoxes(final Composite container)
	{
		// Builds the whole filter panel. The order matters: the board combo and the filter lists
		// must exist before initComboData, and the selected table needs its columns before
		// initSelectedTable fills rows from the session.
		Composite composite1 = new Composite(container, SWT.NONE);
		composite1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite1 = new GridLayout(1, false);
		gl_composite1.marginWidth = 0;
		composite1.setLayout(gl_composite1);

		Composite composite3 = new Composite(composite1, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		composite3.setLayoutData(gd_composite_1);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 0;
		composite3.setLayout(gl_composite_1);

		Label labelTgtBoard = new Label ( composite3, SWT.NULL);
		labelTgtBoard.setText( Messages.Common_Target_Board);
		comboTgtBoard = new Combo( composite3, SWT.READ_ONLY );
		GridData gd_comboTgtBoard = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_comboTgtBoard.widthHint = 110;
		comboTgtBoard.setLayoutData(gd_comboTgtBoard);
		// User is added before the database boards so it is always present for filterTable,
		// filterTargetBoard and the selection in initComboData.
		comboTgtBoard.add ( STR_USER );
		comboTgtBoard.addSelectionListener ( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The choice is saved before filtering so the settings file matches what the table
				// shows.
				saveComboSelections();
				filterTable();
		    }
		});
		// The dialog is created once and reused on each link click. On OK the board list is
		// rebuilt from the new family, series and group before the choice is saved, because
		// filterTargetBoard can change the selected board and the save must record that change.
		final FiltersDialog filter = new FiltersDialog( container.getShell(), view );
		link = new Link ( composite3, SWT.NONE );
		link.addSelectionListener ( new SelectionAdapter() {
		   public void widgetSelected(SelectionEvent event) {
		        if ( filter.open () == Window.OK ) {
		        	filterTargetBoard();
		        	saveComboSelections();
		        	filterTable();
		        }
		   }
		});
		link.setText( Messages.FilterComponent_link_text);

		// initCombo creates the filter lists that initComboData then fills and selects, so the two
		// calls must stay in this order.
		initCombo ();
		initComboData ();

		Composite composite4 = new Composite(composite1, SWT.NONE);
		composite4.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		composite4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite4.setLayout(new GridLayout(2, false));

		Label lblAvailableModules = new Label(composite4, SWT.NONE);
		lblAvailableModules.setText( Messages.Common_lblAvailableModules_text);

		Label lblSelectedModules = new Label(composite4, SWT.NONE);
		lblSelectedModules.setText( Messages.Common_lblSelectedModules_text);

		availableTable = new AvailableTableComponent();
		availableTable.createTable( composite4 );

		// The first fill uses the whole database without filtering. Entries that share a name
		// merge into one row. For example, database entries 0:"a" 1.00, 1:"b" 2.00 and 2:"a" 1.10
		// give two rows; "a" receives 1.10 through setVersion and keeps index string "0" from its
		// first entry.
		moduleList = new ArrayList<DisplayModuleInfo>();
		for ( int i=0; i<packageDB.size(); i++ )
		{
		   int k = 0;
		   for ( k=0; k<moduleList.size(); k++ )
		   {
			   if ( moduleList.get(k).getModuleName().equals(packageDB.getPackageInfo(i).name))
			   {
				   moduleList.get(k).setVersion(packageDB.getPackageInfo(i).version);
				   break;
			   }
		   }
		   // The inner loop ends with k equal to the list size only when no row with this name
		   // exists, so a new row is created just in that case.
		   if ( k >= moduleList.size() )
		   {
			   List<String> versions = new ArrayList<String>();
			   versions.add(packageDB.getPackageInfo(i).version);
			   DisplayModuleInfo moduleInfo = new DisplayModuleInfo(packageDB.getPackageInfo(i).name, versions, packageDB.getPackageInfo(i).desc, Integer.toString(i));
			   moduleList.add(moduleInfo);
		   }
		}

		if ( !moduleList.isEmpty() ) {
			availableTable.updateTable(moduleList);
		} else {
			// With an empty database, a single placeholder row with a blank version and blank
			// index is shown instead of an empty table.
			List<DisplayModuleInfo> emptyModuleList = new ArrayList<DisplayModuleInfo>();
	        List<String> versions = new ArrayList<String>();
	        versions.add(""); //$NON-NLS-1$
	        DisplayModuleInfo moduleInfo = new DisplayModuleInfo("No FIT module found", versions , "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        emptyModuleList.add(moduleInfo);
	        availableTable.updateTable(emptyModuleList);
		}

		availableTable.getTable().addSelectionListener( new SelectionAdapter() {
		   @Override
		   public void widgetSelected(SelectionEvent e) {
			   updateDetailsField ();
		   }
		});

		// resize column size of available table when resized
		availableTable.getTable().addListener(SWT.Resize, resizeLastColumnListener);
		// Selected modules table. Column 0 holds the module name and column 1 the version; every
		// database lookup in this class uses that pair.
		tableSelectedModules = new Table(composite4, SWT.BORDER | SWT.FULL_SELECTION);
		tableSelectedModules.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// update the pin grid if needed
				TableItem item = tableSelectedModules.getItem(tableSelectedModules.getSelectionIndex());
				if ( view.pGrid != null ) {
					RefInfo info;
					info = packageDB.getPackageInfo( item.getText(0), item.getText(1));
					if (hasPins(info)) {
						view.pGrid.update(info.mdfInfo);
					} else {
						view.pGrid.clear();
					}
				}
			}

		});
		GridData gd_tableSelectedModules = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_tableSelectedModules.widthHint = 140;
		gd_tableSelectedModules.heightHint = 145;
		tableSelectedModules.setLayoutData(gd_tableSelectedModules);
		tableSelectedModules.setHeaderVisible(true);
		tableSelectedModules.setLinesVisible(true);
		// create menu for selected module table
		selectedPopup = new Menu( tableSelectedModules );
		// Popup menu with two items: one shows the pin settings and one resets the selected
		// module's settings.
		MenuItem showPinSetting = new MenuItem( selectedPopup, SWT.PUSH );
		showPinSetting.setText( Messages.FilterComponent_0);
		showPinSetting.setEnabled(true);
		resetSelected = new MenuItem( selectedPopup, SWT.PUSH );
		resetSelected.setText( Messages.FilterComponent_1);
		tableSelectedModules.setMenu(selectedPopup);
		tableSelectedModules.addMenuDetectListener ( new MenuDetectListener () {
			@Override
			public void menuDetected( MenuDetectEvent e ) {
			    // Reset only acts on a selected row, so it is disabled when the popup opens with
			    // no selection (index -1).
			    int index = tableSelectedModules.getSelectionIndex();
			    if (index == -1){
			       resetSelected.setEnabled ( false );
			    }else{
			       resetSelected.setEnabled ( true );
			    }
			}
		});
		showPinSetting.addSelectionListener( new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
			@Override
			public void widgetSelected(SelectionEvent arg0) {
					view.setPinSettingVisible(true);
			}
		});
		resetSelected.addSelectionListener( new SelectionListener()
	    {
			@Override
			public void widgetDefaultSelected( SelectionEvent e ) {
			}
			@Override
			public void widgetSelected( SelectionEvent e ) {
			    // Reset re-reads the module's MDF file from the repository and replaces the
			    // in-memory settings. For example, name "r_bsp" with version "5.00" gives
			    // "<repository>/r_bsp_v5.00.mdf". The project is marked dirty and conflicts are
			    // rechecked only when the re-read data has child nodes.
			    int i = tableSelectedModules.getSelectionIndex();
			    TableItem item = tableSelectedModules.getItem ( i );
			    String mdfname = view.repositoryLocation + "/" + item.getText(0) + "_v" + item.getText(1) + ".mdf";
			    RefInfo info;

			    info = packageDB.getPackageInfo( item.getText(0), item.getText(1));
			    if (info == null) {
			       return;
			    }
			    info.mdfInfo = MDFReader.readMDFXmlFile( item.getText(0), mdfname );
			    if ( view.pGrid != null ) view.pGrid.update(info.mdfInfo);
			    if ( info.mdfInfo != null && info.mdfInfo.child != null	&& info.mdfInfo.child.size() > 0)
			    {
				   view.setDirty(true);
				   updateConflicts();
			    }
			}
	    });

		// A second selection listener on the same table shows the module's dependency text in the
		// details area, alongside the pin grid update above.
		tableSelectedModules.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDetailsField ( tableSelectedModules );
			}
		});
		tableSelectedModules.setToolTipText("");

		// One shared listener shows a tooltip shell for rows carrying a status image on hover, and
		// removes it on key press, mouse move or table disposal.
		tableSelectedModules.addListener( SWT.Dispose, selectedListener );
		tableSelectedModules.addListener( SWT.KeyDown, selectedListener );
		tableSelectedModules.addListener( SWT.MouseMove, selectedListener );
		tableSelectedModules.addListener( SWT.MouseHover, selectedListener );


		TableColumn tableColumn = new TableColumn(tableSelectedModules, SWT.NONE);
		tableColumn.setWidth(100);
		tableColumn.setText( Messages.AvailableTableComponent_0);

		TableColumn tblclmnVersion = new TableColumn(tableSelectedModules, SWT.LEFT);
		tblclmnVersion.setWidth(55);
		tblclmnVersion.setText(Messages.Common_tblclmnVersion_text);

		// populate selected modules table from the saved session
		initSelectedTable();

		btnAddModule = new Button(composite4, SWT.NONE);
		btnAddModule.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// onAddModules returns true only when a module of that name is already selected.
				// In that case only a console message is sent; otherwise the dependency images are
				// refreshed and the MDF data of the newly added row is re-read. Conflicts are
				// rechecked in both cases.
				if (!onAddModules()) {
					updateDepErrIndicator();
					reloadMdfFromDatabase();
				} else {
					view.console.sendMessage( MessageCodes.MESSAGE_SELECTED_MODULE_EXISTS, false );
				}
				updateConflicts();
			}
		});
		btnAddModule.setText( Messages.Common_btnAddModule_text );

		btnRemoveModule = new Button(composite4, SWT.NONE);
		btnRemoveModule.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After the removal, onRemoveModules has moved the selection to a neighbouring
				// row. The pin grid then follows that row, or is cleared when the table is empty.
				onRemoveModules();
				updateDepErrIndicator();
				updateConflicts();
			    if ( view.pGrid != null ) {
			       if ( tableSelectedModules.getSelectionIndex() < 0 ){
			          view.pGrid.clear();
			       }else{
				      // update the pin grid if needed
			          TableItem item = tableSelectedModules.getItem(tableSelectedModules.getSelectionIndex());
					  RefInfo info = packageDB.getPackageInfo( item.getText(0), item.getText(1));
					  if (info != null) {view.pGrid.update(info.mdfInfo);}
			       }
			    }
			 }
		});
		btnRemoveModule.setText( Messages.Common_btnRemoveModule_text );
	}

	// create the comboboxes
	private void initCombo()
	{
		// Each filter list starts with only STR_ANY; resetComboItems adds the database values
		// later.
		pcomboFamily = new PseudoCombo();
		pcomboFamily.add(STR_ANY);
		pcomboSeries = new PseudoCombo();
		pcomboSeries.add(STR_ANY);
		pcomboGroup = new PseudoCombo();
		pcomboGroup.add(STR_ANY);
		pcomboToolchain = new PseudoCombo();
		pcomboToolchain.add(STR_ANY);
		pcomboPeripheral = new PseudoCombo();
		pcomboPeripheral.add(STR_ANY);
		pcomboAppType = new PseudoCombo();
		pcomboAppType.add(STR_ANY);
	}

	private void reinitCombo()
	{
		// Clears every list back to its single default entry, Any for the filters and User for the
		// board, so values from files removed on refresh do not linger.
		pcomboFamily.removeAll();
		pcomboFamily.add(STR_ANY);
		pcomboSeries.removeAll();
		pcomboSeries.add(STR_ANY);
		pcomboGroup.removeAll();
		pcomboGroup.add(STR_ANY);
		pcomboToolchain.removeAll();
		pcomboToolchain.add(STR_ANY);
		pcomboPeripheral.removeAll();
		pcomboPeripheral.add(STR_ANY);
		pcomboAppType.removeAll();
		pcomboAppType.add(STR_ANY);
		comboTgtBoard.removeAll();
		comboTgtBoard.add ( STR_USER );
	}

	private void initComboData ()
	{
		// Order matters here. The lists are filled from the database first, then the filter tree
		// is built from them, and then the full board list is captured before any filtering
		// removes boards from the combo.
		resetComboItems ();
		createFilterData();
		targetBoard = comboTgtBoard.getItems();
		// select "Any" in every filter
		pcomboFamily.select(pcomboFamily.indexOf(STR_ANY));
		pcomboSeries.select(pcomboSeries.indexOf(STR_ANY));
		pcomboGroup.select(pcomboGroup.indexOf(STR_ANY));
		pcomboToolchain.select(pcomboToolchain.indexOf(STR_ANY));
		pcomboPeripheral.select(pcomboPeripheral.indexOf(STR_ANY));
		pcomboAppType.select(pcomboAppType.indexOf(STR_ANY));

		// Defaults before any saved state is applied: Any in each filter and User as the board.
		comboTgtBoard.select(comboTgtBoard.indexOf(STR_USER)); //user

		// prefer the Velrator toolchain if it is in the combobox
		if ((pcomboToolchain.indexOf("Velrator")>=0))
		{
			// When the toolchain list contains the specific name checked here, that toolchain
			// replaces Any as the default; a saved selection file can still override it.
			pcomboToolchain.select(pcomboToolchain.indexOf("Velrator"));
		}

		//Load Filter if exists
		File ftmp = new File(getSavedComboSelectionsFilename());

		// Priority of sources: a saved selection file wins. Without one, a project with a known
		// device preselects family, series and group from its part number. A project without a
		// device resets family, series, group and toolchain to Any.
		if (ftmp.exists() ) {
			restoreComboSelections();
		} else if(view.curProjName != null && !view.curProjName.equals("")) {
			String device = view.device;
			if(device != null && !device.isEmpty()) {
				pcomboFamily.select(pcomboFamily.indexOf(PartNumberReader.getFamily(device)));
				pcomboSeries.select(pcomboSeries.indexOf(PartNumberReader.getSeries(device)));
				pcomboGroup.select(pcomboGroup.indexOf(PartNumberReader.getGroup(device)));
			} else {
				pcomboFamily.select(pcomboFamily.indexOf(STR_ANY));
				pcomboSeries.select(pcomboSeries.indexOf(STR_ANY));
				pcomboGroup.select(pcomboGroup.indexOf(STR_ANY));
				pcomboToolchain.select(pcomboToolchain.indexOf(STR_ANY));
			}
		}
		// The board combo is then narrowed to the chosen family or series, and a board matching
		// the group is preselected.
		filterTargetBoard ();
    }

	/**
	 * Rebuilds moduleList from the database using the current filter texts and shows it. A module
	 * row appears once per name, even when several versions pass.
	 */
	public void filterTable()
	{
		//Clear the available table
		availableTable.clearTable();
		moduleList.clear();

		for(int i=0; i<packageDB.size(); i++){
			RefInfo info = packageDB.getPackageInfo(i);

		    //-----------------------------------------------
		    // conditions ( FSLTC ) with pcomb data
		    //-----------------------------------------------

		    Boolean condition1 = false;
		    Boolean condition2 = false;
		    Boolean condition3 = false;
		    Boolean condition4 = false;
		    Boolean condition5 = false;
		    
	    	//Conditions 1: Full Match
	    	condition1 = checkCondition1( info );

		    //Condition 2: Partial Match (omittedSeries)
	    	condition2 = checkCondition2( info );

		    //Condition 3: Partial Match (omitted Groups)
	    	condition3 = checkCondition3( info );

		    //Condition 5: Partial Match for BSP
	    	condition5 = checkCondition5( info );

		    //Condition 4: Selected a user board
		    condition4 = comboTgtBoard.getText().equals( STR_USER );

		    Boolean condition123 = false;
		    Boolean condition45 = false;

	   		// For example, with board User and family set to a value that module "x" lacks,
	   		// condition4 alone admits "x". An r_bsp entry with the same values is kept out,
	   		// because for r_bsp a User board requires condition1.
	   		condition123 = condition1 || condition2 || condition3;// Condition 1, 2, 3
	    	condition45 = condition4 || condition5;// Condition 4, 5

		    //A module appears in the list if any condition is true,
		    //except r_bsp with a user board, which needs a full match (Condition 1)
	    	if( (condition123||condition45) && !(condition4 && info.name.equals("r_bsp") && !condition1) )
		    {
	    		// Merging by name works as in the first fill: a later version of a listed module
	    		// goes to setVersion on the existing row, and the row keeps the database index of
	    		// the first passing entry.
	    		int k = 0;
      		    for ( k=0; k<moduleList.size(); k++ )
       		    {
   			        if ( moduleList.get(k).getModuleName().equals(info.name))
   			        {
   			           moduleList.get(k).setVersion(info.version);
	    		       break;
	    		    }
   			    }
                if ( k >= moduleList.size() )
    		    {
    			       List<String> versions = new ArrayList<String>();
    			       versions.add(info.version);
    			       DisplayModuleInfo moduleInfo = new DisplayModuleInfo(info.name, versions, info.desc,Integer.toString(i));
    			       moduleList.add(moduleInfo);
   			    }
		    }
		}

		// With results, the details area is cleared because the previously shown module may have
		// gone. With none, a placeholder row and a hint text are shown and the module column is
		// resized for the placeholder.
		if ( !moduleList.isEmpty() ) {
			availableTable.updateTable(moduleList);
			DetailsComponent.setText(EMPTY_STRING);
			availableTable.resizeModuleColumn(false);
		} else {
			availableTable.resizeModuleColumn(true);
			List<DisplayModuleInfo> emptyModuleList = new ArrayList<DisplayModuleInfo>();
	        List<String> versions = new ArrayList<String>();
	        versions.add(""); //$NON-NLS-1$
	        DisplayModuleInfo moduleInfo = new DisplayModuleInfo("No FIT module found", versions , "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        emptyModuleList.add(moduleInfo);
	        availableTable.updateTable(emptyModuleList);
	        DetailsComponent.setText("Please change FITModules folder or download new module"); //$NON-NLS-1$
		}
	}

	/**
	 * Full match: family, series, group, board, toolchain, peripheral and application type must
	 * each match the module's lists, with Any accepted in each case.
	 */
	private boolean checkCondition1(RefInfo info)
	{
		if(foundMatch(pcomboFamily.getText(), info.family) && foundMatch(pcomboSeries.getText(), info.series) && foundMatch(pcomboGroup.getText(), info.groups))
		{
			if ((foundMatch (comboTgtBoard.getText(), info.boards ) ) && foundMatchTC(pcomboToolchain.getText(), info.tc))
			{
				if( (foundMatch(pcomboPeripheral.getText(), info.peripherals)) && (foundMatch(pcomboAppType.getText(), info.appType)) )
				{
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Matches a module whose family entry is flagged as omitting its series. The series filter
	 * then only has to contain the family's two-character prefix, or be Any or User. The board
	 * filter is not checked here.
	 */
	private boolean checkCondition2(RefInfo info)
	{
		if(foundMatchOmitSubGroup(pcomboFamily.getText(), pcomboSeries.getText(), info.family, info.familyOmitSeries, FAMILY_FILTER_SIZE))
		{
		   if(foundMatchTC(pcomboToolchain.getText(), info.tc) && (foundMatch(pcomboPeripheral.getText(), info.peripherals)) && (foundMatch(pcomboAppType.getText(), info.appType)) )
		   {
			  return true;
		   }
		}
		return false;
	}

	/**
	 * Like checkCondition2 one level down: the family must match, and a series flagged as omitting
	 * its groups accepts any group filter that contains the series' three-character prefix.
	 */
	private boolean checkCondition3(RefInfo info)
	{
		if(foundMatch(pcomboFamily.getText(), info.family) && foundMatchOmitSubGroup(pcomboSeries.getText(), pcomboGroup.getText(), info.series, info.seriesOmitGroup, SERIES_FILTER_SIZE) )
		{
		   if(foundMatchTC(pcomboToolchain.getText(), info.tc) && (foundMatch(pcomboPeripheral.getText(), info.peripherals)) && (foundMatch(pcomboAppType.getText(), info.appType)) )
		   {
			  return true;
		   }
		}
		return false;
	}

	private boolean checkCondition5(RefInfo info)
	{
		int strLength = 5;
		// Matches a module whose group is flagged as omitting the board. The board text then only
		// has to contain the first five characters of that group, or be Any or User.
		if(foundMatch(pcomboFamily.getText(), info.family) && foundMatch(pcomboSeries.getText(), info.series) && foundMatchOmitSubGroup(pcomboGroup.getText(), comboTgtBoard.getText(), info.groups, info.getGroupOmitBoard(), strLength) )
		{
		   if(foundMatchTC(pcomboToolchain.getText(), info.tc) && (foundMatch(pcomboPeripheral.getText(), info.peripherals)) && (foundMatch(pcomboAppType.getText(), info.appType)) )
		   {
			  return true;
		   }
		}
		return false;
	}

	/**
	 * Selections are stored per project in "<project location>/.settings/.fit".
	 */
	public String getSavedComboSelectionsFilename(){ return view.getProjLocation()+ "/.settings/.fit";}

	/**
	 * Reads every file whose name ends in XML, in any case, into the database without checking for
	 * earlier loads. It is meant for a database that is still empty. A missing folder only logs a
	 * message and leaves the database unchanged.
	 */
	public void loadPkgList(String repositoryLocation)
	{
	   System.out.format("repository: %s\n", repositoryLocation);
	   File folder = new File(repositoryLocation);
	   if (!folder.exists()) {
	      System.out.println(repositoryLocation + " directory does not exist!");
	      return;
	   }
	   File[] listOfFiles = folder.listFiles();

	   for (int i = 0; i < listOfFiles.length; i++) {	//loop through repository looking for xmls

		   if (listOfFiles[i].isFile()) {
			   String filename = listOfFiles[i].getName();

			   if (filename.toUpperCase(Locale.ENGLISH).endsWith("XML")) {
				  //read the referenceinfo for each file.
				 RefInfoReader.readRefInfoXmlFile(packageDB, repositoryLocation +  "/" + filename );
			   }
			}
		}
		System.out.println("Total FIT package: " + packageDB.size());
	}

	/**
	 * Full refresh in dependency order: sync the database with the folder, reset and refill the
	 * filter lists, rebuild the available table, then recheck the selected rows for dependency
	 * problems and conflicts.
	 */
	public void refreshPkgList()
	{
		reloadPkgList( view.repositoryLocation );
		reinitCombo();			//since we refresh, we will need to reset combo items.
		initComboData ();
		updateAvailableTable();
		// check consistency
		updateDepErrIndicator();
		updateConflicts();
	}

	/**
	 * Incremental sync with the repository folder. A missing folder is created, so that the steps
	 * that follow see an empty folder. Description files not yet known are read, and database
	 * entries whose file has gone are removed.
	 */
	public void reloadPkgList(String repositoryLocation)
	{
	   System.out.format("repository: %s\n", repositoryLocation);
	   File folder = new File(repositoryLocation);
	   if (!folder.exists()) {
	      System.out.println(repositoryLocation + " directory does not exist!");
		  folder.mkdirs();
	   }
	   if (packageDB == null) return;

	   int pkgCnt = packageDB.size();
	   ArrayList<String> oldXmlList = new ArrayList<String>();
	   for (int i = 0; i < pkgCnt; i++) {	//loop through database list
		   if (packageDB.getPackageInfo(i) != null){
		       // The description file name of a known entry is derived from its source zip, in
		       // lower case. For example, "Mod_v1.ZIP" becomes "mod_v1.zip" and then "mod_v1.xml",
		       // which is compared with the lower-cased names found on disk.
		       String xmlFilename = packageDB.getPackageInfo(i).srcZip.toLowerCase(Locale.ENGLISH).replace(".zip", ".xml");
			   oldXmlList.add(xmlFilename);
		   }
	    }
	   ArrayList<String> newXmlList = new ArrayList<String>();
	   File[] listOfFiles = folder.listFiles();

	   for (int i = 0; i < listOfFiles.length; i++) {	//loop through repository looking for xmls

		   if (listOfFiles[i].isFile()) {
			   String filename = listOfFiles[i].getName();

			   if (filename.toUpperCase(Locale.ENGLISH).endsWith("XML")) {
				  newXmlList.add(filename.toLowerCase(Locale.ENGLISH));
				  if (!oldXmlList.contains(filename.toLowerCase(Locale.ENGLISH)) ) {	//read the referenceinfo for each new file.
					 if(RefInfoReader.readRefInfoXmlFile(packageDB, repositoryLocation +  "/" + filename ))
						 pkgCnt++;
			      }
			   }
			}
	    }

	    int removeNum = 0;
	    for( int i=0; i<oldXmlList.size(); i++) {
	        if( !newXmlList.contains(oldXmlList.get(i))) {
	    	   // oldXmlList follows database order, and each removal shifts the later entries up
	    	   // by one. For example, with old list [a, b, c] where b and c are gone, i=1 removes
	    	   // index 1, and then i=2 removes index 2-1=1.
	    	   packageDB.removePakageInfo(i - removeNum); //subtract removeNum as database will shift items up
	    	   removeNum++;
	        }
	    }
	    if (removeNum > 0) packageDB.refreshPackageInfo();
	    System.out.println("Total: " + packageDB.size());
	    return;
	}

	private void updateAvailableTable()
	{
		// Builds the full name-merged list and then calls filterTable, which clears it and keeps
		// only the modules that pass the current filters.
		if ( moduleList == null ) moduleList = new ArrayList<DisplayModuleInfo>();
		moduleList.clear();
	   for ( int i=0; i<packageDB.size(); i++ )
	   {
		   int k = 0;
		   for ( k=0; k<moduleList.size(); k++ )
		   {
			   if ( moduleList.get(k).getModuleName().equals(packageDB.getPackageInfo(i).name))
			   {
				   moduleList.get(k).setVersion(packageDB.getPackageInfo(i).version);
				   break;
			   }
		   }
		   if ( k >= moduleList.size() )
		   {
			   List<String> versions = new ArrayList<String>();
			   versions.add(packageDB.getPackageInfo(i).version);
			   DisplayModuleInfo moduleInfo = new DisplayModuleInfo(packageDB.getPackageInfo(i).name, versions, packageDB.getPackageInfo(i).desc, Integer.toString(i));
			   moduleList.add(moduleInfo);
		   }
	   }
	   filterTable();
	}


	public void restoreComboSelections()
	{
		// Reads the eight-line file written by saveComboSelections: a version line, then family,
		// series, group, board, toolchain, peripheral and application type. A value is applied
		// only when its list already contains it, so stale values are ignored. At end of file
		// readLine gives null, which inComboBox rejects.
		String fileName = getSavedComboSelectionsFilename();
		try {
			FileReader fReader = new FileReader(fileName);
			BufferedReader bufReader = new BufferedReader(fReader);

			String line = bufReader.readLine(); // version, ignored for now

			line = bufReader.readLine(); // Family.
			if (inComboBox(pcomboFamily, line)){
                pcomboFamily.setText(line);
            }

			line = bufReader.readLine(); // Series
            if (inComboBox(pcomboSeries, line)){
                 pcomboSeries.setText(line);
            }

			line = bufReader.readLine(); // Group or Program
            if (inComboBox(pcomboGroup, line)){ // its a group..
                 pcomboGroup.setText(line);
            }

			line = bufReader.readLine(); // Target Board
            // The board line is the exception: it is added and selected even when it is not in the
            // board list, so a saved board survives a narrower list.
            comboTgtBoard.add(line);
            comboTgtBoard.setText(line);

   		    line = bufReader.readLine(); // Toolchain
   		  
            if(inComboBox(pcomboToolchain, line)){
            	pcomboToolchain.setText(line);
            }

			line = bufReader.readLine(); // Peripheral
            if (inComboBox(pcomboPeripheral, line)){
                pcomboPeripheral.setText(line);
            }

			line = bufReader.readLine(); // Application type
            if (inComboBox(pcomboAppType, line)){
                pcomboAppType.setText(line);
            }

			bufReader.close();
			fReader.close();

		} catch (IOException ex) {
			Activator.logException(ex);
		}

	}

	/**
	 * Writes the current filter texts one per line, after the version line, in the exact order
	 * restoreComboSelections reads them. Changing the order in only one of the two methods would
	 * load values into the wrong lists.
	 */
	public void saveComboSelections()
	{
		String fileName = getSavedComboSelectionsFilename();
		try {
			FileWriter fWriter = new FileWriter(fileName);
			BufferedWriter bufWriter = new BufferedWriter(fWriter);

			// save version information...
			bufWriter.write("1.0"); // v1.0
			bufWriter.newLine();
			// save selected values.
			bufWriter.write(pcomboFamily.getText());
			bufWriter.newLine();
			bufWriter.write(pcomboSeries.getText());
			bufWriter.newLine();
			bufWriter.write(pcomboGroup.getText());
			bufWriter.newLine();
			bufWriter.write(comboTgtBoard.getText());
			bufWriter.newLine();
			bufWriter.write(pcomboToolchain.getText());
			bufWriter.newLine();
			bufWriter.write(pcomboPeripheral.getText());
			bufWriter.newLine();
			bufWriter.write(pcomboAppType.getText());
			bufWriter.newLine();

			bufWriter.close();
			fWriter.close();
		} catch (IOException ex) {
			Activator.logException(ex);
		}
	}

        public void updateConflicts() {

            // Collects the module data of every selected row that has MDF data loaded, skipping
            // rows without it, and hands the list with the project name to the shared conflicts
            // controller.
            final List<IModuleInfo> infos = new ArrayList<>();
            for (int i = 0; i < tableSelectedModules.getItemCount(); i++) {
                final TableItem item = tableSelectedModules.getItem(i);
                final RefInfo info = this.packageDB.getPackageInfo(item
                        .getText(0), item.getText(1));
                if (info != null && info.mdfInfo != null
                        && info.mdfInfo.getData() != null) {
                    infos.add((ModuleInfo) info.mdfInfo.getData());
                }
            }

            ConflictsController.getInstance().checkConflicts(infos,
                    view.curProjName);
        }

        public void updateDetailsField() {
           updateDetailsField (availableTable.getTable() );
        }

        /**
         * Requires a selected row in srcTable. A row with no database entry, such as the
         * placeholder, leaves the details area unchanged. For dependencies "a" with versions [1.0,
         * 1.1] and "b" with [2.0], the text is part-one + "a" + version + "1.0, 1.1\n", then
         * part-two + "b" + version + "2.0\n", followed by the module's detail text.
         */
        public void updateDetailsField(final Table srcTable) {
            String depStr = Messages.Common_No_Dependencies;
            final TableItem item = srcTable.getItem(srcTable.getSelectionIndex());

            RefInfo info;
            info = this.packageDB.getPackageInfo(item.getText(0), item.getText(1));
            if (info == null) {
                return;
            }

            for (int j = 0; j < info.dep.size(); j++) {
                final DepInfo dep = info.dep.get(j);
                if(j == 0) {
                    depStr = Messages.Common_Dependency_String_Part_One + dep.module;
                } else {
                    depStr = depStr.concat(Messages.Common_Dependency_String_Part_Two + dep.module);
                }
                depStr = depStr.concat(Messages.Common_Dependency_Version + dep.versions.get(0));
                for (int k = 1; k < dep.versions.size(); k++) {
                    depStr = depStr.concat(this.COMMA + dep.versions.get(k));
                }
                depStr = depStr.concat(this.NEW_LINE);
            }

            // Also records which module the details describe, in pkgName and srcZipName.
            DetailsComponent.setText(depStr + info.detail);
            this.pkgName = info.name;
            this.srcZipName = info.srcZip;
        }


	public void updateFilterComboboxOnProjectChanged(String device)
	{
		//Load Filter if exists
		File ftmp = new File(getSavedComboSelectionsFilename());
        // A saved file wins. Otherwise family, series, group and a fixed toolchain come from the
        // device, but only when all three part-number fields are non-empty; any other case resets
        // those four filters to Any.
        String boardName = EMPTY_STRING;
		if (ftmp.exists()) {
			restoreComboSelections();
		    boardName = comboTgtBoard.getText();
		} else if (!(PartNumberReader.getFamily(device).equals("")) && !(PartNumberReader.getSeries(device).equals("")) && !(PartNumberReader.getGroup(device).equals("")) ) {
			pcomboFamily.setText(PartNumberReader.getFamily(device));
			pcomboSeries.setText(PartNumberReader.getSeries(device));
			pcomboGroup.setText(PartNumberReader.getGroup(device));
			pcomboToolchain.setText( Messages.FilterComponent_10);
		} else {
			pcomboFamily.select(pcomboFamily.indexOf(STR_ANY));
			pcomboSeries.select(pcomboSeries.indexOf(STR_ANY));
			pcomboGroup.select(pcomboGroup.indexOf(STR_ANY));
			pcomboToolchain.select(pcomboToolchain.indexOf(STR_ANY));
		}

		// filterTargetBoard rebuilds and reselects the board combo. The board read from the saved
		// file is therefore set again afterwards so that it is not lost.
		filterTargetBoard ();

		if(!boardName.isEmpty()) {
            comboTgtBoard.setText(boardName);
		}
		filterTable();
	}

	/**
	 * Adds the locally available dependencies of a module to the Selected Modules table.
	 * @param info module whose dependencies are added
	 * @return false if info is null, otherwise true
	 */
    private boolean addDependencies(final RefInfo info) {
        boolean bOK = true;
        if (info == null) {return false;} // app error
        // prepare strings
        ArrayList<DepInfo> depsToInstall = new ArrayList<DepInfo>();
        ArrayList<String> depsInstalledStr = new ArrayList<String>();
        ArrayList<String> depsToInstallStr = new ArrayList<String>();
        ArrayList<String> depsUnavailableStr = new ArrayList<String>();


        // Iterate through the Dependencies
        for (int y = 0; y < info.dep.size(); y++) {
           // Each dependency falls into one of three cases: already in the selected table,
           // available in a suitable version in the available list, or not available. Only the
           // second case is queued for adding; the caller adds the module's own row after its
           // dependencies.
           if(moduleExists(info.dep.get(y).module)) {
              //Module exists in Selected Modules table
              depsInstalledStr.add(getDependencyVerStr(info.name, info.dep.get(y)));
           } else if (versionAvailableLocally(info.dep.get(y))) {
              //Need to add a module from the local repository to Selected Modules table
              depsToInstall.add(info.dep.get(y));
              depsToInstallStr.add(getDependencyVerStr(info.name, info.dep.get(y)));
           } else {
             //Dependency not available from the local repository
              depsUnavailableStr.add(getDependencyVerStr(info.name,info.dep.get(y)));
           }
        }
        //Information about dependencies which will be added from the local repository.
        if(depsToInstallStr.size()>0) {
	       view.console.sendMessage( MessageCodes.MESSAGE_DEPENDENCY_OK, getAllDepVerStr(depsToInstallStr) , false );
        }

        if (bOK) {
           // Each call to extractNextModuleVersionIndex removes at least one queued entry, so this
           // loop ends. It adds one row per dependency name, using the newest local version among
           // all queued entries for that name.
           while(depsToInstall.size() > 0) {
           	  int currentpkgIndex = extractNextModuleVersionIndex(depsToInstall);
              RefInfo depInfo = packageDB.getPackageInfo(currentpkgIndex);
              addRow(depInfo);
           }
           return bOK;
        }
        return false;
    }

    private String getDependencyVerStr(String modName, DepInfo dep) {
       // For example, module "a" with dependency "b" in versions 1.00 and 1.10 gives "a:\tb
       // version(s) 1.00, 1.10\n".
       String depStr = modName + TAB + dep.module + VERSIONS + dep.versions.get(0);
       for(int i=1; i<dep.versions.size(); i++) {
          depStr = depStr.concat(COMMA + dep.versions.get(i));
       }
       return depStr.concat(NEW_LINE);
    }

    /**
     * Compares versions as floats. A dependency counts as available when any listed version is
     * less than or equal to any version of the same module in moduleList. moduleList holds only
     * the modules that pass the current filters, so a filtered-out module counts as unavailable.
     * For example, listed "1.20" and available "1.30" gives true.
     */
    private boolean versionAvailableLocally(DepInfo dep) {
       for(int i=0; i<dep.versions.size(); i++) {
    	  float minimumVersion = Float.parseFloat(dep.versions.get(i));
          for(int j=0; j< moduleList.size(); j++) {
          	 if(moduleList.get(j).getModuleName().equals(dep.module)) {
          	 	for(int k=0; k< moduleList.get(j).getVersions().size(); k++) {
          	 		float foundVersion = Float.parseFloat(moduleList.get(j).getVersions().get(k));
          	 		if(foundVersion >= minimumVersion) {	//if we have a module with that exact version, or higher
          	 			return true;
          	 		}
          	 	}
          	 }
          }
       }
       return false;
    }

    /**
     * Joins the entries with tabs. The caller checks that the list is non-empty before calling,
     * since the first entry is read unconditionally.
     */
    private String getAllDepVerStr(ArrayList<String> vers) {
       String depStr = vers.get(0);
       for (int i=1; i<vers.size(); i++) {
          depStr = depStr.concat("\t" + vers.get(i));
       }
       return depStr;
    }

    /**
     * Takes the first queued dependency and pulls every other queued entry with the same module
     * name out of the list, keeping the greatest local version by string comparison. If none of
     * the listed versions is in the database, the sentinel SPACE remains, and the newest
     * repository version at or above the first listed version is used instead.
     */
    private int extractNextModuleVersionIndex (ArrayList<DepInfo> list) {
    	if (!list.isEmpty()) {	//if we haven't depleted the list.
    		DepInfo dep = list.get(0);

    		list.remove(0);
    		String name = dep.module;
    		String latestVer = getLatestLocalVersion(dep);
    		DepInfo currentDep;
    		while((currentDep = getDepModule(name, list)) != null) { //take the latest version over all entries of that module
    				if(latestVer.compareTo(getLatestLocalVersion(currentDep)) < 0) {
    					latestVer = getLatestLocalVersion(currentDep);
                    }
    		}
    		if (latestVer.equals(SPACE)) {
    			latestVer = getLatestNonSupportedVersion(dep);	//if no listed version is available, take whatever is in the repo
    		}
    		return packageDB.getPackageIndex(name, latestVer);

    	}
    	return -1; //if no modules left
    }

    /**
     * Removes and returns the first entry with this module name, so repeated calls drain all
     * duplicates of that name from the list.
     */
    private DepInfo getDepModule(String name, ArrayList<DepInfo> list) {
    	DepInfo dep;
    	for(int i=0; i < list.size(); i++) {
    		dep = list.get(i);
    		if(dep.module.equals(name)) { //if you find a module with the same name - then remove it from the list you're searching through and return that.
    			list.remove(i);
    			return dep;
    		}
    	}
		return null;
    }

    /**
     * The sentinel SPACE sorts below any version string that starts with a digit, so the first
     * version found in the database replaces it. For example, listed [1.10, 1.20] with both in the
     * database gives "1.20". The sentinel is returned when none of the listed versions is found.
     */
    private String getLatestLocalVersion(DepInfo dep) { //get the latest listed version of a module that is in the database.
	    String latestVer = SPACE;
	    for (int i = 0; i < dep.versions.size(); i++) {
	        if ((packageDB.getPackageIndex(dep.module, dep.versions.get(i)) >= 0) && (latestVer.compareTo(dep.versions.get(i)) < 0)) {
	            latestVer = dep.versions.get(i);
	        }
	    }
    	return latestVer;
	}

   /**
    * Starts from the first listed version as a float floor and keeps the highest database version
    * of the module at or above it. For example, floor 1.00 with entries 0.90, 1.10 and 1.05 gives
    * "1.10"; with no such entry the result is the empty string.
    */
   private String getLatestNonSupportedVersion(DepInfo dep) { //get the latest version in the repo not older than the first listed version.
	   String strVer = EMPTY_STRING;
	   float maxVersion = Float.parseFloat(dep.versions.get(0));
	   for(int i=0; i< packageDB.size(); i++) {
		   RefInfo info = packageDB.getPackageInfo(i);
		   if (info.name.equals(dep.module)) {
			   float currentVersion = Float.parseFloat(info.version);
			   if (currentVersion >= maxVersion) {
				   maxVersion = currentVersion;
				   strVer = info.version;
			   }
		   }
	   }
	   return strVer;
   }

   /**
    * The r_bsp row is always inserted at the top and every other row is appended at the end. The
    * row's data carries the module's MDF node for later use by other handlers.
    */
   private void addRow(final RefInfo info) {
      TableItem row = null;
      if (info == null){
         return;
      }

      if(info.name.equals("r_bsp")){
         // r_bsp goes to the top of the table
         row = new TableItem( tableSelectedModules, SWT.NULL, 0 );
      } else{
         row = new TableItem(tableSelectedModules, SWT.NULL);
      }

      row.setText(new String[] { info.name, info.version } );
      row.setData( info.mdfInfo );
   }

   /**
	 * Checks the dependencies of a module against the Selected Modules table.
	 * @param info module to check
	 * @return 0 if dependencies are met, -1 if a dependency is missing, -2 if a dependency has a different version
	 */
    private int checkDependenciesIssue(final RefInfo info) {
    	int ret = 0;
        boolean warnFlag = false; // some dependency has a different version
        
        //Is the option set to ignore dependency check?
        if (view.dependencyCheck == FITView.DependencyCheck.DO_NOT_CHECK) return ret;

        // Trace for each dependency: ret starts at -1. Finding the name in the table sets -2, and
        // an equal version, or with IGNORE_IF_NEWER a listed version below the installed one, sets
        // 0. For example, listed "1.00" with "1.10" installed gives 0 under IGNORE_IF_NEWER and -2
        // otherwise. A missing dependency returns -1 at once, while a mismatch only sets warnFlag,
        // so a later missing dependency still yields -1.
        for (int y = 0; y < info.dep.size(); y++) {
           String moduleName = info.dep.get(y).module;
           List<String> moduleVersions = info.dep.get(y).versions;
           ret = -1;   //assume missing

           // find module in selected modules list
           for(int i=0; i<tableSelectedModules.getItemCount(); i++) {
             TableItem row = tableSelectedModules.getItem(i);
             if( row.getText(0).equals(moduleName)) {   //if module found x Version
            	ret = -2;    //assume installed version number is different
                for(int k=0; k<info.dep.get(y).versions.size(); k++) {
                   if( moduleVersions.get(k).equals(row.getText(1))) {
                      ret = 0; //version matched
                      break;
                   } else if((view.dependencyCheck == FITView.DependencyCheck.IGNORE_IF_NEWER) &&
                	   //Version on dependency list < installed version   
                	   (Float.parseFloat(moduleVersions.get(k)) < Float.parseFloat(row.getText(1)))) {
                	   ret = 0;
                	   break;
                   }
                }
             }
             if( ret == 0 ) break; //if version matched, dependency met
             if( ret == -2 ) {
                warnFlag = true;
                break;
             }
          }

          if( ret == -1 ) return ret; //dependency missing, return -1 error
       }

       if ( warnFlag ) {
          ret = -2;
       }

       return ret;
    }

    /**
     * Any and any text containing "GENERIC_" match every list. Otherwise the combo text must equal
     * an entry. Two board names with a ROM-size suffix also match one fixed plain board entry
     * each. An empty list matches only in the Any or generic case.
     */
    private boolean foundMatch(final String comboText, final List<String> arr) {
       boolean result = false;

       // "Any" and generic entries match everything
       if ((comboText.equals(STR_ANY)) || (comboText.contains("GENERIC_"))){
          result = true;
       }

       for (int i = 0; i < arr.size(); i++) {
          if ((arr.get(i).equals(comboText))) {
             result =  true;
          }

          // boards with a ROM size suffix match the plain RSK board
          if ((comboText.endsWith("_2MB") && "RSKRX65N".equals(arr.get(i)))){
             result = true;
          }

          if ((comboText.endsWith("_512KB") && "RSKRX130".equals(arr.get(i)))){
             result = true;
          }

          // Once we find that there is a match, we break out .. so TRUE is maintained
          if (result) {break;}
       }

       return result;
     }

     /**
      * A toolchain filter matches on the brand of any toolchain entry; Any matches every list,
      * including an empty one.
      */
     private boolean foundMatchTC(final String comboText, final List<TCInfo> arr){
        if (comboText.equals(STR_ANY)){
           return true;
        }

        for (int i = 0;i < arr.size();i++){
           if (arr.get(i).brand.equals(comboText)){
              return true;
           }
        }

        return false;
     }

     /**
      * Finds the first entry that equals the main filter, or any entry when the main filter is
      * Any, whose omit flag is set, and takes its first endIndex characters as a mask. For
      * example, entry "XYZ12" flagged with endIndex 3 gives mask "XYZ", so sub-filter "XYZ34"
      * matches. With no flagged entry the mask stays empty and the result is false.
      */
     private boolean foundMatchOmitSubGroup(final String comboTextMain, final String comboTextSub, final List<String> arr, final List<Boolean> omit, final int endIndex) {
    	 Boolean isFound = false;
    	 String omitMask = "";
    	 //find omit mask
    	 for (int i = 0; i < arr.size(); i++){
    		 if (((arr.get(i).equals(comboTextMain))  || (comboTextMain.equals(STR_ANY))) && (omit.get(i).booleanValue())) {
    			 omitMask = arr.get(i).substring(0, endIndex);
    			 break;
    		 }
    	 }

    	 if (!omitMask.isEmpty() && (comboTextSub.contains(omitMask) || comboTextSub.equals(STR_ANY) || comboTextSub.equals(STR_USER))) {
    		 isFound = true;
    	 }

    	 return isFound;
     }

	 /**
	  * A null string, as read past the end of the settings file, never equals an item, so it
	  * returns false.
	  */
	 private boolean inComboBox(PseudoCombo box, String str){
		String[]arr = box.getItems();
		int cnt = box.getItemCount();
		for(int i=0;i<cnt;i++){
			if((arr[i].equals(str))){
				return true;
			}
		}

		return false;
	 }

	 /**
	  * Matches on the name column only; any version counts as present.
	  */
	 private boolean moduleExists ( String moduleName ) {
		 boolean exists = false;
		 for(int i=0; i<tableSelectedModules.getItemCount(); i++) {
			 TableItem row = tableSelectedModules.getItem(i);
			 if( row.getText(0).equals(moduleName)) {
				 exists = true;
			 }
		 }
		 return exists;
	 }

    /**
     * Adds the module selected in the available table unless a module of that name is already
     * selected. When dependencies are to be added non-recursively, they are added before the
     * module row itself, and only the module's direct dependencies are handled. The return value
     * tells the caller whether the module was already present.
     */
    private Boolean onAddModules() {
        boolean modExists = false;
        int currentIndex = availableTable.getTable().getSelectionIndex();
        if( currentIndex != -1 ) {
           TableItem currentItem = availableTable.getTable().getItem( currentIndex );

           for ( int j1 = 0; j1 < tableSelectedModules.getItemCount(); j1++ ) {
               TableItem row = tableSelectedModules.getItem( j1 );
               if ( row.getText( 0 ).equals( currentItem.getText( 0 ) ) ) {
                  modExists = true;
               }
           }

           //If mod1 doesn't exist in the selected table, then add it.
           if (!modExists) {
              RefInfo depInfo;
              depInfo= packageDB.getPackageInfo( currentItem.getText(0), currentItem.getText(1));

              //Add dependencies, if select Dependencies non-recursively
              if (view.dependencyControl == FITView.DependencyControl.ADD_NON_RECUR) {
            	  addDependencies(depInfo);
              }
              addRow(depInfo);
              view.setDirty(true);
           }
        }
        return modExists;
    }

    private void onRemoveModules() {
        int currentIndex = tableSelectedModules.getSelectionIndex();
        if( currentIndex != -1 ) {
           tableSelectedModules.remove( currentIndex );
           // Keeps a selection near the removed row. For example, removing index 2 of 3 rows
           // selects index 1, removing index 0 of 3 selects the row that moved up into index 0,
           // and removing the only row leaves nothing selected.
           if(currentIndex < tableSelectedModules.getItemCount()) {
              tableSelectedModules.select(currentIndex);
           } else if(currentIndex > 0){
              tableSelectedModules.select(currentIndex - 1);
           }

           if (tableSelectedModules.getItemCount() > 0) {
              updateDetailsField (tableSelectedModules);
           } else {
           	  DetailsComponent.setText(EMPTY_STRING);
           }
           view.setDirty(true);
        }
    }

    private void resetComboItems(){

        // Adds each distinct value from the database to its list and re-sorts the whole list after
        // every addition, so Any or User sorts among the values rather than staying first.
        for(int i=0; i<packageDB.size(); i++) {
           RefInfo info;
           info = packageDB.getPackageInfo(i);

            // to populate families
            for(int j=0; j<info.family.size(); j++){
               if(pcomboFamily.indexOf(info.family.get(j)) < 0){
                    pcomboFamily.add(info.family.get(j));
                    String []items = pcomboFamily.getItems();
                    Arrays.sort(items);
                    pcomboFamily.setItems(items);
                    }
                }
            // to populate series
            for(int j=0; j<info.series.size(); j++){
               if(pcomboSeries.indexOf(info.series.get(j)) < 0){
                    pcomboSeries.add(info.series.get(j));
                    String []items = pcomboSeries.getItems();
                    Arrays.sort(items);
                    pcomboSeries.setItems(items);
                    }
                }
            // to populate groups
           for(int j=0; j<info.groups.size(); j++){
               if(pcomboGroup.indexOf(info.groups.get(j)) < 0){
                    pcomboGroup.add(info.groups.get(j));
                    String []items = pcomboGroup.getItems();
                    Arrays.sort(items);
                    pcomboGroup.setItems(items);
                    }
                }
           for(int j=0; j<info.tc.size(); j++){
               if(pcomboToolchain.indexOf(info.tc.get(j).brand) < 0){
                    pcomboToolchain.add(info.tc.get(j).brand);
                    String []items = pcomboToolchain.getItems();
                    Arrays.sort(items);
                    pcomboToolchain.setItems(items);
                    }
                }

           for(int j=0; j<info.boards.size(); j++){
              if (comboTgtBoard.indexOf(info.boards.get(j)) < 0){
                 comboTgtBoard.add(info.boards.get(j));
                 String []items = comboTgtBoard.getItems();
                 Arrays.sort(items);
                 comboTgtBoard.setItems(items);
                 }
              }
           for (int j = 0; j < info.peripherals.size(); j++) {
              if(pcomboPeripheral.indexOf(info.peripherals.get(j)) < 0){
                    pcomboPeripheral.add(info.peripherals.get(j));
                    String []items = pcomboPeripheral.getItems();
                    Arrays.sort(items);
                    pcomboPeripheral.setItems(items);
                 }
              }
           for (int j = 0; j < info.appType.size(); j++) {
              if(pcomboAppType.indexOf(info.appType.get(j)) < 0){
                    pcomboAppType.add(info.appType.get(j));
                    String []items = pcomboAppType.getItems();
                    Arrays.sort(items);
                    pcomboAppType.setItems(items);
                 }
              }
        }
    }

    public void updateDepErrIndicator() {
        // Clears each row's image first, then sets one image: module not in the database, a
        // dependency missing, or a dependency present in another version. Each problem row sends
        // its own console message.
        Image noneImg = null;

        // Iterate through the Selected modules table
        for(int i=0; i<tableSelectedModules.getItemCount(); i++) {
        	TableItem row = tableSelectedModules.getItem(i);
        	row.setImage(noneImg );

        	//Read data from Module database and Selected Module Table
        	RefInfo info;
        	info = packageDB.getPackageInfo( row.getText(0), row.getText(1));

        	if(info == null) { // cannot find module from the repository
        		String msg = "";
        		row.setImage(view.nonexistImg);
        		msg = msg + row.getText(0) + " version " + row.getText(1) + NEW_LINE;
        		view.console.sendMessage(MessageCodes.ERROR_MODULE_UNAVAILABLE, msg , false);
        	} else {	// if module exists, check all dependencies
               int err = checkDependenciesIssue ( info ); // dep OK?
               if (err == -1  ) { // it's missing from the selected module list.
            	  String msg = EMPTY_STRING;
            	  // find out what is missing
            	  for (int y=0; y<info.dep.size(); y++) {
            		 String moduleName = info.dep.get(y).module;
            		 List<String> moduleVersions = info.dep.get(y).versions;
              
            		 // With no version list, isModuleSelected checks the name only, so this
            		 // message lists only the dependencies absent from the table.
            		 if (!isModuleSelected(moduleName, null)) {
            			 if ( !msg.isEmpty() ) {msg = msg + "\t";}
            			 // getText() without an index returns column 0, the module name.
            			 msg = msg + row.getText() + TAB + moduleName + " version(s)";
            			 for(int k=0; k<moduleVersions.size(); k++) {
            				msg = msg + SPACE + moduleVersions.get(k);
            			 }
            			 msg = msg + NEW_LINE;
            		 }
            	  }
                   row.setImage(view.dependMissingImg);
                   view.console.sendMessage(MessageCodes.ERROR_DEPENDENCY_MISSING, msg , false);
               } else if (err == -2 ) { // selected, but with a different version
            	  String msg = EMPTY_STRING;
            	  for (int y=0; y<info.dep.size(); y++) {
            		 String moduleName = info.dep.get(y).module;
            		 List<String> moduleVersions = info.dep.get(y).versions;
              
            		 // With a version list, a dependency absent from the table counts as selected,
            		 // so this message lists only the dependencies present in a version outside
            		 // the listed ones.
            		 if (!isModuleSelected(moduleName, moduleVersions)) {
            			 if ( !msg.isEmpty() ) {msg = msg + "\t";}
            			 msg = msg + row.getText() + TAB + moduleName + " version(s)";
            			 for(int k=0; k<moduleVersions.size(); k++) {
            				msg = msg + SPACE + moduleVersions.get(k);
            			 }
            			 msg = msg + NEW_LINE;
            		 }
            	  }
            	  view.console.sendMessage(MessageCodes.WARNING_DEPENDENCY_MISMATCH, msg , false);
            	  row.setImage(view.dependMismatchImg);
               }
            }
        }
    }

    private void createFilterData()
    {
        // Builds the family, series and group tree from the current list items, matching each
        // child by the first FAMILY_FILTER_SIZE or SERIES_FILTER_SIZE characters of its parent.
        String[] familyItems = pcomboFamily.getItems();
        String[] seriesItems = pcomboSeries.getItems();
        String[] groupItems = pcomboGroup.getItems();
        rootNode = new FilterNode("root");

        // add family items
        addChildNodes(rootNode, familyItems, 0);

        // add series items
        for ( int i=0; i<rootNode.child.size(); i++ )
        {
           FilterNode familyNode = rootNode.child.get(i);
           addChildNodes(familyNode, seriesItems, FAMILY_FILTER_SIZE);
        }

        // add group items
        for ( int n=0; n<rootNode.child.size(); n++ )
        {
           FilterNode familyNode = rootNode.child.get(n);
           for ( int i=0; i<familyNode.child.size(); i++ )
           {
              FilterNode seriesNode = familyNode.child.get(i);
              addChildNodes(seriesNode, groupItems, SERIES_FILTER_SIZE);
           }
        }
    }

    /**
     * Keeps the children whose first filterLength characters equal the parent's. For example,
     * parent "AB" with length 2 keeps "ABC" and drops "ADE". A parent shorter than the length
     * shortens the prefix to its own length, and length 0 keeps every child. Each parent's child
     * list is replaced and always ends with an Any node.
     */
    private void addChildNodes( FilterNode parentNode, String[] childItems, int filterLength ){
        String childName;
        String parentName = (String)parentNode.getData();
        parentNode.child = new ArrayList<FilterNode>();

       if (filterLength <= parentName.length()) {
            parentName = parentName.substring(0, filterLength);
        } else {
            // Shorten the filter if longer than the length of the String
            filterLength = parentName.length();
        }

        for ( int i=0; i<childItems.length; i++ ) {
            childName = childItems[i];
            if (filterLength <= childName.length()) {    // Add if the String is long enough
                if (filterLength > 0) {   // Add just the subgroup matches if the filter length is >0
                    if(parentName.equals(childName.substring(0, filterLength) ) ){
                        FilterNode childNode = new FilterNode(childName);
                        parentNode.child.add(childNode);
                    }
                } else {
                    FilterNode childNode = new FilterNode(childName);
                    parentNode.child.add(childNode);
                }
            }
        }

        // add "Any" option
        FilterNode anyNode = new FilterNode(STR_ANY);
        parentNode.child.add(anyNode);
    }

    private void filterTargetBoard() {
		String filterPattern   = "";
		String familyName = pcomboFamily.getText();
		String seriesName = pcomboSeries.getText();
		String groupName  = pcomboGroup.getText();

		// treat RX651 as RX65N
		if (groupName.equals("RX651")) {
			groupName = "RX65N";
		}

		// The board combo is rebuilt from the captured full list, not from its current items, so
		// narrowing can be undone when a filter is widened.
		comboTgtBoard.removeAll();
		comboTgtBoard.add(STR_USER);

		// The pattern is the family name when only the family is set, or the first three
		// characters of the series when a series is set. With both at Any, or with a series
		// shorter than three characters, every board is shown again.
		if (seriesName.equals(STR_ANY)){
			if(familyName.equals(STR_ANY)==false) {
				filterPattern = familyName;
			}
		} else {
			if( (seriesName.length()>=3) ) {
				filterPattern = seriesName.substring(0,3);
			}
		}

		if( !filterPattern.isEmpty() ){
			for ( int i=0; i<targetBoard.length; i++ ){
				if(targetBoard[i].contains(filterPattern)){
					comboTgtBoard.add( targetBoard[i] );
				}
			}
		} else {
			comboTgtBoard.setItems(targetBoard);
			}
			// Index 0 is User when the list was narrowed. After the full list is restored, index 0
			// is the first sorted entry, so User is selected explicitly when the group is Any.
			comboTgtBoard.select(0);

			// to set the correct initial group selection
			if(groupName.equals(STR_ANY)){
				comboTgtBoard.select(comboTgtBoard.indexOf(STR_USER));
			} else if(!groupName.equals(STR_ANY)){

				// table to store current values in the CBO.
				String[] curTargetBoard = comboTgtBoard.getItems();
				preSetTargetBoard(curTargetBoard,groupName);
			}
	}

	/**
	 * Rebuilds the selected table from the session file of the current project. Without a project
	 * name the table stays empty and no checks run. For each row found in the database, MDF data
	 * comes from the session when stored there, otherwise from the repository MDF file.
	 */
	public void initSelectedTable() {
		tableSelectedModules.removeAll();

		// if the project name is empty, don't bother filling in.
		// there is no session file for this project yet.
		if(view.curProjName == null || view.curProjName.isEmpty()){
			return;
		}

		// Create the session manager to retrieve the serialization object
	    SessionManager current = SessionManager.getInstance();

	    // Retrieve the object, and add into the table
	    SerializeData serializeData = current.load(view.getSerializeFilename());

	    if (serializeData != null && serializeData.selectedModules != null) {
	       ArrayList<SelectedModule> selectedModules = (ArrayList<SelectedModule>) serializeData.selectedModules;

	       for (int i=0; i<selectedModules.size(); i++) {
		       SelectedModule selectedModule = selectedModules.get(i);
		       // Insert new item into selected table
		       TableItem row = new TableItem( tableSelectedModules, SWT.NULL );
		       row.setText( new String[] { selectedModule.name, selectedModule.version });

		       //Read the associated DB information for the row

		       RefInfo info;
		       info = packageDB.getPackageInfo(row.getText(0), row.getText(1));

		       if(info != null) {
		           if(selectedModule.moduleInfo != null){
		        	   // take module info stored in the session
		        	   NodeModel node = new NodeModel(null, selectedModule.moduleInfo);
		        	   info.mdfInfo = node;
		           } else {
		        	  //mdf information is not stored in session, read the mdf file
		              String mdfname = view.repositoryLocation + "/" + row.getText(0) + "_v" + row.getText(1) + ".mdf";
		              info.mdfInfo = MDFReader.readMDFXmlFile( row.getText(0), mdfname );
		           }
		       }
		    }
	       // init the selected table's warnings for missing dependencies
	       updateDepErrIndicator();
   	    }
	    // Conflicts are rechecked even when the session had no data, so the result reflects the
	    // now-empty table.
	    updateConflicts();
	}

	private Listener resizeLastColumnListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			// Gives the last column all leftover width. For example, with a client width of 300,
			// columns of 100 and 55 and a grid line of 1, the remainder is 300-(155+1)=144 and the
			// last column becomes 199.
			Table table = (Table) event.widget;
			int columnCount = table.getColumnCount();

			if (columnCount == 0) {
				return;
			}

			int totalGridLineWidth = (columnCount - 1) * table.getGridLineWidth();
			int totalColumnWidth = 0;
			for (TableColumn column : table.getColumns()) {
				totalColumnWidth += column.getWidth();
			}

			int remainSpace = table.getClientArea().width  - (totalColumnWidth + totalGridLineWidth);
			TableColumn lastCol = table.getColumn(columnCount - 1);
			lastCol.setWidth(remainSpace + lastCol.getWidth());
		}
		};

	private Listener selectedListener = new Listener () {
		// tip and label persist between events, so a shown tooltip stays until a key press, mouse
		// move or disposal event disposes it.
		Shell tip = null;
		Label label = null;

		@Override
		public void handleEvent( Event event ){
			switch ( event.type ) {
			case SWT.KeyDown:
			case SWT.MouseMove:
			case SWT.Dispose:
				if ( tip == null ) break;
				tip.dispose();
				tip = null;
				label = null;
				break;

			case SWT.MouseHover:
				String tooltip = EMPTY_STRING;
				// The hover point is in table coordinates. Only rows whose image is one of the
				// known status images get a tooltip; the two conflict-dependency images share one
				// text.
				TableItem item  = tableSelectedModules.getItem( new Point(event.x, event.y) );

				if ( item == null ) break;

				Image curImg = item.getImage();

				if ( curImg == null ){
					break;
				}

				if ( curImg.equals( view.dependMismatchImg ) ) {
					tooltip = Messages.FilterComponent_2;
				} else if ( curImg.equals( view.dependMissingImg ) ) {
					tooltip = Messages.FilterComponent_3;
				} else if ( curImg.equals( view.nonexistImg ) ) {
					tooltip = Messages.FilterComponent_4;
				} else if ( curImg.equals( view.conflictImg) ) {
					tooltip = Messages.FilterComponent_5;
				} else if ( curImg.equals( view.conflictDependWarnImg ) ) {
					tooltip = Messages.FilterComponent_6;
				} else if ( curImg.equals( view.conflictDependErrorImg ) ) {
					tooltip = Messages.FilterComponent_6;
				} else {
					break;
				}

				tip = new Shell(view.container.getDisplay(), SWT.ON_TOP);
				tip.setBackground(view.container.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				tip.setForeground(view.container.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				FillLayout layout = new FillLayout ();
				layout.marginWidth = 2;
				tip.setLayout(layout);
				label = new Label ( tip, SWT.NONE );
				label.setText ( tooltip );
				// The label remembers its row so that a click on the tooltip can select that row.
				// The tooltip is placed at the origin of the row's first cell, converted to
				// display coordinates.
				label.setData ( "_TABLEITEM", item );
				label.addListener ( SWT.MouseExit, sudoTooltipListener );
				label.addListener ( SWT.MouseDown, sudoTooltipListener );
				Point sizeTip = tip.computeSize( SWT.DEFAULT, SWT.DEFAULT );
				Rectangle posItem = item.getBounds(0);
				Point posTip = tableSelectedModules.toDisplay( posItem.x, posItem.y );
				tip.setBounds( posTip.x, posTip.y, sizeTip.x, sizeTip.y );
				tip.setVisible(true);
				break;
			}
		}
	};

	private Listener sudoTooltipListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			// A click on the tooltip selects its row and fires the table's Selection listeners by
			// hand, so the pin grid and details update as for a direct click. The tooltip is then
			// closed and focus returns to the table. Leaving the label only closes it.
			Label label = (Label)event.widget;
			Shell shell = label.getShell();

			switch (event.type) {
			case SWT.MouseDown:
				Event e = new Event ();
				e.item = (TableItem)label.getData("_TABLEITEM");
				tableSelectedModules.setSelection(new TableItem [] {(TableItem)e.item});
				tableSelectedModules.notifyListeners (SWT.Selection, e);
				shell.dispose ();
				tableSelectedModules.setFocus();
				break;
			case SWT.MouseExit:
				shell.dispose ();
				break;
			}
		}
	};
	
	private boolean isModuleSelected(String moduleName, List<String> moduleVersions) {
		//Check if module moduleName with one of the versions in moduleVersions is selected or not.
		//If moduleVersions is null then compare only module name.
		for(int i=0; i<tableSelectedModules.getItemCount(); i++) {
			TableItem row = tableSelectedModules.getItem(i);
			if( row.getText(0).equals(moduleName)) { //module names are the same
				if(moduleVersions == null) return true;  //no more conditions - return true
				if(moduleVersions.contains(row.getText(1))) return true; // version also matched, return true
				return false; // version not matched, return false
			}
		}
		if(moduleVersions != null) return true;
		return false;
	}
	
	private void reloadMdfFromDatabase() {
		// Only the row selected in the available table is re-read. Dependencies added with it keep
		// whatever MDF data their database entries already held.
		int currentIndex = availableTable.getTable().getSelectionIndex();
        if( currentIndex != -1 ) {
           TableItem currentItem = availableTable.getTable().getItem( currentIndex );
		   String name    = currentItem.getText(0);
		   String version = currentItem.getText(1);
           String mdfname = view.repositoryLocation + "/" + name + "_v" + version + ".mdf";
           // Path rule <repository>/<name>_v<version>.mdf: name "r_bsp" and version "5.00" give
           // "r_bsp_v5.00.mdf". A row with no database entry, such as the placeholder, is skipped.
           RefInfo info = packageDB.getPackageInfo( name, version );
           if (info != null) {
              info.mdfInfo = MDFReader.readMDFXmlFile( name, mdfname );
           }
        }
	}
	
	private void preSetTargetBoard(String[] curTargetBoard,String groupName) {

		boolean isAdvanceProduct = false;
		boolean alreadySelected = false;

		if (isAdvance(groupName)) {
			isAdvanceProduct = true;
		}

		// Picks a board for the group. An exact match of the prefix plus the group is kept once
		// found. Otherwise the last board containing the group name wins. For a device where
		// isAdvance is true, a suffixed variant ends the search at once. For example, with boards
		// [User, "QG1", prefix+"G1"], index 1 is chosen first and index 2 then replaces it.
		for ( int i=0; i<curTargetBoard.length; i++ ){
			if ((curTargetBoard[i].equals("RSK" + groupName + "_2MB") || curTargetBoard[i].equals("RSK" + groupName + "_512KB")) && isAdvanceProduct){
				comboTgtBoard.select(i);
				break;
			} else if(curTargetBoard[i].equals("RSK" + groupName)){
				comboTgtBoard.select(i);
				alreadySelected = true;
			} else if (curTargetBoard[i].contains(groupName) && alreadySelected==false){
				comboTgtBoard.select(i);
			}
		}
	}

	private boolean isAdvance(String groupName) {

		String romSize = "";
		// True only in the two cases tested below: a device ROM-size code of "C" or "E" with the
		// first group name, or a device name ending in "xFP" with the second group name.
		romSize = PartNumberReader.getDeviceROMSize(view.device);
		if(("C".equals(romSize) || "E".equals(romSize)) && "RX65N".equals(groupName)){
			return true;
		} else if ("RX130".equals(groupName) && view.device.endsWith("xFP")) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean hasPins( RefInfo info ) {

		// Without MDF data the result is false. Otherwise it is true when any peripheral, or any
		// channel of a peripheral that has channels, reports pins. The break leaves only the
		// channel loop, but the result stays true once set.
		if ( info == null || info.mdfInfo == null ) return false;
		boolean result = false;

		final Object data = info.mdfInfo.getData();
		// Search in the module
		for ( final IModulePeripheralInfo pInfos : ( (ModuleInfo) data ).getPeripheralInfo() ) {
			if ( ( (PeripheralInfo) pInfos ).hasPins() ) {
				result = true;
				break;
			}

			if ( ( (PeripheralInfo) pInfos ).hasChannels() ) {
				for ( final IModulePeripheralChannelInfo item : ( (PeripheralInfo) pInfos ).getChannelInfo() ) {
					if ( ( (ChannelInfo) item ).hasPins() ) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
}
