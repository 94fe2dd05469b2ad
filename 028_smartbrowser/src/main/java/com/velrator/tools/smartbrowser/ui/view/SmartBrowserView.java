/*
 * Shows a workbench view with six document tabs (context help, UM, TU, AN, TN and notifications),
 * a target-device label, an update-date label, and tool bar and menu actions that call back into
 * the public action methods here. Refresh requests from actionRefresh, actionSelectDevice,
 * actionResumeDisplay and showFilteredDocumentList all go through updateDisplayAll_Background.
 * That method schedules two jobs: one for every tab except notifications, and one for
 * notifications alone. Their done listeners fill the panels, set the current target, region and
 * date, and redraw. A non-null job field means that job is still pending, and two cancel flags let
 * each listener react to the other job's outcome. dispose saves the display state, and
 * createPartControl restores it through actionResumeDisplay.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.notification.NotificationManager;
import com.velrator.tools.smartbrowser.internal.rssreader.RssReaderManager;
import com.velrator.tools.smartbrowser.notification.api.INotificationMessage;
import com.velrator.tools.smartbrowser.preferences.CurrentDisplayStore;
import com.velrator.tools.smartbrowser.region.Region;
import com.velrator.tools.smartbrowser.region.RegionManager;
import com.velrator.tools.smartbrowser.targetmcu.TargetMcuManager;
import com.velrator.tools.smartbrowser.ui.ShowMessage;
import com.velrator.tools.smartbrowser.ui.actions.ActionVCopyInternalFolder;
import com.velrator.tools.smartbrowser.ui.actions.ActionVDoNotShowAgain;
import com.velrator.tools.smartbrowser.ui.actions.ActionVFilter;
import com.velrator.tools.smartbrowser.ui.actions.ActionVMarkAllMessagesAsRead;
import com.velrator.tools.smartbrowser.ui.actions.ActionVReapplyFilter;
import com.velrator.tools.smartbrowser.ui.actions.ActionVRefresh;
import com.velrator.tools.smartbrowser.ui.actions.ActionVRemoveAll;
import com.velrator.tools.smartbrowser.ui.actions.ActionVRemoveAllRead;
import com.velrator.tools.smartbrowser.ui.actions.ActionVSelectDevice;
import com.velrator.tools.smartbrowser.ui.actions.ActionVSetting;
import com.velrator.tools.smartbrowser.ui.dialogs.DeviceSelectionDialog;
import com.velrator.tools.smartbrowser.ui.dialogs.Prompt;
import com.velrator.tools.smartbrowser.utils.UtilDate;
import com.velrator.tools.smartbrowser.utils.UtilE2studioPath;
import com.velrator.tools.smartbrowser.view.api.IFilterCondition;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

/**
 * Smart Browserメイン画面Viewクラス
 */
public class SmartBrowserView extends ViewPart implements IPropertyChangeListener {

	/**
	 * Passed to showView in getInstance, so it must equal the id under which the workbench knows
	 * this view.
	 */
	public static final String ID = "com.velrator.tools.smartbrowser.ui.SmartBrowserView"; //$NON-NLS-1$

	/**
	 * Attached to the root composite through the workbench help system at the end of
	 * createPartControl.
	 */
	public static final String HELP_CONTEXT = "com.velrator.tools.smartbrowser.viewer"; //$NON-NLS-1$

	/**
	 * Format strings from Messages: the target one is filled with "-" or "device(group)", and the
	 * date one with the formatted update time.
	 */
	private static final String STRING_FORMAT_TARGETDEVICE = Messages.ui_view_SmartBrowserView_STRING_FORMAT_TARGETDEVICE;
	private static final String STRING_FORMAT_DATE = Messages.ui_view_SmartBrowserView_STRING_FORMAT_DATE;
	private static final String STRING_FORMAT_DATE_FAILURE = Messages.ui_view_SmartBrowserView_STRING_FORMAT_DATE_FAILURE;

	/**
	 * Prompt text shown in the DirectoryDialog of actionCopyInternalFolder.
	 */
	private static final String STRING_MESSAGE_DIALOG_COPYINTERNALFOLDER =
			Messages.ui_view_STRING_MESSAGE_DIALOG_COPYINTERNALFOLDER;

    /** Notification **/
    private static final int NOTIFICATIONS_TAB_INDEX = 5;

    /** ContextHelp **/
    private static final int CONTEXT_HELP_TAB_INDEX = 0;

	/**
	 * Root control holding both labels and the tab folder. Its shell is the parent for every
	 * dialog, and its disposed state is checked by the job listeners and openErrorDialog.
	 */
	private Composite composite;

	/**
	 * Rewritten only by redrawTargetDevice and the initial text in createPartControl.
	 */
	private Label labelTarget;
	/**
	 * Rewritten only by redrawUpdateDate; it stays blank while currentUpdateDate is null.
	 */
	private Label labelUpdateDate;

	/**
	 * Tabs are added in the same order as docCompositeList, so getSelectionIndex doubles as an
	 * index into that list in getSelectedTabComposite.
	 */
	private CTabFolder tabFolder;

	/** SmartBrowserViewで使用するDocCompositeを持つリスト */
	private List<DocComposite> docCompositeList;

	/** ContextHelpを格納するDocComposite */
	private DocComposite contextHelpComposite;

	/**
	 * Created in makeActions before setupToolBar adds them. Their enabled state is recomputed by
	 * redrawAll, the tab selection listener, openTab, updateRemovalStatus and
	 * updateUnderstoodButtonState.
	 */
	private Action actionRefresh;
	private Action actionSelectDevice;
	private Action actionDoNotShowAgain;
	private Action actionSetting;
	private Action actionFilter;
	private Action actionReapplyFilter;
	private Action actionCopyInternalFolder;
	private Action actionRemoveAll;
	private Action actionRemoveAllRead;
	private Action actionMarkAllMessagesAsRead;

	/**
	 * Used only by actionRefresh to fetch fresh target information when bTargetMcuReNew is true.
	 */
	private TargetMcuManager targetMcuManager;
	/**
	 * Source of "Setting.Region" and "Setting.AutoRefreshSchedule". This view registers itself
	 * here as a property listener and unregisters in dispose.
	 */
	private IPreferenceStore preferenceStore;

	/** カレントなターゲットデバイス情報 */
	private TargetMcuManager.TargetMcuInfo currentTargetMcu;
	/** カレントなリージョンインデックス */
	private int currentRegionIndex;
	/** カレントな更新日 */
	private Date currentUpdateDate;

	/**
	 * Non-null from scheduling until its done listener (or dispose) clears it. actionRefresh and
	 * propertyChange refuse to start a new refresh while it is set.
	 */
	private UpdateDocListJob updateDocListJob;
	/**
	 * Same lifecycle as updateDocListJob, but for the job that loads only the notifications panel.
	 */
	private UpdateDocListJob updateNotiDocJob;

	/**
	 * Reset by the notification job's running callback and set true in its done callback when the
	 * result severity is CANCEL. The main job's done listener reads it to decide whether it must
	 * clear the notifications panel itself.
	 */
	private boolean isNotiDocJobCancel;

	/**
	 * Counterpart of isNotiDocJobCancel for the main job. It is read by the notification listener
	 * to decide whether the document tabs must be emptied.
	 */
	private boolean isDocListJobCancel;

	/**
	 * Static, so it reflects the last view created or disposed rather than one instance. It turns
	 * true at the end of createPartControl and false in dispose.
	 */
	private static boolean isOpened = false;

