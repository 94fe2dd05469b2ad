/*
 * Lists the kinds of pin error, each pairing an id, which selects a severity preference, with a
 * MessageFormat pattern from Messages. formattedMessage fills that pattern for one erroneous
 * configuration by reading the current selections in the pin function model settings. Depending on
 * the kind, it adds the occupying functions, the secure core, the reference core or the
 * connection's value. FUN_CONFLICT is formatted by the two-argument overload, which also lists the
 * conflicting ports. getEnumErrorType maps a raw pattern back to its constant.
 */
package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.ISecurePinInfo;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;

/**
 * Represent the type of error
 *
 *
 */
public enum EnumErrorType {

	/* PIN conflict error */
	PIN_CONFLICT("PIN_CONFLICT", Messages.Pins_Dangling_Connection), //$NON-NLS-1$

	/* PIN must set - eg : power supply*/
	PIN_MUST_SET("PIN_MUST_SET", Messages.Pins_MustSet_Connection), //$NON-NLS-1$

	/* Unconnected setting */
	UNCONNECTED_SETTING("UNCONNECTED_SETTING", Messages.Pins_Unconnected_Setting), //$NON-NLS-1$

	/* Incorrect setting */
	INCORRECT_SETTING("INCORRECT_SETTING", Messages.Pins_Incorrect_Setting), //$NON-NLS-1$

	/* No drivers for selected pin */
	NO_DRIVERS("NO_DRIVERS", Messages.Pins_No_Drivers), //$NON-NLS-1$

	/* Pin used by security project but not used by solution driver */
	SECURE_PIN_NOT_USED_BY_DRIVERS("SECURE_PIN_NOT_USED_BY_DRIVERS", Messages.Pins_No_Secure_Drivers), //$NON-NLS-1$

	/* Pin used by security project but assigned by solution driver */
	SECURE_PIN_IS_MODIFIED("SECURE_PIN_IS_MODIFIED", Messages.Pins_Secure_Assigned), //$NON-NLS-1$

	/* REF pin conflict */
	REF_PIN("REF_PIN", Messages.Ref_Pins_Conflict), //$NON-NLS-1$

	/* Function conflict */
	FUN_CONFLICT("FUN_CONFLICT", Messages.Pins_Function_Conflict), //$NON-NLS-1$


	/**
	 * Ends the constant list, so fields and methods can follow.
	 */
	;

	/* ID */
	private String id;

	/* Error message */
	private String message;

	/**
	 * Intiialize the id and error message
	 *
	 * @param id error id
	 * @param message error message
	 */
	private EnumErrorType(String id, String message) {
		// Each declared id equals its constant's name, and getSeverity passes it to the preference
		// lookup.
		this.id = id;
		this.message = message;
	}

	/**
	 * Get the origin message ({0},{1}...)
	 * @return message with formats
	 */
	public String originMessage() {
		// The unformatted pattern is also the key that getEnumErrorType compares against.
		return message;
	}

