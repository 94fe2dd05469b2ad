/*
 * Shows the AN document list as one concrete DocComposite, supplying the base class with a
 * document type, a name label, seven table columns and their fields. The pixel widths and field
 * objects are matched by index, so entry i of each array describes the same column. Per-column
 * sort direction lives in a boolean array that the base class reads and writes through the getter
 * and setter. The rows come from a new ANListMaker built on each makeDocumentListData call.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.ANListMaker;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.widgets.Composite;

public class ANComposite extends DocComposite {

	private static final String STRING_LABEL_TUB = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBAN;

	private boolean[] anTableColumnSortAsc;
	/**
	 * Holds seven widths that line up by index with AN_TABLEVIEW_FIELDS, so adding or moving a
	 * column means editing both arrays together.
	 */
	private final ColumnPixelData[] AN_TABLEVIEW_COLUMN_LAYOUTS = {
			new ColumnPixelData(30), // A列：ステータス
			new ColumnPixelData(400), // B列：タイトル
			new ColumnPixelData(80), // C列：ID
			new ColumnPixelData(80), // D列：リビジョン
			new ColumnPixelData(100), // E列：公開日
			new ColumnPixelData(80), // F列：サンプルコード版数
			new ColumnPixelData(200) }; // G列：備考

	private final IField[] AN_TABLEVIEW_FIELDS = {
			new Field.DocumentUpdateTypeField(), // A列
			new Field.TitleField(), // B列
			new Field.DocumentNoField(), // C列
			new Field.RevisionField(), // D列
			new Field.IssueDateField(), // E列
			new Field.SampleCodeField(), // F列
			new Field.RemarksField() }; // G列

	/**
	 * コンストラクタ
	 * @param parentView 親View（SmartBrowserView）
	 * @param parent 親Composite
	 * @param style スタイル
	 */
	public ANComposite(SmartBrowserView parentView, Composite parent, int style) {
		super(parentView, parent, style);

		// ソート
		int columnCount = getTableViewColumnLayouts().length;
		// Sized from the layout array so there is exactly one flag per column, and each one starts
		// false.
		anTableColumnSortAsc = new boolean[columnCount];
		for (int i = 0; i < columnCount; i++) {
			anTableColumnSortAsc[i] = false;
		}
	}


	/* ******************************************************
	 * 抽象メソッド
	 * *******************************************************/
	@Override
	protected Document.DocumentType getDocumentType() {
		return Document.DocumentType.DTYPE_AN;
	}

	@Override
	protected String getDocumentName() {
		return STRING_LABEL_TUB;
	}

	@Override
	protected ColumnPixelData[] getTableViewColumnLayouts() {
		// Returns the field array itself rather than a copy, so callers share this instance's
		// array.
		return AN_TABLEVIEW_COLUMN_LAYOUTS;
	}

	@Override
	protected IField[] getTableViewFields() {
		return AN_TABLEVIEW_FIELDS;
	}

	@Override
	protected boolean getTableViewColumnSortAsc(int columnIndex) {
		// columnIndex must be within 0..6, because the array holds one flag per column.
		return anTableColumnSortAsc[columnIndex];
	}

	@Override
	protected void setTableViewColumnSortAsc(int columnIndex, boolean bAsc) {
		anTableColumnSortAsc[columnIndex] = bAsc;
	}

	@Override
	protected List<Document> makeDocumentListData(Date updateDate,
			TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {
		// A new maker is built on every call, so nothing is kept between list builds.
		ANListMaker docListMaker = new ANListMaker();
		return docListMaker.makeDocumentListData(updateDate, mcuInfo, regionIndex);
	}

}
