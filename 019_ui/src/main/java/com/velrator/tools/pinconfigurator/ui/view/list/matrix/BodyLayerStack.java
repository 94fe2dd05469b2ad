/*
 * Builds the NatTable body stack for the pin matrix: a data layer over the provider's filter list,
 * then column reordering, GlazedLists change events, selection, and a composite of freeze and
 * viewport layers that becomes this transform's underlying layer. Filtering reaches the list
 * through a FilterCommand handled at the data layer, which swaps the matcher on the provider's
 * filter list and fires a structural refresh. Cell styling comes from three label accumulators
 * attached to the data layer, one of which marks function cells by secured, editable and lock
 * state and pin number cells by their icon.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.FunctionColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PinNumberColumn;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.event.StructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

public class BodyLayerStack extends AbstractLayerTransform {

  private SelectionLayer selectionLayer;
  private CompositeFreezeLayer compositeFreezeLayer;

  /**
   * The same matcher instance is reused for every filter request; only its pattern changes before
   * it is handed back to the filter list.
   */
  private MatrixStringMatcher matcher;
  private CustomDataProvider dataProvider;
  /**
   * Indexed by the column position the data layer passes to the accumulator, which at the data
   * layer equals the column index.
   */
  private List<AbstractPinNumberColumn> columns;

  private class BodyDataLayer extends DataLayer {
    private BodyDataLayer(IDataProvider dataProvider) {
      super(dataProvider);
    }

    @Override
    protected void registerCommandHandlers() {
      // The superclass call keeps the default data layer handlers; the filter handler is added to
      // them, so a FilterCommand sent down the stack is handled here.
      super.registerCommandHandlers();
      registerCommandHandler(new FilterCommandHandler());
    }
  }

  private class FilterCommandHandler implements ILayerCommandHandler<FilterCommand> {

    public Class<FilterCommand> getCommandClass() {
      return FilterCommand.class;
    }

    public boolean doCommand(ILayer targetLayer, FilterCommand command) {
      // The filter text must not be null, since isEmpty is called on it; an empty text removes the
      // matcher so every row of the source list shows again.
      if (!command.getFilterText().isEmpty()) {
        // The pattern is set before the matcher is handed to the filter list, so the new pattern
        // is what the list filters with.
        matcher.setPattern(command.getFilterText());
        dataProvider.toFilterList().setMatcher(matcher);
      } else {
        dataProvider.toFilterList().setMatcher(null);
      }
      // The row count can change after filtering, so a structural refresh makes the layers above
      // recompute their rows; returning true marks the command as handled.
      targetLayer.fireLayerEvent(new StructuralRefreshEvent(targetLayer));
      return true;
    }
  }

  private class CellLabelAccumulator implements IConfigLabelAccumulator {

    private static final String ERROR_ICON = "resources/ui/error.png"; //$NON-NLS-1$
    private static final String WARN_ICON = "resources/ui/warn.png"; //$NON-NLS-1$

    public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
      // Pin number cells get an error or warn label from their row's icon path; all further labels
      // apply only to function columns.
      if (PinNumberColumn.class.isInstance(columns.get(columnPosition))) {
        String label = toMatrixViewLabel(dataProvider.getRowObject(rowPosition).getIconPath());
        if (!label.isEmpty())
          configLabels.addLabel(label);
      }
      if (!FunctionColumn.class.isInstance(columns.get(columnPosition))) {
        return;
      }
      PinNumberModelPresenter model = dataProvider.getRowObject(rowPosition);
      // The three checks are independent, so one cell can carry several labels: a secured,
      // editable, unlocked row gets both cell_tz and cell_editable, while a CUSTOM lock gives
      // cell_locked and never cell_editable.
      if (model.isSecured()) {
        configLabels.addLabel("cell_tz"); //$NON-NLS-1$
      }
      if (model.isEditable() && model.isLocked() == EnumLockType.NOLOCK) {
        configLabels.addLabel("cell_editable"); //$NON-NLS-1$
      }
      if (model.isLocked() == EnumLockType.CUSTOM) {
        configLabels.addLabel("cell_locked"); //$NON-NLS-1$
      }
    }

    /**
     * Only an exact match of the error or warn icon path yields a label; null or any other path
     * gives an empty string, which the caller skips.
     */
    private String toMatrixViewLabel(String iconPath) {
      if (iconPath == null)
        return ""; //$NON-NLS-1$
      switch (iconPath) {
        case ERROR_ICON:
          return "cell_error"; //$NON-NLS-1$
        case WARN_ICON:
          return "cell_warn"; //$NON-NLS-1$
        default:
          break;
      }
      return ""; //$NON-NLS-1$
    }
  }


  public BodyLayerStack(CustomDataProvider bodyDataProvider, MatrixStringMatcher matcher, List<AbstractPinNumberColumn> columns) {
    this.dataProvider = bodyDataProvider;
    this.matcher = matcher;
    // The column list is copied, so later changes to the caller's list do not shift the index
    // mapping used by the accumulator.
    this.columns = new ArrayList<>(columns);
    DataLayer bodyDataLayer = new BodyDataLayer(bodyDataProvider);
    ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(bodyDataLayer);
    GlazedListsEventLayer<PinNumberModelPresenter> glazedListsEventLayer =
        new GlazedListsEventLayer<PinNumberModelPresenter>(columnReorderLayer, bodyDataProvider.toEventList());
    selectionLayer = new SelectionLayer(glazedListsEventLayer);
    ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
    // The freeze layer and the viewport both sit on the selection layer, and the composite joins
    // them so that frozen and scrolling regions share one selection.
    FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);
    compositeFreezeLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);
    setUnderlyingLayer(compositeFreezeLayer);
    AggregateConfigLabelAccumulator labelAccumulator = new AggregateConfigLabelAccumulator();
    // Each accumulator adds its labels to the same stack for a cell; the unique-cell and column
    // accumulators read the same provider as the rows.
    labelAccumulator.add(new IConfigLabelAccumulator[] {new UniqueCellLabelAccumulator(bodyDataProvider),
        new ColumnLabelAccumulator(bodyDataProvider), new CellLabelAccumulator()});
    bodyDataLayer.setConfigLabelAccumulator(labelAccumulator);
  }

  public SelectionLayer getSelectionLayer() {
    return selectionLayer;
  }

  /**
   * Returns the composite freeze layer, not the FreezeLayer it wraps.
   */
  public CompositeFreezeLayer getFreezeLayer() {
    return compositeFreezeLayer;
  }
}
