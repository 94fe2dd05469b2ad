package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.IInteroperator;
import com.velrator.tools.pinconfigurator.api.IPinCoDesignService;
import com.velrator.tools.pinconfigurator.api.IPinWithStatus;
import com.velrator.tools.pinconfigurator.api.IPinWithStatus.ApplyStatus;
import com.velrator.tools.pinconfigurator.api.IValidationStatus;
import com.velrator.tools.pinconfigurator.api.internal.serialize.ISaveStrategy;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.serialize.support.PinCoDesignSaveStrategy;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.EnumLockType;
import com.velrator.tools.pinconfigurator.util.OperationDelegate;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This service is used to validate & apply the CoDesignPinConfig file
 *
 */
public class PinCoDesignService implements IPinCoDesignService {

	/**
	 * Set by validateFunction and read by validateDirection within one validatePin call. It is
	 * cleared around each call so a previous pin's function never leaks into the next.
	 */
	private PinConfigurator pincfg;
	private FuncInfo funcInfoCache;

	/**
	 * Create the {@link PinCoDesignService} for the given {@link PinConfigurator}
	 * instance.
	 *
	 * @param key the key used to look up the {@link PinConfigurator}
	 */
	public PinCoDesignService(Object key) {
		pincfg = PinManagerHelper.validatePinConfigurator(key);
	}

	@Override
	public IPinWithStatus validatePin(IPinWithStatus pin) {
		// Early returns below skip the clear at the end, so the cache is also cleared here at the
		// start.
		clearCache();

		IValidationStatus<String> pinNumStatus = pin.getPinNumber();
		// A null pin number is treated as empty and rejected below.
		String pinNum = getValueOrEmpty(pinNumStatus);
		// if pin num is empty, mark the pin as invalid and skip the operation.
		if (pinNum.equals("")) {
			pinNumStatus.markInvalid("Pin Number cannot be empty.");
			pin.setApplyStatus(ApplyStatus.SKIP);
			return pin;
		}

		PinInfo pinInfo = pincfg.getAllocator().getModelInfo().getPinInfo(pinNum);
		if (pinInfo == null) {
			pinNumStatus.markInvalid("Pin information could not be loaded.");
			pin.setApplyStatus(ApplyStatus.SKIP);
			return pin;
		}
		PinNumberModel pinNumModel = new PinNumberModel(pincfg.getAllocator(), pinInfo);
		// if pin is not editable, keep the pin number valid with a message and skip the operation.
		if (!pinInfo.isEditable() || pinNumModel.isLocked() != EnumLockType.NOLOCK) {
			pinNumStatus.setValid(true);
			pinNumStatus.setMessage("Pin is not editable.");
			pin.setApplyStatus(ApplyStatus.SKIP);
			return pin;
		}

		// mark pinNum as valid
		pinNumStatus.setValid(true);
		// Order matters: validateDirection depends on the cache filled by validateFunction, and
		// validateApplyStatus needs every old value set first.
		validateFunction(pinInfo, pin);
		validateDirection(pin);
		validateSymbolicName(pin);
		validateApplyStatus(pin);

		clearCache();
		return pin;

	}

	private void clearCache() {
		funcInfoCache = null;
	}

	private IPinWithStatus validateFunction(PinInfo pinInfo, IPinWithStatus pin) {
		IValidationStatus<String> funStatus = pin.getFunction();
		// set current value of function as oldValue
		String oldFun = getCurrentFunction(pincfg.getAllocator(), pin.getPinNumber().getValue());
		funStatus.setOldValue(oldFun);

		String funName = getValueOrEmpty(funStatus);
		// if function name is empty, mark the function as valid.
		if (funName.equals("")) {
			funStatus.setValid(true);
			return pin;
		}
		// check whether the function is exsit or not
		// if valid, set valid, store the funcInfo to cache,
		// otherwise, set invalid with error message.
		funcInfoCache = getFuncInfo(pinInfo, pin);
		boolean valid = (funcInfoCache != null);

		funStatus.setValid(valid);
		if (!valid) {
			funStatus.setMessage("Function does not exsit.");
		}
		return pin;
	}

