/*
 * Builds the GraphQL mutation that creates a software project. The CreateR365SoftwareProjectInput
 * is sent whole under the variable "input". The reply nests the new project's id, name,
 * description, repository URL and folder id in a data object, which
 * MutationSoftwareCreateProjectResponse unwraps.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;
import com.velrator.tools.r365.model.CreateR365SoftwareProjectInput;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationSoftwareCreateProject implements IGraphQlQuery<MutationSoftwareCreateProjectResponse> {

	private static final String QUERY = """
			mutation SoftwareCreateProject ($input: SftSoftwareCreateProjectInput!) {
			  sftSoftwareCreateProject(
			    input: $input
			  ) {
			    data {
			      id
			      name
			      description
			      repositoryUrl
			      folderId
			    }
			}}""";

	private static final String INPUT_VARIABLE_ID = "input";
	@NonNull
	private final CreateR365SoftwareProjectInput input;

	public MutationSoftwareCreateProject(@NonNull CreateR365SoftwareProjectInput input){
		this.input = input;
	}
	
	@Override
	public String getGraphQl() {
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs() {
		// Map.of rejects a null value, so a null input fails here with a NullPointerException, not
		// at construction.
		Map<String, Object> ret = Map.of(INPUT_VARIABLE_ID, input);
		return ret;
	}

	@Override
	public Class<MutationSoftwareCreateProjectResponse> getResponseClass() {
		return MutationSoftwareCreateProjectResponse.class;
	}

}
