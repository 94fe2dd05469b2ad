/*
 * Callback for data changes in a SmartOptimizerController; updateType holds one of the four int
 * codes, UNKNOWN through CONFIGURATION_CHANGED.
 */
package com.velrator.tools.optimizationassistant.controllers;

public interface IDataUpdatedListener {
	final static public int UNKNOWN = 0;
	final static public int ANALYZE_COMPLETE = 1;
	final static public int PROJECT_CHANGED = 2;
	final static public int CONFIGURATION_CHANGED = 3;
	
	public void dataUpdated(SmartOptimizerController controller, int updateType);
}