	/**
	 * 本アクセス関数
	 * インスタンスを取得（既にviewが開いていればその参照を、開いていなければ新規に開いて参照を取得）
	 * @param focus   アクティブ状態にするかどうか。
	 *                  true：アクティブ状態にする。false：アクティブ状態まで移さない。
	 * @return インスタンス
	 */
	public static SmartBrowserView getInstance(boolean focus) {
		// VIEW_ACTIVATE brings the view to front and gives it focus, while VIEW_CREATE only
		// creates it if needed. Any exception, including one caused by having no active window or
		// page, is logged and null is returned.
		SmartBrowserView instance = null;
	  try {
		  instance =
				  (SmartBrowserView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().
		  				showView(ID, null , ((focus) ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_CREATE));
	  } catch (Exception e) {
		  Activator.logException(e);
	  }
		return instance;
	}

	/**
	 * Smart Browserviewが開いているかをチェック
	 *
	 * @return true 開いている false 開いていない
	 */
	public static boolean isOpened() {
		return isOpened;
	}

	private static void setIsOpened(boolean isOpened) {
		SmartBrowserView.isOpened = isOpened;
	}

	/* (非 Javadoc)
	 * リージョン変更等を検知した場合の処理
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only a change of "Setting.Region" can trigger a refresh. It does so when a target is
		// already shown, the new index differs from currentRegionIndex, and neither job is
		// pending.
		boolean bNowRefreshFlag = false;

		if ("Setting.Region".equals(event.getProperty())) { //$NON-NLS-1$
			String selectedRegionType = preferenceStore.getString("Setting.Region"); //$NON-NLS-1$
			int regionIndex = RegionManager.getRegionIndex(selectedRegionType);

			// Example: currentRegionIndex 2 and the user picks a region mapped to 0. If a target
			// is set and nothing is refreshing, the user is asked; with index 2 again, nothing
			// happens.
			if (isCurrentTargetMcu(currentTargetMcu) && regionIndex != currentRegionIndex &&
					updateDocListJob == null && updateNotiDocJob == null) {
				bNowRefreshFlag = true;
			}
		}

		// On a yes answer actionRefresh(false, true) keeps the current target and rereads the
		// region from the preference store.
		if (bNowRefreshFlag && ShowMessage.openQuestionDialog(composite.getShell(),
				ShowMessage.STRING_MSG_Q_NOW_REFRESH)) {
			actionRefresh(false, true);
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 *
	 * @param parent コントロールの親コンポーネント
	 */
	public void createPartControl(Composite parent) {

		// Clearing both job fields first makes the refresh guards start open, since
		// actionResumeDisplay below may schedule a refresh.
		updateDocListJob = null;
	    updateNotiDocJob = null;

		// Must run before setupToolBar, which adds these action fields to the tool bar and
		// pull-down menu.
		makeActions();

		targetMcuManager = new TargetMcuManager();

		preferenceStore = Activator.getDefault().getPreferenceStore();
		// From here on, region changes arrive in propertyChange; the matching removal is in
		// dispose.
		preferenceStore.addPropertyChangeListener(this);

		// The current state starts unset: the target is cleared by initialize(), region -1 is the
		// only value isCurrentRegion rejects, and a null date is what isCurrentUpdateDate rejects.
		currentTargetMcu = new TargetMcuManager.TargetMcuInfo();
		currentTargetMcu.initialize();

		currentRegionIndex = -1;

		currentUpdateDate = null;

		setupToolBar();

		composite = new Composite(parent, SWT.NONE);
		// The two labels share the first row of the two-column grid, and the tab folder spans both
		// columns below (horizontal span 2).
		composite.setLayout(new GridLayout(2, false));

		labelTarget = new Label(composite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelTarget.setLayoutData(gd);
		String targetText = String.format(STRING_FORMAT_TARGETDEVICE, "-"); //$NON-NLS-1$
		labelTarget.setText(targetText);

		labelUpdateDate = new Label(composite, SWT.NONE);
		GridData gdUpdateDate = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelUpdateDate.setLayoutData(gdUpdateDate);
		// Yields an empty string, so the date label stays blank until redrawUpdateDate has a date.
		String updateDateText = String.format(""); //$NON-NLS-1$
		labelUpdateDate.setText(updateDateText);

		// Entry order here is the tab order: 0 context help, 1 UM, 2 TU, 3 AN, 4 TN, 5
		// notifications.
		docCompositeList = new ArrayList<>();

		tabFolder = new CTabFolder(composite, SWT.NONE);
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true,true, 2, 1);
		tabFolder.setLayoutData(gd2);

		// ContextHelpタブを生成
		CTabItem contextHelpItem = new CTabItem(tabFolder, SWT.NONE);
		// Also kept in its own field, because actionDoNotShowAgain, updateUnderstoodButtonState
		// and the context-help update and restore methods reach it directly.
		contextHelpComposite = new ContextHelpComposite(this, tabFolder, SWT.NONE);
		contextHelpComposite.initialize();
		docCompositeList.add(contextHelpComposite);
		contextHelpItem.setControl(contextHelpComposite);
		contextHelpItem.setText(contextHelpComposite.getDocumentName());

		// UMタブを生成
		CTabItem itemUM = new CTabItem(tabFolder, SWT.NONE);
		// Each document tab repeats the same steps: create, initialize, append to docCompositeList
		// in tab order, attach, and title it with getDocumentName. openTab later matches on that
		// title.
		DocComposite compositeUM = new UMComposite(this, tabFolder, SWT.NONE);
		compositeUM.initialize();
		docCompositeList.add(compositeUM);
		itemUM.setControl(compositeUM);
		itemUM.setText(compositeUM.getDocumentName());

		// TUタブを生成
		CTabItem itemTU = new CTabItem(tabFolder, SWT.NONE);
		DocComposite compositeTU = new TUComposite(this, tabFolder, SWT.NONE);
		compositeTU.initialize();
		docCompositeList.add(compositeTU);
		itemTU.setControl(compositeTU);
		itemTU.setText(compositeTU.getDocumentName());

		// ANタブを生成
		CTabItem itemAN = new CTabItem(tabFolder, SWT.NONE);
		DocComposite compositeAN = new ANComposite(this, tabFolder, SWT.NONE);
		compositeAN.initialize();
		docCompositeList.add(compositeAN);
		itemAN.setControl(compositeAN);
		itemAN.setText(compositeAN.getDocumentName());

		// TNタブを生成
		CTabItem itemTN = new CTabItem(tabFolder, SWT.NONE);
		DocComposite compositeTN = new TNComposite(this, tabFolder, SWT.NONE);
		compositeTN.initialize();
		docCompositeList.add(compositeTN);
		itemTN.setControl(compositeTN);
		itemTN.setText(compositeTN.getDocumentName());

		// Notificationsタブを生成
		CTabItem itemNotification = new CTabItem(tabFolder, SWT.NONE);
		// Added last so that its list index equals NOTIFICATIONS_TAB_INDEX (5), which
		// updateDisplayAll_Background and the notification listener rely on.
		DocComposite compositeNotification = new NotificationComposite(this, tabFolder, SWT.NONE);
		compositeNotification.initialize();
	    docCompositeList.add(compositeNotification);
		itemNotification.setControl(compositeNotification);
		itemNotification.setText(compositeNotification.getDocumentName());

		// Notificationsタブ選択状態にする
		tabFolder.setSelection(NOTIFICATIONS_TAB_INDEX);

		// On every user tab change, clears the status line message and recomputes the filter,
		// removal and "Don't show again" actions for the newly selected panel.
		tabFolder.addSelectionListener(new SelectionListener() {
			/* (非 Javadoc)
			 * タブ選択時の処理
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				IViewSite viewSite = getViewSite();
				IActionBars actionBars = viewSite.getActionBars();
				IStatusLineManager manager = actionBars.getStatusLineManager();
				manager.setMessage(""); //$NON-NLS-1$

				// Filtering is offered only on a non-empty UM, TU, AN or TN tab; see
				// isEnableFiltering.
				if (isEnableFiltering()) {
					actionFilter.setEnabled(true);
					actionReapplyFilter.setEnabled(true);
				} else {
					actionFilter.setEnabled(false);
					actionReapplyFilter.setEnabled(false);
				}

				updateRemovalStatus();

				updateUnderstoodButtonState();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Binds the help context to the root composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, HELP_CONTEXT);

		// Restores the saved target, region, date and panel lists, and may immediately schedule a
		// background refresh.
		actionResumeDisplay();

		// The notifications tab is selected at this point, so this enables the removal actions
		// when stored notifications exist.
		updateRemovalStatus();

		// Set last, so isOpened() turns true only once the whole part has been built.
		setIsOpened(true);
	}

	/**
	 * Each action gets this view to call back into. "Don't show again" is a check-box action that
	 * starts disabled and is only enabled by updateUnderstoodButtonState.
	 */
	private void makeActions() {

		actionRefresh = new ActionVRefresh(this);

		actionSelectDevice = new ActionVSelectDevice(this);

		actionSetting = new ActionVSetting(this);

		actionFilter = new ActionVFilter(this);

		actionReapplyFilter = new ActionVReapplyFilter(this);

		actionCopyInternalFolder = new ActionVCopyInternalFolder(this);

		actionMarkAllMessagesAsRead = new ActionVMarkAllMessagesAsRead(this);

		actionRemoveAll = new ActionVRemoveAll(this);

		actionRemoveAllRead = new ActionVRemoveAllRead(this);

		actionDoNotShowAgain = new ActionVDoNotShowAgain(this, IAction.AS_CHECK_BOX);
		actionDoNotShowAgain.setEnabled(false);
	}

	/**
	 * 現在選択されているタブのDocCompositeを取得する
	 * @return 現在選択されているタブのDocComposite. 該当なしの場合はnull
	 */
	private DocComposite getSelectedTabComposite() {
		// getSelectionIndex returns -1 when no tab is selected. That case and any index past the
		// list both yield null.
		int selectedTabIndex = tabFolder.getSelectionIndex();
	    DocComposite docComposite = null;
	    if (selectedTabIndex >= 0 && selectedTabIndex < docCompositeList.size())
	      docComposite = docCompositeList.get(selectedTabIndex);

		return docComposite;
	}

	/**
	 * マイコン、リージョン選択前提で
	 * マイコン、リージョンの情報を指定するかの指定あり
	 * @param bTargetMcuReNew  マイコン選択の有効/無効。false：無効、true:有効
	 * @param bRegionReNew  リージョン選択の有効/無効。false：無効、true:有効
	 */
	public void actionRefresh(boolean bTargetMcuReNew, boolean bRegionReNew) {
		// While either job is pending, the call does nothing. The result of promptRegionSetting is
		// not used here: the region comes from currentRegionIndex or, when bRegionReNew is true,
		// from the preference store.
		if (updateDocListJob == null && updateNotiDocJob == null) {
			Prompt prompt = new Prompt();
			prompt.promptRegionSetting(composite.getShell());

			try {
				TargetMcuManager.TargetMcuInfo targetMcu = null;
				if (bTargetMcuReNew) {
					targetMcu = targetMcuManager.getTargetMcuInfo();
				}

				// When no renewal was requested, targetMcu is still null here, so the code falls
				// back to a copy of currentTargetMcu. If that is empty too, TARGET_MCU_NONE is
				// raised and shown as a refresh error.
				if (!isCurrentTargetMcu(targetMcu)) {
					targetMcu = new TargetMcuManager.TargetMcuInfo(currentTargetMcu);

					if (!isCurrentTargetMcu(targetMcu)) {
						throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.TARGET_MCU_NONE,
								null);
					}
				}

				int regionIndex = currentRegionIndex;
				if (bRegionReNew) {
					String selectedRegionType = preferenceStore.getString("Setting.Region"); //$NON-NLS-1$
					regionIndex = RegionManager.getRegionIndex(selectedRegionType);
				}

				// Example: the view was never refreshed (index -1) and bRegionReNew is false, so
				// REGION_NONE is raised.
				if (!isCurrentRegion(regionIndex)) {
					throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.REGION_NONE,
							null);
				}

				Date updateDate = new Date();

				// forceCancel is false, but the guard above already ensured no job is pending, so
				// the refresh is always scheduled.
				updateDisplayAll_Background(targetMcu, regionIndex, updateDate, false, null);
			} catch (SBCoreException e) {
				//ErrorMessageのみ表示
				openErrorDialog(ShowMessage.STRING_MSG_E_REFRESH_ERR, e);
			}
		}
	}

	/**
	 * マイコンデバイス選択
	 */
	public void actionSelectDevice() {
		// Unlike actionRefresh, there is no pending-job guard here. forceCancel true cancels any
		// running jobs and replaces them with a refresh for the chosen device and prompted region.
		DeviceSelectionDialog deviceSelectionDialog = new DeviceSelectionDialog(composite.getShell());
		if (deviceSelectionDialog.open() == Window.OK) {
			TargetMcuManager.TargetMcuInfo targetMcu = deviceSelectionDialog.getSelectedDevice();

			Prompt prompt = new Prompt();
			int regionIndex = prompt.promptRegionSetting(composite.getShell());

			Date updateDate = new Date();

			updateDisplayAll_Background(targetMcu, regionIndex, updateDate, true, null);
		}
	}

	/**
	 * 「Don't show again」状態を
	 * ContextHelpタブで選択されているドキュメントに反映する
	 */
    public void actionDoNotShowAgain() {
        ((ContextHelpComposite) contextHelpComposite).markSelectedDocument(actionDoNotShowAgain.isChecked());
    }

    /**
     * 「Don't Show Again」アクションのチェック状態を更新する
     * @param checked  チェック状態
     */
	public void setActionDoNotShowAgainChecked(boolean checked) {
        actionDoNotShowAgain.setChecked(checked);
    }

    /**
     * 「Don't Show Again」アクションの有効化状態設定
     * @param enabled 有効フラグ
     */
    public void setActionDoNotShowAgainEnabled(boolean enabled) {
        actionDoNotShowAgain.setEnabled(enabled);
    }

	/**
	 * プリファレンス設定
	 */
	public void actionSetting() {
		// Opens preferences on the Smart Browser page, restricted to that single page. A region
		// change made there comes back through propertyChange.
		PreferenceDialog dialog =
				PreferencesUtil.createPreferenceDialogOn(composite.getShell(),
					"com.velrator.tools.smartbrowser.preferences.SBPreferencePage", //$NON-NLS-1$
					new String[] {"com.velrator.tools.smartbrowser.preferences.SBPreferencePage"}, null); //$NON-NLS-1$
		dialog.open();
	}

	/**
	 * フィルター設定
	 * 現在選択されているタブのドキュメントリストに対するフィルターを行う
	 */
	public void actionFilter() {
		// isEnableFiltering returns true only when the selected panel is non-null, so the call
		// below cannot hit a null panel.
		if (isEnableFiltering()) {
			getSelectedTabComposite().actionFilter();
		}
	}

	/**
	 * フィルター再適用
	 * 現在選択されているタブのドキュメントリストにフィルターを再適用する
	 */
	public void actionReapplyFilter() {
		if (isEnableFiltering()) {
			DocComposite docComposite = getSelectedTabComposite();
			if (docComposite != null) {
				docComposite.actionReapplyFilter();
			}
		}
	}

	/**
	 * 現在表示内容の保存
	 */
	public void actionSaveDisplay() {
		// Errors are shown in a dialog instead of being thrown, so dispose can call this without
		// risk of aborting.
		try {
			saveDisplayAll();
		} catch (SBCoreException e) {
			//ErrorMessageのみ表示
			openErrorDialog(ShowMessage.STRING_MSG_E_RESUME_SAVE_ERR, e);
		}
	}

	/**
	 * 起動時点候補
	 * 終了時点までの、最後の保存情報の復元
	 * （カレントターゲットマイコン、カレント更新日、カレントリージョンインデックス）
	 * ＋NOTIFICATIONSタブ復元
	 */
	public void actionResumeDisplay() {
		// Clearing everything first means that any early return or error below leaves a blank view
		// with unset current state.
		try {
			initializeDisplayAll();

			CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
			TargetMcuManager.TargetMcuInfo targetMcu = currentDisplayStore.loadCurrentTargetMcu();
			int regionIndex = currentDisplayStore.loadCurrentRegionIndex();
			Date updateDate = currentDisplayStore.loadCurrentUpdateDate();

	     /** If the web site system have been renewal, do not restore the documents. **/
	    if (RegionManager.isNewWebSystem()) {
	    	// saveDisplayAll always writes version 1, so a lower value means data saved before
	    	// that versioning. Only notifications and context help are restored; if a target was
	    	// saved and no job is pending, the user is told and a fresh refresh with the current
	    	// time is started.
	    	int docListVersion = currentDisplayStore.loadCurrentDocListVersion();
	    	if (docListVersion < 1) {
	    		restoreNotification();
	    		restoreContextHelp();
      	  if (updateDocListJob == null && updateNotiDocJob == null
      			  && isCurrentTargetMcu(targetMcu)) {
      		  ShowMessage.openInformationDialog(composite.getShell(),
      				  ShowMessage.STRING_MSG_I_REFRESH_WHEN_RESUME_NG_FOR_WEBRENEWAL);

      		  // Example: a saved target with a saved region of -1 makes the user choose a region
      		  // before the refresh is scheduled.
      		  if (!isCurrentRegion(regionIndex)) {
      			Prompt prompt = new Prompt();
      	  		regionIndex = prompt.promptRegionSetting(composite.getShell());
      		  }

			  Date nowDate = new Date();

			  updateDisplayAll_Background(targetMcu, regionIndex, nowDate, false, null);
			}
	        // The renewal path always ends here, whether or not a refresh was started, so the old
	        // document lists are never loaded.
	        return;
	      }
	    }

			// If any of target, region or date was not saved, only the notifications and context
			// help panels come back. The document tabs stay empty from initializeDisplayAll.
			if (!isCurrentTargetMcu(targetMcu) || !isCurrentRegion(regionIndex) || !isCurrentUpdateDate(updateDate)) {
				restoreNotification();
				restoreContextHelp();

				return;
			}

			// Reloads every panel's saved list and adopts the saved target, region and date as
			// current.
			resumeDisplayAll(targetMcu, regionIndex, updateDate);

			// Example: with "EVERY_DAY", a date saved one or more days ago (as counted by
			// UtilDate.differenceDays) triggers a refresh at once, while a date from zero days ago
			// does not.
			if (updateDocListJob == null) {
				Date nowDate = new Date();
				if (isRefreshTiming(nowDate, updateDate)) {
					updateDisplayAll_Background(targetMcu, regionIndex, nowDate, false, null);
				}
			}
		} catch (SBCoreException e) {
			// ErrorMessageのみ表示
			openErrorDialog(ShowMessage.STRING_MSG_E_RESUME_LOAD_ERR, e);
			// After a load failure the view is reset again, so no partly restored panel stays
			// visible.
			initializeDisplayAll();
		}
	}

	/**
	 * TargetMcuのチェック
	 *
	 * @param targetMcu チェック対象となるTargetMcu
	 * @return true TargetMcuが設定されている false TargetMcuが未設定
	 */
	private boolean isCurrentTargetMcu(TargetMcuManager.TargetMcuInfo targetMcu) {
		// An object whose isEmpty() is true counts as unset, the same as null.
		if (targetMcu == null || targetMcu.isEmpty())
			return false;

		return true;
	}

	/**
	 * Regionのチェック
	 *
	 * @param regionIndex REGIONのインデックス
	 * @return 　true Regionが設定されている false Regionが未設定
	 */
	private boolean isCurrentRegion(int regionIndex) {
		// Only -1 counts as unset; any other index, negative or not, is accepted.
		if (regionIndex == -1)
			return false;

		return true;
	}

	/**
	 * 更新日付のチェック
	 *
	 * @param updateDate チェック対象となる更新日付
	 * @return true 更新日付が設定されている false 更新日付が未設定
	 */
	private boolean isCurrentUpdateDate(Date updateDate) {
		if (updateDate == null)
			return false;

		return true;
	}

	/**
	 * デフォルトのWEBサイト自動更新時のチェック
	 *
	 * @param nowDate システムの現在の日時
	 * @param updateDate ドキュメントが更新された日時
	 * @return 　true デフォルトのWEBサイト自動更新時の場合 false 上記以外の場合
	 */
	private boolean isRefreshTiming(Date nowDate, Date updateDate) {
		// Maps the schedule preference to an interval in days. Any value other than the two known
		// ones gives 0, which turns automatic refresh off.
		boolean bRefresh = false;

		String selectedAutoRefreshSchedule =
				preferenceStore.getString("Setting.AutoRefreshSchedule"); //$NON-NLS-1$

		int intervalDay = 0;
		if (selectedAutoRefreshSchedule.equals("ONCE_A_WEEK")) { //$NON-NLS-1$
			intervalDay = 7;
		} else if (selectedAutoRefreshSchedule.equals("EVERY_DAY")) { //$NON-NLS-1$
			intervalDay = 1;
		} else {
			intervalDay = 0;
		}

		if (intervalDay == 0) {
			bRefresh = false;
		} else if (UtilDate.differenceDays(nowDate, updateDate) < intervalDay) {
			bRefresh = false;
		} else {
			bRefresh = true;
		}

		return bRefresh;
	}

	/**
	 * フィルタリング有効/無効の判定
	 *
	 * @return 　true フィルタリング有効 false フィルタリング無効
	 */
	private boolean isEnableFiltering() {
		// Filtering is enabled only when all of the following hold: a panel is selected, its
		// document list is not empty, and it is neither the notifications nor the context help
		// panel.
		boolean bEnable = false;

		DocComposite selectedDocComposite = getSelectedTabComposite();

	    if (selectedDocComposite != null && !selectedDocComposite.getDocumentListManager().getDocumentList().isEmpty()
	        && !selectedDocComposite.getDocumentType().equals(Document.DocumentType.DTYPE_NOTIFICATION)
	        && !selectedDocComposite.getDocumentType().equals(Document.DocumentType.DTYPE_CONTEXT_HELP)) {
				bEnable = true;
	    }

		return bEnable;
	}

	/**
	 * 表示内容の全初期化
	 */
	private void initializeDisplayAll() {
		// Empties every panel's list, returns the current state to unset, and redraws: the target
		// label shows "-", the date label goes blank, and the filter actions are disabled.
		for (DocComposite composite : docCompositeList) {
			composite.initializeDocumentList();
		}

		currentTargetMcu.initialize();
		currentRegionIndex = -1;
		currentUpdateDate = null;

		redrawAll();
	}

	/**
	 * バックグランドで処理を行い表示内容の全更新
	 *
	 * @param targetMcu ターゲットデバイス情報
	 * @param　regionIndex リージョンインデックス
	 * @param updateDate 更新日付
	 * @param forceCancel リフレッシュ中にキャンセルを許可するかどうか.
	 * @param runnable 完了時に実行するタスク
	 */
	private void updateDisplayAll_Background(final TargetMcuManager.TargetMcuInfo targetMcu,
			final int regionIndex, final Date updateDate, boolean forceCancel, Runnable runnable) {
	    // If either job is still pending, forceCancel true cancels both and continues. With
	    // forceCancel false the request is dropped silently, together with its runnable.
	    if (updateDocListJob != null||updateNotiDocJob !=null) {
	      if (forceCancel) {
	        if (updateDocListJob != null) {
	          updateDocListJob.cancel();
	        }
	        if (updateNotiDocJob != null) {
	          updateNotiDocJob.cancel();
	        }
	      } else
	        return;
	    }

	    // Compared against the state before this refresh. It decides whether the old notifications
	    // are cleared and whether unchanged documents may count as new.
	    final boolean isSameTargetMcuAndRegion =
	        (currentTargetMcu.equals(targetMcu) && currentRegionIndex == regionIndex);

		// Removing index 5 leaves the first five panels in their original positions 0 to 4. The
		// notification job gets a list holding only the notifications panel.
		List<DocComposite> docCompositeUpdateList = new ArrayList<>(docCompositeList);
		docCompositeUpdateList.remove(NOTIFICATIONS_TAB_INDEX);
	    List<DocComposite> notiDocList = new ArrayList<>();
		notiDocList.add(docCompositeList.get(NOTIFICATIONS_TAB_INDEX));
		updateDocListJob = new UpdateDocListJob(docCompositeUpdateList, updateDate, targetMcu, regionIndex);
	    updateNotiDocJob = new UpdateDocListJob(notiDocList, updateDate, targetMcu, regionIndex);
		// Job change listeners may be called outside the UI thread, so label redraws and error
		// dialogs below are posted to the display.
		updateDocListJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void running(final IJobChangeEvent event) {
	         // Resets this job's cancel flag and puts the "getting info" text on every panel,
	         // including notifications and context help.
	         isDocListJobCancel=false;
			  for (DocComposite docComposite : docCompositeList) {
					docComposite.updateInformationPanel(Messages.ui_view_DocComposite_STRING_GETINFO);
				}
			}

			@Override
			@SuppressWarnings("unlikely-arg-type")
			public void done(final IJobChangeEvent event) {
				try {
					UpdateDocListJob udlJob = (UpdateDocListJob)event.getJob();

					// Failure, cancellation or a disposed view ends here. Only a CANCEL severity
					// sets isDocListJobCancel. If the notification job has already finished
					// without being cancelled, every panel but context help is emptied,
					// notifications included.
					if (!event.getResult().isOK() || composite.isDisposed()) {
		        isDocListJobCancel = (event.getResult().getSeverity()==IStatus.CANCEL);
		        if (updateNotiDocJob == null&&!isNotiDocJobCancel&&isDocListJobCancel) {
		         for (int i = 0; i < docCompositeList.size(); i++) {
	                      DocComposite docComposite = docCompositeList.get(i);
	                      List<Document> resultDocList = new ArrayList<>();
	                      if(docComposite instanceof ContextHelpComposite)
	                          continue;
	                      // Display results into view panel
	                     docComposite.updateDocumentList(resultDocList, targetMcu);
		         
		        	}
	  	      }
						// Every panel switches to the "no info" text, and an error recorded by the
						// job is shown. The finally block still runs after the return.
						for (DocComposite docComposite : docCompositeList) {
							docComposite.updateInformationPanel(Messages.ui_view_DocComposite_STRING_NOINFO);
						}

	          SBCoreException sbce = udlJob.getSBCoreException();
	          if (sbce != null) {
	            //ErrorMessageのみ表示
	            openErrorDialog(ShowMessage.STRING_MSG_E_REFRESH_ERR, sbce);
	          }
						
						return;
					}

					// Each old list is copied before it is replaced, so showNotification can
					// compare the old and new documents of each tab.
					List<List<Document>> resultDocLists = udlJob.getUpdatedDocLists();

					List<List<Document>> oldDocuments = new ArrayList<>();

					int count = docCompositeList.size();
					for (int i = 0; i < count; i++) {
						DocComposite docComposite = docCompositeList.get(i);

						oldDocuments.add(new ArrayList<>(docComposite.getDocumentListManager().getDocumentList()));

		 				// If the notification job was cancelled, the notifications panel is
		 				// handled here with an empty message list. That still clears it when the
		 				// target or region changed.
		 				if ((docComposite instanceof NotificationComposite) && isNotiDocJobCancel) {
							List<INotificationMessage> resultMessageList = new ArrayList<>();
							updateNotificationComposite(docComposite, isSameTargetMcuAndRegion, resultMessageList);
						}

						// For i from 1 to 4, resultDocLists.get(i) lines up with
						// docCompositeList.get(i), assuming the job returns lists in the order of
						// the list it was given, because only index 5 was removed. Index 0
						// (context help) and index 5 are skipped.
						if ((docComposite instanceof ContextHelpComposite) || (docComposite instanceof NotificationComposite)) {
							continue;
						}
						// Display the results on view panel
						docComposite.updateDocumentList(resultDocLists.get(i), targetMcu);
					}

					// Runs after the panels hold their new lists, so newly appeared documents can
					// reach the notification popup.
					showNotification(oldDocuments, isSameTargetMcuAndRegion);

					// The current state is adopted only on success, so a failed refresh leaves the
					// labels on the previous target and date.
					currentUpdateDate = updateDate;
					currentTargetMcu = targetMcu;
					currentRegionIndex = regionIndex;
					Display.getDefault().asyncExec(new Runnable() {
	                    @Override
						public void run() {
                          redrawAll();
	                    }
	                });
				} catch (Exception e) {
					Activator.logException(e);
				} finally {
					// The field is cleared only if the job it now references is not running. If it
					// is running, the field is left as is and only the cancel flag is reset.
					if (updateDocListJob != null) {
	                    int state = updateDocListJob.getState();
	                    if (state != Job.RUNNING) {
	                        updateDocListJob = null;
	                    } else {
	                        isDocListJobCancel = false;
	                    }
					}

					// Detaching stops this listener from firing again if the same job object is
					// ever rescheduled.
					event.getJob().removeJobChangeListener(this);

					// Runs on both success and failure paths, after the panels are updated, on the
					// UI thread.
					if (runnable != null) {
						PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
					}
				}
			};
		});

		// Both listeners are attached before either job is scheduled, so no running or done event
		// can be missed.
		updateNotiJobListener(isSameTargetMcuAndRegion, targetMcu, regionIndex, updateDate);

		// Both are user jobs, so the workbench shows their progress. Their completion order is not
		// fixed, which is why each done listener checks the other's field and cancel flag.
		updateDocListJob.setUser(true);
		updateDocListJob.schedule();

        updateNotiDocJob.setUser(true);
        updateNotiDocJob.schedule();
	}

