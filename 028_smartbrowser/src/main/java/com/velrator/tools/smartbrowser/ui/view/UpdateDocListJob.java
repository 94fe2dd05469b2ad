/*
 * Runs the document-list refresh off the UI thread as an Eclipse job. The constructor captures the
 * composites and the date, MCU and region to query; run walks the composites in order; the caller
 * reads the results through the getters after the job ends. Each composite adds one list to
 * getUpdatedDocLists, except a NotificationComposite, which fills the notification message list
 * from the RSS reader instead. A failure or cancellation is stored in one SBCoreException field
 * rather than thrown, and run then returns CANCEL_STATUS.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.rssreader.RssReaderManager;
import com.velrator.tools.smartbrowser.notification.api.INotificationMessage;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.utils.UtilQE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * 各ドキュメントリスト取得処理を実行するジョブ<br>
 * （DocCompositeのそれぞれの makeDocumentListData() メソッドを非UIスレッドから呼び出すためのもの）
 *
 */
public class UpdateDocListJob extends Job {

	/** ジョブ名 */
	private static final String STRING_JOBNAME = Messages.ui_view_UpdateDocListWithProgress_STRING_JOBNAME;

	/** 進捗ダイアログタイトル */
	private static final String STRING_LABEL_PROGRESS_TITLE = Messages.ui_view_UpdateDocListWithProgress_STRING_LABEL_PROGRESS_TITLE;

	/** 進捗ダイアログのサブタスクのフォーマット */
	private static final String STRING_FORMAT_PROGRESS_SUBTASK = Messages.ui_view_UpdateDocListWithProgress_STRING_FORMAT_PROGRESS_SUBTASK;


	/** 各ドキュメントタイプのDocCompositeのリスト */
	private List<DocComposite> docCompositeList;

	/** 表示更新日 */
	private Date updateDate;

	/** 対象MCU情報 */
	private TargetMcuManager.TargetMcuInfo mcuInfo;

	/** 仕向け地の市場区分 */
	private int regionIndex;


	/** 更新されたドキュメントリスト */
	private List<List<Document>> listUpdatedDocList;

	/** ジョブ実行中に発生した例外 */
	private SBCoreException sbcException;

	/** 通知メッセージリスト */
	private List<INotificationMessage> messageList;


	/** ジョブ終了後のドキュメントリスト取得 */
	public List<List<Document>> getUpdatedDocLists() {
		return listUpdatedDocList;
	}

	/** ジョブ終了後の例外取得 */
	public SBCoreException getSBCoreException() {
		return sbcException;
	}

	/** 指定した名前でジョブを作成します */
	public UpdateDocListJob(String name) {
		super(name);
	}

	/**
	 * UpdateDocListJobの新しいインスタンスを作成します。
	 *
	 * @param docComositeList 各ドキュメントタイプのDocCompositeのリスト
	 * @param updateDate 表示更新日
	 * @param mcuInfo 対象MCU情報
	 * @param regionIndex 仕向け地の市場区分
	 */
	public UpdateDocListJob(List<DocComposite> docComositeList,
			Date updateDate, TargetMcuManager.TargetMcuInfo mcuInfo, int regionIndex) {

		super(STRING_JOBNAME);
		this.docCompositeList = docComositeList;
		this.updateDate = updateDate;
		this.mcuInfo = mcuInfo;
		this.regionIndex = regionIndex;

		// The result fields start as null. getUpdatedDocLists returns null until run reaches the
		// loop, while getMessageList turns a null list into an empty one.
		listUpdatedDocList = null;
		sbcException = null;
		messageList = null;

		UtilQE.checkQEViewOpenStatus();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		try {

			int count = docCompositeList.size();
			// Total work equals the number of composites, and each finished composite advances the
			// bar by one.
			monitor.beginTask(STRING_LABEL_PROGRESS_TITLE, count);

			// Only non-notification composites add entries, so positions can differ from
			// docCompositeList. For example, with notification, A, B, the lists for A and B land
			// at 0 and 1.
			listUpdatedDocList = new ArrayList<List<Document>>(count);

			for( int i=0; i<count; i++ ) {
				//  キャンセルボタンが押されたらキャンセルを返して処理を終える
				if( monitor.isCanceled() ) {
					// A cancelled job shown in a dialog leaves a CANCELED exception for the caller
					// to find. In the background it just returns CANCEL_STATUS. In both cases the
					// lists gathered so far are kept.
					if(isModal(this)) {
						sbcException = SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANCELED, null);
					}
					return Status.CANCEL_STATUS;
				}

				DocComposite docComposite = docCompositeList.get(i);

				//  進捗ダイアログのサブタスクメッセージを更新
				monitor.subTask(String.format(STRING_FORMAT_PROGRESS_SUBTASK, docComposite.getDocumentName()) );

				//  ドキュメントリストを取得(通知画面は通知メッセージのみを取得）
				if( docComposite instanceof NotificationComposite ) {
					// If several notification composites appear, each fetch replaces messageList,
					// so only the last one is kept.
					messageList = RssReaderManager.getNotificationMessages(mcuInfo, monitor);
				} else {
					listUpdatedDocList.add(docComposite.makeDocumentListData(updateDate, mcuInfo, regionIndex));
				}

				//  キャンセルボタンが押されたらキャンセルを返して処理を終える
				if( monitor.isCanceled() ) {
					// This second check catches a cancel pressed during the fetch itself, so the
					// bar is not advanced for abandoned work.
					if(isModal(this)) {
						sbcException = SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANCELED, null);
					}
					return Status.CANCEL_STATUS;
				}

				//  進捗ダイアログの進捗バーを進める
				monitor.worked(1);
			}

			// Runs once after every composite has been handled, with the same date, MCU and
			// region. A failure here also ends in CANCEL_STATUS through the catch below.
			UtilQE.updateQERelatedDocuments(updateDate, mcuInfo,  regionIndex);
			
		} catch (Exception e) {
			// The class is compared exactly, so a subclass of SBCoreException is wrapped as
			// CANT_GET_INFO like any other exception.
			if( e.getClass() == SBCoreException.class) {
				sbcException = (SBCoreException)e;
			} else {
				sbcException = SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_INFO, e);
			}
			return Status.CANCEL_STATUS;
		} finally {
			//  進捗ダイアログの終了
			monitor.done();
		}

		// OK is returned only when the loop and the follow-up update both finish without cancel or
		// exception. finally has already called done on every path.
		return Status.OK_STATUS;
	}

	/**
	 * 通知メッセージリストを返します
	 * @return 通知メッセージリスト
	 */
	public List<INotificationMessage> getMessageList() {
		if( messageList == null ) {
			return new ArrayList<INotificationMessage>();
		}
		// A copy is returned so callers cannot change the job's list, and the result is never
		// null.
		return new ArrayList<>(messageList);
	}

	/**
	 * ジョブがモードで動作しているかを返します。<br>
	 * （PROPERTY_IN_DIALOGが設定されていない場合はfalse）
	 *
	 * @param job ジョブ
	 * @return ジョブがモードで動作しているかを返します。
	 */
	private boolean isModal(Job job) {
		// When the property was never set the lookup yields null, which is read as not modal.
		Boolean isModal = (Boolean) job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
		if( isModal == null ) {
			return false;
		}
		return isModal;
	}

}
