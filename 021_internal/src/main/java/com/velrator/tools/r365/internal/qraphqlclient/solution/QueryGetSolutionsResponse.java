/*
 * Jackson target for the solution list: the data.solSolutions array is read into R365Solution
 * objects and returned by getData().getSolutions().
 */
package com.velrator.tools.r365.internal.qraphqlclient.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velrator.tools.r365.internal.model.R365Solution;
import com.velrator.tools.r365.internal.qraphqlclient.AbstractGraphQlResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryGetSolutionsResponse extends AbstractGraphQlResponse
{
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SolutionData
	{
		@JsonProperty(value="solSolutions") private R365Solution[] solutions;

		/**
		 * Returns the deserialized array itself, which is null if the reply omits solSolutions.
		 */
		public R365Solution[] getSolutions() { return solutions; }
	}

    private SolutionData data;
    
    public SolutionData getData() { return data; }
}
