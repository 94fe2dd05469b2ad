/*
 * Builds the GraphQL query that fetches one software project by id. It asks for the project's
 * basic fields, its custom key/value properties and the ids of its parent solutions. The id is the
 * only variable, and the reply is read through QueryGetSoftwareProjectByIdResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class QueryGetSoftwareProjectById implements IGraphQlQuery<QueryGetSoftwareProjectByIdResponse> {

	private static final String QUERY = """
			query GetSoftwareProjectById($id: ID!) {
			  sftSoftwareProjectById (
			    id: $id
			  ) {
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

	private static final String INPUT_VARIABLE_ID = "id";
	@NonNull
	private final String projectId;

	public QueryGetSoftwareProjectById(@NonNull String projectId) {
		this.projectId = projectId;
	}

	@Override
	public String getGraphQl() {
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs() {
		// Map.of rejects null values, so a null projectId throws a NullPointerException here.
		Map<String, Object> ret = Map.of(INPUT_VARIABLE_ID, projectId);
		return ret;
	}

	@Override
	public Class<QueryGetSoftwareProjectByIdResponse> getResponseClass() {
		return QueryGetSoftwareProjectByIdResponse.class;
	}

}
