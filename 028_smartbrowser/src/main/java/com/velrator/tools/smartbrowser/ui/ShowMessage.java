/*
 * Static helpers that open modal JFace dialogs under one shared title taken from Messages, plus
 * public message constants that callers pass as dialog text. Each open call blocks until the user
 * closes the dialog; openErrorDialog then also prints the stack traces of the exception and of its
 * direct cause.
 */
package com.velrator.tools.smartbrowser.ui;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ShowMessage {

	/**
	 * These constants are read from Messages once, when the class is first loaded.
	 */
	public final static String STRING_MSG_Q_NOW_REFRESH = Messages.ui_ShowMessage_STRING_MSG_Q_NOW_REFRESH;
	public final static String STRING_MSG_I_NOTSET_MYRENESAS = Messages.ui_ShowMessage_STRING_MSG_I_NOTSET_MYRENESAS;
	public final static String STRING_MSG_I_REFRESH_WHEN_RESUME_NG_FOR_WEBRENEWAL = Messages.ui_ShowMessage_STRING_MSG_I_REFRESH_WHEN_RESUME_NG_FOR_WEBRENEWAL;
	public static final String STRING_MSG_E_REFRESH_ERR = Messages.ui_ShowMessage_STRING_MSG_E_REFRESH_ERR;
	public static final String STRING_MSG_E_RESUME_SAVE_ERR = Messages.ui_ShowMessage_STRING_MSG_E_RESUME_SAVE_ERR;
	public static final String STRING_MSG_E_RESUME_LOAD_ERR = Messages.ui_ShowMessage_STRING_MSG_E_RESUME_LOAD_ERR;
	public static final String STRING_MSG_E_BROWSER_ERR = Messages.ui_ShowMessage_STRING_MSG_E_BROWSER_ERR;
	public static final String STRING_MSG_E_DOC_OPEN_ERR = Messages.ui_ShowMessage_STRING_MSG_E_DOC_OPEN_ERR;
	public static final String STRING_MSG_E_SMP_DOWNLOAD_ERR = Messages.ui_ShowMessage_STRING_MSG_E_SMP_DOWNLOAD_ERR;
	public static final String STRING_MSG_E_MYRENESAS_ERR = Messages.ui_ShowMessage_STRING_MSG_E_MYRENESAS_ERR;
	public static final String STRING_MSG_E_SMP_IMPORT_ERR = Messages.ui_ShowMessage_STRING_MSG_E_SMP_IMPORT_ERR;
	public static final String STRING_MSG_E_INTERNAL_DIR_COPY_ERR = Messages.ui_ShowMessage_STRING_MSG_E_INTERNAL_DIR_COPY_ERR;

	private static final String STRING_TITLE_MESSAGEDIALOG = Messages.ui_ShowMessage_STRING_TITLE_MESSAGEDIALOG;


	/**
	 * 情報ダイアログを表示する。
	 * OKボタンを押すまで表示したままになる。
	 *
	 * @param parent	親ウィンドウ
	 * @param message	メッセージ
	 */
	public static void openInformationDialog(Shell parent, String message) {
		MessageDialog.openInformation(parent, STRING_TITLE_MESSAGEDIALOG, message);
	}

	/**
	 * 質問ダイアログを表示する。
	 * YESボタンまたはNoボタンを押すまで表示したままになる。
	 *
	 * @param parent	親ウィンドウ
	 * @param message	メッセージ
	 */
	public static boolean openQuestionDialog(Shell parent, String message) {
		// Returns true when the user chooses Yes and false otherwise, including when the dialog is
		// just closed.
		return MessageDialog.openQuestion(parent, STRING_TITLE_MESSAGEDIALOG, message);
	}

	/**
	 * エラーダイアログを表示する。
	 * OKボタンを押すまで表示したままになる。
	 *
	 * @param parent	親ウィンドウ
	 * @param message	メッセージ
	 * @param e			例外
	 */
	public static int openErrorDialog(Shell parent, String message, SBCoreException e) {
		int ret = 0;

		//例外のステータスを表示
		IStatus status = e.getStatus();
		// The dialog shows the SBCoreException's status and yields the closed dialog's JFace
		// return code, which this method passes back; e must not be null since getStatus is called
		// on it first.
		ret = ErrorDialog.openError(parent, STRING_TITLE_MESSAGEDIALOG, message, status);

		//スタックトレースの出力
		e.printStackTrace();
		// Traces go to standard error only after the dialog has been dismissed.
		Throwable cause = e.getCause();
		if (cause != null) {
			cause.printStackTrace();
		}

		return ret;
	}
}
