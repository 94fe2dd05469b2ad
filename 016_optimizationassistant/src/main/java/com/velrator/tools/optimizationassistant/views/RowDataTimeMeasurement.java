package com.velrator.tools.optimizationassistant.views;

import com.velrator.tools.optimizationassistant.models.TimeMeasurementDataNode;

import java.util.HashMap;

/**
 * Structure of a row in result table of Time Measurement mode.
 */
public class RowDataTimeMeasurement
	extends HashMap<String, TimeMeasurementDataNode> {

	/**
	 * Fixed serialization version of this map type.
	 */
	private static final long serialVersionUID = 72105072016L;

}