	/**
	 * UpdateNotificationDocumentJobのリスナー処理を定義
	 * @param isSameTargetMcuAndRegion 同一のマイコンとリージョンの場合にtrue
	 * @param targetMcu ターゲットデバイス情報
	 * @param　regionIndex リージョンインデックス
	 * @param updateDate 更新日付
	 */
	private void updateNotiJobListener(final boolean isSameTargetMcuAndRegion, final TargetMcuManager.TargetMcuInfo targetMcu,
	    final int regionIndex,final Date updateDate) {
        // Mirrors the main job's listener, but feeds only the notifications panel, plus the
        // document tabs when the main job was cancelled.
        updateNotiDocJob.addJobChangeListener(new JobChangeAdapter() {
          @Override
          public void running(final IJobChangeEvent event) {
            isNotiDocJobCancel=false;
          }
          @Override
          @SuppressWarnings("unlikely-arg-type")
          public void done(final IJobChangeEvent event) {
            try {
              UpdateDocListJob udlJob = (UpdateDocListJob)event.getJob();
              List<INotificationMessage> resultMessageList = new ArrayList<>();
              DocComposite docComposite = docCompositeList.get(NOTIFICATIONS_TAB_INDEX);
              // Only a CANCEL severity sets isNotiDocJobCancel. The notifications panel is cleared
              // with an empty list only when the main job is already finished and was not
              // cancelled.
              if (!event.getResult().isOK() || composite.isDisposed()) {
                isNotiDocJobCancel = (event.getResult().getSeverity()==IStatus.CANCEL);
                if (updateDocListJob == null&&!isDocListJobCancel&&isNotiDocJobCancel) {
                 updateNotificationComposite(
                      docComposite, isSameTargetMcuAndRegion, resultMessageList);
                }
                SBCoreException sbce = udlJob.getSBCoreException();
                if (sbce != null) {
                  //ErrorMessageのみ表示
                  openErrorDialog(ShowMessage.STRING_MSG_E_REFRESH_ERR, sbce);
                }
              return;
              }
              // On success the notifications panel gets the job's messages. The UM, TU, AN and TN
              // tabs receive the shared empty list only when the main job was cancelled.
              resultMessageList = udlJob.getMessageList();
              List<Document> resultDocList = new ArrayList<>();
              for (int i = 0; i < docCompositeList.size(); i++) {
                 docComposite = docCompositeList.get(i);

                if (docComposite instanceof NotificationComposite){
                          updateNotificationComposite(docComposite,isSameTargetMcuAndRegion,resultMessageList);
                }
                else if (docComposite instanceof ContextHelpComposite){
                          continue;
                }
                 else if (isDocListJobCancel){
                          docComposite.updateDocumentList(resultDocList, targetMcu);
                }

              }
              // Writes the same target, region and date the main job would write, so either job
              // finishing is enough to update the labels.
              currentUpdateDate = updateDate;
              currentTargetMcu = targetMcu;
              currentRegionIndex = regionIndex;
              Display.getDefault().asyncExec(new Runnable() {
            @Override
              public void run() {
            redrawAll();
               }
              });
            } catch (Exception e) {
              Activator.logException(e);
            } finally {
              // Same rule as the main listener: the field is cleared only when the job it
              // references is not running.
              if (updateNotiDocJob != null) {
                int state = updateNotiDocJob.getState();
                if (state != Job.RUNNING) {
                  updateNotiDocJob = null;
                } else {
                  isNotiDocJobCancel = false;
                }
              }
              event.getJob().removeJobChangeListener(this);
            }
          };
        });
	}

