/*
 * A process-wide store reached through getInstance that holds one measurement run. It keeps the
 * measured data per configuration ID and the set of every function name executed. The add methods
 * fill it, and analyzeTimeMeasurementData then pads it so that every listed configuration covers
 * every executed function. All methods synchronize on the one instance.
 */
package com.velrator.tools.optimizationassistant.models;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/**
 * Holds the results of the latest time measurement run: the measured functions of each
 * configuration and the names of all functions executed in any of them.
 */
public class TimeMeasurementDataManager {
	private static TimeMeasurementDataManager instance;

	// key = configuration ID
	private final Map<String, ConfigurationTimeMeasurementData> configurationDataMap = new HashMap<>();

	/**
	 * Insertion-ordered, so padding adds names in the order they were first reported; a name
	 * reported twice is kept once.
	 */
	private final Set<String> executedFunctionNames = new LinkedHashSet<>();

	private TimeMeasurementDataManager() {
	}

	/**
	 * The instance is created on the first call; synchronizing keeps two threads from each
	 * creating one.
	 */
	public static synchronized TimeMeasurementDataManager getInstance() {
		if (instance == null) {
			instance = new TimeMeasurementDataManager();
		}
		return instance;
	}

	public synchronized void clearAllData() {
		configurationDataMap.clear();
		executedFunctionNames.clear();
	}

	public synchronized void addExecutedFunctionName(String functionName) {
		executedFunctionNames.add(functionName);
	}

	/**
	 * A later entry for the same configuration replaces the earlier one.
	 */
	public synchronized void addConfigurationTimeMeasurementData(ConfigurationTimeMeasurementData data) {
		configurationDataMap.put(data.getConfigurationID(), data);
	}

	public synchronized ConfigurationTimeMeasurementData getConfigurationTimeMeasurementData(String configId) {
		return configurationDataMap.get(configId);
	}

	/**
	 * Makes the measured configurations comparable: each of them gets an entry for every function
	 * executed in any configuration, with -1 ("no measurement") where it has none of its own.
	 */
	public synchronized void analyzeTimeMeasurementData(List<ICConfigurationDescription> configs) {
		for (ICConfigurationDescription config : configs) {
			// A configuration without measured data first gets an empty entry, so after the call
			// every listed configuration ID has data.
			ConfigurationTimeMeasurementData data = configurationDataMap.get(config.getId());
			if (data == null) {
				data = new ConfigurationTimeMeasurementData(config.getId());
				configurationDataMap.put(config.getId(), data);
			}
			for (String name : executedFunctionNames) {
				data.addTimeMeasurementData(new TimeMeasurementDataNode(name, -1));
			}
		}
	}
}
