/*
 * Restores pin settings from an imported map of pin names to macro lists into a map of
 * configuration IDs to selected combo items. load turns each pin name into a component ID and
 * picks the combo items whose register values all appear among that pin's macros. It then chooses
 * a GPIO or peripheral mode for the pin. After all pins, loadOperationModes takes the peripheral
 * connection settings gathered so far and adds the first alternative combo item of each connection
 * set that best covers them. Every entry written is keyed by configuration ID through addSetting,
 * so later writes replace earlier ones, and pins that cannot be restored collect in failureList
 * for getFailureList.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RegisterSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComponents;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigSetting;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

/**
 * クラス名　：設定ロード補助クラス<br>
 * 【処理概略】<br>
 *  ・端子選択モード設定補助処理<br>
 *  ・設定復元ロック処理<br>
 *  ・失敗情報管理処理<br>
 *  ・モード最適化処理<br>
 *  ・内部データモデル反映処理<br>
 *  ・コンポーネントID取得処理<br>
 */
public class PinDataLoadingSupport {
	/**
	 * Checked before PORT_NAME_PREFIX in getComponentId, because every name with this prefix also
	 * starts with that one.
	 */
	private static final String GPIO_PORT_NAME_PREFIX = "BSP_IO_PORT";		//GPIOのポート名に共通するプレフィックス
	private static final String PORT_NAME_PREFIX = "BSP_IO_";				//ポート名に共通するプレフィックス

	/**
	 * Joined with port and pin numbers in getPortComponentId, giving IDs such as "p1_5".
	 */
	private static final String PORT_COMPONENT_PREFIX = "p";	 			//コンポーネントIDに共通するプレフィックス
	/**
	 * Appended to a component ID to build the key isAssignedPeripheralMode checks.
	 */
	private static final String GPIO_MODE = ".gpio_mode";					//".gpio_mode"定数
	/**
	 * Suffix of the first, empty choice in a two-item pin configuration handled by
	 * loadSettingOtherPins.
	 */
	private static final String NONE = ".none";								//".none"定数
	/**
	 * With OPTIONAL, the ID suffix of a child connection set whose direct references
	 * getRefList(set, type) collects.
	 */
	private static final String LOCKED = ".locked";							//".locked"定数
	private static final String OPTIONAL = ".optional";						//".optional"定数
	/**
	 * Substring that lets a connection set win in findBestMatch when it leaves direct references
	 * uncovered.
	 */
	private static final String CUSTOM = ".custom.";						//".custom."定数
	private static final String UNDERSCORE = "_";							//"_"定数
	/**
	 * Written as a regular expression because it is passed to String.split, where an unescaped dot
	 * would match any character.
	 */
	private static final String DOT = "\\.";								//"."定数

	/**
	 * Number of ancestor levels isOtherPin climbs before it gives up.
	 */
	private static final int SEARCH_LIMIT = 10;								//再帰処理回数

	/**
	 * Holds the imported pin names (keys of the imported map), not component IDs; it is never
	 * cleared, so it grows over repeated load calls.
	 */
	private Set<String> failureList = new HashSet<>();						//失敗記違情報
	/**
	 * Source of the component, combo item and connection set maps, and of the special-character
	 * map used by getOtherComponentId.
	 */
	private ModelWrapper modelWrapper;										//コントローラーへのインタフェース
	/**
	 * Read once in the constructor and used for all component ID lookups and name searches.
	 */
	private Map<String, PeripheralComponent> componentMap;					//内部データモデルから取得した中間データモデルのComponentMap

	/**
	 * コンストラクタ
	 * @param modelWrapper	コントローラーへのインタフェース
	 */
	public PinDataLoadingSupport(ModelWrapper modelWrapper) {
		this.modelWrapper = modelWrapper;

		componentMap = modelWrapper.getFuncModelInfo().getComponentMap();
	}

	/**
	 * 端子設定復元処理
	 * @param importedMap	設定復元用のマップ
	 * @param settingMap	反映後の設定情報マップ
	 */
	public void load(Map<String, List<String>> importedMap, Map<String, ConfigSetting> settingMap) {
		//設定書き込み処理
		for(Map.Entry<String, List<String>> entry : importedMap.entrySet()) {
			//IDを取得
			String componentId = getComponentId(entry.getKey());
			// Unknown prefixes, names that fail to parse and ports with no matching component all
			// arrive here as null; the empty ID getOtherComponentId returns passes this check and
			// is handled by the component lookup below.
			if(componentId == null) {
				PinConfiguratorUtil.log("Unable to restore settings of port: " + entry.getKey());

				failureList.add(entry.getKey());
				continue;
			}

			//ローカル変数macrosにentryのvalueを代入
			List<String> macros = entry.getValue();
			try {
				//ローカル変数componentにcomponentIdを用いて自身のcomponentMapから指定したIDのComponentを取得し、代入する
				PeripheralComponent component = componentMap.get(componentId);
				
				// Macro settings are merged before loadModeForPin runs, because it reads the
				// component's own setting from settingMap. If loadModeForPin throws, what was
				// already merged stays; if loadAllSettingsUsingMacros throws, nothing of this
				// entry is merged, since it gathers into its own map.
				if(component != null) {
					//マクロ値を用いて設定を反映
					settingMap.putAll(loadAllSettingsUsingMacros(macros, component));
					//各端子の端子選択モードを反映
					loadModeForPin(component, settingMap);
				}
				else {
					// Throwing here lets the catch below log the message and record the pin name,
					// as for the other load errors.
					throw new PinDataLoadingException("Could not find component with id " + componentId);
				}
			}
			catch(PinDataLoadingException e) {
				PinConfiguratorUtil.log(e.getMessage());

				failureList.add(entry.getKey());
			}
		}
		// Runs once over the settings of all pins; any failure is only logged, so load never fails
		// as a whole and changes made to settingMap before the failure remain.
		try {
			//端子選択設定を最適化
			loadOperationModes(settingMap);
		}
		catch(Exception e) {
			PinConfiguratorUtil.logException(e);
		}
	}