    /**
     * 通知を更新する
     * @param docComposite DocComposite
     * @param isSameTargetMcuAndRegion 同一のマイコンとリージョンの場合にtrue
     * @param resultMessageList 読み込まれたメッセージリスト
     */
	private void updateNotificationComposite(
			DocComposite docComposite, boolean isSameTargetMcuAndRegion, List<INotificationMessage> resultMessageList) {

		// The notifications panel's list is wiped when the target or region changed, or when
		// RssReaderManager has no stored device family. The flag passed to NotificationManager
		// reports whether that wipe happened.
		String storedDeviceFamily = RssReaderManager.getCurrentStoredDeviceFamily();

		boolean isRemovedOldDocList = false;

		if (!isSameTargetMcuAndRegion || storedDeviceFamily == null) {
			// If device family has been changed, clear the notify document list
			docComposite.getDocumentListManager().initializeDocumentList();
			isRemovedOldDocList = true;
		}

		// Notify popup update
		NotificationManager.getInstance().notifyMessages(resultMessageList, isRemovedOldDocList);
	}

	/**
	 * 表示内容の全保存
	 * @throws SBCoreException
	 */
	private void saveDisplayAll() throws SBCoreException {
		// Writes version 1, which actionResumeDisplay checks to detect older saved data. Any
		// exception stops the save, so panels after the failing one are not stored.
		CurrentDisplayStore currentDisplayStore = new CurrentDisplayStore();
		currentDisplayStore.saveCurrentTargetMcu(currentTargetMcu);
		currentDisplayStore.saveCurrentRegionIndex(currentRegionIndex);
		currentDisplayStore.saveCurrentUpdateDate(currentUpdateDate);
		currentDisplayStore.saveCurrentDocListVersion(1);

		for (DocComposite composite : docCompositeList) {
			composite.saveDocumentList();
		}
	}

