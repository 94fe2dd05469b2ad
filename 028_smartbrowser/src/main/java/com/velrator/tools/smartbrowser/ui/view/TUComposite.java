/*
 * Shows documents of type DTYPE_TU in a six-column table: update type, title, document number,
 * revision, issue date and remarks. It keeps one sort flag per column. The inherited DocComposite
 * drives the table through these overrides, and each call to makeDocumentListData builds the rows
 * with a new TUListMaker.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.docs.TUListMaker;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.widgets.Composite;

/**
 * TU用のコンポジットクラス
 *
 *
 */
public class TUComposite extends DocComposite {

    /**
     * Read from the message bundle once, when the class is initialized, and returned by
     * getDocumentName.
     */
    private static final String STRING_LABEL_TUB = Messages.ui_view_SmartBrowserView_STRING_LABEL_TUBTU;
    private boolean tuTableColumnSortAsc[];

    /**
     * Entry i sizes the column filled by entry i of TU_TABLEVIEW_FIELDS, so the two arrays must
     * keep the same length and order. They belong to each instance rather than to the class.
     */
    private final ColumnPixelData[] TU_TABLEVIEW_COLUMN_LAYOUTS = new ColumnPixelData[] {
        new ColumnPixelData(30),
        new ColumnPixelData(400),
        new ColumnPixelData(80),
        new ColumnPixelData(80),
        new ColumnPixelData(100),
        new ColumnPixelData(200)
    };

    private final IField[] TU_TABLEVIEW_FIELDS = new IField[] {
        new Field.DocumentUpdateTypeField(),
        new Field.TitleField(),
        new Field.DocumentNoField(),
        new Field.RevisionField(),
        new Field.IssueDateField(),
        new Field.RemarksField()
    };

    /**
     * コンストラクタ
     *
     * @param view スマートブラウザのビュー
     * @param parent 親コンポジット
     * @param style コンポジットの表示スタイル
     */
    public TUComposite(SmartBrowserView view, Composite parent, int style) {
        super(view, parent, style);

        // The instance arrays are already assigned once super() returns, so this call sees the six
        // layouts and sizes six flags, all starting false.
        int nColumnCount = getTableViewColumnLayouts().length;
        this.tuTableColumnSortAsc = new boolean[nColumnCount];
        for (int i = 0; i < nColumnCount; i++) {
            this.tuTableColumnSortAsc[i] = false;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * com.velrator.tools.smartbrowser.ui.view.DocComposite#getDocumentType()
     */
    @Override
    protected Document.DocumentType getDocumentType() {
        return Document.DocumentType.DTYPE_TU;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#
     * getDocumentName()
     */
    @Override
    protected String getDocumentName() {
        return STRING_LABEL_TUB;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#
     * getTableViewColumnLayouts()
     */
    @Override
    protected ColumnPixelData[] getTableViewColumnLayouts() {
        // Hands out the instance's array itself, not a copy.
        return this.TU_TABLEVIEW_COLUMN_LAYOUTS;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#
     * getTableViewFields()
     */
    @Override
    protected IField[] getTableViewFields() {
        return this.TU_TABLEVIEW_FIELDS;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#
     * getTableViewColumnSortAsc(int)
     */
    @Override
    protected boolean getTableViewColumnSortAsc(int nIndex) {
        // nIndex must lie between 0 and 5; any other value throws ArrayIndexOutOfBoundsException.
        return this.tuTableColumnSortAsc[nIndex];
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#
     * setTableViewColumnSortAsc(int, boolean)
     */
    @Override
    protected void setTableViewColumnSortAsc(int nIndex, boolean bAsc) {
        this.tuTableColumnSortAsc[nIndex] = bAsc;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#
     * makeDocumentListData(java.util.Date,
     * com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager.TargetMcuInfo, int)
     */
    @Override
    protected List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo,
            int regionId) throws SBCoreException {
        TUListMaker docListMaker = new TUListMaker();
        // The update date, MCU info and region id pass unchanged to a new TUListMaker. Any
        // SBCoreException it throws reaches the caller.
        return docListMaker.makeDocumentListData(updateDate, mcuInfo, regionId);
    }
}
