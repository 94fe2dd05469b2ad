/*
 * Builds the GraphQL query that lists software projects with their basic fields, custom key/value
 * properties and parent solution ids. It takes no variables, and the reply is read through
 * QueryGetSoftwareProjectsResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.HashMap;
import java.util.Map;

public class QueryGetSoftwareProjects implements IGraphQlQuery<QueryGetSoftwareProjectsResponse> {
	
	private static final String QUERY =
			"""
			query GetSoftwareProjects {
			  sftSoftwareProjects
			  {
			    id
			    name
			    description
			    repositoryUrl
			    folderId
			    customProperties {
			      key value
			      }
			    parentSolutions {
			      id
			      }
			}}""";


	public QueryGetSoftwareProjects() {
		super();
	}

	@Override
	public String getGraphQl() {
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs() {
		// The operation declares no variables, so the map is empty; each call returns a fresh
		// mutable map.
		var ret = new HashMap<String, Object>();
		return ret;
	}

	@Override
	public Class<QueryGetSoftwareProjectsResponse> getResponseClass() {
		return QueryGetSoftwareProjectsResponse.class;
	}
}
