package com.velrator.tools.sc.common.sdm.core.internal;

import com.velrator.tools.sc.common.sdm.core.model.SystemSdmDeviceModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSystemModelVersion;

import java.util.ArrayList;
import java.util.Objects;

/**
 * This class contains utility methods to manipulate SDM select instances and values.
 */
public class SdmConfigurationUtils {

	public static final String GPIO_NAME = "GPIO";

	/**
	 * Private constructor.
	 */
	private SdmConfigurationUtils() {
		// Do nothing with constructor.
	}

	/**
	 * Retrieves the SDM software model related to an SSC project.
	 * 
	 * @param systemModel         the system model version
	 * @param softwareProjectGrid the SSC project grid
	 * @return the SSC project model
	 */
	public static SystemSdmSoftwareModel getProjectSoftwareModel(SystemSdmSystemModelVersion systemModel,
			String softwareProjectGrid) {

		// Creates the list when absent, so even this lookup modifies the model.
		if (systemModel.getSoftwareModels() == null) {
			systemModel.setSoftwareModels(new ArrayList<>());
		}

		for (SystemSdmSoftwareModel swm : systemModel.getSoftwareModels()) {
			// Objects.equals lets a null grid match a software model whose implementedBy is null.
			if (Objects.equals(softwareProjectGrid, swm.getImplementedBy())) {
				return swm;
			}
		}

		// Null when no software model is implemented by this grid.
		return null;
	}

	/**
	 * Retrieves the SDM device model related to an SSC project.
	 * 
	 * @param systemModel         the system model version
	 * @param softwareProjectGrid the SSC project grid
	 * @return the SSC project model
	 */
	public static SystemSdmDeviceModel getProjectDeviceModel(SystemSdmSystemModelVersion systemModel,
			String softwareProjectGrid) {

		SystemSdmSoftwareModel softwareModel = getProjectSoftwareModel(systemModel, softwareProjectGrid);
		// Without a software model, the id is null. equals(null) is false, so no device model
		// matches and null is returned.
		String deviceModelId = softwareModel == null ? null : softwareModel.getDeviceModelId();
		if (systemModel.getDeviceModels() == null) {
			systemModel.setDeviceModels(new ArrayList<>());
		}
		// The first device model with a matching id wins, and null is returned when none matches.
		return systemModel.getDeviceModels().stream().filter((dm) -> dm.getId().equals(deviceModelId)).findFirst()
				.orElse(null);
	}

}