	/**
	 * 設定に失敗した端子一覧の取得処理
	 * @return	設定に失敗した端子一覧
	 */
	public Set<String> getFailureList() {
		// A copy, so callers cannot change the internal set.
		return new HashSet<>(failureList);
	}

	/*
	 * 設定中全マクロを用いて共通機能設定と端子設定を反映させる
	 * @param macros	復元したマクロの1つ
	 * @param component	現在のコンポーネント
	 * @return	HashMap<String, ConfigSetting>	反映後の設定情報マップ
	 */
	private HashMap<String, ConfigSetting> loadAllSettingsUsingMacros(List<String> macros, PeripheralComponent component)
			throws PinDataLoadingException {
		// Insertion order is kept; component-level configurations are written first, so a pin
		// setting with the same configuration ID overwrites one of them.
		HashMap<String, ConfigSetting> settingMap = new LinkedHashMap<>();

		//共通設定の反映
		loadConfigSettings(macros, component.getConfigMap(), settingMap);
		//端子設定の反映
		loadPinSettings(macros, component, settingMap);

		return settingMap;
	}

	/*
	 * 復元設定の各値の分析処理
	 * @param macros	復元したマクロの1つ
	 * @param configSet	設定情報マップ
	 * @param settingMap	反映後の設定情報マップ
	 */
	private void loadConfigSettings(List<String> macros, Map<String, FuncConfiguration> configSet,
			HashMap<String, ConfigSetting> settingMap) {
		// Each component-level configuration contributes at most one combo item: the first whose
		// register values all appear in macros.
		for(FuncConfiguration configuration : configSet.values()) {
			loadSelectedSettingsInConfiguration(macros, configuration, settingMap);
		}
	}

	/*
	 * 端子のマクロ値解析処理
	 * @param macros	復元したマクロの1つ
	 * @param component	現在のコンポーネント
	 * @param settingMap	反映後の設定情報マップ
	 */
	private void loadPinSettings(List<String> macros, PeripheralComponent component,
			HashMap<String, ConfigSetting> settingMap) throws PinDataLoadingException {
		boolean foundSetting = false;

		for(FuncPin pin : component.getPinMap().values()) {
			for(FuncConfiguration configuration : pin.getConfMap().values()) {
				//マクロ値を解析
				foundSetting = loadSelectedSettingsInConfiguration(macros, configuration, settingMap);

				// Stops at the first pin configuration that matches, so at most one pin setting
				// comes from the macros; loadSettingOtherPins runs only when no pin configuration
				// matched.
				if(foundSetting) {
					return;
				}
			}
		}
		//上記以外の端子設定項目の反映
		loadSettingOtherPins(component, settingMap);
	}

	/*
	 * マクロ値の解析処理
	 * @param macros	復元したマクロの1つ
	 * @param configuration	現在の共通機能
	 * @param settingMap	反映後の設定情報マップ
	 * @return boolean	マクロ値が存在するかどうか
	 */
	private boolean loadSelectedSettingsInConfiguration(List<String> macros, FuncConfiguration configuration,
			HashMap<String, ConfigSetting> settingMap) {
		// The iteration order of the combo item map decides which item wins when several match the
		// same macros.
		for(FuncComboItem comboItem : configuration.getComboItemMap().values()) {
			// Items without register settings never match; see isSelectedSetting.
			if(isSelectedSetting(macros, comboItem.getRegisterSetting())) {
				//本当に存在するマクロ値を設定マップに格納
				addSetting(comboItem , settingMap);
				return true;
			}
		}
		return false;
	}

	/*
	 * 各端子の端子選択モードを反映する (ポート、GPIO、プリフェラル)
	 * @param component	現在のコンポーネント
	 * @param settingMap	反映後の設定情報マップ
	 */
	private void loadModeForPin(PeripheralComponent component, Map<String, ConfigSetting> settingMap) 
			throws PinDataLoadingException {
		String componentId = component.getId();

		//指定IDがsettingMapに含まれていない場合、この処理を終える
		if(!settingMap.containsKey(componentId)) {
			return;
		}

		ConfigSetting comboItemSetting = settingMap.get(componentId);
		
		String comboItemId = comboItemSetting.getComboItem().getId();

		// GPIO is chosen only for a PORT component with no GENERIC "<id>.gpio_mode" setting, a
		// combo item whose type is not null, and no "otherpins" ancestor within SEARCH_LIMIT
		// levels; every other case goes to loadPeripheral.
		try {
			//対象端子がポートで、プリフェラルモードが割り当てられておらず、その他端子でもない場合
			if(isPortPin(component) && !isAssignedPeripheralMode(settingMap, componentId)
					&& !isOtherPin(component.getParent(), SEARCH_LIMIT)){
				loadGPIO(comboItemId, settingMap);
			}
			//上記以外
			else {
				loadPeripheral(comboItemId, settingMap);
			}
		}
		catch(Exception e){
			// Any runtime error, for instance from loadGPIO reading the alternative list of a
			// connection set, is wrapped so load records the pin as failed.
			throw new PinDataLoadingException("Could not load " + comboItemId, e);
		}
	}

