/*
 * Filter page for a FilterDialog with three settings: a sample-code checkbox, and two areas
 * (function info and application info), each made of a checkbox, a check tree and
 * select/deselect-all buttons. The constructor fills the trees from a condition list built from
 * the dialog's document list, then loads the manager's saved selections into the widgets.
 * okPressed writes the widget state back to the same ANInfoFilterManager. For each area, a null
 * list means the area's filter is off, and a non-null list (possibly empty) means it is on with
 * exactly those item texts checked.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.filters.ANInfoFilterManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * class ANInfoFilterComposite
 * Provides action of AN performance filter component.
 * Implements {@link IFilterComposite}.
 */
public class ANInfoFilterComposite extends Composite implements IFilterComposite{

	private static final String STRING_GROUP_NAME = Messages.ui_dialogs_ANInfoFilterComposite_STRING_GROUP_NAME;
	private static final String STRING_CBUTTON_SAMPLECODE = Messages.ui_dialogs_ANInfoFilterComposite_STRING_CBUTTON_SAMPLECODE;
	private static final String STRING_CBUTTON_ANFUNCTION = Messages.ui_dialogs_ANInfoFilterComposite_STRING_CBUTTON_ANFUNCTION;
	private static final String STRING_CBUTTON_ANAPPLICATION = Messages.ui_dialogs_ANInfoFilterComposite_STRING_CBUTTON_ANAPPLICATION;
	private static final String STRING_BUTTON_SELECTALL = Messages.ui_dialogs_ANInfoFilterComposite_STRING_BUTTON_SELECTALL;
	private static final String STRING_BUTTON_DESELECTALL = Messages.ui_dialogs_ANInfoFilterComposite_STRING_BUTTON_DESELECTALL;
	
	private Group groupComposite;
	private Button cbuttonSampleCode;
	private Button cbuttonANFunctionInfo;
	private Tree treeANFunctionInfo;
	private Button buttonANFuncSelectAll;
	private Button buttonANFuncDeselectAll;
	private Button cbuttonANApplicationInfo;
	private Tree treeANApplicationInfo;
	private Button buttonANAppSelectAll;
	private Button buttonANAppDeselectAll;
	
	private ANInfoFilterManager anInfoFilterManager;
	/**
	 * Holds every selectable value for both trees, obtained once in the constructor for the
	 * dialog's current document list.
	 */
	private ANInfoFilterManager.ANInfoFilterConditionList anInfoFilterConditionList;
	
	/**
	 * Constructor
	 * @param filterDialog
	 * @param parent
	 * @param style
	 */
	public ANInfoFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(parent, style);
		
		anInfoFilterManager = filterDialog.getFiltersManager().getANInfoFilterManager();
		// Both the manager and the condition list must be fetched before any tree is filled,
		// because the tree items come from this list.
		anInfoFilterConditionList = anInfoFilterManager.getFilterConditionList(filterDialog.getDocumentList());
		
		// set layout
		this.setLayout(new GridLayout(1, false));
		
		// group composite
		groupComposite = new Group(this, SWT.SHADOW_NONE);
		groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		groupComposite.setText(STRING_GROUP_NAME);
		groupComposite.setLayout(new GridLayout(2,false));
		
