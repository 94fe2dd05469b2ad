package com.velrator.tools.r365.service;

import com.velrator.tools.r365.model.IR365LibrarySoftwareComponent;
import com.velrator.tools.r365.model.IR365SolutionId;
import com.velrator.tools.r365.model.IR365SystemModel;
import com.velrator.tools.r365.model.IR365SystemModelVersion;

import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Reads and writes SDM versions for a solution. Implementations must still provide the deprecated
 * methods, because the schema-aware defaults fall back to them.
 */
public interface IR365SdmService {
	/**
	 * Still abstract, so every implementation must provide it. The schema-aware overload delegates
	 * here and ignores schemaVersion.
	 */
	@Deprecated(forRemoval = true)
	public Future<IR365SystemModel> getLatestSdmVersion(IR365SolutionId solution);

	/**
	 * @param solution The solution to fetch
	 * @param schemaVersion The desired schema version, must match the
	 * Major and Minor numer of the desired SDM version
	 */
	default public Future<IR365SystemModel> getLatestSdmVersion(IR365SolutionId solution, String schemaVersion) {
		// No schema version checking by default, so just delegate
		return this.getLatestSdmVersion(solution);
	}

	/**
	 * Still abstract; the schema-aware overload delegates here, so the version is fetched without
	 * any schema check.
	 */
	@Deprecated(forRemoval = true)
	public Future<IR365SystemModelVersion> getSdmVersion(IR365SolutionId solution, int sdmVersion);

	/**
	 * @param solution The solution to fetch
	 * @param sdmVersion The version to fetch
	 * @param schemaVersion The desired schema version, must match the
	 * Major and Minor numer of the desired SDM version
	 */
	default public Future<IR365SystemModelVersion> getSdmVersion(IR365SolutionId solution, int sdmVersion, String schemaVersion) {
		// No schema version checking by default, so just delegate
		return this.getSdmVersion(solution, sdmVersion);
	}

	/**
	 * Still abstract; both newer createSdmVersion defaults end here, dropping schemaVersion and
	 * versionTags.
	 */
	@Deprecated(forRemoval = true)
	public Future<IR365SystemModelVersion> createSdmVersion(IR365SolutionId solution, int sdmVersion, InputStream sdmFileStream);

	/**
	 * @param solution The solution to create the version in
	 * @param sdmVersion The version to create
	 * @param schemaVersion The desired schema version, must match the
	 * Major and Minor numer of the desired SDM version
	 * @param sdmFileStream The stream representing the SDM
	 */
	default public Future<IR365SystemModelVersion> createSdmVersion(IR365SolutionId solution, int sdmVersion, String schemaVersion, InputStream sdmFileStream) {
		// Passes null as versionTags, so an override of the five-argument form must accept null
		// tags.
		return createSdmVersion(solution, sdmVersion, schemaVersion, null, sdmFileStream);
	}

	/**
	 * @param solution The solution to create the version in
	 * @param sdmVersion The version to create
	 * @param schemaVersion The desired schema version, must match the
	 * Major and Minor numer of the desired SDM version
	 * @param versionTags The set of tags to apply to the version to be created
	 * @param sdmFileStream The stream representing the SDM
	 */
	default public Future<IR365SystemModelVersion> createSdmVersion(IR365SolutionId solution, int sdmVersion, String schemaVersion, Set<String> versionTags, InputStream sdmFileStream) {
		// No schema version checking by default, so just delegate
		return this.createSdmVersion(solution, sdmVersion, sdmFileStream);
	}

	/**
	 * Takes no solution, unlike the other calls in this service.
	 */
	public Future<List<IR365LibrarySoftwareComponent>> getLibrarySoftwareComponents();
}
