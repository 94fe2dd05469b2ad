/*
 * Provides a base filter panel: a titled group holding an "apply filter" checkbox, a checkable
 * tree of condition strings, and select-all and deselect-all buttons. Subclasses supply four
 * hooks: manager setup, all options, the saved selection and a setter for the selection. The
 * constructor calls the setup hook first, then uses the other hooks while building the widgets,
 * and finally restores the saved state. A selection list of null means the filter is off, while a
 * non-null list means it is on with those strings checked. An empty list therefore means the
 * filter is on with nothing checked, and okPressed writes the GUI state back using this same
 * encoding.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.filters.FiltersManager;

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

public abstract class TreeFilterComposite extends Composite implements IFilterComposite {

	/**
	 * A format string that takes the composite name through String.format to build the checkbox
	 * label.
	 */
	private final static String STRING_FORMAT_CBUTTON_ISFILTER = Messages.ui_dialogs_FilterDialogs_STRING_FORMAT_CBUTTON_ISFILTER;
	private final static String STRING_BUTTON_SELECTALL = Messages.ui_dialogs_TreeFilterComposite_STRING_BUTTON_SELECTALL;
	private final static String STRING_BUTTON_DESELECTALL = Messages.ui_dialogs_TreeFilterComposite_STRING_BUTTON_DESELECTALL; 
	
	//グループ
	protected Group groupComposite;
	//フィルターを適用するチェックボタン
	private Button cbuttonIsFilter;
	//フィルター条件のツリー
	private Tree treeFilterConditionInfo;
	//フィルター条件の全選択ボタン
	private Button buttonSelectAll;
	//フィルター条件の全選択解除ボタン
	private Button buttonDeselectAll;
	
	/**
	 * フィルターマネージャの初期化を行う
	 * @param fsm フィルタマネージャ
	 * @param docs ドキュメントのリスト
	 */
	protected abstract void initializeFilterManager(FiltersManager fsm, List<Document> docs);
	
	/**
	 * フィルター条件リストから選択肢リストを作成して返す
	 * @return 作成した選択肢リスト
	 */
	protected abstract List<String> getAllConditionInfoList();
	
	/**
	 * フィルター条件リストから選択された選択肢リストを返す
	 * @return フィルター条件リストから選択された選択肢リスト
	 */
	protected abstract List<String> getSelectedConditionInfoList();
	
	/**
	 * 指定された選択肢リストの情報をフィルタマネージャに設定する
	 * @param selectedInfos 選択肢リスト
	 */
	protected abstract void setSelectedConditionInfoList(List<String> selectedInfos);

	/**
	 * フィルターで使用するTreeの幅のヒントを返す。<br>
	 * ヒントを変更したい場合、継承先で上書きする
	 * @return 幅のヒント(pixel)
	 */
	protected int getTreeWidthHint(){
		// The width hint is applied to the tree's GridData and can be overridden per panel.
		return 350;
	}
	
	/**
	 * フィルターで使用するTreeの高さのヒントを返す。<br>
	 * ヒントを変更したい場合、継承先で上書きする
	 * @return 高さのヒント(pixel)
	 */
	protected int getTreeHeighHint(){
		return 250;
	}
	
	/**
	 * コンストラクタ。
	 * @param filterDialog FilterDialogクラスのインスタンス
	 * @param parent このコンポジットが属する親
	 * @param style スタイル
	 */
	public TreeFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(parent, style);

		// This runs before any subclass field initializers, so subclasses must store state here
		// only in fields that are declared without initializers.
		initializeFilterManager(filterDialog.getFiltersManager(), filterDialog.getDocumentList());
		
		setLayout(new GridLayout(1, false));

		//グループ生成
		groupComposite = new Group(this, SWT.SHADOW_NONE);
		groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// getCompositeName is called on the subclass during construction, so it must not depend on
		// subclass instance fields.
		groupComposite.setText(getCompositeName());//グループの名称入れる
		groupComposite.setLayout(new GridLayout(2, false));
		
		//グループ生成後にComposite追加
		Composite anFuncComposite = new Composite(groupComposite,SWT.NONE);
		anFuncComposite.setLayout(new GridLayout(2, false));
		
		//チェックボタン
		cbuttonIsFilter = new Button(anFuncComposite, SWT.CHECK);
		// The checkbox spans both columns of the inner grid, which gives it its own row above the
		// tree.
		cbuttonIsFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));
		cbuttonIsFilter.setText(String.format(STRING_FORMAT_CBUTTON_ISFILTER, getCompositeName()));
		cbuttonIsFilter.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// Toggling the checkbox only enables or disables the tree and buttons; the item
				// checks are kept but are ignored by getGUI while the box is cleared.
				refreshGUI();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		//フィルター条件のツリー
		treeFilterConditionInfo = new Tree(anFuncComposite, SWT.CHECK | SWT.MULTI
				| SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.widthHint = getTreeWidthHint();
		gd.heightHint = getTreeHeighHint();
		treeFilterConditionInfo.setLayoutData(gd);
		//ツリーに要素追加
		List<String> conditions = getAllConditionInfoList();
		for(String condition : conditions){
			// Each condition becomes one top-level item with no children; getGUI and setGUI read
			// only top-level items, and duplicate strings produce duplicate items.
			TreeItem item = new TreeItem(treeFilterConditionInfo,SWT.NONE);
			item.setText(condition);
		}

		//全選択ボタン
		buttonSelectAll = new Button(anFuncComposite, SWT.NONE);
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.LEFT;
		buttonSelectAll.setLayoutData(gd1);
		buttonSelectAll.setText(STRING_BUTTON_SELECTALL);
		buttonSelectAll.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// This checks every item but does not touch the filter checkbox.
				setTree(treeFilterConditionInfo, true);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		//全選択解除ボタン
		buttonDeselectAll = new Button(anFuncComposite, SWT.NONE);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = SWT.LEFT;
		buttonDeselectAll.setLayoutData(gd2);
		buttonDeselectAll.setText(STRING_BUTTON_DESELECTALL);
		buttonDeselectAll.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				setTree(treeFilterConditionInfo, false);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		//保存したフィルター条件を設定画面に反映
		List<String> selectedANFuncitonInfo = getSelectedConditionInfoList();
		// setGUI sets the checkbox and enables the tree but leaves the two buttons alone, so the
		// following refreshGUI call is needed to bring them in line with the checkbox.
		setGUI(cbuttonIsFilter, treeFilterConditionInfo, selectedANFuncitonInfo);
		
		//設定画面の値を反映
		refreshGUI();
	}
	
	
	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.IFilterComposite#getInstance()
	 */
	@Override
	public Composite getInstance() {
		return this;
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.IFilterComposite#okPressed()
	 */
	@Override
	public void okPressed() {
		// Hands the current state to the subclass, which is null when the checkbox is cleared.
		List<String> selecteInfos = getGUI(cbuttonIsFilter, treeFilterConditionInfo);
		setSelectedConditionInfoList(selecteInfos);
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.IFilterComposite#deselectAllPressed()
	 */
	@Override
	public void deselectAllPressed() {
		// Clears the checkbox and unchecks every item; the filter manager sees this only when
		// okPressed is called later.
		setGUI(cbuttonIsFilter, treeFilterConditionInfo, null);
	}

	/**
	 * 設定画面に入力エラーがないかどうかを返す
	 * @return エラーがある場合true
	 */
	@Override
	public boolean isErrorSetting() {
		// 何もせず、false処理
		return false;
	}
	
	/**
	 * チェックボタンとツリーを見て選択された文字列のリストを返す
	 * @param cbutton チェックボタン
	 * @param tree ツリー
	 * @return 選択された文字列のリスト
	 */
	private List<String> getGUI(Button cbutton,Tree tree){
		
		// For example, a checked box with items A, B and C, where A and C are checked, returns [A,
		// C]; a checked box with nothing checked returns an empty list; a cleared box returns null
		// whatever the items show.
		List<String> selectedInfos = null;
		
		//チェックボタンの状態を確認しチェックされていればtrue
		boolean bSelected = cbutton.getSelection();
		//チェックボタンにチェックが入っている場合は以下の処理
		if (bSelected){
			selectedInfos = new ArrayList<String>();
			//ツリーのかずだけループ
			for(int i=0; i < tree.getItemCount(); i++){
				//ツリーのチェックボックスの状態を見る
				TreeItem item = tree.getItem(i);
				if (item.getChecked()){
					//選択リストに登録
					selectedInfos.add(item.getText());
				}
			}
			return selectedInfos;
			
		} else{
			selectedInfos = null;
			return selectedInfos;
		}
	}
	
	/**
	 * ツリー、ボタンを書き換える
	 * @param cbutton チェックボタン
	 * @param tree ツリー
	 * @param selectedInfos 選択されている文字列のリスト
	 */
	private void setGUI(Button cbutton,Tree tree,List<String> selectedInfos) {
		
		//selectedInfosがnullの場合の処理
		if(selectedInfos == null){
			// A null list means the filter is off, so every item is unchecked and the tree is
			// disabled.
			cbutton.setSelection(false);
			tree.setEnabled(false);

			for(int i=0; i < tree.getItemCount(); i++){
				//チェックボックスの状態を書き換える
				TreeItem item = tree.getItem(i);
				item.setChecked(false);
			}
			return;
		}
		//selectedInfosがnullでない場合
		cbutton.setSelection(true);
		tree.setEnabled(true);
		
		for(int i=0; i < tree.getItemCount(); i++){
			TreeItem item = tree.getItem(i);
			// Items are matched by exact text through List.contains. With saved [A, X] and items A
			// and B, only A is checked, and X is lost at the next okPressed.
			if (selectedInfos.contains(item.getText())) {
				//selectedInfos(選択リスト)とtreeFilterConditionInfo(ツリー)の内容を比較して一致した場合
				item.setChecked(true);
			} else{
				//selectedInfos(選択リスト)とtreeFilterConditionInfo(ツリー)の内容を比較して一致しない場合
				item.setChecked(false);
			}
		}
	}
	
	/**
	 * ツリー全てを選択解除するかしないかの処理
	 * @param tree ツリー
	 * @param bSelect 選択解除するかどうか true:選択 false:解除
	 */
	private void setTree(Tree tree, boolean bSelect){
		//ツリーの要素の個数分ループ
		for(int i = 0; i<tree.getItemCount() ; i++){
			// Only top-level items are changed, which covers the whole tree because nothing adds
			// child items.
			TreeItem item = tree.getItem(i);
			item.setChecked(bSelect);
		}
	}
	
	/**
	 * チェックボタンを見てツリーもボタンも書き換える
	 */
	private void refreshGUI(){
		// All three controls follow the checkbox state.
		boolean bSelected = cbuttonIsFilter.getSelection();
		treeFilterConditionInfo.setEnabled(bSelected);
		buttonSelectAll.setEnabled(bSelected);
		buttonDeselectAll.setEnabled(bSelected);
	}
	
}
