// Stand-in for the IDE maker's device-support API: a device, a leaf of the device tree.
package com.velrator.cdt.core.ui.devicesupport.api;

public interface IDeviceSupportModelDevice extends IDeviceSupportModelNode {

	/** @return the series, e.g. "RX" */
	String getSeries();

	/** @return the family (group) within the series, e.g. "RX65N" */
	String getFamily();
}
