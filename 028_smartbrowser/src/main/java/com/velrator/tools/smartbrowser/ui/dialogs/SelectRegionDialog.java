/*
 * Shows a modal dialog for picking a region and saves the choice as a preference. createDialogArea
 * fills a read-only combo with region names from RegionManager in index order. It then preselects
 * the entry whose type matches the stored "Setting.Region" value. okPressed maps the combo's
 * selected index back to a region type, writes it under the same key and closes the dialog. Both
 * directions assume that combo position i and RegionManager index i describe the same region, so
 * the combo must be filled from RegionManager and never re-sorted.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 地域選択ダイアログの処理を行うクラスです。
 */
public class SelectRegionDialog extends Dialog {
	
	// ダイアログタイトル
	private static final String STRING_TITLEBAR_DIALOG = Messages.ui_dialogs_SelectRegionDialog_STRING_TITLEBAR_DIALOG;
	
	// 地域ラベル
	private static final String STRING_LABEL_REGION = Messages.ui_dialogs_SelectRegionDialog_STRING_LABEL_REGION;
		
	// 地域ラベル
	private Label labelRegion;
	//地域一覧コンボボックス
	private Combo comboRegions;

	/**
	 * コンストラクタ
	 * @param parentShell シェル
	 */
	public SelectRegionDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * シェルの作成
	 * @param newShell 新しい対象
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title comes from the localized message constant and replaces whatever title the base
		// dialog set.
		newShell.setText(STRING_TITLEBAR_DIALOG);
	}

	/**
	 * 地域選択ダイアログの作成
	 * @param parent 親
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		// A single column places the label on its own row directly above the combo.
		composite.setLayout(new GridLayout(1, false));

		// 地域ラベル
		labelRegion = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		labelRegion.setLayoutData(gd);
		labelRegion.setText(STRING_LABEL_REGION);

		// 地域エリア
		comboRegions = new Combo(composite, SWT.READ_ONLY);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		comboRegions.setLayoutData(gd1);

		// 地域マネージャから地域名のリスト取得
		for(int i = 0; i < RegionManager.getRegionSize(); i++) {
			// Items are added in RegionManager's index order, which makes the combo's selection
			// index usable directly in getRegionType and getRegionIndex.
			Region region = RegionManager.getRegionData(i);
			String regionName = region.getRegionName();
			
			comboRegions.add(regionName);
		}
		
		// 前回、最後に選択された地域を取得
		IPreferenceStore preferenceStore = Activator.getDefault()
				.getPreferenceStore();
		String selectedRegionType = preferenceStore
				.getString("Setting.Region");
		// This runs after the combo is filled, because selecting by index needs the items to exist
		// already.
		setSelectedRegionType(selectedRegionType);
		
		return composite;
	}

	/**
	 * ボタン バーの作成
	 * @param parent ボタンバー
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, so the button bar offers no cancel button.
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
	}

	/**
	 * オーケーボタンを押下
	 */
	@Override
	protected void okPressed() {

		// With nothing selected the dialog stays open and the preference is left unchanged;
		// super.okPressed is not reached.
		if (comboRegions.getSelectionIndex() == -1) {
			return;
		}

		IPreferenceStore preferenceStore = Activator.getDefault()
				.getPreferenceStore();

		String selectedRegionType = getSelectedRegionType();
		preferenceStore.setValue("Setting.Region",
				selectedRegionType);

		// The base implementation closes the dialog with the OK return code, and only after the
		// new region type has been stored.
		super.okPressed();
	}
	
	/**
	 * 選択されたコンボボックスの地域のタイプを返す
	 * @return 選択されている地域のタイプを返す
	 */
	private String getSelectedRegionType() {
		
		int selectedRegionIndex = comboRegions.getSelectionIndex();
		String selectedRegionType = RegionManager.getRegionType(selectedRegionIndex);
		// An index with no registered type yields null, which is stored as an empty string so the
		// preference always receives a non-null value.
		if (selectedRegionType == null) {
			// 登録されていないので空文字として処理
			selectedRegionType = "";
		}
		
		return selectedRegionType;
	}

	/**
	 * コンボボックスの選択を指定された地域タイプに変更する
	 * @param selectedRegionType 対象の地域タイプ
	 */
	private void setSelectedRegionType(String selectedRegionType) {
		
		int selectedRegionIndex = RegionManager.getRegionIndex(selectedRegionType);
		// SWT's Combo.select ignores out-of-range indices, so an unknown or unset type leaves the
		// combo with no selection, and OK then does nothing until the user picks an entry.
		comboRegions.select(selectedRegionIndex);
	}
}
