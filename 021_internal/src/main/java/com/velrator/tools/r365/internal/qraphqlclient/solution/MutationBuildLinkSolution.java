/*
 * Describes one GraphQL mutation that adds a software project to an existing solution, given that
 * solution's id, optionally making sure an ESD exists, and asks back for the solution id.
 * getGraphQl supplies the text, getInputs the three variable values keyed by the $ names in it,
 * and getResponseClass the reply type.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Link a software project to an existing solution.
 */
public class MutationBuildLinkSolution implements IGraphQlQuery<MutationBuildLinkSolutionResponse>
{
	/**
	 * Each key must equal a $ variable name in the mutation text; the createEsd value feeds
	 * ensureESDExists here, not includeEmptyEsd as in the create mutation.
	 */
	public static final String INPUT_VARIABLE_SOLUTION_ID = "solId";
	public static final String INPUT_VARIABLE_SOFTWARE_PROJECT_ID = "sftProjectId";
	public static final String INPUT_VARIABLE_CREATE_ESD = "createEsd";
	
	public static final String MUTATION_BLD_SCAFFOLDING =
		""" 
				mutation BldScaffolding($solId: ID!, $sftProjectId: ID!, $createEsd: Boolean!) {
				  solBldLinkSolution(
				    input: {
				      solutionId: $solId,
				      solutionItems: [$sftProjectId],
				      ensureESDExists: $createEsd
				    }
				  ) {
				    solutionId
				  }
				}"""	;

	private final @NonNull String solutionId;
	private final @NonNull String softwareProjectId;
	private final boolean createEsd;
	
	public MutationBuildLinkSolution(final @NonNull String solutionId, final @NonNull String softwareProjectId, final boolean createEsd)
	{
		this.solutionId = solutionId;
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
		// Map.of throws NullPointerException if either id is null.
		return Map.of(INPUT_VARIABLE_SOLUTION_ID, solutionId, INPUT_VARIABLE_SOFTWARE_PROJECT_ID, softwareProjectId, 
			INPUT_VARIABLE_CREATE_ESD, createEsd);
	}

	@Override
	public Class<MutationBuildLinkSolutionResponse> getResponseClass()
	{
		return MutationBuildLinkSolutionResponse.class;
	}
}
