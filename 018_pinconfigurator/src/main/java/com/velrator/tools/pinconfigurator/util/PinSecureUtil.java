/*
 * Answers security and lock questions about pin functions, ports and their settings: whether an
 * item is secured or locked, and whether a secured port's selections still match what its secure
 * setting expects. Each query adapts the PinConfigurator instance for the given allocator or model
 * info to ISecurePinSupport and checks ids against its secured sets, its secure pin settings map,
 * whose values are combo item ids, and its dependent generic settings, a map from secure item id
 * to a map of configuration id to expected item id. Items binded to an item are checked alongside
 * it, so a selection connected to a secured function is treated as secured too. The project-level
 * methods combine the project's secure flag with the solution reference and solution config modes
 * to decide whether a secured setting belongs to the current project.
 */
package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelSettingUtil;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;

/**
 * This util class provides utility functions to get the secure settings
 *
 */
@SuppressWarnings("all")
public class PinSecureUtil {

	/**
	 * Return codes of both isLockedOrSecured overloads; the secure test runs first, so a secured
	 * item reports SECURE_NOT_LOCKED even when its pin is also locked.
	 */
	public static final int NOT_LOCKED = 0;
	public static final int SECURE_NOT_LOCKED = 1;
	public static final int NORMAL_LOCKED = 2;

	/**
	 * Private constructor because the class only has static members.
	 */
	private PinSecureUtil() {
		// keep as no-impl
	}

	/**
	 * Determine whether the Generic comboItem is under secure project setting or not.
	 *
	 *
	 * @param ownComboItem
	 * @param modelSetting
	 * @return
	 */
	public static boolean isSecuredGenericSetting(FuncComboItem ownComboItem, PeripheralComponent portComponent,
			PinfuncModelSetting modelSetting) {

		// Only GENERIC configurations can be covered by dependent generic settings, so any other
		// type returns false before the secure support is consulted.
		if (ownComboItem.getConfiguration().getConfigurationType() != EnumConfigurationType.GENERIC) {
			return false;
		}

		// The allocator is fetched only to look up the same PinConfigurator again for the adapt
		// call below.
		PinAllocator allocator = PinConfigurator.getInstance(modelSetting.getFuncModelInfo()).getAllocator();

		// Null when the port is not a secured port, and the lookup below then uses a null key.
		String secureComboId = getSecureItemSetting(portComponent.getId(), modelSetting);

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);
		Map<String, Map<String, String>> genericSettingMaps = secureSupport.getDependentGenericSettings();

		Map<String, String> genericSettingMap = genericSettingMaps.get(secureComboId);

