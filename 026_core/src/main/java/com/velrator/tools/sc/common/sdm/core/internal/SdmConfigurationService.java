package com.velrator.tools.sc.common.sdm.core.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrator.tools.sc.common.sdm.core.ISdmUiService;
import com.velrator.tools.sc.common.sdm.core.SdmConfiguration;
import com.velrator.tools.sc.common.sdm.core.SdmProcessorManager;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;
import com.velrator.tools.sc.common.sdm.core.api.ISdmConfigurationService;
import com.velrator.tools.sc.common.sdm.core.api.ISdmProcessor;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * This class provides the SDM configuration service.
 */
@Component(service = ISdmConfigurationService.class)
public class SdmConfigurationService implements ISdmConfigurationService {

	/**
	 * Baseline file kept in the project directory. generateSdm only reads it, and applySdm reads
	 * it and then overwrites it.
	 */
	private static final String SDM_JSON_FILENAME = ".sdm_json";

	/**
	 * Unknown fields in the library file are ignored, so extra data does not fail the parse.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private record R365LibrarySoftwareComponentsData(List<R365LibrarySoftwareComponent> sysLibSoftwareComponents) {
	};

	@JsonIgnoreProperties(ignoreUnknown = true)
	private record R365LibrarySoftwareComponentSpecification(String name, String vendor, String ecosystem) {
	};

	@JsonIgnoreProperties(ignoreUnknown = true)
	private record R365LibrarySoftwareComponent(String id, String name, String category,
			List<R365LibrarySoftwareComponentSpecification> specifications) {
	};

	/**
	 * Injected by OSGi Declarative Services. Used only to ask the user to confirm a change set.
	 */
	@Reference
	private ISdmUiService fSdmUiService;

	@Override
	public int generateSdm(String projectName, IPath projectPath, String projectId, IPath outputSdmFilePath,
			IPath librarySoftwareComponentsFile) throws CoreException {

		// A missing, unreadable or malformed library file gives an empty list. Generation then
		// goes on with no library components rather than failing.
		List<SdmLibraryComponent> librarySoftwareComponents = loadLibrarySoftwareComponents(
				librarySoftwareComponentsFile);
		return generateSdm(projectName, projectPath, projectId, outputSdmFilePath, librarySoftwareComponents);
	}

	@Override
	public int generateSdm(String projectName, IPath projectPath, String projectId, IPath outputSdmFilePath,
			List<SdmLibraryComponent> librarySoftwareComponents) throws CoreException {

		// Open the output stream to the output SDM file
		// and the input stream to the optional existing SDM
		File sdmBaselineFile = projectPath.append(SDM_JSON_FILENAME).toFile();
		// The baseline is optional, and an unreadable file gives a null stream, which
		// try-with-resources accepts. The output file is opened, and so truncated, before the
		// processor lookup, so a later failure leaves it empty or partial.
		try (InputStream sdmBaseline = sdmBaselineFile.canRead() ? new FileInputStream(sdmBaselineFile) : null;
				OutputStream outputSdm = new FileOutputStream(outputSdmFilePath.toFile());) {

			// Retrieve the processor for the Eclipse project
			// and generate the SDM
			ISdmProcessor sdmProcessor = SdmProcessorManager.getInstance().getSdmProcessor(projectPath);
			// Null means no registered provider matched this project path.
			if (sdmProcessor == null) {
				throw new CoreException(Status.error("Error generating ECO: No configuration processor found"));
			}

			// Only library components accepted by this processor's filter reach the SDM
			// configuration.
			List<SdmLibraryComponent> filteredLibrarySoftwareComponents = librarySoftwareComponents.stream()
					.filter(sdmProcessor.getLibrarySoftwareComponentFilter()).toList();

			// Generate the SDM from the Eclipse project
			SdmConfiguration sdmConfig = new SdmConfiguration(projectName, sdmBaseline, filteredLibrarySoftwareComponents);
			return sdmConfig.generateSdm(projectId, sdmProcessor, outputSdm);

		} catch (IOException exc) {
			// I/O errors are logged and rethrown as CoreException, so callers see a single
			// exception type.
			ILog.get().error("Error generating ECO: " + exc.getLocalizedMessage(), exc);
			throw new CoreException(Status.error("Error generating ECO", exc));
		}
	}

	@Override
	public boolean applySdm(String projectName, IPath projectPath, String projectId, InputStream inputSdm,
			IPath librarySoftwareComponentsFile, boolean showChangeSetConfirmation) throws CoreException {

		List<SdmLibraryComponent> librarySoftwareComponents = loadLibrarySoftwareComponents(
				librarySoftwareComponentsFile);
		return applySdm(projectName, projectPath, projectId, inputSdm, librarySoftwareComponents,
				showChangeSetConfirmation);
	}

