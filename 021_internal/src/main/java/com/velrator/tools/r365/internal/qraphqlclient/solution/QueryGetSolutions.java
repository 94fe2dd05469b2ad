/*
 * Wraps a variable-free GraphQL query that lists solutions with their software projects, including
 * custom key/value properties, plus hardware project ids and ESD document ids and names.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.HashMap;
import java.util.Map;

public class QueryGetSolutions implements IGraphQlQuery<QueryGetSolutionsResponse>
{
	private static final String QUERY =
		"""
			query GetSolutions {
			  solSolutions {
			    id
			    name
			    description
			    previewUrl
			    folderId
			    softwareProjects {
			      id
			      name
			      description
			      repositoryUrl
			      folderId
			      customProperties {
			        key
			        value
			      }
			    }
			    hardwareProjects {
			      projectId
			      id
			    }
			    esdDocuments {
			      id
			      name
			    }
			}}""";

	
	@Override
	public String getGraphQl()
	{
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs()
	{
		// The query declares no variables, so an empty map is returned; it is a fresh mutable
		// HashMap on each call.
		return new HashMap<String,Object>();
	}


	@Override
	public Class<QueryGetSolutionsResponse> getResponseClass()
	{
		return QueryGetSolutionsResponse.class;
	}
}