	/*
	 * ポートの端子か判定する
	 * @param component	現在のコンポーネント
	 * @return boolean	ポートの端子かどうかを表すbool値
	 */
	private boolean isPortPin(PeripheralComponent component) {
		return component.getType().equals(EnumComponentType.PORT);
	}

	/*
	 * その他端子の設定をコンテナの設定反映
	 * @param component	その他端子のコンポーネント
	 * @param settingMap	設定情報マップ
	 */
	private void loadSettingOtherPins(PeripheralComponent component, HashMap<String, ConfigSetting> settingMap)
			throws PinDataLoadingException {
		Collection<FuncPin> funcPins = component.getPinMap().values();
		for(FuncPin funcPin : funcPins) {
			Map<String, FuncConfiguration> confMap = funcPin.getConfMap();
			for(FuncConfiguration configuration : confMap.values()) {
				//その他端子の設定項目を取得
				List<FuncComboItem> funcComboItems = new ArrayList<>(configuration.getComboItemMap().values());

				// The pin's combo items are read by position, in the order the combo item map
				// yields them. Every configuration of every pin must have exactly two items with
				// the first ending in ".none"; items "x.none" and "x.on" store "x.on". Any other
				// shape throws, and load then drops all settings gathered for this component.
				if(funcComboItems.size() == 2 && funcComboItems.get(0).getId().endsWith(NONE)){
					//".none"以外の値を設定情報Mapに追加
					addSetting(funcComboItems.get(1), settingMap);
				}
				else {
					throw new PinDataLoadingException("Could not load pin setting for pin name: "
							+ component.getId());
				}
			}
		}
	}

	/*
	 * プリフェラルモードの復元設定処理
	 * @param comboItemId	共通設定のコンボ項目ID
	 * @param settingMap	設定情報マップ
	 */
	private void loadPeripheral(String comboItemId, Map<String, ConfigSetting> settingMap) {
		// Reverse lookup: every combo item in the model that is bound to comboItemId is stored,
		// and when several share a configuration ID the last one found replaces the others.
		Map<String, FuncComboItem> comboItemMap = modelWrapper.getFuncModelInfo().getComboItemMap();
		for(FuncComboItem funcComboItem : comboItemMap.values()) {
			Set<FuncComboItem> funSet = funcComboItem.getBindedComboItems();
			for(FuncComboItem item : funSet) {
				if(item.getId().equals(comboItemId)) {
					//設定情報マップに追加
					addSetting(funcComboItem, settingMap);
				}
			}
		}
	}

	/*
	 * プリフェラルモード設定の最適化処理
	 * @param settingMap	設定情報マップ
	 */
	private void loadOperationModes(Map<String, ConfigSetting> settingMap){
		// Collects only connection settings whose pin function is a peripheral; these are the
		// settings to be covered by whole connection sets.
		List<ConfigSetting> configList = new ArrayList<>();

		for(ConfigSetting configSetting : settingMap.values()) {
			//Configurationを取得
			FuncConfiguration funcConfiguration = configSetting.getConfiguration();
			//設定項目の種別が接続情報、端子機能の種別が周辺機能の場合
			if(EnumConfigurationType.CONNECTION.equals(funcConfiguration.getConfigurationType())
					&& EnumComponentType.PERIPHERAL.equals(funcConfiguration.getPinFunction().getType())) {
				//設定項目をリストに追加
				configList.add(configSetting);
			}
		}

		if(configList.isEmpty()) {
			return;
		}
		//接続情報のマップを取得
		Map<String, FuncConnectionSet> connectionSetMap = modelWrapper.getFuncModelInfo().getConnectionSetMap();
		//最終接続情報マップの宣言
		Map<String, FuncConnectionSet> modeMap = new HashMap<>();

		for(FuncConnectionSet funcConnectionSet : connectionSetMap.values()) {
			// loadOperationMode removes covered settings from configList, so scanning stops once
			// every setting is covered.
			if(configList.isEmpty()) {
				break;
			}
			//各々の接続情報から最適化を行う
			loadOperationMode(connectionSetMap, funcConnectionSet, configList, modeMap);
		}
		//圧縮後のプリフェラルモードを設定情報マップに追加
		addPeripheral(modeMap, settingMap);
	}