	/**
	 * Get the formatted message. ({0} will be replaced)
	 * @param connectionConfig connection, if this null return origin message
	 * @param errorConfig config which has error
	 * @param modelSetting model setting
	 * @return formatted message
	 */
	public String formattedMessage(FuncConfiguration connectionConfig,
			FuncConfiguration errorConfig,
			PinfuncModelSetting modelSetting) {

		// Without an error configuration there is nothing to fill in, so placeholders stay as {0},
		// {1} and so on.
		if (errorConfig == null) {
			return message;
		}

		// Module is the parent of the pin function, and pin is the function itself; most branches
		// below use both.
		String moduleName = errorConfig.getPinFunction().getParent().getName();
		String pinName = errorConfig.getPinFunction().getName();

		//---------------------------------- NO DRIVERS ----------------------------------//
		if (this.equals(NO_DRIVERS)) {
			// Fills {0} with the module and {1} with the pin.
			return MessageFormat.format(message, moduleName, pinName);
		}
		//---------------------------------- NO DRIVERS ----------------------------------//

		//-------------------------------- PIN CONFLICT ----------------------------------//
		else if (this.equals(PIN_CONFLICT)) {
			// Walks each combo item bound to the current selection, collecting the functions that
			// occupy that bound pin, and returns at the first bound pin with any occupant.
			FuncComboItem currentSel = modelSetting.getcurrentSelectionItem(errorConfig).getKey();
			for (FuncComboItem item : currentSel.getBindedComboItems()) {
				String pinNum = modelSetting.getFuncModelInfo().getPinNum(item.getConfiguration().getPinFunction());
				StringBuilder usedFuncs = new StringBuilder();
				FuncComboItem usedItem = modelSetting.getcurrentSelectionItem(item.getConfiguration()).getKey();
				// If the bound pin's own selection is GPIO, its function name heads the list,
				// before any module-qualified names.
				if (usedItem.getType() == EnumAltType.GPIO) {
					usedFuncs.append(item.getConfiguration().getPinFunction().getName());
				}
				item.getConfiguration().getPinFunction().getFuncItems().forEach(F -> {
					// Functions that carry PIN_CONFLICT themselves are skipped, so the list names
					// only the holders, joined as "Module.Pin, Module.Pin".
					if (modelSetting.getSetting(F.getId()).isSelected()
							&& !modelSetting.getSetting(F.getId()).getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
						String usingModuleName = F.getConfiguration().getPinFunction().getParent().getName();
						String usingPinName = F.getConfiguration().getPinFunction().getName();
						if (usedFuncs.length() > 0) {
							usedFuncs.append(", ");
						}
						usedFuncs.append(usingModuleName);
						usedFuncs.append(".");
						usedFuncs.append(usingPinName);
					}
				});
				/* The function should be used by the other function */
				if (usedFuncs.length() > 0) {
					// The arguments are the pin number, module, pin and occupant list; with no
					// occupants the method falls through and returns either the raw pattern or an
					// empty string.
					return MessageFormat.format(message, pinNum, moduleName,
							pinName, usedFuncs);
				}
			}
		}
		//-------------------------------- PIN CONFLICT ----------------------------------//

		//----------------------------- SECURE NOT USED ----------------------------------//

		ISecurePinSupport secureSupport = Adapters.adapt(PinConfigurator.getInstance(modelSetting.getFuncModelInfo()),
				ISecurePinSupport.class);

		// Looks up the secure core for this pin by function name, selected item name or the secure
		// port name derived from the function. The last match in the list wins because the loop
		// does not stop early.
		if (this.equals(SECURE_PIN_NOT_USED_BY_DRIVERS)) {
			FuncModelInfo funcModelInfo = modelSetting.getFuncModelInfo();
			PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);
			PinConfigurationSetting funcCfgSetting = pinConfigurator.getModelWrapper().getPinConfigSet();
			FuncComboItem selectedItem = funcCfgSetting.getFuncModelSetting().getcurrentSelectionItem(errorConfig)
					.getKey();
			PinAllocator pinAllocator = pinConfigurator.getModelWrapper().getPinAllocator();
			String deviceName = pinAllocator.getModelInfo().getDeviceInfo().getDevName();

			List<ISecurePinInfo> securePinInfos = pinConfigurator.getSecurePinInfos();
			String coreName = ""; //$NON-NLS-1$
			for (ISecurePinInfo securePinInfo : securePinInfos) {
				if (securePinInfo.getPinName().equals(pinName) || securePinInfo.getPinName().equals(selectedItem.getName())
						|| securePinInfo.getPinName()
								.equals(PinSecureUtil.getSecurePortNameFromFunction(funcModelInfo, selectedItem))) {
					coreName = securePinInfo.getDisplayCoreName();
				}
			}
			String coreString;
			// With device D and core C this gives "D C"; with no core it gives "preceding D". On a
			// non-multicore device the result is then prefixed with "TrustZone Secure ".
			if (!coreName.isEmpty()) {
				coreString = deviceName + " " + coreName;
			} else {
				coreString = "preceding " + deviceName;
			}

			if (pinConfigurator.isMulticoreId()) {
				return MessageFormat.format(message, moduleName, pinName, coreString);
			} else {
				return MessageFormat.format(message, moduleName, pinName,
						"TrustZone Secure " + coreString);
			}
		}
		//----------------------------- SECURE NOT USED ----------------------------------//