	private IPinWithStatus validateDirection(IPinWithStatus pin) {
		IValidationStatus<String> dirStatus = pin.getDirection();

		// set current value of direction as oldValue
		String oldDir = getCurrentDirection(pincfg.getAllocator(), pin.getPinNumber().getValue());
		dirStatus.setOldValue(oldDir);

		String dir = getValueOrEmpty(dirStatus);
		// if function info is null, the direction should be empty
		if (funcInfoCache == null) {
			// if function is valid and direction is also empty, mark it as valid.
			if (pin.getFunction().isValid() && dir.isEmpty()) {
				dirStatus.setValid(true);
			}
			return pin;
		}

		// compare direction of the function & the direction from input
		String funDir = funcInfoCache.getIO().equals(PinDir.NONE) ? "" : funcInfoCache.getIO().toString();
		boolean valid = dir.equals(funDir);
		dirStatus.setValid(valid);
		if (!valid) {
			dirStatus.setMessage("Direction is not matched.");
		}
		return pin;
	}

	private IPinWithStatus validateSymbolicName(IPinWithStatus pin) {
		IValidationStatus<String> symNameStatus = pin.getSymbolicName();

		String pinNum = pin.getPinNumber().getValue();
		PeripheralComponent com = pincfg.getPinFunctionModel().getFuncPinFromPinNum(pinNum).getParent();
		if (com == null || com.getPropertyMap() == null || com.getPropertyMap().isEmpty()) {
			symNameStatus.markInvalid("Cannot find symbolic name property.");
			return pin;
		}

		// The first property key ending in "symbolic_name" is used. An empty result means there is
		// none.
		String propertyId = getPropertyId(com);
		if (propertyId.isEmpty()) {
			symNameStatus.markInvalid("Cannot find symbolic name property.");
			return pin;
		}

		PinConfigurationSetting funcConfigSetting = pincfg.getModelWrapper().getPinConfigSet();
		// set current value of symbolic name as oldValue
		String oldSymName = getCurrentSymbolicName(funcConfigSetting, propertyId);
		symNameStatus.setOldValue(oldSymName);

		String symName = symNameStatus.getValue();

		// Start validation
		FuncModelInfo funcModelInfo = pincfg.getPinFunctionModel();
		// Check valid or not
		boolean valid = IdentifierValidator.skipSymbolicName(funcModelInfo)
				|| IdentifierValidator.validateSymbolicName(propertyId, symName);
		if (!valid) {
			symNameStatus.markInvalid("Invalid symbolic name.");
			return pin;
		}

		// Check duplication
		boolean hasDuplicate = IdentifierValidator.isValueDuplicated(propertyId, symName, funcConfigSetting);
		symNameStatus.setValid(!hasDuplicate);
		if (hasDuplicate) {
			symNameStatus.setMessage("Duplicate symbolic name.");
		}
		return pin;
	}

	private IPinWithStatus validateApplyStatus(IPinWithStatus pin) {

		IValidationStatus<String> pinNumStatus = pin.getPinNumber();
		if (!pinNumStatus.isValid() || !pinNumStatus.isValid()) {
			pin.setApplyStatus(ApplyStatus.SKIP);
			return pin;
		}
		List<ApplyStatus> overallStatus = new ArrayList<>();
		IValidationStatus<String> funStatus = pin.getFunction();
		String newFun = getValueOrEmpty(funStatus);
		String oldFun = getOldValueOrEmpty(funStatus);
		overallStatus.add(individualStatus(newFun, oldFun));

		IValidationStatus<String> dirStatus = pin.getDirection();
		String newDir = getValueOrEmpty(dirStatus);
		String oldDir = getOldValueOrEmpty(dirStatus);
		overallStatus.add(individualStatus(newDir, oldDir));

		IValidationStatus<String> symNameStatus = pin.getSymbolicName();
		String newName = getValueOrEmpty(symNameStatus);
		String oldName = getOldValueOrEmpty(symNameStatus);
		overallStatus.add(individualStatus(newName, oldName));

		// The per-field statuses only decide whether anything changed. The overall status comes
		// from the before and after emptiness of all three fields. Example: old "A"/"IN"/"x" and
		// new ""/""/"" gives REMOVE; old all empty and new function "A" gives ADD.
		pin.setApplyStatus(determineOverallStatus(overallStatus, pin));
		return pin;
	}