	/*
	 * 単一プリフェラルの圧縮処理
	 * @param connectionSetMap	接続情報マップ
	 * @param funcConnectionSet	単一の接続セット
	 * @param configList 	マクロ値リスト
	 * @param modeMap 	最終接続情報マップ
	 */
	private void loadOperationMode(Map<String, FuncConnectionSet> connectionSetMap,
			FuncConnectionSet funcConnectionSet, List<ConfigSetting> configList,
			Map<String, FuncConnectionSet> modeMap) {
		//使用不可改変可オプションにより追加される接続情報から設定可能項目を取得
		List<String> refList = getConfigurableRefList(funcConnectionSet);
		//そのほかの固定設定項目オプションにより追加される接続情報から使用不可項目を取得
		refList.addAll(getLockedRefList(funcConnectionSet));
		//共通設定のリストを作成
		List<String> configIdList = new ArrayList<>();
		//リストを繰り返し、共通設定のIDを設定選択リストに入れる
		configList.forEach(config -> configIdList.add(config.getConfiguration().getId()));
		//端子選択リストを作成
		List<String> comboItemIdList = new ArrayList<>();
		//リストを繰り返し、共通設定の値を端子選択リストに入れる
		configList.forEach(config -> comboItemIdList.add(config.getComboItem().getId()));

		// The two ID lists are snapshots taken before this loop, so settings removed from
		// configList during the loop still count in the contains test for later references.
		// refList lists configurable references before locked ones, and a reference that appears
		// in both is tried twice.
		for(String reference : refList) {
			//設定選択リストまたは端子選択リストにreferenceが存在する場合、
			if(configIdList.contains(reference) || comboItemIdList.contains(reference)){
				//最適化処理を行う
				loadBestMatchPeripheralMode(connectionSetMap, configList, funcConnectionSet, modeMap,
						reference, false);
			}
		}
	}

	/*
	 * 2つの種別はすべてComponentに属しているかどうかを判定する
	 * @param connectionId	一方の種別ID
	 * @param targetId	他方の種別ID
	 */
	private boolean isTheSameComponent(String connectionId, String targetId) {
		// Only the text before the first dot is compared: "sci0.async" and "sci0.custom.x" both
		// give "sci0" and match. An empty connection ID never matches.
		if(connectionId.isEmpty()) {
			return false;
		}
		String componentName = connectionId.split(DOT)[0];
		String targetComponentName = targetId.split(DOT)[0];

		return targetComponentName.equals(componentName);
	}

	/*
	 * 圧縮後の設定情報から周辺機能の設定情報を取得する
	 * @param modeMap	圧縮後の設定情報
	 * @param settingMap	設定情報マップ
	 */
	private void addPeripheral(Map<String, FuncConnectionSet> modeMap, Map<String, ConfigSetting> settingMap) {
		for(Map.Entry<String, FuncConnectionSet> mode : modeMap.entrySet()) {
			List<FuncComboItem> targetFunComboList = modelWrapper.getFuncModelInfo()
					.getConnectionSetToAltUsingMap().get(mode.getKey());
			// A mode with no alternative combo items adds nothing; otherwise its first item is
			// stored, replacing any setting of that configuration.
			if(targetFunComboList == null || targetFunComboList.isEmpty()) {
				continue;
			}
			//圧縮後のプリフェラルモードを設定情報マップに追加
			addSetting(targetFunComboList.get(0), settingMap);
		}
	}

