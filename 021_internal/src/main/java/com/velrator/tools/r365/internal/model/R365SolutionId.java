package com.velrator.tools.r365.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velrator.tools.r365.model.IR365SolutionId;

/**
 * Base of R365Solution, so a full solution can be used wherever only its id is needed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class R365SolutionId implements IR365SolutionId {
	private String id;

	public R365SolutionId() {
		// default constructor so object can be created by ObjectMapper when converting DTO
	}

	@Override
	public String getId() {
		return this.id;
	}
}
