/*
 * Reads the link reply's data.solLinkItemToSolution.isSuccess with Jackson and turns it into one
 * boolean through getData().getLinkItemResult().
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationLinkItemToSoltionResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SolLinkItemToSolutionData
	{
		@JsonProperty(value="solLinkItemToSolution") private LinkItemResult solLinkItemToSolution;
		
		/**
		 * False both when the result object is missing and when isSuccess is false, so a missing
		 * result and a refused link look the same to callers.
		 */
		public boolean getLinkItemResult() { return (solLinkItemToSolution != null) && solLinkItemToSolution.isSuccess(); }
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LinkItemResult
	{
		/**
		 * A primitive, so it stays false if the reply omits isSuccess.
		 */
		@JsonProperty(value="isSuccess") private boolean isSuccess;
 
		public boolean isSuccess() { return isSuccess; }
	}
	
    private SolLinkItemToSolutionData data;
    
    public SolLinkItemToSolutionData getData() { return data; }
}
