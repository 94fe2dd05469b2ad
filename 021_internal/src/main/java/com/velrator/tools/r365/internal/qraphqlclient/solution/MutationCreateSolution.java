/*
 * Wraps the GraphQL mutation that creates a solution from a CreateR365SolutionInput and asks back
 * for its id, name, description, previewUrl and folderId. The whole input object is sent as the
 * single variable $input, so its serialized fields must fit the server's SolCreateSolutionInput
 * type.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;
import com.velrator.tools.r365.model.CreateR365SolutionInput;

import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationCreateSolution implements IGraphQlQuery<MutationCreateSolutionResponse>
{
	private static final String INPUT_VARIABLE_ID = "input";
	
	private static final String QUERY =
		"""
			mutation CreateSolution($input: SolCreateSolutionInput!) {
			  solCreateSolution(input: $input)
			  { data
			    {
			      id
			      name
			      description
			      previewUrl
			      folderId
			    }
			}}""";
	
	@NonNull private final CreateR365SolutionInput input; 
	
	public MutationCreateSolution(final @NonNull CreateR365SolutionInput input)
	{
		this.input = input;
	}


	@Override
	public String getGraphQl()
	{
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs()
	{
		// Map.of rejects a null value, so input must be set.
		return Map.of(INPUT_VARIABLE_ID, input);
	}


	@Override
	public Class<MutationCreateSolutionResponse> getResponseClass()
	{
		return MutationCreateSolutionResponse.class;
	}
}
