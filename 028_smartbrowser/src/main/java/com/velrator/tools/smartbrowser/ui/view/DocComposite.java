/*
 * Shows one category of document as a sortable, filterable table inside a page book, with an info
 * panel shown until a target device is known, and handles the actions behind each row: open,
 * sample-code download or import, and properties. Subclasses supply the document type, columns,
 * fields and sort state, and the list data lives in a DocListManager that the table's content
 * provider listens to for added and removed rows. Filters come from two FiltersManager instances;
 * the external one overrides the internal one whenever it is not empty. Downloads run as
 * background jobs under one shared scheduling rule, and their completion callbacks hop back to the
 * UI thread to open, unzip or import the result. Terms-of-use data is fetched once per process
 * into static fields and decides whether a user-manual download must first pass an agreement
 * dialog.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.VelratorCom;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.SBLogger;
import com.velrator.tools.smartbrowser.api.downloadfile.ApiDownloadBinaryFile;
import com.velrator.tools.smartbrowser.docs.DocListManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.docs.Document.DocumentType;
import com.velrator.tools.smartbrowser.docs.IDocumentListMakeListener;
import com.velrator.tools.smartbrowser.filters.ANInfoFilterManager;
import com.velrator.tools.smartbrowser.filters.FiltersManager;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager;
import com.velrator.tools.smartbrowser.filters.KeywordFilterManager;
import com.velrator.tools.smartbrowser.filters.SubCategoryFilterManager;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayStore;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager.TargetMcuInfo;
import com.velrator.tools.smartbrowser.ui.ShowMessage;
import com.velrator.tools.smartbrowser.ui.actions.ActionCOpenDoc;
import com.velrator.tools.smartbrowser.ui.actions.ActionCProperty;
import com.velrator.tools.smartbrowser.ui.actions.ActionCSampleCode;
import com.velrator.tools.smartbrowser.ui.actions.ActionCSampleCodeImport;
import com.velrator.tools.smartbrowser.ui.dialogs.AgreementDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.DocumentSelectionDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.FilterDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.ImportPackageSelectionDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.ui.dialogs.PropertyDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.ZipDisclaimerDialog;
import com.velrator.tools.smartbrowser.ui.view.Field.IssueDateField;
import com.velrator.tools.smartbrowser.ui.view.Filter.ANInfoFilter;
import com.velrator.tools.smartbrowser.ui.view.Filter.DocumentNoFilter;
import com.velrator.tools.smartbrowser.ui.view.Filter.IssueDateFilter;
import com.velrator.tools.smartbrowser.ui.view.Filter.ProductFilter;
import com.velrator.tools.smartbrowser.ui.view.Filter.SampleCodeFilter;
import com.velrator.tools.smartbrowser.ui.view.Filter.SubCategoryFilter;
import com.velrator.tools.smartbrowser.ui.view.Filter.TitleKeywordFilter;
import com.velrator.tools.smartbrowser.utils.UtilBinaryFile;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;
import com.velrator.tools.smartbrowser.utils.UtilE2studioPath;
import com.velrator.tools.smartbrowser.utils.UtilOpenPdf;
import com.velrator.tools.smartbrowser.view.api.IFilterCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.wizards.datatransfer.ArchiveFileManipulations;
import org.eclipse.ui.internal.wizards.datatransfer.ILeveledImportStructureProvider;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard;

public abstract class DocComposite extends Composite {

	/**
	 * One rule instance shared by every DocComposite, so all download jobs from all instances run
	 * one at a time.
	 */
	private static final DownloadJobMutex rule = new DownloadJobMutex();
	private static final String STRING_FORMAT_HITCOUNT = Messages.ui_view_DocComposite_STRING_FORMAT_HITCOUNT;
	private static final String STRING_FILTERING = Messages.ui_view_DocComposite_STRING_FILTERING;

	private static final String STRING_TITLEBAR_IMPORT_WIZARD = Messages.ui_view_DocComposite_STRING_TITLEBAR_IMPORT_WIZARD;

	/**
	 * Base agent string sent with document and sample-code URLs; getAgent may append the device
	 * name to it.
	 */
	private static String STRING_AGENT = VelratorCom.STRING_AGENT;
	private static final String ZIP_FILE_EXTENSION = ".zip";
	private static final String UNZIP_FOLDER = "Unzip";
	
	/**
	 * Location of the terms JSON; the system property overrides the built-in default.
	 */
	private static final String SB_TERMS_CONDITIONS = System.getProperty("com.velrator.tools.smartbrowser.termsConditionsUrl", "https://tool-support.vendor.example/autoupdate/support/terms_conditions/smartbrowser.json"); //$NON-NLS-1$
	private static final String TERMS_CONDITIONS_KEY = "L_471";
	private static final String TERMS_CONDITIONS_VALUE = "documentNo";
	private static final String TERMS_AND_CONDITIONS = "termsAndConditions";
	/**
	 * Static cache of the document-number prefixes (first nine characters) that need an agreement
	 * before download; it is shared by all instances and filled by getLicenseForDoc.
	 */
	private static Set<String> docLicense = new HashSet<>();
	/**
	 * Static cache of the terms object read from the same JSON; getLicenseURI reads its "uri" and
	 * "uri_nl" keys, and a null value means it was never loaded.
	 */
	private static JsonObject termsAndConditions = null;

	private SmartBrowserView smartBrowserView;
	/**
	 * 総ヒット件数のラベル
	 */
	protected Label labelTotalCount;
	/**
	 * ドキュメントテーブル
	 */
	protected TableViewer tablevDocumentList;

	private PageBook pageBook;
	private Composite infoPanel;
	private Label lblInfo;
	private Action actionOpenDoc;
	private Action actionZipDownload;
	private Action actionZipImport;
	private Action actionProperty;

	/**
	 * Download jobs that are scheduled and not yet done; dispose cancels them, and every read or
	 * write goes through downloadJobLock because job callbacks run on worker threads.
	 */
	private List<DownloadBinFileWithProgress> downloadJobs;
	/**
	 * Guards downloadJobs, which the UI thread and job completion callbacks both change.
	 */
	private Object downloadJobLock = new Object();
	/**
	 * Downloaded sample-code zips waiting for the import wizard; it is concurrent because job
	 * threads add to it while the UI thread drains it.
	 */
	private Queue<File> importQueue;
	
	/**
	 * 文書リストマネージャ
	 */
	private DocListManager documentListManager;
	/**
	 * フィルタマネージャ
	 */
	private FiltersManager filterManager;
	/**
	 * Filters set from outside through addExternalFilters; while it holds any condition it is used
	 * in place of filterManager.
	 */
	private FiltersManager externalFilterManager;
	/**
	 * The one device-info instance this composite keeps; setCurrentTargetMcuInfo copies into it
	 * instead of replacing it.
	 */
	private TargetMcuManager.TargetMcuInfo currentTargetMcu;

	/**
	 * Created lazily so the subclass's getDocumentType is available when the manager is built; the
	 * same instance then becomes the table's input in initialize.
	 */
	protected DocListManager getDocumentListManager() {
		if (documentListManager == null) {
			documentListManager = new DocListManager(getDocumentType());
		}
		return documentListManager;
	}

	private FiltersManager getFiltersManager() {
		if (filterManager == null) {
			filterManager = new FiltersManager(false);
		}
		return filterManager;
	}

	private FiltersManager getExternalFiltersManager() {
		if (externalFilterManager == null) {
			externalFilterManager = new FiltersManager(true);
		}
		return externalFilterManager;
	}

	/**
	 * The first call creates and initializes an empty instance, so callers never see null.
	 */
	private TargetMcuManager.TargetMcuInfo getCurrentTargetMcuInfo() {
		if (currentTargetMcu == null) {
			currentTargetMcu = new TargetMcuManager.TargetMcuInfo();
			currentTargetMcu.initialize();
		}
		return currentTargetMcu;
	}

	/**
	 * Copies family, group and device names into the held instance, so later changes to the
	 * argument do not reach this composite; a null argument resets the held instance to its
	 * initial empty state.
	 */
	private void setCurrentTargetMcuInfo(TargetMcuInfo mcuInfo) {
		if (mcuInfo == null) {
			getCurrentTargetMcuInfo().initialize();
		} else {
			getCurrentTargetMcuInfo().setFamilyName(mcuInfo.getFamilyName());		
			getCurrentTargetMcuInfo().setGroupName(mcuInfo.getGroupName());		
			getCurrentTargetMcuInfo().setDeviceName(mcuInfo.getDeviceName());	
		}
	}
	
	/**
	 * Hooks each subclass implements; getTableViewColumnLayouts and getTableViewFields must return
	 * arrays of equal length and order, because initialize pairs them by index to build each
	 * column.
	 */
	protected abstract Document.DocumentType getDocumentType();
	protected abstract String getDocumentName();
	protected abstract List<Document> makeDocumentListData(Date updateDate, TargetMcuInfo mcuInfo, int nTotalCount) throws SBCoreException;
	protected abstract boolean getTableViewColumnSortAsc(int col);
	protected abstract void setTableViewColumnSortAsc(int col, boolean asc);
	protected abstract ColumnPixelData[] getTableViewColumnLayouts();
	protected abstract IField[] getTableViewFields();

	/**
	 * コンストラクタ
	 *
	 * @param parentView SmartBrowserView
	 * @param parent Paremt Composite
	 * @param style Style
	 */
	public DocComposite(SmartBrowserView parentView, Composite parent, int style) {
		// The viewer, labels and page book do not exist yet; they are built only by initialize, so
		// any method that touches tablevDocumentList depends on initialize having run.
		super(parent, style);
		smartBrowserView = parentView;
		downloadJobs = new ArrayList<>();
		importQueue = new ConcurrentLinkedQueue<>();
		makeActions();
	}

	/**
	 * アクションインスタンスを作成
	 */
	private void makeActions() {
		// Each action gets this composite and comes back into the matching public action method;
		// the context menu in initialize picks among these four.
		actionOpenDoc = new ActionCOpenDoc(this);
		actionZipDownload = new ActionCSampleCode(this);
		actionZipImport = new ActionCSampleCodeImport(this);
		actionProperty = new ActionCProperty(this);
	}

	/**
	 * Agent文字列を作成
	 *
	 * デバイス名がある場合は、Agent文字列の末尾に付与する。
	 *
	 * @param mcuDeviceName デバイス名
	 * @return Agent文字列
	 */
	private String getAgent(String mcuDeviceName) {
		// The device name is appended only when it is non-null and non-empty; for a device "D1"
		// the result is the base agent followed by "_D1".
		String strAgent = STRING_AGENT;
		if (mcuDeviceName != null && !mcuDeviceName.isEmpty()) {
			strAgent += String.format("_%s", mcuDeviceName);
		}
		return strAgent;
	}

	/**
	 * PDFを開く(ActionCOpenDocから呼び出し)
	 *
	 * ローカルにPDFが存在する場合はPDFを開き、
	 * 存在しない場合はPDFのURLからPDFをダウンロードした後、開く。
	 *
	 * @param doc Document
	 */
	public void actionOpenDoc(final Document doc) {
		// pdfFile is declared outside the try so the catch block can reset the read flag; if the
		// path lookup itself fails, it stays null and the row is marked unread.
		File pdfFile = null;
		try {
			pdfFile = UtilDocInfo.getDocumentPdfFilePath(doc);
			final File pdfFileFinal = pdfFile;
			final String destDirectory = pdfFileFinal.getParent();
			// The lower-cased name must end in ".zip" or ".pdf"; for any other name the URL is
			// handed to the system's default program and nothing is downloaded, so "Guide.PDF"
			// goes on to the download path while "page.html" opens externally.
			if(!pdfFileFinal.getName().toLowerCase(Locale.ENGLISH).matches(".+\\.(zip|pdf)$")) {
				String strAgent = this.getAgent(this.getCurrentTargetMcuInfo().getDeviceName());
				URL pdfURL = UtilDocInfo.getDocumentPdfUrl(doc, strAgent);
				Program.launch(pdfURL.toString());
				
				return;
			}
			// A file already on disk is shown directly in the else branch below; only a missing
			// file triggers the prompt, license check and download.
			if (!pdfFile.isFile()) {
				// ローカルにPDFがないのでダウンロード
				// ネットワークプロキシ設定などのチェック
				Prompt prompt = new Prompt();
				// A false result from the network-settings prompt ends the action before any
				// network access.
				if (!prompt.promptMyVelratorSetting(this.getShell())) {
					// 終了する
					return;
				}
				
				// Loads the license prefix set and terms object on first use; they must be ready
				// before the prefix check below.
				getLicenseForDoc();
				String strAgent = this.getAgent(this.getCurrentTargetMcuInfo().getDeviceName());
				URL pdfURL = UtilDocInfo.getDocumentPdfUrl(doc, strAgent);
				SBLogger.logURL("PDF document", pdfURL);
				String documentNo = doc.getDocumentNo();
				// Takes at most nine characters, so a number shorter than nine is used whole; this
				// prefix is what docLicense holds.
				String firstNineCharacters = documentNo.substring(0, Math.min(documentNo.length(), 9));
				// The agreement is required only when the prefix is listed and the document is a
				// user manual; closing the dialog with anything but OK cancels the download.
				if(docLicense.contains(firstNineCharacters) && doc.getDocumentType() == DocumentType.DTYPE_UM) {
					URL licenseURL = getLicenseURI(doc.getRegion().getLocale());
					AgreementDialog dlg = new AgreementDialog(getShell(), licenseURL);
					if(dlg.open() != Window.OK) {
						return;
					}
				}
				//ダウンロードをバックグランドで実行
				downloadBinaryFile_withProgress(pdfURL, pdfFile,new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						// Runs on the job's thread; the job is removed from downloadJobs first, so
						// dispose will not try to cancel a job that has finished.
						DownloadBinFileWithProgress downloadJob = (DownloadBinFileWithProgress) event.getJob();

						synchronized (downloadJobLock) {
							downloadJobs.remove(downloadJobs.indexOf(downloadJob));
						}

						Exception exception = downloadJob.getException();
						SBCoreException sbException = null;
						// A started job with no exception counts as success, and the file is shown
						// on the UI thread because showDocument opens dialogs; an SBCoreException
						// becomes a download error, and a job that never started or was
						// interrupted becomes a cancellation.
						if (downloadJob.isStarted() && exception == null) {
							PlatformUI.getWorkbench().getDisplay()
								.asyncExec(()-> showDocument(pdfFileFinal, doc, destDirectory));
						} else if (exception instanceof SBCoreException) {
							sbException = SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_DOWNLOAD_FILE, exception);
						} else if (!downloadJob.isStarted() || exception instanceof InterruptedException) {
							sbException = SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANCELED, null);
						}
						/* if sbException is not null, then SBCoreException has happened.
						 * the error dialog is shown asynchronously on the UI thread.
						 */
						if (sbException != null) {
							final SBCoreException sbCoreException = sbException;
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// The composite may have been disposed while the download ran,
									// so the dialog and table update are skipped in that case; the
									// read flag then follows whether the file exists.
									if (!isDisposed()) {
										ShowMessage.openErrorDialog(getShell(), ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, sbCoreException);
										updateDocTableReadedFlag(pdfFileFinal, doc);
									}
								}
							});
						}
					}
				});
			}
			else
			{
				 // The file is already local, so it is shown at once on the current thread.
				 showDocument(pdfFileFinal, doc, destDirectory);
			}
		} catch (SBCoreException e) {
			ShowMessage.openErrorDialog(this.getShell(), ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);
			//ダウンロードに失敗した場合は未参照に戻す。
			updateDocTableReadedFlag(pdfFile, doc);
		}
	}

	/**
	 * ドキュメントを表示する。
	 *
	 * 指定されたファイルの種類に基づいて、対応する方法でドキュメントを開きます。
	 * ファイルがZIP形式の場合、指定した保存先に解凍しユーザーが選択したドキュメントを表示します。
	 * PDF形式の場合、PDFファイルを開きます。
	 *
	 * @param pdfFileFinal 最終的なPDFファイルへのパス
	 * @param doc ドキュメントオブジェクト
	 * @param destDirectory ファイル解凍先へのパス
	 */
	private void showDocument(File pdfFileFinal, Document doc, String destDirectory)
	{	
		// ドキュメントのファイル形式を判断し、対応する処理を実行
		if (DocComposite.isZipFile(pdfFileFinal)) {
			// ZIPファイルの場合
			updateDocTableReadedFlag(pdfFileFinal, doc);
			// A zip is marked read before it is unpacked, because the read flag depends only on
			// the zip file existing; an IOException from opening or unpacking is logged and no
			// selection dialog is shown.
			try {
				// Unpacks next to the downloaded zip and returns the folder named after it, which
				// the selection dialog then lists.
				File file = unzipFile(pdfFileFinal, destDirectory);
				DocumentSelectionDialog ds = new DocumentSelectionDialog(getShell(), doc, file);
				ds.open();
			} catch (IOException e) {
				Activator.logException(ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);
			}
		}else {
			// 非ZIPファイルの場合
			openDownloadedPDF(pdfFileFinal, doc);
		}
	}
	
	/**
	 * 指定されたファイルがZIP形式であるかを確認します。
	 *
	 * @param file 確認するファイルへのパス
	 * @return 指定されたファイルがZIP形式の場合はtrue、それ以外はfalse
	 */
	private static boolean isZipFile(File file) {
		// Only the name suffix is checked, and the check is case-sensitive, so "a.ZIP" is not
		// treated as a zip here.
		return file.getName().endsWith(ZIP_FILE_EXTENSION);
	}
    
	/**
	 * 指定されたZIPファイルを解凍し、解凍先のフォルダを取得します。
	 *
	 * @param zipFile 解凍するZIPファイルへのパス
	 * @param destDirectory 解凍先のディレクトリへのパス
	 * @return 解凍先のフォルダ
	 * @throws IOException 入出力エラーが発生した場合にスローされます
	 */
	private static File unzipFile(File zipFile, String destDirectory) throws IOException {
	    // The returned folder is always destDirectory joined with the zip name minus ".zip",
	    // whether the entries came with their own top folder or a folder was created for them.
	    File file = null;
	    String zipFileName = zipFile.getName().replace(ZIP_FILE_EXTENSION, "");
	    File destDir = new File(destDirectory);
	    // When no directory entry is named like the zip, a folder of that name is created and the
	    // entries go into it; when one exists, entries go straight into destDirectory because
	    // their paths already start with that folder, so "s.zip" holding "s/a.pdf" and "s.zip"
	    // holding "a.pdf" both give "dest/s/a.pdf".
	    if(!hasSubFolderInZipFile(zipFile)) {
	    	destDir = new File(destDirectory, zipFileName);
	    	if (!destDir.exists()) {
	    		destDir.mkdir();
	    	}
	    }
	    // Read and write errors while unpacking are logged here and not rethrown, so the caller
	    // still gets the folder path after a partial extraction.
	    try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile))) {
	        // The trailing separator makes the prefix test below match only real children, so
	        // "/d/sample" is not accepted as lying inside "/d/sam".
	        String destDirPath = destDir.getCanonicalPath() + File.separator;
	        ZipEntry entry;
	        while ((entry = zipIn.getNextEntry()) != null) {
	            String filePath = destDir.toString() + File.separator + entry.getName();
	            // 解凍先フォルダの外を指すエントリは展開しない
	            if (!new File(filePath).getCanonicalPath().startsWith(destDirPath)) {
	                // An entry whose canonical path resolves outside the destination folder, for
	                // example through "../", is skipped and not written.
	                zipIn.closeEntry();
	                continue;
	            }
	            // A file entry needs its parent folder to exist already; mkdir creates one level
	            // only, so folders come from earlier directory entries or from the zip-named
	            // folder created above.
	            if (!entry.isDirectory()) {
	                extractFile(zipIn, filePath);
	            } else {
	                File dir = new File(filePath);
	                dir.mkdir();
	            }
	            zipIn.closeEntry();
	        }
	    } catch (IOException e) {
	        Activator.logException(ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);
	    }
	    file = new File(destDirectory, zipFileName);
	    return file;
	}

	/**
	 * ZIPファイルからファイルを抽出し、解凍先のディレクトリに保存します。
	 *
	 * @param zipIn ZIPファイルの入力ストリーム
	 * @param filePath 解凍するファイルの解凍後の絶対パス
	 * @throws IOException 入出力エラーが発生した場合にスローされます
	 */
	private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
	    // transferTo copies only the current entry, because ZipInputStream reports end of stream
	    // at the entry boundary; a write failure is logged and the loop goes on with the next
	    // entry.
	    try (FileOutputStream fos = new FileOutputStream(filePath)) {
	        // zipファイル中の対象ファイルの内容を書き出す。
	        zipIn.transferTo(fos);
	    } catch (IOException e) {
	        Activator.logException(ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);
	    }
	}

	/**
	 * 指定されたZIPファイルがZIPファイル名と同名のフォルダを含むかを確認します。
	 *
	 * @param zipFile 確認するZIPファイルへのパス
	 * @return 同名のフォルダが含まれる場合はtrue、それ以外はfalse
	 * @throws IOException 入出力エラーが発生した場合にスローされます
	 */
    private static boolean hasSubFolderInZipFile(File zipFile) throws IOException {
        // Opening with ZipFile reads the central directory, so a file that is not a valid zip
        // throws an IOException here before anything is extracted.
        try (ZipFile zipFileObj = new ZipFile(zipFile)) {
            // ZIPファイル内のエントリを取得するための列挙を作成
            Enumeration<? extends ZipEntry> entries = zipFileObj.entries();
            
            // すべてのエントリを列挙
            while (entries.hasMoreElements()) {
                // Only the last path segment of each directory entry is compared, so a matching
                // folder at any depth, such as "x/s/", also counts for "s.zip".
                ZipEntry entry = entries.nextElement();
                
                // エントリがディレクトリであるか確認
                if (entry.isDirectory()) {
                    // ディレクトリ名を取得
                    String folderName = new File(entry.getName()).getName();
                    // ZIPファイル名から拡張子を除いてフォルダ名を比較
                    String zipFileName = zipFile.getName().replaceAll("\\.zip$", "");
                    // The zip name with a trailing ".zip" removed must equal the folder name
                    // exactly, case included.
                    if (folderName.equals(zipFileName)) {
                        return true;
                    }
                }
            }
            // フォルダが見つからない場合はfalseを返す
            return false;
        }
    }

	/**
	 * ダウンロードしたPDFを開く(actionOpenDocから呼び出し)
	 *
	 * PDFのURLからPDFをダウンロードした後に呼ばれる。
	 * SBCoreExceptionが発生した場合は、例外を出力する。
	 *
	 * @param pdfFile PDFファイル
	 * @param doc Document
	 */
	private void openDownloadedPDF(File pdfFile, Document doc) {
		// Marks the row read first and then opens the file; if opening fails, the flag is set
		// again from file existence and an error is shown unless the composite was disposed.
		try {
			// PDFの参照フラグをオンにして、テーブルに結果を出力する。
			updateDocTableReadedFlag(pdfFile, doc);

			// PDFファイルを開く
			UtilOpenPdf.openPdfFile(pdfFile);
		} catch (SBCoreException e) {
			if (!isDisposed()) {
				ShowMessage.openErrorDialog(this.getShell(), ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);
				//ダウンロードに失敗した場合は未参照に戻す。
				updateDocTableReadedFlag(pdfFile, doc);
			}
		}
	}

	/**
	 * PDFの参照フラグを更新する。
	 *
	 * PDFファイルがある場合は参照済みにし、ない場合は参照してない状態に戻す。
	 *
	 * @param pdfFile PDFファイル
	 * @param doc Document
	 */
	public void updateDocTableReadedFlag(File pdfFile, Document doc) {
		// The flag follows file existence, not success of the last step, so the same call marks a
		// row read after a download and unread after a failed one that left no file.
		if (pdfFile != null && pdfFile.exists()) {
			doc.setIsReaded(true);
		}
		else {
			doc.setIsReaded(false);
		}

		// Refreshes only this row's label and image, not the whole table.
		tablevDocumentList.update(doc, null);
	}

	/**
	 * ブラウザを使用してサンプルコードのダウンロードを開く(ActionCSampleCodeから呼び出し)
	 *
	 * ブラウザでサンプルコードのダウンロードを行う。
	 *
	 * @param doc Document
	 */
	public void actionSampleCode_openBrowser(final Document doc) {
		// Only the URL is built and logged here; the browser side is left to
		// ApiDownloadBinaryFile, and no file path or job is used.
		try {
			// ネットワークプロキシ設定などのチェック
			Prompt prompt = new Prompt();
			if (!prompt.promptMyVelratorSetting(this.getShell())) {
				// 終了する
				return;
			}

			// ZIPファイルをダウンロードする。
			String strAgent = this.getAgent(this.getCurrentTargetMcuInfo().getDeviceName());
			URL zipURL = UtilDocInfo.getSampleCodeZipUrl(doc, strAgent);
			SBLogger.logURL("Sample code", zipURL);

			ApiDownloadBinaryFile downloadZIP = new ApiDownloadBinaryFile(zipURL, null);
			downloadZIP.execute_openBrowser();
		} catch (SBCoreException e) {
			ShowMessage.openErrorDialog(this.getShell(), ShowMessage.STRING_MSG_E_SMP_DOWNLOAD_ERR, e);
		}
	}

	/**
	 * サンプルコードをインポート後、プロジェクトをインポートする(ActionCSampleCodeImportから呼び出し)
	 *
	 * サンプルコードをダウンロードする前に、ダウンロードするファイルを選択するダイアログが表示される。
	 * ダウンロード後、ダウンロードが終了したZIPファイルがインポート可能なZIPファイルなら、
	 * プロジェクトのインポートウィザードを表示する。
	 *
	 * @param doc Document
	 */
	public void actionSampleCode_import(final Document doc) {
		// Steps run in order: save location, network prompt, disclaimer, then the background
		// download; cancelling any of the first three returns before anything is downloaded.
		try {
			// ダウンロードする前にダウンロードするファイルを選択する
			FileDialog dialogFD = new FileDialog(getShell(), SWT.SAVE);
			dialogFD.setFileName(UtilDocInfo.getSampleCodeZipFileName(doc));
			dialogFD.setOverwrite(true);
			// A null path means the save dialog was cancelled.
			String strFilePath = dialogFD.open();
			if (strFilePath == null) {
				// ファイル選択がキャンセルされたので終了する
				return;
			}

			//ネットワークプロキシ設定などのチェック
			Prompt prompt=new Prompt();
			if(!prompt.promptMyVelratorSetting(getShell())){
				//終了する
				return;
			}

			// The disclaimer URL comes from the document itself and needs no agent string.
			URL htmlURL = UtilDocInfo.getZipDisclaimerUrl(doc);
			SBLogger.logURL("Disclaimer", htmlURL);
			ZipDisclaimerDialog dlg = new ZipDisclaimerDialog(getShell(), htmlURL);
			if(dlg.open() != Window.OK) {
				return;
			}

			//ZIPファイルをダウンロードする。
			String strAgent = this.getAgent(this.getCurrentTargetMcuInfo().getDeviceName());
			URL zipURL = UtilDocInfo.getSampleCodeZipUrl(doc, strAgent);
			SBLogger.logURL("Sample code", zipURL);

			//ダウンロードをバックグランドで行う
			final File zipFile = new File(strFilePath);
			// The callback's zipFile is the path the user chose, so the import later works on that
			// exact file.
			downloadBinaryFile_withProgress(zipURL, zipFile, new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// Removal happens on the job thread under the same lock that dispose uses.
					DownloadBinFileWithProgress downloadJob = (DownloadBinFileWithProgress) event.getJob();

					synchronized (downloadJobLock) {
						downloadJobs.remove(downloadJobs.indexOf(downloadJob));
					}

					Exception exception = downloadJob.getException();
					SBCoreException sbException = null;					
					// Success means the job started and reported no exception; only then is the
					// zip queued for import.
					if (downloadJob.isStarted() && exception == null) {
						
						//SampleCodeImport
						//nested sampleCode 
						if(importQueue.isEmpty()) {	
							// An empty queue means no drain is running or pending, so this
							// callback adds the file and posts one drain to the UI thread; a
							// non-empty queue means a drain will reach the new file, so it is only
							// added.
							importQueue.add(zipFile);
							PlatformUI.getWorkbench().getDisplay()
								.asyncExec(()-> {
									// peek, import, then poll keeps the current file in the queue
									// while its wizard is open, so downloads finishing meanwhile
									// see a non-empty queue and only enqueue; for two zips
									// finishing together, the first posts the drain and both are
									// imported in turn.
									while(!importQueue.isEmpty()) {
										importSampleCode(importQueue.peek());
										importQueue.poll();
									}
								});	
						}else {
							// Another import is queued or in progress, so this file waits its turn
							// in the running drain.
							importQueue.add(zipFile);
						}	
					} else if (exception instanceof SBCoreException) {
						sbException = SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANT_DOWNLOAD_FILE, exception);
					} else if (!downloadJob.isStarted() || exception instanceof InterruptedException) {
						sbException = SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.CANCELED, null);
					}
					/*
					 * if sbException is not null, then SBCoreException has happened.
					 * the error dialog is shown asynchronously on the UI thread.
					 */
					if (sbException != null) {
						final SBCoreException sbCoreException = sbException;
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!isDisposed()) {
									ShowMessage.openErrorDialog(getShell(), ShowMessage.STRING_MSG_E_SMP_IMPORT_ERR, sbCoreException);
								}
							}
						});
					}
				}
			});
		} catch (SBCoreException e) {
			ShowMessage.openErrorDialog(getShell(), ShowMessage.STRING_MSG_E_SMP_IMPORT_ERR, e);
		}
	}

	/**
	 * Impot the sampleCode
	 * @param zipFile sampleCode zipFile
	 */
	private void importSampleCode(File zipFile) {
		// The wizard gets the downloaded zip's path unless a nested project zip is picked below.
		String zipFilePath = zipFile.toString();
		List<File> nestedZipFiles = new ArrayList<>();
		// A null result, for a file that is not a zip or cannot be opened, skips the nested scan,
		// and the wizard still opens on the original path.
		ZipFile validZipFile = this.getValidZipFile(zipFile);
		if (validZipFile != null) {
			ILeveledImportStructureProvider structureProvider = new ZipLeveledStructureProvider(validZipFile);
			// Nested zips are searched only when no ".project" file appears anywhere in the
			// archive.
			if (!this.isProjectExist(structureProvider.getRoot(), structureProvider)) {
				nestedZipFiles = this.collectNestedZipProjects(structureProvider.getRoot(), structureProvider);
			}
			// Closes the archive opened by getValidZipFile; the structure provider holds the
			// ZipFile from then on.
			structureProvider.closeArchive();
		}
		// It's for check whether the packge import is cancel or not
		boolean cancelImport = false;

		// The choice dialog appears only when at least one nested project zip was found;
		// cancelling it stops the import.
		if (!nestedZipFiles.isEmpty() && !isDisposed()) {
			ImportPackageSelectionDialog importPackageSelectionDialog = new ImportPackageSelectionDialog(
					this.getShell(), nestedZipFiles);
			if (importPackageSelectionDialog.open() == Window.OK) {
				zipFilePath = importPackageSelectionDialog.getSelectedPackage();
			} else {
				cancelImport = true;
			}
		}

		// The composite may have been disposed while the dialog was open, so the wizard is opened
		// only if it is still alive.
		if (!cancelImport && !isDisposed()) {
			ExternalProjectImportWizard wizard = new ExternalProjectImportWizard(zipFilePath);
			wizard.setWindowTitle(STRING_TITLEBAR_IMPORT_WIZARD);
			WizardDialog wizardDialog = new WizardDialog(getShell(), wizard);
			wizardDialog.open();
		}
	}

	/**
	 * Get a non empty zip file from the Input zip file to collect the zip
	 * projects from the that particular zip file
	 * 
	 * @param zipFile
	 * @return
	 */
	private ZipFile getValidZipFile(File zipFile) {
		// Returns null when the path is not a zip or opening fails, with the failure logged; the
		// caller must close a returned ZipFile, here through closeArchive.
		try {
			if (!ArchiveFileManipulations.isZipFile(zipFile.getAbsolutePath()))
				return null;
			return new ZipFile(zipFile.getAbsolutePath());
		} catch (Exception e) {
			Activator.logException(e);
		}
		return null;
	}

	/**
	 * check the zip file is containing project or not
	 * 
	 * @param entry
	 * @param structureProvider
	 * @return true if the .project file is found, otherwise false
	 */
	private boolean isProjectExist(Object entry, ILeveledImportStructureProvider structureProvider) {
		// Depth-first search of the archive tree; it returns true at the first file labelled
		// ".project" at any depth and false for a null child list or when no match is found.
		List<Object> childrens = structureProvider.getChildren(entry);
		if (null != childrens) {
			for (Object child : childrens) {
				if (structureProvider.isFolder(child)) {
					if (isProjectExist(child, structureProvider))
						return true;
				} else {
					String elementLabel = structureProvider.getLabel(child);
					if (elementLabel.equals(".project")) 
						return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Traverse through the entries in the input zip file to collect the nested zip
	 * projects from the Input zip file
	 * 
	 * @param entry
	 * @param structureProvider
	 * @return the list of zip files that are nested under the given entry
	 */
	private List<File> collectNestedZipProjects(Object entry, ILeveledImportStructureProvider structureProvider) {
		// Every ".zip" file at any depth is written under the internal Unzip folder at its full
		// archive path and kept if it holds a ".project" file; zips inside those zips are not
		// examined.
		List<File> nestedZipFiles = new ArrayList<>();
		try {
			List<Object> childrens = structureProvider.getChildren(entry);
			if (childrens == null) {
				return nestedZipFiles;
			}
			for (Object child : childrens) {
				if (structureProvider.isFolder(child)) {
					nestedZipFiles.addAll(collectNestedZipProjects(child, structureProvider));
				} else {
					String label = structureProvider.getLabel(child);
					if (label.endsWith(ZIP_FILE_EXTENSION)) {
						// The nested zip keeps its full archive path below the Unzip folder, so
						// two nested zips with the same name in different folders do not overwrite
						// each other.
						File unzipDir = new File(UtilE2studioPath.getMyInternalRoot() + UNZIP_FOLDER);
						File zipFile = new File(
								UtilE2studioPath.getMyInternalRoot() + UNZIP_FOLDER + File.separator + structureProvider.getFullPath(child));
						// 展開フォルダの外を指すエントリは書き出さない
						if (!isInsideFolder(unzipDir, zipFile)) {
							continue;
						}
						// download binary file
						UtilBinaryFile.downloadBinaryFile(structureProvider.getContents(child), zipFile);
						// The written copy is checked as a zip and scanned for a project; one that
						// is not a valid zip is left out of the result.
						ZipFile tmpZip = this.getValidZipFile(zipFile);
						if (null != tmpZip) {
							ILeveledImportStructureProvider provider = new ZipLeveledStructureProvider(tmpZip);
							if (this.isProjectExist(provider.getRoot(), provider))
								nestedZipFiles.add(zipFile);
							provider.closeArchive();
						}
					}
				}
			}
			return nestedZipFiles;

		} catch (SBCoreException e) {
			Activator.logException(e);
		}
		return nestedZipFiles;

	}

	/**
	 * Check whether the file is located inside the given folder.
	 *
	 * @param base the folder
	 * @param file the file to check
	 * @return true if the file is inside the folder, otherwise false
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			// Compares canonical paths with a trailing separator, so with base "/r/Unzip" the file
			// "/r/Unzip/../x.zip" resolves to "/r/x.zip" and gives false; a failure to resolve
			// either path is logged and also gives false.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			Activator.logException(e);
			return false;
		}
	}

	/**
	 * プロパティを開く(ActionCPropertyから呼び出し)
	 *
	 * プロパティダイアログを表示する。
	 *
	 * @param doc Document
	 */
	public void actionProperty(Document doc) {
		PropertyDialog dlg = new PropertyDialog(this.getShell(), doc);
		dlg.open();
	}

	/**
	 * 詳細絞り込み設定
	 *
	 * 詳細絞り込みダイアログを表示し、結果を画面に反映させる。
	 */
	public void actionFilter() {

		// The dialog starts from the external filters when they hold conditions, otherwise from
		// the internal ones.
		FiltersManager filtersManager = getExternalFiltersManager();
		if(filtersManager.isEmpty()) {
			filtersManager = getFiltersManager();
		}

		FilterDialog dlg = new FilterDialog(this.getShell(), filtersManager, this.getDocumentType(),
				this.getDocumentListManager().getDocumentList());
		if (dlg.open() != Window.OK) {
			return; // ダイアログがOK以外の場合は、ダイアログの状態を保全
		}

		// After OK the dialog's manager becomes the internal filter set and the external one is
		// dropped, so later calls to getExternalFiltersManager create a new empty one and the
		// internal filters take effect.
		convertFilters(dlg.getFiltersManager());

		// フィルタ適用
		applyFilter();
	}

	/**
	 * 指定したフィルタマネージャを内部フィルタとして設定し、外部フィルタを破棄します。
	 *
	 * @param filtersManager フィルタマネージャ
	 */
	private void convertFilters(FiltersManager filtersManager) {
		// setExternal(false) marks the adopted manager as internal, so it is saved and resumed
		// with the internal filters.
		this.filterManager = filtersManager;
		this.filterManager.setExternal(false);
		this.externalFilterManager = null;
	}

	/**
	 * 現在のフィルタで再度フィルタをかける
	 *
	 * 外部フィルタを初期化し、フィルタを再度かける。
	 *
	 */
	public void actionReapplyFilter() {
		// Clearing the external filters makes setTableFilters fall back to the internal ones.
		getExternalFiltersManager().initializeFilters();
		// フィルタ適用
		applyFilter();
	}

	/**
	 * フィルタ適用
	 *
	 * テーブルのフィルタを設定、総ヒット件数の表示変更を行う。
	 *
	 */
	private void applyFilter() {
		// Filters must be set before counting, because the hit count reads the table's item count
		// after filtering.
		this.setTableFilters();
		this.updateTotalCount(this.isTableFiltering());
	}

	public void initialize() {
		// Builds a label for the hit count over a page book with two pages, the document table and
		// an info panel, and shows the info panel until a document list arrives.
		setLayout(new GridLayout(1, false));

		labelTotalCount = new Label(this, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelTotalCount.setLayoutData(gd);
		String string = String.format("");
		labelTotalCount.setText(string);

		pageBook = new PageBook(this, SWT.NONE);
		pageBook.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// SWT.SINGLE limits selection to one row, which getSelectedDocument and the listeners
		// below also expect.
		tablevDocumentList = new TableViewer(pageBook, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		final Table table = tablevDocumentList.getTable();
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(gd1);
		table.setLinesVisible(false);
		table.setHeaderVisible(true);
		ColumnPixelData[] columnLayouts = this.getTableViewColumnLayouts(); // 各カラム幅を指定する
		IField[] fields = this.getTableViewFields();
		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		// Column i uses layout i and field i, so both subclass arrays are read by the same index.
		for (int i = 0; i < columnLayouts.length; i++) {
			layout.addColumnData(columnLayouts[i]);
			TableColumn col = new TableColumn(table, SWT.LEFT, i);
			col.setText(fields[i].getColumnHeaderText());
			col.setImage(fields[i].getColumnHeaderImage());
			col.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// カラムクリックで昇順・降順ソート

					// ヘッドをクリックした場合のみ
					int selectedColumnIndex = 0;
					// The clicked column is found by matching the event source against each
					// column; if none matches, column 0 is used.
					final Table table = tablevDocumentList.getTable();
					for (int j = 0; j < table.getColumnCount(); j++) {
						if (e.getSource() == table.getColumn(j)) {
							selectedColumnIndex = j;
							break;
						}
					}
					// Flips the stored direction for that column, so a column stored as descending
					// sorts ascending on the next click, and the new direction is saved back
					// through the subclass.
					boolean bAsc = getTableViewColumnSortAsc(selectedColumnIndex);
					bAsc = !bAsc;

					tablevDocumentList.setComparator(new TableColumnComparator(selectedColumnIndex, bAsc));

					setTableViewColumnSortAsc(selectedColumnIndex, bAsc);

					TableColumn col = table.getColumn(selectedColumnIndex);
					table.setSortColumn(col);
					final int direction = bAsc ? SWT.UP : SWT.DOWN;
					table.setSortDirection(direction);
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// NOP
				}
			});
		}
		// The content provider registers itself on the DocListManager when setInput runs, so rows
		// added or removed later reach the table without another setInput.
		tablevDocumentList.setContentProvider(new TableContentProvider());
		tablevDocumentList.setLabelProvider(new TableLabelProvider(fields));
		tablevDocumentList.setInput(this.getDocumentListManager());

		// 選択変更リスナ
		tablevDocumentList.addSelectionChangedListener( new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				// A single selected row puts its title in the view's status line, using an empty
				// string when the title is null.
				IStructuredSelection sel = (IStructuredSelection) e.getSelection();
				if (sel.size() == 1) {
					Document doc = (Document) sel.getFirstElement();
					IViewSite viewSite = smartBrowserView.getViewSite();
					IActionBars actionBars = viewSite.getActionBars();
					IStatusLineManager manager = actionBars.getStatusLineManager();
					String strDocTitle = doc.getTitle() == null ? "" : doc.getTitle();
					manager.setMessage(strDocTitle);
				}
			}
		} );

		// ダブルクリックリスナ
		tablevDocumentList.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				IStructuredSelection sel = (IStructuredSelection) e.getSelection();
				if (sel.size() == 1) {
					Document doc = (Document) sel.getFirstElement();
					actionOpenDoc(doc);
				}
			}
		} );

		// 右クリックメニュー
		MenuManager menuManager = new MenuManager();
		// The menu is emptied each time it opens and refilled for the selected row: open for any
		// document, download and import only for sample-code documents, and properties only for
		// documents of type DTYPE_AN.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				Document doc = getSelectedDocument();
				if (doc != null) {
					manager.add(actionOpenDoc);
					if (doc.getIsSampleCode()) {
						manager.add(actionZipDownload);
						manager.add(actionZipImport);
					}
					if (doc.getDocumentType() == DocumentType.DTYPE_AN) {
						manager.add(actionProperty);
					}
				}
			}
		});
		table.setMenu(menuManager.createContextMenu(table));

		// 情報表示パネル
		infoPanel = new Composite(pageBook, SWT.NONE);
		// The info panel holds one wrapping label, centred; updateInformationPanel changes its
		// text later.
		infoPanel.setLayout(new GridLayout(1, false));
		lblInfo = new Label(infoPanel, SWT.WRAP);
		lblInfo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		updateInformationPanel(Messages.ui_view_DocComposite_STRING_NOINFO);
		// The info panel is shown first; updateComposite switches to the table once device info is
		// present.
		pageBook.showPage(infoPanel);
	}

	/**
	 * 文書リストを初期化します。
	 */
	public void initializeDocumentList() {
		// Data and filter state are reset on the calling thread; the widget reset is posted to the
		// UI thread because this may be called off it.
		getDocumentListManager().initializeDocumentList();
		setCurrentTargetMcuInfo(null);
		getFiltersManager().initializeFilters();
		getExternalFiltersManager().initializeFilters();
		// asyncExec queues the widget work, so it runs after the data reset above.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				initializeComposite();
			}
		});
	}

	/**
	 * 文書一覧を更新します。
	 *
	 * @param docList ドキュメントリスト
	 * @param mcuInfo デバイス情報
	 */
	public void updateDocumentList(List<Document> docList, TargetMcuInfo mcuInfo) {

		// Replaces the list, adopts the device info and clears both filter sets, then posts the
		// table refresh, which sorts by issue date and reapplies the now-empty filters.
		getDocumentListManager().updateDocumentList(docList);
		setCurrentTargetMcuInfo(mcuInfo);
		getFiltersManager().initializeFilters();
		getExternalFiltersManager().initializeFilters();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateComposite();
			}
		});
	}

	/**
	 * 文書類リストデータ保存
	 *
	 * 文書類リストとフィルタを保存する。
	 *
	 * @throws SBCoreException SBCoreException 例外
	 */
	public void saveDocumentList() throws SBCoreException {
		getDocumentListManager().saveDocumentList();
		getFiltersManager().saveFilters(getDocumentType());
		getExternalFiltersManager().saveFilters(getDocumentType());
	}

	/**
	 * 文書類リストデータ再開
	 *
	 * 保存された文書類リスト、対象デバイス、フィルタを読み込み、画面を更新する。
	 *
	 * @throws SBCoreException SBCoreException 例外
	 */
	public void resumeDocumentList() throws SBCoreException {
		// Restores list, device and both filter sets from saved state in that order, then posts
		// updateComposite so the restored filters are applied on the UI thread.
		getDocumentListManager().resumeDocumentList();
		CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
		setCurrentTargetMcuInfo(currentDisplayStore.loadCurrentTargetMcu());
		getFiltersManager().resumeFilters(getDocumentType());
		getExternalFiltersManager().resumeFilters(getDocumentType());
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateComposite();
			}
		});
	}

	/**
	 * コンポジット初期化
	 *
	 * コンポジットを初期化(文書類リストを初期化した後に呼び出される)。
	 *
	 */
	private void initializeComposite() {
		resetTableFilters();

		final Table table = tablevDocumentList.getTable();
		// Each column is made the sort column in turn with no direction, which leaves the last
		// column as sort column and no sort arrow on any header.
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn col = table.getColumn(i);
			table.setSortColumn(col);
			table.setSortDirection(SWT.NONE);
		}
		String string = String.format("");
		labelTotalCount.setText(string);

		//ページブックを選択
		if (pageBook != null) {
			pageBook.showPage(infoPanel);
		}
	}

	/**
	 * コンポジット更新
	 *
	 * コンポジットを更新。
	 *
	 */
	protected void updateComposite() {
		// Resets sorting to the issue-date column, newest first, and stores that direction so the
		// next click on that header sorts ascending.
		int columnIndex = this.getTableColumnIndex(IssueDateField.class);
		tablevDocumentList.setComparator(new TableColumnComparator(columnIndex, false));
		this.setTableViewColumnSortAsc(columnIndex, false);
		applyFilter();
		//ページブックを選択
		if (pageBook != null) {
			// MCU情報が有効ならテーブルを表示
			if (!getCurrentTargetMcuInfo().isEmpty()) {
				// With empty device info the page book stays on whichever page it showed before.
				pageBook.showPage(tablevDocumentList.getControl());
			}
		}
	}

	/**
	 * 総ヒット件数の変更
	 *
	 * 画面の総ヒット件数を変更。
	 *
	 */
	protected void updateTotalCount(boolean isFiltering) {
		final Table table = tablevDocumentList.getTable();
		// The table's item count is taken after filtering, so it counts visible rows, not the
		// whole list.
		int nDocCount = table.getItemCount();
		String string = String.format(STRING_FORMAT_HITCOUNT, nDocCount);
		if (isFiltering) {
			string += STRING_FILTERING;
		}
		labelTotalCount.setText(string);
	}

	/**
	 * 指定したフィールドクラスのカラムインデックスを取得
	 *
	 * @param fieldClass フィールドクラス
	 * @return カラムインデックス(見つからない場合は-1)
	 */
	protected int getTableColumnIndex(Class<?> fieldClass) {
		IField[] fields = this.getTableViewFields();
		for (int i = 0; i < fields.length; i++) {
			// Matches the exact runtime class, so a subclass of the requested field class does not
			// match; -1 means no column uses that field.
			if (fields[i].getClass() == fieldClass) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Text and image for each cell come from the field at the same column index, so fields must
	 * line up with the table columns.
	 */
	class TableLabelProvider
		extends LabelProvider
		implements ITableLabelProvider {

		private final IField[] fields;

		public TableLabelProvider(IField[] fields) {
			this.fields = fields;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return this.fields[columnIndex].getImage(element);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return this.fields[columnIndex].getValue(element);
		}
	}

	/**
	 * Feeds the table from the DocListManager input and listens to that manager for incremental
	 * changes, applying them on the UI thread.
	 */
	class TableContentProvider implements
		IStructuredContentProvider,
		IDocumentListMakeListener {

		private TableViewer myTableViewer;

		@Override
		public Object[] getElements(Object inputElement) {
			List<Document> arrayList = ((DocListManager)inputElement).getDocumentList();
			return arrayList.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Moves the listener from the old input to the new one, so only the current
			// DocListManager updates this table.
			this.myTableViewer = (TableViewer)viewer;
			if (oldInput != null) {
				((DocListManager)oldInput).removeDocumentListMakeListener(this);
			}
			if (newInput != null) {
				((DocListManager)newInput).addDocumentListMakeListener(this);
			}
		}

		@Override
		public void dataAdded(final List<Document> docs) {
			// Changes are skipped when the viewer was never set or its control is disposed;
			// otherwise the add runs later on the control's display thread.
			if (myTableViewer != null) {
				final Control control = myTableViewer.getControl();
				if (control != null && !control.isDisposed()) {
					control.getDisplay().asyncExec(new Runnable() {
						public void run() {
							synchronized (myTableViewer) {
								myTableViewer.add(docs.toArray());
							}
						}
					});
				}
			}
		}

		@Override
		public void dataRemoved(final List<Document> docs) {
			if (myTableViewer != null) {
				final Control control = myTableViewer.getControl();
				if (control != null && !control.isDisposed()) {
					control.getDisplay().asyncExec(new Runnable() {
						public void run() {
							synchronized (myTableViewer) {
								myTableViewer.remove(docs.toArray());
							}
						}
					});
				}
			}
		}
	}

	/**
	 * テーブルカラムクリックで文書リストをソートするコンパレータ
	 *
	 */
	class TableColumnComparator extends ViewerComparator {
		private int columnIndex;
		private boolean bAsc;

		TableColumnComparator(int colIndex, boolean asc) {
			super();
			columnIndex = colIndex;
			bAsc = asc;
		}

		@Override
		public int compare(final Viewer viewer, Object e1, Object e2){
			// Fields are fetched again on each comparison, and descending order is obtained by
			// negating the field's ascending result.
			IField[] fields = DocComposite.this.getTableViewFields();
			int ret = fields[columnIndex].compareAsc(e1, e2);
			if (!bAsc) {
				ret = -ret;
			}
			return ret;
		}
	}

	/**
	 * テーブル内で選択されたドキュメントを取得
	 *
	 * テーブル内で選択されたドキュメントを取得する(複数選択の場合は、null)。
	 *
	 * @return Document Document
	 */
	public Document getSelectedDocument() {
		Document doc = null;
		IStructuredSelection sel = (IStructuredSelection) tablevDocumentList.getSelection();
		// Any selection size other than one, including an empty selection, gives null.
		if (sel.size() == 1) {
			doc = (Document) sel.getFirstElement();
		}
		return doc;
	}

	/**
	 * フィルタがかかっているかを判定
	 *
	 * @return boolean フィルタが一つでもあれば、trueを返す
	 */
	private boolean isTableFiltering() {
		// True when at least one viewer filter is installed; setTableFilters installs a filter
		// only for a condition that is set, so an all-empty filter set counts as not filtering.
		final ViewerFilter[] filters = tablevDocumentList.getFilters();
		boolean isFiltering = (filters.length > 0);
		return isFiltering;
	}

	/**
	 * 全フィルタをクリア
	 *
	 * テーブルビューワのフィルタをすべて解除する。
	 *
	 */
	private void resetTableFilters() {
		tablevDocumentList.resetFilters();
	}

	/**
	 * テーブルにフィルタをかける
	 *
	 * テーブルビューワにフィルタをかける。
	 *
	 */
	private void setTableFilters() {
		// Existing viewer filters are removed first, so each call rebuilds the full set from one
		// FiltersManager and none pile up.
		tablevDocumentList.resetFilters();
		// The external set wins when it holds any condition; otherwise the internal set is used,
		// and conditions of both are never combined.
		FiltersManager filtersManager = getExternalFiltersManager();
		if(filtersManager.isEmpty()) {
			filtersManager = getFiltersManager();
		}
		this.addTableFilters_Keyword(filtersManager);
		this.addTableFiltersDocumentNo(filtersManager);
		this.addTableFilters_ANInfo(filtersManager);
		this.addTableFilters_SubCategory(filtersManager);
		this.addTableFilters_IssueDate(filtersManager);
		this.addTableFiltersProduct(filtersManager);
	}

	/**
	 * タイトルキーワードで絞り込みフィルタ
	 *
	 * タイトルキーワードをかける。
	 *
	 * @param fsm 文書情報フィルター
	 */
	private void addTableFilters_Keyword(FiltersManager fsm) {
		// An empty title keyword adds no filter.
		KeywordFilterManager filterManager = fsm.getKeywordFilterManager();
		String titleKeyword = filterManager.getTitleKeyword();
		if (!titleKeyword.isEmpty()) {
			TitleKeywordFilter filter = new TitleKeywordFilter(titleKeyword);
			tablevDocumentList.addFilter(filter);
		}
	}

	/**
	 * 文書番号で絞り込みフィルタ
	 *
	 * 文書番号をかける。
	 *
	 * @param fsm 文書情報フィルター
	 */
	private void addTableFiltersDocumentNo(FiltersManager fsm) {
		// An empty document-number string adds no filter; addExternalFilters fills it with a
		// comma-joined list.
		String selectedDocumentNo = fsm.getDocumentNoFilterManager().getSelectedDocumentNo();
		if (!selectedDocumentNo.isEmpty()) {
			DocumentNoFilter filter = new DocumentNoFilter(selectedDocumentNo);
			tablevDocumentList.addFilter(filter);
		}
	}

	/**
	 * ドキュメント情報(AN)で絞り込みフィルタ
	 *
	 * ドキュメント情報(AN)をかける。
	 *
	 * @param fsm 文書情報フィルター
	 */
	private void addTableFilters_ANInfo(FiltersManager fsm) {
		// Up to three filters can be added here: sample code only, function list and application
		// list, each skipped when its condition is off or null.
		ANInfoFilterManager filterManager = fsm.getANInfoFilterManager();

		// サンプルコードフィルタ
		if (filterManager.getSelectedSampleCode()) {
			SampleCodeFilter filter = new Filter.SampleCodeFilter();
			tablevDocumentList.addFilter(filter);
		}

		// 機能フィルタ
		List<String> conditionsANFunction = filterManager.getSelectedFunctionInfoList();
		if (conditionsANFunction != null) {
			// あり
			ANInfoFilter filter = new Filter.ANInfoFilter(ANInfoFilter.ANInfoType.ANTYPE_FUNCTION, conditionsANFunction);
			tablevDocumentList.addFilter(filter);
		}

		// アプリケーションフィルタ
		List<String> conditionsANApplication = filterManager.getSelectedApplicationInfoList();
		if (conditionsANApplication != null) {
			// あり
			ANInfoFilter filter = new Filter.ANInfoFilter(ANInfoFilter.ANInfoType.ANTYPE_APPLICATOIN, conditionsANApplication);
			tablevDocumentList.addFilter(filter);
		}
	}

	/**
	 * サブカテゴリ情報で絞り込みフィルタ
	 *
	 * サブカテゴリ情報をかける。
	 *
	 * @param fsm 文書情報フィルター
	 */
	private void addTableFilters_SubCategory(FiltersManager fsm) {
		// A null list means no subcategory condition, so no filter is added.
		SubCategoryFilterManager filterManager = fsm.getSubCategoryFilterManager();
		List<String> conditions = filterManager.getSelectedSubCategoryInfoList();
		if (conditions != null) {
			// あり
			SubCategoryFilter filter = new Filter.SubCategoryFilter(conditions);
			tablevDocumentList.addFilter(filter);
		}
	}

	/**
	 * 発行日絞り込みフィルタ
	 *
	 * 発行日をかける。
	 *
	 * @param fms 文書情報フィルター
	 */
	private void addTableFilters_IssueDate(FiltersManager fms) {
		// The issue-date filter uses the selected date together with the selected comparison type,
		// and an empty date adds no filter.
		IssueDateFilterManager filterManager = fms.getIssueDateFilterManager();
		String date = filterManager.getSelectedIssueDate();
		if (!date.isEmpty()) {
			IssueDateFilter filter = new IssueDateFilter(date, filterManager.getSelectedCmpType());
			tablevDocumentList.addFilter(filter);
		}
	}

	/**
	 * 対象製品絞り込みフィルタ
	 *
	 * 対象製品をかける。
	 *
	 * @param fsm 文書情報フィルター
	 */
	private void addTableFiltersProduct(FiltersManager fsm) {
		// A null product list means no product condition; addExternalFilters can set this list.
		List<String> conditions = fsm.getProductFilterManager().getSelectedProductInfoList();
		if (conditions != null) {
			// あり
			ProductFilter filter = new ProductFilter(conditions);
			tablevDocumentList.addFilter(filter);
		}
	}

	/**
	 * プログレスバー付きダウンロード
	 *
	 * URLからファイルをダウンロード(進捗表示)。
	 * @param binURL ダウンロードするデータのURL
	 * @param binFile ダウンロードしたデータを保存するファイルのパス
	 * @param jobChangeListener ジョブ終了時に呼び出されるリスナー
	 */
	private void downloadBinaryFile_withProgress(URL binURL, File binFile, IJobChangeListener jobChangeListener){
		// User jobs are shown to the user with progress; the shared rule makes this job wait for
		// any other download to finish first.
		DownloadBinFileWithProgress downloadBinThread = new DownloadBinFileWithProgress(binURL, binFile);
		downloadBinThread.setUser(true);
		downloadBinThread.setRule(rule);
		downloadBinThread.addJobChangeListener(jobChangeListener);
		// The job is recorded before schedule, so its done callback, which removes it by index,
		// finds it in the list even when the job ends at once.
		synchronized (downloadJobLock) {
			downloadJobs.add(downloadBinThread);
		}
		downloadBinThread.schedule();
	}

	/**
	 * 指定した文書行の表示を更新する。
	 *
	 * @param doc ドキュメント
	 */
	public void updateTableViewer(final Document doc) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread, so this can be called from background code; only the
				// given row is refreshed.
				tablevDocumentList.update(doc, null);
			}
		});
	}

	/**
	 * 外部フィルタをかけます。
	 *
	 * @param filterConditions フィルタ条件
	 */
	public void addExternalFilters(List<IFilterCondition> filterConditions) {
		// The external set is cleared first, so each call replaces the earlier external conditions
		// instead of adding to them.
		FiltersManager filtersManager = getExternalFiltersManager();
		filtersManager.initializeFilters();

		for (IFilterCondition filterCondition : filterConditions) {
			// Only DOCUMENT_NO and PRODUCT_INFO conditions are used, and both are read as lists of
			// strings; any other type is ignored.
			switch (filterCondition.getType()) {
				case DOCUMENT_NO:
					filtersManager.getDocumentNoFilterManager().setSelectedDocumentNo(
						getDocumentNoFilterString((List<String>) filterCondition.getCondition())
					);
					break;
				case PRODUCT_INFO:
					filtersManager.getProductFilterManager().setSelectedProductInfoList( (List<String>)filterCondition.getCondition() );
					break;
				default:
					break;
			}
		}

		// フィルタ適用
		applyFilter();
	}

	/**
	 * フィルタ条件の文書番号を文字列リストに組み立てる
	 * 
	 * @param documentNoList フィルタ条件の文書番号リスト
	 * @return フィルタ用文字列
	 */
	private String getDocumentNoFilterString(List<String> documentNoList) {
		String filterString = "";
		if (documentNoList == null || documentNoList.isEmpty()) {
			return filterString;
		}
		else {
			// Each number is followed by a comma and the last comma is removed, so ["A1","B2"]
			// becomes "A1,B2"; a null or empty list gives the empty string.
			StringBuilder documentNoBuilder = new StringBuilder();
			for (String documentNo : documentNoList) {
				documentNoBuilder.append(documentNo).append(",");
			}
			if (documentNoBuilder.length() > 0) {
				documentNoBuilder.deleteCharAt(documentNoBuilder.length() - 1);
			}
			filterString = documentNoBuilder.toString();
		}
		return filterString;
	}

	/**
	 * 現在のドキュメント数を取得します。
	 * 
	 * @return 現在のドキュメント数
	 */
	public int getCurrentDocumentCount() {
		return tablevDocumentList.getTable().getItemCount();
	}

	 /**
	  * 情報パネルのテキストを更新します。
	  *
	  * @param info 表示する情報テキスト
	  */
	public void updateInformationPanel(String info) {
	    // Posted to the UI thread, and it does nothing when the label has not been created yet or
	    // is already disposed.
	    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
	        if (lblInfo == null || lblInfo.isDisposed()) {
	            return;
	        }
	        lblInfo.setText(info);
	        lblInfo.requestLayout();
	    });
	}
	
	@Override
	public void dispose() {
		// Widgets are disposed first and then every running download is cancelled.
		super.dispose();

		//cancel the ongoing download
		synchronized (downloadJobLock) {
			//We use new list to make sure the DownloadJobList is not updated when cancel the ongoing existing job,
			//since job change will update DownloadJobList.
			List<DownloadBinFileWithProgress> currentDownloadJobs = new ArrayList<DownloadBinFileWithProgress>(downloadJobs);
			for(DownloadBinFileWithProgress downloadJob : currentDownloadJobs) {
				downloadJob.cancel();
			}			
		}
	}
	
	/**
	 * Retrieve the license for the document, and terms and conditions content from the JSON.
	 * @throws SBCoreException
	 */
	private static void getLicenseForDoc() throws SBCoreException {
		// Fetches only while the prefix set is empty and no terms object is held, so after a
		// successful load no more requests are made.
		if(docLicense.isEmpty() && termsAndConditions == null) {
			try {
				ApiDownloadBinaryFile downloader = new ApiDownloadBinaryFile(new URL(SB_TERMS_CONDITIONS),null);
				List<String> fileLines = downloader.downloadFileLines();
				StringBuilder sb = new StringBuilder();
				for(int i=0 ; i< fileLines.size(); i++) {
					sb.append(fileLines.get(i));
				}
				// The downloaded lines are joined without separators before parsing, which JSON
				// allows because line breaks are only whitespace.
				JsonObject sbObject = new Gson().fromJson(sb.toString(), JsonObject.class);
				
				JsonObject termsObject = sbObject.getAsJsonObject(TERMS_CONDITIONS_KEY);
				if(termsObject != null) {
					// When the expected key is missing, both caches keep their empty state and the
					// next call fetches again.
					docLicense = new Gson().fromJson(termsObject.getAsJsonArray(TERMS_CONDITIONS_VALUE), new HashSet<String>().getClass());
					termsAndConditions = termsObject.getAsJsonObject(TERMS_AND_CONDITIONS);
				}
			} catch (MalformedURLException e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_LICENSE_URL, e);
			}
		}
	}
	
	/**
	 * Retrieve the terms and conditions uri based on the locale of document.
	 * @param locale the locale of document
	 * @return URL the terms and conditions uri
	 * @throws SBCoreException
	 */
	private static URL getLicenseURI(String locale) throws SBCoreException {
	    // An empty locale becomes "en"; otherwise the characters at positions 1 and 2 are used as
	    // the key, so the locale must be at least three characters long.
	    locale = locale.isEmpty() ? "en" : locale.substring(1, 3);

	    String url = "";
	    // The default "uri" is used unless "uri_nl" is an object holding the locale key; with no
	    // terms object, url stays empty and new URL fails, which is reported as an invalid license
	    // URL.
	    if (termsAndConditions != null) {
	        // デフォルトのURIを取得
	        url = termsAndConditions.get("uri").getAsString();
	        
	        // uri_nlキーのオブジェクトを取得
	        JsonElement uriElement = termsAndConditions.get("uri_nl");
	        if (uriElement != null && uriElement.isJsonObject()) {
	            JsonObject obj = uriElement.getAsJsonObject();
	            // ロケールに対応するURIを取得
	            if (obj.has(locale)) {
	                url = obj.get(locale).getAsString();
	            }
	        }
	    }

	    // A malformed or empty address is turned into an SBCoreException so actionOpenDoc's catch
	    // shows the open error.
	    try {
	        return new URL(url);
	    } catch (MalformedURLException e) {
	        throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_LICENSE_URL, e);
	    }
	}
	
	/**
	 * 同じRuleだけの場合は排他制御
	 * （Ruleを設定しないJob同士は並列実行可能）
	 */
	static class DownloadJobMutex implements ISchedulingRule {
		/**
		 * A rule conflicts only with itself and contains only itself, so jobs holding the shared
		 * rule run one after another while jobs with other rules are not held back.
		 */
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this){
				return true;
			}
			return false;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}
	}
}
