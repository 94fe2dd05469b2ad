/*
 * Supplies the UM document page of the browser view. It extends DocComposite with the UM document
 * type and label, a six-column table layout, the six fields shown in those columns, and one sort
 * flag per column. The base class reads these through the overridden getters. When the list must
 * be rebuilt it calls makeDocumentListData, which hands the date, MCU info and region index to a
 * fresh UMListMaker. The sort flags are the only state that changes, and they last for the life of
 * the composite.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.docs.UMListMaker;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.widgets.Composite;

/**
 * UM用のクラスです。
 *
 */
public class UMComposite extends DocComposite{

	/** TUBのラベル */
	private static final String STRING_LABEL_TUB = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBUM;

	/** TUBのテーブルビューのカラムの幅 */
	private final ColumnPixelData[] UM_TABLEVIEW_COLUMN_LAYOUTS =
			new ColumnPixelData[] {	new ColumnPixelData(30),
									new ColumnPixelData(400),
									new ColumnPixelData(80),
									new ColumnPixelData(80),
									new ColumnPixelData(100),
									new ColumnPixelData(200) };

	/** TUBのテーブルビューのフィールド */
	private final IField[] UM_TABLEVIEW_FIELDS = new IField[] {
											new Field.DocumentUpdateTypeField(),
											new Field.TitleField(),
											new Field.DocumentNoField(),
											new Field.RevisionField(),
											new Field.IssueDateField(),
											new Field.RemarksField()
																};

	/** TUBのテーブルビューの各カラムのソート状態 */
	private boolean[] umTableColumnSortAsc;

	/**
	 * TUBの新しいインスタンスを作成します。
	 *
	 * @param parentView 親ビュー
	 * @param parent 親コンポジット
	 * @param style スタイル指定値
	 */
	public UMComposite(SmartBrowserView parentView,	Composite parent,	int style) {
		// The width array is an instance field, and instance fields are set only after super
		// returns. Sizing the sort array from it must therefore come after the base constructor.
		super(parentView, parent, style);
		int columnCount = getTableViewColumnLayouts().length;
		umTableColumnSortAsc = new boolean[columnCount];
		// Each column starts with its ascending flag false. There is one flag per width, six here,
		// so only indexes 0 to 5 are valid for the sort getter and setter.
		for( int i=0; i<columnCount; i++ ) {
			umTableColumnSortAsc[i] = false;
		}
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#getDocumentType()
	 */
	@Override
	protected Document.DocumentType getDocumentType() {
		return Document.DocumentType.DTYPE_UM;
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#getDocumentName()
	 */
	@Override
	protected String getDocumentName() {
		return STRING_LABEL_TUB;
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#getTableViewColumnLayouts()
	 */
	@Override
	protected ColumnPixelData[] getTableViewColumnLayouts() {
		return UM_TABLEVIEW_COLUMN_LAYOUTS;
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#getTableViewFields()
	 */
	@Override
	protected IField[] getTableViewFields() {
		return UM_TABLEVIEW_FIELDS;
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#getTableViewColumnSortAsc(int)
	 */
	@Override
	protected boolean getTableViewColumnSortAsc(int columnIndex) {
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException. The same index selects
		// the width and the field, which line up position by position.
		return umTableColumnSortAsc[columnIndex];
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#setTableViewColumnSortAsc(int, boolean)
	 */
	@Override
	protected void setTableViewColumnSortAsc(int columnIndex, boolean bAsc) {
		umTableColumnSortAsc[columnIndex] = bAsc;
	}

	/* (非 Javadoc)
	 * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#makeDocumentListData(java.util.Date, com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager.TargetMcuInfo, int)
	 */
	@Override
	protected List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) throws SBCoreException {
		// A new maker is built on each call, so nothing is cached between refreshes, and an
		// SBCoreException from it passes straight to the caller.
		UMListMaker docListMaker = new UMListMaker();
		return docListMaker.makeDocumentListData(updateDate, mcuInfo, regionIndex);
	}

}
