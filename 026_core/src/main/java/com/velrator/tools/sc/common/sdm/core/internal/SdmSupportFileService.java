package com.velrator.tools.sc.common.sdm.core.internal;

import com.velrator.tools.r365.model.IR365LibrarySoftwareComponent;
import com.velrator.tools.r365.service.IR365SdmService;
import com.velrator.tools.sc.common.sdm.core.api.ISdmSupportFileService;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * This class provides the SDM support files service.
 */
@Component(service = ISdmSupportFileService.class)
public class SdmSupportFileService implements ISdmSupportFileService {

	/**
	 * Injected by OSGi Declarative Services and required before this service is activated.
	 */
	@Reference
	private IR365SdmService fSdmService;

	@Override
	public List<SdmLibraryComponent> fetchLibrarySoftwareComponents() throws CoreException {

		// get() blocks the calling thread until the library request completes.
		try {

			// Retrieve the Velrator software component library full set
			return fSdmService.getLibrarySoftwareComponents().get().stream().map(this::getVelratorComponent)
					.filter(Objects::nonNull).toList();

		} catch (InterruptedException | ExecutionException exc) {
			// Both interruption and failure of the request reach the caller as the same
			// CoreException.
			ILog.get().error("Error fetching software components library: " + exc.getLocalizedMessage(), exc);
			throw new CoreException(Status.error("Error fetching software components library", exc));
		}
	}

	private SdmLibraryComponent getVelratorComponent(IR365LibrarySoftwareComponent libraryComponent) {

		// Keeps only components with a "Velrator" specification, using the first such one.
		// Components from other vendors become null and are filtered out.
		return Arrays.stream(libraryComponent.getSpecifications()).filter((spec) -> "Velrator".equals(spec.getVendor()))
				.findFirst()
				.map((spec) -> new SdmLibraryComponent(libraryComponent.getId(), spec.getName(), spec.getEcosystem()))
				.orElse(null);
	}
}