	/**
	 * For example: "" to "A" gives ADD, "A" to "" gives REMOVE, "A" to "B" gives MODIFY, and equal
	 * values give SKIP.
	 */
	private ApplyStatus individualStatus(String newValue, String oldValue) {
		ApplyStatus status = ApplyStatus.SKIP;
		if (!newValue.equals(oldValue)) {
			// if old value is empty, mark the status as ADD
			if (oldValue.equals("")) {
				status = ApplyStatus.ADD;
			} else if (newValue.equals("")) {
				// if new value is empty, mark the status as REMOVE
				status = ApplyStatus.REMOVE;
			} else {
				status = ApplyStatus.MODIFY;
			}
		}
		return status;
	}

	private ApplyStatus determineOverallStatus(List<ApplyStatus> applyStatuses, IPinWithStatus pin) {
		// If the apply statuses is null or empty, return ApplyStatus.SKIP
		if (applyStatuses == null || applyStatuses.isEmpty()) {
			return ApplyStatus.SKIP;
		}

		// If at least one apply that needs to be applied (either ADD/MODIFY/REMOVE),
		// means this pin needs to be applied.
		boolean hasAnyChange = applyStatuses.stream().anyMatch(status -> status != ApplyStatus.SKIP);
		if (!hasAnyChange) {
			return ApplyStatus.SKIP;
		}

		boolean isUnused = isPinUnusedBefore(pin);
		boolean willUnused = isPinUnusedAfter(pin);
		// If new input settings are ALL empty and the pin is used before, return REMOVE
		if (isUnused == false && willUnused == true) {
			return ApplyStatus.REMOVE;
		} else if (isUnused == true && willUnused == false) {
			// If at least one new input setting is not empty and the pin is NOT used before,
			// return ADD.
			return ApplyStatus.ADD;
		} else if (isUnused == false) {
			// If the pin is used before, return MODIFY
			return ApplyStatus.MODIFY;
		} else {
			return ApplyStatus.SKIP;
		}
	}

	private boolean isPinUnusedBefore(IPinWithStatus pin) {
		// Check whether the pin is used before or not.
		// It can be determined by its old setting is empty or not
		String oldFun = getOldValueOrEmpty(pin.getFunction());
		String oldDir = getOldValueOrEmpty(pin.getDirection());
		String oldName = getOldValueOrEmpty(pin.getSymbolicName());
		if (oldFun.equals("") && oldDir.equals("") && oldName.equals("")) {
			return true;
		}
		return false;
	}

