package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;

/**
 * The Class MatrixViewCellStyleConfiguration is used to configure foreground
 * and background color for matrix view cells.
 */
public class MatrixViewCellStyleConfiguration extends AbstractRegistryConfiguration {


	/** The data provider. */
	private CustomDataProvider dataProvider;
	
	

	/**
	 * Instantiates a new matrix view cell style configuration.
	 *
	 * @param dataProvider the data provider
	 */
	public MatrixViewCellStyleConfiguration(CustomDataProvider dataProvider) {
		// Row and column counts are read from this provider on every call, so each pass covers its
		// current filtered, sorted rows.
		this.dataProvider = dataProvider;
	}
	
	/**
	 * Configures {@link IConfigRegistry} with
	 * {@link Style} based on pin model and column.
	 *
	 * @param configRegistry the config registry
	 */
	
	public void configureRegistry(IConfigRegistry configRegistry) {
		// Registers one style per cell under a unique cell label: 120 pins and 8 columns give 960
		// entries. The foreground comes from the pin, and the background from the column for that
		// pin.
		for (int row = 0; row < dataProvider.getRowCount(); ++row) {
			for (int col = 0; col < dataProvider.getColumnCount(); ++col) {
				PinNumberModelPresenter pinModel = dataProvider.getRowObject(row);
				// add specific styles for cell by index
				Style cellStyle = new Style();
				
				cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, pinModel.getColor());
				cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR,dataProvider.getColumns().get(col).getBackground(pinModel));

				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL,
						UniqueCellLabelAccumulator.formatUniqueCellLabel(dataProvider, col, row));
			}
		}
	}
	
	/**
	 * Unregister configured attributes.
	 *
	 * @param configRegistry the config registry
	 */
	public void unregisterConfiguredAttributes(IConfigRegistry configRegistry) {
		// Must form labels the same way and over the same counts as configureRegistry. A cell
		// labelled at registration but not reached here keeps its old style.
		for (int row = 0; row < dataProvider.getRowCount(); ++row) {
			for (int col = 0; col < dataProvider.getColumnCount(); ++col) {
				configRegistry.unregisterConfigAttribute(CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL,
						UniqueCellLabelAccumulator.formatUniqueCellLabel(dataProvider, col, row));
			}
		}
	}
}