	/**
	 * 表示内容の全復元
	 * @param targetMcu ターゲットデバイス情報
	 * @param　regionIndex リージョンインデックス
	 * @param updateDate 更新日付
	 * @throws SBCoreException
	 */
	private void resumeDisplayAll(TargetMcuManager.TargetMcuInfo targetMcu, int regionIndex, Date updateDate) throws SBCoreException {
		// Panels are reloaded before the current fields change, so a failure leaves the current
		// state unset from initializeDisplayAll.
		for (DocComposite composite : docCompositeList) {
			composite.resumeDocumentList();
		}
		currentUpdateDate = updateDate;
		currentTargetMcu = targetMcu;
		currentRegionIndex = regionIndex;

		redrawAll();
	}

	/**
	 * 表示内容の全再描画
	 */
	private void redrawAll() {
		// Refreshes both labels and the filter actions only; the removal actions are left to
		// updateRemovalStatus.
		redrawTargetDevice();
		redrawUpdateDate();

		if (isEnableFiltering()) {
			actionFilter.setEnabled(true);
			actionReapplyFilter.setEnabled(true);
		} else {
			actionFilter.setEnabled(false);
			actionReapplyFilter.setEnabled(false);
		}
	}

	/**
	 * ターゲットデバイス情報再描画
	 */
	private void redrawTargetDevice() {
		String text = null;

		// TargetMcuタイトル文字列の作成
		if (!isCurrentTargetMcu(currentTargetMcu)) {
			text = String.format(STRING_FORMAT_TARGETDEVICE, "-"); //$NON-NLS-1$
		} else {
			// Example: a device named DEV1 in group GRP yields "DEV1(GRP)", which is then inserted
			// into the target format string.
			String mcu = currentTargetMcu.getDeviceName() + "(" + currentTargetMcu.getGroupName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			text = String.format(STRING_FORMAT_TARGETDEVICE, mcu);
		}

		labelTarget.setText(text);
	}

