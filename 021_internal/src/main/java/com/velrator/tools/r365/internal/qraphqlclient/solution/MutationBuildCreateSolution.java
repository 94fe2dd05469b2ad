/*
 * Describes one GraphQL mutation that creates a new solution holding a single software project,
 * optionally with an empty ESD, and asks back for its id. A client calls getGraphQl for the text,
 * getInputs for the variable values, and getResponseClass for the type the reply is read into.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Create a solution providing a software project.
 */
public class MutationBuildCreateSolution implements IGraphQlQuery<MutationBuildCreateSolutionResponse>
{
	/**
	 * Each key must equal a $ variable name declared in the mutation text below, since getInputs
	 * uses these constants as the variable names.
	 */
	public static final String INPUT_VARIABLE_SOFTWARE_PROJECT_ID = "sftProjectId";
	public static final String INPUT_VARIABLE_CREATE_ESD = "createEsd";
	
	public static final String MUTATION_BLD_SCAFFOLDING =
		""" 
			mutation ($sftProjectId: ID!, $createEsd: Boolean!) {
			  solBldCreateSolution(
			    input: {
			      solutionItems: [$sftProjectId],
			      includeEmptyEsd: $createEsd
			    }
			  ) {
			    solutionId
			  }
			}"""	;

	private final @NonNull String softwareProjectId;
	private final boolean createEsd;
	
	public MutationBuildCreateSolution(final @NonNull String softwareProjectId, final boolean createEsd)
	{
		this.softwareProjectId = softwareProjectId;
		this.createEsd = createEsd;
	}
	
	@Override
	public String getGraphQl()
	{
		return MUTATION_BLD_SCAFFOLDING;
	}

	@Override
	public Map<String, Object> getInputs()
	{
		// Map.of rejects null values, so a null project id fails here with NullPointerException;
		// createEsd is boxed to Boolean.
		return Map.of(INPUT_VARIABLE_SOFTWARE_PROJECT_ID, softwareProjectId, 
			INPUT_VARIABLE_CREATE_ESD, createEsd);
	}

	@Override
	public Class<MutationBuildCreateSolutionResponse> getResponseClass()
	{
		return MutationBuildCreateSolutionResponse.class;
	}
}