		//----------------------------- SECURE MODIFIED ----------------------------------//
		else if (this.equals(SECURE_PIN_IS_MODIFIED)) {
			FuncModelInfo funcModelInfo = modelSetting.getFuncModelInfo();
			PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);
			PinConfigurationSetting funcCfgSetting = pinConfigurator.getModelWrapper().getPinConfigSet();
			FuncComboItem selectedItem = funcCfgSetting.getFuncModelSetting().getcurrentSelectionItem(errorConfig)
					.getKey();
			PinAllocator pinAllocator = pinConfigurator.getModelWrapper().getPinAllocator();
			String deviceName = pinAllocator.getModelInfo().getDeviceInfo().getDevName();
			List<ISecurePinInfo> securePinInfos = pinConfigurator.getSecurePinInfos();
			// A match on the pin or item name means the item is a port. The message then names the
			// selected item and "device core" with only two arguments.
			String coreName = getCoreNameFromPort(pinName, selectedItem, securePinInfos);
			// Consulted only when neither the port nor the function finds a core, and it picks
			// "device Solution" over "preceding device".
			boolean isSolutionRef = secureSupport.isSolutionRef();
			if (coreName.isEmpty()) { // Not a port, in this case message will be formatted by function name
				coreName = getCoreNameFromFunction(funcModelInfo, selectedItem, securePinInfos);
			} else {
				pinName = selectedItem.getName();
				return MessageFormat.format(message, pinName, deviceName + " " + coreName);
			}
			String coreString;
			if (!coreName.isEmpty()) {
				coreString = deviceName + " " + coreName;
			} else {
				if (isSolutionRef) {
					coreString = deviceName + " " + "Solution";
				} else {
					coreString = "preceding " + deviceName;
				}
			}
			String funName = moduleName + "." + selectedItem.getConfiguration().getName();
			// Uses the Func_Secure_Assigned pattern rather than this constant's own, with
			// "module.configuration" as the function name.
			return MessageFormat.format(Messages.Func_Secure_Assigned, funName, coreString);
		}
		//----------------------------- SECURE MODIFIED ----------------------------------//

		//----------------------------- REF PIN ----------------------------------//
		else if (this.equals(REF_PIN)) {
			FuncModelInfo funcModelInfo = modelSetting.getFuncModelInfo();
			FuncComboItem currentSel = modelSetting.getcurrentSelectionItem(errorConfig).getKey();
			IPincfgRefSupport pincfgRefSupport = PinConfigurator.getInstance(funcModelInfo)
					.getAdapter(IPincfgRefSupport.class);
			// The core label defaults to "Linux Core", and becomes "Linux Core (N)" when the
			// reference support reports a core name N.
			String core = "Linux Core";
			if (!pincfgRefSupport.getCoreName().isEmpty()) {
				core = String.format("%s (%s)", core, pincfgRefSupport.getCoreName());
			}
			// For a port, the message names the port, its pin number and the core.
			if (currentSel.getConfiguration().getComponentType() == EnumComponentType.PORT) {
				String pinNum = modelSetting.getFuncModelInfo().getPinNum(currentSel.getConfiguration().getPinFunction());
				String portName = currentSel.getConfiguration().getName();
				return MessageFormat.format(Messages.Ref_Port, portName, pinNum, core);
			} else {
				String funName = moduleName + "." + pinName;
				// Only the first bound item is examined. If the error configuration's id is in the
				// reference settings, Ref_Function is used; otherwise Ref_Port is used with that
				// item's pin number.
				Iterator<FuncComboItem> iterator = currentSel.getBindedComboItems().iterator();
				if (iterator.hasNext()) {
					FuncComboItem item = iterator.next();
					String pinNum = modelSetting.getFuncModelInfo().getPinNum(item.getConfiguration().getPinFunction());
					if (pincfgRefSupport.getPincfgRefSettings().containsKey(errorConfig.getId())) {
						return MessageFormat.format(Messages.Ref_Function, funName, core);
					}
					return MessageFormat.format(Messages.Ref_Port, funName, pinNum, core);
				}
				// With no bound items, this constant's own pattern gets the function and the core.
				return MessageFormat.format(message, funName, core);
			}
		}
		//----------------------------- REF PIN ----------------------------------//
		//----------------------------- OTHER PIN ----------------------------------//

		/* No connection found */
		else if (connectionConfig == null) {
			// Also reached by PIN_CONFLICT when no occupant was found.
			return message;
		}

		// Stays empty for constants that no branch below handles, such as PIN_CONFLICT, NO_DRIVERS
		// or FUN_CONFLICT arriving here.
		String retMessage = ""; //$NON-NLS-1$

		String configName = connectionConfig.getName();
		// The display text of whatever the connection currently has selected.
		String configValue = modelSetting.getcurrentSelectionDisplay(connectionConfig);

		if (this.equals(UNCONNECTED_SETTING) ||
				this.equals(INCORRECT_SETTING)) {
			// The arguments are the connection name, its shown value, the module and the pin.
			retMessage = MessageFormat.format(message, configName, configValue,
					moduleName, pinName);
		}
		/* Display power supply or reference pin must be set */
		else if (this.equals(PIN_MUST_SET)) {
			/*
			 * Get the first combo item of errorConfig without PIN_MUST_SET
			 */
			for (FuncComboItem comboItem : errorConfig.getComboItemMap().values()) {
				/* If combo does not have the error */
				if (!modelSetting.getSetting(comboItem.getId()).getPinProblems().contains(
						EnumErrorType.PIN_MUST_SET)) {
					// The fifth argument is the first combo item, in map iteration order, that
					// lacks PIN_MUST_SET; if every item has it, an empty string is returned.
					retMessage = MessageFormat.format(message, configName,
							configValue, moduleName, pinName,
							comboItem.getName());
					break;
				}
			}
		}

		return retMessage;
	}


	/**
	 * Handles FUN_CONFLICT only; any other constant gets an empty string.
	 */
	public String formattedMessage(FuncConfiguration errorConfig,
			PinfuncModelSetting modelSetting) {

		/* Function Conflict */
		if (this.equals(FUN_CONFLICT)) {

			FuncComboItem currentSel = modelSetting.getcurrentSelectionItem(errorConfig).getKey();


			// The combo items recorded as conflicting with the current selection's id; only the
			// selected ones are reported.
			Set<FuncComboItem> conflicts = modelSetting.getFunctionConflictMap().get(currentSel.getId());

			String currentConfigName = modelSetting.getConfigNameFromComboItem(currentSel);
			String currentPortName = modelSetting.getPortNameFromComboItem(currentSel);
			// A LinkedHashSet drops repeated port names but keeps first-seen order, so "P1, P1,
			// P2" becomes "P1 and P2".
			Set<String> conflictPorts = new LinkedHashSet<>();
			conflicts.stream()
				.filter(f -> modelSetting.getSetting(f.getId()).isSelected())
				.map(f -> modelSetting.getPortNameFromComboItem(f))
				.forEach(f -> {
					conflictPorts.add(f);
				});

			if (!conflictPorts.isEmpty()) {
				String conflictPortsStr = formatPorts(conflictPorts);
				// The current configuration name fills both {0} and {2}, the current port fills
				// {1}, and the joined conflicting ports fill {3}.
				return MessageFormat.format(message,
						currentConfigName,
						currentPortName,
						currentConfigName,
						conflictPortsStr);
			} else {
				// If no conflicting item is selected, a PORT component is searched instead. Each
				// pin's own configuration is followed to its current selection and then to its
				// bound items, and the first selected item on the same port supplies the other
				// configuration name.
				PeripheralComponent component = errorConfig.getParentComponent();
				if (EnumComponentType.PORT.equals(component.getType())) {
					Optional<FuncComboItem> op = component.getPinMap().values().stream()
						.map(pin -> pin.getConfMap().get(pin.getId()))
						.map(f -> modelSetting.getcurrentSelectionItem(f).getKey())
						.flatMap(f -> f.getBindedComboItems().stream())
						.filter(f -> modelSetting.getSetting(f.getId()).isSelected())
						.filter(f -> currentPortName.equals(modelSetting.getPortNameFromComboItem(f)))
						.findFirst();
					if (op.isPresent()) {
						FuncComboItem selectedItem = op.get();
						return MessageFormat.format(message,
								currentConfigName,
								currentPortName,
								modelSetting.getConfigNameFromComboItem(selectedItem),
								currentPortName);
					}
				}
			}
		}
		// Returned when the constant is not FUN_CONFLICT or no conflicting selection was found.
		return "";
	}

	/**
	 * Called only with a non-empty set. For example, {A} gives "A", {A,B} gives "A and B", and
	 * {A,B,C} gives "A, B and C".
	 */
	private String formatPorts(Set<String> ports) {
		List<String> portList = new ArrayList<>(ports);
		if (portList.size() == 1) {
			return portList.get(0);
		}
		if (portList.size() == 2) {
			return portList.get(0) + " and " + portList.get(1);
		}
		return String.join(", ", portList.subList(0, ports.size() - 1))
				+ " and " + portList.get(portList.size() - 1);
	}

	/**
	 * Get the enum from message
	 *
	 * @param message which need to match
	 * @return If message match with UnconnectedType - return type
	 *         else UnconnectedType.UNCONNECTED_SETTING
	 */
	public static EnumErrorType getEnumErrorType(String message) {

		// Compares exact pattern text in declaration order, so the first constant with an equal
		// pattern wins; no match falls back to UNCONNECTED_SETTING.
		for (EnumErrorType error : values()) {
			if (error.originMessage().equals(message) ) {
				return error;
			}
		}

		return UNCONNECTED_SETTING;
	}

	/**
	 * Return the id
	 *
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the error severity
	 *
	 * @return - error severity
	 */
	public int getSeverity() {
		// REF_PIN has no severity key of its own and shares the PIN_CONFLICT preference.
		if (this.equals(REF_PIN)) {
			return PreferenceUtil.getSeverity("PIN_CONFLICT"); //$NON-NLS-1$
		}
		return PreferenceUtil.getSeverity(id);
	}

	/**
	 * @param pinName of combo item name
	 * @param item combo item
	 * @return the secure core name associated with the item/pin name
	 */
	private String getCoreNameFromPort(String pinName, FuncComboItem item, List<ISecurePinInfo> securePinInfos) {
		// Matches on the pin name or the item name, and the last matching entry's core wins; an
		// empty result tells the caller the item is not a secure port.
		String coreName = ""; //$NON-NLS-1$
		for (ISecurePinInfo securePinInfo : securePinInfos) {
			if (securePinInfo.getPinName().equals(pinName) || securePinInfo.getPinName().equals(item.getName())) {
				coreName = securePinInfo.getDisplayCoreName();
			}
		}
		return coreName;
	}

	/**
	 * @param item combo item
	 * @return the secure core name associated with the item's connected function
	 */
	private String getCoreNameFromFunction(FuncModelInfo funcModelInfo, FuncComboItem item, List<ISecurePinInfo> securePinInfos) {
		// Matches only the secure port name derived from the item's function, and the last match
		// wins.
		String coreName = ""; //$NON-NLS-1$
		for (ISecurePinInfo securePinInfo : securePinInfos) {
			if (securePinInfo.getPinName().equals(PinSecureUtil.getSecurePortNameFromFunction(funcModelInfo, item))) {
				coreName = securePinInfo.getDisplayCoreName();
			}
		}
		return coreName;
	}
}
