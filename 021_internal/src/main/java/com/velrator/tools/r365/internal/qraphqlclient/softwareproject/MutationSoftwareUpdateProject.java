/*
 * Builds the GraphQL mutation that updates an existing software project. The
 * UpdateR365SoftwareProjectInput is sent whole under the variable "input". The reply returns the
 * project's id, name, description, repository URL and folder id inside a data object, read through
 * MutationSoftwareUpdateProjectResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;
import com.velrator.tools.r365.model.UpdateR365SoftwareProjectInput;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationSoftwareUpdateProject implements IGraphQlQuery<MutationSoftwareUpdateProjectResponse> {

	/**
	 * Unlike the other queries here, the closing delimiter sits on its own line, so this text ends
	 * with a newline; the text block strips the shared indentation.
	 */
	private static final String QUERY = """
			mutation SoftwareUpdateProject($input: SftSoftwareUpdateProjectInput!)
			{ sftSoftwareUpdateProject(input: $input)
			  { data
			    {
			      id
			      name
			      description
			      repositoryUrl
			      folderId
			    }
			  }
			}
			""";

	private static final String INPUT_VARIABLE_ID = "input";
	@NonNull
	private final UpdateR365SoftwareProjectInput input;

	public MutationSoftwareUpdateProject(@NonNull UpdateR365SoftwareProjectInput input){
		this.input = input;
	}
	
	@Override
	public String getGraphQl() {
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs() {
		Map<String, Object> ret = Map.of(INPUT_VARIABLE_ID, input);
		return ret;
	}

	@Override
	public Class<MutationSoftwareUpdateProjectResponse> getResponseClass() {
		return MutationSoftwareUpdateProjectResponse.class;
	}

}
