/*
 * Checks, and prompts for, two plugin settings. One is the region stored under Setting.Region,
 * which RegionManager maps to an index. The other is the myVelrator login state.
 * promptRegionSetting keeps reopening the region dialog until the stored value maps to an index
 * other than -1. promptMyVelratorSetting logs in when needed and clears the
 * Setting.MyVelrator.ShowDlg flag on success.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.ui.ShowMessage;
import com.velrator.tools.smartbrowser.utils.UtilMyVelrator;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * 地域設定ダイアログ等をプロンプトする機能を提供するクラス
 */
public class Prompt {
	
	/**
	 * 地域設定状態のチェック及び、ユーザーへの確認・設定行う
	 * 
	 * @return RegionIndex
	 */
	public int promptRegionSetting(Shell shell) {
    	IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
    	String selectedRegionType = preferenceStore.getString("Setting.Region");
    	int selectedRegionIndex = RegionManager.getRegionIndex(selectedRegionType);
		// Each pass rereads the preference after the dialog closes, so closing it without storing
		// a valid region brings it up again.
		while (selectedRegionIndex == -1) {
			
			SelectRegionDialog dlgRegion = new SelectRegionDialog(shell);
			dlgRegion.open();
			selectedRegionType = preferenceStore.getString("Setting.Region");
			selectedRegionIndex = RegionManager.getRegionIndex(selectedRegionType);
		}
		return selectedRegionIndex;
	}
	
	/**
	 * 地域設定状態のチェック
	 * 
	 * @return RegionIndex
	 */
	public int isCheckRegionSetting() {
    	IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
    	String selectedRegionType = preferenceStore.getString("Setting.Region");
    	int selectedRegionIndex = RegionManager.getRegionIndex(selectedRegionType);
		// -1 is the value that promptRegionSetting treats as unset.
		return selectedRegionIndex;
	}
	
	/**
	 * myRenesas設定状態のチェック及び、ユーザーへの確認・設定行う
	 * 
	 * @return false:キャンセル、true:設定済み
	 */
	public boolean promptMyVelratorSetting(Shell shell) {
		if (isCheckMyVelratorSetting()) {
			return true;
		}
		
		if (UtilMyVelrator.login(shell, true).getSeverity() != Status.OK) {
			// ログインできなかった場合はメッセージを表示して中断する
			ShowMessage.openInformationDialog(shell, ShowMessage.STRING_MSG_I_NOTSET_MYRENESAS);
			return false;
		}
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		// Clearing the flag makes isCheckMyVelratorSetting report the setting as done for as long
		// as the login lasts.
		preferenceStore.setValue("Setting.MyVelrator.ShowDlg", false);
		return true;
	}
	
	/**
	 * myRenesas設定状態のチェック
	 * 
	 * @return false:未設定、true:設定済み
	 */
	public boolean isCheckMyVelratorSetting() {
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		boolean selectedMyVelratorFlag = preferenceStore.getBoolean("Setting.MyVelrator.ShowDlg");
		// Counts as set only when logged in with the ShowDlg flag false; being logged in while the
		// flag is still true reports unset.
		if (UtilMyVelrator.isLoggedIn() && !selectedMyVelratorFlag) {
			return true;
		}
		return false;
	}
}
