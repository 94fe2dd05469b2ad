/*
 * Shows a dialog that lists a document's product, function and application entries in three
 * equal-width columns, each a heading over a single-selection list. The lists are filled from the
 * Document passed to the two-argument constructor. The one-argument constructor leaves it null,
 * and createDialogArea reads it, so a document must be supplied before the dialog opens. A single
 * Close button, carrying the OK id, ends the dialog through the standard JFace handling.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/*
 *  アプリケーションノートプロパティ表示用ダイアログ
 */

public class PropertyDialog extends Dialog {

	/**
	 * The title bar and column heading texts come from Messages.
	 */
	private static final String STRING_TITLEBAR_DIALOG = Messages.ui_dialogs_PropertyDialog_STRING_TITLEBAR_DIALOG;
	private static final String STRING_LABEL_PRODUCT = Messages.ui_dialogs_PropertyDialog_STRING_LABEL_PRODUCT;
	private static final String STRING_LABEL_FUNCTION = Messages.ui_dialogs_PropertyDialog_STRING_LABEL_FUNCTION;
	private static final String STRING_LABEL_APPLICATION = Messages.ui_dialogs_PropertyDialog_STRING_LABEL_APPLICATION;

	private Label labelProduct;
	private Label labelFunction;
	private Label labelApplication;
	private List listProduct;
	private List listFunction;
	private List listApplication;
	/**
	 * Document whose lists are shown; it is null after the one-argument constructor.
	 */
	private Document docAN;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public PropertyDialog(Shell parentShell) {
		super(parentShell);
		docAN = null;
	}

	/**
	 * コンストラクタ
	 * @param parentShell
	 * @param doc
	 */
	public PropertyDialog(Shell parentShell, Document doc) {
		// Delegates to the shell-only constructor, then sets the document that constructor
		// cleared.
		this(parentShell);
		docAN = doc;
	}

	/**
	 * ダイアログの基本設定を上書きするメソッド
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// タイトルバーの設定
		newShell.setText(STRING_TITLEBAR_DIALOG);
	}

	/**
	 * ダイアログ独自の部分をつくる
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three equal-width columns: the three labels fill the first row and the three lists the
		// second, because GridLayout places children in creation order.
		composite.setLayout(new GridLayout(3, true));

		GridData gdProductLabel;
		GridData gdFunctionLabel;
		GridData gdApplicationLabel;
		GridData gdProductList;
		GridData gdFunctionList;
		GridData gdApplicationList;
		this.labelProduct = new Label(composite, SWT.NONE);
		gdProductLabel = new GridData(GridData.FILL_HORIZONTAL);
		this.labelProduct.setLayoutData(gdProductLabel);
		this.labelProduct.setText(STRING_LABEL_PRODUCT);
		this.labelFunction = new Label(composite, SWT.NONE);
		gdFunctionLabel = new GridData(GridData.FILL_HORIZONTAL);
		this.labelFunction.setLayoutData(gdFunctionLabel);
		this.labelFunction.setText(STRING_LABEL_FUNCTION);
		this.labelApplication = new Label(composite, SWT.NONE);
		gdApplicationLabel = new GridData(GridData.FILL_HORIZONTAL);
		this.labelApplication.setLayoutData(gdApplicationLabel);
		this.labelApplication.setText(STRING_LABEL_APPLICATION);

		// Each list allows one selected entry at a time and scrolls in both directions for long or
		// numerous entries.
		this.listProduct = new List(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gdProductList = new GridData(GridData.FILL_BOTH);
		// Each list asks for 200 by 200 pixels and grows with the dialog in both directions.
		gdProductList.widthHint = 200;
		gdProductList.heightHint = 200;
		this.listProduct.setLayoutData(gdProductList);

		// ドキュメントから製品のリストを取得
		ArrayList<String> docInfoList = this.docAN.getProductInfoList();

		// Entries are added in the document's list order; an empty list leaves its column empty.
		for (int i = 0; i < docInfoList.size(); i++) {
			String info = docInfoList.get(i);
			this.listProduct.add(info);
		}

		this.listFunction = new List(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gdFunctionList = new GridData(GridData.FILL_BOTH);
		gdFunctionList.widthHint = 200;
		gdFunctionList.heightHint = 200;
		this.listFunction.setLayoutData(gdFunctionList);

		// ドキュメントから機能のリストを取得
		ArrayList<String> functionInfoList = this.docAN.getFunctionInfoList();

		for (int i = 0; i < functionInfoList.size(); i++) {
			String info = functionInfoList.get(i);
			this.listFunction.add(info);
		}

		this.listApplication = new List(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		gdApplicationList = new GridData(GridData.FILL_BOTH);
		gdApplicationList.widthHint = 200;
		gdApplicationList.heightHint = 200;
		this.listApplication.setLayoutData(gdApplicationList);

		// ドキュメントからアプリケーションのリストを取得
		ArrayList<String> applicationInfoList = this.docAN.getApplicationInfoList();

		for (int i = 0; i < applicationInfoList.size(); i++) {
			String info = applicationInfoList.get(i);
			this.listApplication.add(info);
		}
		
		return composite;
	}

	/**
	 * ダイアログのボタン設定
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only one button is created, carrying the OK id with the Close label and made the default
		// button, so pressing it or Enter goes through okPressed.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
	
	/**
	 * コマンドボタンが押されたときに呼び出される
	 */
	@Override
	protected void okPressed() {
		// Adds nothing to the standard handling, which sets the OK return code and closes the
		// dialog.
		super.okPressed();
	}
}
