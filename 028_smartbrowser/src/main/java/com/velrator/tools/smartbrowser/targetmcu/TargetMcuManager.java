/*
 * Tracks the target MCU (family, group and device names) of the last selected resource and tells
 * registered ITargetMcuListener objects when it changes. The constructor subscribes to
 * SelectedResourceManager; each selection event only stores the resource in resSelectedResource
 * and forwards it through resourceSelectionChanged, without reading any MCU names.
 * getTargetMcuInfo does the reading: it builds a fresh TargetMcuInfo, compares it with the cached
 * targetMcuInfo and, only when they differ, replaces the cache and calls targetMcuChanged on every
 * listener. Listeners therefore learn of an MCU change only when some caller invokes
 * getTargetMcuInfo.
 */
package com.velrator.tools.smartbrowser.targetmcu;

import com.velrator.common.selectionmanager.IResourceSelectionListener;
import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ListenerList;

/**
 * ターゲットMCU管理クラス
 */
public class TargetMcuManager {
	//MCU名に含まれる隠匿記号
	private static final String	INCOGNITO_CHARACTER_X = "x"; //$NON-NLS-1$
	private static final String	INCOGNITO_CHARACTER_UNDERSCORE = "_"; //$NON-NLS-1$

	/**
	 * ListenerList ignores a listener that is already registered, and the array from getListeners
	 * is not altered by adds or removes made during a callback.
	 */
	private ListenerList targetMcuListenerList = new ListenerList(); // ターゲットマイコン変更監視用リスナーリスト
	/**
	 * Cached result of the last getTargetMcuInfo; it starts with all three names empty, so a first
	 * call that also finds no MCU sends no notification.
	 */
	private TargetMcuInfo targetMcuInfo = new TargetMcuInfo();
	/** 最後に選択された有効なリソース */
	private IResource resSelectedResource = SelectedResourceManager.getInstance().getLastValidResource();

	/**
	 * TargetMcuInfoクラスは、プロパティ単位でまとめる為のクラス。
	 */
	public static class TargetMcuInfo implements Cloneable {
		private String				strFamilyName;
		private String				strGroupName;
		private String				strDeviceName;

		public TargetMcuInfo() {
			initialize();
		}

		public TargetMcuInfo(TargetMcuInfo targetMcu) {
			strFamilyName = targetMcu.getFamilyName();
			strGroupName = targetMcu.getGroupName();
			strDeviceName = targetMcu.getDeviceName();
		}