	private boolean isPinUnusedAfter(IPinWithStatus pin) {
		// Check whether the pin will be used after the operation or not.
		// It can be determined by its new setting is empty or not
		String newFun = getValueOrEmpty(pin.getFunction());
		String newDir = getValueOrEmpty(pin.getDirection());
		String newName = getValueOrEmpty(pin.getSymbolicName());
		if (newFun.equals("") && newDir.equals("") && newName.equals("")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean applyPin(IPinWithStatus pin) {

		IValidationStatus<String> pinNumStatus = pin.getPinNumber();
		IValidationStatus<String> funStatus = pin.getFunction();
		IValidationStatus<String> dirStatus = pin.getDirection();
		IValidationStatus<String> symNameStatus = pin.getSymbolicName();

		// All four fields must be valid. Values come from a prior validatePin call on this pin.
		boolean valid = pinNumStatus.isValid() &&
				funStatus.isValid() &&
				dirStatus.isValid() &&
				symNameStatus.isValid();

		boolean skipApply = pin.getApplyStatus() == ApplyStatus.SKIP;

		// if the pin status is not valid or applyStatus is SKIP, skip the operation
		if (!valid || skipApply) {
			return false;
		}

		String pinNum = pin.getPinNumber().getValue();
		PinInfo pinInfo = pincfg.getAllocator().getModelInfo().getPinInfo(pinNum);

		// The adapter must be the concrete Interoperator class, or the cast throws
		// ClassCastException.
		Interoperator interOperator = (Interoperator) pincfg.getAdapter(IInteroperator.class);

		// If the function is not changed, skip the operation
		if (!getValueOrEmpty(funStatus).equals(getOldValueOrEmpty(funStatus))) {
			// If no function matches, for example when the function was cleared to "", an empty id
			// is passed to setPinFunction.
			FuncInfo funInfo = getFuncInfo(pinInfo, pin);
			String funId = funInfo == null ? "" : funInfo.getId();
			interOperator.setPinFunction(pinNum, funId);
		}

		// If the symbolic name is not changed, skip the operation
		if (!symNameStatus.getValue().equals(symNameStatus.getOldValue())) {
			PeripheralComponent com = pincfg.getPinFunctionModel().getFuncPinFromPinNum(pinNum).getParent();
			String propertyId = PinCoDesignService.getPropertyId(com);
			interOperator.updateProperty(propertyId, symNameStatus.getValue());
		}

		return true;
	}

	private FuncInfo getFuncInfo(PinInfo pinInfo, IPinWithStatus pin) {

		return pinInfo.getPinFuns()
				.stream()
				.filter(f -> getValueOrEmpty(pin.getFunction()).equalsIgnoreCase(f.getName()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Get id of property "symbolic_name" from com
	 *
	 * @param com peripheral, can not be null
	 * @return id of property "symbolic_name", return "" if doesn't exist.
	 */
	public static String getPropertyId(PeripheralComponent com) {
		// The caller must pass a non-null component; the key is matched by suffix.
		return com.getPropertyMap()
				.keySet()
				.stream()
				.filter(k -> k.endsWith("symbolic_name"))
				.findFirst()
				.orElse("");
	}

	public static String getCurrentFunction(PinAllocator allocator, String pinNum) {
		return allocator.getMutexPinFunc(pinNum);
	}

	public static String getCurrentDirection(PinAllocator allocator, String pinNum) {
		PinDir pinIO = allocator.getPinIO(pinNum);
		String pinDirection = pinIO.toString();
		// NONE is shown as "" so that it compares equal to an empty input direction.
		if (pinIO.equals(PinDir.NONE)) {
			pinDirection = "";
		}
		return pinDirection;
	}

	public static String getCurrentSymbolicName(PinConfigurationSetting funcConfigSetting, String propertyId) {
		FuncPropertySetting setting = funcConfigSetting.getFuncModelSetting().getPropertySetting(propertyId);
		return setting.getValue();
	}

	private String getValueOrEmpty(IValidationStatus<String> status) {
		String value = status.getValue();
		// Null is mapped to "" so that all comparisons here work on non-null strings.
		return value != null ? value : "";
	}

	private String getOldValueOrEmpty(IValidationStatus<String> status) {
		String value = status.getOldValue();
		return value != null ? value : "";
	}

	@Override
	public void saveAsCoDesignPinConfig(Node node) {
		// Returns silently when there is no configurator, node or model, leaving the node
		// untouched.
		if (pincfg == null || node == null) {
			return;
		}
		ModelWrapper modelWrapper = pincfg.getModelWrapper();
		if (modelWrapper == null) {
			return;
		}

		ISaveStrategy<ModelWrapper> coDesignSaveStrategy = OperationDelegate
				.createInstance()
				.get(PinCoDesignSaveStrategy::new);
		coDesignSaveStrategy.save(modelWrapper, node);
	}
}
