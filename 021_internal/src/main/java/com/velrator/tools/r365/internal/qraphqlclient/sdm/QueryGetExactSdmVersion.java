/*
 * Describes a GraphQL query that fetches one system model version by its id, with id, name,
 * version number, schema version and a download URL for the given schema version. getInputs binds
 * the stored id and schema version to $id and $schemaVersion, and the reply binds to
 * QueryGetExactSdmVersionResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.sdm;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class QueryGetExactSdmVersion implements IGraphQlQuery<QueryGetExactSdmVersionResponse> {

    private static final String INPUT_VARIABLE_ID = "id";
    public static final String INPUT_VARIABLE_SCHEMA_VERSION = "schemaVersion";

    public static final String QUERY_EXACT_SDM_VERSION = """
query GetExactSdmVersion($id: ID!, $schemaVersion: String!) {
  sysSdmSystemModelVersionById(
    id: $id
  ) {
    id
    name
    version
    schemaVersion
    downloadUrl(schemaVersion: $schemaVersion)
}}""";

    /**
     * Sent as $id to sysSdmSystemModelVersionById, the lookup of a single version.
     */
    @NonNull
    private final String modelId;

    /**
     * Used only as the downloadUrl argument; the query does not filter versions by it.
     */
    @NonNull
    private final String schemaVersion;

    public QueryGetExactSdmVersion(//
            @NonNull final String modelId, //
            @NonNull final String schemaVersion) {
        this.modelId = modelId;
        this.schemaVersion = schemaVersion;
    }

    @Override
    public String getGraphQl() {
        return QUERY_EXACT_SDM_VERSION;
    }

    @Override
    public Map<String, Object> getInputs() {
        return Map.of(//
                INPUT_VARIABLE_ID, modelId, //
                INPUT_VARIABLE_SCHEMA_VERSION, schemaVersion //
        );
    }

    @Override
    public Class<QueryGetExactSdmVersionResponse> getResponseClass() {
        return QueryGetExactSdmVersionResponse.class;
    }
}
