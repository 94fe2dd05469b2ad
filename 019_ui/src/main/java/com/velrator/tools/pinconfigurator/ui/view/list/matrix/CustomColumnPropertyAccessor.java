/*
 * Maps pin matrix columns to cell values for NatTable and turns edits in function columns into
 * allocator changes. Reads return the column's own text, except in function columns, where an
 * editable pin shows the name of the first function in its pin info that the allocator reports as
 * allocated. Writes parse the new value as a choice index, reallocate the pin's function,
 * recompute affected pins for the selected pin configuration, notify the function model listeners,
 * post a pin update event and mark the configurator dirty. Column properties are the column
 * headers, in column order.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.PinsUpdateForPinFunction;
import com.velrator.tools.pinconfigurator.ui.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.FunctionColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

public class CustomColumnPropertyAccessor implements IColumnPropertyAccessor<PinNumberModelPresenter> {

  private PinAllocator allocator;
  private List<AbstractPinNumberColumn> columnData;
  private List<String> columnProperties;

  /**
   * Constructor with the given columns
   * 
   * @param allocator
   * @param columnData
   */
  public CustomColumnPropertyAccessor(PinAllocator allocator, List<AbstractPinNumberColumn> columnData) {
    this.allocator = allocator;
    this.columnData = new ArrayList<>(columnData);
    // Headers serve as property names; with duplicate headers getColumnIndex returns the first
    // match.
    this.columnProperties = columnData.stream().map(AbstractPinNumberColumn::getHeader).collect(Collectors.toList());
  }

  /** {@inheritDoc} */
  @Override
  public Object getDataValue(PinNumberModelPresenter rowObject, int columnIndex) {
    if (columnData.get(columnIndex) instanceof FunctionColumn) {
      // Non-editable pins skip the allocator lookup and show the presenter's own function labels.
      if (!rowObject.isEditable())
        return rowObject.getPinFunctionLabels();
      String pinNum = rowObject.getPinNumber();
      Set<String> allocatedIds = allocator.getPinSetting(pinNum).getAllocatedFuncsIds();
      List<FuncInfo> funcInfos = allocator.getPinInfo(pinNum).getPinFuns();
      // Functions are tried in pin info order, so if several are allocated the earliest one in
      // that list is shown.
      for (int i = 0; i < funcInfos.size(); i++) {
        if (allocatedIds.contains(funcInfos.get(i).getId())) {
          return funcInfos.get(i).getName();
        }
      }
      // No allocated function among the pin's functions gives the not-assigned text.
      return Messages.Pins_NotAssigned;
    }
    return columnData.get(columnIndex).getText(rowObject);
  }

  /** {@inheritDoc} */
  @Override
  public void setDataValue(PinNumberModelPresenter rowObject, int columnIndex, Object newValue) {
    // Writes to any other column are ignored.
    if (columnData.get(columnIndex) instanceof FunctionColumn) {
      try {
        // A null or non-integer value throws here; the exception is logged and the pin is left
        // unchanged.
        int selIndex = Integer.parseInt(newValue.toString());
        setPinFunction(selIndex, rowObject);
      } catch (Exception e) {
        PinConfiguratorUIUtil.logException(e);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public int getColumnCount() {
    return columnProperties.size();
  }

  /** {@inheritDoc} */
  @Override
  public String getColumnProperty(int columnIndex) {
    return columnProperties.get(columnIndex);
  }

  /** {@inheritDoc} */
  @Override
  public int getColumnIndex(String propertyName) {
    // Returns -1 for an unknown property name.
    return columnProperties.indexOf(propertyName);
  }

  public List<AbstractPinNumberColumn> getColumns() {
    return Collections.unmodifiableList(columnData);
  }

  private void setPinFunction(int choice, PinNumberModelPresenter model) {
    PinInfo pinInfo = allocator.getPinInfo(model.getPinNumber());
    // Choice 0 means no function (a null id); choice n picks entry n-1, so choice 2 selects the
    // pin's second function.
    String targetFuncId = choice > 0 ? pinInfo.getPinFuns().get(choice - 1).getId() : null;
    // The allocator returns the set of pins its change touched, which seeds the dependent pin
    // update.
    Set<String> pinSet = allocator.releaseAndAllocateFunc(model.getPinNumber(), targetFuncId);

    Set<String> needToUpdatePins = new PinsUpdateForPinFunction(pinSet,
        PinConfigurator.getInstance(allocator).getModelWrapper().getPinConfigSet().getSelectedPinConfig()).doUpdate();

    PinConfigurator.getInstance(allocator).getPinFunctionModel().runAllListeners();
    PinUpdateEvent.postEvent(PinConfigurator.getInstance(allocator), needToUpdatePins);

    // Unlike the clear menu, every write marks the configurator dirty, even when choice 0 clears
    // the pin.
    PinConfigurator.getInstance(allocator).notifyDirty();
  }
}
