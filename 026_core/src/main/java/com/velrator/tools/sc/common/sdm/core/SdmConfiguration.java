/*
 * Keeps one system model, read from JSON in the constructor or started empty, and uses it to turn
 * an ISdmProcessor's device and stack-instance output into device, hardware and software models
 * for one software project. generateSdm rebuilds that project's part of the held model in place,
 * raises its version and writes it out as JSON. loadChangeSet builds a separate fresh model from
 * the processor and compares three pairs: the held model against a baseline stream for software
 * and peripherals, and the held model against the fresh one for GPIO ports. applySdm writes the
 * held model to a stream and then runs the selected change entries. The two library-component
 * maps, one keyed by name and one by id, link stack instances and software components to library
 * components.
 */
package com.velrator.tools.sc.common.sdm.core;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.internal.SdmConfigurationUtils;
import com.velrator.tools.sc.common.sdm.core.model.DmPeripheral;
import com.velrator.tools.sc.common.sdm.core.model.DmPeripheralConfiguration;
import com.velrator.tools.sc.common.sdm.core.model.DmPeripheralInstance;
import com.velrator.tools.sc.common.sdm.core.model.DmPeripheralParameter;
import com.velrator.tools.sc.common.sdm.core.model.DmPort;
import com.velrator.tools.sc.common.sdm.core.model.DmPortFunction;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmDeviceModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmHardwareComponent;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmHardwareModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareComponent;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareModel;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSoftwareStackInstance;
import com.velrator.tools.sc.common.sdm.core.model.SystemSdmSystemModelVersion;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class SdmConfiguration {
	/**
	 * Upper bound for the search for a free "SM<n>" designator, so only SM1 to SM999 are tried.
	 */
	private static final int MAX_NAMED_MODEL_ITEM = 1000;
	public static final String DDSC_VENDOR = "Velrator";
	public static final String DEFAULT_SCHEMA_VERSION = "v1.0.0";

	private static final JsonMapper JSON_MAPPER = new JsonMapper();

	/**
	 * Created in the constructor and changed in place by generateSdm; the change-set methods and
	 * applySdm read this same object.
	 */
	private final SystemSdmSystemModelVersion fSdmSystemModelContext;
	private final String fProjectName;
	/**
	 * Keyed by library component name, which createSoftwareForStack matches against a stack
	 * instance id with its last dot segment removed.
	 */
	private final Map<String, SdmLibraryComponent> fSdmlibraryComponentsByFactoryModuleId;
	/**
	 * Keyed by library component id, which is used to resolve a software component's
	 * libraryComponentId.
	 */
	private final Map<String, SdmLibraryComponent> fSdmlibraryComponentsByGrid;

	
	/**
	 * A null stream gives an empty model. Collectors.toMap throws IllegalStateException if two
	 * library components share a name or an id.
	 */
	public SdmConfiguration(String projectName, InputStream sdmSystemModelContext, List<SdmLibraryComponent> libraryComponents) throws IOException {
		fProjectName = projectName;
		fSdmSystemModelContext = sdmSystemModelContext == null ? new SystemSdmSystemModelVersion() : deserialize(sdmSystemModelContext);
		fSdmlibraryComponentsByFactoryModuleId = libraryComponents.stream().collect(Collectors.toMap(c -> c.getName(), Function.identity()));
		fSdmlibraryComponentsByGrid = libraryComponents.stream().collect(Collectors.toMap(c -> c.getId(), Function.identity()));
	}

	/**
	 * Fills in a random id and the default schema version only when they are missing. It then
	 * raises the version (null becomes 1, 3 becomes 4) before the rebuild, rewrites the model to
	 * output and returns the new version. If the rebuild throws, the raised version stays in
	 * memory.
	 */
	public int generateSdm(String softwareProjectGrid, ISdmProcessor sdmProcessor, OutputStream output) throws CoreException {
		if (fSdmSystemModelContext.getId() == null) {
			fSdmSystemModelContext.setId(UUID.randomUUID().toString());
		}

		if (fSdmSystemModelContext.getSchemaVersion() == null) {
			fSdmSystemModelContext.setSchemaVersion(DEFAULT_SCHEMA_VERSION);
		}

		Integer baselineVersion = fSdmSystemModelContext.getVersion();
		fSdmSystemModelContext.setVersion(baselineVersion == null ? 1 : baselineVersion + 1);
		generateSdmInternalModel(fSdmSystemModelContext, softwareProjectGrid, sdmProcessor);

		try {
			serialize(fSdmSystemModelContext, output);
		} catch (IOException e) {
			throw new CoreException(Status.error("Error serializing SDM system model", e));
		}
		
		return fSdmSystemModelContext.getVersion();
	}

	/**
	 * Rebuilds one project's models inside the given system model. The new device model keeps the
	 * old device model id, found through the project's software model or else by a direct device
	 * lookup, so existing hardware components still point to it. The project's old software model
	 * is replaced by a new one whose components are matched to baseline components.
	 */
	private void generateSdmInternalModel(SystemSdmSystemModelVersion sdmSystemModelContext, String softwareProjectGrid,
			ISdmProcessor sdmProcessor) throws CoreException {
		final var baselineSoftwareModel = SdmConfigurationUtils.getProjectSoftwareModel(sdmSystemModelContext, softwareProjectGrid);
		String baselineDeviceModelId = baselineSoftwareModel == null ? null : baselineSoftwareModel.getDeviceModelId();
		if (baselineDeviceModelId == null) {
			 final var baselineDeviceModel = SdmConfigurationUtils.getProjectDeviceModel(sdmSystemModelContext, softwareProjectGrid);
			 if (baselineDeviceModel != null) {
				 baselineDeviceModelId = baselineDeviceModel.getId();
			 }
		}

		// Each device model needs a non-null id here. When baselineDeviceModelId is null, equals
		// never matches and nothing is removed.
		for (Iterator<SystemSdmDeviceModel> it = sdmSystemModelContext.getDeviceModels().iterator(); it.hasNext();) {
			if (it.next().getId().equals(baselineDeviceModelId)) {
				it.remove();
			}
		}
		
		SystemSdmDeviceModel deviceModel = sdmProcessor.generateSdmDeviceModel();
		// Reusing the baseline id keeps references from hardware components and the software model
		// valid; a new random id is used only for a first generation.
		deviceModel.setId(baselineDeviceModelId == null ? UUID.randomUUID().toString() : baselineDeviceModelId);
		sdmSystemModelContext.getDeviceModels().add(deviceModel);
		
		/*
		 * Create hardware model and hardware component if not present
		 */
		final var hardwareComponentExists = sdmSystemModelContext.getHardwareModels().stream().anyMatch(hm -> hm.getHardwareComponents().stream().anyMatch(hc -> Objects.equals(hc.getDeviceModelId(), deviceModel.getId())));
		// A hardware model and component are added only when no hardware component already
		// references this device id, which always happens when a new random id was just assigned.
		if (!hardwareComponentExists) {
			final var hardwareModel = new SystemSdmHardwareModel();
			hardwareModel.setId(UUID.randomUUID().toString());
			hardwareModel.setImplementedBy(null);
			// Both designators are "HM" or "HC" followed by a random int, which may be negative,
			// for example "HM-42".
			final var rnd = new Random();
			hardwareModel.setSdmReferenceDesignator("HM" + rnd.nextInt());
			sdmSystemModelContext.getHardwareModels().add(hardwareModel);
			
			final var hardwareComponent = new SystemSdmHardwareComponent();
			hardwareComponent.setId(UUID.randomUUID().toString());
			hardwareComponent.setName(deviceModel.getMpn());
			hardwareComponent.setDeviceModelId(deviceModel.getId());
			hardwareComponent.setSdmReferenceDesignator("HC" + rnd.nextInt());
			hardwareModel.getHardwareComponents().add(hardwareComponent);
		}

		// The baseline components are copied before the baseline software model is removed at the
		// removeIf below, so createSoftwareForStack can still reuse their ids and designators.
		final var baselineComponents = new ArrayList<SystemSdmSoftwareComponent>();
		if (baselineSoftwareModel != null) {
			baselineComponents.addAll(baselineSoftwareModel.getSoftwareComponents());
		}

		final var softwareModel = new SystemSdmSoftwareModel();
		softwareModel.setId(baselineSoftwareModel == null ? UUID.randomUUID().toString() : baselineSoftwareModel.getId());
		softwareModel.setName(fProjectName);
		softwareModel.setDeviceModelId(deviceModel.getId());
		// On a first generation the project grid itself becomes implementedBy, and the removeIf
		// below uses that value to find this model.
		softwareModel.setImplementedBy(baselineSoftwareModel == null ? softwareProjectGrid : baselineSoftwareModel.getImplementedBy());
		// The designator is computed while the old model is still in the list. A baseline model
		// returns its own designator there, so the list contents do not matter in that case.
		softwareModel.setSdmReferenceDesignator(generateUniqueSdmReferenceDesignator(sdmSystemModelContext, baselineSoftwareModel));
		//Remove matching SoftwareModel if applicable
		sdmSystemModelContext.getSoftwareModels().removeIf(systemSdmSoftwareModel -> softwareProjectGrid.equals(systemSdmSoftwareModel.getImplementedBy()));
		sdmSystemModelContext.getSoftwareModels().add(softwareModel);

		List<SystemSdmSoftwareStackInstance> instances = sdmProcessor.generateSdmSoftwareStackInstances();
		for (final var instance: instances) {
			createSoftwareForStack(softwareModel, instance, baselineComponents);
		}
	}

	/**
	 * Keeps an existing designator; otherwise returns the first unused "SM<n>". For example, with
	 * SM1 and SM3 taken it returns SM2, and when SM1 to SM999 are all taken it returns a random
	 * UUID.
	 */
	private String generateUniqueSdmReferenceDesignator(SystemSdmSystemModelVersion sdmSystemModelContext, SystemSdmSoftwareModel baselineSoftwareModel) {
		if (baselineSoftwareModel != null) {
			return baselineSoftwareModel.getSdmReferenceDesignator();
		}

		List<SystemSdmSoftwareModel> models = sdmSystemModelContext.getSoftwareModels();
		if (models == null || models.isEmpty()) {
			return "SM1";
		}

		Set<String> existingIds = models.stream().map(e -> e.getSdmReferenceDesignator()).collect(Collectors.toSet());
		for (int id = 1; id < MAX_NAMED_MODEL_ITEM; id++) {
			String candidateId = "SM" + id;
			if (!existingIds.contains(candidateId)) {
				return candidateId;
			}
		}

		return UUID.randomUUID().toString();
	}

	/**
	 * Builds one software component for a stack instance and reuses a baseline component's id and
	 * designator when one matches. The stack instance is always added to the model, but the
	 * component is added only when a library component is found by the instance id's factory part.
	 */
	private void createSoftwareForStack(SystemSdmSoftwareModel softwareModel, SystemSdmSoftwareStackInstance stackInstance, List<SystemSdmSoftwareComponent> baselineComponents) {
		SystemSdmSoftwareComponent softwareComponent = new SystemSdmSoftwareComponent();

		String stackInstanceId = stackInstance.getId();
		// A component matches first by already listing this instance id in implementedBy; every
		// baseline component needs a non-null implementedBy list here.
		SystemSdmSoftwareComponent baselineComponent = baselineComponents.stream().filter(c -> c.getImplementedBy().stream().anyMatch(i -> i.equals(stackInstanceId))).findFirst().orElse(null);

		/*
		 * First let's identify a matching library component. If there is no matching, we will skip it.
		 */
		SdmLibraryComponent sdmLibraryComponent = fSdmlibraryComponentsByFactoryModuleId.get(getModuleFactoryId(stackInstanceId));
		
		/*
		 * If a component has never been associated to a software stack instance, it could have been
		 * added independently, find a matching one. Also if we could not find a matching
		 * component then just create a new one with default id.
		 */
		if (baselineComponent == null && sdmLibraryComponent != null) {
			// A fallback match is an unassigned baseline component of the same library component.
			// Adding the instance id claims it, so the isEmpty filter skips it for later instances
			// in the same run; two instances of one library therefore get the old component and a
			// new one.
			baselineComponent = baselineComponents.stream().filter(c -> c.getImplementedBy().isEmpty()).filter(c -> sdmLibraryComponent.getId().equals(c.getLibraryComponentId())).findFirst().orElse(null);
			if (baselineComponent != null) {
				baselineComponent.getImplementedBy().add(stackInstanceId);
			}
		}

		softwareComponent.setName(stackInstance.getName());
		
		if (baselineComponent != null) {
			softwareComponent.setId(baselineComponent.getId());
			softwareComponent.setSdmReferenceDesignator(baselineComponent.getSdmReferenceDesignator());
		} else {
			//A new component is created, let's assign an id and a reference designator
			softwareComponent.setId(UUID.randomUUID().toString());
			// New components use the stack instance id as their reference designator.
			softwareComponent.setSdmReferenceDesignator(stackInstanceId);
		}
		
		// Without a matching library component, the component built above is dropped and only the
		// stack instance is kept.
		if (sdmLibraryComponent != null) {
			softwareComponent.setLibraryComponentId(sdmLibraryComponent.getId());
			softwareModel.getSoftwareComponents().add(softwareComponent);
		}
		
		softwareComponent.getImplementedBy().add(stackInstanceId);
		softwareModel.getSoftwareStackInstances().add(stackInstance);
	}

	/**
	 * The fresh model is generated into its own object, so fSdmSystemModelContext is not rebuilt
	 * here. A null baseline stream is treated as an empty model. Software entries come first in
	 * the result, then peripheral entries, then port entries.
	 */
	public List<ISdmChangeSetEntry> loadChangeSet(String softwareProjectGrid, ISdmProcessor sdmProcessor, InputStream baseline) throws CoreException {
		SystemSdmSystemModelVersion currentSystemModel = new SystemSdmSystemModelVersion();
		generateSdmInternalModel(currentSystemModel, softwareProjectGrid, sdmProcessor);

		SystemSdmSystemModelVersion baselineSystemModel;
		try {
			baselineSystemModel = baseline == null ? new SystemSdmSystemModelVersion() : deserialize(baseline);
		} catch (IOException e) {
			throw new CoreException(Status.error("Error reading SDM baseline", e));
		}
		
		List<ISdmChangeSetEntry> changeSet = new ArrayList<>();
		loadSoftwareChangeSet(softwareProjectGrid, sdmProcessor, changeSet, currentSystemModel, baselineSystemModel);
		loadPeripheralChangeSet(softwareProjectGrid, sdmProcessor, changeSet, baselineSystemModel);
		loadPortChangeSet(softwareProjectGrid, sdmProcessor, changeSet, currentSystemModel);

		return changeSet;
	}

	/**
	 * Adds software entries for the held model's project. An unassigned component with a known
	 * library component gives an entry for a new instance that carries only the library component
	 * name as its id. An assigned component gives one entry per implementing instance that has a
	 * specification. Instance ids of baseline components whose ids are no longer in the held model
	 * give entries with the removal flag set to true.
	 */
	private void loadSoftwareChangeSet(String softwareProjectGrid, ISdmProcessor sdmProcessor, List<ISdmChangeSetEntry> changeSet,
			SystemSdmSystemModelVersion currentSystemModel, SystemSdmSystemModelVersion baselineSystemModel) throws CoreException {
		SystemSdmSoftwareModel softwareModel = SdmConfigurationUtils.getProjectSoftwareModel(fSdmSystemModelContext, softwareProjectGrid);
		if (softwareModel == null) {
			return;
		}

		if (softwareModel.getSoftwareStackInstances() == null) {
			softwareModel.setSoftwareStackInstances(new ArrayList<>());
		}

		SystemSdmSoftwareModel baselineSoftwareModel = SdmConfigurationUtils.getProjectSoftwareModel(baselineSystemModel, softwareProjectGrid);
		if (baselineSoftwareModel == null) {
			baselineSoftwareModel = new SystemSdmSoftwareModel();
		}

		if (baselineSoftwareModel.getSoftwareComponents() == null) {
			baselineSoftwareModel.setSoftwareComponents(new ArrayList<>());
		}

		Map<String, SystemSdmSoftwareStackInstance> stackInstanceMap = softwareModel.getSoftwareStackInstances().stream().collect(Collectors.toMap(SystemSdmSoftwareStackInstance::getId, java.util.function.Function.identity()));
		// getFirst assumes generateSdmInternalModel put exactly one software model into the fresh
		// model, which it does on this path.
		Set<String> currentSoftwareStackInstanceIds = currentSystemModel.getSoftwareModels().getFirst().getSoftwareComponents().stream().map(SystemSdmSoftwareComponent::getImplementedBy).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toSet());
		// Only instance ids that the held model allocates and that also appear in the fresh
		// generation are passed to the processor as allocated.
		Set<String> allocatedSoftwareStackInstanceIds = softwareModel.getSoftwareComponents().stream().map(SystemSdmSoftwareComponent::getImplementedBy).filter(Objects::nonNull).flatMap(Collection::stream).filter(currentSoftwareStackInstanceIds::contains).collect(Collectors.toSet());
		for (SystemSdmSoftwareComponent component : softwareModel.getSoftwareComponents()) {
			// Null implementedBy lists are replaced with empty lists on the held model itself, so
			// this method also changes fSdmSystemModelContext.
			if (component.getImplementedBy() == null) {
				component.setImplementedBy(new ArrayList<>());
			}

			if (component.getImplementedBy().isEmpty()) {
				if (component.getLibraryComponentId() != null) {
					SdmLibraryComponent libraryComponent = fSdmlibraryComponentsByGrid.get(component.getLibraryComponentId());
					if (libraryComponent != null) {
						SystemSdmSoftwareStackInstance newInstance = new SystemSdmSoftwareStackInstance();
						newInstance.setId(libraryComponent.getName());
						ISdmChangeSetEntry peripheralChange = sdmProcessor.createSdmSoftwareChange(newInstance, allocatedSoftwareStackInstanceIds, false);
						if (peripheralChange != null) {
							changeSet.add(peripheralChange);	
						}
					}
				}
			} else {
				for (String implementationId : component.getImplementedBy()) {
					SystemSdmSoftwareStackInstance stackInstance = stackInstanceMap.get(implementationId);
					if (stackInstance != null && stackInstance.getSpecification() != null) {
						ISdmChangeSetEntry peripheralChange = sdmProcessor.createSdmSoftwareChange(stackInstance, allocatedSoftwareStackInstanceIds, false);
						if (peripheralChange != null) {
							changeSet.add(peripheralChange);
						}
					}
				}		
			}
		}
		
		// Components are compared by id only, so a baseline component whose id is still present is
		// never reported as removed.
		Set<String> newComponentIds = softwareModel.getSoftwareComponents().stream().map(SystemSdmSoftwareComponent::getId).collect(Collectors.toSet());
		
		// A set, so an instance id listed by several removed components gives only one removal
		// entry.
		Set<String> removedComponents = new HashSet<>();
		for (SystemSdmSoftwareComponent baselineComponent : baselineSoftwareModel.getSoftwareComponents()) {
			if (baselineComponent.getImplementedBy() == null) {
				continue;
			}
			
			if (!newComponentIds.contains(baselineComponent.getId())) {
				removedComponents.addAll(baselineComponent.getImplementedBy());
			}
		}

		for (String id : removedComponents) {
			SystemSdmSoftwareStackInstance instance = new SystemSdmSoftwareStackInstance();
			instance.setId(id);
			ISdmChangeSetEntry peripheralChange = sdmProcessor.createSdmSoftwareChange(instance, allocatedSoftwareStackInstanceIds, true);
			if (peripheralChange != null) {
				changeSet.add(peripheralChange);	
			}
		}
	}

	/**
	 * Builds a map from baseline peripheral instance id to driver id and passes it, together with
	 * all peripheral instances in the held device model, to the processor, which creates the
	 * peripheral entries.
	 */
	private void loadPeripheralChangeSet(String softwareProjectGrid, ISdmProcessor sdmProcessor, List<ISdmChangeSetEntry> changeSet,
			SystemSdmSystemModelVersion baselineSystemModel) throws CoreException {
		SystemSdmDeviceModel deviceModel = SdmConfigurationUtils.getProjectDeviceModel(fSdmSystemModelContext, softwareProjectGrid);
		if (deviceModel == null) {
			return;
		}

		SystemSdmDeviceModel baselineDeviceModel = SdmConfigurationUtils.getProjectDeviceModel(baselineSystemModel, softwareProjectGrid);
		if (baselineDeviceModel == null) {
			baselineDeviceModel = new SystemSdmDeviceModel();
		}

		if (baselineDeviceModel.getPeripherals() == null) {
			baselineDeviceModel.setPeripherals(new ArrayList<>());
		}

		Map<String, String> baselinePeripheralDriverMap = new HashMap<>();
		for (DmPeripheral baselinePeripheral : baselineDeviceModel.getPeripherals()) {
			for (DmPeripheralInstance baselinePeripheralInstance : baselinePeripheral.getInstances()) {
				// Only the first configuration, taken across all modes in order, is checked for a
				// driver.
				DmPeripheralConfiguration baselinePeripheralConfig = baselinePeripheralInstance.getModes().stream().flatMap(mode -> mode.getConfigurations().stream()).findFirst().orElse(null);
				if (baselinePeripheralConfig == null) {
					continue;
				}

				// The driver parameter name comes from the processor's
				// "PERIPHERAL_PARAM_TYPE_DRIVER" key. Null or blank values are skipped, so those
				// instances have no map entry.
				baselinePeripheralConfig.getParameters().stream()
	    			.filter(param -> param.getName().equals(sdmProcessor.getPeripheralParameter("PERIPHERAL_PARAM_TYPE_DRIVER")) && param.getValue() != null && !param.getValue().isBlank()).findFirst()
	    			.map(DmPeripheralParameter::getValue).ifPresent(driverId -> baselinePeripheralDriverMap.put(baselinePeripheralInstance.getId(), driverId));
			}
		}

		// A null peripheral list gives no instances, not an exception.
		List<DmPeripheralInstance> peripheralInstances = deviceModel.getPeripherals() != null ? deviceModel.getPeripherals()
			.stream()
			.flatMap(peripheral -> peripheral.getInstances().stream()).toList() : List.of();

		changeSet.addAll(sdmProcessor.createSdmPeripheralChanges(peripheralInstances, baselinePeripheralDriverMap));
	}

	/**
	 * Compares GPIO ports by id. A port only in the held model gives an entry with the flag set to
	 * false, and a port only in the fresh model gives one with the flag set to true. Duplicate
	 * port ids make toMap throw.
	 */
	private void loadPortChangeSet(String softwareProjectGrid, ISdmProcessor sdmProcessor, List<ISdmChangeSetEntry> changeSet,
			SystemSdmSystemModelVersion currentSystemModel) throws CoreException {
		SystemSdmDeviceModel deviceModel = SdmConfigurationUtils.getProjectDeviceModel(fSdmSystemModelContext, softwareProjectGrid);
		if (deviceModel == null) {
			return;
		}

		SystemSdmDeviceModel currentDeviceModel = SdmConfigurationUtils.getProjectDeviceModel(currentSystemModel, softwareProjectGrid);
		Map<String, DmPort> gpioPorts = deviceModel.getPorts().stream().filter(this::isGpioPort).collect(Collectors.toMap(DmPort::getId, Function.identity()));
		Map<String, DmPort> currentGpioPorts = currentDeviceModel.getPorts().stream().filter(this::isGpioPort).collect(Collectors.toMap(DmPort::getId, Function.identity()));
		
		for (var e: gpioPorts.entrySet()) {
			if (!currentGpioPorts.containsKey(e.getKey())) {
				ISdmChangeSetEntry portChange = sdmProcessor.createSdmPortChange(e.getValue(), false);
				if (portChange != null) {
					changeSet.add(portChange);
				}
			}
		}
		
		for (var e: currentGpioPorts.entrySet()) {
			if (!gpioPorts.containsKey(e.getKey())) {
				ISdmChangeSetEntry portChange = sdmProcessor.createSdmPortChange(e.getValue(), true);
				if (portChange != null) {
					changeSet.add(portChange);
				}
			}
		}
	}

	/**
	 * A port counts as GPIO when any of its functions is named exactly "GPIO"; a null function
	 * list means it is not GPIO.
	 */
	private boolean isGpioPort(DmPort port) {
		List<DmPortFunction> portFunctions = port.getFunctions();
		return portFunctions != null && portFunctions.stream().map(DmPortFunction::getName).anyMatch("GPIO"::equals);
	}

	/**
	 * Returns the text before the last dot, for example "uart.0" becomes "uart". An id with no dot
	 * makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	private String getModuleFactoryId(String moduleId) {
		return moduleId.substring(0, moduleId.lastIndexOf('.'));
	}

	/**
	 * The held model is written first, so if serialization fails no entry is applied. Only entries
	 * marked as selected are applied, in list order.
	 */
	public void applySdm(OutputStream baseline, List<ISdmChangeSetEntry> changeSet) throws CoreException {
		try {
			serialize(fSdmSystemModelContext, baseline);
		} catch (IOException e) {
			throw new CoreException(Status.error("Error serializing SDM system model", e));
		}
		
		for (ISdmChangeSetEntry entry: changeSet) {
			if (entry.isSelected()) {
				entry.apply();	
			}
		}
	}
	
	/**
	 * Uses the shared static mapper and writes pretty-printed JSON.
	 */
	private void serialize(SystemSdmSystemModelVersion model, OutputStream output) throws IOException {
		JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValue(output, model);
	}

	private SystemSdmSystemModelVersion deserialize(InputStream input) throws IOException {
		return JSON_MAPPER.readValue(input, SystemSdmSystemModelVersion.class);
	}
}