	/*
	 * 最適化処理
	 * @param connectionSetMap	接続情報マップ
	 * @param configList 	マクロ値リスト
	 * @param funcConnectionSet	単一の接続セット
	 * @param modeMap 	最終接続情報マップ
	 * @param reference	キーワード
	 * @param isBestMatch	最適な接続情報による再処理かどうか
	 */
	private void loadBestMatchPeripheralMode(Map<String, FuncConnectionSet> connectionSetMap, List<ConfigSetting> configList,
			FuncConnectionSet funcConnectionSet, Map<String, FuncConnectionSet> modeMap,
			String reference, boolean isBestMatch) {
		//設定情報リストの初期化				
		List<String> comboItemIdList = new ArrayList<>();
		//設定情報リストを取得
		configList.forEach(config1 -> comboItemIdList.add(config1.getComboItem().getId()));
		//使用不可項目のリストを作成
		List<String> lockedRefList = getLockedRefList(funcConnectionSet);
		//使用不可改変可能項目のリストを作成
		List<String> refList = getConfigurableRefList(funcConnectionSet);

		//使用不可でない項目と使用不可改変可能ではない項目が含まれていないかどうかを判断
		if(!comboItemIdList.containsAll(lockedRefList) && !refList.contains(reference)) {
			// Reached only when some locked reference is not among the selected combo items and
			// reference is not configurable for this set; if either test passes, the set is
			// processed.
			return;
		}
		//共通設定リストの作成
		List<String> configIdList = new ArrayList<>();
		//変数を繰り返して設定リストを取得
		configList.forEach(config1 -> configIdList.add(config1.getConfiguration().getId()));
		//共通設定リストの初期化
		List<String> newList = new ArrayList<>();

		//変数を繰り返して、使用不可改変可能ではない設定を共通設定リストに追加
		for(String config : configIdList) {
			// newList keeps, in configList order, the configured configuration IDs that this set
			// can configure.
			if(refList.contains(config)) {
				newList.add(config);
			}
		}
		//共通設定リストが空になり、ロック状態リストが空の場合
		if(newList.isEmpty() && lockedRefList.isEmpty()) {
			// A set that covers none of the settings and locks nothing is not recorded.
			return;
		}

		if(!isBestMatch) {
			//設定異常カウントを移動し、共通設定リストを差し換える。最初のカウントは0にして、
			//現在のプリフェラルモードが自身の条件に満たすかどうかを判定する。下記の条件を満たす場合、
			//最後のチェックをisBestMatchで行う。
			int missMatchCounter = refList.size() - newList.size();
			// Counts configurable references left uncovered: 3 direct plus 1 optional reference
			// with 2 covered gives 4 - 2 = 2, which starts a search among sets whose keys share
			// this set's first ID segment.
			if(missMatchCounter > 0) {
				//現在のコンポーネントの接続情報を取得
				List<FuncConnectionSet> connectionList = new ArrayList<>();
				//接続情報のマップにある接続情報の最適化をおこなう
				connectionSetMap.keySet().forEach(key -> {
					// The map keys are compared, not the IDs held by the stored sets.
					if(isTheSameComponent(key, funcConnectionSet.getId())) {
						connectionList.add(connectionSetMap.get(key));
					}
				});

				//最適な接続情報を一つ探す
				FuncConnectionSet bestMatchConnection = findBestMatch(connectionList, configList, reference);

				//最適な接続情報が見つかった場合、それを用いて周辺機能の最適化を再度行う。
				//この場合、無限ループを避けるために、isBestMatchパラメータはtrueに設定される
				if(bestMatchConnection != null) {
					// The recursive call passes true, which skips this search, so recursion is one
					// level deep; the better set then does the removal and recording below in
					// place of this one.
					loadBestMatchPeripheralMode(connectionSetMap, configList, bestMatchConnection,
							modeMap, reference, true);
					return;
				}
			}
		}

		//絶対にマッチしないパラメータ (設定情報) をすべて消去する
		removeLoop:
		for(Iterator<ConfigSetting> iterator = configList.iterator(); iterator.hasNext();) {
			// A setting is removed when this set covers its configuration (newList) or its combo
			// item is one of this set's locked references.
			ConfigSetting config = iterator.next();

			for(String string : newList) {
				if(config.getConfiguration().getId().equals(string)) {
					iterator.remove();
					// Skipping to the next setting avoids a second remove on the same element,
					// which Iterator.remove would reject.
					continue removeLoop;
				}
			}

			for(String string : lockedRefList) {
				if(config.getComboItem().getId().equals(string)) {
					iterator.remove();
					break;
				}
			}
		}

		//既に蓄積されたプリフェラルモードを比較して、それよりもロックの項目が少ないの場合
		//旧プリフェラルモードを消去し、新しいモードで置き換える
		for(Map.Entry<String, FuncConnectionSet> entry : modeMap.entrySet()) {
			//前回のプリフェラルモードでロックされていない使用不可改変可能項目のリストを作成
			List<String> newRefList = getConfigurableRefList(funcConnectionSet);
			// An earlier mode is replaced only when this set's configurable and locked references
			// each contain all of the old mode's, and reference is configurable but not locked in
			// the old mode.
			List<String> oldRefList = getConfigurableRefList(entry.getValue());
			//今回のプリフェラルモードでロックされている使用不可改変項目值のリストを作成
			List<String> newLockedRefList = getLockedRefList(funcConnectionSet);
			List<String> oldLockedRefList = getLockedRefList(entry.getValue());
			//前回にキーワードがあるが、現在にない場合
			if(newRefList.containsAll(oldRefList) && newLockedRefList.containsAll(oldLockedRefList)
					&& !oldLockedRefList.contains(reference) && oldRefList.contains(reference)) {
				//前回のプリフェラルモードを消す
				modeMap.remove(entry.getKey());
				// Stops after one removal, since iterating a HashMap's entry set further after
				// modeMap.remove would throw ConcurrentModificationException.
				break;
			}
		}

		//現在のプリフェラルモードが目的を達した場合、それを蓄積リストに追加
		if(funcConnectionSet.getParent() != null) {
			// A set with a parent is recorded under the parent's ID, so sibling sets share one key
			// and the last one wins; addPeripheral looks up alternatives by this key.
			modeMap.put(funcConnectionSet.getParent().getId(), funcConnectionSet.getParent());
		}
		else {
			modeMap.put(funcConnectionSet.getId(), funcConnectionSet);
		}
	}