		@Override
		public TargetMcuInfo clone() {
			// The copy shares the immutable String values, so its setters replace fields only in
			// the copy.
			TargetMcuInfo cloned = null;
			try {
				cloned = (TargetMcuInfo)super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return cloned;
		}

		public void initialize() {
			strFamilyName		= ""; //$NON-NLS-1$
			strGroupName		= ""; //$NON-NLS-1$
			strDeviceName	= ""; //$NON-NLS-1$
		}

		public String getFamilyName() {
			return strFamilyName;
		}

		public String getGroupName() {
			return strGroupName;
		}

		public String getDeviceName() {
			return strDeviceName;
		}

		public void setFamilyName(String familyName) {
			strFamilyName = familyName;
		}

		public void setGroupName(String groupName) {
			strGroupName = groupName;
		}

		public void setDeviceName(String deviceName) {
			strDeviceName = deviceName;
		}

		/**
		 * Empty only when all three names are empty strings; a group name alone makes it
		 * non-empty.
		 */
		public boolean isEmpty() {
			if (!strDeviceName.isEmpty()) {
				return false;
			} else if (!strGroupName.isEmpty()) {
				return false;
			} else if (!strFamilyName.isEmpty()) {
				return false;
			}
			return true;
		}

		/**
		 * 各パラメータ(String型メンバ変数)の比較した一致不一致の判定
		 */
		 @Override
		public boolean equals(Object o) {
			// Two infos are equal only when device, group and family names all match exactly, case
			// included; the first mismatch returns false.
			if (null != o  && o instanceof TargetMcuInfo) {
				TargetMcuInfo mcuInfo = (TargetMcuInfo)o;
				if (!strDeviceName.equals(mcuInfo.getDeviceName())  ){
					return false;
				} else if (!strGroupName.equals(mcuInfo.getGroupName()) ){
					return false;
				} else if (!strFamilyName.equals(mcuInfo.getFamilyName()) ){
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
		
        @Override
        public int hashCode() {
            // Sum of the three string hashes, so infos equal by equals always hash alike.
            return strFamilyName.hashCode() + strGroupName.hashCode() + strDeviceName.hashCode();
        }

	}

	/**
	 * コンストラクタ
	 */
	public TargetMcuManager() {
		//ターゲットマイコン変更監視用のリソースリスナーの登録
		SelectedResourceManager.getInstance().addResourceListener(new IResourceSelectionListener() {

			// Only records the new selection and relays it; the cached MCU is not recomputed here,
			// and the version argument is not used.
			@Override
			public void resourceSelectionChanged(IResource selected, String version) {
				//イベント受信
				resSelectedResource = selected;

				Object listeners[] = targetMcuListenerList.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					ITargetMcuListener listener = (ITargetMcuListener)listeners[i];
					listener.resourceSelectionChanged(resSelectedResource);
				}
			}
		});
	}

	/**
	 * ターゲットマイコン変更リスナーの追加
	 * 
	 * @param listener	通知先クラスのポインタ
	 */
	public void addTargetMcuListener(ITargetMcuListener listener) {
		this.targetMcuListenerList.add(listener);
	}

	/**
	 * ターゲットマイコン変更リスナーの削除
	 * 
	 * @param listener	通知先クラスのポインタ
	 */
	public void removeTargetMcuListener(ITargetMcuListener listener) {
		this.targetMcuListenerList.remove(listener);
	}

	/**
	 * 選択中のリソースからターゲットマイコン情報を取得し、変更されていればリスナーに通知する
	 * 
	 * @return ターゲットマイコン情報のコピー
	 */
	public TargetMcuInfo getTargetMcuInfo() {
		TargetMcuInfo mcuInfo = new TargetMcuInfo();
		//手順①：リソースが選択されていない場合の判定
		if(null == resSelectedResource) {
			mcuInfo.initialize();
		} else {
			String strGetFamilyName		= ""; //$NON-NLS-1$
			String strGetGroupName		= ""; //$NON-NLS-1$
			String strGetDeviceName	= ""; //$NON-NLS-1$
			// A failure in any getter is logged and names read before it are kept; for example, if
			// getMcuGroup throws, family is set but group and device stay empty, so step 2 yields
			// an empty info.
			try {
				strGetFamilyName		= this.getMcuFamily(resSelectedResource);
				strGetGroupName		= this.getMcuGroup(resSelectedResource);
				strGetDeviceName	= this.getMcuDevice(resSelectedResource);
			} catch (Exception e) {
				Activator.logException(e);
			}

			//手順②：ファミリー名とデバイス名の両方が取れているかの判定
			if (strGetFamilyName.isEmpty() || strGetDeviceName.isEmpty()) {
				//どちらかが取得できない場合は、空のtargetMcuInfoを設定する
				mcuInfo.initialize();
			} else {
				// Group is stored even when empty; only family and device decide whether a target
				// exists.
				mcuInfo.setFamilyName(strGetFamilyName);
				mcuInfo.setGroupName(strGetGroupName);
				mcuInfo.setDeviceName(strGetDeviceName);
			}
		}
		// Listeners are told only on a real change, judged by equals; the new object replaces the
		// cache and is what listeners receive.
		if (!targetMcuInfo.equals(mcuInfo)) {
			targetMcuInfo = mcuInfo;
			Object listeners[] = targetMcuListenerList.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				ITargetMcuListener listener = (ITargetMcuListener)listeners[i];
				listener.targetMcuChanged(targetMcuInfo);
			}
		}
		// Callers get a copy, so editing it cannot alter the cached value used for the next
		// comparison.
		return targetMcuInfo.clone();
	}

	/**
	 * 環境からデバイス名を取得する（隠匿記号以降は削除）
	 * 
	 * @param res	選択されたリソース
	 * @return デバイス名
	 * @throws SBCoreException 処理中の異常発生
	 */
	protected String getMcuDevice(IResource res) throws SBCoreException {
		// Returns an empty string for a null resource or a null device name; any exception from
		// DeviceNameUtils is rethrown as an SBCoreException of type CANT_GET_TARGET_MCU.
		String	string = ""; //$NON-NLS-1$

		if (res != null) {
			try {
				string = DeviceNameUtils.getResourceDevice(res, true,true);
				if (null == string) {
					string = ""; //$NON-NLS-1$
				} else { //文字列が正常に取れたら隠匿記号の削除処理を行う。
					string = this.removeIncognitoCharacters(string);
				}
			} catch (Exception e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_TARGET_MCU, e);
			}
		}

		return string;
	}

