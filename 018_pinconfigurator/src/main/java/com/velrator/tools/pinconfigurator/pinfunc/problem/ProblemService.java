/*
 * Builds the list of problems to report for a pin function model by reading the per-item error
 * sets stored in the model's settings. findProblems walks every combo item and turns each stored
 * error of a selected item into a PinProblem through addProblemForError. It then appends one
 * NO_DRIVERS problem for each unused pin that the settings do not already list. Error types whose
 * severity equals the IGNORE level are dropped on both paths.
 */
package com.velrator.tools.pinconfigurator.pinfunc.problem;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.Interoperator;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.SeverityLevel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;

public class ProblemService {

	public List<PinProblem> findProblems(FuncModelInfo funcModel) {
		var pincfg = PinConfigurator.getInstance(funcModel);
		// Without a configurator for the model there are no settings to read, so an empty list is
		// returned.
		if (pincfg == null) {
			return new ArrayList<>();
		}

		List<PinProblem> problems = new ArrayList<>();
		var pincfgRefSupport = pincfg.getAdapter(IPincfgRefSupport.class);
		var funcConfigSetting = pincfg.getModelWrapper().getPinConfigSet();

		funcModel.getComboItemMap().values().forEach(comboItem -> {
			var itemSetting = funcConfigSetting.getComboItemSetting(comboItem.getId());
			if (itemSetting.isSelected() && !itemSetting.getPinProblems().isEmpty()) {
				var isPortType = EnumComponentType.PORT.equals(comboItem.getConfiguration().getComponentType());
				var isNotRefPort = !pincfgRefSupport.isRefPort(comboItem);
				var hasNoFunConflict = !itemSetting.getPinProblems().contains(EnumErrorType.FUN_CONFLICT);
				// Selected port-type items that are not reference ports are skipped unless one of
				// their errors is FUN_CONFLICT; in that case every error of the item is reported.
				if (isPortType && isNotRefPort && hasNoFunConflict) {
					return;
				}
				itemSetting.getPinProblems().forEach(error -> addProblemForError(error, comboItem, funcModel, funcConfigSetting, problems));
			}
		});
		addNoDriverProblems(pincfg, funcModel, funcConfigSetting, problems);

		return problems;
	}

	private void addProblemForError(EnumErrorType error, FuncComboItem comboItem, FuncModelInfo funcModel, PinConfigurationSetting funcConfigSetting, List<PinProblem> problems) {
		if (error.getSeverity() == SeverityLevel.IGNORE.getValue()) {
			return;
		}
		if (EnumErrorType.FUN_CONFLICT.equals(error)) {
			var funcModelSetting = funcConfigSetting.getFuncModelSetting();
			var component = comboItem.getConfiguration().getParentComponent();
			var moduleName = component.getName();
			var funPin = comboItem.getConfiguration().getPinFunction();
			String pinId;
			if (funPin != null) {
				pinId = funPin.getId();
			} else {
				// With no pin function, the pin id falls back to the first pin of the component's
				// pin map in that map's iteration order, or to an empty string when the map is
				// empty.
				var firstSelectedId = component.getPinMap().values().stream().map(FuncPin::getId).findFirst();
				pinId = firstSelectedId.orElse("");
			}
			// A function conflict is reported only while the related port is not selected, and it
			// carries no connection configuration.
			if (!funcModelSetting.isRelatedPortSelected(comboItem)) {
				problems.add(new PinProblem(error, moduleName, pinId, comboItem.getConfiguration(), null));
			}
		} else {
			var moduleName = comboItem.getConfiguration().getPinFunction().getParent().getName();
			var pinId = comboItem.getConfiguration().getPinFunction().getId();
			var connectionConfig = funcModel.getConnectionConfig(comboItem);
			problems.add(new PinProblem(error, moduleName, pinId, comboItem.getConfiguration(), connectionConfig));
		}
	}

	private void addNoDriverProblems(PinConfigurator pincfg, FuncModelInfo funcModel, PinConfigurationSetting funcConfigSetting, List<PinProblem> problems) {
		if (EnumErrorType.NO_DRIVERS.getSeverity() == SeverityLevel.IGNORE.getValue()) {
			return;
		}
		var interoperator = Adapters.adapt(pincfg, Interoperator.class);
		interoperator.getUnusedPins().forEach(pin -> {
			// Unused pins already listed in the no-driver settings are not reported again.
			if (!funcConfigSetting.getNoDriverFuncPin().contains(pin)) {
				var errorConfig = funcModel.getConfiguration(pin.getId());
				var moduleName = pin.getParent().getName();
				var pinId = pin.getId();
				problems.add(new PinProblem(EnumErrorType.NO_DRIVERS, moduleName, pinId, errorConfig, null));
			}
		});
	}

}
