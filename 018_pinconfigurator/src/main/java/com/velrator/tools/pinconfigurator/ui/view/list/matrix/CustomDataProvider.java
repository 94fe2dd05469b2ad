/*
 * Exposes the filtered pin list as table rows and gives typed access to that list and to the
 * column definitions held by the property accessor.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;

public class CustomDataProvider extends ListDataProvider<PinNumberModel> {

	public CustomDataProvider(FilterList<PinNumberModel> filterList,
			CustomColumnPropertyAccessor columnPropertyAccessor) {
		super(filterList, columnPropertyAccessor);
	}

	@Override
	public PinNumberModel getRowObject(int rowIndex) {
		// An index at or past the end yields null instead of an exception, so callers may receive
		// null.
		if (rowIndex >= list.size()) {
			return null;
		}

		return list.get(rowIndex);
	}

	@SuppressWarnings("unchecked")
	public EventList<PinNumberModel> toEventList() {
		// Both casts hold because the constructor accepts only a FilterList, which is itself an
		// event list.
		return (EventList<PinNumberModel>) getList();
	}

	@SuppressWarnings("unchecked")
	public FilterList<PinNumberModel> toFilterList() {
		return (FilterList<PinNumberModel>) getList();
	}

	public List<AbstractPinNumberColumn> getColumns() {
		return ((CustomColumnPropertyAccessor) columnAccessor).getColumns();
	}
}
