/*
 * Shows an HTML license page from a URL through BrowserDialog and asks the user to accept it. The
 * dialog has its own title and a fixed initial size. Accept and decline are created as the OK and
 * Cancel buttons, so the choice is reported with the standard dialog return codes.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;

import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 使用許諾画面表示ﾀﾞｲｱﾛｸﾞです。
 */
public class ZipDisclaimerDialog extends BrowserDialog {

	// ダイアログタイトル
	private static final String STRING_TITLEBAR_DIALOG = Messages.ui_dialogs_ZipDisclaimerDialog_STRING_TITLEBAR_DIALOG;
	// ボタン文字列 承認
	private static final String STRING_BUTTON_ACCEPT = Messages.ui_dialogs_ZipDisclaimerDialog_STRING_BUTTON_ACCEPT;
	// ボタン文字列 非承認
	private static final String STRING_BUTTON_NOT_ACCEPT = Messages.ui_dialogs_ZipDisclaimerDialog_STRING_BUTTON_NOT_ACCEPT;

	/**
	 * コンストラクタ
	 * @param parentShell シェル
	 * @param htmlURL HTMLファイルのURL
	 */
	public ZipDisclaimerDialog(Shell parentShell, URL htmlURL) {
		super(parentShell, htmlURL);
	}

	/**
	 * シェルの作成
	 * @param newShell 新しい対象
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(STRING_TITLEBAR_DIALOG);
	}

	/**
	 * 初期サイズの取得
	 * @return 初期のポイント
	 */
	protected Point getInitialSize() {
		// A fixed size of 800 by 400 pixels is used in place of a size computed from the content.
		Point point = new Point(800,
				400);

		return point;
	}

	/**
	 * ボタン バーの作成
	 * @param parent ボタンバー
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Accept is the default button, so pressing Enter accepts.
		createButton(parent, IDialogConstants.OK_ID, STRING_BUTTON_ACCEPT,
				true);
		// Decline uses the Cancel ID, so it returns the same code as closing the dialog with
		// Cancel.
		createButton(parent, IDialogConstants.CANCEL_ID,
				STRING_BUTTON_NOT_ACCEPT, false);
	}
}