		// sample code composite
		Composite sampleComposite = new Composite(groupComposite, SWT.NONE);
		// The group grid has two columns. This row spans both, and the two area composites that
		// follow take one cell each, so they sit side by side below it.
		sampleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));	
		sampleComposite.setLayout( new GridLayout(1, false));
		
		cbuttonSampleCode = new Button(sampleComposite, SWT.CHECK);
		cbuttonSampleCode.setText(STRING_CBUTTON_SAMPLECODE);
		
		// AN function composite
		Composite anFuncComposite = new Composite(groupComposite, SWT.NONE);
		anFuncComposite.setLayout( new GridLayout(2, false));

		cbuttonANFunctionInfo = new Button(anFuncComposite, SWT.CHECK);
		// The checkbox spans both columns of the area grid so it gets its own row. The tree below
		// also spans both, leaving the two buttons one cell each on the last row.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		cbuttonANFunctionInfo.setLayoutData(gd);
		cbuttonANFunctionInfo.setText(STRING_CBUTTON_ANFUNCTION);
		// Toggling the checkbox only enables or disables the area's controls and leaves item
		// checks alone. If it is switched off and on again before OK, earlier checks are still
		// there. If OK is pressed while it is off, okPressed stores null and the checks are
		// dropped.
		cbuttonANFunctionInfo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshGUI_ANFunctionArea();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		treeANFunctionInfo = new Tree(anFuncComposite, SWT.CHECK | SWT.BORDER | SWT.MULTI);
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd1.widthHint = 350; // minimum size for tree element
		gd1.heightHint = 250; // minimum size for select all button
		treeANFunctionInfo.setLayoutData(gd1);
		
		// One root item per string, in list order. Items are matched later by their text, so the
		// text acts as the key.
		List<String> conditions = anInfoFilterConditionList.getAllFunctionInfoList();
		for (String condition: conditions) {
			TreeItem item = new TreeItem (treeANFunctionInfo, SWT.NONE);
			item.setText(condition);
		}
		

		buttonANFuncSelectAll = new Button(anFuncComposite, SWT.NONE);	
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = SWT.LEFT;
		buttonANFuncSelectAll.setLayoutData(gd2);
		buttonANFuncSelectAll.setText(STRING_BUTTON_SELECTALL);
		// Checks every item in this tree only, without touching the area's checkbox.
		buttonANFuncSelectAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setGUI_ANInfoTree(treeANFunctionInfo, true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		buttonANFuncDeselectAll = new Button(anFuncComposite, SWT.NONE);	
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = SWT.LEFT;
		buttonANFuncDeselectAll.setLayoutData(gd3);
		buttonANFuncDeselectAll.setText(STRING_BUTTON_DESELECTALL);
		buttonANFuncDeselectAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setGUI_ANInfoTree(treeANFunctionInfo, false);				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// AN application composite
		Composite anAppComposite = new Composite(groupComposite, SWT.NONE);
		anAppComposite.setLayout( new GridLayout(2, false));

		cbuttonANApplicationInfo = new Button(anAppComposite, SWT.CHECK);
		GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		cbuttonANApplicationInfo.setLayoutData(gd4);
		cbuttonANApplicationInfo.setText(STRING_CBUTTON_ANAPPLICATION);
		cbuttonANApplicationInfo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshGUI_ANApplicationArea();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		treeANApplicationInfo = new Tree(anAppComposite, SWT.CHECK | SWT.BORDER | SWT.MULTI);
		GridData gd5 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd5.widthHint = 350; // minimum size for tree element
		gd5.heightHint = 250; // minimum size for select all button
		treeANApplicationInfo.setLayoutData(gd5);
		
		// Same setup as the function tree, filled from the application-side list.
		List<String> conditions1 = anInfoFilterConditionList.getAllApplicationInfoList();
		for (String condition: conditions1) {
			TreeItem item = new TreeItem (treeANApplicationInfo, SWT.NONE);
			item.setText(condition);
		}
		
		
		buttonANAppSelectAll = new Button(anAppComposite, SWT.NONE);	
		GridData gd6 = new GridData();
		gd6.horizontalAlignment = SWT.LEFT;
		buttonANAppSelectAll.setLayoutData(gd6);
		buttonANAppSelectAll.setText(STRING_BUTTON_SELECTALL);
		buttonANAppSelectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				setGUI_ANInfoTree(treeANApplicationInfo, true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
		
		buttonANAppDeselectAll = new Button(anAppComposite, SWT.NONE);	
		GridData gd7 = new GridData();
		gd7.horizontalAlignment = SWT.LEFT;
		buttonANAppDeselectAll.setLayoutData(gd7);
		buttonANAppDeselectAll.setText(STRING_BUTTON_DESELECTALL);
		buttonANAppDeselectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				setGUI_ANInfoTree(treeANApplicationInfo, false);				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});

		/***** set initial setting for GUI *****/
		boolean bSelectedSampleCode = anInfoFilterManager.getSelectedSampleCode();
		cbuttonSampleCode.setSelection(bSelectedSampleCode);

		List<String> selectedANFuncitonInfo = anInfoFilterManager.getSelectedFunctionInfoList();
		// Applies saved state. For example, with tree items A, B, C and a saved list [B], the
		// checkbox is set and only B is checked. A saved value with no matching item is ignored.
		setGUIforANInfoFilter(cbuttonANFunctionInfo, treeANFunctionInfo, selectedANFuncitonInfo);

		List<String> selectedANApplicationInfo = anInfoFilterManager.getSelectedApplicationInfoList();
		setGUIforANInfoFilter(cbuttonANApplicationInfo, treeANApplicationInfo, selectedANApplicationInfo);

		// setGUIforANInfoFilter enables only the tree, so these calls are also needed to bring the
		// select/deselect buttons in line with each checkbox.
		refreshGUI_ANFunctionArea();
		refreshGUI_ANApplicationArea();
	}
	
	
	@Override
	public String getCompositeName() {
		return STRING_GROUP_NAME;
	}

	/**
	 * Returns the composite itself so the dialog can place it as a page.
	 */
	@Override
	public Composite getInstance() {
		return this;
	}


	/**
	 * Reads all widgets and stores them in the manager. Nothing is persisted before this call, so
	 * cancelling the dialog discards changes.
	 */
	@Override
	public void okPressed() {
		
		// sample code
		boolean bSelectedSampleCode = cbuttonSampleCode.getSelection();
		// Saved independently of the two areas and has no tree.
		anInfoFilterManager.setSelectedSampleCode(bSelectedSampleCode);
		
		// an function
		List<String> selectedANFuncitonInfo = getGUIforANInfoFilter(cbuttonANFunctionInfo, treeANFunctionInfo);
		anInfoFilterManager.setSelectedFunctionInfoList(selectedANFuncitonInfo);
		
		// an application
		List<String> selectedANApplicationInfo = getGUIforANInfoFilter(cbuttonANApplicationInfo, treeANApplicationInfo);
		anInfoFilterManager.setSelectedApplicationInfoList(selectedANApplicationInfo);
	}

	/**
	 * Resets the widgets only. The manager is unchanged until okPressed runs.
	 */
	@Override
	public void deselectAllPressed() {
		cbuttonSampleCode.setSelection(false);
		setGUIforANInfoFilter(cbuttonANFunctionInfo, treeANFunctionInfo, null);
		setGUIforANInfoFilter(cbuttonANApplicationInfo, treeANApplicationInfo, null);
	}

	// cbuttonがselectedの場合、selectedの選択肢の内容をStringでリストにして、それを返す。selectedの選択肢がなくてもselected状態ならlistは空で返る。
	// cbuttonがdeselectedの場合、nullが返る。
	private List<String> getGUIforANInfoFilter(Button cbutton, Tree tree) {
		// Returns null when the checkbox is off. Otherwise it scans the tree's root items in order
		// and collects the text of each checked one.
		List<String> selectedInfos = null;
		boolean bSelected = cbutton.getSelection();
		if (bSelected) {
			selectedInfos = new ArrayList<String>();
			for (int i = 0; i < tree.getItemCount(); i++) {
				TreeItem item = tree.getItem(i);
				if (item.getChecked()) {
					selectedInfos.add(item.getText());
				}
			}
		} else {
			selectedInfos = null;
			return selectedInfos;
		}
		
		return selectedInfos;
	}
	
	/**
	 * A null list turns the area off and unchecks every item. A non-null list turns it on and sets
	 * each item's check from whether its text is contained in the list, so an empty list gives an
	 * enabled tree with nothing checked.
	 */
	private void setGUIforANInfoFilter(Button cbutton, Tree tree, List<String> selectedInfos) {
		if (selectedInfos == null) {
			cbutton.setSelection(false);
			tree.setEnabled(false);
			// tree選択なし
			for (int i = 0; i < tree.getItemCount(); i++) {
				TreeItem item = tree.getItem(i);
				item.setChecked(false);
			}
			return;
		}
		
		// cbutton選択あり
		cbutton.setSelection(true);
		tree.setEnabled(true);
		// treeの選択を反映させる。selectedInfosの中に、ない要素は選択なし、ある要素は選択あり
		for (int i = 0; i < tree.getItemCount(); i++) {
			TreeItem item = tree.getItem(i);
			// List.contains compares by equals, so matching is exact and case-sensitive. Duplicate
			// item texts would all be checked together.
			if (selectedInfos.contains(item.getText())) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
		}

	}

	/**
	 * Sets every root item to the same check state, whether or not the tree is currently enabled.
	 */
	private void setGUI_ANInfoTree(Tree tree, boolean bSelect) {
		for (int i = 0; i < tree.getItemCount(); i++) {
			TreeItem item = tree.getItem(i);
			item.setChecked(bSelect);
		}
	}

	/**
	 * Makes the tree and both buttons follow the function checkbox, so they are usable only while
	 * that filter is on.
	 */
	private void refreshGUI_ANFunctionArea() {
		boolean bSelected = cbuttonANFunctionInfo.getSelection();
		treeANFunctionInfo.setEnabled(bSelected);
		buttonANFuncSelectAll.setEnabled(bSelected);
		buttonANFuncDeselectAll.setEnabled(bSelected);
	}

	private void refreshGUI_ANApplicationArea() {
		boolean bSelected = cbuttonANApplicationInfo.getSelection();
		treeANApplicationInfo.setEnabled(bSelected);
		buttonANAppSelectAll.setEnabled(bSelected);
		buttonANAppDeselectAll.setEnabled(bSelected);
	}

	/**
	 * This page has no invalid combination, so it never blocks the dialog.
	 */
	@Override
	public boolean isErrorSetting() {
		return false;
	}
}
