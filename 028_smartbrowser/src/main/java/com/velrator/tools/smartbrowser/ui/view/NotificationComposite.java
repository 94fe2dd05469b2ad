/*
 * Shows notification messages in a four-column table and lets the user run their actions or remove
 * them. resumeDocumentList copies the messages from NotificationManager into the inherited
 * document list manager once they are loaded. It then queues updateComposite, which sorts the list
 * newest first and refreshes the count label. Selecting a single message from this plug-in's own
 * provider runs its open action at once. The context menu, rebuilt on every opening, offers each
 * message action plus a Remove entry that asks for confirmation. Both paths report to
 * NotificationManager and then call updateRemovalStatus on SmartBrowserView.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.notification.NotificationManager;
import com.velrator.tools.smartbrowser.internal.notification.SBAction;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Composite class for Notification messages
 *
 *
 */
public class NotificationComposite extends DocComposite {

    private SmartBrowserView smartBrowserView;
    /**
     * One sort-direction flag per table column, indexed like the layout and field arrays.
     */
    private boolean tnTableColumnSortAsc[];

    /**
     * Column i gets layout i here and field i from TN_TABLEVIEW_FIELDS, so both arrays must keep
     * the same length and order.
     */
    private static final ColumnPixelData[] TN_TABLEVIEW_COLUMN_LAYOUTS = new ColumnPixelData[] {
            new ColumnPixelData(50),
            new ColumnPixelData(100),
            new ColumnPixelData(100),
            new ColumnPixelData(400)};

    private static final IField[] TN_TABLEVIEW_FIELDS = new IField[] {
            new Field.IconField(),
            new Field.ReceivedDateField(),
            new Field.CategoryField(),
            new Field.ContentsField()};

    /**
     * Constructor
     *
     * @param view
     *               Smart browser view
     * @param parent
     *               Parent composite
     * @param style
     *              Style to show composite
     */
    public NotificationComposite(SmartBrowserView view, Composite parent, int style) {
        super(view, parent, style);

        smartBrowserView = view;

        int nColumnCount = getTableViewColumnLayouts().length;
        tnTableColumnSortAsc = new boolean[nColumnCount];
        for (int i = 0; i < nColumnCount; i++) {
            tnTableColumnSortAsc[i] = false;
        }
    }

    @Override
    protected Document.DocumentType getDocumentType() {
        return Document.DocumentType.DTYPE_NOTIFICATION;
    }

    @Override
    protected String getDocumentName() {
        return Messages.ui_view_SmartBrowserView_STRING_LABEL_NOTIFICATION;
    }

    @Override
    protected ColumnPixelData[] getTableViewColumnLayouts() {
        // Each caller gets a clone, so entries of the static array shared by all instances cannot
        // be replaced through it. The ColumnPixelData objects themselves are still shared.
        return TN_TABLEVIEW_COLUMN_LAYOUTS.clone();
    }

    @Override
    protected IField[] getTableViewFields() {
        return TN_TABLEVIEW_FIELDS.clone();
    }

    @Override
    protected boolean getTableViewColumnSortAsc(int nIndex) {
        return tnTableColumnSortAsc[nIndex];
    }

    @Override
    protected void setTableViewColumnSortAsc(int nIndex, boolean bAsc) {
        tnTableColumnSortAsc[nIndex] = bAsc;
    }

    @Override
    protected List<Document> makeDocumentListData(Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo,
            int regionId) {
        // The date, MCU and region arguments play no part. The result is a copy of the list the
        // document list manager already holds.
        return new ArrayList<Document>(getDocumentListManager().getDocumentList());
    }

    /*
     * (Non-Javadoc)
     * 
     * @see com.velrator.tools.smartbrowser.ui.view.DocComposite#initialize() {@inheritDoc}
     */
    @Override
    public void initialize() {

        // for this composite
        GridLayout gridLayout = new GridLayout(1, false);
        this.setLayout(gridLayout);

        // Total count label
        labelTotalCount = new Label(this, SWT.NONE);
        GridData gdTotalCount = new GridData(SWT.FILL, SWT.FILL, true, false);
        labelTotalCount.setLayoutData(gdTotalCount);

        // The label shows a count of 0 until updateTotalCount replaces the text.
        String strTotalCount = String.format(Messages.ui_view_NotificationComposite_STRING_FORMAT_COUNT, 0);
        labelTotalCount.setText(strTotalCount);

        // table view that displays file list
        tablevDocumentList = new TableViewer(this,
                SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

        Table table = tablevDocumentList.getTable();
        GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true);

        table.setLayoutData(gdTable);
        table.setLinesVisible(false);
        table.setHeaderVisible(true);

        ColumnPixelData[] columnLayouts = getTableViewColumnLayouts();

        IField[] fields = getTableViewFields();

        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);

        // Creates one left-aligned column per layout, taking its header text and image from the
        // field at the same index.
        for (int i = 0; i < columnLayouts.length; i++) {
            tableLayout.addColumnData(columnLayouts[i]);
            TableColumn column = new TableColumn(table, SWT.LEFT, i);
            column.setText(fields[i].getColumnHeaderText());
            column.setImage(fields[i].getColumnHeaderImage());
        }

        // set table viewer
        tablevDocumentList.setContentProvider(new TableContentProvider());
        tablevDocumentList.setLabelProvider(new TableLabelProvider(fields));
        tablevDocumentList.setInput(getDocumentListManager());

