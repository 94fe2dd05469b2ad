package com.velrator.tools.sc.common.sdm.ui.apiflow;

import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.IR365SolutionId;
import com.velrator.tools.r365.model.IR365SystemModel;
import com.velrator.tools.r365.model.IR365SystemModelVersion;
import com.velrator.tools.r365.service.IR365SdmService;
import com.velrator.tools.sc.common.sdm.core.api.ISdmSupportFileService;
import com.velrator.tools.sc.common.sdm.core.support.SdmLibraryComponent;
import com.velrator.tools.sc.common.sdm.ui.handler.Messages;
import com.velrator.tools.sc.common.sdm.ui.util.R365UiUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.core.runtime.Status;

/**
 * API flow for SDM configuration operations -
 * Pull SDM configuration from the server
 * Push SDM configuration to the server
 */
public class SdmConfigurationFlow {
    /**
     * Holds only static entry points, so no instances are created.
     */
    private SdmConfigurationFlow() {
    }


    /**
     * Push SDM content to the server.
     *
     * @param r365Project Current active R365 project.
     * @param inputEcoData InputStream whose contents must be pushed to SDM.
     * @param versionSDM version of sdm file.
     * @throws CoreException Error encountered during the push operation.
     */
    public static void sdmPush(IR365SoftwareProject r365Project, InputStream inputEcoData, int versionSDM) throws CoreException {
        if (r365Project == null) {
            throw new CoreException(Status.error(Messages.r365ErrorR365ProjectNotFound));
        }
        // Only the first parent solution is used for the push; any others are ignored.
        var r365SolutionIds = r365Project.getParentSolutions();
        if (r365SolutionIds.length < 1) {
            throw new CoreException(Status.error(Messages.r365ErrorNoParentSolutions));
        }
        // One-element array because the service lambda can only capture effectively final locals
        // but must report a failure back out.
        var status = new IStatus[] { Status.OK_STATUS };
        var r365Solution = r365SolutionIds[0];
        // The callback runs on the calling thread before callOnce returns, so status[0] can be
        // checked right after.
        boolean called = ServiceCaller.callOnce(
                SdmConfigurationFlow.class,
                IR365SdmService.class,
                sr -> {
                    try {
                        // Fails with CoreException when versionSDM is not above the server's
                        // latest. Failures are collected into status rather than thrown from the
                        // lambda.
                        checkSDMVersion(versionSDM, r365Solution, sr);
                        // Uses the same "v1.0.0" tag as the version check and the pull. Change all
                        // three together.
                        Future<IR365SystemModelVersion> modelVersionFuture = sr.createSdmVersion(
                                r365Solution, versionSDM, "v1.0.0", inputEcoData);
                        // Blocks until the server has stored the new version, so the caller sees
                        // its failures.
                        modelVersionFuture.get();
                    } catch (InterruptedException | ExecutionException | CoreException e) {
                        var log = ILog.get();
                        log.error("Project configuration Push operation failed: " + e.getLocalizedMessage(), e);
                        // Stores an unwound message so the error raised by the caller explains the
                        // root cause, not only the wrapper.
                        status[0] = Status.error(R365UiUtils.getUnwoundErrorMessage(e), e);
                    }
                }
        );
        if (!called) {
            status[0] = Status.error("SDM service is not available.");
        }
        if (!status[0].isOK()) {
            throw new CoreException(status[0]);
        }
    }

    /**
     * Check if version number to be used for the EcoData file submitted is greater 
     * than the latest available version number on the server.
     *
     * @param versionSDM User input version.
     * @param r365Solution IR365SolutionId object.
     * @param sr IR365SdmService object.
     * @throws CoreException The given version is not newer than the latest version.
     */
    private static void checkSDMVersion(int versionSDM, IR365SolutionId r365Solution, IR365SdmService sr) throws CoreException {
        // The push is allowed only if versionSDM is strictly greater than the latest. For example,
        // with latest 4, versions 4 and below are rejected and 5 is accepted.
        Future<IR365SystemModel> modelFuture = sr.getLatestSdmVersion(r365Solution, "v1.0.0");
        try {
            var modelData = modelFuture.get();
            int latestVersion = modelData.getLatestVersion().getVersion();
            if(versionSDM <= latestVersion) {
                throw new CoreException(Status.error("Use Pull to update project configuration to latest version."));
            }
        } catch (ExecutionException e) {
            var log = ILog.get();
            log.info("Unable to get latest System Model version: " + e.getLocalizedMessage(), e);
        } catch (InterruptedException e) {
            var log = ILog.get();
            log.info("Unable to get latest System Model version: " + e.getLocalizedMessage(), e);
            // Restore interrupted state...
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pull SDM content from the server.
     *
     * @param r365Project Current active R365 project.
     * @return Stream of the latest SDM version.
     * @throws CoreException Error encountered during the pull operation.
     */
    public static InputStream sdmPull(IR365SoftwareProject r365Project) throws CoreException {
        if (r365Project == null) {
            throw new CoreException(Status.error(Messages.r365ErrorR365ProjectNotFound));
        }
        var r365SolutionIds = r365Project.getParentSolutions();
        if (r365SolutionIds.length < 1) {
            throw new CoreException(Status.error(Messages.r365ErrorNoParentSolutions));
        }
        var status = new IStatus[] { Status.OK_STATUS };
        // Like the push, this reads only the first parent solution.
        var r365Solution = r365SolutionIds[0];

        // One-element holder so the lambda can hand back the opened stream. The caller owns the
        // returned stream and must close it.
        var inputStreams = new InputStream[1];
        boolean called = ServiceCaller.callOnce(
                SdmConfigurationFlow.class,
                IR365SdmService.class,
                sr -> {
                    var modelData = sr.getLatestSdmVersion(r365Solution, "v1.0.0");
                    try {
                        var modelDataValue = modelData.get();
                        var fileStream = modelDataValue.getLatestVersion().openStream();
                        inputStreams[0] = fileStream;
                    } catch (InterruptedException | ExecutionException | CoreException e) {
                        var log = ILog.get();
                        log.error("Project configuration Pull operation failed: " + e.getLocalizedMessage(), e);
                        status[0] = Status.error(R365UiUtils.getUnwoundErrorMessage(e), e);
                    }
                }
        );
        if (!called) {
            status[0] = Status.error("SDM service is not available.");
        }
        if (!status[0].isOK()) {
            throw new CoreException(status[0]);
        }
        return inputStreams[0];
    }

    /**
     * Fetch all the software components available in the library.
     *
     * @return The library software components.
     * @throws CoreException Error encountered while fetching the components.
     */
    public static List<SdmLibraryComponent> fetchLibrarySoftwareComponents() throws CoreException {
        // The list is filled inside the callback, so it is created first and returned after.
        var status = new IStatus[] { Status.OK_STATUS };
        List<SdmLibraryComponent> libraryComponents = new ArrayList<>();
        ServiceCaller.callOnce(
                SdmConfigurationFlow.class, 
                ISdmSupportFileService.class,
                service -> {
                    try {
                        libraryComponents.addAll(service.fetchLibrarySoftwareComponents());
                    } catch(CoreException e) {
                        var log = ILog.get();
                        log.error("Error fetching software components library: " + e.getLocalizedMessage(), e);
                        status[0] = Status.error(R365UiUtils.getUnwoundErrorMessage(e), e);
                    }
                });
        if (!status[0].isOK()) {
            throw new CoreException(status[0]);
        }
        return libraryComponents;
    }
}