	/*
	 * 最適なプリフェラルモードを見つける
	 * @param connectionList	接続情報リスト
	 * @param configList	マクロ値リスト
	 * @param reference	キーワード
	 * @return FuncConnectionSet	見つかったプリフェラルモード
	 */
	private FuncConnectionSet findBestMatch(List<FuncConnectionSet> connectionList, List<ConfigSetting> configList,
			String reference) {
		//最高サポートカウントの初期化
		int supportCounter = 0;
		//最小相違カウントの初期化
		int missMatchCounter = 0;
		//最適接続セットの初期化
		FuncConnectionSet bestMatchConnection = null;
		
		// A candidate must have all its locked references among the selected combo items and
		// reference among its configurable ones. Both counters start at 0, so a candidate
		// supporting nothing is chosen only with a negative mismatch or through the custom rule
		// below.
		for(FuncConnectionSet connection : connectionList) {
			//使用不可改変項目一覧を取得
			List<String> configurableRefList = getConfigurableRefList(connection);
			//端子選択項目一覧(configList)を取得
			List<String> comboItemIdList = new ArrayList<>();
			configList.forEach(config -> comboItemIdList.add(config.getComboItem().getId()));
			//この接続情報の使用不可項目を取得
			List<String> lockedRefList = getLockedRefList(connection);
			//この接続情報の使用不可項目一覧が端子選択項目一覧に含まれており、
			//かつこの接続情報の使用不可改変項目一覧に参照が含まれている場合、続行する。
			if(comboItemIdList.containsAll(lockedRefList) && configurableRefList.contains(reference)) {
				//相違カウントの計算。設定済み項目のうちこの接続情報で設定可能な項目を求める
				List<String> configIdList = new ArrayList<>();
				configList.forEach(config -> configIdList.add(config.getConfiguration().getId()));
				List<String> newList = new ArrayList<>(configIdList);
				// newList holds the configured configuration IDs this candidate can configure; the
				// mismatch below counts only its direct references, not the optional ones.
				newList.retainAll(configurableRefList);

				//最小相違カウントの初期化
				int newMissMatchCounter = 0;
				//この接続情報のリスト使用可項目をすべて実行するには、現在の値を設定する必要があり、
				//それは今最も最適下されている接続にエラーを起こすかどうかを計算する。
				//保存する必要があるパラメータの数はクリックした値の使用不可数を相殺する必要がある
				newMissMatchCounter = getRefList(connection).size() - newList.size();

				//もしこの接続情報とリストカスタムが設定されているなら、最適な項目とする
				if(newMissMatchCounter > 0 && connection.getId().contains(CUSTOM)) {
					// A ".custom." candidate with uncovered direct references replaces the current
					// choice without updating the counters, so a later candidate that beats those
					// counters can still replace it.
					bestMatchConnection = connection;
					continue;
				}

				//もしこの接続情報のリスト使用可項目が現在の結果より良い場合 (より多くの項目を提供する、
				//または提供数が同じ場合は相違カウントが少ない)、それを最適项目とする
				int newSupportCounter = countSupportItems(configurableRefList, configIdList);
				// Support equals newList's size, since both count configured IDs found in the
				// configurable list. Configurable [a.x, a.y, a.z], direct [a.x, a.y] and
				// configured [a.x, a.z, b.q] give support 2 and mismatch 2 - 2 = 0; a later set
				// with support 2 and mismatch -1 would replace it, while ties keep the earlier
				// set.
				if(newSupportCounter > supportCounter || (newSupportCounter == supportCounter
						&& newMissMatchCounter < missMatchCounter)) {
					supportCounter = newSupportCounter;
					missMatchCounter = newMissMatchCounter;
					bestMatchConnection = connection;
				}
			}
		}

		// Null when no candidate qualified; the caller then goes on with its own set.
		return bestMatchConnection;
	}

	/*
	 * 互換の項目の数を計算する
	 * @param refList	この項目で使用可能な項目のリスト
	 * @param configList	すべて設定済み項目のリスト
	 * @return int	互換項目の数
	 */
	private int countSupportItems(List<String> refList, List<String> configList) {
		int count = 0;

		// Each occurrence in configList is counted, so a repeated ID counts more than once.
		for(String config : configList) {
			if(refList.contains(config)) {
				count++;
			}
		}

		return count;
	}

	/*
	 * 設定可能ID一覧を取得する(使用可改変可項目 + 自由選択項目)
	 * @param funcConnectionSet	現在の接続セット
	 * @return List<String>	設定可能ID一覧
	 */
	private List<String> getConfigurableRefList(FuncConnectionSet funcConnectionSet){
		//端子選択リストの宣言
		List<String> refList = new ArrayList<>();
		//prefixをもつ値をリストに追加する
		refList.addAll(getRefList(funcConnectionSet));
		// A new list is built on each call, which matters because loadOperationMode appends locked
		// references to the result.
		refList.addAll(getRefList(funcConnectionSet, OPTIONAL));

		return refList;
	}

	/*
	 * ロック項目ID一覧の取得処理
	 * @param funcConnectionSet	現在の接続セット
	 * @return List<String>	使用不可ID一覧
	 */
	private List<String> getLockedRefList(FuncConnectionSet funcConnectionSet) {
		return getRefList(funcConnectionSet, LOCKED);
	}

	/*
	 * 接続セットの項目ID一覧の設定処理
	 * @param funcConnectionSet	現在の接続セット
	 * @return List<String>	一覧に追加された参照値ID
	 */
	private List<String> getRefList(FuncConnectionSet funcConnectionSet) {
		List<String> refList = new ArrayList<>();
		// Only top-level references are taken; child connection sets, including locked and
		// optional ones, are skipped.
		for(JAXBElement<?> element : funcConnectionSet.getAltRefOrConfigRefOrConnectionRef()) {
			if(element.getValue() instanceof Reference) {
				Reference reference = (Reference)element.getValue();

				//一覧に追加
				refList.add(reference.getRefId());
			}
		}

		return refList;
	}

