/*
 * Builds the issue-date filter panel of the filter dialog. It holds a checkbox that turns the
 * filter on, an editable combo of candidate dates taken from the dialog's document list, and a
 * read-only combo that chooses later, equal or earlier. The constructor loads the stored date and
 * comparison type from the issue-date filter manager into the widgets, and okPressed writes them
 * back. Each checkbox change, date selection and key release re-runs the date check, which shows
 * or hides an error mark and enables or disables the dialog's OK button. Dates are checked against
 * yyyy/MM/dd only while the checkbox is ticked.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager.ComparisonType;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager.IssueDateFilterConditionList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

// 発行年月日のフィルタ条件設定コンポーネント
public class IssueDateFilterComposite extends Composite implements IFilterComposite {
	// private class ComparisonTypeItem
	private class ComparisonTypeItem {
		/**
		 * Pairs a comparison combo label with the enum value it stands for, so the two convert
		 * methods can search the pairs in either direction.
		 */
		private String key;
		private ComparisonType ctype;

		// constructor
		ComparisonTypeItem(String key, ComparisonType ctype) {
			this.key = key;
			this.ctype = ctype;
		}
		// get Key
		public String getKey() { return this.key; }
		// get Comparison Type
		public ComparisonType getComparisonType() { return this.ctype; }
	}
	/**
	 * Built once on first use by createComparisonTypeItems; its order LATER, EQUAL, EARLIER is
	 * also the order of the comparison combo's items.
	 */
	private List<ComparisonTypeItem> comparisonItems;
	// create Comparison Type Items
	private List<ComparisonTypeItem> createComparisonTypeItems() {
		// Fills the list lazily, so every caller sees the same three entries and later calls
		// return the cached list unchanged.
		if (comparisonItems == null) {
			comparisonItems = new ArrayList<ComparisonTypeItem>(3);
			comparisonItems.add(new ComparisonTypeItem(STRING_COMPARISONTYPE_LATER, ComparisonType.CMPTYPE_LATER));
			comparisonItems.add(new ComparisonTypeItem(STRING_COMPARISONTYPE_EQUALS, ComparisonType.CMPTYPE_EQUAL));
			comparisonItems.add(new ComparisonTypeItem(STRING_COMPARISONTYPE_EARLIER, ComparisonType.CMPTYPE_EARLIER));
		}
		return comparisonItems;
	}
	// get Comparison Type Keys
	private String[] getComparisonTypeKeys() {
		// Collects the labels in list order, so index 0 of the returned array is the 'later'
		// label.
		List<String> keys = new ArrayList<String>(3);
		List<ComparisonTypeItem> items = createComparisonTypeItems();
		for (int i = 0; i < items.size(); i++) {
			keys.add(items.get(i).getKey());
		}
		return keys.toArray(new String[0]);
	}
	// convert Comparison Type to Key
	private String convertComparisonType2Key(ComparisonType ctype) {
		List<ComparisonTypeItem> items = createComparisonTypeItems();
		for (int i = 0; i < items.size(); i++) {
			if (ctype == items.get(i).getComparisonType()) {
				return items.get(i).getKey();
			}
		}
		// A type that matches no entry, such as null, yields an empty key.
		return "";
	}
	// convert Key to Comparison Type
	private ComparisonType convertKey2ComparisonType(String key) {
		List<ComparisonTypeItem> items = createComparisonTypeItems();
		for (int i = 0; i < items.size(); i++) {
			if (key.equals(items.get(i).getKey())) {
				return items.get(i).getComparisonType();
			}
		}
		// Text that matches no label falls back to the 'later' comparison, the same default
		// setFilterManager_fromGUI starts from.
		return ComparisonType.CMPTYPE_LATER;
	}

	private static final String STRING_GROUP_NAME =
			Messages.ui_dialogs_IssueDateFilterComposite_STRING_GROUP_NAME;
	private static final String STRING_FORMAT_CBUTTON_ISFILTER =
			Messages.ui_dialogs_FilterDialogs_STRING_FORMAT_CBUTTON_ISFILTER;
	private static final String STRING_COMPARISONTYPE_LATER =
			Messages.ui_dialogs_IssueDateFilterComposite_STRING_COMPARISONTYPE_LATER;
	private static final String STRING_COMPARISONTYPE_EQUALS =
			Messages.ui_dialogs_IssueDateFilterComposite_STRING_COMPARISONTYPE_EQUALS;
	private static final String STRING_COMPARISONTYPE_EARLIER =
			Messages.ui_dialogs_IssueDateFilterComposite_STRING_COMPARISONTYPE_EARLIER;

	private Group groupComposite;         // グループコンポーネント
	private Button cbuttonIsFilter;       // フィルタ有効チェックボタン
	private Combo  comboDate;             // 比較を行う発行年月日問い合わせボックス
	private Combo  comboComparisonType;   // 発行年月日フィルタ条件コンボボックス
	/**
	 * Error mark on the date combo; refreshOkButton shows it while isErrorSetting reports an error
	 * and hides it otherwise.
	 */
	private ControlDecoration dec;        // エラーマーク
	private IssueDateFilterManager         issueDateFilterManager;       // フィルタマネージャ
	/**
	 * Candidate values computed from the dialog's document list; their dates fill the date combo's
	 * drop-down.
	 */
	private IssueDateFilterConditionList   issueDateFilterConditionList; // [「発行年月日」フィルタ]選択候補リスト
	private FilterDialog filterDialog;    // Filterダイアログ

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public IssueDateFilterComposite(FilterDialog filterDialog, Composite parent, int style) {
		super(parent, style);
		// The manager and the candidate list are fetched before any widget exists, because the
		// date combo is filled from the candidates and the initial state is read from the manager.
		this.issueDateFilterManager  = filterDialog.getFiltersManager().getIssueDateFilterManager();
		this.issueDateFilterConditionList =
				this.issueDateFilterManager.getFilterConditionList(filterDialog.getDocumentList());
		this.filterDialog = filterDialog;

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		this.groupComposite = new Group(this, SWT.SHADOW_NONE);
		this.groupComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.groupComposite.setText(STRING_GROUP_NAME);
		this.groupComposite.setLayout(new GridLayout(2, false));

		Composite dateComposite = new Composite(this.groupComposite, SWT.NONE);
		dateComposite.setLayout(new GridLayout(2, false));
		// フィルタ有効チェックボタン
		{
			this.cbuttonIsFilter = new Button(dateComposite, SWT.CHECK | SWT.NULL);
			this.cbuttonIsFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			// The checkbox caption is the shared format string filled in with this panel's group
			// name.
			this.cbuttonIsFilter.setText(String.format(STRING_FORMAT_CBUTTON_ISFILTER, getCompositeName()));
			this.cbuttonIsFilter.addSelectionListener(
					// フィルタ有効チェックボックスイベントリスナー
					new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The inputs are enabled or disabled first; revalidation follows,
							// because unticking removes any date error and ticking can expose one.
							refreshGUI();
							refreshOkButton();
						}
					});
		}

		// 比較を行う発行年月日問い合わせボックス
		{
			this.comboDate = new Combo(dateComposite, SWT.DROP_DOWN);
			GridData gdDate = new GridData();
			gdDate.horizontalAlignment = SWT.LEFT;
			// The date combo gets a fixed 150-pixel width and stays editable, so a date that is
			// not in the list can be typed.
			gdDate.widthHint = 150;
			this.comboDate.setLayoutData(gdDate);
			this.comboDate.setVisibleItemCount(10);
			List<String> conditions = this.issueDateFilterConditionList.getAllIssueDateList();
			for (String condition : conditions) {
				this.comboDate.add(condition);
			}

			// 日付の入力エラー表示用のエラーマーク生成
			this.dec = new ControlDecoration(this.comboDate, SWT.LEFT | SWT.TOP);
			// Uses the platform's standard error decoration image and description for the mark.
			FieldDecoration errorFieldIndicator = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
			this.dec.setImage(errorFieldIndicator.getImage());
			this.dec.setDescriptionText(errorFieldIndicator.getDescription());

			this.comboDate.addSelectionListener(
					// 発行年月日選択イベントリスナー
					new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							refreshOkButton();
						}
					});
			// Typing fires no selection event, so each key release also re-runs validation.
			this.comboDate.addKeyListener(new KeyAdapter(){
				@Override
				public void keyReleased(KeyEvent e) {
					// OKボタンの活性/非活性を設定する関数
					refreshOkButton();
				}
			});
		}

		// 発行年月日フィルタ条件コンボボックス
		{
			// Read-only, so the user can only pick one of the labels from getComparisonTypeKeys,
			// which convertKey2ComparisonType maps back.
			this.comboComparisonType = new Combo(dateComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
			GridData gdComparisonType = new GridData();
			gdComparisonType.horizontalAlignment = SWT.LEFT;
			this.comboComparisonType.setLayoutData(gdComparisonType);
			// Three visible rows match the three comparison entries.
			this.comboComparisonType.setVisibleItemCount(3);
			this.comboComparisonType.setItems(getComparisonTypeKeys());
		}

		// フィルタマネージャの設定値をGUIに反映
		setGUI_fromFilterManager(this.issueDateFilterManager);

		// OKボタンの活性/非活性を設定する関数
		refreshOkButton();
	}

	/**
	 * タブ名を返す
	 */
	public String getCompositeName() {
		// Same string as the group caption, which the constructor also formats into the checkbox
		// text.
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
		// 設定情報の取得＆保存
		setFilterManager_fromGUI(this.issueDateFilterManager);
	}

	/**
	 * すべての選択解除ボタン押下時に実行する処理を実装
	 */
	public void deselectAllPressed() {
		// 発行年月日フィルタ有効のチェックを外す
		this.cbuttonIsFilter.setSelection(false);
		// グレーアウト切替
		refreshGUI();
		// 比較を行う発行年月日問い合わせボックスの選択、入力を全ディセレクトまたは文字列を空にする
		this.comboDate.deselectAll();
		// The text is cleared as well as the selection, so a date typed by hand is also removed.
		this.comboDate.setText("");
		// 発行年月日フィルタ条件を「指定日以降」
		int index = this.comboComparisonType.indexOf(STRING_COMPARISONTYPE_LATER);
		// The label is always among the items set in the constructor, and with the list order
		// LATER, EQUAL, EARLIER its index is 0.
		this.comboComparisonType.select(index);
		// OKボタンの活性/非活性を設定する関数
		refreshOkButton();
	}

	/**
	 * 選択もしくは入力項目に不正な点がないがチェック
	 */
	public boolean isErrorSetting() {

		// A new formatter is made on each call. With default lenient parsing, parse accepts text
		// whose start fits yyyy/MM/dd, so '2021/04/05' passes, while empty or 'abc' text throws
		// ParseException and marks an error.
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyy/MM/dd");
		boolean ret = false;
	    try {
	      // With the filter unticked the date is not checked at all, so no error is reported
	      // whatever the combo holds.
	      if (this.cbuttonIsFilter.getSelection()) {
	    	  String date = this.comboDate.getText().trim();
	    	  df.parse(date);
	      }
	    } catch (ParseException e) {
	      ret = true;
	    }
		return ret;
	}

	// *************************************************
	// 内部メソッド
	// *************************************************
	/**
	 * OKボタンの活性/非活性を設定する関数
	 */
	private void refreshOkButton() {
		// Visibility is checked first, so margin and hover are set only when the mark is about to
		// appear.
		if (isErrorSetting()) {
			// エラー日付が入力された場合、アラーム表示
			if (!this.dec.isVisible()) {
				this.dec.setMarginWidth(1);
				this.dec.setShowHover(true);
				this.dec.show();
			}
			// OK stays disabled until a later refresh finds a parsable date or an unticked box.
			this.filterDialog.setOkButtonEnebled(false);
		} else {
			this.dec.hide();
			this.filterDialog.setOkButtonEnebled(true);
		}
	}

	/**
	 * 初期化処理
	 * @param filterManager
	 */
	private void setGUI_fromFilterManager(IssueDateFilterManager filterManager) {
		// フィルタ情報の設定値をすべて取得する
		String date = filterManager.getSelectedIssueDate();
		ComparisonType ctype = filterManager.getSelectedCmpType();

		// An empty stored date means the filter is off, so the panel is reset exactly as by
		// deselectAllPressed, which also revalidates.
		if (date.isEmpty()) {
			deselectAllPressed();
		} else {
			// 発行年月日フィルタ有効にチェックを入れる
			this.cbuttonIsFilter.setSelection(true);
			// グレーアウト切替
			refreshGUI();

			// 比較を行う発行年月日問い合わせボックスの選択
			int index = this.comboDate.indexOf(date);
			// A stored date that is not among the candidates is still shown, because setText below
			// writes it whatever the selection.
			if (index >= 0) {
				this.comboDate.select(index);
			}
			// 比較を行う発行年月日問い合わせボックスの文字列を設定
			this.comboDate.setText(date);
			// 発行年月日フィルタ条件
			String key = convertComparisonType2Key(ctype);
			index = this.comboComparisonType.indexOf(key);
			if (index > 0) {
				this.comboComparisonType.select(index);
			}
			this.comboComparisonType.setText(key);
		}
	}
	/**
	 * ボタン押下時における設定値保存処理
	 * @param filterManager
	 */
	private void setFilterManager_fromGUI(IssueDateFilterManager filterManager) {
		// Stores an empty date and the 'later' comparison unless the box is ticked and the trimmed
		// date is not empty. For example, ticked with ' 2020/01/01 ', it saves '2020/01/01' with
		// the chosen comparison.
		boolean bSelected;
		String date = "";
		ComparisonType ctype = ComparisonType.CMPTYPE_LATER;

		// 「発行年月日」フィルタ有効チェックボタン
		bSelected = this.cbuttonIsFilter.getSelection();
		if (bSelected) {
			// 入力された発行年月日が存在しない場合キャンセル（発行年月日フィルタリングを無効）とみなす
			date = this.comboDate.getText().trim();
			if (!date.isEmpty()) {
				// 選択された発行年月日フィルタ条件を取得する
				String key = this.comboComparisonType.getText().trim();
				ctype = convertKey2ComparisonType(key);
			}
		}
		// 発行年月日を保存（更新）
		filterManager.setSelectedIssueDate(date);
		// 選択された発行年月日フィルタ条件を保存（更新）
		filterManager.setSelectedCmpType(ctype);
	}

	/**
	 * 「発行年月日」フィルタ有効チェックボタンのチェックの有無に合わせて、GUIをリフレッシュする
	 */
	private void refreshGUI() {
		// Both inputs follow the checkbox, so a disabled panel keeps its values for the next time
		// it is ticked.
		boolean bSelected = this.cbuttonIsFilter.getSelection();
		// 比較を行う発行年月日問い合わせボックス
		this.comboDate.setEnabled(bSelected);
		// 発行年月日フィルタ条件
		this.comboComparisonType.setEnabled(bSelected);
	}
}
