/*
 * Jackson target for the link reply: data.solBldLinkSolution.solutionId is read into
 * ReturnedSolutionId, which exposes it through getId as a solution id. Undeclared JSON fields are
 * skipped at each level.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;
import com.velrator.tools.r365.model.IR365SolutionId;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationBuildLinkSolutionResponse extends AbstractGraphQlResponse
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
		/**
		 * The JSON name must match the mutation field in MutationBuildLinkSolution's text, because
		 * a GraphQL reply is keyed by the field name requested.
		 */
		@JsonProperty(value="solBldLinkSolution") private ReturnedSolutionId solBldLinkSolution;
		public ReturnedSolutionId getSolBldLinkSolution() { return solBldLinkSolution; }
	}
	
    private CreateBuildScaffoldingGraphQLData data;
    
    public CreateBuildScaffoldingGraphQLData getData() { return data; }
}
