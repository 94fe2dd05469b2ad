/*
 * Builds the keyword filter panel, a labelled text box inside a titled group, whose value is the
 * title keyword held by the keyword filter manager. The constructor copies the stored keyword into
 * the box, okPressed writes the box's trimmed text back, and deselectAllPressed empties the box
 * without touching the manager. isErrorSetting always returns false, so any text, including an
 * empty one, is accepted.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.filters.KeywordFilterManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Keywordフィルタ条件を表示、選択するComposite
 */
public class KeywordFilterComposite extends Composite implements IFilterComposite {

	private static final String STRING_GROUP_NAME = Messages.ui_dialogs_KeywordFilterComposite_STRING_GROUP_NAME;
	private static final String STRING_LABEL_KEYWORD = Messages.ui_dialogs_KeywordFilterComposite_STRING_LABEL_KEYWORD;
	
	private Group groupComposite;                               // グループコンポーネント
	private Label labelKeyword;                                 // タイトルキーワードのラベルコンポーネント
	private Text textKeyword;                                   // 資料タイトルキーワード指定フィルタのテキストボックスコンポーネント
	private KeywordFilterManager keywordFilterManager;          // フィルタマネージャ

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public KeywordFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(parent, style);
		// The manager comes from the dialog's filters manager; the stored keyword is read from it
		// at the end of the constructor.
		this.keywordFilterManager = filterDialog.getFiltersManager().getKeywordFilterManager();
		
		// レイアウトの設定
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);		
		
		// コンポーネントの作成
		this.groupComposite = new Group(this, SWT.SHADOW_NONE);
		this.groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.groupComposite.setText(STRING_GROUP_NAME);
		this.groupComposite.setLayout(new GridLayout(2, false));
		Composite keywordComposite = new Composite(this.groupComposite, SWT.NONE);
		keywordComposite.setLayout(new GridLayout(2, false));
		// タイトルキーワード指定フィルタ説明文
		this.labelKeyword = new Label(keywordComposite, SWT.CHECK | SWT.NULL);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		this.labelKeyword.setLayoutData(gd);
		this.labelKeyword.setText(STRING_LABEL_KEYWORD);
		// タイトルキーワード指定フィルタテキストボックス
		this.textKeyword = new Text(keywordComposite, SWT.BORDER);
		GridData gdText = new GridData(GridData.FILL_HORIZONTAL);
		// The box fills its row horizontally and asks for 400 pixels of width.
		gdText.widthHint = 400;
		this.textKeyword.setLayoutData(gdText);

		// テキストボックスへの現在の設定値を反映
		String keyword = this.keywordFilterManager.getTitleKeyword();
		// Spaces are trimmed both on load and on save, so leading or trailing spaces never survive
		// a round trip.
		this.textKeyword.setText(keyword.trim());
	}

	/**
	 * タブ名を返す
	 */
	public String getCompositeName() {
		return STRING_GROUP_NAME;
	}
	
	/**
	 * AND条件Composite を実装したインスタンスを返す
	 */
	public Composite getInstance() {
		return this;
	}
	
	/**
	 * OKボタン押下時に実行する処理を実装
	 */
	public void okPressed() {
		String keyword = this.textKeyword.getText();
		this.keywordFilterManager.setTitleKeyword(keyword.trim());
	}
	
	/**
	 * すべての選択解除ボタン押下時に実行する処理を実装
	 */
	public void deselectAllPressed() {
		// Only the box is cleared; the manager keeps the old keyword until okPressed stores the
		// empty text.
		this.textKeyword.setText("");
	}

	/**
	 * 選択もしくは入力項目に不正な点がないがチェック
	 */
	public boolean isErrorSetting() {
		return false;
	}
	
}
