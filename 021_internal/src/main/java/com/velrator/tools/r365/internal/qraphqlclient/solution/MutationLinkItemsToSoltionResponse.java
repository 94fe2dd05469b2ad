/*
 * Reads data.solLinkItemsToSolution.isSuccess from the batch link reply and exposes it as one
 * boolean via getData().getLinkItemsResult().
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationLinkItemsToSoltionResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SolLinkItemsToSolutionData
	{
		@JsonProperty(value="solLinkItemsToSolution") private LinkItemsResult solLinkItemsToSolution;
		
		/**
		 * Gives false when the result object is absent as well as when the server reports failure;
		 * a missing isSuccess also reads as false because the field is a primitive.
		 */
		public boolean getLinkItemsResult() { return (solLinkItemsToSolution != null) && solLinkItemsToSolution.isSuccess(); }
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LinkItemsResult
	{
		@JsonProperty(value="isSuccess") private boolean isSuccess;
 
		public boolean isSuccess() { return isSuccess; }
	}
	
    private SolLinkItemsToSolutionData data;
    
    public SolLinkItemsToSolutionData getData() { return data; }
}