	/**
	 * 環境からグループ名を取得する（隠蔽文字記号なし）
	 * 
	 * @param res	選択されたリソース
	 * @return グループ名
	 * @throws SBCoreException 処理中の異常発生
	 */
	protected String getMcuGroup(IResource res) throws SBCoreException {
		// Same contract as getMcuDevice, but the group name comes from SelectedResourceManager and
		// is returned untrimmed.
		String	string = ""; //$NON-NLS-1$

		if (res != null) {
			try {
				string = SelectedResourceManager.getInstance().getResourceDeviceGroup(res);
				if (null == string) {
					string = ""; //$NON-NLS-1$
				}
			} catch (Exception e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_TARGET_MCU, e);
			}
		}

		return string;
	}

	/**
	 * 環境からファミリー名を取得する（隠蔽文字記号なし）
	 * 
	 * @param res	選択されたリソース
	 * @return ファミリー名
	 * @throws SBCoreException 処理中の異常発生
	 */
	protected String getMcuFamily(IResource res) throws SBCoreException {
		// Family counterpart of getMcuGroup: null becomes an empty string and any failure is
		// wrapped in a CANT_GET_TARGET_MCU SBCoreException.
		String	string = ""; //$NON-NLS-1$

		if (res != null) {
			try {
				string = SelectedResourceManager.getInstance().getResourceDeviceFamily(res);
				if (null == string) {
					string = ""; //$NON-NLS-1$
				}
			} catch (Exception e) {
				throw SBCoreExceptionManager.createSBCoreException(SBCoreException.SBCoreExceptionType.CANT_GET_TARGET_MCU, e);
			}
		}

		return string;
	}
	/**
	 * 文字列から不要文字を削除する
	 * @param fullDeviceName 文字列
	 * @return 不要文字を削除した文字列
	 */
	private String removeIncognitoCharacters(String fullDeviceName) {
		// Cuts at the first lowercase x, then at the first underscore in what remains; for example
		// AB12x3_4 becomes AB12, and AB_12x becomes AB_12 and then AB. Matching is case-sensitive,
		// so an uppercase X is kept.
		String deviceName = fullDeviceName;
		//隠匿記号が含まれていた場合削除。
		if (deviceName.contains(INCOGNITO_CHARACTER_X)) {
			deviceName = deviceName.substring(0, deviceName.indexOf(INCOGNITO_CHARACTER_X));
		}
		if (deviceName.contains(INCOGNITO_CHARACTER_UNDERSCORE)) {
			deviceName = deviceName.substring(0, deviceName.indexOf(INCOGNITO_CHARACTER_UNDERSCORE));
		}
		return deviceName;
	 }
}
