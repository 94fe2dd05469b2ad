package com.velrator.tools.sc.common.sdm.core.api;

import com.velrator.tools.sc.common.sdm.core.model.DmPeripheralInstance;
import com.velrator.tools.sc.common.sdm.core.model.DmPort;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmDeviceModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareStackInstance;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.runtime.CoreException;

/**
 * This interface provides programmatic access to an Eclipse project and its SDM model and generator tools.
 */
public interface ISdmProcessor {

	/**
	 * The parameter name 'PERIPHERAL_PARAM_TYPE_DRIVER' represents driver name.
	 */
	String PERIPHERAL_PARAM_TYPE_DRIVER = "PERIPHERAL_PARAM_TYPE_DRIVER";
	/**
	 * The parameter name 'PERIPHERAL_PARAM_TYPE_MODE' represents driver mode.
	 */
	String PERIPHERAL_PARAM_TYPE_MODE = "PERIPHERAL_PARAM_TYPE_MODE";

	/**
	 * Generates the SDM device model for the Eclipse project.
	 * 
	 * @return the device model
	 * @throws {@link CoreException} if there is an error generating the SDM device model
	 */
	SystemSdmDeviceModel generateSdmDeviceModel() throws CoreException;

	/**
	 * Generates the SDM software stack instances for the SSC project.
	 * 
	 * @return a list of software stack instances
	 * @throws {@link CoreException} if there is an error generating the SDM
	 *              software stack instances
	 */
	List<SystemSdmSoftwareStackInstance> generateSdmSoftwareStackInstances() throws CoreException;

	/**
	 * Creates a configuration change to add or remove an SSC software stack
	 * instance from the Eclipse workspace.
	 * 
	 * @param softwareStackInstance
	 *                               the software stack instance
	 * @param selectedContexts
	 *                               the list of selected contexts for the change
	 * @param removeSoftwareStack
	 *                               {@code true} to remove the SSC software stack
	 *                               to the Eclipse workspace, {@code false} to add
	 *                               it
	 * @return a configuration change object
	 * @throws {@link            CoreException} if the change set creation fails
	 */
	ISdmChangeSetEntry createSdmSoftwareChange(SystemSdmSoftwareStackInstance softwareStackInstance,
			Set<String> selectedContexts, boolean removeSoftwareStack) throws CoreException;

	/**
	 * Creates a configuration change to add or remove the pin assignment of a GPIO port param name.
	 * 
	 * @param port
	 *                      the GPIO port to configure
	 * @param removePortPinSignal
	 *                      {@code true} to remove all pin assignments for the port,
	 *                      {@code false} to add them
	 * @return a configuration change object
	 * @throws {@link CoreException} if the port change set creation fails
	 */
	ISdmChangeSetEntry createSdmPortChange(DmPort port, boolean removePortPinSignal) throws CoreException;

	/**
	 * Creates a configuration change to configure the driver of the peripheral.
	 * 
	 * @deprecated This method is deprecated. Use
	 *             {@link #createSdmPeripheralChanges(
	 *             List<DmPeripheralInstance>, Map<String, String>)}
	 *             1. Configure the driver name of the peripheral
	 *             2. Configure Mode, Rate parameters of the peripheral
	 *             3. Deletes peripheral if removePeripheral is true
	 *             4. Configure the pin assignment of the port included in peripheral
	 *             use DmPort#peripheralParams->PERIPHERAL_PARAM_TYPE_DRIVER to get peripheralParam name
	 * @param driver
	 *                           the driver name
	 * @param removePeripheralAndAssignments
	 *                           {@code true} to remove the peripheral from the
	 *                           Eclipse workspace, {@code false} to configure it
	 * @return a configuration change object, {@code null} by default
	 * @throws {@link CoreException} if the peripheral change set creation fails
	 */
	@Deprecated
	default ISdmChangeSetEntry createSdmPeripheralChange(DmPeripheralInstance peripheral, String driver,
			boolean removePeripheralAndAssignments) throws CoreException {
		// Default for processors that do not override it: returns null and creates no change.
		// Callers must handle a null entry.
		return null;
	}

	/**
	 * Creates a configuration change to configure the driver of the peripheral.
	 * 
	 * 1. Configure the driver name of the peripheral
	 * 2. Configure Mode, Rate parameters of the peripheral
	 * 3. Deletes peripheral if removePeripheral is true
	 * 4. Configure the pin assignment of the port included in peripheral
	 *
	 * @param peripherals
	 *                            the list of peripherals param
	 * @param peripheralDriverMap
	 *                            driver selection by peripherals id
	 * @return a configuration change object
	 * @throws {@link             CoreException} if the peripheral change set
	 *                            creation fails
	 */
	default List<ISdmChangeSetEntry> createSdmPeripheralChanges(List<DmPeripheralInstance> peripherals,
			Map<String, String> peripheralDriverMap) throws CoreException {
		// Default for processors without peripheral support: an empty, unmodifiable list, meaning
		// no changes. Callers must not add to the returned list.
		return List.of();
	}

	/**
	 * Saves the changes made to the Eclipse project and its generator configuration
	 * tooling metadata.
	 * 
	 * @throws {@link CoreException} if in case of save errors
	 */
	void save() throws CoreException;

	/**
	 * Gets value for peripheral params.
	 * 
	 * @param name
	 *             the param name
	 * @return value of the peripheral param
	 */
	String getPeripheralParameter(String name);

	/**
	 * Get predicate to filter supported software components from library.
	 * 
	 * @return a {@link Predicate} for {@link SdmLibraryComponent}
	 */
	Predicate<SdmLibraryComponent> getLibrarySoftwareComponentFilter();
}
