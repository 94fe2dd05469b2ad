/*
 * Sorts the pin list by one column through a comparator chooser that is built on first use. Each
 * comparator reads the column's text for both rows and passes it to a shared pin comparison,
 * together with the column header and the current direction. The sort method records the direction
 * and the column before the base sort runs the comparators.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.util.PinComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.NatTableComparatorChooser;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

public class MatrixSorter extends GlazedListsSortModel<PinNumberModel> {

	private List<AbstractPinNumberColumn> columnData;

	/**
	 * 1 for ascending, -1 for descending, 0 otherwise; comparators read it at compare time, not
	 * when they are created.
	 */
	private int direction = 0;

	private int sortedColumnIndex = 0;

	private NatTableComparatorChooser<PinNumberModel> comparatorChooser;

	public MatrixSorter(List<AbstractPinNumberColumn> columnData, SortedList<PinNumberModel> sortedList,
			IColumnPropertyAccessor<PinNumberModel> columnAccessor, IConfigRegistry configRegistry, ILayer dataLayer) {
		super(sortedList, columnAccessor, configRegistry, dataLayer);
		this.columnData = new ArrayList<>(columnData);
	}

	public int getSortedColumnIndex() {
		return sortedColumnIndex;
	}

	@Override
	public void sort(int columnIndex, SortDirectionEnum sortDirection, boolean accumulate) {
		switch (sortDirection) {
		case ASC:
			direction = 1;
			break;
		case DESC:
			direction = -1;
			break;
		default:
			direction = 0;
		}

		sortedColumnIndex = columnIndex;
		// The fields are set first because the base sort invokes the comparators, which read the
		// direction.
		super.sort(columnIndex, sortDirection, accumulate);
	}

	@Override
	protected NatTableComparatorChooser<PinNumberModel> getComparatorChooser() {
		// Built once and then reused, so the table format always works from the column list copied
		// at construction.
		if (comparatorChooser == null) {
			AdvancedTableFormat<PinNumberModel> tableFormat = new AdvancedTableFormat<PinNumberModel>() {

				@Override
				public int getColumnCount() {
					return columnData.size();
				}

				@Override
				public String getColumnName(int col) {
					return columnData.get(col).getHeader();
				}

				@Override
				public Object getColumnValue(PinNumberModel model, int col) {

					// The whole row is returned so the comparator below can derive each column's
					// text itself.
					return model;
				}

				@Override
				public Class<?> getColumnClass(int columnIndex) {
					return null;
				}

				@Override
				public Comparator<?> getColumnComparator(int col) {
					return (PinNumberModel o1, PinNumberModel o2) -> {

						String t1 = columnData.get(col).getText(o1);
						String t2 = columnData.get(col).getText(o2);
						return PinComparator.columnCompare(columnData.get(col).getHeader(), t1, t2, direction);
					};
				}
			};

			comparatorChooser = new NatTableComparatorChooser<>(sortedList, tableFormat);
		}

		return comparatorChooser;
	}

}
