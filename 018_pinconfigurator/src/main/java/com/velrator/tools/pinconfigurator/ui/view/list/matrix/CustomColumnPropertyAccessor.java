/*
 * Maps pin rows to cell values and turns edits of the function column into pin allocations. Reads
 * of the function column return the name of the pin's allocated function, or the model's labels
 * for pins that cannot be edited; other columns return their own text. A write takes the chosen
 * option index and moves that function to the edited pin, releasing it from every pin that holds
 * it. It also clears the edited pin unless the function is shareable, then propagates the change.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.FunctionColumn;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

public class CustomColumnPropertyAccessor implements IColumnPropertyAccessor<PinNumberModel> {

	private PinAllocator allocator;

	private List<AbstractPinNumberColumn> columnData;

	private List<String> columnProperties;

	public CustomColumnPropertyAccessor(PinAllocator allocator, List<AbstractPinNumberColumn> columnData) {
		this.allocator = allocator;
		// Column order sets the index used in every lookup, and the property names follow it, so
		// getColumnIndex returns -1 for an unknown header and the first position when two headers
		// are equal.
		this.columnData = new ArrayList<>(columnData);

		// property name is same with column name in matrix view
		columnProperties = columnData.stream().map(AbstractPinNumberColumn::getHeader).collect(Collectors.toList());
	}

	@Override
	public Object getDataValue(PinNumberModel rowObject, int columnIndex) {

		if (columnData.get(columnIndex) instanceof FunctionColumn) {

			if (!rowObject.isEditable()) {
				return rowObject.getPinFunctionLabels();
			}

			String pinNum = rowObject.getPinNumber();
			// The scan follows the pin's own function order, so when several functions are
			// allocated the first one listed is shown; for example, with functions A, B and C
			// where B and C are allocated, the cell shows B.
			Set<String> allocatedIds = allocator.getPinSetting(pinNum).getAllocatedFuncsIds();
			List<FuncInfo> funcInfos = allocator.getPinInfo(pinNum).getPinFuns();

			for (int i = 0; i < funcInfos.size(); ++i) {
				if (allocatedIds.contains(funcInfos.get(i).getId())) {
					return funcInfos.get(i).getName();
				}
			}

			return Messages.Pins_NotAssigned;
		}

		return columnData.get(columnIndex).getText(rowObject);
	}

	@Override
	public void setDataValue(PinNumberModel rowObject, int columnIndex, Object newValue) {
		if (columnData.get(columnIndex) instanceof FunctionColumn) {
			try {
				// The new value is the chosen option's position as text; a value that does not
				// parse, or any failure while allocating, is logged rather than thrown.
				int selIndex = Integer.parseInt(newValue.toString());
				setPinFunction(selIndex, rowObject);
			} catch (Exception e) {
				PinConfiguratorUtil.logException(e);
			}
		}
	}

	@Override
	public int getColumnCount() {
		return columnProperties.size();
	}

	@Override
	public String getColumnProperty(int columnIndex) {
		return columnProperties.get(columnIndex);
	}

	@Override
	public int getColumnIndex(String propertyName) {
		return columnProperties.indexOf(propertyName);
	}

	public List<AbstractPinNumberColumn> getColumns() {
		return Collections.unmodifiableList(columnData);
	}

	private void setPinFunction(int choice, PinNumberModel model) {
		PinInfo pinInfo = allocator.getPinInfo(model.getPinNumber());

		// selected function; index 0 means no function
		String targetFuncId = (0 < choice) ? pinInfo.getPinFuns().get(choice - 1).getId() : null;

		// Collects the previous holders plus the edited pin as input to the dependent-pin update;
		// for example, choice 2 targets the pin's second function, at list index 1.
		Set<String> pinSet = new HashSet<>();

		// release the selected function from every pin that holds it
		allocator.getPinModelSetting().getPinSettingMap().forEach((pinNumber, setting) -> {
			if (setting.getAllocatedFuncsIds().contains(targetFuncId)) {
				allocator.releaseAllocatedFunc(pinNumber, targetFuncId);
				pinSet.add(pinNumber);
			}
		});

		// function is not shareable, clear first
		if (!allocator.isShare(targetFuncId, model.getPinNumber())) {
			allocator.releaseAllAllocatedFuncs(model.getPinNumber());
		}

		// Allocation runs after both release steps, so the edited pin ends up holding the target
		// function, alone unless it is shareable.
		allocator.allocate(model.getPinNumber(), targetFuncId);
		pinSet.add(model.getPinNumber());
		// The set always contains the edited pin, so this path always posts an update and marks
		// the configuration dirty.
		Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
				PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig())
						.doUpdate();

		PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();

		PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);

		PinConfigurator.getInstance(allocator).notifyDirty();
	}
}
