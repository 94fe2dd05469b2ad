/*
 * Jackson target for the create-solution reply: data.solBldCreateSolution.solutionId is read into
 * ReturnedSolutionId, which exposes it through getId as a solution id. JSON fields not declared
 * here are skipped at each level.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;
import com.velrator.tools.r365.model.IR365SolutionId;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationBuildCreateSolutionResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ReturnedSolutionId implements IR365SolutionId
	{
		@JsonProperty(value="solutionId") private String solutionId;
		@Override public String getId() { return solutionId; }
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class CreateBuildScaffoldingGraphQLData
	{
		@JsonProperty(value="solBldCreateSolution") private ReturnedSolutionId solBldCreateSolution;
		public ReturnedSolutionId getSolBldCreateSolution() { return solBldCreateSolution; }
	}
	
    /**
     * Stays null when the reply carries no data object, so callers check it before reading the id.
     */
    private CreateBuildScaffoldingGraphQLData data;
    
    public CreateBuildScaffoldingGraphQLData getData() { return data; }
}
