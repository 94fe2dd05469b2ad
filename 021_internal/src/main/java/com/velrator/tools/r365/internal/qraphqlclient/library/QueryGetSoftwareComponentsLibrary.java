/*
 * Describes a GraphQL query with no variables that fetches every software component in the system
 * library, with category, id, name and each specification's ecosystem, name and vendor; the reply
 * binds to QueryGetSoftwareComponentsLibraryResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.library;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Collections;
import java.util.Map;

public class QueryGetSoftwareComponentsLibrary implements IGraphQlQuery<QueryGetSoftwareComponentsLibraryResponse> {

    private static final String QUERY_SOFTWARE_COMPONENTS_LIBRARY = """
query GetSoftwareComponentsLibrary {
  sysLibSoftwareComponents {
    category
    id
    name
    specifications {
      ecosystem
      name
      vendor
    }
  }
}""";

    @Override
    public String getGraphQl() {
        return QUERY_SOFTWARE_COMPONENTS_LIBRARY;
    }

    @Override
    public Map<String, Object> getInputs() {
        // The query declares no variables, so the variables map is empty.
        return Collections.emptyMap();
    }

    @Override
    public Class<QueryGetSoftwareComponentsLibraryResponse> getResponseClass() {
        return QueryGetSoftwareComponentsLibraryResponse.class;
    }

}
