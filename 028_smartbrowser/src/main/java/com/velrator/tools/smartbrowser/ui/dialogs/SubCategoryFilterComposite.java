/*
 * Provides the sub-category panel of the filter dialog by plugging the sub-category filter into
 * the generic tree panel. During the superclass constructor, initializeFilterManager fetches the
 * SubCategoryFilterManager from FiltersManager and builds the condition list from the dialog's
 * documents. The tree's options then come from that condition list, while the saved selection is
 * read from and written back to the manager. The two fields are declared without initializers on
 * purpose: they are assigned while super(...) is still running, and any initializer would
 * overwrite them afterwards.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.filters.FiltersManager;
import com.velrator.tools.smartbrowser.filters.SubCategoryFilterManager;

import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * サブカテゴリーに関するコンポジットです。
 */
public class SubCategoryFilterComposite extends TreeFilterComposite {

	// グループ名
	private final static String STRING_GROUP_NAME = Messages.ui_dialogs_SubCategoryFilterComposite_STRING_GROUP_NAME;
	
	//フィルターマネージャ(サブカテゴリーフィルター)
	private SubCategoryFilterManager filterManager;
	
	//フィルター条件一覧(サブカテゴリーフィルター)
	private SubCategoryFilterManager.SubCategoryFilterConditionList filterConditionList;
	
	/**
	 * コンストラクタ
	 * @param filterDialog FilterDialogクラスのインスタンス
	 * @param parent サブカテゴリーフィルターが属する親
	 * @param style スタイル
	 */
	public SubCategoryFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		// The superclass builds every widget and calls initializeFilterManager before this line
		// runs.
		super(filterDialog, parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// This replaces the layout set by the superclass with one that has zero margins, so the
		// group sits flush inside the dialog.
		setLayout(layout);
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.IFilterComposite#getCompositeName()
	 */
	@Override
	public String getCompositeName() {
		// A static constant is returned because the superclass calls this while this subclass is
		// not fully constructed.
		return STRING_GROUP_NAME;
	}

	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.TreeFilterComposite#initializeFilterManager(com.velrator.tools.smartbrowser.filters.FiltersManager, java.util.List)
	 */
	@Override
	protected void initializeFilterManager(FiltersManager fsm, List<Document> docs) {
		filterManager = fsm.getSubCategoryFilterManager();
		// The condition list is built from the documents the dialog currently holds, so the tree
		// only offers sub-categories found in them.
		filterConditionList = filterManager.getFilterConditionList(docs);
	}

	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.TreeFilterComposite#getAllConditionInfoList()
	 */
	@Override
	protected List<String> getAllConditionInfoList() {
		// Each string in this list becomes one top-level tree item, in the same order.
		return filterConditionList.getAllSubCategoryList();
	}

	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.TreeFilterComposite#getSelectedConditionInfoList()
	 */
	@Override
	protected List<String> getSelectedConditionInfoList() {
		// A null result means the filter is off; a non-null list means it is on, with exactly
		// these strings checked.
		return filterManager.getSelectedSubCategoryInfoList();
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.dialogs.TreeFilterComposite#setSelectedConditionInfoList(java.util.List)
	 */
	@Override
	protected void setSelectedConditionInfoList(List<String> infos) {
		// Receives null when the filter checkbox is cleared, otherwise the checked item texts.
		filterManager.setSelectedSubCategoryInfoList(infos);
	}
}