		if (genericSettingMap != null) {
			// An id found on either side of the dependent setting counts, whether as a
			// configuration key or as an expected item value.
			if (genericSettingMap.containsKey(ownComboItem.getId())
					|| genericSettingMap.containsValue(ownComboItem.getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param config
	 * @param modelSetting
	 * @return
	 */
	public static boolean isSecuredGenericPeripheral(FuncConfiguration config, PinfuncModelSetting modelSetting) {
		// A null configuration has no peripheral to inspect, so it is reported as not secured.
		if (config == null) {
			return false;
		}

		ISecurePinSupport secureSupport = Adapters.adapt(
				PinConfigurator.getInstance(modelSetting.getFuncModelInfo()), ISecurePinSupport.class);
		// Only PORT configurations are scanned; every other component type falls through to false.
		if (EnumComponentType.PORT.equals(config.getComponentType())) {
			// Walks every pin of the port's parent component and returns on the first secured hit.
			for (FuncPin funcPin : config.getParentComponent().getPinMap().values()) {

				// A pin's own configuration is stored in its conf map under the pin's id.
				FuncConfiguration conf = funcPin.getConfMap().get(funcPin.getId());
				if (secureSupport.isSecured(conf.getId())) {
					return true;
				}
				// The bound items of the current selection are checked too, so a pin routed to a
				// secured function counts even when its own configuration is not secured.
				Pair<FuncComboItem, FuncComboItemSetting> currentSelectionItem = modelSetting
						.getcurrentSelectionItem(conf);
				FuncComboItem selectedItem = currentSelectionItem.getKey();

				for (FuncComboItem bindedItem : selectedItem.getBindedComboItems()) {
					if (secureSupport.isSecured(bindedItem.getId())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Determine whether the secure system port is connected to the FuncComboItem
	 * which is binded with the ownComboItem or not.
	 *
	 * @param ownComboItem
	 * @return
	 */
	public static boolean isBindedWithSecureFunc(FuncComboItem ownComboItem, PinAllocator allocator) {

		// Only the bound items are tested, not ownComboItem itself; the first one whose id passes
		// isFuncIdSecured gives true.
		for (FuncComboItem connectedComboItem : ownComboItem.getBindedComboItems()) {
			if (isFuncIdSecured(connectedComboItem.getId(), allocator)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Determine whether there is only unused secure port object of which the type
	 * is system port or not.
	 *
	 * @param funcComboItemSetting
	 * @return
	 */
	public static boolean hasOnlySecurePinWithNoDriverProb(FuncComboItemSetting funcComboItemSetting) {
		boolean isSecureNotPinUsedByDriver = funcComboItemSetting.getPinProblems() //
				.stream().anyMatch(problem -> problem == EnumErrorType.SECURE_PIN_NOT_USED_BY_DRIVERS);

		// True only when the single reported problem is SECURE_PIN_NOT_USED_BY_DRIVERS; an empty
		// list gives false, and so does that problem together with any other.
		if (funcComboItemSetting.getPinProblems().size() == 1 && isSecureNotPinUsedByDriver) {
			return true;
		}

		return false;
	}

	/**
	 * Determine whether the target FuncComboItem is secured for system port type or
	 * locked port, if yes return the status
	 *
	 * @param targetFuncId
	 * @return SECURE_NOT_LOCKED, NORMAL_LOCKED or NOT_LOCKED.
	 */
	public static int isLockedOrSecured(String targetFuncId, PinAllocator allocator) {

		// The selected pin config of the model wrapper; it is read only when the target item is
		// not secured.
		PinConfig currentPinCfg = PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet()
				.getSelectedPinConfig();

		FuncComboItem targetFuncItem = PinConfigurator.getInstance(allocator).getPinFunctionModel()
				.getComboItem(targetFuncId);

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);

		// An id that names no combo item gives NOT_LOCKED.
		if (targetFuncItem != null) {
			// Tests the item's configuration id, not the item id, against both the secured set and
			// the secured-port set.
			if (secureSupport.isSecured(targetFuncItem.getConfiguration().getId())
					|| secureSupport.isSecuredPort(targetFuncItem.getConfiguration().getId())) {
				return SECURE_NOT_LOCKED;
			} else {
				// Lock state is held per pin function, so it is read for the pin function that
				// owns the target's configuration.
				if (currentPinCfg.getPinfuncModelSetting()
						.getFuncPinSetting(targetFuncItem.getConfiguration().getPinFunction().getId()).isLocked()) {
					return NORMAL_LOCKED;
				}
			}
		}

		return NOT_LOCKED;
	}

	/**
	 * Determine whether the target FuncComboItem is secured for system port type
	 * return the status
	 *
	 * @param targetFuncId
	 * @return true if yes else false.
	 */
	public static boolean isSecured(String targetFuncId, PinAllocator allocator) {

		// Runs the same secure test as isLockedOrSecured without the lock lookup; an unknown id
		// gives false.
		FuncComboItem targetFuncItem = PinConfigurator.getInstance(allocator).getPinFunctionModel()
				.getComboItem(targetFuncId);

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);

		if (targetFuncItem != null) {
			if (secureSupport.isSecured(targetFuncItem.getConfiguration().getId())
					|| secureSupport.isSecuredPort(targetFuncItem.getConfiguration().getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Determine whether the targetFunction Id is secure or not
	 *
	 * @param targetFuncId
	 * @return true if yes else false
	 */
	public static boolean isFuncIdSecured(String targetFuncId, PinAllocator allocator) {

		FuncModelInfo modelInfo = PinConfigurator.getInstance(allocator).getPinFunctionModel();
		// Without a function model there is nothing to resolve, so false is returned before the
		// adapter is requested.
		if (modelInfo == null) {
			return false;
		}
		FuncComboItem targetFuncItem = modelInfo.getComboItem(targetFuncId);

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);

		if (targetFuncItem != null) {
			// Unlike isSecured, this tests the combo item's own id rather than its configuration
			// id.
			if (secureSupport.isSecured(targetFuncItem.getId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This method determines whether the given function or GPIO IO is secured or
	 * not
	 *
	 * @param funcId    -- function Id
	 * @param allocator
	 * @return true if it is secure else return false
	 */
	public static boolean isFuncOrGPIOSecured(String funcId, PinAllocator allocator) {

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);
		// A null adapter result means no secure support is available, so nothing is reported as
		// secured.
		if (secureSupport == null) {
			return false;
		}

		FuncModelInfo modelInfo = PinConfigurator.getInstance(allocator).getPinFunctionModel();
		if (modelInfo != null) {
			FuncComboItem targetFuncItem = modelInfo.getComboItem(funcId);
			if (targetFuncItem != null) {
				// First path: the id names a combo item in the model and that item is secured.
				if (secureSupport.isSecured(targetFuncItem.getId())) {
					return true;
				}
			}
		}

		// Fallback for ids that do not resolve to a secured combo item: the raw id must pass both
		// isSecuredPort and isSecured.
		if (secureSupport.isSecuredPort(funcId) && secureSupport.isSecured(funcId)) {
			return true;
		}

		return false;
	}

	/**
	 * This method determines whether the secure setting is modified or not.
	 *
	 * @param pinfuncModelSetting
	 * @param secureComboItem
	 * @return
	 */
	public static boolean isSecureSettingModified(PinfuncModelSetting pinfuncModelSetting,
			FuncComboItem secureComboItem) {
		boolean isSecureSettingModified = false;

		// A bound configuration counts as modified when its selection is neither its none item nor
		// the bound item itself. For example, if bound item B sits in configuration C, selecting
		// C's none item or B leaves it unmodified, and any other item marks a change.
		Set<FuncComboItem> secureBiComboItems = secureComboItem.getBindedComboItems();
		for (FuncComboItem secureBiComboItem : secureBiComboItems) {

			FuncConfiguration securePortConfiguration = secureBiComboItem.getConfiguration();

			// The flag is only ever set to true, so a single deviating configuration is enough to
			// make the result true.
			Pair<FuncComboItem, FuncComboItemSetting> currentSelectionItem = pinfuncModelSetting
					.getcurrentSelectionItem(securePortConfiguration);

			if (!securePortConfiguration.getNoneTypeItem().equals(currentSelectionItem.getKey())
					&& !currentSelectionItem.getKey().equals(secureBiComboItem)) {
				isSecureSettingModified = true;
			}
		}

		Pair<FuncComboItem, FuncComboItemSetting> currentSelectionItem = pinfuncModelSetting
				.getcurrentSelectionItem(secureComboItem.getConfiguration());

		// A null selection for the secure item's own configuration returns false, whatever the
		// loop over bound configurations found.
		if (null == currentSelectionItem) {
			return false;
		}

		else if (!currentSelectionItem.getKey().equals(secureComboItem.getConfiguration().getNoneTypeItem())
				&& !currentSelectionItem.getKey().equals(secureComboItem)) {
			// The same rule is applied to the secure item's own configuration: anything other than
			// its none item or the secure item is a modification.
			isSecureSettingModified = true;
		}

		return isSecureSettingModified;
	}

	/**
	 * This method determines whether the secure Generic setting is modified or not.
	 *
	 * @param pinfuncModelSetting
	 * @param secureComboItem
	 * @param allocator
	 * @return
	 */
	public static boolean isSecureGenericSettingModified(PinfuncModelSetting pinfuncModelSetting,
			FuncComboItem secureComboItem, PinAllocator allocator) {

		// The secure function id is the item's own id if it is secured, otherwise the first bound
		// item that is; it stays null if neither is secured.
		String secureFuncId = null;
		if (isFuncIdSecured(secureComboItem.getId(), allocator)) {
			secureFuncId = secureComboItem.getId();
		} else {
			for (FuncComboItem bindedComboItem : secureComboItem.getBindedComboItems()) {
				if (isFuncIdSecured(bindedComboItem.getId(), allocator)) {
					secureFuncId = bindedComboItem.getId();
					break;
				}
			}
		}
		// For non-PORT items the peripheral comes from the bound items' configurations, and the
		// last one iterated wins; a PORT item uses its own parent component.
		PeripheralComponent peripheralComponent = null;
		if (secureComboItem.getConfiguration().getComponentType() != EnumComponentType.PORT) {
			for (FuncComboItem bindedComboItem : secureComboItem.getBindedComboItems())
				peripheralComponent = bindedComboItem.getConfiguration().getParentComponent();
		} else {
			peripheralComponent = secureComboItem.getConfiguration().getParentComponent();
		}
		// A non-PORT item with no bound items leaves the peripheral null and gives false.
		if (peripheralComponent == null) {
			return false;
		}
		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);
		Map<String, Map<String, String>> genericSettingMaps = secureSupport.getDependentGenericSettings();

		Map<String, String> genericSettingMap = genericSettingMaps.get(secureFuncId);
		// With no entry for the secure id, or an empty one, there is nothing to compare, so the
		// settings count as unmodified.
		if (genericSettingMap == null) {
			return false;
		} else {
			if (genericSettingMap.isEmpty()) {
				return false;
			}
		}

		Collection<FuncConfiguration> configCollection = peripheralComponent.getConfigMap().values();

		// Every configuration of the peripheral must currently select its expected item, and the
		// first mismatch returns true. For example, with the map {cfgA to itemA1} and cfgB
		// defaulting to itemB0, selecting itemA1 and itemB0 gives false, while selecting itemB2
		// for cfgB gives true.
		for (FuncConfiguration funcConfiguration : configCollection) {

			String genericSecureItem = genericSettingMap.get(funcConfiguration.getId());
			if (genericSecureItem == null) {
				// With no mapped item the configuration's default is expected; if there is no
				// default either, the expected value is null, which never equals a selected id, so
				// that configuration reports a modification.
				genericSecureItem = (funcConfiguration.getDefaultItem() != null) //
						? funcConfiguration.getDefaultItem().getId() //
						: null;
			}

			Pair<FuncComboItem, FuncComboItemSetting> currentSelectionItem = pinfuncModelSetting
					.getcurrentSelectionItem(funcConfiguration);

			if (currentSelectionItem.getKey().getId().equals(genericSecureItem)) {
				continue;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Overload that takes an explicit model setting: the secure test uses only isSecured on the
	 * configuration id, without isSecuredPort, and the lock state comes from the given setting
	 * rather than the selected pin config.
	 */
	public static int isLockedOrSecured(String targetFuncId, PinfuncModelSetting pinfuncModelSetting,
			PinAllocator allocator) {
		FuncComboItem targetFuncItem = PinConfigurator.getInstance(allocator).getPinFunctionModel()
				.getComboItem(targetFuncId);

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(allocator),
				ISecurePinSupport.class);

		if (targetFuncItem != null) {
			if (secureSupport.isSecured(targetFuncItem.getConfiguration().getId())) {
				return SECURE_NOT_LOCKED;
			} else {
				if (pinfuncModelSetting
						.getFuncPinSetting(targetFuncItem.getConfiguration().getPinFunction().getId()).isLocked()) {
					return NORMAL_LOCKED;
				}
			}
		}

		return NOT_LOCKED;
	}

	/**
	 * Collects each function id allocated on the pin whose FuncPinSetting is locked, tagging every
	 * one as CUSTOM; a pin with no locked functions yields an empty map.
	 */
	public static Map<String, EnumLockType> getLockedFuncsIds(PinAllocator allocator, String pinNum) {

		Map<String, EnumLockType> lockedFuncs = new HashMap<String, EnumLockType>();
		Set<String> allocatedIds = allocator.getPinSetting(pinNum).getAllocatedFuncsIds();
		allocatedIds.forEach(allocateId -> {
			FuncPinSetting fpinSetting = ModelSettingUtil.toFuncPinSetting(allocator, allocateId);
			if (fpinSetting.isLocked()) {
				lockedFuncs.put(allocateId, EnumLockType.CUSTOM);
			}
		});

		return lockedFuncs;
	}

	/**
	 * @param portId
	 * @param modelSetting
	 */
	public static String getSecureItemSetting(String portId, PinfuncModelSetting modelSetting) {

		ISecurePinSupport secureSupport = Adapters.adapt(
				PinConfigurator.getInstance(modelSetting.getFuncModelInfo()), ISecurePinSupport.class);

		// Ports that are not secured have no secure item, so null is returned.
		if (!secureSupport.isSecuredPort(portId)) {
			return null;
		}

		// Returns the value of the first entry whose key equals the port id or whose value ends
		// with it; when several match, the iteration order of the returned map decides.
		for (Map.Entry<String, String> entry : secureSupport.getSecurePinSettings().entrySet()) {
			if (entry.getKey().equals(portId) || entry.getValue().endsWith(portId)) {
				return entry.getValue();
			}
		}

		return null;
	}

	/**
	 * True only when the component's port has a secure item and neither its dependent generic
	 * settings nor the bound selections differ from what that item expects.
	 */
	public static boolean isSecureComponentAndUnmodified(PeripheralComponent component, PinfuncModelSetting modelSetting) {

		String secureItemSetting = getSecureItemSetting(component.getId(), modelSetting);
		if (secureItemSetting == null) {
			return false;
		}

		FuncModelInfo modelInfo = modelSetting.getFuncModelInfo();
		FuncComboItem secureItem = modelInfo.getComboItem(secureItemSetting);

		if (!isSecureGenericSettingModified(modelSetting, secureItem, PinConfigurator.getInstance(modelInfo).getAllocator())
				&& !isSecureSettingModified(modelSetting, secureItem)) {
			return true;
		}

		return false;
	}

	/**
	 * Per-configuration form of the generic comparison: it can report a change only for a GENERIC
	 * configuration whose parent port has non-empty dependent settings.
	 */
	public static boolean isSecureGenericConfigChanged(PinfuncModelSetting funModelSetting, FuncConfiguration config) {
		if (config.getConfigurationType() != EnumConfigurationType.GENERIC) {
			return false;
		}

		String portId = config.getParentComponent().getId();
		String secureItemSettingId = getSecureItemSetting(portId, funModelSetting);

		ISecurePinSupport secureSupport = Adapters.adapt(
				PinConfigurator.getInstance(funModelSetting.getFuncModelInfo()), ISecurePinSupport.class);

		Map<String, Map<String, String>> allSecureGenericMap = secureSupport.getDependentGenericSettings();
		// The secure item id is null when the parent port is not secured.
		Map<String, String> genericSecureMap = allSecureGenericMap.get(secureItemSettingId);
		if (genericSecureMap == null || genericSecureMap.isEmpty()) {
			return false;
		}

		String secureItem = null;

		// Falls back to the configuration's default item when no expected id is recorded for it.
		if (genericSecureMap.get(config.getId()) == null) {
			secureItem = config.getDefaultItem().getId();
		} else {
			secureItem = genericSecureMap.get(config.getId());
		}

		Pair<FuncComboItem, FuncComboItemSetting> currentSelectionItem = funModelSetting
				.getcurrentSelectionItem(config);

		// Changed exactly when the current selection's id differs from the expected item id.
		return !currentSelectionItem.getKey().getId().equals(secureItem);
	}

	public static boolean isPortAssignedSecureSetting(FuncModelInfo funcModelInfo, PinfuncModelSetting funModelSetting,
			String portId) {

		// True only when the port is secured and its current selection, or an item bound to that
		// selection, is a secured function id.
		String secureItemSettingId = getSecureItemSetting(portId, funModelSetting);
		if (secureItemSettingId == null) {
			return false;
		}

		// The port id is used directly as the configuration id for the lookup.
		FuncComboItem currentConnection = funModelSetting
				.getcurrentSelectionItem(funcModelInfo.getConfiguration(portId)).getKey();

		PinAllocator pinAllocator = PinConfigurator.getInstance(funcModelInfo).getAllocator();

		if (PinSecureUtil.isFuncIdSecured(currentConnection.getId(), pinAllocator)) {
			return true;
		}

		for (FuncComboItem bindedItem : currentConnection.getBindedComboItems()) {
			if (PinSecureUtil.isFuncIdSecured(bindedItem.getId(), pinAllocator)) {
				return true;
			}
		}

		return false;

	}

	public static String getSecurePortNameFromFunction(FuncModelInfo funcModelInfo, FuncComboItem comboItem) {

		// Missing inputs give an empty name, not null.
		if (funcModelInfo == null || comboItem == null || comboItem.getConfiguration() == null) {
			return "";
		}

		ISecurePinSupport secureSupport = Adapters
				.adapt(PinConfigurator.getInstance(funcModelInfo), ISecurePinSupport.class);
		// The secure pin settings are read here by configuration id, and the mapped value is
		// resolved as a combo item whose name is returned; an unresolved item gives an empty
		// string.
		String altId = secureSupport.getSecurePinSettings().get(comboItem.getConfiguration().getId());
		FuncComboItem item = funcModelInfo.getComboItem(altId);
		if (item == null) {
			return "";
		}
		return item.getName();
	}

	/**
	 * Indicates whether the given ModelWrapper is part of first project and is a
	 * secure project.
	 *
	 * @param modelWrapper
	 * @return
	 */
	public static boolean isFirstSecureProject(ModelWrapper modelWrapper) {

		ISecurePinSupport secureSupport = Adapters.adapt(
				PinConfigurator.getInstance(modelWrapper.getFuncModelInfo()), ISecurePinSupport.class);

		ProjectInfo projectInfo = modelWrapper.getPinAllocator().getModelInfo().getProjectInfo();
		// Missing project info counts as a non-secure project, so the result is false.
		boolean isSecureProject = (projectInfo != null) && projectInfo.isSecureProject();

		if (secureSupport.isSolutionRef() && isSecureProject) {
			return true;
		}

		return false;
	}

	public static boolean isSettingBelongsToCurrentProject(ProjectInfo projectInfo, ISecurePinSupport secureSupport,
			PinConfig pinConfig, FuncComboItem item) {

		// Items that are neither secured nor bound to a secured item belong to every project, as
		// do all items when project info is missing.
		boolean isSecuredSetting = secureSupport.isSecured(item.getId()) //
				|| isBindedWithSecureSetting(item, secureSupport);
		if (!isSecuredSetting) {
			return true;
		}
		if (projectInfo == null) {
			return true;
		}

		boolean isSecureProject = projectInfo.isSecureProject();
		boolean isSolutionRef = secureSupport.isSolutionRef();
		Map<String, String> solutionSettings = secureSupport.getSolutionPinSettings();
		boolean isSolutionSetting = isSolutionSetting(solutionSettings, item);

		PinfuncModelSetting modelSetting = pinConfig.getPinfuncModelSetting();
		PinConfigurator pinConfigurator = PinConfigurator.getInstance(modelSetting.getFuncModelInfo());
		PinAllocator allocator = pinConfigurator.getAllocator();

		// In a secure project in solution reference mode, a secured item belongs only if it is
		// explicitly configured in the first secure project or its generic secure settings were
		// modified; the final return is false because isSecuredSetting is true here.
		if (isSolutionRef && isSecureProject) {
			boolean explitSettingOf1stProject = isExplicitOf1stSecureProject(pinConfigurator.getModelWrapper(), 
					pinConfig, item);
			if (explitSettingOf1stProject) {
				return true;
			}
			boolean gnericSecureModified = isSecureGenericSettingModified(modelSetting, item, allocator);
			if (gnericSecureModified) {
				return true;
			}
			return !isSecuredSetting;
		}

		else if (isSecureProject) {
			// A secure project outside solution reference mode claims a secured item only once its
			// generic secure settings are modified.
			return isSecureGenericSettingModified(modelSetting, item, allocator);
		}

		else if (isFirstNonSecureOrFlatProject(secureSupport, projectInfo)) {
			// A non-secure project in solution config or reference mode also claims items that
			// appear in the solution pin settings.
			return isSolutionSetting || isSecureGenericSettingModified(modelSetting, item, allocator);
		}

		else {
			return isSecureGenericSettingModified(modelSetting, item, allocator);
		}

	}

	private static boolean isBindedWithSecureSetting(FuncComboItem item, ISecurePinSupport secureSupport) {
		Set<FuncComboItem> bindedItems = item.getBindedComboItems();
		// Null bound sets are tolerated and treated as having no secured bindings.
		if (bindedItems == null) {
			return false;
		}
		for (FuncComboItem binded : bindedItems) {
			if (secureSupport.isSecured(binded.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method states solution config and Single RPJP are of non-secure
	 *
	 * @param projectInfo
	 * @param secureSupport
	 * @return
	 */
	public static boolean isFirstNonSecureOrFlatProject(ISecurePinSupport secureSupport, ProjectInfo projectInfo) {

		// Requires project info, either solution mode being active, and a project not marked
		// secure.
		return (projectInfo != null) && (secureSupport.isSolutionCfgActive() || secureSupport.isSolutionRef()) && //
				!projectInfo.isSecureProject();
	}

	public static boolean isExplicitOf1stProject(ISecurePinSupport secureSupport,
			PinConfig pinConfig, FuncComboItem item) {

		// Explicit configuration is considered only in solution reference mode; the item or any
		// bound item being explicitly configured in pinConfig gives true.
		if (!secureSupport.isSolutionRef()) {
			return false;
		}
		if (pinConfig.isExplicitlyConfigured(item.getId())) {
			return true;
		}

		Set<FuncComboItem> bindedItems = item.getBindedComboItems();
		if (bindedItems != null && bindedItems.stream() //
				.anyMatch(binded -> pinConfig.isExplicitlyConfigured(binded.getId()))) {
			return true;
		}

		return false;
	}

	public static boolean isExplicitOf1stSecureProject(ModelWrapper modelWrapper,
			PinConfig pinConfig, FuncComboItem item) {

		// Same test as isExplicitOf1stProject, but gated on isFirstSecureProject instead of
		// solution reference mode alone.
		if (!isFirstSecureProject(modelWrapper)) {
			return false;
		}
		if (pinConfig.isExplicitlyConfigured(item.getId())) {
			return true;
		}

		Set<FuncComboItem> bindedItems = item.getBindedComboItems();
		if (bindedItems != null && bindedItems.stream() //
				.anyMatch(binded -> pinConfig.isExplicitlyConfigured(binded.getId()))) {
			return true;
		}

		return false;
	}

	public static boolean isSolutionSetting(Map<String, String> solutionSettings, FuncComboItem item) {

		// Null or empty solution settings give false; otherwise the item's id, or any bound item's
		// id, found as a key or a value gives true.
		if (solutionSettings == null || solutionSettings.isEmpty()) {
			return false;
		}

		if (solutionSettings.containsKey(item.getId()) || solutionSettings.containsValue(item.getId())) {
			return true;
		}

		Set<FuncComboItem> bindedItems = item.getBindedComboItems();
		if (bindedItems != null && bindedItems.stream() //
				.anyMatch(binded -> solutionSettings.containsKey(binded.getId())//
						|| solutionSettings.containsValue(binded.getId()))) {
			return true;
		}
		return false;
	}

}
