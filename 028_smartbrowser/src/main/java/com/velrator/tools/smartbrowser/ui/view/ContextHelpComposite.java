/*
 * Shows context-help documents in a one-column table above a genre table, the two split by a
 * vertical SashForm. Selecting a row enables the parent view's "do not show again" action and sets
 * its check state from ContextHelpManager's understood items, and markSelectedDocument writes that
 * choice back. Double-clicking a document opens its URL, clears the genre table and the manager's
 * stored keyword and genres, then schedules a VelratorWebSearchJob whose results can reach
 * updateGenre. Double-clicking a genre maps its label back to a keyword and launches a search
 * query in a background Job. resumeDocumentList rebuilds both tables from the state
 * ContextHelpManager holds.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.contexthelp.ContextHelpManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ContextHelpComposite extends DocComposite {
	private static final int DEFAULT_COLUMN_WIDTH = 600;

	/**
	 * There is one column, so this holds a single sort flag.
	 */
	private boolean[] tnTableColumnSortAsc;

	private TableViewer genreTableViewer;
	private TableColumn genreTableColumn;

	/**
	 * Holds the latest web search job so that search can cancel it before starting another.
	 */
	private VelratorWebSearchJob velratorWebSearchJob;

	/**
	 * The static arrays are shared by every instance, so the getters hand out clones and callers
	 * cannot replace the shared entries.
	 */
	private static final ColumnPixelData[] TN_TABLEVIEW_COLUMN_LAYOUTS = { new ColumnPixelData(DEFAULT_COLUMN_WIDTH) };

	private static final IField[] TN_TABLEVIEW_FIELDS = { new Field.TitleField() };

	/**
	 * Kept here because the listeners and markSelectedDocument toggle the parent view's action
	 * state.
	 */
	private SmartBrowserView parentView;

	/**
	 * コンストラクタ
	 *
	 * @param parentView 親View（SmartBrowserView）
	 * @param parent 親Composite
	 * @param style スタイル
	 */
	public ContextHelpComposite(SmartBrowserView parentView, Composite parent, int style) {
		super(parentView, parent, style);

		this.parentView = parentView;

		// ソート
		int columnCount = getTableViewColumnLayouts().length;
		tnTableColumnSortAsc = new boolean[columnCount];
		for (int i = 0; i < columnCount; i++) {
			tnTableColumnSortAsc[i] = false;
		}
	}


	/* ******************************************************
	 * 抽象メソッド
	 * *******************************************************/
	@Override
	protected Document.DocumentType getDocumentType() {
		return Document.DocumentType.DTYPE_CONTEXT_HELP;
	}

	@Override
	protected String getDocumentName() {
		return Messages.ui_view_SmartBrowserView_STRING_LABEL_CONTEXT_HELP;
	}

	@Override
	protected ColumnPixelData[] getTableViewColumnLayouts() {
		return TN_TABLEVIEW_COLUMN_LAYOUTS.clone();
	}

	@Override
	protected IField[] getTableViewFields() {
		return TN_TABLEVIEW_FIELDS.clone();
	}

	@Override
	protected boolean getTableViewColumnSortAsc(int columnIndex) {
		return tnTableColumnSortAsc[columnIndex];
	}

	@Override
	protected void setTableViewColumnSortAsc(int columnIndex, boolean ascending) {
		tnTableColumnSortAsc[columnIndex] = ascending;
	}

	@Override
	protected List<Document> makeDocumentListData(Date updateDate,
			TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) {
		// The list built here is always empty; this composite's rows come from ContextHelpManager
		// in resumeDocumentList.
		return new ArrayList<Document>();
	}

	public void markSelectedDocument(boolean checked) {
		Table table = tablevDocumentList.getTable();
		int selectionIndex = table.getSelectionIndex();
		// getSelectionIndex returns -1 when no row is selected, and in that case the action is
		// disabled instead of changing any item.
		if(selectionIndex >= 0){
			TableItem tableItem = table.getItem(selectionIndex);
			// TableViewer stores each row's element as the item data, so this is the Document
			// shown in that row.
			Document contextHelp = (Document) tableItem.getData();
			String itemURL = contextHelp.getDocumentURL();
			// The understood-item set is keyed by document URL, and selectionChanged reads the
			// same set to restore the check state.
			if(checked){
				ContextHelpManager.getInstance().addUnderstoodItem(itemURL);
			}else{
				ContextHelpManager.getInstance().removeUnderstoodItem(itemURL);
			}
		}else{
			parentView.setActionDoNotShowAgainEnabled(false);
		}
	}

	/**
	 * SmartBrowserViewから呼び出され、パーツの構築を行う.
	 * また、リスナーの登録などのイニシャライズ処理も行う.
	 */
	@Override
	public void initialize() {
		setLayout(new GridLayout(1, false));

		// タイトル部分
		labelTotalCount = new Label(this, SWT.NONE);
		GridData gdTotalCount = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelTotalCount.setLayoutData(gdTotalCount);

		// The count starts at 0 until updateTotalCount runs with the real list.
		String string = String.format(Messages.ui_view_ContextHelpComposite_STRING_FORMAT_COUNT, 0);
		labelTotalCount.setText(string);

		SashForm sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.SINGLE ensures at most one row is selected, which getSelectionIndex and the
		// single-item checks rely on.
		tablevDocumentList = new TableViewer(sashForm, SWT.BORDER
				| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);

		Table table = tablevDocumentList.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(false);
		table.setHeaderVisible(true);

		ColumnPixelData[] columnLayouts = getTableViewColumnLayouts();
		IField[] fields = getTableViewFields();

		// カラムのレイアウトを設定
		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		// Each index adds one layout entry and one column, so the fields array must be at least as
		// long as the layouts array.
		for (int i = 0; i < columnLayouts.length; i++) {
			layout.addColumnData(columnLayouts[i]);
			TableColumn col = new TableColumn(table, SWT.LEFT, i);
			col.setText(fields[i].getColumnHeaderText());
			col.setImage(fields[i].getColumnHeaderImage());
		}

		tablevDocumentList.setContentProvider(new TableContentProvider());
		tablevDocumentList.setLabelProvider(new TableLabelProvider(fields));
		// The viewer's input is the document list manager; updateTotalCount reads its list size
		// for the header count.
		tablevDocumentList.setInput(getDocumentListManager());

		// 行のダブルクリック時の処理
		tablevDocumentList.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent e) {
				IStructuredSelection selection = (IStructuredSelection) e.getSelection();
				// Only a single selected row is acted on; an empty or multiple selection does
				// nothing.
				if ((selection == null) || (selection.size() != 1)) {
					return;
				}

				Document contextHelp = (Document) selection.getFirstElement();
				if (contextHelp != null) {
					// Program.launch hands the URL to the operating system's default handler.
					Program.launch(contextHelp.getDocumentURL());
					// 属性のテーブルを初期化
					genreTableViewer.setInput(new ArrayList<>());
					genreTableColumn.setText("");
					ContextHelpManager.getInstance().clearCurrentKeyword();
					ContextHelpManager.getInstance().clearCurrentGenres();
					search(contextHelp);
				}

			}
		});

		tablevDocumentList.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Table table = tablevDocumentList.getTable();
				int selectionIndex = table.getSelectionIndex();
				if(selectionIndex < 0){
					parentView.setActionDoNotShowAgainEnabled(false);
				}else{
					// The action is enabled on any selection, then checked only if this row's URL
					// is already in the understood set.
					parentView.setActionDoNotShowAgainEnabled(true);
					TableItem tableItem = table.getItem(selectionIndex);
					Document contextHelp = (Document) tableItem.getData();
					String url = contextHelp.getDocumentURL();
					if(ContextHelpManager.getInstance().isUnderstoodItem(url)){
						parentView.setActionDoNotShowAgainChecked(true);
					}else{
						parentView.setActionDoNotShowAgainChecked(false);
					}
				}
			}
		});

		// Created in the same SashForm after the document table, so it sits in the lower pane.
		genreTableViewer = new TableViewer(sashForm, SWT.BORDER
				| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		Table genreTable = genreTableViewer.getTable();
		genreTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		genreTable.setLinesVisible(false);
		genreTable.setHeaderVisible(true);
		TableLayout genreTableLayout = new TableLayout();
		genreTableLayout.addColumnData(new ColumnPixelData(DEFAULT_COLUMN_WIDTH));
		genreTable.setLayout(genreTableLayout);

		genreTableColumn = new TableColumn(genreTable, SWT.LEFT);
		genreTableColumn.setText(""); //$NON-NLS-1$

		// The input is cast to List<String>, so every setInput on this viewer must pass a list of
		// strings, as the calls in this class do.
		genreTableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				@SuppressWarnings("unchecked")
				List<String> arrayList = (List<String>) inputElement;
				Object[] ret = arrayList.toArray();
				return ret;
			}
		});
		genreTableViewer.setLabelProvider(new LabelProvider());
		// Starts with an empty list so the genre table is empty before any search.
		genreTableViewer.setInput(new ArrayList<String>());

		// 属性のダブルクリック時の処理
		genreTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent e) {
				IStructuredSelection selection = (IStructuredSelection) e.getSelection();
				if ((selection == null) || (selection.size() != 1)) {
					return;
				}

				// Reverses the label mapping done in updateGenre, turning the displayed text back
				// into a search keyword. Anything that matches no branch is passed on as the empty
				// string.
				String selectedGenre = (String) selection.getFirstElement();
				if (selectedGenre != null) {
					String genre = ""; //$NON-NLS-1$
					if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_CAMPAIGN)) {
						// キャンペーン
						genre = "campaign"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_SOLUTION)) {
						// ソリューション
						genre = "solution"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_DEVICE)) {
						// デバイス
						genre = "device"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_DOCUMENT)) {
						// ドキュメント
						genre = "document"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_PRODUCT)) {
						// 商品
						genre = "product"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_DESIGNSUPPORT)) {
						// 設計サポート
						genre = "designsupport"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_SAMPLEPROGRAM)) {
						// サンプルプログラム
						genre = "sampleprogram"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_TOOLDOWNLOAD)) {
						// ツールダウンロード
						genre = "tooldownload"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_CROSSREFERENCE)) {
						// 相互参照
						genre = "crossreference"; //$NON-NLS-1$
					} else if (selectedGenre.equals(Messages.ui_view_ContextHelpComposite_STRING_GENRE_CORPORATE)) {
						// 企業情報
						genre = "corporate"; //$NON-NLS-1$
					}
					// Copied into an effectively final local so that the anonymous Job can capture
					// it.
					String searchGenre = genre;
					// The query is built and launched off the UI thread, and nothing is launched
					// when createSearchQuery returns null.
					Job setJob = new Job("") { //$NON-NLS-1$
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							String searchQuery = ContextHelpManager.getInstance().createSearchQuery(searchGenre);
							if(searchQuery != null){
								Program.launch(searchQuery);
							}
							return Status.OK_STATUS;
						}
					};
					// INTERACTIVE gives the job high scheduling priority, and setSystem keeps it
					// out of the progress display.
					setJob.setPriority(Job.INTERACTIVE);
					setJob.setSystem(true);
					setJob.schedule();
				}

			}
		});
	}

	@Override
	protected void updateComposite(){
		// Refreshing the composite here only means updating the count label.
		updateTotalCount(false);
	}

	@Override
	protected void updateTotalCount(boolean isFiltering) {

		// 文書件数表示
		int count = 0;
		// The count is the size of the whole document list, whatever value isFiltering has.
		count = getDocumentListManager().getDocumentList().size();
		String string = String.format(Messages.ui_view_ContextHelpComposite_STRING_FORMAT_COUNT, count);
		labelTotalCount.setText(string);
	}

	@Override
	public void saveDocumentList() throws SBCoreException {
		// Context-help lists are not saved; the method returns at once.
		return;
	}

	@Override
	public void resumeDocumentList() throws SBCoreException {
		// ドキュメントリストの更新
		getDocumentListManager().updateDocumentList(ContextHelpManager.getInstance().getCurrentContextHelps());
		// The label update runs asynchronously on the display thread, after the list has already
		// been replaced.
		Display.getDefault().asyncExec(() -> updateComposite());

		List<String> genres = ContextHelpManager.getInstance().getCurrentGenres();
		// Genres are restored only when the manager holds some, and the header is then rebuilt
		// with the stored keyword.
		if (!genres.isEmpty()) {
			genreTableColumn.setText(String.format(
					Messages.ui_view_ContextHelpComposite_STRING_HEADER_GENRE,
					ContextHelpManager.getInstance().getCurrentKeyword()));
			genreTableViewer.setInput(genres);
		}
	}

	/** Velrator WEB検索 */
	private void search(Document contextHelp) {

		// Any earlier job is cancelled before the new one is made, so only the latest search stays
		// referenced.
		if (velratorWebSearchJob != null) {
			velratorWebSearchJob.cancel();
			velratorWebSearchJob = null;
		}

		velratorWebSearchJob = new VelratorWebSearchJob(this, contextHelp);
		// DECORATE is the lowest job priority, so the search runs behind other work.
		velratorWebSearchJob.setPriority(Job.DECORATE);
		velratorWebSearchJob.schedule();
	}

	/**
	 * keywordを検索キーワードとした場合の，属性一覧のテーブルを更新する．
	 * @param genres 検索結果の属性一覧
	 * @param keyword 検索キーワード
	 */
	public void updateGenre(List<String> genres, String keyword) {
		// Keywords map to localized labels, and unknown keywords are dropped. "download" expands
		// to two rows, so for example ["device", "download"] yields three labels: device, sample
		// program and tool download.
		List<String> newGenres = new ArrayList<>();
		for (String genre : genres) {
			if (genre.equals("campaign")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_CAMPAIGN);
			} else if (genre.equals("solution")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_SOLUTION);
			} else if (genre.equals("device")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_DEVICE);
			} else if (genre.equals("document")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_DOCUMENT);
			} else if (genre.equals("product")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_PRODUCT);
			} else if (genre.equals("designsupport")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_DESIGNSUPPORT);
			} else if (genre.equals("download")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_SAMPLEPROGRAM);
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_TOOLDOWNLOAD);
			} else if (genre.equals("crossreference")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_CROSSREFERENCE);
			} else if (genre.equals("corporate")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_CORPORATE);
			} else if (genre.equals("etc")) { //$NON-NLS-1$
				newGenres.add(Messages.ui_view_ContextHelpComposite_STRING_GENRE_ETC);
			}
		}
		// When nothing maps, the table, its header and the stored state are all left as they were.
		if (!newGenres.isEmpty()) {
			genreTableColumn.setText(String.format(
					Messages.ui_view_ContextHelpComposite_STRING_HEADER_GENRE,
					keyword));
			genreTableViewer.setInput(newGenres);

			// 現在の検索しているキーワードと属性を保持しておく
			ContextHelpManager.getInstance().setCurrentKeyword(keyword);
			ContextHelpManager.getInstance().setCurrentGenres(newGenres);
		}
	}
}
