// Stand-in for the IDE maker's device-support API: the root of the device tree.
package com.velrator.cdt.core.ui.devicesupport.api;

public interface IDeviceSupportModel {

	IDeviceSupportModelNode[] getChildNodes();

	int getChildNodeCount();
}