	@Override
	public boolean applySdm(String projectName, IPath projectPath, String projectId, InputStream inputSdm,
			List<SdmLibraryComponent> librarySoftwareComponents, boolean showChangeSetConfirmation) throws CoreException {

		try {

			// The processor is resolved before any file is read, so a project with no provider
			// fails before the baseline is touched.
			ISdmProcessor sdmProcessor = SdmProcessorManager.getInstance().getSdmProcessor(projectPath);
			if (sdmProcessor == null) {
				throw new CoreException(Status.error("Error applying ECO: No configuration processor found"));
			}
			List<SdmLibraryComponent> filteredLibrarySoftwareComponents = librarySoftwareComponents.stream()
					.filter(sdmProcessor.getLibrarySoftwareComponentFilter()).toList();
			// The incoming SDM is read through the same filtered library list that generateSdm
			// uses.
			SdmConfiguration sdmConfig = new SdmConfiguration(projectName, inputSdm, filteredLibrarySoftwareComponents);

			// Open the input stream to the optional existing SDM
			// The SDM is used to validate the input SDM data
			// and prevent redundant SDM changes to be applied
			// and save them into the Eclipse workspace
			List<ISdmChangeSetEntry> changeSet = new ArrayList<>();
			File sdmBaselineFile = projectPath.append(SDM_JSON_FILENAME).toFile();
			// The baseline stream must be closed before the private applySdm opens the same file
			// for writing. Opening it for writing truncates it, which would destroy the data still
			// being read.
			try (InputStream sdmBaseline = sdmBaselineFile.canRead() ? new FileInputStream(sdmBaselineFile) : null) {

				// Load the SDM change set to be applied to the Eclipse workspace
				changeSet.addAll(sdmConfig.loadChangeSet(projectId, sdmProcessor, sdmBaseline));
			}

			// Validate if configuration changes are to be applied
			if (!changeSet.isEmpty() && showChangeSetConfirmation) {

				// Prompt the user to confirm the input configuration changes
				// to be committed to the Eclipse workspace
				if (!fSdmUiService.confirmSdmChange(changeSet)) {
					// When the user declines, nothing is applied, the baseline stays unchanged and
					// false is returned.
					return false;
				}
			}

			// Apply all the configuration changes
			applySdm(sdmConfig, sdmBaselineFile, changeSet, sdmProcessor);

		} catch (IOException exc) {
			ILog.get().error("Error applying ECO: " + exc.getLocalizedMessage(), exc);
			throw new CoreException(Status.error("Error applying ECO", exc));
		}

		// Also true for an empty change set. In that case no prompt is shown, but the baseline is
		// still rewritten and the processor saved.
		return true;
	}

	private void applySdm(SdmConfiguration sdmConfig, File sdmBaselineFile, List<ISdmChangeSetEntry> changeSet,
			ISdmProcessor sdmProcessor) throws CoreException {

		// Apply the selected configuration changes
		// to the Eclipse workspace
		try (OutputStream sdmBaseline = new FileOutputStream(sdmBaselineFile);) {

			// The baseline was truncated when opened, so it holds only what applySdm writes. The
			// processor is saved only after the baseline has been written.
			sdmConfig.applySdm(sdmBaseline, changeSet);

			// Save all changes to file system
			sdmProcessor.save();

		} catch (IOException exc) {
			ILog.get().error("Error applying ECO: " + exc.getLocalizedMessage(), exc);
			throw new CoreException(Status.error("Error applying ECO", exc));
		}

	}

	private List<SdmLibraryComponent> loadLibrarySoftwareComponents(IPath librarySoftwareComponentsFile) {

		try {

			// Open the library software components file
			// The software components libraries are used to filter the software stack instances
			// in an Eclipse workspace project against the Velrator component libraries
			File librarySoftwareComponents = librarySoftwareComponentsFile.toFile();
			// A missing path or a directory gives an empty list without logging.
			if (librarySoftwareComponents.isFile()) {

				// Parse the library components file
				ObjectMapper mapper = new ObjectMapper();
				R365LibrarySoftwareComponentsData componentsData = mapper.readValue(librarySoftwareComponents,
						R365LibrarySoftwareComponentsData.class);
				// Jackson leaves an absent sysLibSoftwareComponents field null, and a file holding
				// only null yields a null object.
				if (componentsData != null && componentsData.sysLibSoftwareComponents() != null) {
					return componentsData.sysLibSoftwareComponents().stream().map(this::getSdmLibraryComponent)
							.filter(Objects::nonNull).toList();
				}
			}

		} catch (IOException exc) {
			// Parse and read errors are logged, not thrown, and the caller gets an empty list.
			ILog.get().error("Error loading library software components: " + exc.getLocalizedMessage(), exc);
		}

		return List.of();
	}

	private SdmLibraryComponent getSdmLibraryComponent(R365LibrarySoftwareComponent libraryComponent) {

		// Uses the first specification whose vendor is exactly "Velrator", case-sensitive.
		// Components without one map to null and are dropped by the caller.
		return libraryComponent.specifications().stream().filter((spec) -> "Velrator".equals(spec.vendor()))
				.findFirst()
				.map((spec) -> new SdmLibraryComponent(libraryComponent.id(), spec.name(), spec.ecosystem()))
				.orElse(null);
	}

}
