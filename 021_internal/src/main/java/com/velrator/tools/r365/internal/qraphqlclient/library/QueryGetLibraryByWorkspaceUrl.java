/*
 * Describes one GraphQL query that looks up a library by workspace URL and requests only each
 * folder's name, id, path and type. A client takes the query text, the variables map and the
 * response class from it, then binds the reply to QueryGetLibraryByWorkspaceUrlResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.library;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class QueryGetLibraryByWorkspaceUrl
        implements IGraphQlQuery<QueryGetLibraryByWorkspaceUrlResponse> {

    private static final String INPUT_VARIABLE_WORKSPACE_URL = "workspaceUrl";

    private static final String QUERY = """
query GetLibraryByWorkspaceUrl ($workspaceUrl: String!) {
  desLibrary (workspaceUrl: $workspaceUrl) {
    folders {
      name
      folderId
      path
      folderType
    }
  }
}""";

    @NonNull
    private final String workspaceUrl;

    public QueryGetLibraryByWorkspaceUrl(final String workspaceUrl) {
        this.workspaceUrl = workspaceUrl;
    }

    @Override
    public String getGraphQl() {
        return QUERY;
    }

    @Override
    public Map<String, Object> getInputs() {
        // Binds the stored URL to the $workspaceUrl variable; Map.of rejects null values, so a
        // null URL fails here with NullPointerException.
        return Map.of(//
                INPUT_VARIABLE_WORKSPACE_URL, //
                workspaceUrl
        );
    }

    @Override
    public Class<QueryGetLibraryByWorkspaceUrlResponse> getResponseClass() {
        return QueryGetLibraryByWorkspaceUrlResponse.class;
    }

}
