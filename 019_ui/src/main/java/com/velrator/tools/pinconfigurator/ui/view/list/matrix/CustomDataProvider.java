/*
 * Serves pin presenter rows to NatTable from a GlazedLists filter list and exposes that same list
 * in its event list and filter list forms, plus the column list held by its accessor.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;

public class CustomDataProvider extends ListDataProvider<PinNumberModelPresenter> {

  public CustomDataProvider(FilterList<PinNumberModelPresenter> filterList,
      CustomColumnPropertyAccessor columnPropertyAccessor) {
    super(filterList, columnPropertyAccessor);
  }

  @SuppressWarnings("unchecked")
  @Override
  public PinNumberModelPresenter getRowObject(int rowIndex) {
    // An index past the end returns null instead of throwing; negative indexes are not checked.
    if (rowIndex >= this.list.size()) {
      return null;
    }
    return this.list.get(rowIndex);
  }

  public EventList<PinNumberModelPresenter> toEventList() {
    // The cast holds because the constructor only accepts a FilterList, which is an EventList.
    return (EventList<PinNumberModelPresenter>) this.getList();
  }

  public FilterList<PinNumberModelPresenter> toFilterList() {
    return (FilterList<PinNumberModelPresenter>) this.getList();
  }

  public List<AbstractPinNumberColumn> getColumns() {
	  // The cast holds because the constructor only accepts a CustomColumnPropertyAccessor.
	  return ((CustomColumnPropertyAccessor) this.columnAccessor).getColumns();
  }
}
