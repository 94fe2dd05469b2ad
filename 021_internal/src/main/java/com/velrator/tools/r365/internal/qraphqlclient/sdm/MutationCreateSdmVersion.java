/*
 * Describes the GraphQL mutation that registers a new version of a system model from a file id,
 * version number, schema version and optional tags. The constructor stores the values, getInputs
 * maps them to the mutation's variables, and the client binds the reply, carrying the created
 * version's id, name, version, schema version and download URL, to
 * MutationCreateSdmVersionResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.sdm;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.annotations.NonNull;

public class MutationCreateSdmVersion implements IGraphQlQuery<MutationCreateSdmVersionResponse> {

    /**
     * Keys of the variables map; each must match a $ variable name in the mutation text.
     */
    public static final String INPUT_VARIABLE_MODEL_ID = "id";
    public static final String INPUT_VARIABLE_FILE_ID = "fileId";
    public static final String INPUT_VARIABLE_MODEL_VERSION = "version";
    public static final String INPUT_VARIABLE_SCHEMA_VERSION = "schemaVersion";
    public static final String INPUT_VARIABLE_TAGS = "tags";

    /**
     * $schemaVersion is used twice: as the schema version stored on the new version and as the
     * argument of the returned downloadUrl field.
     */
    public static final String MUTATION_CREATE_SDM_VERSION = """
mutation CreateSdmVersion($id: ID!, $fileId: String!, $version: Int!, $schemaVersion: String!, $tags: [String!]) {
  sysSdmCreateSystemModelVersion(
    input: {
      systemModelId: $id
      systemModelVersionFileId: $fileId
      version: $version
      schemaVersion: $schemaVersion
      tags: $tags
    }
  ) {
    sysSdmSystemModelVersion {
      downloadUrl(schemaVersion: $schemaVersion)
      id
      name
      version
      schemaVersion
    }
  }
}""";

    @NonNull
    private final String modelId;

    @NonNull
    private final String fileId;

    @NonNull
    private final int version;

    @NonNull
    private final String schemaVersion;

    private final @Nullable Set<String> tags;

    public MutationCreateSdmVersion(//
            @NonNull final String modelId, //
            @NonNull final String fileId, //
            @NonNull final int version, //
            @NonNull final String schemaVersion, //
            @Nullable final Set<String> tags) {
        this.modelId = modelId;
        this.fileId = fileId;
        this.version = version;
        this.schemaVersion = schemaVersion;
        // Null tags become an empty set because Map.of in getInputs rejects null values; without
        // this a call with no tags would throw NullPointerException.
        this.tags = tags != null ? tags : Collections.<String>emptySet();
    }

    @Override
    public String getGraphQl() {
        return MUTATION_CREATE_SDM_VERSION;
    }

    @Override
    public Map<String, Object> getInputs() {
        // version is autoboxed to Integer for the $version Int! variable; the id, file id and
        // schema version must be non-null or Map.of throws.
        return Map.of(//
                INPUT_VARIABLE_MODEL_ID, modelId, //
                INPUT_VARIABLE_FILE_ID, fileId, //
                INPUT_VARIABLE_MODEL_VERSION, version, //
                INPUT_VARIABLE_SCHEMA_VERSION, schemaVersion, //
                INPUT_VARIABLE_TAGS, tags //
        );
    }

    @Override
    public Class<MutationCreateSdmVersionResponse> getResponseClass() {
        return MutationCreateSdmVersionResponse.class;
    }
}
