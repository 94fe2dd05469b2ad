/*
 * Supplies the product data for the tree-based filter panel provided by TreeFilterComposite. The
 * product filter manager and its condition list come from the filters manager, and the candidate,
 * selected and newly chosen product entries are read from or written to them. The constructor only
 * sets a single-column, margin-free grid layout.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.filters.FiltersManager;
import com.velrator.tools.smartbrowser.filters.ProductFilterManager;

import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 製品フィルタ条件を表示、選択するComposite
 */
public class ProductFilterComposite extends TreeFilterComposite {

	private ProductFilterManager filterManager;
	private ProductFilterManager.ProductFilterConditionList filterConditionList;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ProductFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(filterDialog, parent, style);
		
		// レイアウトの設定
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
	}

	public String getCompositeName() {
		return Messages.ui_dialogs_ProductFilterComposite_STRING_GROUP_NAME;
	}

	@Override
	protected void initializeFilterManager(FiltersManager fsm, List<Document> docs) {
		this.filterManager = fsm.getProductFilterManager();
		this.filterConditionList = filterManager.getFilterConditionList(docs);
	}

	@Override
	protected List<String> getAllConditionInfoList() {
		// Product entries found in the documents given to initializeFilterManager, which therefore
		// has to run before this is called.
		return this.filterConditionList.getAllProductList();
	}

	@Override
	protected List<String> getSelectedConditionInfoList() {
		return this.filterManager.getSelectedProductInfoList();
	}
	
	@Override
	protected void setSelectedConditionInfoList(List<String> infos) {
		this.filterManager.setSelectedProductInfoList(infos);
	}
}
