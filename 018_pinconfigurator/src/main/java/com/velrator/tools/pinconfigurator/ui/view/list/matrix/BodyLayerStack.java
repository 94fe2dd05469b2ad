/*
 * Builds the table body as a stack of NatTable layers over the pin list: data, column reordering,
 * list-event translation, selection, and a composite joining a freeze area with a scrolling
 * viewport. The bottom data layer handles filter commands by setting the shared matcher's pattern,
 * installing it on the provider's filter list and refreshing the table. Aggregated label
 * accumulators tag cells for styling: error or warning markers on pin-number cells, and edit and
 * lock states on function cells.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.FunctionColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PinNumberColumn;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
	 * Shared with the filter handler, which resets its pattern before installing it on the filter
	 * list.
	 */
	private MatrixStringMatcher matcher;

	private CustomDataProvider dataProvider;

	/**
	 * Copy of the columns, indexed by cell column position to decide which labels a cell gets.
	 */
	private List<AbstractPinNumberColumn> columns;

	public BodyLayerStack(CustomDataProvider dataProvider, MatrixStringMatcher matcher,
			List<AbstractPinNumberColumn> columns) {
		this.dataProvider = dataProvider;
		this.matcher = matcher;
		this.columns = new ArrayList<>(columns);

		DataLayer bodyDataLayer = new BodyDataLayer(dataProvider);
		ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(bodyDataLayer);

		// Turns changes in the provider's event list, including filter changes, into table events
		// for the layers above.
		GlazedListsEventLayer<PinNumberModel> glazedListsEventLayer = new GlazedListsEventLayer<>(columnReorderLayer,
				dataProvider.toEventList());

		selectionLayer = new SelectionLayer(glazedListsEventLayer);

		// The viewport and the freeze layer share the selection layer, and the composite combines
		// them so frozen parts stay put while the rest scrolls.
		ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);

		FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);
		compositeFreezeLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer, selectionLayer);

		setUnderlyingLayer(compositeFreezeLayer);

		// Accumulators run in the order added: unique-cell labels first, then column labels, then
		// cell state labels.
		AggregateConfigLabelAccumulator labelAccumulator = new AggregateConfigLabelAccumulator();
		labelAccumulator.add(new UniqueCellLabelAccumulator(dataProvider), new ColumnLabelAccumulator(dataProvider),
				new CellLabelAccumulator());

		bodyDataLayer.setConfigLabelAccumulator(labelAccumulator);
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	public CompositeFreezeLayer getFreezeLayer() {
		return compositeFreezeLayer;
	}

	private class FilterCommandHandler implements ILayerCommandHandler<FilterCommand> {

		public Class<FilterCommand> getCommandClass() {
			return FilterCommand.class;
		}

		public boolean doCommand(ILayer targetLayer, FilterCommand command) {
			// The pattern must be set before the matcher is installed, since the matcher reads it
			// for every row; an empty text removes the matcher so all rows show again.
			if (!command.getFilterText().isEmpty()) {
				matcher.setPattern(command.getFilterText());
				dataProvider.toFilterList().setMatcher(matcher);
			} else {
				dataProvider.toFilterList().setMatcher(null);
			}

			// The structural refresh makes the upper layers recompute their rows after the
			// filtered list has changed.
			targetLayer.fireLayerEvent(new StructuralRefreshEvent(targetLayer));

			return true;
		}
	}

	/**
	 * Special {@link DataLayer} which registers the filter command handler
	 */
	private class BodyDataLayer extends DataLayer {

		private BodyDataLayer(IDataProvider dataProvider) {
			super(dataProvider);
		}

		@Override
		protected void registerCommandHandlers() {
			super.registerCommandHandlers();

			registerCommandHandler(new FilterCommandHandler());
		}
	}

	private class CellLabelAccumulator implements IConfigLabelAccumulator {

		private static final String ERROR_ICON = "resources/ui/error.png";

		private static final String WARN_ICON = "resources/ui/warn.png";

		@Override
		public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {

			// A row's icon path must equal one of the two icon constants exactly to produce a
			// label.
			if (PinNumberColumn.class.isInstance(columns.get(columnPosition))) {
				String label = toMatrixViewLabel(dataProvider.getRowObject(rowPosition).getIconPath());
				if (!label.isEmpty()) {
					configLabels.addLabel(label);
				}
			}

			if (!FunctionColumn.class.isInstance(columns.get(columnPosition))) {
				return;
			}

			PinNumberModel model = dataProvider.getRowObject(rowPosition);
			// An editable pin gets cell_editable only when it has no lock; for example, an
			// editable pin locked CUSTOM gets just cell_locked.
			if (model.isEditable()) {
				if (model.isLocked() == EnumLockType.NOLOCK) {
					configLabels.addLabel("cell_editable");
				}
			}

			if (model.isLocked() == EnumLockType.SECURE) {
				configLabels.addLabel("cell_tz");
			}

			if (model.isLocked() == EnumLockType.CUSTOM) {
				configLabels.addLabel("cell_locked");
			}
		}

		/**
		 * A null path or any other path gives an empty string, which the caller treats as no
		 * label.
		 */
		private String toMatrixViewLabel(String iconPath) {
			if (Objects.isNull(iconPath)) {
				return "";
			}

			switch (iconPath) {
			case ERROR_ICON:
				return "cell_error";
			case WARN_ICON:
				return "cell_warn";
			}
			return "";
		}
	}
}
