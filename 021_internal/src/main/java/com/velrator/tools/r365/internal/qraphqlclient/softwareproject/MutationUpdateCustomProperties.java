/*
 * Builds the GraphQL mutation that updates custom key/value properties on one software project.
 * The constructor puts the project id and the property array into one map. getInputs nests that
 * map under the single variable "input". The reply carries the project id and its pairs and is
 * read through MutationUpdateCustomPropertiesResponse.
 */
package com.velrator.tools.r365.internal.qraphqlclient.softwareproject;

import com.velrator.tools.r365.internal.qraphqlclient.IGraphQlQuery;
import com.velrator.tools.r365.model.IR365SoftwareProjectCustomProperties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.annotations.NonNull;

public class MutationUpdateCustomProperties implements IGraphQlQuery<MutationUpdateCustomPropertiesResponse> {

	private static final String QUERY = """
			mutation UpdateCustomProperties ($input: SftSoftwareUpdateProjectPropertiesInput!) {
			  sftSoftwareUpdateProjectCustomProperties(
			    input: $input
			  ) {
			      id
			      customProperties
			      {
			        key
			        value
			      }
			    }
			}""";

	private static final String INPUT_VARIABLE_ID = "input";
	@NonNull
	private final Map<String, Object> input = new HashMap<>();

	public MutationUpdateCustomProperties(String swProjectId, IR365SoftwareProjectCustomProperties[] customProperties) {
		input.put("id", swProjectId);
		input.put("customProperties", customProperties);
	}

	@Override
	public String getGraphQl() {
		return QUERY;
	}

	@Override
	public Map<String, Object> getInputs() {
		// Every call wraps the same field map, so all returned maps share the values the
		// constructor stored.
		Map<String, Object> ret = Map.of(INPUT_VARIABLE_ID, input);
		return ret;
	}

	@Override
	public Class<MutationUpdateCustomPropertiesResponse> getResponseClass() {
		return MutationUpdateCustomPropertiesResponse.class;
	}
}