	/*
	 * 接続セットの一部項目ID一覧を取得する処理
	 * @param funcConnectionSet	現在の接続セット
	 * @param type	".optional"あるいは".locked"定数
	 * @return List<String>	一覧に取得された参照値ID
	 */
	private List<String> getRefList(FuncConnectionSet funcConnectionSet, String type) {
		List<String> refList = new ArrayList<>();
		// Looks one level down: child sets whose ID ends with the suffix contribute their direct
		// references, and sets nested deeper are not searched.
		for(JAXBElement<?> element : funcConnectionSet.getAltRefOrConfigRefOrConnectionRef()) {
			//各々の要素の型を取得し、ConnectionSet型であれば判定を行う
			if(element.getValue() instanceof ConnectionSet) {
				ConnectionSet connectionSet = (ConnectionSet)element.getValue();

				//接続セットIDが接尾辞typeで終わる場合
				if(connectionSet.getId().endsWith(type)) {
					//すべてのリファレンスリストをリストに追加
					for(JAXBElement<?> subElement : connectionSet.getAltRefOrConfigRefOrConnectionRef()) {
						if(subElement.getValue() instanceof Reference) {
							Reference reference = (Reference)subElement.getValue();

							refList.add(reference.getRefId());
						}
					}
				}
			}
		}

		return refList;
	}

	/*
	 * プリフェラルモードが既に設定されている、もしくは設定が動き改変ではないかどうかを判定する
	 * @param settingMap	設定情報マップ
	 * @param componentId 	対象ID
	 * @return boolean	設定されているかどうか
	 */
	private boolean isAssignedPeripheralMode(Map<String, ConfigSetting> settingMap, String componentId) {
		// For component "p1_3" the key is "p1_3.gpio_mode". Because && binds tighter than ||, the
		// result is true when that key's configuration is GENERIC, or when the component's own
		// setting has a combo item whose type is null.
		String key = componentId + GPIO_MODE;
		//設定情報マップが、指定したIDが含まれており、かつその項目が自由選択いふもくの場合。または
		//設定情報マップに指定したIDが含まれており、かつComboItemのTypeがnullの場合

		return settingMap.containsKey(key)
				&& settingMap.get(key).getConfiguration().getConfigurationType().equals(EnumConfigurationType.GENERIC)
				|| settingMap.containsKey(componentId)
				&& settingMap.get(componentId).getComboItem().getType() == null;
	}

	/*
	 * GPIO端子の復元処理
	 * @param comboItemfid 	振り分けするComboItemのID
	 * @param settingMap 	設定情報マップ
	 */
	private void loadGPIO(String comboItemfid, Map<String, ConfigSetting> settingMap) {
		//ComboItemとanternativeメソッドのマップを取得
		Map<String, List<FuncComboItem>> connectionSetToAltUsingMap = modelWrapper.getFuncModelInfo().getConnectionSetToAltUsingMap();
		//接続情報マップを取得
		Map<String, FuncConnectionSet> connectionSetMap = modelWrapper.getFuncModelInfo().getConnectionSetMap();

		// Every connection set that directly references the combo item stores the first
		// alternative item of that set; with several matches, the last one written for a
		// configuration wins.
		for(FuncConnectionSet funcConnectionSet : connectionSetMap.values()) {
			//変数がRef型である場合、値を取得するし、ローカル変数referenceに代入する

			List<JAXBElement<?>> refList = funcConnectionSet.getAltRefOrConfigRefOrConnectionRef();
			for(JAXBElement<?> element : refList) {
				//取得したデータがreferenceのインスタンスである場合
				if(element.getValue() instanceof Reference) {
					Reference reference = (Reference)element.getValue();

					//参照から参照IDを読み込み、それがcomboItemのIDとマッチするなら
					if(reference.getRefId().equals(comboItemfid)) {
						// Expects a non-empty alternative list for this set's ID; otherwise this
						// line throws, and loadModeForPin wraps the error.
						FuncComboItem funcComboItem = connectionSetToAltUsingMap.get(funcConnectionSet.getId()).get(0);
						//設定情報リストに追加
						addSetting(funcComboItem, settingMap);
					}
				}
			}
		}
	}

	/*
	 * 設定中の項目をマップに入れる
	 * @param funcComboItem		対応する端子選択
	 * @param settingMap	端子設定情報
	 */
	private void addSetting(FuncComboItem funcComboItem, Map<String, ConfigSetting> settingMap) {
		FuncConfiguration funcConfiguration = funcComboItem.getConfiguration();

		// Keyed by configuration ID, so each configuration holds one selected item and a later
		// call overwrites an earlier one.
		settingMap.put(funcComboItem.getConfiguration().getId(), new ConfigSetting(funcConfiguration, funcComboItem));
	}

	/**
	 * 設定値の判定処理
	 * @param macros	復元ストリーム
	 * @param registerSettings	発見された設定値
	 * @return boolean	設定があるかどうか
	 */
	private boolean isSelectedSetting(List<String> macros, List<RegisterSetting> registerSettings) {
		// Without this check an empty list would match every macro list, since containsAll of an
		// empty list is true.
		if(registerSettings.isEmpty()) {
			return false;
		}

		List<String> settingValues = registerSettings.stream()
				.map(RegisterSetting::getValue)
				.collect(Collectors.toList());

		// Order and extra macros do not matter: values ["A", "B"] match macros ["B", "C", "A"].
		return macros.containsAll(settingValues);
	}

