/*
 * Reads the create reply, shaped data.solCreateSolution.data, into an R365Solution. Callers reach
 * it through getData().getCreateSolution(), which hides the middle CreateSolutionData layer.
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365Solution;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationCreateSolutionResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SolCreateSolutionData
	{
		@JsonProperty(value="solCreateSolution") private CreateSolutionData solCreateSolution;
		
		/**
		 * Returns null when the reply lacks solCreateSolution, or when that object has no data,
		 * instead of throwing.
		 */
		public R365Solution getCreateSolution() { return (solCreateSolution != null) ? solCreateSolution.getData() : null; }
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CreateSolutionData
	{
		@JsonProperty(value="data") private R365Solution data;
 
		public R365Solution getData() { return data; }
		}
	
    /**
     * Null when the reply has no data object, so callers check it before getCreateSolution.
     */
    private SolCreateSolutionData data;
    
    public SolCreateSolutionData getData() { return data; }
}
