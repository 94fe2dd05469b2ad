/*
 * Jackson target for the configuration-build reply: data.solBldScaffoldingByConfiguration.jobId is
 * read into SolutionBuilderScaffoldingByConfiguration and surfaced through
 * getData().getSolutionBuilderJobId().
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MutationSolBuilderByConfigurationResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SolBldScaffoldingByConfigurationtData
	{
		@JsonProperty(value="solBldScaffoldingByConfiguration") private SolutionBuilderScaffoldingByConfiguration solBldScaffoldingByConfiguration;
		
		/**
		 * Returns null when the reply lacks the mutation result and also when the result carries
		 * no jobId, so callers cannot tell the two apart.
		 */
		public String getSolutionBuilderJobId() { return (solBldScaffoldingByConfiguration != null) ? solBldScaffoldingByConfiguration.getJobId() : null; }
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SolutionBuilderScaffoldingByConfiguration
	{
		@JsonProperty(value="jobId") private String jobId;
 
		public String getJobId() { return jobId; }
	}
	
	/**
	 * Null if the reply has no data object.
	 */
	private SolBldScaffoldingByConfigurationtData data;
    
    public SolBldScaffoldingByConfigurationtData getData() { return data; }
}
