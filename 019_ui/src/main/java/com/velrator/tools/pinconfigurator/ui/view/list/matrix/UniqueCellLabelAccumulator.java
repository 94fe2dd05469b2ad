/*
 * Gives every matrix cell its own config label, built from the row's pin number and the column
 * header, so styles or editors can be registered for single cells. getProvidedLabels lists the
 * label of every cell in the table.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelProvider;

public class UniqueCellLabelAccumulator implements IConfigLabelProvider {

	public static final String PIN_PREFIX = "PIN_"; //$NON-NLS-1$
	public static final String COLUMN_PREFIX = "COL_"; //$NON-NLS-1$
	private CustomDataProvider dataProvider;
	
    public UniqueCellLabelAccumulator(CustomDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	@Override
    public void accumulateConfigLabels(
            LabelStack configLabels, int columnPosition, int rowPosition) {
        configLabels.addLabel(formatUniqueCellLabel(dataProvider, columnPosition, rowPosition));
    }
    
	@Override
	public Collection<String> getProvidedLabels() {
		if (dataProvider == null) {
			return Collections.emptyList();
		}
		// Walks rows, then columns: a provider with 3 rows and 2 columns yields 6 labels, row by
		// row.
		Collection<String> result = new ArrayList<String>();
		for (int i = 0; i < dataProvider.getRowCount(); i++) {
			for (int j = 0; j < dataProvider.getColumnCount(); j++) {
				result.add(formatUniqueCellLabel(dataProvider, j, i));
			}
		}
		return result;
	}
	
	/**
	 * For pin number 12 and header "Func" the label is "PIN_12COL_Func"; no separator comes
	 * between the pin number and COL_.
	 */
	public static String formatUniqueCellLabel(CustomDataProvider dataProvider, int columnIndex, int rowIndex) {
		// Labels are unique only while pin numbers and headers are.
		return PIN_PREFIX + dataProvider.getRowObject(rowIndex).getPinNumber() + COLUMN_PREFIX
				+ dataProvider.getColumns().get(columnIndex).getHeader();
	}
}
