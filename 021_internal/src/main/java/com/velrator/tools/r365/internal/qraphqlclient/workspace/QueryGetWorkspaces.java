/*
 * Supplies a GraphQL client with the fixed workspace-list query, its variable map and the class to
 * bind the reply to.
 */
package com.velrator.tools.r365.internal.qraphqlclient.workspace;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.HashMap;
import java.util.Map;

public class QueryGetWorkspaces implements IGraphQlQuery<QueryGetWorkspacesResponse>
{
	/**
	 * The closing "}}" ends both the desWorkspaceInfos selection and the operation, so new fields
	 * go before it.
	 */
	private static final String QUERY =
            "query GetWorkspaces {\n"
            + "  desWorkspaceInfos {\n"
            + "    workspaceId\n"
            + "    name\n"
            + "    url\n"
            + "    location {\n"
            + "      apiServiceUrl\n"
            + "    }\n"
            + "    isDefault\n"
            + "    authId\n"
            + "    vendor\n"
            + "}}";

	@Override
    public String getGraphQl()
    {
    	return QUERY;
    }

	@Override
	public Map<String, Object> getInputs()
	{
    	// The query declares no variables, so this map stays empty; a fresh map is built per call.
    	Map<String, Object> res = new HashMap<>();
		return res;
	}

	@Override
	public Class<QueryGetWorkspacesResponse> getResponseClass()
	{
		return QueryGetWorkspacesResponse.class;
	}
}