	/*
	 * 端子名からコンポーネントID取得処理
	 * @param pin	端子名
	 * @return String	コンポーネントID
	 */
	private String getComponentId(String pin) {
		try {
			// Split errors such as too few parts, or port and pin text that is not a number, are
			// caught below and give null. The GPIO prefix is tested first because such names also
			// start with the shorter prefix.
			String[] parts = pin.split(UNDERSCORE);

			//GPIOポート端子の処理を行う
			if(pin.startsWith(GPIO_PORT_NAME_PREFIX)) {
				return getPortComponentId(parts, 1);
			}
			//上記のようなプレフィックスをもつ端子名の処理を行う
			else if(pin.startsWith(PORT_NAME_PREFIX)) {
				return getOtherComponentId(pin);
			}
			else{
				return null;
			}
		}
		catch (Exception e) {
			//例外が発生した場合、コンポーネントIDとしてnullを返す
			return null;
		}
	}

	/*
	 * ポート端子のコンポーネントID取得
	 * @param parts	端子名
	 * @param type	コンポーネントID種別
	 * @return String	コンポーネントID
	 */
	private String getPortComponentId(String[] parts, int type) {
		String componentId = null;
		// For a name split as "BSP_IO_PORT_01_PIN_05", part 3 is "01" and part 5 is "05"; both are
		// parsed before the switch, so text that is not a number throws to getComponentId.
		String portNumber = parts[3];
		String pinNumber = parts[5];
		String hexPortNumber;

		int parsedIntPinNumber = Integer.parseInt(pinNumber);
		int parsedIntPortNumber = Integer.parseInt(portNumber);

		// Three spellings are tried in order: 1 gives "p1_5", 2 keeps the port text as "p01_5",
		// and 3 writes the port in hexadecimal followed by the raw pin text, "p105" (port 10 would
		// give "pa05").
		switch(type){
		case 1:
			componentId = PORT_COMPONENT_PREFIX + parsedIntPortNumber + UNDERSCORE + parsedIntPinNumber;
			break;

		case 2:
			componentId = PORT_COMPONENT_PREFIX + portNumber + UNDERSCORE + parsedIntPinNumber;
			break;

		case 3:
			hexPortNumber = Integer.toHexString(Integer.parseInt(portNumber));
			componentId = PORT_COMPONENT_PREFIX + hexPortNumber + pinNumber;
			break;

		default :
			break;
		}
		//現在のケースで判定したコンポーネントIDがlocalコンポーネンマップに含まれる場合、即座に返す
		if(componentId != null && componentMap.containsKey(componentId)) {
			return componentId;
		}
		//3回未満まで再帰的に呼び出し、コンポーネントがまだ見つかっていない場合、nullが返す
		else if(type < 3) {
			// Recursion ends once type 3 has been tried.
			return getPortComponentId(parts, type + 1);
		}
		return null;
	}


	/**
	 * 同種 (OtherPins) 端子の場合に真を返す
	 * @param parent 現在の親コンポーネント
	 * @param checkLimit 再帰呼び出し回数
	 * @return 同種端子かどうかの判定結果
	 */
	private boolean isOtherPin(FuncComponents parent, int checkLimit) {
		// The caller passes the component's parent, so the component's own ID is never compared; a
		// null parent or a spent limit means not an other pin.
		if(parent == null || checkLimit <= 0) {
			return false;
		}
		
        if ("otherpins".equals(parent.getId())) {
            return true;
        }

        checkLimit--;

        return isOtherPin(parent.getParent(), checkLimit);
	}

	/*
	 * その他端子のコンポーネントID取得
	 * @param pin 対象端子名　例：BSP_IO_SDCARD
	 * @return String コンポーネントID
	 */
	private String getOtherComponentId(String pin) {
		// replace removes every occurrence of the prefix, not only the leading one;
		// "BSP_IO_SDCARD" becomes "SDCARD".
		String componentName = pin.replace(PORT_NAME_PREFIX, "");
		PeripheralComponent tempComponent;

		// The first pass looks for a component whose name equals the stripped name exactly.
		for(Iterator<PeripheralComponent> iterator = componentMap.values().iterator(); iterator.hasNext();) {
			tempComponent = iterator.next();

			//コンポーネントの名前と解析された名前が合致すればコンポーネントIDを返す
			if(tempComponent.getName().equals(componentName)) {
				return tempComponent.getId();
			}
		}

		//置き換えられた文字のMapを取得する
		Map<String, String> charReplaceMap = modelWrapper.getPinAllocator().getModelInfo().getSpecialCharReplaceMap();
		// Reverses the special-character map: each value found in the name is replaced by its key,
		// in the map's iteration order, and the name search is then repeated.
		for(Map.Entry<String, String> entry : charReplaceMap.entrySet()) {
			componentName = componentName.replace(entry.getValue(), entry.getKey());
		}

		for(Iterator<PeripheralComponent> iterator = componentMap.values().iterator(); iterator.hasNext();) {
			tempComponent = iterator.next();

			//コンポーネント名が解析されたなまえと合致すればコンポーネントIDを返す
			if(tempComponent.getName().equals(componentName)) {
				return tempComponent.getId();
			}
		}

		// An unknown name gives an empty ID rather than null, so load treats it as a failed
		// component lookup, not as an unresolved name.
		return "";
	}
}
