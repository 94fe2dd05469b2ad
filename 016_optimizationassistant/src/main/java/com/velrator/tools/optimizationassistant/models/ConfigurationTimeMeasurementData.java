package com.velrator.tools.optimizationassistant.models;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class has the time measurement data related to a configuration.
 */
public class ConfigurationTimeMeasurementData {
	/**
	 * This is ID related to configuration.
	 */
	private String configurationId;
	
	/**
	 * This is a set of TimeMeasurementDataNode instances.
	 * This set is sorted by TimeMeasurementDataNodeComparator in descending order.
	 */
	private SortedSet<TimeMeasurementDataNode> timeMeasurementDataSet;
	
	/**
	 * This constructor is used to construct ConfigurationTimeMeasurementData object.
	 * @param configurationId ID of the configuration.
	 */
	public ConfigurationTimeMeasurementData(String configurationId) {
		this.configurationId = configurationId;
		// Unlike ConfigurationData, the set is created at once and has no size limit.
		this.timeMeasurementDataSet = new TreeSet<TimeMeasurementDataNode>(new TimeMeasurementDataNodeComparator(true));
	}
	
	/**
	 * This method returns configuration id.
	 * @return configuration id.
	 */
	public String getConfigurationID() {
		return this.configurationId;
	}
	
	/**
	 * This method adds time measurement data into this object.
	 * However, if data related to the same function has been added, duplication of data is not
	 * allowed and the duplicated data is not added.
	 * @param data Time measurement data which will be put
	 */
	public void addTimeMeasurementData(TimeMeasurementDataNode data) {
		// Null is ignored without error. When a node with the same function name is already held,
		// the new one is dropped, so the first node added for a function is kept.
		if(data != null && !this.isContainedFunction(data.getFunctionName())) {
			this.timeMeasurementDataSet.add(data);
		}
	}
	
	/**
	 * This method returns a list of TimeMeasurementDataNode in the order of the sorted set.
	 * @return  Sorted TimeMeasurementDataNode list
	 */
	public List<TimeMeasurementDataNode> getTimeMeasurementData() {
		List<TimeMeasurementDataNode> timeMeasurementDataList = new ArrayList<TimeMeasurementDataNode>(this.timeMeasurementDataSet);
		return timeMeasurementDataList;
	}
	
	/**
	 * This method confirms whether the timeMeasurementDataSet has TimeMeasurementDataNode that has the same function name as argument name.
	 * If it is, returns true.
	 * @param functionName Function name for searching TimeMeasurementDataNode instances
	 * @return result of confirmation whether the timeMeasurementDataSet has TimeMeasurementDataNode related with the argument name
	 */
	public boolean isContainedFunction(String functionName) {
		boolean result = false;
		// This scans a fresh copy of all held nodes, so each call, and each add, costs time in
		// proportion to the number held.
		List<TimeMeasurementDataNode> dataList = this.getTimeMeasurementData();
		for(TimeMeasurementDataNode data : dataList) {
			// Function names are matched case-sensitively.
			if(data.getFunctionName().equals(functionName)) {
				result = true;
				break;
				
			}
		}
		return result;
	}
	
	/**
	 * This method removes all TimeMeasurementDataNode instances that this ConfigurationTimeMeasurementData instance has.
	 */
	public void deleteAllData() {
		this.timeMeasurementDataSet.clear();
	}
}
