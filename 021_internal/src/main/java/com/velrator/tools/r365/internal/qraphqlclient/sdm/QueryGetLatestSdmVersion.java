/*
 * Describes a GraphQL query that fetches a system model by id together with its latest version,
 * requesting that version's number, name, id, schema version and download URL. It takes the same
 * two inputs as the exact-version query, but the id goes to the model lookup rather than a version
 * lookup, and the reply binds to QueryGetLatestSdmVersionResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.sdm;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class QueryGetLatestSdmVersion implements IGraphQlQuery<QueryGetLatestSdmVersionResponse> {

    private static final String INPUT_VARIABLE_ID = "id";
    public static final String INPUT_VARIABLE_SCHEMA_VERSION = "schemaVersion";

    /**
     * The model's own id and name are requested next to latestVersion, so the reply carries both
     * the model and its newest version.
     */
    private static final String QUERY_LATEST_SDM_VERSION = """
query GetLatestSdmVersion($id: ID!, $schemaVersion: String!) {
  sysSdmSystemModelById(
    id: $id
  ) {
    latestVersion {
      version
      downloadUrl(schemaVersion: $schemaVersion)
      name
      id
      schemaVersion
    }
    id
    name
}}""";

    @NonNull
    private final String modelId;

    @NonNull
    private final String schemaVersion;

    public QueryGetLatestSdmVersion(//
            @NonNull final String modelId, //
            @NonNull final String schemaVersion) {
        this.modelId = modelId;
        this.schemaVersion = schemaVersion;
    }

    @Override
    public String getGraphQl() {
        return QUERY_LATEST_SDM_VERSION;
    }

    @Override
    public Map<String, Object> getInputs() {
        return Map.of(//
                INPUT_VARIABLE_ID, modelId, //
                INPUT_VARIABLE_SCHEMA_VERSION, schemaVersion //
        );
    }

    @Override
    public Class<QueryGetLatestSdmVersionResponse> getResponseClass() {
        return QueryGetLatestSdmVersionResponse.class;
    }
}
