/*
 * Copies every PDF found anywhere under a source folder, recursing into subfolders, into one
 * destination folder, while reporting progress and checking for cancellation. After each copy, the
 * first document in the list-based composites whose PDF path equals the new file is marked read
 * and its table row is refreshed. Copy failures arrive as SBCoreException and are wrapped in
 * InvocationTargetException, as IRunnableWithProgress requires; a cancel request surfaces as
 * InterruptedException.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.utils.UtilBinaryFile;
import com.velrator.tools.smartbrowser.utils.UtilDocInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/** フォルダ内のPDFファイルを進捗表示付きでコピーする処理 */
public class CopyInternalFolderWithProgress implements IRunnableWithProgress {

	private static final String STRING_LABEL_PROGRESS_TITLE = Messages.ui_view_CopyInternalFolderWithProgress_STRING_LABEL_PROGRESS_TITLE;
	private static final String STRING_FORMAT_PROGRESS_SUBTASK_CHECK = Messages.ui_view_CopyInternalFolderWithProgress_STRING_FORMAT_PROGRESS_SUBTASK_CHECK;
	private static final String STRING_FORMAT_PROGRESS_SUBTASK_COPY = Messages.ui_view_CopyInternalFolderWithProgress_STRING_FORMAT_PROGRESS_SUBTASK_COPY;


	/** コピー元フォルダのフルパス */
	private String strSrcDir;
	/** コピー先フォルダのフルパス */
	private String strDestDir;

	/**
	 * The composites whose document lists are searched for a document matching each copied PDF.
	 */
	private List<DocComposite> docCompositeList;

	/**
	 * コンストラクタ
	 * @param sdir コピー元フルパス
	 * @param ddir コピー先フォルダのフルパス
	 * @param docComositeList ドキュメントコンポジットリスト
	 */
	public CopyInternalFolderWithProgress(String sdir, String ddir, List<DocComposite> docComositeList) {
		strSrcDir 	 = sdir;
		strDestDir = ddir;
		docCompositeList = docComositeList;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		try {
			// 対象フォルダを調べる
			File srcDir = new File(strSrcDir);
			// A missing source folder ends the run quietly, before any task begins, though the
			// finally block still calls done.
			if ( (srcDir == null) || !srcDir.exists() ) {
				return;
			}

			// 進捗開始
			monitor.beginTask(STRING_LABEL_PROGRESS_TITLE, 100);

			// フォルダパスをコピー
			copyFolder(monitor, srcDir);

			// 進捗100%
			monitor.worked(100);

		} catch (SBCoreException e) {
			// IRunnableWithProgress lets run throw only InvocationTargetException or
			// InterruptedException, so the core exception is wrapped.
			throw new InvocationTargetException(e);
		} finally {
			// 進捗終了
			monitor.done();
		}
	}

	/**
	 * PDFファイルをコピーする
	 * @param monitor 進捗コントロールオブジェクト
	 * @param dir フォルダパス
	 * @throws SBCoreException コピー失敗時
	 * @throws InterruptedException 中断時
	 */
	private void copyFolder(IProgressMonitor monitor, File dir) throws SBCoreException, InterruptedException {
		// listFiles returns null when the path is not a readable directory, and that folder is
		// then skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// 進捗開始
		int count = files.length;
		// Each folder level begins a task sized to its own entry count, with one unit per entry.
		monitor.beginTask(STRING_LABEL_PROGRESS_TITLE, count);

		try {
			// ファイル、ディレクトリを再帰的にコピー
			for (File file : files) {
				// 進捗
				monitor.subTask(STRING_FORMAT_PROGRESS_SUBTASK_CHECK);

				// キャンセルチェック
				if ( monitor.isCanceled() ) {
					// The exception unwinds through every recursion level and out of run, which
					// does not catch it, so the whole copy stops.
					throw new InterruptedException("Cancel has been requested.");
				}

				// 対象が存在するかどうかを事前にチェックする.
				if ( !file.exists() ) {
					// 存在しないので 1 スキップ.
					monitor.worked(1);
					// An entry that vanished after listing still takes its one unit, so the worked
					// count keeps pace with the entries.
					continue;
				}

				if ( file.isDirectory() ) {
					// フォルダ
					copyFolder(monitor, file);
				} else if ( file.isFile() ) {

					// ファイル
					String filePath = file.getPath();
					// The check ignores case, so "A.PDF" is copied while "a.txt" is skipped yet
					// still counts its unit at the end of the loop.
					if ( filePath.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ) {

						// 進捗
						monitor.subTask(String.format(STRING_FORMAT_PROGRESS_SUBTASK_COPY, file.getName()));

						// PDF ファイルのみコピー
						copyFile(file);
					}
				}
				monitor.worked(1);
			}
		} finally {
			// Runs on both normal and exceptional exits, including cancellation.
			monitor.done();
		}
	}

	/**
	 * 指定したバイナリファイルをコピー先にコピーする
	 * @param file コピー対象ファイル
	 * @throws SBCoreException コピー失敗時
	 */
	private void copyFile(File file) throws SBCoreException {
		// コピー先でのファイル情報作成
		File newFile = new File(strDestDir+ file.getName());

		// ファイル転送
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			//ダウンロード開始
			UtilBinaryFile.downloadBinaryFile(fis, newFile);

			// The list is updated only after the copy call has returned without an exception.
			updateDocumentList(newFile);
		} catch (IOException e) {
			// バイナリファイルが保存出来ない
			throw SBCoreExceptionManager.createSBCoreException(
					SBCoreException.SBCoreExceptionType.CANT_COPY_FILE, e);
		} finally {
			// The stream is closed even after a failure, and a failure to close is only printed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * ドキュメントリストを更新する
	 * @param pdf コピーしたPDFファイル
	 * @throws SBCoreException
	 */
	private void updateDocumentList(File pdf) throws SBCoreException {
		Path pathPDF = pdf.toPath();
		int count = docCompositeList.size();
		for (int i = 0; i < count; i++) {
			DocComposite docComposite = docCompositeList.get(i);
			// Context-help and notification composites are skipped, and only the other composites'
			// lists are searched.
			if(docComposite instanceof ContextHelpComposite || docComposite instanceof NotificationComposite){
				continue;
			}
			List<Document> docList = docComposite.getDocumentListManager().getDocumentList();
			for(Document doc : docList){
				Path pathDoc = UtilDocInfo.getDocumentPdfFilePath(doc).toPath();
				// Paths are compared with Path.equals, so the document's PDF path must resolve to
				// exactly this destination path.
				if(pathDoc.equals(pathPDF)){
					doc.setIsReaded(true);
					docComposite.updateTableViewer(doc);
					// Returning here means one copied file marks at most one document, the first
					// match found.
					return;
				}
			}
		}
	}

}
