// Stand-in for the IDE maker's device-support API: a node (series, group) of the device tree.
package com.velrator.cdt.core.ui.devicesupport.api;

public interface IDeviceSupportModelNode {

	String getName();

	IDeviceSupportModelNode[] getChildNodes();

	int getChildNodeCount();
}
