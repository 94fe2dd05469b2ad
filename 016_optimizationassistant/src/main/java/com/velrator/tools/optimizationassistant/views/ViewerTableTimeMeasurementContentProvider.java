/*
 * Builds the rows of a time measurement comparison table for a JFace viewer. setElements treats
 * the first configuration in the list as the base, keeps that base's first entries up to the
 * view's row limit, and looks up the same function names in every configuration. Each row maps a
 * configuration ID to a data node, and three summary rows are appended: the sub-total of the shown
 * functions, the rest, and the overall total. getElements returns the rows built by the last
 * setElements call.
 */
package com.velrator.tools.optimizationassistant.views;

import com.velrator.tools.optimizationassistant.models.ConfigurationData;
import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewerTableTimeMeasurementContentProvider implements IStructuredContentProvider {
	private static final String LABEL_SUB_TOTAL = Messages.SmartOptimizerView_1;
	private static final String LABEL_OTHERS = Messages.SmartOptimizerView_2;
	private static final String LABEL_TOTAL = Messages.SmartOptimizerView_3;

	/**
	 * Rebuilt on each setElements call; each row maps a configuration ID to the node for that
	 * row's function.
	 */
	private List<RowDataTimeMeasurement> tableDataTimeMeasurement = new ArrayList<RowDataTimeMeasurement>();
	private SmartOptimizerView viewer;
	
	/**
	 * Constructor
	 */
	public ViewerTableTimeMeasurementContentProvider(SmartOptimizerView viewer){
		this.viewer = viewer;		
	}

	/**
	 * Set combination elements of all time measurement result table column
	 * @param list : All time measurement result project
	 */
	public void setElements(List<ConfigurationData> list) {
		tableDataTimeMeasurement.clear();
		// An empty list, or a base with no data, leaves the table empty with no summary rows.
		if (list.size() == 0) {
			return;
		}
		
		RowDataTimeMeasurement tmpMap = null;
		RowDataTimeMeasurement rowSubTotal = new RowDataTimeMeasurement();
		RowDataTimeMeasurement rowOthers = new RowDataTimeMeasurement();
		RowDataTimeMeasurement rowTotal = new RowDataTimeMeasurement();

		//pick up all top ranking data in base BC
		ConfigurationData base = list.get(0); 
		int maxCount = viewer.getMaxItemTableTimeMeasurement();
		for(TimeMeasurementDataNode d : base.getTimeMeasurementData()){
			tmpMap = new RowDataTimeMeasurement();
			tmpMap.put(base.getConfigurationId(), (d));
			tableDataTimeMeasurement.add(tmpMap);

			// limit number of row
			if (tableDataTimeMeasurement.size() >= maxCount) {
				break;
			}
		}
		
		if (tableDataTimeMeasurement.size() == 0) {
			return;
		}
		
		// The label format receives the number of top rows, e.g. 5 when five functions are shown.
		String textSubTotal = String.format(LABEL_SUB_TOTAL, tableDataTimeMeasurement.size());

		for(ConfigurationData configData : list){
			long totalOfTop = 0;
			long totalExecutionTime= 0;

			// index data of this configuration by function name
			tmpMap = new RowDataTimeMeasurement();
			for(TimeMeasurementDataNode d : configData.getTimeMeasurementData()){
				tmpMap.put(d.getFunctionName(), d);
				// An execution time of -1 is left out of every sum.
				if(d.getExecutionTime() != -1L){	
					totalExecutionTime += d.getExecutionTime();
				}
			}

			//extend TimeMeasurement-Data List
			for(RowDataTimeMeasurement td : tableDataTimeMeasurement){
				// get top ranking function name which is defined in base BC
				TimeMeasurementDataNode base_data = td.get(base.getConfigurationId());
				// get corresponding function's data which is defined in current BC by above value
				TimeMeasurementDataNode fsd = tmpMap.get(base_data.getFunctionName());
				// A function missing from this configuration stores null in its cell and adds
				// nothing to the top sum. A name listed twice keeps only the later node for
				// lookup, though both nodes count toward the total.
				td.put(configData.getConfigurationId(), fsd);
				if((fsd != null) && (fsd.getExecutionTime() != -1L)){
					totalOfTop += fsd.getExecutionTime();
				}
			}

			String key = configData.getConfigurationId();
			rowSubTotal.put(key, new TimeMeasurementDataNode(textSubTotal, totalOfTop));
			// Others is the total minus the top sum, e.g. a total of 1000 and a top sum of 700
			// give 300.
			rowOthers.put(key, new TimeMeasurementDataNode(LABEL_OTHERS, (totalExecutionTime - totalOfTop)));
			rowTotal.put(key, new TimeMeasurementDataNode(LABEL_TOTAL, totalExecutionTime));
		}

		tableDataTimeMeasurement.add(rowSubTotal);
		tableDataTimeMeasurement.add(rowOthers);
		tableDataTimeMeasurement.add(rowTotal);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object parent) {
		if(tableDataTimeMeasurement == null){
			return new Object[0];
		}

		return tableDataTimeMeasurement.toArray();
	}
}