        tablevDocumentList.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                // Acts only on a single selection, and only for documents whose provider id is the
                // plug-in's own id. The first action whose id is the open id, or whose name equals
                // the localized open label, runs; the rest are skipped.
                if (sel != null && sel.size() == 1) {
                    Document doc = (Document) sel.getFirstElement();
                    if (doc != null && doc.getProviderId().equals("com.velrator.tools.smartbrowser")) {
                        ArrayList<SBAction> actions = (ArrayList<SBAction>) doc.getMessageActions();
                        for (SBAction sbAction : actions) {
                            if (sbAction.getActionId().equals("com.velrator.tools.smartbrowser.action.open")
                                    || sbAction.getActionName().equals(Messages.ui_view_RSS_STRING_ACTION_OPEN)) {
                                executeAction(doc, sbAction);
                                break;
                            }
                        }
                    }
                }
            }
        });
        MenuManager tablevMenu = new MenuManager();
        // With remove-all-when-shown, menuAboutToShow rebuilds the entries from the current
        // selection each time the menu opens. No entries from an earlier selection remain.
        tablevMenu.setRemoveAllWhenShown(true);
        tablevMenu.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                Document doc = getSelectedDocument();
                if (doc != null) {
                    // Adds one entry per message action, labelled with its action name, each
                    // running executeAction for the selected document.
                    ArrayList<SBAction> actions = (ArrayList<SBAction>) doc.getMessageActions();
                    for (SBAction sbAction : actions) {
                        Action act = new Action() {
                            @Override
                            public void run() {
                                executeAction(doc, sbAction);
                            }
                        };
                        act.setText(sbAction.getActionName());
                        manager.add(act);
                    }
                    Action act = new Action() {
                        @Override
                        public void run() {
                            // Removal runs only after the user confirms. The document then leaves
                            // the manager's list, the table row and NotificationManager, in that
                            // order. Only then are the count label and the view's removal status
                            // refreshed.
                            if (MessageDialog.openConfirm(
                                    smartBrowserView.getViewSite().getShell(),
                                    Messages.ui_view_NotificationComposite_STRING_DIALOG_TITLE,
                                    Messages.ui_view_NotificationComposite_STRING_DIALOG_CONTENT)) {
                                getDocumentListManager().getDocumentList().remove(doc);
                                tablevDocumentList.remove(doc);
                                NotificationManager.getInstance().removeMessage(doc.getMessageId());
                                updateTotalCount(false);
                                smartBrowserView.updateRemovalStatus();
                            }
                        }
                    };
                    act.setText(Messages.ui_view_NotificationComposite_STRING_ACTION_REMOVE);
                    manager.add(act);
                }
            }
        });
        table.setMenu(tablevMenu.createContextMenu(table));
    }

    @Override
    protected void updateComposite() {
        // The list is sorted before the count is updated.
        sortReceivedDateColumn();
        updateTotalCount(false);
    }

    @Override
    protected void updateTotalCount(boolean isFiltering) {
        // isFiltering plays no part. Once notifications are loaded, the label shows the size of
        // the whole list; before that, it shows the loading message.
        if (NotificationManager.getInstance().isNotificationLoaded()) {
            labelTotalCount.setText(String.format(
                    Messages.ui_view_NotificationComposite_STRING_FORMAT_COUNT, getDocumentListManager()
                            .getDocumentList().size()));
        } else {
            labelTotalCount.setText(Messages.ui_view_NotificationComposite_STRING_LABEL_LOADMESSAGE);
        }
    }

    private void sortReceivedDateColumn() {
        // Sorts a clone and hands it to updateDocumentList, so the original list object is not
        // reordered here. The comparator puts the later received date first. Every document needs
        // a non-null received date.
        List<Document> dl = (List<Document>) getDocumentListManager().getDocumentList().clone();
        // newest received first
        Collections.sort(dl, new Comparator<Document>() {
            @Override
            public int compare(Document doc1, Document doc2) {
                return doc2.getReceivedDate().compareTo(doc1.getReceivedDate());
            }
        });
        getDocumentListManager().updateDocumentList(dl);
    }

    @Override
    public void saveDocumentList() throws SBCoreException {
    }

    @Override
    public void resumeDocumentList() throws SBCoreException {
        // If notifications are not loaded yet, the manager's list is left as it is, and the
        // refresh shows the loading message.
        if (NotificationManager.getInstance().isNotificationLoaded()) {
            getDocumentListManager().updateDocumentList(
                    NotificationManager.getInstance().getMessages());
        }
        // asyncExec queues the sort and label update on the UI thread and returns without waiting
        // for them.
        Display.getDefault().asyncExec(() -> {
            updateComposite();
        });
    }

    private void executeAction(Document document, SBAction action) {
        try {
            // The document is marked executed and its row relabelled only if NotificationManager
            // runs the action without throwing. Otherwise the exception is logged and the row
            // stays as it was.
            NotificationManager.getInstance().executeMessageAction(document.getMessageId(),
                    action.getActionId());
            document.setIsExecuted(true);
            // A null property list makes the viewer refresh every label of that row.
            tablevDocumentList.update(document, null);
            smartBrowserView.updateRemovalStatus();
        } catch (Exception e) {
            Activator.logException(e);
        }
    }
}