	/**
	 * 更新日情報再描画
	 */
	private void redrawUpdateDate() {
		String text = null;

		// 日付タイトル文字列の作成
		if (!isCurrentUpdateDate(currentUpdateDate)) {
			text = ""; //$NON-NLS-1$
		} else {
			// The pattern prints year/month/day, a literal "at", 24-hour time and the zone
			// abbreviation, in the default locale and time zone. A new formatter is made on each
			// call, so no formatter instance is shared between calls.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd 'at' HH:mm:ss z"); //$NON-NLS-1$
			String strDate = sdf.format(currentUpdateDate);
			text = String.format(STRING_FORMAT_DATE, strDate);
		}

		labelUpdateDate.setText(text);
	}

	/**
	 * ツールバーアクション設定
	 */
	private void setupToolBar() {
		// The tool bar and the pull-down menu are filled from the view site's action bars, using
		// the actions built in makeActions.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
		fillLocalPullDown(bars.getMenuManager());
	}

	/**
	 * ツールバーアクション設定
	 *
	 * @param manager ツールバーマネージャー
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		// Three groups split by separators: refresh, device and filter actions; notification
		// cleanup actions; and the context-help check box.
		manager.add(actionRefresh);
		manager.add(actionSelectDevice);
		manager.add(actionFilter);
		manager.add(actionReapplyFilter);

		manager.add(new Separator());

		manager.add(actionMarkAllMessagesAsRead);
		manager.add(actionRemoveAllRead);
		manager.add(actionRemoveAll);

		manager.add(new Separator());

		manager.add(actionDoNotShowAgain);
	}

	/**
	 * プルダウンメニューアクション設定
	 *
	 * @param manager メニューマネージャー
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionSetting);
		manager.add(actionCopyInternalFolder);
	}

	/**
	 * InternalFolderコピー
	 * 選択されたインストールフォルダからInternalFolderをコピーする
	 */
	public void actionCopyInternalFolder() {
		// A null from the directory dialog means the user cancelled. After the destination exists,
		// the SmartBrowser and SmartBrowser2 subfolders under "internal" are copied in turn. An
		// error in the first stops the second.
		try {
			DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
			dialog.setMessage(STRING_MESSAGE_DIALOG_COPYINTERNALFOLDER);
			String strSrcE2SInstallDir = dialog.open();
			if (strSrcE2SInstallDir == null)
				return;

			String strDestDir = UtilE2studioPath.getMyInternalRoot();
			File dest = new File(strDestDir);
			if (!dest.exists()) {
				dest.mkdirs();
			}

			String strSrcDir1 =
					strSrcE2SInstallDir + File.separator + "internal" + File.separator + "SmartBrowser" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$
			copyInternalFolder(strSrcDir1, strDestDir);

			String strSrcDir2 =
					strSrcE2SInstallDir + File.separator + "internal" + File.separator + "SmartBrowser2" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$
			copyInternalFolder(strSrcDir2, strDestDir);
		} catch (SBCoreException e) {
			//ErrorMessageのみ表示
			openErrorDialog(ShowMessage.STRING_MSG_E_INTERNAL_DIR_COPY_ERR, e);
		}
	}

