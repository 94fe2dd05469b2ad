/*
 * Maps an Eclipse project or folder path to project objects by reading a YAML ".r365project" file
 * in that folder. getAdapter turns a project into its folder path and checks that the file exists.
 * internalGetAdapter then parses the file into the ids record. For an info request it wraps those
 * ids; for a project request it asks the workspace service for the project and waits a bounded
 * time. Any other type, a missing file or a failed read or lookup gives null.
 */
package com.velrator.tools.r365.internal.rcp.adapters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SoftwareProjectInfo;
import com.velrator.tools.r365.service.IR365WorkspaceService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ServiceCaller;

public class R365SoftwareProjectAdapterFactory implements IAdapterFactory {

	/**
	 * Unknown keys in the file are skipped instead of failing the parse; missing keys leave those
	 * components null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private record SoftwareProjectInfo(String workspaceId, String solutionId, String softwareProjectId) {
	}

	private static final long TIMEOUT = 60; // seconds
	/**
	 * Appended to the folder path, so the file is looked for directly inside that folder.
	 */
	private static final String R365_PROJECT_FILENAME = "/.r365project";

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// A workspace project is read from its folder, as a path is.
		if (adaptableObject instanceof IProject project) {
			// A null location fails the IPath check below, so null is returned.
			adaptableObject = project.getLocation();
		}
		if (adaptableObject instanceof IPath filePath) {
			IPath projFile = filePath.append(R365_PROJECT_FILENAME);
			if (projFile.toFile().exists())
				return internalGetAdapter(projFile, adapterType);
		}

		return null;
	}

	private <T> T internalGetAdapter(IPath projFile, Class<T> adapterType) {
		SoftwareProjectInfo info = getProjectInfo(projFile);
		if (info != null && adapterType == IR365SoftwareProject.class)
			return adapterType.cast(getSoftwareProjectById(info));

		if (info != null && adapterType == IR365SoftwareProjectInfo.class)
			return adapterType.cast(getIR365SoftwareProjectInfoAdapter(info));

		return null;
	}

	private SoftwareProjectInfo getProjectInfo(IPath pFile) {
		try {
			// YAMLFactory makes the mapper parse YAML instead of JSON.
			ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
			File r365ProjectFile = pFile.toFile();
			// A missing file returns null here without logging an error.
			if (!r365ProjectFile.exists())
				return null;

			return mapper.readValue(r365ProjectFile, SoftwareProjectInfo.class);
		} catch (IOException e) {
			ILog.of(getClass()).error("Failed to read Velrator 365 software project info from .r365project file", e);
		}

		return null;
	}

	private IR365SoftwareProjectInfo getIR365SoftwareProjectInfoAdapter(SoftwareProjectInfo projectInfo) {
		// Each getter returns the parsed field as is, which may be null.
		return new IR365SoftwareProjectInfo() {

			@Override
			public String getWorkspaceId() {
				return projectInfo.workspaceId();
			}

			@Override
			public String getSolutionId() {
				return projectInfo.solutionId();
			}

			@Override
			public String getId() {
				return projectInfo.softwareProjectId();
			}
		};
	}

	private IR365SoftwareProject getSoftwareProjectById(SoftwareProjectInfo info) {
		// A one-element array lets the lambda store its result; it stays null if the service is
		// absent or the lookup fails.
		IR365SoftwareProject[] r365AdapterSwProject = new IR365SoftwareProject[1];

		// The lambda runs only when the service is available; otherwise nothing is looked up.
		ServiceCaller.callOnce(getClass(), IR365WorkspaceService.class,
				(IR365WorkspaceService service) -> {
					try {
						Future<IR365SoftwareProject> swProjectFuture = service.getR365SoftwareProjectById(info.softwareProjectId());
						// Blocks the calling thread for up to TIMEOUT, which is 60 seconds.
						r365AdapterSwProject[0] = swProjectFuture.get(TIMEOUT, TimeUnit.SECONDS);
					} catch (InterruptedException | ExecutionException | TimeoutException e) {
						ILog.of(getClass()).error("Failed to get Velrator 365 software project by ID", e);
					}
				});

		return r365AdapterSwProject[0];
	}
}
