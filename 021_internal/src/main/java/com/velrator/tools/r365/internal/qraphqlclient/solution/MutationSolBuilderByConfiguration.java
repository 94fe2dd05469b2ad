/*
 * Wraps the GraphQL mutation that starts building a solution from a configuration file and a
 * software project and asks back for a job id. The three constructor arguments are stored under
 * name, configurationFileId and softwareProjectId in a map, which getInputs sends as the single
 * $input object.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationSolBuilderByConfiguration implements IGraphQlQuery<MutationSolBuilderByConfigurationResponse>
{
	private static final String INPUT_VARIABLE_ID = "input";
	
	private static final String QUERY =
		"""
			mutation SolBuilderByConfiguration($input: SolBldScaffoldingByConfigurationInput!)
			{
			  solBldScaffoldingByConfiguration(input: $input)
			  {
			    jobId
			  }
			}
			""";
	
	@NonNull private final Map<String,Object> input = new HashMap<String,Object>(); 
	
	public MutationSolBuilderByConfiguration(final String solutionName, final String configurationFileId, final String softwareProjectId)
	{
		input.put("name", solutionName);
		input.put("configurationFileId", configurationFileId);
		input.put("softwareProjectId", softwareProjectId);
	}

	@Override
	public String getGraphQl()
	{
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs()
	{
		// The map field itself is wrapped, so each call returns a new immutable outer map around
		// the same mutable inner map.
		return Map.of(INPUT_VARIABLE_ID, input); 
	}


	@Override
	public Class<MutationSolBuilderByConfigurationResponse> getResponseClass()
	{
		return MutationSolBuilderByConfigurationResponse.class;
	}
}
