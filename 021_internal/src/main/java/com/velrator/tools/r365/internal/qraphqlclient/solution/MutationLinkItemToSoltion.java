/*
 * Wraps the GraphQL mutation that links one item to a solution and asks only whether it succeeded.
 * The constructor fills a map with solutionId and itemId, and getInputs sends that map as the
 * single $input object, whose keys must match the fields of SolLinkItemToSolutionInput.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationLinkItemToSoltion implements IGraphQlQuery<MutationLinkItemToSoltionResponse>
{
	private static final String INPUT_VARIABLE_ID = "input";
	
	private static final String QUERY =
		"""
			mutation LinkItemToSoltion($input: SolLinkItemToSolutionInput!) {
			  solLinkItemToSolution(input: $input) {
			    isSuccess
			  }
			}
			""";
	
	/**
	 * A HashMap, unlike Map.of, accepts null values, so null ids are stored rather than rejected
	 * here.
	 */
	@NonNull private final Map<String,Object> input = new HashMap<String,Object>(); 
	
	public MutationLinkItemToSoltion(final String solutionId, final String itemId)
	{
		input.put("solutionId", solutionId);
		input.put("itemId", itemId);
	}

	@Override
	public String getGraphQl()
	{
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs()
	{
		return Map.of(INPUT_VARIABLE_ID, input); 
	}


	@Override
	public Class<MutationLinkItemToSoltionResponse> getResponseClass()
	{
		return MutationLinkItemToSoltionResponse.class;
	}
}
