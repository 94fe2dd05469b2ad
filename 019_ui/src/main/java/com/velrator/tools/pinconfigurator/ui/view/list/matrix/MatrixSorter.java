/*
 * Sorts the matrix's sorted list by column text through a GlazedLists comparator chooser that is
 * built on first use. Each sort call records the requested direction and column index before
 * handing off to the base model, and every column comparator reads that stored direction when
 * comparing, so PinComparator receives the current direction. Column values are the whole row
 * presenters, and the comparators turn them into text per column.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.util.PinComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.NatTableComparatorChooser;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

public class MatrixSorter extends GlazedListsSortModel<PinNumberModelPresenter> {

  private List<AbstractPinNumberColumn> columnData;
  /**
   * Created on first request and reused afterwards.
   */
  private NatTableComparatorChooser<PinNumberModelPresenter> comparatorChooser;

  /** whether set ascending(1) or descending(-1) ordering */
  private int direction = 0;
  /** Sorted column index */
  private int sortedColumnIndex = 0;

  public MatrixSorter(List<AbstractPinNumberColumn> columnData, SortedList<PinNumberModelPresenter> sortedList,
      CustomColumnPropertyAccessor columnPropertyAccessor, IConfigRegistry configRegistry, ILayer dataLayer) {
    super(sortedList, columnPropertyAccessor, configRegistry, dataLayer);
    this.columnData = new ArrayList<>(columnData);
  }

  /**
   * Get sorted column index
   * 
   * @return sorted column index
   */
  public int getSortedColumnIndex() {
    return this.sortedColumnIndex;
  }

  /** Set whether ascending(1) or descending(-1) order */
  @Override
  public void sort(int columnIndex, SortDirectionEnum sortDirection, boolean accumulate) {
    // The direction is stored before super.sort so that the comparators already see it when the
    // list resorts; DESC, for example, stores -1.
    switch (sortDirection) {
      case ASC:
        this.direction = 1;
        break;
      case DESC:
        this.direction = -1;
        break;
      default:
        // Any other direction, such as no sorting, stores 0.
        this.direction = 0;
    }
    this.sortedColumnIndex = columnIndex;
    super.sort(columnIndex, sortDirection, accumulate);
  }

  /** {@inheritDoc} */
  @Override
  protected NatTableComparatorChooser<PinNumberModelPresenter> getComparatorChooser() {
    // Built only once; later calls return the same chooser, bound to the copied column list.
    if (this.comparatorChooser == null) {
      AdvancedTableFormat<PinNumberModelPresenter> tableFormat = new AdvancedTableFormat<PinNumberModelPresenter>() {

        /** {@inheritDoc} */
        @Override
        public int getColumnCount() {
          return columnData.size();
        }

        /** {@inheritDoc} */
        @Override
        public String getColumnName(int col) {
          return columnData.get(col).getHeader();
        }

        /** {@inheritDoc} */
        @Override
        public Object getColumnValue(PinNumberModelPresenter model, int col) {
          // The whole presenter is the column value, so the comparator can ask the column for its
          // text.
          return model;
        }

        /** {@inheritDoc} */
        @Override
        public Class<?> getColumnClass(int col) {
          return null;
        }

        /** {@inheritDoc} */
        @Override
        public Comparator<?> getColumnComparator(int col) {
          // The comparator reads the direction field at compare time rather than capturing it, so
          // later sort calls change its behaviour without rebuilding the chooser.
          return (o1, o2) -> {
            String t1 = columnData.get(col).getText(o1);
            String t2 = columnData.get(col).getText(o2);
            return PinComparator.columnCompare(columnData.get(col).getHeader(), t1, t2, direction);
          };
        }

      };

      // sortedList is the list held by the base sort model, passed in through the constructor.
      this.comparatorChooser = new NatTableComparatorChooser<PinNumberModelPresenter>(sortedList, tableFormat);
    }
    return this.comparatorChooser;
  }

}