	/**
	 * InternalFolderのコピー処理
	 *
	 * @param strSrcDir コピー元のInternalDirectoryパス
	 * @param strDestDir コピー先のInternalDirectoryパス
	 * @throws SBCoreException
	 */
	private void copyInternalFolder(String strSrcDir, String strDestDir) throws SBCoreException {
		File src = new File(strSrcDir);
		// A missing source folder is skipped without error, so an install with only one of the two
		// folders still works.
		if (!src.exists()) {
			return;
		}

		// Copying onto itself is skipped quietly. isSameFile can throw IOException when the paths
		// differ and one does not exist.
		if (isSameDirectry(strSrcDir, strDestDir)) {
			return;
		}

		// Example: source /a/internal/SmartBrowser with destination /a/internal/SmartBrowser/x.
		// Walking up from the destination reaches the source, so the copy is refused, since it
		// would copy a tree into itself.
		if (isIncludeDestDirectry(strSrcDir, strDestDir)) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.INVALID_OLD_INTERNAL_DIRECTORY,
					null);
		}

		copyInternalFolder_withProgress(strSrcDir, strDestDir);
	}

	/**
	 * 同一ディレクトリであるかチェック
	 *
	 * @param strSrcDir コピー元のInternalDirectoryパス
	 * @param strDestDir コピー先のInternalDirectoryパス
	 * @return true 同一ディレクトリ false 同一ディレクトリ以外
	 * @throws SBCoreException
	 */
	private boolean isSameDirectry(String strSrcDir, String strDestDir) throws SBCoreException {
		try {
			File srcDir = new File(strSrcDir);
			File destDir = new File(strDestDir);

			return Files.isSameFile(srcDir.toPath(), destDir.toPath());
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_COPY_FILE, e);
		}
	}

	/**
	 * コピー先フォルダがコピー元フォルダ内に含まれるかチェック
	 *
	 * @param strSrcDir コピー元のInternalDirectoryパス
	 * @param strDestDir コピー先のInternalDirectoryパス
	 * @return true コピー元フォルダ内に含まれる false 含まれない
	 * @throws SBCoreException
	 */
	private boolean isIncludeDestDirectry(String strSrcDir, String strDestDir) throws SBCoreException {
		try {
			File srcDir = new File(strSrcDir);
			File destDir = new File(strDestDir);

			// Checks the destination and then each parent up to the root, stopping at the first
			// one that is the same file as the source.
			for (File targetDir = destDir; targetDir != null; targetDir = targetDir.getParentFile()) {
				if (Files.isSameFile(srcDir.toPath(), targetDir.toPath())) {
					return true;
				}
			}

			return false;
		} catch (IOException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_COPY_FILE, e);
		}
	}

	/**
	 * InternalFolderのコピー処理をプログレス表示付きで実行
	 *
	 * @param strSrcDir コピー元のInternalDirectoryパス
	 * @param strDestDir コピー先のInternalDirectoryパス
	 * @throws SBCoreException
	 */
	private void copyInternalFolder_withProgress(String strSrcDir, String strDestDir) throws SBCoreException {
		//プログレス表示処理
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(composite.getShell());
		// The progress runnable also gets docCompositeList.
		CopyInternalFolderWithProgress copyInternalPdfThread =
				new CopyInternalFolderWithProgress(strSrcDir, strDestDir, docCompositeList);

		try {
			// Runs forked and cancelable. A failure inside surfaces as CANT_COPY_FILE with its
			// cause, and a user cancel as CANCELED.
			dialog.run(true, true, copyInternalPdfThread);
		} catch (InvocationTargetException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_COPY_FILE, e.getCause());
		} catch (InterruptedException e) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANCELED, null);
		}
	}

	/**
	 * 例外ハンドリング用メッセージ表示
	 *
	 * @param message 表示メッセージ
	 * @param e SBCoreException
	 */
	private void openErrorDialog(final String message, final SBCoreException e) {
	  // Posting to the UI thread lets job listeners call this too. If the view is disposed by the
	  // time it runs, the dialog opens with a null shell.
	  Display.getDefault().asyncExec(new Runnable() {
	    @Override
	  public void run() {
		  Shell shell = composite.isDisposed()?null:composite.getShell();
		  ShowMessage.openErrorDialog(shell, message, e);
		}
	  });
	}

	@Override
	public void setFocus() {
		composite.setFocus();
	}

	public void openTab(String tabName) {
		// Titles must match exactly. Programmatic setSelection sends no SWT selection event, so
		// the action states that the tab listener would update are refreshed here by hand.
		for (CTabItem tabItem : tabFolder.getItems()) {
			if (tabItem.getText().equals(tabName)) {
				tabFolder.setSelection(tabItem);

				actionFilter.setEnabled(isEnableFiltering());
				actionReapplyFilter.setEnabled(isEnableFiltering());

				updateRemovalStatus();
				updateUnderstoodButtonState();

				return;
			}
		}

		// 指定のタブ名でタブ選択できなかった場合は、NOTIFICATIONS_TAB_INDEXのタブを選択
		tabFolder.setSelection(NOTIFICATIONS_TAB_INDEX);

		actionFilter.setEnabled(isEnableFiltering());
		actionReapplyFilter.setEnabled(isEnableFiltering());

		updateRemovalStatus();
		updateUnderstoodButtonState();
	}

	/**
	 * "Don't show again."チェックボックス状態変更
	 */
	public void updateUnderstoodButtonState() {
		// On the context help tab, selecting a row enables the check box, but having no row
		// selected leaves its state unchanged. Any other tab disables it.
		if (tabFolder.getSelectionIndex() == CONTEXT_HELP_TAB_INDEX) {
			if (contextHelpComposite.tablevDocumentList.getTable().getSelectionIndex() >= 0) {
				actionDoNotShowAgain.setEnabled(true);
			}
		} else {
			actionDoNotShowAgain.setEnabled(false);
		}
	}

    /**
     * 取得したメッセージのNotificationComposite反映
     * @param messages 　取得したメッセージ
     */
	public void updateNotification(List<Document> messages) {
		// Only messages whose category NotificationManager marks as updater categories are kept.
		// They go before the existing entries, with no check against entries already in the list.
		NotificationComposite notificationComposite = null;
	    for (DocComposite docComposite : docCompositeList) {
	      if (docComposite instanceof NotificationComposite) {
	        notificationComposite = (NotificationComposite)docComposite;
	        break;
	      }
	    }
		if (notificationComposite != null) {
		  ArrayList<Document> documents = new ArrayList<>();
		  for (Document message : messages) {

        if (!NotificationManager.getInstance().isUpdaterCategory(message.getCategoryId()))
          continue;

	      documents.add(message);

	    }

	    documents.addAll(notificationComposite.getDocumentListManager().getDocumentList());

		  notificationComposite.getDocumentListManager().updateDocumentList(documents);
		  notificationComposite.updateComposite();
		  updateRemovalStatus();
		}
	}

    /**
     * 保存されたメッセージのNotificationComposite復元
     */
	public void restoreNotification() {
		// Reloads the saved notification list; a failure is only logged, so resume continues with
		// the other panels.
		NotificationComposite notificationComposite = null;
		for (DocComposite docComposite : docCompositeList) {
			if (docComposite instanceof NotificationComposite) {
				notificationComposite = (NotificationComposite)docComposite;
				break;
			}
		}
		if (notificationComposite != null) {
			try {
				notificationComposite.resumeDocumentList();
			} catch (SBCoreException e) {
				Activator.logException(e);
			}
		}
	}

    /**
     * 新規ドキュメントをNotificationManagerに反映
     * @param oldDocuments 古いメッセージ
     * @param isSameTargetMcuAndRegion 同じターゲットとリージョン
     */
	private void showNotification(List<List<Document>> oldDocuments, boolean isSameTargetMcuAndRegion) {
		// Scans only the UM, TU, AN and TN panels, after they received their new lists. Documents
		// with update type DUTYPE_NONE are never announced. oldDocuments.get(i) lines up with i
		// because it was built by the same loop order.
		List<Document> newMessages = new ArrayList<>();

		for (int i = 0; i < docCompositeList.size(); i++) {
			DocComposite docComposite = docCompositeList.get(i);

			if (docComposite instanceof NotificationComposite) {
				continue;
			}

			if (docComposite instanceof ContextHelpComposite) {
				continue;
			}

			// 新規ドキュメントを取得する
			List<Document> documents = docComposite.getDocumentListManager().getDocumentList();
			String documentName = docComposite.getDocumentName();
			for (Document document : documents) {
				if (document.getUpdateType() == Document.DocumentUpdateType.DUTYPE_NONE) {
					continue;
				}

				if (isNewDocument(document, oldDocuments.get(i), isSameTargetMcuAndRegion)) {
					// Example: a document numbered 12 in a tab titled TN gets message id "TN.12".
					document.setMessageId(documentName + "." + document.getDocumentNo());//$NON-NLS-1$
					document.setCategoryId(getCategoryId(document.getDocumentType()));

					newMessages.add(document);
				}
			}
		}

		// The popup is updated only when at least one document qualified.
		if (!newMessages.isEmpty()) {
			NotificationManager.getInstance().updatePopup(newMessages);
		}
	}

	/**
	 * After a target or region change every updated document counts as new. Otherwise a document
	 * is new only when none of the old documents equals it.
	 */
	private boolean isNewDocument(Document document, List<Document> oldDocuments, boolean isSameTargetMcuAndRegion) {
		if (isSameTargetMcuAndRegion) {
			for (Document oldDocument : oldDocuments) {
				if (document.equals(oldDocument)) {
					return false;
				}
			}
		}

		return true;
	}

	private String getCategoryId(Document.DocumentType documentType) {
		// Any type other than UM, TU, AN or TN keeps the initial value.
		String categoryID = ""; //$NON-NLS-1$

		if (documentType == Document.DocumentType.DTYPE_UM) {
			categoryID = "com.velrator.tools.smartbrowser.category.usersmanual"; //$NON-NLS-1$
		} else if (documentType == Document.DocumentType.DTYPE_TU) {
			categoryID = "com.velrator.tools.smartbrowser.category.technicalupdate"; //$NON-NLS-1$
		} else if (documentType == Document.DocumentType.DTYPE_AN) {
			categoryID = "com.velrator.tools.smartbrowser.category.applicationnotes"; //$NON-NLS-1$
		} else if (documentType == Document.DocumentType.DTYPE_TN) {
			categoryID = "com.velrator.tools.smartbrowser.category.toolnews"; //$NON-NLS-1$
		}

		return categoryID;
	}

	/**
	 *
	 * 通知をすべて削除
	 */
	public void actionRemoveAll() {
		NotificationComposite notificationComposite = null;
	    for (DocComposite docComposite : docCompositeList) {
	      if (docComposite instanceof NotificationComposite) {
	        notificationComposite = (NotificationComposite)docComposite;
	        break;
	      }
	    }
		if (notificationComposite != null) {
	    // The panel is cleared first. NotificationManager's messages are then removed even when no
	    // notifications panel exists.
	    notificationComposite.getDocumentListManager().initializeDocumentList();
	    notificationComposite.updateTotalCount(false);
	    updateRemovalStatus();
	  }

		NotificationManager.getInstance().removeAllMessages();
	}

	/**
	 * 既読通知をすべて削除
	 */
	public void actionRemoveAllRead() {
		NotificationComposite notificationComposite = null;
	    for (DocComposite docComposite : docCompositeList) {
	      if (docComposite instanceof NotificationComposite) {
	        notificationComposite = (NotificationComposite)docComposite;
	        break;
	      }
	    }

	  if (notificationComposite != null) {
	    // Iterates over a copy, so replacing the manager's list afterwards does not disturb the
	    // loop. Example: three entries with one read removes one message by id and keeps the other
	    // two in order.
	    ArrayList<Document> unreadDocuments = new ArrayList<>();
	    ArrayList<Document> currentDocuments =
	      new ArrayList<>(notificationComposite.getDocumentListManager().getDocumentList());

	    for (Document document : currentDocuments) {
	      if (document.getIsExecuted()) {
	        NotificationManager.getInstance().removeMessage(document.getMessageId());
	      } else {
	        unreadDocuments.add(document);
	      }
	    }

	    notificationComposite.getDocumentListManager().updateDocumentList(unreadDocuments);
	    notificationComposite.updateTotalCount(false);
	    updateRemovalStatus();
	  }
	}

	/**
	 *
	 * すべてのメッセージを既読とする
	 */
	public void actionMarkAllMessagesAsRead() {
		NotificationComposite notificationComposite = null;
	    for (DocComposite docComposite : docCompositeList) {
	      if (docComposite instanceof NotificationComposite) {
	        notificationComposite = (NotificationComposite)docComposite;
	        break;
	      }
	    }

		if (notificationComposite != null) {
	    // The copy is shallow, so setting the flag marks the same Document objects the panel
	    // already holds. The list is then stored again and the panel redrawn.
	    ArrayList<Document> documents =
	        new ArrayList<>(notificationComposite.getDocumentListManager().getDocumentList());

	    for (Document document : documents) {
	      document.setIsExecuted(true);
	    }

	    notificationComposite.getDocumentListManager().updateDocumentList(documents);
			notificationComposite.updateComposite();
			updateRemovalStatus();
		}
	}

	/**
	 * ステータス更新
	 */
	public void updateRemovalStatus() {
		// All three actions start disabled and are enabled only on a non-empty notifications tab.
		// The loop stops as soon as both a read and an unread entry are found; for example, [read,
		// unread, ...] stops after the second entry.
		actionRemoveAll.setEnabled(false);
		actionRemoveAllRead.setEnabled(false);
		actionMarkAllMessagesAsRead.setEnabled(false);

		DocComposite selectedDocComposite = getSelectedTabComposite();

		if (selectedDocComposite != null &&
	      selectedDocComposite.getDocumentType().equals(Document.DocumentType.DTYPE_NOTIFICATION) &&
	      !selectedDocComposite.getDocumentListManager().getDocumentList().isEmpty()) {
			actionRemoveAll.setEnabled(true);

	    ArrayList<Document> documents =
	      new ArrayList<>(selectedDocComposite.getDocumentListManager().getDocumentList());

	    for (Document document : documents) {
	      if (document.getIsExecuted()) {
	        actionRemoveAllRead.setEnabled(true);
	      } else {
	        actionMarkAllMessagesAsRead.setEnabled(true);
	      }

	      if (actionRemoveAllRead.isEnabled() && actionMarkAllMessagesAsRead.isEnabled()) {
	        break;
	      }
	    }
	  }
	}

	/**
	 * The null check covers calls made before createPartControl has built the tab.
	 */
	public void updateContextHelp(List<Document> contextHelps) {
	    if (contextHelpComposite != null) {
	      contextHelpComposite.getDocumentListManager().updateDocumentList(contextHelps);
	      contextHelpComposite.updateComposite();
	    }
	}

	/**
	 * A restore failure is only logged, just as in restoreNotification.
	 */
	public void restoreContextHelp() {
	    if (contextHelpComposite != null) {
	      try {
	        contextHelpComposite.resumeDocumentList();
	      } catch (SBCoreException e) {
	        Activator.logException(e);
	      }
	    }
	}

	public void openContextHelpTab() {
		// Relies on the context help tab's title equalling this message string; otherwise openTab
		// falls back to the notifications tab.
		openTab(Messages.ui_view_SmartBrowserView_STRING_LABEL_CONTEXT_HELP);
	}

	/**
	 * 指定のタブでフィルタを適用したドキュメントリストを表示する
	 * @param tabName  フィルタを適用するタブ名
	 * @param targetMcu ターゲットマイコン
	 * @param filterConditions メッセージボックスから指定されたフィルタ条件
	 * @param applyAll true:全てのタブでフィルタを適用する.
	 */
	public void showFilteredDocumentList(final String tabName, final List<IFilterCondition> filterConditions,
			final TargetMcuManager.TargetMcuInfo targetMcu, boolean applyAll) {

		// When the shown target matches, a date is set and no refresh is due, the filtered view is
		// shown from the current data. Otherwise the user chooses between a forced refresh with
		// the default region, which shows the filter after it finishes, and showing the current
		// data as is.
		Runnable showFilteredDocuments = () -> {
	  	showFilteredDocumentList(tabName, filterConditions, applyAll);
		};

		if (currentTargetMcu != null && currentTargetMcu.equals(targetMcu)
		  	&&currentUpdateDate != null && !isRefreshTiming(new Date(), currentUpdateDate)) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(showFilteredDocuments);
		} else {
			Shell shell = composite.isDisposed()?null:composite.getShell();
					if (ShowMessage.openQuestionDialog(shell, Messages.ui_ShowMessage_STRING_MSG_Q_LONG_REFRESH)) {
						updateDisplayAll_Background(targetMcu, RegionManager.getRegionIndex(Region.getDefault()),
								new Date(), true, showFilteredDocuments);
					} else {
						PlatformUI.getWorkbench().getDisplay().asyncExec(showFilteredDocuments);
					}
		  }
	}

	/**
	 * With applyAll, the filters go to each UM, TU, AN and TN panel, and the first of them in tab
	 * order with any current document is opened, or tabName if none has one. Otherwise, if tabName
	 * matches no tab, the filters land on the notifications panel that openTab falls back to.
	 */
	private void showFilteredDocumentList(final String tabName, final List<IFilterCondition> filterConditions, boolean applyAll) {
		if (applyAll) {
			String tabToOpen = ""; //$NON-NLS-1$
			for (DocComposite docComposite : docCompositeList) {
	        if(!(docComposite instanceof ContextHelpComposite)
	            && !(docComposite instanceof NotificationComposite)) {
					docComposite.addExternalFilters(filterConditions);
					if (docComposite.getCurrentDocumentCount() > 0 && tabToOpen.isEmpty()) {
						tabToOpen = docComposite.getDocumentName();
					}
				}
			}
			if (tabToOpen.isEmpty()) {
				tabToOpen = tabName;
			}
			openTab(tabToOpen);
		} else {
			openTab(tabName);
			DocComposite docComposite = getSelectedTabComposite();
			if (docComposite != null) {
				docComposite.addExternalFilters(filterConditions);
			}
		}
	}

	/**
	 * ビューの破棄
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();

		setIsOpened(false);

		// Cancelling only requests a stop; a listener that fires later sees the disposed composite
		// and takes its failure path.
		if (updateDocListJob != null) {
			updateDocListJob.cancel();
			updateDocListJob = null;
		}
		if (updateNotiDocJob != null) {
	      updateNotiDocJob.cancel();
	      updateNotiDocJob = null;
	    }

		// Saves after the jobs are cancelled, so what is stored is the state of the last completed
		// refresh.
		actionSaveDisplay();

		if (preferenceStore != null) {
			preferenceStore.removePropertyChangeListener(this);
		}

		// Panels are disposed last, after they have saved their lists through actionSaveDisplay.
		for (DocComposite docComposite : docCompositeList) {
			docComposite.dispose();
		}
	}
}
