/*
 * Wraps the GraphQL mutation that links several items to one solution in a single call and asks
 * only whether it succeeded. The constructor puts solutionId and the itemIds array into a map that
 * getInputs sends as the one $input object, matching SolLinkItemsToSolutionInput.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationLinkItemsToSoltion implements IGraphQlQuery<MutationLinkItemsToSoltionResponse>
{
	private static final String INPUT_VARIABLE_ID = "input";
	
	private static final String QUERY =
		"""
			mutation LinkItemsToSoltion($input: SolLinkItemsToSolutionInput!) {
			  solLinkItemsToSolution(input: $input) {
			    isSuccess
			  }
			}
			""";
	
	@NonNull private final Map<String,Object> input = new HashMap<String,Object>(); 
	
	public MutationLinkItemsToSoltion(final String solutionId, final String[] itemIds)
	{
		input.put("solutionId", solutionId);
		// The array reference is stored, not a copy, so changing the array before the request is
		// serialized changes what is sent.
		input.put("itemIds", itemIds);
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
	public Class<MutationLinkItemsToSoltionResponse> getResponseClass()
	{
		return MutationLinkItemsToSoltionResponse.class;
	}
}
