/*
 * Supplies the text and background colours for a JFace table that compares function execution
 * times across configurations. setConfigurationIds must run first, since until then every cell is
 * blank; it maps each column index to a configuration id. Column 0 shows the function name and
 * column 1 the base configuration's time. Every later column shows its own time plus a percentage
 * of the base time. Background colours come from the owning view's colour map, keyed by
 * configuration id.
 */
package com.velrator.tools.optimizationassistant.views;

import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ViewerTableTimeMeasurementLabelProvider extends LabelProvider
		implements ITableLabelProvider, ITableColorProvider
{

	private static final int INDEX_COLUMN_FUNCTION = 0;
	private static final int INDEX_COLUMN_BASE_CONFIG = 1;

	private Map<Integer, String> configIdMap;
	private SmartOptimizerView viewer;

	private TableViewer viewerTableTimeMeasurementResult;

	public ViewerTableTimeMeasurementLabelProvider(SmartOptimizerView viewer,
			TableViewer viewerTableTimeMeasurementResult)
	{
		super();
		this.viewerTableTimeMeasurementResult = viewerTableTimeMeasurementResult;
		this.viewer = viewer;
	}

	public void setConfigurationIds(List<String> configIdList)
	{
		configIdMap = new HashMap<Integer, String>();

		// Column 0 is the function column and has no configuration, so the list is shifted by one
		// and its first entry becomes the base column 1.
		configIdMap.put(0, null);

		for (int i = 0; i < configIdList.size(); i++)
		{
			configIdMap.put(i + 1, configIdList.get(i));
		}
	}

	@Override
	public String getColumnText(Object obj, int index)
	{
		if (configIdMap == null)
		{
			return null;
		}

		if (!(obj instanceof RowDataTimeMeasurement))
		{
			return null;
		}

		RowDataTimeMeasurement rowData = (RowDataTimeMeasurement) obj;

		// An empty id list leaves only key 0, so every cell stays blank.
		if (!configIdMap.containsKey(INDEX_COLUMN_BASE_CONFIG))
		{
			return null;
		}

		TimeMeasurementDataNode baseData = rowData.get(configIdMap.get(INDEX_COLUMN_BASE_CONFIG));

		switch (index)
		{
		case INDEX_COLUMN_FUNCTION:
			if (baseData != null)
			{
				String text = baseData.getFunctionName();
				return text;
			}
			break;
		case INDEX_COLUMN_BASE_CONFIG:
			if (baseData != null)
			{

				// An execution time of -1 means nothing was measured and is shown as a dash.
				if (baseData.getExecutionTime() == -1)
				{
					return getText("-"); //$NON-NLS-1$
				}

				return getText(baseData.getExecutionTime());
			}
			break;

		default:
			String column = configIdMap.get(index);
			long size = 0;
			TimeMeasurementDataNode data = rowData.get(column);

			if (data != null)
			{
				size = data.getExecutionTime();

				//No data is available for this configuration
				if (size == -1)
				{
					return getText("-"); //$NON-NLS-1$
				}

				String text = getText(size);

				// just show the size, the compare rate don't need to calculate
				if (baseData == null || baseData.getExecutionTime() == 0
						|| baseData.getExecutionTime() == -1)
				{
					return text;
				}
				// Reached only when the base time is neither 0 nor -1, so the division cannot be
				// by zero; for example, 150 against a base of 200 gives 0.75, then 75.0, formatted
				// and appended after the time.
				long baseSize = baseData.getExecutionTime();

				//calculate the compare rate
				double vRate = size * 1.0 / baseSize;
				vRate = vRate * 100.0;
				String rate = String.format(Messages.SmartOptimizerView_37, vRate);

				text = text + rate;

				return text;
			}
			break;
		}

		return null;
	}

	@Override
	public Image getColumnImage(Object obj, int index)
	{
		return null;
	}

	@Override
	public Image getImage(Object obj)
	{
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex)
	{
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex)
	{
		// The function column never gets a colour.
		if (configIdMap == null || columnIndex == INDEX_COLUMN_FUNCTION || viewer == null)
		{
			return null;
		}

		String column = configIdMap.get(columnIndex);

		// Configuration ids missing from the view's colour map keep the default background.
		if (viewer.getColorMap().containsKey(column))
		{
			return ColorManager.getInstance().getColor(
					viewerTableTimeMeasurementResult.getTable().getDisplay(),
					viewer.getColorMap().get(column));
		}

		return null;
	}
}
